/*
 * Writes a user picker popup as an HTML fragment with a callback script and a dialog div titled
 * with the user label. It also writes a search form that posts to Admin_Userpopgeter.jsp with the
 * Admin_UserpopJS.xsl stylesheet into the userpopcontents1 div, and select-all and unselect-all
 * links over that div. Selection goes through $.userpicker: the form callback ticks entries
 * already selected, and the bulk links refresh the picker. Only verifySession runs before output.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Class representing servlet for the page, Admin_UserpopJS.jsp
 */
@WebServlet(name = "Admin_UserpopJS", urlPatterns = {"/Admin_UserpopJS", "/Admin_UserpopJS.jsp", "/Admin_UserpopJS.php"})
public class AdminUserpopJsServlet extends BaseServlet {
    @Override
    @lombok.SneakyThrows
    public void writePage(final HttpServletRequest request, final HttpServletResponse response, final DatabaseConnection connection, final UserSession session) {
        final String pgid = "";

        // scriptName reaches only the three select helpers. The ids usersearchid,
        // usersearchminusus and userpopcontents1 differ from those used by AdminUserpop2JsServlet.
        final String scriptName = getScriptName(request);
        PrintWriter out = response.getWriter();
        writeContentHeaders(request, response);
        verifySession(request, response, session, connection);

        // userpopcallback is named in the form's callback attribute and calls
        // $.userpicker.tickAlreadySelected.
        writeText(out,
                "<script>\n"
                        + "function userpopcallback()\n"
                        + "{\n"
                        + " $.userpicker.tickAlreadySelected();\n"
                        + "}\n"
                        + "</script>\n"
                        + "<div id=\"userpop1\"  title=\"Search/Select "
                        + session.getUserLabel()
                        + "\" class=\"popups userpop1\">\n"
                        + " \n"
                        + " <div class=\"scrolltable\">\n"
                        + " \n"
                        + " \n"
                        + "          \n"
                        + "    <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('"
                        + "usersearchid" + "','" + "usersearchminusus" + "')\"><span >SEARCH/LOAD from Server </span><img  id=\""
                        + "usersearchminusus" + "\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
                        + "\t<div id=\"" + "usersearchid" + "\" class=\"searchdivs\" style=\" \">\n"
                        + "         <form callback=\"userpopcallback\" method=\"post\" action=\"Admin_Userpopgeter.jsp\" xslt=\"Admin_UserpopJS.xsl\"  target=\""
                        + "userpopcontents1\" class=\"right\">\n"
                        + "          \n"
                        + "           <label>User ID: <input name=\"ID\"  type=\"text\"   />  </label>\n"
                        + "           \n");
        // Uses the three-argument select helpers rather than the "userpop2" variants of
        // AdminUserpop2JsServlet.
        writeLocationSelect(out, session, scriptName);
        writeDeptSelect(out, session, scriptName);
        writeLevelSelect(out, session, scriptName);
        // In each bulk link, the $.userpicker.update() passed as the third argument is evaluated
        // before checkall or uncheckall runs. The second update call after it is therefore the one
        // that sees the changed boxes. The checkboxes inside the links are disabled, so they show
        // a state but cannot be toggled.
        writeText(out, "              \n"
                + "           \n"
                + "           \n"
                + "             <label>FirstName: <input name=\"FirstName\" type=\"text\"   />  </label>\n"
                + "           \n"
                + "        \n"
                + "   \n"
                + "                <label>LastName: <input name=\"LastName\" type=\"text\"    />  </label>\n"
                + "                            \n"
                + "         <label>MobileNumber: <input name=\"MobileNumber\" type=\"text\"   />  </label>\n"
                + "        \n"
                + "             <input type=\"submit\" name=\"usersubmit\"  class=\"Button\" value=\"Fetch Data\"   />\n"
                + "         </form>\n"
                + "</div>\n"
                + "         \n"
                + "         \n"
                + "          <a href=\"#\"  onclick=\"checkall('acc','#userpopcontents1',$.userpicker.update());$.userpicker.update();\" title=\"Select all\"><input  type=\"checkbox\"  checked=\"checked\" disabled=\"disabled\" />Select All</a> ::: <a href=\"#\" onclick=\"uncheckall('acc','#userpopcontents1',$.userpicker.update());$.userpicker.update();\" title=\"Un-select all\"><input  type=\"checkbox\"   disabled=\"disabled\" /> Un-select All</a>\n"
                + "          \n"
                + "       \n"
                + "         <div id=\"userpopcontents1\" class=\"loading popdatatarget\"></div>\n"
                + " </div>                \n"
                + " \n"
                + " \n"
                + " \n"
                + " </div>\n" +
                "");

    }

    // Returns the same description as AdminUserpop2JsServlet.
    @Override
    public String getServletInfo() {
        return "Servlet/Page Cust_Pop";
    }
}
