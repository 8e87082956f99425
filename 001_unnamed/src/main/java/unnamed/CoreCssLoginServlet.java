/*
 * Concatenates keyboard.css and login.css into one text/css response. Each file is preceded by a
 * comment naming its path. Because the two files become a single stylesheet, login.css rules win
 * over keyboard.css rules of equal specificity.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "corecsslogin", urlPatterns = {"/corecsslogin", 
    "/corecsslogin.jsp", "/res/css/corecsslogin.jsp"})
public class CoreCssLoginServlet extends BaseServlet {


    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws IOException {
        
        response.setContentType("text/css;");
        // Cache headers are set only outside debug mode, so a debug session does not get them.
        // Edits to the source files are then not hidden behind a cached bundle.
        if (!session.debugMode) {
            setCacheHeaders(false, request, response,365,24,60);
        }

        PrintWriter out = response.getWriter();

        // The leading newline keeps this path comment off the last line of the previous output.
        writeText(out, "\n/*res/css/keyboard.css*/\n");
        writeFileContentEx(out, "res/css/keyboard.css", true);
        writeText(out, "\n/*res/css/login.css*/\n");
        writeFileContentEx(out, "res/css/login.css", true);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page corecsslogin";
    }
}
