/*
 * Assembles the main script bundle into one text/javascript response. The bundle contains jQuery
 * and its cookie, form, UI, timepicker and keyboard plugins, two utility scripts, tablefilter,
 * moment, toastr and jquery_overides.js. A path comment comes before each file. A session flag
 * decides which of the two browser utility scripts is included. The order written here is the
 * order of execution in the browser, so each library comes before the scripts that build on it.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "corejs", urlPatterns = { "/corejs","/corejs.jsp","/res/js/corejs.jsp" })
public class CoreJsServlet extends BaseServlet {


    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws IOException {

        response.setContentType("text/javascript;");
        // Cache headers are set only when the session is not in debug mode.
        if (!session.debugMode) {
            setCacheHeaders(false, request, response,365,24,60);
        }

        PrintWriter out = response.getWriter();

        writeText(out, "/*res/js/jquery-" + (componentVersion) + ".min.js*/\n");
        writeFileContentEx(out, "res/js/jquery-" + (componentVersion) + ".min.js", true);
        writeText(out, "/*res/js/jquery.cookie.js*/\n");
        writeFileContentEx(out, "res/js/jquery.cookie.js", true);
        writeText(out, "/*res/js/utils_c.js*/\n");
        writeFileContentEx(out, "res/js/utils_c.js", true);
        // sdiInterface decides which utility script goes into the bundle: utils_bhtml.js when the
        // flag is set, utils.js otherwise. The bundle's content therefore varies with the session.
        if (session.sdiInterface) {
            writeText(out, "/*res/js/utils_bhtml.js*/\n");
            writeFileContentEx(out, "res/js/utils_bhtml.js", true);
        } else {
            writeText(out, "/*res/js/utils.js*/\n");
            writeFileContentEx(out, "res/js/utils.js", true);
        }
        // jquery.form.js extends jQuery, so it has to come after the jQuery file written above.
        writeText(out, "/*res/js/jquery.form.js*/\n");
        writeFileContentEx(out, "res/js/jquery.form.js", true);

        // The jQuery UI path depends on moduleVersion. It is written before the timepicker addon,
        // which builds on the jQuery UI datepicker.
        writeText(out, "/*res/js/jquery_ui_" + moduleVersion + "/jquery-ui.min.js*/\n");
        writeFileContentEx(out, "res/js/jquery_ui_" + moduleVersion + "/jquery-ui.min.js", true);
        writeText(out, "/*res/js/jquery-ui-timepicker-addon.js*/\n");
        writeFileContentEx(out, "res/js/jquery-ui-timepicker-addon.js", true);
        writeText(out, "/*res/js/tablefilter.js*/\n");
        writeFileContentEx(out, "res/js/tablefilter.js", true);
        writeText(out, "/*res/js/moment.min.js*/\n");
        writeFileContentEx(out, "res/js/moment.min.js", true);
        writeText(out, "\n/*res/js/jquery.keyboard.js*/\n");
        writeFileContentEx(out, "res/js/jquery.keyboard.js", true);
        writeText(out, "\n/*res/js/toastr.js*/\n");
        writeFileContentEx(out, "res/js/toastr.js", true);
        // jquery_overides.js is written last, after every library it could replace parts of has
        // been defined.
        writeText(out, "\n/*res/js/jquery_overides.js*/\n");
        writeFileContentEx(out, "res/js/jquery_overides.js", true);

    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page corejs";
    }
}
