/*
 * Renders the budget dashboard fragment: a table of each budget's description, date range and
 * target income and expense. After the session and access checks, an optional location filter is
 * escaped and appended to a query body supplied by SqlBuilder. Each row's Currency may be
 * rewritten in the result set before the row is printed. A private helper escapes the filter value
 * for use inside a single-quoted SQL literal.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Dash_BudgetView", urlPatterns = { "/Dash_BudgetView", "/Dash_BudgetView.jsp",
    "/Dash_BudgetView.php" })
public class BudgetReportServlet extends BaseServlet
{

  @Override
  public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession user)
      throws IOException, ServletException
  {

    String title = "";

    getScriptName(request);

    PrintWriter out = response.getWriter();

    setCacheHeaders(request, response);
    // This page uses verifySession rather than the level-based session check used by the other
    // dashboard pages.
    verifySession(request, response, user, conn);

    checkAnyAccessCode(request, response, user, conn,
        "60,61,62,63", false, true);

    writeText(out,
        "  <table class=\" advtablesorter notabletransform removeifemptybody\"  >\n        \t<thead>\n            <tr >\n               <th scope=\"col\" >Description</th>\n              <th scope=\"col\" >Duration</th>\n              <th scope=\"col\" title=\"Target Income\" >T. Income</th>\n\n              <th scope=\"col\" title=\"Target Expense\">T. Expense</th>\n            </tr>\n            </thead>\n            <tbody>\n");
    // When the filter comes back blank, no location condition is added and every budget returned
    // by the base query is listed.
    String locationId = getLocationFilter(request, response, user, conn,
        "60,63");

    String sql = "SELECT " + SqlBuilder.buildBudgetQuery();

    if (isNotBlank(locationId))
    {
      // The clause starts with "and", so the SqlBuilder text must already end inside a WHERE
      // condition. The value goes through escapeSqlLiteral because it is placed between single
      // quotes.
      sql += " and  `LocationID` = '" + escapeSqlLiteral(locationId) + "'";
    }

    sql += " order by `StartDate` DESC";

    // At this point sql always holds at least the select and the order clause, so this branch is
    // taken on every request.
    if (isNotBlank(sql))
    {
      QueryResult qRes = conn.executeTable(sql);

      int i = 0;
      int r = 0;

      String[] rowClasses =
      { "odd", "even" };

      while (qRes.next())
      {
        String dummy = "";
        int currencyOption;
        int baseCurrencyOption = 1;
        String id = "";

        // A LocationID that is blank or 0 leaves id empty, which marks the row as not tied to a
        // location.
        if (isNotBlank(qRes.getString("LocationID")) && qRes.getInt("LocationID") != 0)
        {
          id = qRes.getString("LocationID");
        }

        // Rows without a location, and rows with one when multi-currency is 0, use option 1.
        // Otherwise the option is 2; for example, LocationID 5 with multi-currency enabled gives
        // 2.
        if (id.equals(""))
        {
          currencyOption = baseCurrencyOption;
        }
        else
        {
          if (user.getMultiCurrency() == 0)
          {
            currencyOption = baseCurrencyOption;
          }
          else
          {
            currencyOption = 2;
          }
        }

        printDebug(user, currencyOption);

        int algoId = qRes.getInt("Currency");

        // Option 1 overwrites the row's Currency with the user's currency id. Both branches write
        // TargetIncome and TargetExpense back with their own values and commit with updateRow, so
        // Currency is the only value that actually changes.
        if (currencyOption == 1)
        {
          qRes.updateInt("Currency", user.getCurrencyId());

          qRes.updateDouble("TargetIncome", qRes.getDoubleValue("TargetIncome"));
          qRes.updateDouble("TargetExpense", qRes.getDoubleValue("TargetExpense"));
          qRes.updateRow();
        }
        else
        {
          qRes.updateDouble("TargetIncome", qRes.getDoubleValue("TargetIncome"));
          qRes.updateDouble("TargetExpense", qRes.getDoubleValue("TargetExpense"));
          qRes.updateRow();
        }

        // alternate the row style
        if (r == 1)
        {
          r = 0;
        }
        else
        {
          r = 1;
        }

        i++;

        String offQty = "";

        if (qRes.getInt("Type") == 0)
        {
          offQty = "Global";
        }
        else
        {
          offQty = user.getOfficeLocationLabel() + " Sp.";
        }

        // Currency is read again after the update, so option-1 rows show the user's currency
        // entity rather than the stored one.
        writeText(out,
            " <tr class=\"" + rowClasses[r] + "\">\n"
            + "\t\t\t  <td>" + qRes.getString("Description") + "</td>\n"
            + "                          <td>" + qRes.getString("StartDate") + " TO " + qRes.getString("StopDate") + "</td>\n"
            + "\n"
            + "\t\t\t  <td>" + user.getCurrencyEntity(qRes.getInt("Currency")) + " "
            + formatNumberString(qRes.getString("TargetIncome")) + "</td>\n"
            + "                          <td>" + user.getCurrencyEntity(qRes.getInt("Currency")) + " "
            + formatNumberString(qRes.getString("TargetExpense")) + "</td>\n"
            + "            </tr>");
      }

      qRes.closeAll();
    }

    // Written even if the query branch were skipped, so the opening tags written earlier are
    // always closed.
    writeText(out, " </tbody>\n    \n               </table>  \n");

  }

  // Doubles single quotes, doubles backslashes and turns a NUL character into backslash-zero;
  // every other character is copied as is. For example, O'Neil\ becomes O''Neil\\. A null value
  // throws on value.length(), and the caller only passes values that passed isNotBlank.
  private static String escapeSqlLiteral(String value)
  {
    StringBuilder sb = new StringBuilder(value.length() + 8);
    for (int k = 0; k < value.length(); k++)
    {
      char c = value.charAt(k);
      switch (c)
      {
        case '\\':
          sb.append("\\\\");
          break;
        case '\'':
          sb.append("''");
          break;
        case '\0':
          sb.append("\\0");
          break;
        default:
          sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Overriding this method allows us to return some info about this page.
   *
   * @return A String containing page info
   */
  @Override
  public String getServletInfo()
  {
    return "Servlet/Page Dash Reports";
  }

}
