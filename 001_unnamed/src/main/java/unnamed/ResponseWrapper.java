/*
 * Captures a response body in memory: the writer and the output stream both feed one StringWriter,
 * which getContent or toString reads back. Content type and header calls are dropped instead of
 * reaching the wrapped response.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class ResponseWrapper extends HttpServletResponseWrapper
{
    private StringWriter buffer;
	  
	// Constructor
	public ResponseWrapper(HttpServletResponse response) 
	{
		super(response);
		buffer = new StringWriter();
	}
	
	// Returns content of buffer.
	public String getContent() 
	{
		return buffer.toString();
	}
	
	// Returns content of buffer.
	@Override 
	public String toString() 
	{
		return buffer.toString();
	}
	
	public void clearBuffer()
	{
		// Writers or streams obtained before this call still point at the old buffer.
		buffer = new StringWriter();
	}

	// Returns PrintWriter which writes to buffer.
	@Override 
	public PrintWriter getWriter() 
	{
		return new PrintWriter(buffer);
	}
	
	@Override
	public ServletOutputStream getOutputStream()
	{
	    return new CapturingOutputStream(buffer);
	}

	@Override public void setContentType(String type) { }
	@Override public void setHeader(String name, String value) { }
}
