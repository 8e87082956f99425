/*
 * Writes the script and stylesheet tags a FullCalendar page needs, with no session, permission or
 * database calls. The jQuery, jQuery UI and theme URLs take their version parts from inherited
 * fields, and the theme folder comes from the user's UI theme.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "fullcalender_css", urlPatterns = {
    "/fullcalender_css"
    , "/fullcalender_css.jsp"
    , "/fullcalender_css.php"})
public class FullCalendarCssServlet extends BaseServlet {

    @Override
    public void renderContent(HttpServletRequest request, HttpServletResponse response, DatabaseConnection con, UserSession us) throws IOException {
        PrintWriter out = response.getWriter();
        // jQuery is written first, because jQuery UI and FullCalendar both use it. The
        // versionSuffix is added only to the jQuery UI files, not to the FullCalendar ones.
        write(out, " <script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/jquery-" + componentVersion + ".min.js\"></script>\n"
                + " \n"
                + " <link rel='stylesheet' type='text/css' href='res/js/jquery_ui_" + moduleVersion + "/" + us.getUiTheme() + "/jquery-ui.min.css" + versionSuffix + "' />\n"
                + " <link rel='stylesheet' type='text/css' href='res/css/fullcalendar.css' />\n"
                + " \n");
        // jQuery UI is loaded before fullcalendar.js, so the calendar script runs with both
        // libraries already defined.
        write(out, " <script type='text/javascript' src='res/js/jquery_ui_" + moduleVersion + "/jquery-ui.min.js" + versionSuffix + "'></script>\n"
                + " <script type='text/javascript' src='res/js/fullcalendar.js'></script>\n");

    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page fullcalender_css";
    }
}
