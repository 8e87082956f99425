/*
 * Renders the administrator's user search page and answers its searches with XML rows. writePage
 * first writes headers, checks the session and calls writeModuleLayout with access code 21, then
 * branches on the request attribute outputMode. Mode 0 writes the HTML search form and footer.
 * Mode 1 builds a filtered, paged query from the request parameters and writes a data fragment
 * with one Result element per user. Any other value writes nothing further. Filters typed into the
 * form are echoed back into it, and the access flags and time-restriction setting are read once
 * per request.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Class representing servlet for the page, Admin_UserView.jsp
 */
@WebServlet(name = "Admin_UserView", urlPatterns = {"/Admin_UserView", "/Admin_UserView.jsp", "/Admin_UserView.php"})
public class AdminUserViewServlet extends BaseServlet {
    // Every call writes content headers and runs verifySession and writeModuleLayout before any
    // branch, so both output modes share these steps.
    @Override
    @lombok.SneakyThrows
    public void writePage(final HttpServletRequest request, final HttpServletResponse response, final DatabaseConnection connection, final UserSession session) {
        String ID, StaffID, Status, DeptID, Level, MobileNumber, FirstName, LastName, ExMail;
        final String pgid = "";

        // scriptName prefixes the ids of the toggle image, the search div and the result div. This
        // lets the onclick toggle and the form target refer to elements written in this same
        // response.
        final String scriptName = getScriptName(request);
        PrintWriter out = response.getWriter();
        writeContentHeaders(request, response);
        verifySession(request, response, session, connection);
        writeModuleLayout(request, response, session, connection, "21", true);


        // outputMode must be set as a request attribute, because a null attribute would throw on
        // toString. Values other than 0 and 1 match no case and produce no output here.
        switch (parseIntSafe(request.getAttribute("outputMode").toString())) {
            case 0: {
                setCacheHeaders(request, response);
                writeHeaderSection(request, response, session, connection);
                writeText(out,
                        "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span> View  " + session.getUserLabel() + "s</h1>\n");
                writeStatusMessages(request, response, session);
                writeTopSection(request, response, session);
                // The form has no action attribute. Its xslt and target attributes name
                // Admin_UserView.xsl and the datatarget div written below, and its field names
                // (ID, StaffID, Status, MobileNumber, FirstName, LastName, ExMail) are the
                // parameters that case 1 reads.
                writeText(out, "  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + scriptName + "searchid','"
                        + scriptName + "minusa')\"><span >SEARCH</span><img  id=\"" + scriptName + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
                                + "            <div id=\"" + scriptName + "searchid\" class=\"searchdivs\" style=\" \">\n"
                                + "  \n"
                                + " \n"
                                + "  <form  method=\"post\"  class=\"right\"  xslt=\"Admin_UserView.xsl\" target=\"" + scriptName + "datatarget\">\n"
                                + "  \n"
                                + " \n"
                                + "  <label>" + session.getUserLabel() + " ID: <input name=\"ID\" type=\"text\"  value=\"");
                // Each text field is refilled with the getHtmlParamRaw value only when the raw
                // value passes isValidString; otherwise the value attribute stays empty.
                if (isValidString(getParamRaw(request, "ID"))) {
                    writeText(out, getHtmlParamRaw(request, "ID"));
                }
                writeText(out, "\" />  </label>\n"
                        + "  <label>" + session.getStaffLabel() + " ID: <input name=\"StaffID\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(request, "StaffID"))) {
                    writeText(out, getHtmlParamRaw(request, "StaffID"));
                }
                writeText(out, "\" />  </label>\n"
                        + "  \n"
                        + "  <label>Status: <select name=\"Status\">\n"
                        + "                         <option value=\"\">Any</option>\n"
                        + "                     <option value=\"1\"");
                // Marks Enabled as selected only when Status equals "1", and Disabled below uses
                // "0". Any other value leaves the first option selected, which is Any with an
                // empty value.
                if (isValidString(getParamRaw(request, "Status")) && equalsIgnoreCaseSafe(getHtmlParamRaw(request, "Status"), "1")) {
                    writeText(out, " selected=\" selected\"");
                }
                writeText(out, "  >Enabled</option>\n"
                        + "                     <option value=\"0\"   ");
                if (isValidString(getParamRaw(request, "Status")) && equalsIgnoreCaseSafe(getHtmlParamRaw(request, "Status"), "0")) {
                    writeText(out, " selected=\" selected\"");
                }
                writeText(out, "  >Disabled</option>\n"
                        + "                   </select>\n                    </label>\n \n");
                // The inherited helpers write the location, department and level lists. Case 1
                // reads DeptID and Level directly but obtains the location through
                // resolveLocationId.
                writeLocationSelect(out, session, scriptName, "");
                writeDeptSelect(out, session, scriptName);
                writeLevelSelect(out, session, scriptName);
                writeText(out,
                        "                       \n"
                                + "  <label>Mobile Number: <input name=\"MobileNumber\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(request, "MobileNumber"))) {
                    writeText(out, getHtmlParamRaw(request, "MobileNumber"));
                }
                writeText(out, "\" />  </label>\n"
                        + "  \n"
                        + "  \n"
                        + "    <label>First Name: <input name=\"FirstName\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(request, "FirstName"))) {
                    writeText(out, getHtmlParamRaw(request, "FirstName"));
                }
                writeText(out, "\" />  </label>\n  \n"
                        + "  \n"
                        + "  \n"
                        + "       <label>Last Name: <input name=\"LastName\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(request, "LastName"))) {
                    writeText(out, getHtmlParamRaw(request, "LastName"));
                }
                writeText(out, "\" />  </label>\n"
                        + "  \n"
                        + "  \n"
                        + "    <label>EMail: <input name=\"ExMail\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(request, "ExMail"))) {
                    writeText(out, getHtmlParamRaw(request, "ExMail"));
                }
                writeText(out, "\" />  </label>\n "
                        + "  \n"
                        + "    <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n"
                        + "  \n"
                        + "  </form>\n"
                        + "  </div>\n"
                        + "                     \n"
                        + "<div id=\"" + scriptName + "datatarget\" class=\"datatarget\"> </div>    \n"
                );
                // Only the HTML mode writes a footer.
                writeFooter(request, response, session, connection);
                break;
            }
            case 1: {
                // Mode 1 writes nothing unless a non-blank save parameter is present.
                if (isNotBlank(getParamRaw(request, "save"))) {
                    // Location comes from resolveLocationId rather than a raw parameter, so the
                    // same rule as AdminUserViewQueryServlet decides which location filters the
                    // list.
                    String Location = resolveLocationId(request, response, session, connection);
                    // Each parameter becomes "" when it fails isValidString, so the isNotBlank
                    // checks below leave it out of the filter map.
                    if (isValidString(getParamRaw(request, "ID"))) {
                        ID = getHtmlParamRaw(request, "ID");
                    } else {
                        ID = "";
                    }
                    if (isValidString(getParamRaw(request, "StaffID"))) {
                        StaffID = getHtmlParamRaw(request, "StaffID");
                    } else {
                        StaffID = "";
                    }
                    if (isValidString(getParamRaw(request, "Status"))) {
                        Status = getHtmlParamRaw(request, "Status");
                    } else {
                        Status = "";
                    }
                    if (isValidString(getParamRaw(request, "DeptID"))) {
                        DeptID = getHtmlParamRaw(request, "DeptID");
                    } else {
                        DeptID = "";
                    }
                    if (isValidString(getParamRaw(request, "Level"))) {
                        Level = getHtmlParamRaw(request, "Level");
                    } else {
                        Level = "";
                    }
                    if (isValidString(getParamRaw(request, "MobileNumber"))) {
                        MobileNumber = getHtmlParamRaw(request, "MobileNumber");
                    } else {
                        MobileNumber = "";
                    }
                    if (isValidString(getParamRaw(request, "FirstName"))) {
                        FirstName = getHtmlParamRaw(request, "FirstName");
                    } else {
                        FirstName = "";
                    }
                    if (isValidString(getParamRaw(request, "LastName"))) {
                        LastName = getHtmlParamRaw(request, "LastName");
                    } else {
                        LastName = "";
                    }
                    if (isValidString(getParamRaw(request, "ExMail"))) {
                        ExMail = getHtmlParamRaw(request, "ExMail");
                    } else {
                        ExMail = "";
                    }
                    // Keys are result column names, so the form names ID and Status are stored as
                    // UID and Enabled. With no filters the map is empty and userDetailsQuery
                    // receives an empty map.
                    final Map<String, String> args = new HashMap<String, String>();
                    if (isNotBlank(ID)) {
                        args.put("UID", ID);
                    }
                    if (isNotBlank(StaffID)) {
                        args.put("StaffID", StaffID);
                    }
                    if (isNotBlank(Status)) {
                        args.put("Enabled", Status);
                    }
                    if (isNotBlank(Location)) {
                        args.put("LocationID", Location);
                    }
                    if (isNotBlank(DeptID)) {
                        args.put("DeptID", DeptID);
                    }
                    if (isNotBlank(Level)) {
                        args.put("Level", Level);
                    }
                    if (isNotBlank(FirstName)) {
                        args.put("FirstName", FirstName);
                    }
                    if (isNotBlank(LastName)) {
                        args.put("LastName", LastName);
                    }
                    if (isNotBlank(ExMail)) {
                        args.put("ExMail", ExMail);
                    }
                    if (isNotBlank(MobileNumber)) {
                        args.put("MobileNumber", MobileNumber);
                    }

                    // options supplies a prefix placed straight after SELECT, and a limit string
                    // appended after the ORDER BY clause, so rows come out in ascending UID order.
                    QueryBuilder options = buildPageNavigation(request, session);
                    String sql = "SELECT " + options.getSelectPrefix() + SqlBuilder.userDetailsQuery(args);
                    sql= sql + " order by `UID` ASC";

                    sql= sql + " " + options.limit;

                    final QueryResult rs = connection.executeQuery(sql);

                    // The navigation markup is built from the same SQL text, limit included, and
                    // is written at the top of the data element before any row.
                    String nav = buildRecordNavigation(session, connection, options, sql);
                    // sn numbers rows from 1. It ends as the count of rows this query returned
                    // after options.limit, which is the value Totals reports.
                    int sn=0;

                    // MO and AT pass the multi-office value and the TimeRestrictedAccess setting
                    // once, ahead of all rows.
                    writeText(out, " <data>\n" + nav +
                            "<MO>" + session.getMultiOfficeLocation() + "</MO>" +
                            "<AT>" + session.getSettingInt("TimeRestrictedAccess") + "</AT>"
                    );

                    String daysAsString;
                    boolean canEdit, canViewDetails;
                    // Both permission checks run once per request, so every row carries the same
                    // CanEdit and CanViewDetails flags.
                    canEdit = checkAnyAccessCode(request, response, session, connection, "20,22", false, false);
                    canViewDetails = checkAnyAccessCode(request, response, session, connection, "24", false, false);

                    while (rs.next()) {
                        ++sn;
                        daysAsString = "";
                        // When time restriction is on, AccessDays is a comma list of indexes 0 to
                        // 6 into wkd. For example, "0,2,4" becomes "Mon,Wed,Fri," with a trailing
                        // comma. An index outside 0 to 6 throws ArrayIndexOutOfBoundsException,
                        // and a null or empty AccessDays leaves the string empty.
                        if (session.getSettingInt("TimeRestrictedAccess") == 1) {
                            String[] wkd = {"Mon", "Tue", "Wed", "Thur", "Fri", "Sat", "Sun"};
                            String daysSt = rs.getString("AccessDays");
                            if (daysSt != null && !daysSt.isEmpty()) {
                                for (String accessday : daysSt.split(",")) {
                                    daysAsString = daysAsString + wkd[parseIntSafe(accessday)] + ",";
                                }
                            }
                        }
                        // Free-text columns pass through escapeXml, while UID, StaffID, Enabled
                        // and the location, department and level descriptions are written as
                        // returned. AccessTime appears only when time restriction is on, and it is
                        // empty for UID 1. Otherwise it reads, for example, "08:00 - 17:00
                        // Mon,Wed,".
                        writeText(out, "<Result SN=\"" + sn + "\"\n"
                                + "ID=\"" + rs.getString("UID") + "\" \n"
                                + "StaffID=\"" + rs.getString("StaffID") + "\" \n"
                                + "Status=\"" + rs.getString("Enabled") + "\" \n"
                                + "Location=\"" + rs.getString("OfficeLocation") + "\" \n"
                                + "Dept=\"" + rs.getString("Depts") + "\" \n"
                                + "Level=\"" + rs.getString("LevelDescription") + "\" \n"
                                + "Designation=\"" + escapeXml(rs.getString("Designation")) + "\" \n"
                                + "MobileNumber=\"" + escapeXml(rs.getString("MobileNumber")) + "\" \n"
                                + "Title=\"" + escapeXml(rs.getString("Title")) + "\" \n"
                                + "FirstName=\"" + escapeXml(rs.getString("FirstName")) + "\" \n"
                                + "LastName=\"" + escapeXml(rs.getString("LastName")) + "\" \n"
                                + "ExMail=\"" + escapeXml(rs.getString("ExMail")) + "\" \n"
                                + ((session.getSettingInt("TimeRestrictedAccess") == 1) ? ("AccessTime=\"" + ((rs.getInt("UID") == 1) ? "" : (rs.getString("AccessStartTime") + " - " + rs.getString("AccessEndTime") + " " + daysAsString)) + "\" \n") : "")
                                + "CanEdit=\"" + ((canEdit) ? 1 : 0) + "\"\n"
                                + "CanViewDetails=\"" + ((canViewDetails) ? 1 : 0) + "\"\n"
                                + "/>" + "\t");
                    }


                    // formatLong formats the row count. The result set is closed only after all
                    // output has been written.
                    writeText(out, " <Totals TotalUsers=\"" + formatLong(sn) + "\"/>\n"
                            + "        </data>\n"
                    );
                    rs.close();
                }
                break;
            }
        }
    }

    // Returns the same description as AdminUserViewQueryServlet.
    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_UserView";
    }

}
