/*
 * Builds the XML <data> body for one customer's loyalty points log over a date range, as requested
 * by the points history page. Access needs permission "142", and a user without permission "80"
 * may only read customers whose UserID is their own. The query on `pointslog` adds a description,
 * a rate text and a currency value to each entry. The loop writes one Result element per entry,
 * adds points to credits when PType is 1 and to debits otherwise, and ends with a Totals element.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Cust_PointHistorygeter", urlPatterns = {
    "/Cust_PointHistorygeter",
    "/Cust_PointHistorygeter.jsp",
    "/Cust_PointHistorygeter.php"
})
public class PointHistoryDataServlet extends BaseServlet {

    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session)  throws java.io.IOException {
        String line_break = "";
        this.getPrefix(request);
        PrintWriter out = response.getWriter();
        writeHeader(request, response);
        checkSession(request, response, session, db);
        checkPermission(request, response, session, db, "142", true);
        String CustomerID = getRequiredParam(request, "CustomerID");

        // The ownership check mirrors the ledger data page, and here the check result is closed on
        // both branches before continuing or returning.
        if (!hasPermission(request, response, session, db, "80", false, false)) {
            QueryResult checkQR = db.query("SELECT * FROM `customers` where `ID`='" + CustomerID + "' and `UserID`=" + session.getUserId());
            if (checkQR.next()) {
                //he is allowed to view the info
                checkQR.close();
            } else {
                checkQR.close();
                 session.setError("You are not allowed to view info for the specified record");
                writeResponse(out, session, db, null);
                return;
            }
        }
        String CustomerName = line_break;
        String CustomerAddress = line_break;
        String StartDate = getStartDate(request);
        String EndDate = getEndDate(request);
        // StartingBalance stays 0.00 throughout this method, so the brought-forward row below is
        // not written and the Totals report a brought-forward of 0.
        double StartingBalance = 0.00;        
        // Description is an addition for PType 1 and a subtraction otherwise. The rate text reads
        // "Rate1 Point(s) = currency Rate2" for PType -1 and the reverse wording otherwise. Value
        // is Points / Rate1 * Rate2, e.g. 50 points at Rate1 10 and Rate2 2 gives 10. Rows are
        // ordered by the date column, then the time column DateTime_.
        QueryResult LQR = db.query(" select *,if (`PType`=1,'Addition(" + session.getInvoiceLabel() + "-amount)','Subtraction(Discount-given)' ) as `Description` "
                + ",if (`PType`=-1,concat(`Rate1`,' Point(s) = " + session.getPointsCurrencyId() + " ',`Rate2`),concat('" + session.getPointsCurrencyId() + " ',`Rate2`,' = ',`Rate1`,' Point(s)') ) as `Rate` "
                + ",(`Points`/`Rate1`)*`Rate2` as `Value` "
                + " from `pointslog` where `CustomerID`= '" + CustomerID + "' and `DateTime` BETWEEN '" + StartDate + "'  and '" + EndDate + "'  order by `DateTime` ASC,`DateTime_` ASC");

        int SN = 0;
        int Colid = 0;
        double TotalDebit = 0;
        double TotalCredit = 0;
        double CurrentBal = 0;
        CurrentBal = StartingBalance;
        this.write(out, "  <data>\n");
        if (StartingBalance != 0) {
            String _class = "";
            if (StartingBalance < 0) {
                _class = "red";
            } else {
                _class = "green";
            }
            this.write(out, "<Result SN=\"" + SN + "\" " + "\n"
                    + "Date=\"" + "" + "\" " + "\n"
                    + "Description=\"" + CustomerAddress + "\" " + "\n"
                    + "RefNo=\"" + "" + "\" " + "\n"
                    + "Points=\"" + "" + "\"\n"
                    + "Currency=\" " + session.getPointsCurrencyId() + "\" " + "\n"
                    + "Balance=\"" + formatNumber(StartingBalance, 2) + "\" " + "\n"
                    + "Value=\"" + "" + "\"\n"
                    + "Rate=\"" + "" + "\"\n"
                    + "class=\"" + _class + "\"\n"
                    + "/>" + "\t");

        }
        while (LQR.next()) {

            if (Colid == 1) {
                Colid = 0;
            } else {
                Colid = 1;
            }

            SN = SN + 1;
            // Entries with PType 1 add to TotalCredit, and every other PType adds to TotalDebit;
            // points are summed as stored, without their sign being changed.
            if (LQR.getInt("PType") == 1) {
                TotalCredit += LQR.getDouble("Points");

            } else {
                TotalDebit += LQR.getDouble("Points");
            }
            // CurrentBal takes each entry's stored Balance, so after the loop it is the last
            // entry's balance; it is 0 when nothing falls in the range.
            CurrentBal = LQR.getDouble("Balance");
            String _class = "";
            if (CurrentBal < 0) {
                _class = "red";
            } else {
                _class = "green";
            }
            
            this.write(out, "<Result SN=\"" + SN + "\" " + "\n"
                    + "Date=\"" + formatDateTime(LQR.getString("DateTime") + " " + LQR.getString("DateTime_")) + "\" " + "\n"
                    + "Description=\"" + LQR.getString("Description") + "\" " + "\n"
                    + "RefNo=\"" + LQR.getString("InvoiceID") + "\" " + "\n"
                    + "Points=\"" + formatAmount(LQR.getString("Points"), 2) + "\"\n"
                    + "Balance=\"" + formatAmount(LQR.getString("Balance"), 2) + "\" " + "\n"
                    + "Value=\"" + formatAmount(LQR.getString("Value"), 2) + "\" " + "\n"
                    + "Rate=\"" + LQR.getString("Rate") + "\"\n"
                    + "class=\"" + _class + "\"\n"
                    + "Currency=\"" + session.getPointsCurrencyId() + " \"\n"
                    + "/>" + "\t");
        }
        // Totals uses the same attribute names as the customer ledger, with the points currency in
        // place of a money currency.
        this.write(out, "<Totals \n"
                + "   \t\t" + "baalancebroughtforward=\"" + formatDecimal(StartingBalance, 2) + "\"\n"
                + "   \t\t" + "TotalTransactions=\"" + formatCount((long) SN) + "\"\n"
                + "        TotalDebit=\"" + formatNumber(TotalDebit, 2) + "\"\n"
                + "        TotalCredit=\"" + formatNumber(TotalCredit, 2) + "\"\n"
                + "        BalanceC_O=\"" + formatNumber(CurrentBal, 2) + "\"\n"
                + "        Currency=\"" + session.getPointsCurrencyId() + "\"\n"
                + "       " + "\n"
                + "   " + "\n"
                + "   />\n"
                + "        </data>\n");
        LQR.close();
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Cust_PointHistorygeter";
    }
}
