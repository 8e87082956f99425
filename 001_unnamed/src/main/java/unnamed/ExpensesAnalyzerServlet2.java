/*
 * Builds a table of approved expense totals for each time period in a date range, with either one
 * amount column or one column per chosen category or subcategory. DateUtil splits the range and
 * grouping into period labels and start and end dates. Each period and column pair then runs one
 * summing query on `expensies`, narrowed by an optional location filter and converted by a
 * currency rate expression. Row 0 of the grid holds headers and column 0 holds period labels. The
 * grid goes through buildTable and is written by writeTable only when the request's output mode is
 * 0 or 1.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_ExpensesAnalyzergeter",
        urlPatterns = {
            "/Fin_ExpensesAnalyzergeter",
            "/Fin_ExpensesAnalyzergeter.jsp",
             "/Fin_ExpensesAnalyzergeter.php"
        }
)
public class ExpensesAnalyzerServlet2 extends BaseServlet {

    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
        String scriptName = "";
        String where = "";
        scriptName = getScriptName(request);
        PrintWriter out = response.getWriter();
        setCacheHeaders(request, response);
        this.writeHeaderMenu(request, response, session, db);
        this.writeModuleHeader(request, response, session, db, "69", true);
        String startDate = this.getPeriodStart(request);
        String stopDate = this.getPeriodEnd(request);
        // The currency defaults to 2 unless a CurrencyOption parameter is present; it only feeds
        // the rate expression used inside the sums.
        int selectedCur = 2;
        if (this.isValidString(this.getParamRaw(request, "CurrencyOption")) == true) {
            selectedCur = this.getCurrencyOptionId(request);
        }
        // The scriptname parameter replaces the request's script name, and the value is then read
        // back, so later code sees the overridden name.
        this.setScriptName(request, this.getHtmlParamRaw(request, "scriptname"));
        scriptName = this.getScriptName(request);
        String query = "";
        int numcolumns = 0;
        Object[] param = null;
        // An explicit startDate parameter wins over the value from getPeriodStart; stopDate below
        // follows the same rule.
        if (this.isValidString(this.getParamRaw(request, "startDate")) == true) {
            startDate = this.getHtmlParamRaw(request, "startDate");
        }
        // Get the date range for your search.
        // If one of the dates is blank, it is assumed to be today.
        if (this.isBlank(startDate) == true) {
            startDate = this.today();
        }

        if (this.isValidString(this.getParamRaw(request, "stopDate")) == true) {
            stopDate = this.getHtmlParamRaw(request, "stopDate");
        }
        if (this.isBlank(stopDate) == true) {
            stopDate = this.today();
        }

        if (this.isValidString(this.getParamRaw(request, "Currency")) == true) {
            this.getAbsIntParam(request, "Currency");
        }

        if (this.isValidString(this.getParamRaw(request, "LocationID")) == true) {
            this.getHtmlParamRaw(request, "LocationID");
        }
        // When this filter is not blank, it is compared with `LocationID` in every sum query.
        String cFilter = this.getLocationFilter(request, response, session, db);

        int gcid = session.getCurrencyId();
        // The expression is appended directly after `Amount` inside sum(), so it must be a valid
        // SQL fragment or empty.
        String Camount = this.currencyRateExpression(selectedCur);

        String adate = startDate;
        String bdate = stopDate;
        // A blank Grouping becomes "0"; how groupings map to periods is decided inside DateUtil.
        String Grouping = this.getParamRaw(request, "Grouping");
        if (this.isBlank(Grouping) == true) {
            Grouping = "0";
        }
        DateUtil periods = new DateUtil(adate, bdate, Grouping, db);
        String[] ThisPeriodLabels = periods.getLabels();
        String[] ThisPeriodStartDates = periods.getStarts();
        String[] ThisPeriodEndDates = periods.getEnds();
        periods.clear();

        int numfields = 2;

        int numtimeprds = this.arrayLength(ThisPeriodLabels);
        // The default grid has one header row plus one row per period, and two columns (label and
        // amount); for example, 12 periods give a 13 by 2 grid.
        String[][] dataTable = new String[numtimeprds + 1][numfields];
        String[] values = new String[numfields - 1];
        dataTable[0][0] = "Dates";

        boolean is_category = false;
        String cat_Name = null;
        String catid = null;
        String cattable = null;
        // Category mode needs Category_SubCategoryName to be present and equal to CategoryID or
        // SubCategoryID, ignoring case; any other value falls back to the single amount column.
        if (this.isValidString(this.getParamRaw(request, "Category_SubCategoryName")) == true) {
            is_category = true;
        }
        if (is_category == true) {
            cat_Name = this.getHtmlParamRaw(request, "Category_SubCategoryName");

            if (this.equalsIgnoreCaseSafe(cat_Name, "CategoryID") == true) {
                cat_Name = "CategoryID";
                cattable = "expense_category";
                // idList keeps only all-digit entries, so catid is either a comma list of numbers
                // or the literal NULL.
                catid = idList(this.escapeHtmlValue(this.joinWith(",", this.getParamValues(request, "CategoryIDs[]"))));

            } else if (this.equalsIgnoreCaseSafe(cat_Name, "SubCategoryID") == true) {
                cat_Name = "SubCategoryID";
                cattable = "expense_subcategory";
                catid = idList(this.escapeHtmlValue(this.joinWith(",", this.getParamValues(request, "SubCategoryIDs[]"))));

            } else {
                is_category = false;
            }
            if (is_category == true) {
                // The matching rows are counted to size the grid; with catid NULL the count is 0,
                // which leaves only the label column.
                query = " select count(`ID`) as `Data` from `" + cattable + "` where `ID` in (" + catid + ")";
                QueryResult rs = db.executeQuery(query);
                rs.next();
                int cats_num = rs.getInt("Data");
                rs.close();
                // The grid is rebuilt with the same rows and count plus one columns, so the header
                // cell is set again.
                dataTable = new String[numtimeprds + 1][cats_num + 1];
                values = new String[cats_num];
                dataTable[0][0] = "Dates";

                query = " select `ID`, `Name` from `" + cattable + "` where `ID` in (" + catid + ")";
                rs = db.executeQuery(query);
                // The column index starts at -1 so the first row fills values[0] and header column
                // 1; this relies on the name query returning as many rows as were counted.
                int column = -1;
                while (rs.next()) {
                    column++;
                    values[column] = rs.getString("ID");
                    dataTable[0][column + 1] = rs.getString("Name");

                }
                rs.close();
            }
        }
        if (is_category == false) {
            // In single amount mode, values has one slot, so exactly one sum column is computed
            // and its header shows the session currency.
            values[0] = session.getCurrencyEntity(gcid);
            dataTable[0][1] = "Amount (" + session.getCurrencyEntity(gcid) + ")";
        }//end of is_category is false

        numcolumns = this.arrayLength(values);
        for (int i = 0; i < numtimeprds; i++) {

            dataTable[i + 1][0] = ThisPeriodLabels[i];
            for (int z = 0; z < numcolumns; z++) {
                where = "";
                // In category mode, each column restricts the sum to rows whose category column
                // equals that column's ID.
                if (is_category == true) {
                    where = values[z];
                    where = " and `" + cat_Name + "`='" + where + "'";
                }//end of is_category
                where += " and `DateTime` BETWEEN '" + ThisPeriodStartDates[i] + "'"
                        + " and '" + ThisPeriodEndDates[i] + "'";
                if (this.isNotBlank(cFilter) == true) {
                    where += " and   `LocationID` = '" + cFilter + "'";
                }
                // Only rows with `Approved`=1 are summed, and ifnull turns an empty match into 0,
                // so every cell holds a number.
                query = " select ifnull(sum( `Amount`" + Camount + " ) ,0) AS `Amount` FROM `expensies` where `Approved`=1  " + where;
                QueryResult rs = db.executeQuery(query);
                rs.next();
                dataTable[i + 1][z + 1] = this.formatNumberWithDigits(rs.getString("Amount"), 2);
                rs.close();
            }//numcolumns

        }//numtimeprds
        String[][] xDataTable = null;

        xDataTable = this.buildTable(dataTable);

        // Output modes 0 and 1 both write the table; any other mode writes nothing.
        switch (parseIntSafe(request.getAttribute("outputMode").toString())) {
            case 0:
            case 1:
                this.writeTable(out, xDataTable);
                break;

        }
        return;
    }

    // Splits on commas, trims each part and keeps only parts of one or more digits. For example, "
    // 4, x,7" gives "4,7", while null or no digits gives "NULL".
    private static String idList(String joined) {
        StringBuilder list = new StringBuilder();
        if (joined != null) {
            for (String part : joined.split(",")) {
                String id = part.trim();
                if (id.matches("\\d+")) {
                    if (list.length() > 0) {
                        list.append(',');
                    }
                    list.append(id);
                }
            }
        }
        return list.length() > 0 ? list.toString() : "NULL";
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_ExpensesAnalyzergeter";
    }
}
