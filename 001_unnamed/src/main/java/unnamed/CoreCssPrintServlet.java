/*
 * Builds a single text/css bundle from patch.css, styles.css and printpdf.css, in that order. A
 * path comment comes before each file. printpdf.css is written last, so its rules override earlier
 * rules of equal specificity.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "corecssprint", urlPatterns = { "/corecssprint","/corecssprint.jsp","/res/css/corecssprint.css"})
public class CoreCssPrintServlet extends BaseServlet {


    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws IOException {

        response.setContentType("text/css;");
        // Debug sessions skip the cache headers, so they get no cached copy of the bundle.
        if (!session.debugMode) {
            setCacheHeaders(false, request, response,365,24,60);
        }

        PrintWriter out = response.getWriter();

        // These path comments have no leading newline. Each one starts on a new line only if the
        // preceding content ended with one.
        writeText(out, "/*res/css/patch.css*/\n");
        writeFileContentEx(out, "res/css/patch.css", true);
        writeText(out, "/*res/css/styles.css*/\n");
        writeFileContentEx(out, "res/css/styles.css", true);
        writeText(out, "/*res/css/printpdf.css*/\n");
        writeFileContentEx(out, "res/css/printpdf.css", true);

    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page corecss";
    }
}
