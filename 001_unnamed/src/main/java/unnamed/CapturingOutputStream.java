/*
 * Feeds each written int into a shared StringWriter as one char, so servlet stream output can be
 * collected as text; it always reports ready.
 */
package unnamed;

import java.io.StringWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

class CapturingOutputStream extends ServletOutputStream
{
	private StringWriter buffer;
	
	public CapturingOutputStream(StringWriter buffer)
	{
	    this.buffer = buffer;
	}
	
	@Override
	public void write(int i)
	{
	    buffer.write(i);
	}

	@Override
	public boolean isReady()
	{
	    return true;
	}

	@Override
	public void setWriteListener(WriteListener wl) { }
}
