/*
 * Renders a general financial summary table from the most recent location-0 balance-sheet log row
 * dated on or before today. A recalcdata parameter first includes the page that takes a new log.
 * Each figure is printed with the user's currency entity. The supplier, stock and raw-material
 * rows appear only for certain account and product types, and the page ends with a link that
 * reloads it with recalcdata set.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Dash_GenFinSummary", urlPatterns =
{
  "/Dash_GenFinSummary", "/Dash_GenFinSummary.jsp", "/Dash_GenFinSummary.php"
})
public class FinancialSummaryServlet2 extends BaseServlet
{

  @Override
  public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession user)
    throws IOException, ServletException
  {

    String title = "";

    getScriptName(request);

    // for the data that is being produced below
    PrintWriter out = response.getWriter();

    setCacheHeaders(request, response);
    verifySession(request, response, user, conn);

    checkAnyAccessCode(request, response, user, conn, "86", false, true);

    // The include runs before the log is read, so figures recalculated by that page appear in this
    // same response.
    if (isValidString(getParamRaw(request, "recalcdata")))
    {
      includePage(request, response, conn, "/TakeBalanceSheetDailyLog");
    }

    writeText(out, "\t\t<table      >  \n    <thead>\n    \t <tr >\t\t\t\t\n          <th scope=\"col\" ></th>\n          <th scope=\"col\"  ></th>\n            </tr> \n        </thead>\n        <tbody>\n");

    double cust_credit = 0;
    double cust_debt = 0;
    double ven_credit = 0;
    double ven_debt = 0;
    double cash_at_hand = 0;
    double stk_value = 0;
    double rmstk_value = 0;
    double exp_float = 0;
    double inc_float = 0;
    double fixedassets = 0;

    // acctType selects whether the supplier and stock rows are shown, and multiPrice further gates
    // the raw-material row.
    int acctType = user.getTypeCode();

    int multiPrice = user.getProductType();

    // Only the newest matching row is read. If there is none, every figure stays 0 and the table
    // shows zeros.
    QueryResult rs = conn.query(" select * from `daily_balancesheetlog` where  `LocationID` = 0 and `Date`<=CURDATE() order by  `Date` desc limit 1");
    if (rs.next())
    {
      cust_credit = rs.getDoubleValue("CustomerBeenOwed");
      cust_debt = rs.getDoubleValue("CustomerOwing");
      ven_credit = rs.getDoubleValue("SupplierBeenOwed");
      ven_debt = rs.getDoubleValue("SupplierOwing");
      cash_at_hand = rs.getDoubleValue("TotalCashAtHand");

      stk_value = rs.getDoubleValue("StockValue");
      rmstk_value = rs.getDoubleValue("RMSTockValue");
      fixedassets = rs.getDoubleValue("FixedAssets");
    }

    // Capital adds raw material stock, fixed assets, stock, cash, and the absolute values of
    // customer and supplier owing; credit figures are left out. For example, with cash 100, fixed
    // assets 50, stock 30, raw material 20, customer owing -40 and supplier owing -10, capital is
    // 250.
    double capital = rmstk_value + fixedassets + stk_value + Math.abs(cust_debt) + Math.abs(ven_debt) + cash_at_hand;
    out.println("<tr class=\"even\"><td>Total Receipts minus Expenses:</td><td>");

    out.println(user.getCurrencyHtmlEntity() + " " + formatMoney(cash_at_hand));
    out.println("</tr>");
    out.println("<tr class=\"odd\"><td>Total Current Value of Fixed Assets:</td><td>");

    out.println(user.getCurrencyHtmlEntity() + " " + formatMoney(fixedassets));
    out.println("</tr>");

    out.println("<tr class=\"even\"><td>Total " + user.getCustomerLabel() + "s Credit(" + user.getCustomerLabel() + "s been owed):</td><td>");

    out.println(user.getCurrencyHtmlEntity() + " " + formatMoney(cust_credit));
    out.println("</td>");

    out.println("<tr class=\"odd\"><td>Total " + user.getCustomerLabel() + "s Debit (" + user.getCustomerLabel() + "s  owing):</td><td>");
    // Owing amounts are shown as absolute values, matching how they enter the capital total.
    out.println(user.getCurrencyHtmlEntity() + " " + formatMoney(Math.abs(cust_debt)));
    out.println("</td>");

    // Supplier and stock rows are shown only for type codes 1 and 2. The capital total still
    // includes their values when the rows are hidden.
    if (acctType == 1 || acctType == 2)
    {

      out.println("<tr class=\"even\"><td>Total " + user.getSupplierLabel() + " Credit(" + user.getSupplierLabel() + " been owed):</td><td>");
      out.println(user.getCurrencyHtmlEntity() + " " + formatMoney(ven_credit));
      out.println("</td>");

      out.println("<tr class=\"odd\"><td>Total " + user.getSupplierLabel() + " Debit(" + user.getSupplierLabel() + "  owing):</td><td>");
      out.println(user.getCurrencyHtmlEntity() + " " + formatMoney(Math.abs(ven_debt)));
      out.println("</td>");

      out.println("<tr class=\"even\"><td>Total Stock Value:</td><td>");
      out.println(user.getCurrencyHtmlEntity() + " " + formatMoney(stk_value));
      out.println("</td>");

      // The raw-material row also requires product type 1 or 2, nested inside the account-type
      // condition.
      if (multiPrice == 1 || multiPrice == 2)
      {

        out.println("<tr class=\"odd\"><td>Total RawMaterial Stock Value:</td><td>");
        out.println(user.getCurrencyHtmlEntity() + " " + formatMoney(rmstk_value));
        out.println("</td>");
      }

    }

    out.println("<tr class=\"odd\"><td>Estimated Total Running Capital:</td><td>");
    out.println(user.getCurrencyHtmlEntity() + " " + formatMoney(capital));
    out.println("</td>");

    // The link empties the dash_genfinsum element, then reloads this page with recalcdata=1, which
    // triggers the include at the top before the figures are read.
    writeText(out, " </tbody>\n    \n               </table>  \n"
      + "<p class=\"right\"><a  href=\"#\" onclick=\"$('#dash_genfinsum').empty();getData('Dash_GenFinSummary.jsp?recalcdata=1','dash_genfinsum','');return false;\" class=\"noaclickevent\">Recalculate/Refresh Figures</a></p>");

  }

  @Override
  public String getServletInfo()
  {
    return "Servlet/Page Reports_PeriodicFsummaryDetails";
  }

}
