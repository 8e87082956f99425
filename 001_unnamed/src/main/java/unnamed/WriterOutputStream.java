package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * This class implements an output stream in which the data is written into a character writer.
 */
public class WriterOutputStream extends OutputStream {

    private Writer writer;
    private String charsetName;
    private byte[] singleByte = new byte[1];

    /**
     * Construct an output stream from a writer.
     *
     * @param writer the writer
     */
    public WriterOutputStream(final Writer writer) {
        this.writer = writer;
    }

    /**
     * Close this stream and the underlying writer.
     */
    @Override
    public void close() throws IOException {
        writer.close();
        writer = null;
        charsetName = null;
    }

    /**
     * Flush the buffer.
     */
    @Override
    public void flush() throws IOException {
        writer.flush();
    }

    /**
     * Write a number of bytes.
     *
     *
     * @param bytes
     *            the byte array
     */
    @Override
    public void write(final byte[] bytes) throws IOException {
        if (charsetName == null) {
            writer.write(new String(bytes));
        } else {
            writer.write(new String(bytes, charsetName));
        }
    }

    /**
     * Write a number of bytes.
     *
     *
     * @param bytes
     *            the byte array
     * @param offset
     *            the start offset of the data
     * @param length
     *            the number of bytes
     */
    @Override
    public void write(final byte[] bytes, final int offset, final int length) throws IOException {
        if (charsetName == null) {
            writer.write(new String(bytes, offset, length));
        } else {
            writer.write(new String(bytes, offset, length, charsetName));
        }
    }

    /**
     * Write a single byte.
     *
     * @param b
     *            the value to write
     */
    @Override
    synchronized public void write(final int b) throws IOException {
        singleByte[0] = (byte) b;
        write(singleByte);
    }
}
