/*
 * Merges seven stylesheets into one text/css response. The set runs from patch.css and styles.css
 * through mobilize.css to the stylesheets for the table filter, the on-screen keyboard and toastr.
 * One request thus replaces seven. Order is the CSS cascade order: a later file overrides an
 * earlier one where selectors tie in specificity.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "corecss", urlPatterns = {"/corecss", "/corecss.jsp", "/res/css/corecss.jsp"})
public class CoreCssServlet extends BaseServlet {


    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws IOException {

        response.setContentType("text/css;");
        // Outside debug mode the cache headers are set. A debug session gets the bundle without
        // them, so file edits show up directly.
        if (!session.debugMode) {
            setCacheHeaders(false, request, response, 365, 24, 60);
        }

        PrintWriter out = response.getWriter();

        // Each leading newline keeps the next path comment on its own line when the previous
        // file's content ends without one.
        writeText(out, "\n/*res/css/patch.css*/\n");
        writeFileContentEx(out, "res/css/patch.css", true);
        writeText(out, "\n/*res/css/styles.css*/\n");
        writeFileContentEx(out, "res/css/styles.css", true);
        writeText(out, "\n/*res/css/css.css*/\n");
        writeFileContentEx(out, "res/css/css.css", true);
        writeText(out, "\n/*res/css/mobilize.css*/\n");
        writeFileContentEx(out, "res/css/mobilize.css", true);

        writeText(out, "\n/*res/css/tableFilter.css*/\n");
        writeFileContentEx(out, "res/css/tableFilter.css", true);
        writeText(out, "\n/*res/css/keyboard.css*/\n");
        writeFileContentEx(out, "res/css/keyboard.css", true);
        writeText(out, "\n/*res/css/toastr.css*/\n");
        writeFileContentEx(out, "res/css/toastr.css", true);

    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page corecss";
    }
}
