/*
 * Writes a user search popup as an HTML fragment, with no page header or footer. The fragment
 * holds a script defining userpop2callback and a dialog div titled with the session's user label.
 * It also holds a search form posting to Admin_Userpopgeter.jsp with the Admin_UserpopJS2.xsl
 * stylesheet, plus an empty userpopcontents div that the form targets. Only verifySession runs
 * before output; no access code is checked in this servlet.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Class representing servlet for the page, Admin_UserpopJS2.jsp
 */
@WebServlet(name = "Admin_UserpopJS2", urlPatterns = {"/Admin_UserpopJS2", "/Admin_UserpopJS2.jsp", "/Admin_UserpopJS2.php"})
public class AdminUserpop2JsServlet extends BaseServlet {
    @Override
    @lombok.SneakyThrows
    public void writePage(final HttpServletRequest request, final HttpServletResponse response, final DatabaseConnection connection, final UserSession session) {
        final String pgid = "";

        // scriptName is passed only to the select helpers. The ids in this fragment
        // (usersearchid2, usersearchminusus2, userpopcontents) are fixed literals, not prefixed.
        final String scriptName = getScriptName(request);
        PrintWriter out = response.getWriter();
        writeContentHeaders(request, response);
        verifySession(request, response, session, connection);

        // The form's callback attribute names userpop2callback, which toggles the search div and
        // image using the same ids as the SEARCH link's onclick.
        writeText(out,
                " <script>\n"
                        + "function userpop2callback()\n"
                        + "{\n"
                        + "toggleHide('usersearchid2','usersearchminusus2');\n"
                        + "}\n"
                        + "</script>\n"
                        + "<div id=\"userpop\" title=\" Search/Select "
                        + session.getUserLabel()
                        + "\"    class=\"popups userpop\">\n"
                        + " <div class=\"scrolltable\">                \n"
                        + "             \n"
                        + "       \n"
                        + " \n"
                        + "          \n"
                        + "    <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('"
                        + "usersearchid2" + "','" + "usersearchminusus2" + "')\"><span >SEARCH/LOAD from Server </span><img  id=\""
                        + "usersearchminusus2" + "\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
                        + "\t<div id=\"" + "usersearchid2" + "\" class=\"searchdivs\" style=\" \">\n"
                        + "         <form  callback=\"userpop2callback\" method=\"post\" class=\"right\" xslt=\"Admin_UserpopJS2.xsl\" action=\"Admin_Userpopgeter.jsp\" target=\""
                        + "userpopcontents" + "\" >\n"
                        + "          \n"
                        + "           <label>User ID: <input name=\"ID\"  type=\"text\"   />  </label>\n"
                        + "           \n"
                        + "           \n");
        // These are the variants that take the "userpop2" id, the same three calls
        // UserPopupRenderer makes for its popup.
        writeLocation2SelectWithId(out, session, scriptName, "userpop2");
        writePrefixedDeptSelect(out, session, scriptName, "userpop2");
        writeLevelSelectBodyFirst(out, session, scriptName, "userpop2");
        // The remaining fields post ID, FirstName, LastName and MobileNumber along with the select
        // values. The userpopcontents div starts out with the loading class.
        writeText(out, "              \n"
                + "             <label>FirstName: <input name=\"FirstName\" type=\"text\"  />  </label>\n"
                + "           \n"
                + "        \n"
                + "   \n"
                + "                <label>LastName: <input name=\"LastName\" type=\"text\"    />  </label>\n"
                + "                            \n"
                + "         <label>MobileNumber: <input name=\"MobileNumber\" type=\"text\"   />  </label>\n"
                + "        \n"
                + "             <input type=\"submit\" name=\"usersubmit\"  class=\"Button\" value=\"Fetch Data\"  />\n"
                + "         </form>\n"
                + "</div>\n"
                + "       \n"
                + "         <div id=\""
                + "userpopcontents" + "\" class=\"loading popdatatarget\"></div>\n"
                + "             \n"
                + " </div>\n"
                + " \n"
                + " </div>\n" +
                "");
    }

    // Returns the same description as AdminUserpopJsServlet.
    @Override
    public String getServletInfo() {
        return "Servlet/Page Cust_Pop";
    }
}
