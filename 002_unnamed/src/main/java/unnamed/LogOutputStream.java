/*
 * Sends every write to the owner's writeErrorLog as text. A single byte becomes one char, and byte
 * arrays are decoded with the default charset.
 */
package unnamed;

import java.io.OutputStream;

class LogOutputStream extends OutputStream {
    final BaseFrame owner;

    LogOutputStream(BaseFrame owner) {
        this.owner = owner;
    }

    public void write(int b) {
        owner.writeErrorLog(String.valueOf((char) b));
    }

    public void write(byte[] b, int off, int len) {
        owner.writeErrorLog(new String(b, off, len));
    }

    public void write(byte[] b) {
        owner.writeErrorLog(new String(b));
    }
}
