package unnamed;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Prints objects to a writer (System.out at first); DebugDump rebinds it to a fresh writer for each dump.
 */
public class PrettyPrinter {

    private PrintWriter writer;

    public PrettyPrinter(OutputStream out) {
        writer = new PrintWriter(out);
    }

    public void setWriter(PrintWriter writer) {
        this.writer = writer;
    }

    public void printObject(Object obj) {
        writer.print(obj);
        writer.flush();
    }
}
