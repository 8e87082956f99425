/*
 * Builds the user-by-period sales comparison table that the comparison page's chart reads. It
 * settles the date range (falling back to today), the date column, the measure and the grouping,
 * and DateUtil splits the range into labelled periods with start and end dates. The UserID list
 * sizes a matrix with one row per period and one column per user, plus a label row and a label
 * column. The header row takes user names, and each cell takes one summed query on invoice or
 * receipts, so there is one query per period per user. The matrix is passed through transpose and
 * written as a table in output modes 0 and 1.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_UserSalesComparegeter", urlPatterns = {"/Fin_UserSalesComparegeter", "/Fin_UserSalesComparegeter.jsp", "/Fin_UserSalesComparegeter.php"})
public class FinUserSalesComparegeterServlet extends BaseServlet {
    @Override
    public void writePage(HttpServletRequest req, HttpServletResponse res, DatabaseConnection con, UserSession session) throws Exception {
        String params = "";
        getScriptName(req);
        PrintWriter out = res.getWriter();

        // render_layout
        setCacheHeaders(req, res);
        writeHeaderLinks(req, res, session, con);
        writeLayoutPage(req, res, session, con, "72", true);

        String startDate = getDefaultStartDate(req);
        String stopDate = getDefaultStopDate(req);
        // The suffix is appended right after the amount expression inside each sum below.
        String amountSuffix = currencyRateExpression(1);

        String UIDs = getParamRaw(req, "UserID");

        if (isValidString(getParamRaw(req, "startDate"))) {
            startDate = getHtmlParamRaw(req, "startDate");
        }
        // A start or stop date that is still blank after the request is read falls back to today.
        if (isBlank(startDate)) {
            startDate = today();
        }
        if (isValidString(getParamRaw(req, "stopDate"))) {
            stopDate = getHtmlParamRaw(req, "stopDate");
        }
        if (isBlank(stopDate)) {
            stopDate = today();
        }

        String DateObject = "DateTime";
        if (isNotBlank(getParamRaw(req, "DateObject"))) {
            DateObject = getHtmlParamRaw(req, "DateObject");
        }
        // the column name sits inside backticks, so a backtick must not close it early
        if (DateObject != null) {
            DateObject = DateObject.replace("`", "");
        }

        if (isValidString(getParamRaw(req, "Currency"))) {
            getAbsIntParam(req, "Currency");
        }
        // A missing or zero CompareBy becomes 1, which sums invoices; any other value sums
        // receipts.
        int compareBy = getAbsIntParam(req, "CompareBy");
        if (compareBy == 0) {
            compareBy = 1;
        }

        session.getCurrencyId();

        String from = startDate;
        String toDate = stopDate;

        // A blank Grouping becomes "0" before DateUtil reads it.
        String Grouping = getParamRaw(req, "Grouping");
        if (isBlank(Grouping)) {
            Grouping = "0";
        }

        // The labels, starts and ends arrays are parallel, with index i describing one period, and
        // all three are read before clear() is called.
        DateUtil dateUtil = new DateUtil(from, toDate, Grouping, con);
        String[] dates = dateUtil.getLabels();
        String[] from_array = dateUtil.getStarts();
        String[] to_array = dateUtil.getEnds();
        dateUtil.clear();

        // The count sizes the matrix. A UID listed twice still counts once, because IN matches
        // each users row at most once.
        String query = " select ifnull(count(`UID`),0) as `Data` from `users` where `UID` in (" + quoteIdList(UIDs) + ")";
        QueryResult userCountRs = con.executeQuery(query);
        userCountRs.next();

        int userCount = userCountRs.getInt("Data");
        userCountRs.close();

        // The matrix has userCount+1 columns and dates.length+1 rows;
        // the extra row and column hold the labels:
        // first column is for dates
        // first row left corner is "Dates"

        int arrayLen = arrayLength(dates);
        // For example, three periods and two users give a 4 by 3 array, with row 0 and column 0
        // holding labels.
        String[][] table = new String[arrayLen + 1][userCount + 1];

        String[] ids = new String[userCount];
        table[0][0] = "Dates";

        Map dataMap1 = new HashMap();
        dataMap1.put("UIDs", UIDs);

        String userQuery = " select `UID`, concat(`FirstName`,' ',`LastName`) as `Name` , " + SqlBuilder.userDetailsQuery(dataMap1);
        QueryResult urs = con.executeQuery(userQuery);
        // Starting at -1 and incrementing first puts the n-th returned user at ids[n-1] and in
        // header column n, so ids[j] later pairs column j+1 with its user.
        int userIndex = -1;
        while (urs.next()) {
            userIndex += 1;
            ids[userIndex] = urs.getString("UID");
            table[0][userIndex + 1] = escapeXml(urs.getString("Name"));
        }
        urs.close();

        // One row per date period, one column per user
        for (int i = 0; i < arrayLen; i++) {
            table[i + 1][0] = dates[i];
            for (int j = 0; j < userCount; j++) {
                // get the amount for each id within the period
                String uid = ids[j];
                // BETWEEN includes both ends, so a row dated on a period's start or end date is
                // counted in that period.
                String data2 = " and `UserID`='" + uid + "' and DATE(`" + DateObject + "`) BETWEEN '" + from_array[i] + "'  and '" + to_array[i] + "'" ;

                String rsql;
                if (compareBy == 1) {
                    // ifnull turns an empty period into 0 rather than NULL.
                    rsql = " select ifnull(sum((`Total`+`Vat`)" + amountSuffix + "),0) AS `Amount` FROM `invoice` where 1 >0 " + data2;
                } else {
                    rsql = " select ifnull(sum(`Amount`" + amountSuffix + "),0) AS `Amount` FROM `receipts` where 1 >0 " + data2;
                }
                QueryResult rs = con.executeQuery(rsql);
                rs.next();

                table[i + 1][j + 1] = formatNumberWithDigits(rs.getString("Amount"), 2);
                rs.close();
            }
        }


        String[][] transposed = transpose(table);

        // Only output modes 0 and 1 write the table; any other mode leaves just the layout output.
        switch (parseIntSafe(req.getAttribute("outputMode").toString())) {
            case (0):
            case (1):
                writeTable(out, transposed);
                break;
            default:
                break;
        }
    }

    // Quotes each comma-separated id so the list can be placed safely inside IN (...)
    private static String quoteIdList(String ids) {
        // A null list gives the single literal '', so the IN list is never empty.
        if (ids == null) {
            return "''";
        }
        StringBuilder quoted = new StringBuilder();
        for (String id : ids.split(",")) {
            if (quoted.length() > 0) {
                quoted.append(',');
            }
            // Each id is trimmed, its backslashes and quotes are doubled, and it is quoted: "7, 9"
            // becomes '7','9' and a'b becomes 'a''b'.
            quoted.append('\'').append(id.trim().replace("\\", "\\\\").replace("'", "''")).append('\'');
        }
        return quoted.toString();
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_UserSalesComparegeter";
    }

}
