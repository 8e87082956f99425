/*
 * Concatenates the scripts for the login page into one text/javascript response. These are jQuery,
 * the cookie plugin, jQuery UI, the on-screen keyboard, login.js, sha1.js and jquery_overides.js,
 * each preceded by a comment naming its path. The browser runs the bundle top to bottom, so jQuery
 * has to stay first, ahead of the plugins that extend it.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "corejslogin", urlPatterns = { "/corejslogin","/corejslogin.jsp","/res/js/corejslogin.jsp" })
public class CoreJsLoginServlet extends BaseServlet {


    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws IOException {

        response.setContentType("text/javascript;");
        if (!session.debugMode) {
            // The cache headers are set only when the session is not in debug mode.
            setCacheHeaders(false, request, response,365,24,60);
        }

        PrintWriter out = response.getWriter();

        // componentVersion selects which versioned jQuery file is read. The same value is used in
        // the path comment and in the file name, so the comment matches the file that was actually
        // sent.
        writeText(out, "/*res/js/jquery-" + (componentVersion) + ".min.js*/\n");
        writeFileContentEx(out, "res/js/jquery-" + (componentVersion) + ".min.js", true);
        writeText(out, "/*res/js/jquery.cookie.js*/\n");
        writeFileContentEx(out, "res/js/jquery.cookie.js", true);
        
        // moduleVersion picks the jQuery UI directory. This comes after jQuery, because jQuery UI
        // attaches itself to the jQuery object.
        writeText(out, "/*res/js/jquery_ui_" + moduleVersion + "/jquery-ui.min.js*/\n");
        writeFileContentEx(out, "res/js/jquery_ui_" + moduleVersion + "/jquery-ui.min.js", true);
        writeText(out, "\n/*res/js/jquery.keyboard.js*/\n");
        writeFileContentEx(out, "res/js/jquery.keyboard.js", true);
        writeText(out, "\n/*res/js/login.js*/\n");
        writeFileContentEx(out, "res/js/login.js", true);
        writeText(out, "\n/*res/js/sha1.js*/\n");
        writeFileContentEx(out, "res/js/sha1.js", true);
        // jquery_overides.js is written last, so any definitions it replaces already exist when it
        // runs.
        writeText(out, "\n/*res/js/jquery_overides.js*/\n");
        writeFileContentEx(out, "res/js/jquery_overides.js", true);

    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page corejslogin";
    }
}
