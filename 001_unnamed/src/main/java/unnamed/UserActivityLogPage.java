/*
 * Serves the admin user-activity-log page in one of two modes picked by the request attribute
 * "outputMode", after the header, page setup and a check of access code "23". Mode 1 gathers the
 * optional filters from the request, runs the activity-log SELECT with the paging options and
 * streams the rows back as an XML <data> block. Mode 0 writes the HTML shell: menu, title, a
 * collapsible search form and an empty target div. The form's target names that div through the
 * shared prefix, so the mode 1 XML can be shown there.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_UserActivitylog", urlPatterns = {"/Admin_UserActivitylog", "/Admin_UserActivitylog.jsp", "/Admin_UserActivitylog.php"})
public class UserActivityLogPage extends BaseServlet {

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {

        final String $pagestate = "";
        // One prefix value is used for every element id written in mode 0, so the toggle link, the
        // search div, the form target and the data div all point at each other.
        final String $prefix = newPrefix(request);

        PrintWriter out = response.getWriter();


        writeHeader(request, response);

        initPage(request, response, session, db);


        // The check sits before the switch, so both output modes go through code "23" first.
        checkPermission(request, response, session, db, "23", true);

        // The attribute is read as a string and turned into an int. 1 gives the XML data, 0 the
        // HTML page, and any other value reaches the empty default, which writes nothing more.
        switch (toInt(request.getAttribute("outputMode").toString())) {
            case 1:


                {
                    String $locationid, $startDate, $endDate;

                    $locationid = getLocationId(request, response, session, db);
                    $startDate = getStartDate(request);
                    $endDate = getStopDate(request);

                    // Each filter calls param only when the raw value is non-empty, and is ""
                    // otherwise, so a missing field never reaches the map as null.
                    String $userid = (isNotEmpty(rawParam(request, "UserID")) ? (param(request, "UserID")) : ("")),
                            $eventname = (isNotEmpty(rawParam(request, "Event")) ? (param(request, "Event")) : ("")),
                            $ipaddress = (isNotEmpty(rawParam(request, "IP")) ? (param(request, "IP")) : ("")),
                            $systemname = (isNotEmpty(rawParam(request, "SystemName")) ? (param(request, "SystemName")) : ("")),
                            $query;

                    // Only values that pass isPresent are added, under the key names
                    // buildActLogQuery receives. The end date goes in as "stopDate". For example,
                    // a request carrying only UserID=7 and a start date gives a map with just
                    // startDate and UserID.
                    Map<String, String> tmp = new HashMap();
                    if (isPresent($startDate)) {
                        tmp.put("startDate", $startDate);
                    }
                    if (isPresent($endDate)) {
                        tmp.put("stopDate", $endDate);
                    }
                    if (isPresent($locationid)) {
                        tmp.put("LocationID", $locationid);
                    }
                    if (isPresent($userid)) {
                        tmp.put("UserID", $userid);
                    }
                    if (isPresent($eventname)) {
                        tmp.put("Event", $eventname);
                    }
                    if (isPresent($ipaddress)) {
                        tmp.put("IP", $ipaddress);
                    }
                    if (isPresent($systemname)) {
                        tmp.put("SystemName", $systemname);
                    }

                    QueryBuilder $qo = buildQueryOptions(request, session);
                    // The statement is "SELECT", then the column list from the query options, then
                    // the FROM/WHERE text built from the filter map. The limit clause is appended
                    // after a space only once that text is complete.
                    $query = "SELECT " + $qo.columns() + SqlBuilder.buildActLogQuery(tmp);

                    $query = $query + " " + $qo.limit;
                    QueryResult $rs = db.executeQuery($query);

                    // The counter numbers each Result element and later becomes the TotalEvents
                    // figure.
                    int $sn = 0;
                    // The record navigation receives the full query string, including the limit,
                    // before any row is read.
                    write(out, " <data>" + "\n" + (buildRecordNavigation(session, db, $qo, $query)));


                    {
                        int $viewperm = 0, $searchperm = 0;

                        // The view permission is worked out once, silently, from code "24", and
                        // the same 0 or 1 is written into every row's CanViewDetails attribute.
                        if (checkAnyAccessCode(request, response, session, db, "24", false, false)) {
                            $viewperm = 1;
                        }


                        // Each row becomes one self-closing Result element. DateTime goes through
                        // formatDate, the start and finish times through formatTime, and
                        // StaffName, SystemName and Event through escapeStoredText.
                        while ($rs.next()) {
                            $sn++;
                            write(out, new StringBuilder().append("<Result SN=\"").append($sn).append("\"\n").append("ID=\"").append($rs.getString("ID")).append("\" \n").append("Date=\"").append(formatDate($rs.getString("DateTime"))).append("\" \n").append("StartTime=\"").append(formatTime($rs.getString("StartTime"))).append("\" \n").append("FinishTime=\"").append(formatTime($rs.getString("FinishTime"))).append("\" \n").append("Duration=\"").append($rs.getString("Duration")).append("\" \n").append("UserID=\"").append($rs.getString("UserID")).append("\" \n").append("StaffName=\"").append(escapeStoredText($rs.getString("StaffName"))).append("\" \n").append("IP=\"").append($rs.getString("IP")).append("\" \n").append("SystemName=\"").append(escapeStoredText($rs.getString("SystemName"))).append("\" \n").append("Event=\"").append(escapeStoredText($rs.getString("Event"))).append("\" \n").append("CanViewDetails=\"").append($viewperm).append("\"\n").append("/>\t").toString());
                        }
                    }

                    // The total is written after the loop, so it counts only the rows on this
                    // page. With a limit of 20 and 50 matching rows, TotalEvents shows 20.
                    write(out, new StringBuilder().append(" <Totals TotalEvents=\"").append(formatCount($sn)).append("\"/>").append("\n").append("        </data>").append("\n").toString());
                    $rs.close();

                    break;
                }

            case 0:


                writeMenu(request, response);
                writeBreadcrumb(request, response, session);
                // The heading uses the session's user term, so a term such as "Member" reads "View
                // Members Activity Log".
                write(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span> View " + session.getUserTerm() + "s Activity Log</h1>" + "\n");
                writeTitleBar(request, response, session);
                writeSubHeader(request, response, session);
                // The form posts to the prefixed datatarget div written at the end of this branch,
                // and it names an XSL sheet for the returned XML. The link's toggle call flips the
                // prefixed search div and its minus icon.
                write(out, new StringBuilder().append(" <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('").append($prefix).append("searchid','").append($prefix).append("minusa')\"><span >SEARCH </span><img  id=\"").append($prefix).append("minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>").append("\n").append("                        <div id=\"").append($prefix).append("searchid\" class=\"searchdivs\" style=\"margin:0\">").append("\n").append("                        ").append("\n").append("            <form  method=\"post\" class=\"right\" xslt=\"Admin_UserActivitylog.xsl\" target=\"").append($prefix).append("datatarget\">").append("\n").toString());
                writeScripts(request, response);
                // The empty page state is passed along to the location selector.
                writeLocationSelectFull(out, session, $prefix, "", $pagestate);
                // Each search input is refilled from the request only when its raw value is
                // non-empty, so a page loaded with filters keeps showing them.
                write(out, new StringBuilder().append("  ").append("\n").append("              <label>").append(session.getUserTerm()).append("ID: <input name=\"UserID\" class=\"PopupControl\" popupclass=\"userpicker2\"  type=\"text\"  value=\"").toString());
                if (isNotEmpty(rawParam(request, "UserID"))) {
                    write(out, param(request, "UserID"));
                }
                write(out, new StringBuilder().append("\" />  </label>").append("\n").append("              ").append("\n").append("               <label>IP: <input name=\"IP\" type=\"text\"  value=\"").toString());
                if (isNotEmpty(rawParam(request, "IP"))) {
                    write(out, param(request, "IP"));
                }


                write(out, new StringBuilder().append("\" />  </label>").append("\n").append("               <label>Browser/System: <input name=\"SystemName\" type=\"text\"  value=\"").toString());
                if (isNotEmpty(rawParam(request, "SystemName"))) {
                    write(out, param(request, "SystemName"));
                }
                write(out, new StringBuilder().append("\" />  </label>").append("\n").append("              <label>Event: <input name=\"Event\" type=\"text\"  value=\"").toString());
                if (isNotEmpty(rawParam(request, "Event"))) {
                    write(out, param(request, "Event"));
                }
                // This div starts empty. The form's target points at it, and mode 1's XML is
                // rendered into it.
                write(out, new StringBuilder().append("\" />  </label>").append("\n").append("              ").append("\n").append("                <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />").append("\n").append("              ").append("\n").append("            </form>").append("\n").append("            </div>").append("\n").append("                     ").append("\n").append("  <div id=\"").append($prefix).append("datatarget\" class=\"datatarget\"> </div> ").append("\n").toString());
                writeFooter(request, response, session, db);
                break;
            default:
        }



    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_UserActivitylog";
    }
}
