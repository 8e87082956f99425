/*
 * Renders a static HTML error page showing the application name, the version and the message held
 * in the servlet context attribute "ErrorMsg". The whole page is written in process, while
 * writePage and finishRequest are left empty. The only state it changes is the instance field
 * appTitle, which every request handled by this servlet instance shares, so that update runs under
 * a lock on the servlet. Output follows a fixed order: head, stylesheet links, head end, body
 * markup, then body end.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Shows the application error page.
 */
@WebServlet(name = "ApplicationError",
        urlPatterns = {"/ApplicationError","/ApplicationError.jsp","/ApplicationError.php"}
)
public class ApplicationErrorServlet extends BaseServlet {

    public ApplicationErrorServlet() {
        super();
    }

    /**
     * Does nothing.
     */
    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection con, UserSession session) {

    }

    // Empty override, so nothing runs at this step for this page and the connection argument is
    // ignored.
    @Override
    protected void finishRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection con) {       
        
    }
    /**
     * Writes the application error page.
     */
    @Override
    @lombok.SneakyThrows
    protected void process(HttpServletRequest request, HttpServletResponse response) {
        //set the page title
        PrintWriter out = response.getWriter();
        // The prefix check makes the title change happen at most once per instance, e.g. "MyApp"
        // becomes "Application Error MyApp" on the first request and stays that way; a null title
        // becomes "Application Error null".
        synchronized (this) {
            if (appTitle == null || !appTitle.startsWith("Application Error ")) {
                appTitle = "Application Error " + appTitle;
            }
        }

        // Stylesheet links must go between writeHead and writeHeadEnd so they land inside the head
        // element.
        writeHead(out);

        writeText(out, "        <link href=\"res/css/styles.css\" type=\"text/css\" rel=\"stylesheet\" />");
        writeText(out, "        <link href=\"res/css/login.css\" type=\"text/css\" rel=\"stylesheet\" />");
        writeHeadEnd(out);

        writeText(out, " <div id=\"Container\"  >");

        writeText(out, "<div id=\"Outer\">");
        writeText(out, "            <div id=\"Wrapper\" class=\"center\">");
        writeText(out, "                    <div class=\"Content\">");

        writeText(out, " <div class=\"Block Panel BlockContent\">");
        writeText(out, "                            <div class=\" ButtonLight\">");
        writeText(out, "                     <img src=\"res/images/poslogo3.png\" alt=\"\" width=\"100\" />");
        writeText(out, "<h1   class=\"redcolor\" style='font-size:15px; font-family: Georgia,\"Times New Roman\",Times,serif; margin-bottom:0;'>" + appName + " </h1>");
        writeText(out, "                      <h3  >(" + version + " ) </h3>");
        writeText(out, "  </div>");
        
        
        // The context attribute is concatenated into the markup as it is; if it was never set, the
        // text null is printed.
        writeText(out, "<h3 class=\" name underline\">APPLICATION ERROR</h3><br/>" + getServletContext().getAttribute("ErrorMsg"));
        writeText(out, "<br/></div>");
        writeText(out, "                          ");
        writeText(out, "   </div>");
        writeText(out, "            ");

        //WRAPPER AND OUTER WRAPPER CLOSE
        writeText(out, "</div>");
        writeText(out, "<div >");

        //FOOTER
        writeText(out, "  <!-- Close wrapper -->");
        writeText(out, "  <br class=\"Clear\" />");

        writeText(out, "                 </div>");
        writeText(out, "</div>");

        writeText(out, "   ");
        writeText(out, "");
        writeText(out, "</div>");
        writeText(out, " ");

        writeText(out, " <div id=\"loading\"  >");
        writeText(out, "          </div>");

        writeBodyEnd(out);
    }

    /**
     * Get servlet info
     *
     * @return description of this page.
     */
    @Override
    public String getServletInfo() {
        return "About Page for the applcation";
    }

}
