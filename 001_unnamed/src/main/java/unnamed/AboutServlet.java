package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *<b>AboutServlet</b>
 * <p/>
 * Servlet that renders the About page.<br/>
 *
 */


@WebServlet(
        name = "About", urlPatterns =
                {
                        "/about" , "/about.jsp", "/about.php",
                })
public class AboutServlet extends BaseServlet {

    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection con, UserSession session) throws IOException {

        String selProjectFilter
                = "";

        getScriptName(request);
        PrintWriter out = response.getWriter();
        // appTitle is a field, not a local, so this assignment changes the value held by the
        // servlet instance, not only the title for this response.
        appTitle = "About " + appTitle;


        writeHead(out);

        // These links are written after writeHead and before writeHeadEnd so that they fall inside
        // the document head; versionSuffix is appended to every stylesheet and image URL on the
        // page.
        writeLine(out, "        <link href=\"res/css/styles.css" + versionSuffix + "\" type=\"text/css\" rel=\"stylesheet\" />");
        writeLine(out, "        <link href=\"res/css/login.css" + versionSuffix + "\" type=\"text/css\" rel=\"stylesheet\" />");

        writeHeadEnd(out);

        //main container
        writeLine(out, " <div id=\"Container\"  >");

        // Opens the nested Outer, Wrapper, Content and Block panels; the closing tags that follow
        // must stay in step with these opens.
        writeLine(out, "<div id=\"Outer\">");
        writeLine(out, "            <div id=\"Wrapper\" class=\"center\">");
        writeLine(out, "                    <div class=\"Content\">");
        writeLine(out, " <div class=\"Block Panel BlockContent\">");
        writeLine(out, "                            <div class=\" ButtonLight\">");
        writeLine(out, "                     <img src=\"res/images/poslogo3.png" + versionSuffix + "\" alt=\"\" width=\"150\" />");
        writeLine(out, "<h1   class=\"redcolor\" style='font-size:15px; font-family: Georgia,\"Times New Roman\",Times,serif; margin-bottom:0;'>" + appName + " </h1>");
        writeLine(out, "                      <h3  >(" + version + "." + release + " ) </h3>");
        writeLine(out, "  </div>");
        writeLine(out, "&copy;2007-" + releaseYear + " Example Systems Group. <br/> All rights reserved <br/><a  target=\"_blank\" href=\"" + siteUrl + "\">" + siteHost + "</a> <br/>" + appName + " and the " + appName + " logos are trademarks of Example Systems Group");
        writeLine(out, "</div>");
        writeLine(out, "                          ");
        writeLine(out, "   </div>");
        writeLine(out, "            ");
        writeLine(out, "</div>");

        writeLine(out, "<div >");
        writeLine(out, "  <!-- Close wrapper -->");
        writeLine(out, "  <br class=\"Clear\" />");



        writeLine(out, "                 </div>");
        writeLine(out, "</div>");
        writeLine(out, "   ");

        writeLine(out, "");
        // Closes the Container div opened at the start of the body.
        writeLine(out, "</div>"); //end container

        writeLine(out, " ");

        // An empty loading div is written after the container and just before writeBodyEnd closes
        // the page.
        writeLine(out, " <div id=\"loading\"  >");
        writeLine(out, "          </div>");
        writeBodyEnd(out);

    }

    @Override
    public String getServletInfo() {
        // Returned to the servlet container as the description of this servlet.
        return "About Page for the applcation";
    }

}
