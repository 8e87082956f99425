/*
 * Formats any object into a string with a shared, lazily created PrettyPrinter, then hands that
 * text to the XRLog general log when XRLog logging is on.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.xhtmlrenderer.util.XRLog;

public class DebugDump extends PrettyPrinter {

    private static PrettyPrinter headerPrinter;
    private static PrettyPrinter dumpPrinter;

    /**
     * The constructor is private, so the class is used only through its static dump method.
     */
    private DebugDump() {
        super(System.out);
    }

    public static void dump(Object obj) {
        ensurePrinters();
        StringWriter sw = new StringWriter();
        PrintWriter out = new PrintWriter(sw);
        // Each call points the shared printer at a new StringWriter, so the output is captured as
        // text instead of going to System.out.
        dumpPrinter.setWriter(out);
        dumpPrinter.printObject(obj);
        out.flush();
        // The object is formatted even when logging is off; the check only decides whether the
        // text is logged.
        if (XRLog.isLoggingEnabled()) {
            XRLog.general(sw.getBuffer().toString());
        }
    }

    /**
     * Creates each printer the first time it is needed, bound to System.out until setWriter
     * redirects it.
     */
    private static void ensurePrinters() {
        if (headerPrinter == null) {
            headerPrinter = new PrettyPrinter(System.out);
        }
        if (dumpPrinter == null) {
            dumpPrinter = new PrettyPrinter(System.out);
        }
    }
}
