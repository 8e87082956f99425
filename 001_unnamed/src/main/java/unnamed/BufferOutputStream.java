package unnamed;

import java.io.OutputStream;

public class BufferOutputStream extends OutputStream {

    private StringBuilder buffer = new StringBuilder();

    public void write(int arg0) {
        // Each byte becomes one char, so multi-byte encodings are not reassembled.
        buffer.append((char)arg0);
    }
}
