/*
 * A runtime exception that logs itself through XRLog.exception as soon as it is built, adding the
 * prefix "Unhandled exception. " to the message and passing along the cause when one is given.
 */
package unnamed;

import org.xhtmlrenderer.util.XRLog;

public class UnhandledException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnhandledException(String msg) {
        super(msg);

        // Because logging happens in the constructor, every instance is logged, even one that is
        // later caught or never thrown.
        logUnhandled(msg);

    }

    public UnhandledException(String msg, Throwable cause) {
        super(msg, cause);

        logUnhandledWithCause(msg, cause);
    }

    private void logUnhandled(String msg) {
        XRLog.exception("Unhandled exception. " + msg);

    }

    private void logUnhandledWithCause(String msg, Throwable cause) {
        XRLog.exception("Unhandled exception. " + msg, cause);

    }
}
