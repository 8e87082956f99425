/*
 * Provides a search page for achievement records and the XML data that fills it, with the
 * outputMode request attribute choosing which one. Mode 0 writes a search form whose fields are
 * pre-filled from matching request parameters; the form posts into a result div and names
 * AchievementView.xsl in its xslt attribute. Mode 1 reads the same parameters plus a date range
 * and puts each non-blank one into a map for SqlBuilder.buildAchievementQuery. It then adds the
 * paging columns and limit from buildPageNavigation and streams one Result element per row inside
 * a data element, followed by a total count. Callers without module code 177 only ever get their
 * own user ID as a filter.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Achievement_View", urlPatterns = {"/Achievement_View", "/Achievement_View.jsp", "/Achievement_View.php"})
public class AchievementViewServlet extends BaseServlet {

    @Override
    public void writePage(final HttpServletRequest req, final HttpServletResponse resp, DatabaseConnection con, UserSession session) throws Exception {
        final String url = "";
        final String scriptName = getScriptName(req);

        PrintWriter out = resp.getWriter();
        writeHeader(req, resp);
        verifySession(req, resp, session, con);
        // Codes 176 and 177 are checked with true as the last argument, matching the gating call
        // on the registration page.
        checkModuleAccess(req, resp, session, con, "176,177", true);
        switch (parseIntSafe(req.getAttribute("outputMode").toString())) {
            case 0:
                setCacheHeaders(req, resp);
                writeSidebar(req, resp, session, con);
                writeText(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">" + session.getUserLabel() + ":::</span> View Daily Achievements Log</h1>\n");
                writeOrgHeader(req, resp, session);
                writeSubHeader(req, resp, session);
                // Element ids are built from scriptName, and the form's target names the
                // datatarget div written at the end of this branch, so results load into that div.
                writeText(out, "  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('"
                        + scriptName + "searchid','" + scriptName + "minusa')\"><span >SEARCH</span><img  id=\"" + scriptName + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
                        + "\t\t\t<div id=\"" + scriptName + "searchid\" class=\"searchdivs\" style=\"\">\n"
                        + "<form  method=\"post\" class=\"right\" target=\"" + scriptName + "datatarget\" xslt=\"AchievementView.xsl\">\n");
                writeDateRangeEmpty(req, resp);
                writeCurrencyHiddenInputs(out, session, scriptName);
                writeText(out, "  \n"
                        + "  \n"
                        + "  <label>ID: <input name=\"ID\" type=\"text\"  value=\"");
                // Each field echoes its parameter only when that parameter passes isValidString,
                // so a fresh page shows empty inputs and a repeated search keeps the values
                // entered before.
                if (isValidString(getParamRaw(req, "ID"))) {
                    writeText(out, getHtmlParamRaw(req, "ID"));
                }
                writeText(out, "\" />  </label>\n"
                        + "  \n"
                        + "  <label>" + session.getUserLabel() + "ID: <input name=\"UserID\" class=\"PopupControl\" popupclass=\"userpicker2\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(req, "UserID"))) {
                    writeText(out, getHtmlParamRaw(req, "UserID"));
                }
                writeText(out, "\" />  </label>\n"
                        + "  <label>Achievements: <input name=\"Achievements\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(req, "Achievements"))) {
                    writeText(out, getHtmlParamRaw(req, "Achievements"));
                }
                writeText(out, "\" />  </label>\n");
                writeText(out, "  <label>Challenges: <input name=\"Challenges\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(req, "Challenges"))) {
                    writeText(out, getHtmlParamRaw(req, "Challenges"));
                }
                writeText(out, "\" />  </label>\n");
                writeText(out, "  <label>ProposedSolutions: <input name=\"ProposedSolutions\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(req, "ProposedSolutions"))) {
                    writeText(out, getHtmlParamRaw(req, "ProposedSolutions"));
                }
                writeText(out, "\" />  </label>\n");

                writeText(out, "  <label>Comments: <input name=\"Comments\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(req, "Comments"))) {
                    writeText(out, getHtmlParamRaw(req, "Comments"));
                }
                writeText(out, "\" />  </label>\n"
                        + "  <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n"
                        + "  \n"
                        + "</form>\n"
                        + "</div>\n"
                        + "  <div id=\"" + scriptName + "datatarget\" class=\"datatarget\"> </div>    \n");
                writeFooterIfBhtml(req, resp, session, con);

                break;
            case 1:
                // Mode 1 answers the search form. The dates come from the inherited range helpers,
                // and each text filter stays an empty string when its parameter is blank.
                String startDate = getStartDate(req);
                String stopDate = getStopDate(req);
                String searchCriteria = null;
                String SN = null;
                String orderby = null;
                String desc = null;
                String key = null;
                String ID = "";
                if (isNotBlank(getParamRaw(req, "ID"))) {
                    ID = getHtmlParamRaw(req, "ID");
                }

                String UserID = "";
                if (isNotBlank(getParamRaw(req, "UserID"))) {
                    UserID = getHtmlParamRaw(req, "UserID");
                }

                String Achievements = "";
                if (isNotBlank(getParamRaw(req, "Achievements"))) {
                    Achievements = getHtmlParamRaw(req, "Achievements");
                }

                String Challenges = "";
                if (isNotBlank(getParamRaw(req, "Challenges"))) {
                    Challenges = getHtmlParamRaw(req, "Challenges");
                }

                String ProposedSolutions = "";
                if (isNotBlank(getParamRaw(req, "ProposedSolutions"))) {
                    ProposedSolutions = getHtmlParamRaw(req, "ProposedSolutions");
                }
                String Comments = "";
                if (isNotBlank(getParamRaw(req, "Comments"))) {
                    Comments = getHtmlParamRaw(req, "Comments");
                }
                // This runs after the form values are read, so any UserID typed by a caller
                // lacking code 177 is replaced with their own uid.
                if (!checkModuleAccess(req, resp, session, con, "177", false)) {
                    UserID = session.getUid() + "";
                }
                String locationID = resolveLocation(req, resp, session, con);

                // Only non-blank values are added, so an empty filter adds no key to the map.
                // LocationID comes from resolveLocation, not from the form.
                Map paramMap = new HashMap();

                if (isNotBlank(ID)) {
                    paramMap.put("ID", ID);
                }
                if (isNotBlank(UserID)) {
                    paramMap.put("UserID", UserID);
                }
                if (isNotBlank(locationID)) {
                    paramMap.put("LocationID", locationID);
                }
                if (isNotBlank(Achievements)) {
                    paramMap.put("Achievements", Achievements);
                }
                if (isNotBlank(Challenges)) {
                    paramMap.put("Challenges", Challenges);
                }
                if (isNotBlank(Comments)) {
                    paramMap.put("Comments", Comments);
                }

                if (isNotBlank(ProposedSolutions)) {
                    paramMap.put("ProposedSolutions", ProposedSolutions);
                }

                if (isNotBlank(startDate)) {
                    paramMap.put("startDate", startDate);
                }
                if (isNotBlank(stopDate)) {
                    paramMap.put("stopDate", stopDate);
                }

                // buildPageNavigation supplies both the selected columns and the limit clause. The
                // limit is appended after the builder's text, and the full SQL is also passed to
                // buildRecordNavigation.
                QueryBuilder qo = buildPageNavigation(req, session);

                String StrSQL = "SELECT " + qo.getColumns() + SqlBuilder.buildAchievementQuery(paramMap);
                StrSQL += " " + qo.limit;
                QueryResult res = con.executeQuery(StrSQL);
                // Totals counts the rows written and also serves as each row's SN. With three
                // rows, SN runs 1, 2, 3 and TotalLogs ends at 3.
                int i = 0;
                int Totals = 0;
                String DataTemplate = "";
                // The data element opens with the navigation markup and the session's multi-office
                // location in an MO element, ahead of any Result rows.
                writeText(out, "<data>" + buildRecordNavigation(session, con, qo, StrSQL) + "<MO>" + session.getMultiOfficeLocation() + "</MO>");
                String MyClass[] = {"odd", "even"};
                while (res.next()) {
                    if (i == 1) {
                        i = 0;
                    } else {
                        i = 1;
                    }
                    Totals += 1;

                    // Achievements, Challenges and ProposedSolutions are passed through
                    // substringRange with bounds 0 and 100 for the list. Comments is not included
                    // in a Result.
                    DataTemplate = "<Result "
                            + "SN=\"" + Totals + "\"\n"
                            + "ID=\"" + res.getString("ID") + "\" \n"
                            + "UserID=\"" + res.getString("UserID") + "\" \n"
                            + "DateTime=\"" + formatDateTimeAmPmDefault(res.getString("DateTime")) + "\" \n"
                            + "Date=\"" + res.getString("Date") + "\" \n"
                            + "Achievements=\"" + substringRange(res.getString("Achievements"), 0, 100) + "\" \n"
                            + "Challenges=\"" + substringRange(res.getString("Challenges"), 0, 100) + "\" \n"
                            + "ProposedSolutions=\"" + substringRange(res.getString("ProposedSolutions"), 0, 100) + "\" \n"
                            + "LocationID=\"" + res.getString("LocationID") + "\" \n"
                            + "/>"
                            + "\t";
                    writeText(out, DataTemplate);

                }
                res.close();
                // TotalLogs counts only the rows returned for this page, because the query carries
                // the paging limit.
                writeText(out, "<Totals TotalLogs=\"" + Totals + "\"/>");
                writeText(out, " </data>");
                break;
        }
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Achievement_View";

    }
}
