/*
 * Streams one supplier's journal entries between two dates as an XML-like `<data>` document made
 * of `<Result>` rows and a closing `<Totals>` element. writePage first writes the shared headers
 * and navigation and applies the module layout for code "246". It then reads SupplierID and the
 * date range and runs one query over supp_journals, ordered by DateTime and then DateTime_. If the
 * first row has a positive LTID, a second lookup of that journal row supplies an opening balance,
 * which is written as a leading row. The cursor is then rewound so every journal row is emitted,
 * and running debit and credit sums plus the last row's balance feed the totals.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Three URL patterns, including the .jsp and .php suffixes, all map to this one servlet.
 */
@WebServlet(name = "Supp_Ledgergeter", urlPatterns = {"/Supp_Ledgergeter", "/Supp_Ledgergeter.jsp", "/Supp_Ledgergeter.php"})

public class SupplierLedgerServlet2 extends BaseServlet {

    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session)  throws java.io.IOException {
        QueryResult rs = null;
        String sqlstring = "";

        getScriptName(request);
        PrintWriter out = response.getWriter();

        writeHeaders(request, response);
        writeNavigation(request, response, session, db);

        writeModuleLayout(request, response, session, db, "246", true);

        String supplierID = getHtmlParamRaw(request, "SupplierID");
        String fromDate = getFromDate(request);
        String toDate = getToDate(request);

        double balancebroughtforward = 0.0d;
        String msgbroughtforward = "";

        // Debit and Credit both come from Amount times ToGCRate, split by Type. Type 0 fills
        // Debit; any other Type fills Credit, so each row has one nonzero side. For example,
        // Amount 50 at ToGCRate 2 with Type 0 gives Debit 100 and Credit 0. Description joins the
        // Date column and Remarks with a space, and Balance is the stored CurrentBal rather than a
        // recomputed figure.
        sqlstring = " select `LTID`,`DateTime`,`DateTime_`, `DateTime` as `Date`, concat(`Date`,' ',`Remarks`) as `Description`, `ID` as `RefNo`,"
                + "IF(`Type`=0,`Amount`*`ToGCRate`,0) as `Debit`," +
                "IF(`Type`=0,0,`Amount`*`ToGCRate`) as `Credit`, `CurrentBal` as `Balance`  "
                + "from `supp_journals` where "
                + "`SupplierID`= '" + supplierID + "' "
                + "and `DateTime` BETWEEN '" + fromDate + "'  "
                + "and '" + toDate + "'"
                + "  order by `DateTime` ASC,`DateTime_` ASC";

        rs = db.executeTable(sqlstring);

        // sn counts journal rows only. The brought-forward row is written with SN 0 and is not
        // counted in TotalTransactions.
        int sn = 0;
        double debit = 0.0d;
        double credit = 0.0d;
        // This is set before the brought-forward lookup, so it starts at zero and stays zero when
        // the range holds no journal rows.
        double balance_co = balancebroughtforward;

        int bg = 0;

        writeText(out, "  <data>\n");

        // Only the first row's LTID is consulted. It names the journal ID whose CurrentBal is
        // carried in as the opening balance.
        if (rs.next()) {

            if (rs.getInt("LTID") > 0) {
                int ltid = rs.getInt("LTID");
                // The lookup is also limited to the same SupplierID, so an LTID pointing at
                // another supplier's row finds nothing.
                QueryResult rs2 = db.executeTable("select  `CurrentBal`,Date(`DateTime`) as `Date` from `supp_journals` "
                        + "where `ID`=" + ltid + " and `SupplierID`= '" + supplierID + "'");

                rs2.next();
                balancebroughtforward = rs2.getDoubleValue("CurrentBal");
                msgbroughtforward = "Balance Brought Forward from " + rs2.getString("Date");
                rs2.dispose();
            }
        }

        // The first row was consumed by the LTID check, so without this rewind the loop below
        // would skip the earliest entry.
        rs.beforeFirst();

        // A zero opening balance, including the case where no LTID was found, writes no opening
        // row. A negative balance is classed red and anything else green.
        if (balancebroughtforward != 0) {
            String classtotal = "";
            if (balancebroughtforward < 0) {
                classtotal = "red";
            } else {
                classtotal = "green";
            }
            writeText(out, "<Result SN=\"" + sn + "\" \n"
                    + "Date=\"" + "" + "\" \n"
                    + "Description=\"" + msgbroughtforward + "\" \n"
                    + "RefNo=\"" + "" + "\" \n"
                    + "Debit=\"" + "" + "\" \n"
                    + "Credit=\"" + "" + "\"\n"
                    + "Currency=\" " + session.getCurrencyHtmlEntity() + "\" \n"
                    + "Balance=\"" + formatDoubleWithDigits(balancebroughtforward, 2) + "\" \n"
                    + "class=\"" + classtotal + "\"\n"
                    + "/>\t");
        }

        while (rs.next()) {

            if (bg == 1) {
                bg = 0;
            } else {
                bg = 1;
            }
            ++sn;
            // Debit and Credit are summed over all emitted rows, e.g. rows with Debit 100 and
            // Credit 40 give totals of 100.00 and 40.00.
            credit += rs.getDoubleValue("Credit");
            debit += rs.getDoubleValue("Debit");
            // This overwrites rather than adds, so after the loop it holds the Balance of the last
            // row in DateTime order.
            balance_co = rs.getDoubleValue("Balance");
            String classtotal2 = "";
            if (balance_co < 0) {
                classtotal2 = "red";
            } else {
                classtotal2 = "green";
            }
            writeText(out, "<Result SN=\"" + sn + "\" \n"
                    + "Date=\"" + rs.getString("Date") + "\" \n"
                    + "Description=\"" + escapeStoredText(rs.getString("Description")) + "\" \n"
                    + "RefNo=\"" + rs.getString("RefNo") + "\" \n"
                    + "Debit=\"" + formatNumberWithDigits(rs.getString("Debit"), 2) + "\" \n"
                    + "Credit=\"" + formatNumberWithDigits(rs.getString("Credit"), 2) + "\"\n"
                    + "Currency=\" " + session.getCurrencyHtmlEntity() + "\" \n"
                    + "Balance=\"" + formatNumberWithDigits(rs.getString("Balance"), 2) + "\" \n"
                    + "class=\"" + classtotal2 + "\"\n"
                    + "/>\t");
        }

        rs.dispose();

        // The totals carry the opening balance, the row count, the summed debit and credit, the
        // closing balance and the session currency, then close the `<data>` element opened
        // earlier.
        writeText(out, "<Totals \n   \t\tbaalancebroughtforward=\"" + formatDoubleDigits(balancebroughtforward, 2) + "\"\n"
                + "   \t\tTotalTransactions=\"" + formatLong(sn) + "\"\n"
                + "        TotalDebit=\"" + formatDoubleWithDigits(debit, 2) + "\"\n"
                + "        TotalCredit=\"" + formatDoubleWithDigits(credit, 2) + "\"\n"
                + "        BalanceC_O=\"" + formatDoubleWithDigits(balance_co, 2) + "\"\n"
                + "        Currency=\"" + session.getCurrencyHtmlEntity() + "\"\n"
                + "       \n"
                + "   \n"
                + "   />\n"
                + "        </data>\n");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page" + " Supp_Ledgergeter";
    }
}
