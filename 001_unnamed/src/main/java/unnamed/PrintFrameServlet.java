/*
 * Renders a full-size, printable iframe inside a div for the page named by the url request
 * parameter. The element ids come from a hash of that parameter, so the same url always yields the
 * same ids. That id is also appended to the frame's src as hookid.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.Locale;

import lombok.SneakyThrows;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "printFrame", urlPatterns = { "/printFrame", "/printFrame.jsp", "/printFrame.php" })
public class PrintFrameServlet extends BaseServlet
{
  @Override
  @SneakyThrows
  public void  writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db,UserSession session)
  {
    String frameId="";
    getScriptName(request);
    PrintWriter out = response.getWriter();

    writeHeaders(request, response);
    // The id is wrapped in underscores and reused below as the div id, and with a "__2" suffix as
    // the iframe's id and name.
    frameId="_"+hashCodeString(getParamRaw(request,"url"))+"_";
    // escaped so the URL cannot break out of the src attribute
    String url = getParamRaw(request,"url");
    if (url != null) {
    	// Control characters and spaces (0x00 to 0x20) are stripped and the text is lowercased
    	// only for this check, so a scheme split by a tab or written in capitals is still seen.
    	String check = url.replaceAll("[\\x00-\\x20]", "").toLowerCase(Locale.ROOT);
    	int colon = check.indexOf(':');
    	// A colon before any '/', '?' or '#' marks a scheme, and only http and https may stay. For
    	// example, "page.jsp?a=b:c" is kept because '?' comes first, while "JavaScript:x" is
    	// blanked.
    	if (colon >= 0 && !check.substring(0, colon).matches(".*[/?#].*")
    			&& !check.startsWith("http:") && !check.startsWith("https:")) {
    		url = "";
    	}
    	// The ampersand is replaced first, so the entities added by the later replacements are not
    	// escaped twice.
    	url = url.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
	writeText(out,"<div id=\"" +frameId+ "\" style='width:100%; height:100%; text-align:center; margin:0 auto;'  > \n"
					+ "<iframe printable=\"1\" id=\"" +frameId+ "__2\" name=\"" +frameId+ "__2\"  "
							+ "src=\"" +url+"&hookid=" +frameId+ "\" \n"
							+ "  style=\"width:100%; height:100%; border: 0px none ; text-align:center\" frameborder=\"0\" height=\"600px\"  scrolling=\"auto\" >\n"
							             			+"\t\t\t\t</iframe>\n"
							             			+"</div>            \n"
							             			+"<script>\n"
							             			+"</script>\n");
  }

  @Override
public String getServletInfo()
  {
    return "Servlet/Page printFrame";
  }
}
