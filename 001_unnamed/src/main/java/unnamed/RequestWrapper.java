/*
 * Wraps a request without overriding anything, so every call reaches the wrapped request.
 */
package unnamed;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class RequestWrapper extends HttpServletRequestWrapper 
{
	public RequestWrapper(HttpServletRequest request) {
		super(request);
	}
}
