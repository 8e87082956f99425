/*
 * Produces an XML bank statement for one bank account over a date range. The output is a data
 * element holding record navigation, an opening-balance row, one Result row per transaction and a
 * closing Totals element. The account's currency and opening balance are read first. A single
 * union query then gathers receipts, cash deposits, withdrawals and both directions of transfers,
 * each mapped to the same columns with the amount placed in Debit or Credit, ordered by date and
 * time and cut to the filter's page limit. Each row shows its own stored running balance, so the
 * closing balance is the last listed row's stored balance and is not summed here.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The same handler answers the plain, .jsp and .php paths.
 */
@WebServlet(name = "Fin_BankStatementgeter", urlPatterns = {"/Fin_BankStatementgeter", "/Fin_BankStatementgeter.jsp", "/Fin_BankStatementgeter.php"})
public class BankStatementServlet extends BaseServlet
{
    @Override
    @SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session)
    {
        String title = "";
        prepareRequest(request);
        PrintWriter out = response.getWriter();

        setResponseHeaders(request, response);

        checkAccess(request, response, session, db);
        checkPermission(request, response, session, db, "38", true);

        // sqlText doubles backslashes and single quotes so each value can sit inside a quoted SQL
        // literal.
        final String bankaccountid = sqlText(getParam(request, "BankAccID"));
        int RunningBal = 0;
        final String fromDate = sqlText(getParam(request, "startDate"));
        final String toDate = sqlText(getParam(request, "stopDate"));
        double StartingBalance = 0;
        // OpeningBal is only the default brought-forward balance; it is replaced below when the
        // first listed entry links to an earlier one.
        QueryResult rs = db.query(" select `Currency`,`OpeningBal` from `bankacc`  where  `ID`='" + bankaccountid + "'");

        rs.next();
        final int CurrencyID = rs.getInt("Currency");
        StartingBalance = rs.getDouble("OpeningBal");
        rs.close();
        String title2 = "Opening Balance";

        // The builder supplies an extra column prefix placed before the star and a limit clause
        // appended after the ordering.
        QueryBuilder b = buildFilter(request, session);

        // Only the receipts branch appends 23:59:59 to the stop date, so a receipt edited at any
        // time on the stop day is included; the other branches compare their DateTime with the
        // bare stop date. For receipts, DateTime and DateTime_ are the date and time parts of
        // DateLastEdited, which gives all branches the same sort keys for the outer ORDER BY.
        String sql = " select " + b.columns() + "* from ( "
                + " select `BLTID`,`BLTType`,`ID`,Date(`DateLastEdited`) as `DateTime`,Time(`DateLastEdited`) as `DateTime_`, Date(`DateLastEdited`) as `Date`, "
                + "CONCAT('Reciept: ',`ID`,' (Paid to Bank ',ifnull(`BankDate`,''),')' ,' By ',`BankDepositor`) as `Description`, `RefNo`, 0 as `Debit`,  `Amount` as  `Credit`, `BCurrentBal` as `Balance` "
                + " from `receipts` where `BankAccID`=  '" + bankaccountid + "' and `DateLastEdited` BETWEEN '" + fromDate + "'  and '" + toDate + " 23:59:59'" + " Union "
                + " select `BLTID`,`BLTType`,`ID`,`DateTime`,`DateTime_`, `DateDeposited` as `Date`, CONCAT('Cash Deposit(',`ID`,') By ',`Depositor`,'/',`Notes`) as `Description`, `RefNo`, 0 as `Debit`,  `Amount` as  `Credit`, `BCurrentBal` as `Balance`"
                + " from `bankedcash` where `BankAccID`= '" + bankaccountid + "' and `DateTime` BETWEEN '" + fromDate + "'  and '" + toDate + "'" + " Union "
                + " select `BLTID`,`BLTType`, `ID`,`DateTime`,`DateTime_`, `DateWithDrawn` as `Date`, CONCAT('Withdrawal(',`ID`,') By ',`Beneficiary`,'/',`Notes`) as `Description`, `RefNo`, `Amount` as `Debit`,  0 as  `Credit`, `BCurrentBal` as `Balance`"
                + " from `bankwithdraws` where `BankAccID`= '" + bankaccountid + "' and `DateTime` BETWEEN '" + fromDate + "'  and '" + toDate + "'" + " Union "
                + " select  `BLTID`,`BLTType`,`ID`,`DateTime`,`DateTime_`, `DateTransfered` as `Date`, CONCAT('Transfer OUT(',`ID`,') ',`Notes`) as `Description`, `RefNo`, `Amount` as `Debit`,  0 as  `Credit`, `BCurrentBal` as `Balance`"
                + " from `banktransfers` where `Type`=1 and `BankAccID`= '" + bankaccountid + "' and `DateTime` BETWEEN '" + fromDate + "'  and '" + toDate + "'" + " Union "
                + " select  `BLTID`,`BLTType`,`ID`,`DateTime`,`DateTime_`, `DateTransfered` as `Date`, CONCAT('Transfer IN (',`ID`,') ',`Notes`) as `Description`, `RefNo`, 0 as `Debit`,  `Amount` as  `Credit`, `BCurrentBal` as `Balance`"
                + " from `banktransfers` where `Type`=0 and `BankAccID`= '" + bankaccountid + "' and `DateTime` BETWEEN '" + fromDate + "'  and '" + toDate + "'"
                + " ) as `Data` order by `Data`.`DateTime` ASC,`Data`.`DateTime_` ASC";

        // The limit goes after the ORDER BY, so a page is taken from the already sorted rows.
        String condition = b.limit;
        sql += " " + condition;

        rs = db.query(sql);
        int RNo = 0;
        int TRNo = 0;
        double bf = 0;
        double CurrentBal = 0;
        double TotalCredit = 0;
        double TotalDebit = 0;
        String strColor = null;

        writeLine(out, "<data>" + this.buildRecordNavigation(session, db, b, sql));

        // the balance brought forward is the balance of the entry linked before the first row
        if (rs.next() && (rs.getInt("BLTID")) > 0) {
            int BLTID = rs.getInt("BLTID");
            int BLTType = rs.getInt("BLTType");
            String table = "";

            // BLTType names the table holding the linked entry: 2 receipts, 5 cash deposits, 6
            // withdrawals, 8 or 9 transfers. Any other type leaves the table name empty.
            switch (BLTType) {
                case 2: {
                    table = "receipts";
                    break;
                }
                case 5: {
                    table = "bankedcash";
                    break;
                }
                case 6: {
                    table = "bankwithdraws";
                    break;
                }
                case 8:
                case 9: {
                    table = "banktransfers";
                    break;
                }
            }

            // The linked entry's BCurrentBal is the balance just before the first listed row. For
            // example, if the first row links to a withdrawal whose BCurrentBal is 500, the
            // opening row shows 500.
            QueryResult BLT = db.query("select  `BCurrentBal`,`DateTime` from `" + table + "` where `ID`=" + BLTID + " and `BankAccID`='" + bankaccountid + "'");
            BLT.next();
            StartingBalance = BLT.getDouble("BCurrentBal");
            BLT.close();
        }

        // The check above consumed the first row; without this rewind, the loop would skip the
        // first transaction.
        rs.beforeFirst();

        // A negative balance is marked red, while zero or positive is marked green.
        if (StartingBalance < 0) {
            strColor = "red";
        } else {
            strColor = "green";
        }

        // The opening row takes SN 0 and leaves every field empty except the description and the
        // balance.
        writeLine(out, "<Result SN=\"" + RNo + "\" \n"
                + "Date=\"" + "" + "\" \n"
                + "Description=\"" + title2 + "\" \n"
                + "RefNo=\"" + "" + "\" \n"
                + "Debit=\"" + "" + "\" \n"
                + "Credit=\"" + "" + "\"\n"
                + "Currency=\"" + "" + "\" \n"
                + "Balance=\"" + formatDecimal(StartingBalance, 2) + "\" \n"
                + "class=\"" + strColor + "\"\n"
                + "\n"
                + "/>\t");
        // With no transaction rows, the closing balance stays equal to the brought-forward
        // balance.
        CurrentBal = StartingBalance;

        while (rs.next()) {
            RNo++;
            TotalCredit += rs.getDouble("Credit");
            TotalDebit += rs.getDouble("Debit");
            // The balance comes from the stored row, not from the start balance plus credits minus
            // debits, so it matches whatever the chain recorded.
            CurrentBal = rs.getDouble("Balance");

            if (CurrentBal < 0) {
                strColor = "red";
            } else {
                strColor = "green";
            }

            writeLine(out, "<Result SN=\"" + RNo + "\" \n"
                    + "Date=\"" + rs.getString("Date") + "\" \n"
                    + "Description=\"" + rs.getString("Description") + "\" \n"
                    + "RefNo=\"" + rs.getString("RefNo") + "\" \n"
                    + "Debit=\"" + formatMoney(rs.getDouble("Debit"), 2) + "\" \n"
                    + "Credit=\"" + formatMoney(rs.getDouble("Credit"), 2) + "\"\n"
                    + "Currency=\"" + " " + session.formatCurrency(CurrencyID) + "\" \n"
                    + "Balance=\"" + formatMoney(rs.getDouble("Balance"), 2) + "\" \n"
                    + "class=\"" + strColor + "\"\n"
                    + "\n"
                    + "/>\t");
        }

        // TotalTransactions counts only rows on this page and excludes the opening row; the debit
        // and credit totals are likewise page totals.
        writeLine(out, " <Totals \n   \t\tbaalancebroughtforward=\"" + formatNumber(StartingBalance, 2) + "\"\n"
                + "   \t\tTotalTransactions=\"" + formatCount(RNo) + "\"\n"
                + "        TotalDebit=\"" + formatDecimal(TotalDebit, 2) + "\"\n"
                + "        TotalCredit=\"" + formatDecimal(TotalCredit, 2) + "\"\n"
                + "        BalanceC_O=\"" + formatDecimal(CurrentBal, 2) + "\"\n"
                + "        Currency=\"" + session.formatCurrency(CurrencyID) + "  \"\n"
                + "       \n"
                + "   \n"
                + "   />\n"
                + "        </data>\n");

        rs.close();
    }

    // Null passes through unchanged. For example, O'Neil becomes O''Neil and a\b becomes a\\b.
    private static String sqlText(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_BankStatementgeter";
    }
}
