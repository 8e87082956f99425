/*
 * Builds a table of act_log event counts with one row per user and one column per period.
 * writePage checks access code "75" and turns the UserID parameter into a digit-only list with
 * toIdList. It then settles the date range and grouping and asks DateUtil for parallel arrays of
 * period labels, starts and ends. It fills a matrix with a header row of user names and one row
 * per period, running one count query per user and period. It transposes the matrix and writes it
 * only when the outputMode attribute is 0 or 1.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Compares the act_log event counts of several users over the periods of
 * the chosen grouping and writes them as a table with one row per user.
 *
 * Request parameters:
 *   UserID      comma-separated user IDs
 *   startDate   optional, defaults to getDefaultStartDate(), then today
 *   stopDate    optional, defaults to getDefaultStopDate(), then today
 *   Grouping    optional aggregation period, default "0"
 *
 * The request attribute outputMode selects the output; 0 and 1 write the table.
 */
@WebServlet(name = "Admin_UserActivityComparegeter",
        urlPatterns = {"/Admin_UserActivityComparegeter",
                       "/Admin_UserActivityComparegeter.jsp",
                       "/Admin_UserActivityComparegeter.php"})
public class UserActivityComparisonServlet extends BaseServlet {

    @Override
    public void writePage(HttpServletRequest request,
            HttpServletResponse response, DatabaseConnection db, UserSession user) throws Exception {

        String Data = "";

        String me = getScriptName(request);
        PrintWriter out = response.getWriter();
        disableCache(request, response);
        loadPageContext(request, response, user, db);
        checkAnyAccessCode(request, response, user, db, "75", true);
        // The raw list is cut down to digit tokens before it is placed in the IN (...) clauses
        // below; for example, "12, x,7" becomes "12,7".
        String UID = toIdList(trimChar(getParamRaw(request, "UserID"), ','));
        // When no valid id is left, the method returns after the access check and writes nothing.
        if (isBlank(UID))
            return;
        /* DATE BLOCK */
        String StartDate = getDefaultStartDate(request);
        String StopDate = getDefaultStopDate(request);
        // A supplied startDate replaces the default; if the result is still blank, today() is
        // used. The stop date follows the same rule.
        if (isValidString(getParamRaw(request, "startDate")))
            StartDate = getHtmlParamRaw(request, "startDate");
        if (isBlank(StartDate))
            StartDate = today();
        if (isValidString(getParamRaw(request, "stopDate")))
            StopDate = getHtmlParamRaw(request, "stopDate");
        if (isBlank(StopDate))
            StopDate = today();
        /* END OF DATE BLOCK */
        // Generate report
        String from = StartDate;
        String to = StopDate;
        String grouping = getParamRaw(request, "Grouping");
        // A missing Grouping is sent to DateUtil as "0".
        if (isBlank(grouping))
            grouping = "0";
        DateUtil dateUtil = new DateUtil(StartDate, StopDate, grouping, db);
        // Index i of the label, start and end arrays describes the same period, and every array is
        // read before clear() is called.
        String[] Periods = dateUtil.getLabels();
        String[] StartDates = dateUtil.getStarts(),
                 StopDates = dateUtil.getEnds();
        dateUtil.clear();
        dateUtil = null;
        QueryResult rs;
        {
            String TBLStatement = " select count(`UID`) as `Data` from `users` where `UID` in (" + UID + ")";
            rs = db.executeQuery(TBLStatement);
            rs.next();
            // ColSize counts the requested users that exist, and it sizes both UIDs and the table
            // columns. The extra row and column hold the headers, so 3 users over 4 periods give a
            // 5 by 4 matrix.
            int ColSize = rs.getInt("Data");
            int RowSize = countPeriods(Periods);
            String[][] MTBL = new String[RowSize + 1][ColSize + 1];
            String[] UIDs = new String[ColSize];
            rs.close();
            // First row
            MTBL[0][0] = "Dates";
            Map extraFields = new HashMap();
            if (isNotBlank(UID))
                extraFields.put("UIDs", UID);
            TBLStatement = " select `UID`, concat(`FirstName`,' ',`LastName`) as `Name`," + SqlBuilder.userDetailsQuery(extraFields) + " and `UID` in (" + UID + ")";
            rs = db.executeQuery(TBLStatement);
            // i starts at -1 so that the first user lands at UIDs[0] and in table column 1.
            int i = -1;
            while (rs.next()) {
                i++;
                UIDs[i] = rs.getString("UID");
                // Names are XML-escaped because the table cells go straight into the output.
                MTBL[0][i + 1] = escapeXml(rs.getString("Name"));
            }
            rs.close();
            String AddedConditions = "";
            for (i = 0; i < RowSize; i++) {
                // First Column..
                MTBL[i + 1][0] = Periods[i];
                for (int j = 0; j < ColSize; j++) {
                    // Get the data for each user
                    String ID = UIDs[j];
                    // Each cell is one count query whose BETWEEN bounds come from that period's
                    // start and end, so 12 periods for 5 users run 60 queries.
                    AddedConditions = " and `UserID`='" + ID + "' and "
                            + "`DateTime` BETWEEN '" + StartDates[i] + "'"
                            + " and '" + StopDates[i] + "'";
                    rs = db.executeQuery(" select count( * ) AS `Events`"
                            + " FROM `act_log` where 1 >0 " + AddedConditions);
                    rs.next();
                    // Multiplying by 1 and appending "" turns the count into the String the matrix
                    // holds.
                    MTBL[i + 1][j + 1] = rs.getInt("Events") * 1 + "";
                    rs.close();
                } // Loop J secondary
            } // Loop I First...
            rs.close();
            // After the transpose, each user is a row and the periods are columns, as the class
            // comment describes.
            MTBL = transpose(MTBL);

            // Any outputMode other than 0 or 1 produces no output.
            switch (parseIntSafe(request.getAttribute("outputMode").toString())) {
                case 0:
                case 1:
                  writeTable(out, MTBL);
             break;
            }

        }

    }

    // Returns "" for null. Otherwise it splits on commas, trims each part and keeps only all-digit
    // parts, joined by single commas, so " 3, a,,15" gives "3,15" and empty parts disappear.
    private static String toIdList(String ids) {
        StringBuilder list = new StringBuilder();
        if (ids == null)
            return "";
        for (String part : ids.split(",")) {
            String id = part.trim();
            if (id.matches("\\d+")) {
                if (list.length() > 0)
                    list.append(',');
                list.append(id);
            }
        }
        return list.toString();
    }

    @Override
    public String getServletInfo() {

        return "Servlet/Page Admin_UserActivityComparegeter";
    }

}
