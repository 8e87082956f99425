/*
 * Collects written bytes into a StringBuilder, one char per byte.
 */
package unnamed;

import java.io.OutputStream;

public class BufferOutputStream extends OutputStream {

    private StringBuilder buffer = new StringBuilder();

    public void write(int b) {
        buffer.append((char)b);
    }
}
