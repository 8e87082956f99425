/*
 * Receives a named log message at a given level, with or without a throwable cause.
 */
package unnamed;

import java.util.logging.Level;

public interface LogSink {

    public void logMessage(String name, Level level, String msg);

    public void logThrown(String name, Level level, String msg, Throwable cause);
}
