/*
 * Computes the table of received amounts behind the receipts analyzer chart. The requested date
 * range is split into periods through DateUtil. Then, for each period and each column, one sum
 * query runs over the receipts table. The formatted totals go into a grid whose first row holds
 * headers and whose first column holds period labels. With no category or subcategory grouping
 * there is a single column in the session currency; with grouping there is one column per selected
 * id that exists, headed by its name. After filterZeroRows, the grid is written as an HTML table
 * only for output modes 0 and 1.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_CashINAnalyzergeter", urlPatterns = { "/Fin_CashINAnalyzergeter", "/Fin_CashINAnalyzergeter.jsp", "/Fin_CashINAnalyzergeter.php" })
public class FinCashInAnalyzerGetter extends BaseServlet {

  @Override
  public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession usersession) throws Exception {
    String localElement = "";
    QueryResult rs = null;

    String scriptname = getScriptName(request);
    PrintWriter out = response.getWriter();

    setResponseHeaders(request, response);

    writeModuleHeader(request, response, usersession, db, "68", true);

    String startDate = defaultStartDate(request);
    String stopDate = defaultStopDate(request);

    // currencyOption stays 2 unless a CurrencyOption parameter is present. The rate expression it
    // selects is appended to `Amount` inside every sum.
    int currencyOption = 2;

    if (isValidString(getParamRaw(request, "CurrencyOption"))) {
      currencyOption = currencyOption(request);
    }

    // The caller's scriptname parameter replaces the script name, so the output table matches the
    // ids on the form page that sent the request.
    setScriptName(request, getHtmlParamRaw(request, "scriptname"));
    scriptname = getScriptName(request);
    Object actionObj = null;
    int countChecked = 0;

    if (isValidString(getParamRaw(request, "startDate"))) {
      startDate = getHtmlParamRaw(request, "startDate");
    }

    // A blank start or stop date, after defaults and parameters are applied, falls back to today.
    // With both blank, the range is today only.
    if (isBlank(startDate)) {
      startDate = today();
    }

    if (isValidString(getParamRaw(request, "stopDate"))) {
      stopDate = getHtmlParamRaw(request, "stopDate");
    }

    if (isBlank(stopDate)) {
      stopDate = today();
    }

    int Currency = 0;

    if (isValidString(getParamRaw(request, "Currency"))) {
      Currency = getAbsIntParam(request, "Currency");
    }

    String Locat = "";

    if (isValidString(getParamRaw(request, "LocationID"))) {
      Locat = getHtmlParamRaw(request, "LocationID");
    }

    // A non-blank value from resolveLocationId narrows every sum to that LocationID.
    String locatfilter = resolveLocationId(request, response, usersession, db);

    int currency_id = usersession.getCurrencyId();

    String amountfield = currencyRateExpression(currencyOption);

    String startdate = startDate;
    String stopdate = stopDate;
    String grp = getParamRaw(request, "Grouping");

    if (isBlank(grp))
      grp = "0";

    // labels, starts and ends are parallel arrays, indexed by row, that DateUtil builds from the
    // range and grp. clear is called only after all three have been read.
    DateUtil du = new DateUtil(startdate, stopdate, grp, db);

    String[] dates = du.getLabels();
    String[] starts = du.getStarts();
    String[] ends = du.getEnds();

    du.clear();

    int ncolumns = 2;

    int nrows = arrayLength(dates);

    // Row 0 holds headers and column 0 holds labels. For example, 3 periods with no grouping give
    // a 4 by 2 grid.
    String dataArray[][] = new String[nrows + 1][ncolumns];
    String ParamArray[] = new String[ncolumns - 1];

    dataArray[0][0] = "Dates";

    int filter_mode = 0;

    if (isValidString(getParamRaw(request, "Category_SubCategoryName"))) {
      filter_mode = 1;
    }

    String field_name = null;
    String IDs = null;
    String table = null;
    // Grouping drops back to mode 0 when the field name is neither id column, or when no
    // whole-number ids remain. For example, SubCategoryIDs[] values "4", "x", "9" leave IDs as
    // "4,9".
    if (filter_mode == 1) {
      field_name = getHtmlParamRaw(request, "Category_SubCategoryName");
      if (equalsIgnoreCaseSafe(field_name, "CategoryID")) {
        table = "expense_category";
        IDs = numericIdList(joinWith(",", getParamValues(request, "CategoryIDs[]")));
      } else if (equalsIgnoreCaseSafe(field_name, "SubCategoryID")) {
        table = "expense_subcategory";
        IDs = numericIdList(joinWith(",", getParamValues(request, "SubCategoryIDs[]")));
      } else {
        filter_mode = 0;
      }

      if (isBlank(IDs)) {
        filter_mode = 0;
      }

      if (filter_mode == 1) {
        // The grid width comes from the count of matching rows, not from the number of submitted
        // ids, so an id with no row adds no column. The second query then fills ParamArray and the
        // header names in result order.
        rs = db.executeQuery(" select count(`ID`) as `Data` from `" + table + "` where `ID` in (" + IDs + ")");
        rs.next();
        ncolumns = rs.getInt("Data");
        rs.close();
        rs = null;
        dataArray = new String[nrows + 1][ncolumns + 1];

        ParamArray = new String[ncolumns];

        dataArray[0][0] = "Dates";

        rs = db.executeQuery(" select `ID`, `Name` from `" + table + "` where `ID` in (" + IDs + ")");
        int column = -1;
        while (rs.next()) {
          column++;
          ParamArray[column] = rs.getString("ID");
          dataArray[0][column + 1] = rs.getString("Name");
        }
        rs.close();
        rs = null;
      }

    }

    if (filter_mode == 0) {

      // Only in mode 0 is the single column filled, with the currency entity from the session as
      // both its parameter and its header.
      ParamArray[0] = usersession.getCurrencyEntity(currency_id);
      dataArray[0][1] = "Amount (" + usersession.getCurrencyEntity(currency_id) + ")";
    }

    ncolumns = arrayLength(ParamArray);

    for (int i = 0; i < nrows; i++) {
      dataArray[i + 1][0] = dates[i];

      for (int j = 0; j < ncolumns; j++) {
        String str_filter = "";

        // In mode 1, each column adds an equality test between the chosen id field and that
        // column's id.
        if (filter_mode == 1) {
          table = ParamArray[j];
          str_filter = " and `" + field_name + "`='" + table + "'";
        }

        str_filter += " and `DateTime` BETWEEN '" + starts[i] + "'" + " and '" + ends[i] + "'";
        if (isNotBlank(locatfilter)) {
          str_filter += " and   `LocationID` = '" + locatfilter + "'";
        }
        // ifnull turns an empty period into 0 rather than null, so formatting always gets a
        // number. "1 >0" gives every appended filter an existing where clause to start its " and"
        // from.
        rs = db.executeQuery(" select ifnull(sum( `Amount`" + amountfield + " ) ,0) AS `Amount` FROM `receipts` where 1 >0 " + str_filter);
        rs.next();
        dataArray[i + 1][j + 1] = formatNumberWithDigits(rs.getString("Amount"), 2);
        rs.close();
        rs = null;

      }

    }

    String[][] str_data = filterZeroRows(dataArray);

    // Output modes 0 and 1 write the table. Any other mode writes nothing.
    switch (parseIntSafe(request.getAttribute("outputMode").toString())) {
    case 0:
    case 1:
      writeTable(out, str_data);
      return;
    default:
      return;
    }

  }

  // the ids go into the SQL unquoted, so only whole numbers are kept
  private static String numericIdList(String joined) {
    StringBuilder sb = new StringBuilder();
    if (joined != null) {
      for (String part : joined.split(",")) {
        String id = part.trim();
        if (id.matches("-?\\d+")) {
          if (sb.length() > 0) {
            sb.append(',');
          }
          sb.append(id);
        }
      }
    }
    return sb.toString();
  }

  @Override
  public String getServletInfo() {
    return "Servlet/Page Fin_CashINAnalyzergeter";
  }

}
