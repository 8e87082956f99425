/*
 * Returns one user's act_log event counts as XML for the activity curve page. writePage checks
 * access code "74", reads the mode from parameter "t", and acts only in modes 0 and 1. Without a
 * Grouping parameter it runs a single query grouped by `DateTime`. With one, it gets period labels
 * and bounds from DateUtil and runs one count query per period. Both paths produce the same
 * <Reports><Report><Date/><Events/></Report></Reports> shape, starting with the escaped scriptname
 * parameter, and they skip zero counts.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * User activity curve data: returns the act_log event counts of one user
 * over a date range as XML.
 *
 * Without a Grouping parameter the counts are grouped by `DateTime`;
 * otherwise one count is written per period of the grouping. Periods
 * and rows without events are left out.
 */
@WebServlet(name = "Admin_UserActivityCurvegeter",
        urlPatterns = {"/Admin_UserActivityCurvegeter",
                       "/Admin_UserActivityCurvegeter.jsp",
                       "/Admin_UserActivityCurvegeter.php"})
public class UserActivityCurveDataServlet extends BaseServlet {

    @Override
    public void writePage(HttpServletRequest request,
            HttpServletResponse response, DatabaseConnection db, UserSession user) throws Exception {

        String str = "";

        String me = getScriptName(request);
        PrintWriter out = response.getWriter();
        disableCache(request, response);
        loadPageContext(request, response, user, db);
        checkAnyAccessCode(request, response, user, db, "74", true);
        // The mode defaults to "0". A non-numeric "t" makes Integer.parseInt throw, and modes
        // other than 0 and 1 write nothing.
        String mode = "0";
        if (isValidString(getParamRaw(request, "t")))
            mode = getParamRaw(request, "t");
        else if (isBlank(mode))
            mode = "0";
        switch (Integer.parseInt(mode)) {
            case 0:
            case 1:
                setHeaderLine(response, "Content-type: text/xml");
                // A UserID that is not all digits after trimming becomes "", so the query compares
                // `UserID` against an empty string.
                String UID = getParamRaw(request, "UserID");
                if (UID == null || !UID.trim().matches("\\d+"))
                    UID = "";
                else
                    UID = UID.trim();
                String StartDate = getDefaultStartDate(request);
                String StopDate = getDefaultStopDate(request);
                if (isValidString(getParamRaw(request, "startDate")))
                    StartDate = getHtmlParamRaw(request, "startDate");
                // When no start date is available, the SQL function name CURDATE() is used in
                // place of a date, and the stop date gets the same fallback.
                if (isBlank(StartDate))
                    StartDate = "CURDATE()";
                if (isValidString(getParamRaw(request, "stopDate")))
                    StopDate = getHtmlParamRaw(request, "stopDate");
                if (isBlank(StopDate))
                    StopDate = "CURDATE()";
                String SQL = "";
                if (isBlank(getParamRaw(request, "Grouping"))) {
                    String SS = "", ES = "";
                    // CURDATE() is inserted unquoted so the database evaluates it, while any other
                    // value is quoted as a literal; a CURDATE() start and a stop value X give
                    // BETWEEN CURDATE() and 'X'.
                    if (StartDate.equalsIgnoreCase("CURDATE()"))
                        SS = StartDate;
                    else
                        SS = "'" + StartDate + "'";
                    if (StopDate.equalsIgnoreCase("CURDATE()"))
                        ES = StopDate;
                    else
                        ES = "'" + StopDate + "'";
                    String AddedCondition = " and `UserID`='" + UID + "' and "
                            + "`DateTime` BETWEEN " + SS
                            + " and " + ES;
                    // The grouping is on the full `DateTime`, so each distinct timestamp is its
                    // own row. Only the day is selected as `Date`, so several reports can share
                    // the same Date.
                    SQL = "\t\t\t select "
                            + " count(*) AS `Events`, Date( `DateTime` ) AS `Date`"
                            + " FROM `act_log` where 1 >0 "
                            + AddedCondition + ""
                            + " GROUP BY `DateTime`"
                            + " ORDER BY `DateTime` ASC\t ";
                    QueryResult rs = db.executeQuery(SQL);
                    // The scriptname parameter is echoed back escaped at the head of the XML.
                    String XML = "<Reports>" + "<Scriptname>" + escapeXml(getParamRaw(request, "scriptname")) + "</Scriptname>";
                    while (rs.next()) {
                        // Rows with a zero count are skipped, so only days with activity appear.
                        if (rs.getInt("Events") != 0) {
                            XML += "<Report>";
                            XML += "<Date>";
                            XML += rs.getString("Date");
                            XML += "</Date>";
                            XML += "<Events>";
                            XML += rs.getString("Events");
                            XML += "</Events>";
                            XML += "</Report>";
                        }
                    }
                    writeText(out, XML + "</Reports>");
                    rs.close();
                    rs = null;
                } else {
                    // Generate report
                    String from = StartDate;
                    String to = StopDate;
                    String grouping = getParamRaw(request, "Grouping");
                    // In this branch, the dates and the grouping go to DateUtil exactly as
                    // resolved above, including a CURDATE() fallback.
                    DateUtil dateUtil = new DateUtil(StartDate, StopDate, grouping, db);
                    String[] Periods = dateUtil.getLabels();
                    String[] StartDates = dateUtil.getStarts(),
                             StopDates = dateUtil.getEnds();
                    dateUtil.clear();
                    dateUtil = null;
                    QueryResult rs;
                    String XML = "<Reports>" + "<Scriptname>" + escapeXml(getParamRaw(request, "scriptname")) + "</Scriptname>";
                    int RowSize = countPeriods(Periods);
                    String AddedConditions = "";
                    // One count query runs per period, bounded by that period's own start and end.
                    for (int i = 0; i < RowSize; i++) {
                        // Get the data for each period
                        AddedConditions = " and `UserID`='" + UID + "' and "
                                + "`DateTime` BETWEEN '" + StartDates[i] + "'"
                                + " and '" + StopDates[i] + "'";
                        rs = db.executeQuery(" select count( * ) AS `Events`"
                                + " FROM `act_log` where 1 >0 " + AddedConditions);
                        rs.next();
                        if (rs.getInt("Events") != 0) {
                            XML += "<Report>";
                            XML += "<Date>";
                            // The period label fills the Date element, so the client reads both
                            // branches through the same tags.
                            XML += Periods[i];
                            XML += "</Date>";
                            XML += "<Events>";
                            XML += rs.getString("Events");
                            XML += "</Events>";
                            XML += "</Report>";
                        }
                        // The result set is closed inside the loop because each period opens a new
                        // one.
                        rs.close();
                        rs = null;
                    } // Loop I First...
                    XML += "</Reports>";
                    writeText(out, XML);
                }
                break;
        }

    }

    @Override
    public String getServletInfo() {

        return "Servlet/Page Admin_UserActivityCurvegeter";
    }

}
