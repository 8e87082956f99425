/*
 * Builds the XML <data> body for one customer's ledger over a date range, as requested by the
 * ledger page's form. A user without permission "80" may only read customers whose UserID is their
 * own. One UNION query merges invoices (debits), receipts (credits) and credit and debit journals
 * into rows ordered by time, then by type. The first row's LTID and LTType locate a record whose
 * CurrentBal and date become the brought-forward line. Each row is then written as a Result
 * element, and a closing Totals element carries the row count, the summed debits and credits and
 * the carried-over balance.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Cust_Ledgergeter", urlPatterns = {
    "/Cust_Ledgergeter",
    "/Cust_Ledgergeter.jsp",
    "/Cust_Ledgergeter.php"
})
public class CustomerLedgerDataServlet extends BaseServlet {

    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws java.io.IOException {
        String line_break = "";
        this.getPrefix(request);
        PrintWriter out = response.getWriter();
        writeHeader(request, response);
        checkSession(request, response, session, db);
        checkPermission(request, response, session, db, "5", true);
        String CustomerID = getRequiredParam(request, "CustomerID");
        int SelectedCurrency = session.getCurrencyId();

        // Without permission "80" the customer must belong to the current user; otherwise the
        // error is rendered and the method returns before any ledger query runs.
        if (!hasPermission(request, response, session, db, "80", false, false)) {
            QueryResult checkQR = db.query("SELECT * FROM `customers` where `ID`='" + CustomerID + "' and `UserID`=" + session.getUserId());
            if (checkQR.next()) {
                //he is allowed to view the info
            } else {
                 session.setError("You are not allowed to view info for the specified record");
                writeResponse(out, session, db, null);
                return;
            }
        }
        String CustomerName = line_break;
        String BroughtForwardDescription = line_break;
        String StartDate = getStartDate(request);
        String EndDate = getEndDate(request);
        double StartingBalance = 0.00;
        // Every branch yields the same columns, and the constant Type (1 invoice, 2 receipt, 3
        // credit journal, 4 debit journal) breaks ties when two rows share a DateTime. Invoices
        // and receipts filter on DateLastEdited up to EndDate 23:59:59 so the whole end day is
        // included, while journals compare their date column directly. Amounts are multiplied by
        // ToGCRate, and Balance is each record's stored CurrentBal. Plain UNION drops rows that
        // are identical in every column.
        QueryResult LQR = db.query(" select * from ("
                + "  select `LTID`,`LTType`, 1 as `Type`, 'Sales_InvoicePrinter.jsp' as `Details`, `DateLastEdited` as `DateTime`, Date(`DateLastEdited`) as `Date`, concat('" + session.getInvoiceLabel() + "', ' on: ',`DateTime`) as `Description`, "
                + "`ID` as `RefNo`, (`Total`+`Vat`)*`ToGCRate` as `Debit`,  0 as  `Credit`, `CurrentBal` as `Balance` "
                + " from `invoice` where `CustomerID`= '" + CustomerID + "' and `DateLastEdited` BETWEEN '" + StartDate + "'  and '" + EndDate + " 23:59:59'"
                + " Union "
                + " select `LTID`,`LTType`, 2 as `Type`,  'Sales_ReceiptPrinter.jsp' as `Details`, `DateLastEdited` as `DateTime`, Date(`DateLastEdited`) as `Date`,if(`BankAccID` is Null or `BankAccID`=0,CONCAT('Payment Receipt (',`Purpose`,' on: ',`DateTime`,' )'),CONCAT('Reciept( on: ',`DateTime`,' Paid to Bank ',ifnull(`BankDate`,''),' : ',`Purpose`,')')) as `Description`, "
                + "`ID` as `RefNo`, 0 as `Debit`,  `Amount`*`ToGCRate` as  `Credit`, `CurrentBal` as `Balance` "
                + " from `receipts` where `CustomerID`= '" + CustomerID + "' and `DateLastEdited` BETWEEN '" + StartDate + "'  and '" + EndDate + " 23:59:59'"
                + " Union "
                + " select `LTID`,`LTType`, 3 as `Type`,  'Sales_JournalPrinter.jsp' as `Details`,TIMESTAMP(concat(`DateTime`,' ',`DateTime_`)) as  `DateTime`, Date(`DateTime`) as `Date`, CONCAT('Credit Journal: on ',`Date`,' ',`Remarks`) as `Description`, "
                + "`ID` as `RefNo`, 0 as `Debit`,  `Amount`*`ToGCRate` as  `Credit`, `CurrentBal` as `Balance` "
                + " from `journals` where `Type`='1' and  `CustomerID`= '" + CustomerID + "' and `DateTime` BETWEEN '" + StartDate + "'  and '" + EndDate + "'"
                + " Union "
                + " select `LTID`,`LTType`, 4 as `Type`,  'Sales_JournalPrinter.jsp' as `Details`, TIMESTAMP(concat(`DateTime`,' ',`DateTime_`)) as `DateTime`, Date(`DateTime`) as `Date`,  CONCAT('Debit Journal: on ',`Date`,' ',`Remarks`) as `Description`, "
                + "`ID` as `RefNo`, `Amount`*`ToGCRate` as `Debit`,  0 as  `Credit`, `CurrentBal` as `Balance` "
                + " from `journals` where `Type`='0' and  `CustomerID`= '" + CustomerID + "' and `DateTime` BETWEEN '" + StartDate + "'  and '" + EndDate + "'"
                + " ) as `Data` order by `Data`.`DateTime` ASC,`Data`.`Type` ASC");

        int SN = 0;
        int Colid = 0;
        double TotalDebit = 0;
        double TotalCredit = 0;
        double CurrentBal = 0;
        // CurrentBal is set before StartingBalance is looked up, so with no rows BalanceC_O
        // reports 0.
        CurrentBal = StartingBalance;
        this.write(out, "  <data>\n");
        // Reads ahead one row only to find the brought-forward balance; LTType picks the table and
        // date column (1 invoice, 2 receipts, 3 journals) that LTID refers to.
        if (LQR.next() && LQR.getInt("LTID") > 0) {
            int LTID = LQR.getInt("LTID");
            int LTType = LQR.getInt("LTType");
            String LTTable = "";
            String LTDateField = "DateTime";
            switch (LTType) {
                case 1:
                    LTTable = "invoice";
                    LTDateField = "DateLastEdited";
                    break;
                case 2:
                    LTTable = "receipts";
                    LTDateField = "DateLastEdited";
                    break;
                case 3:
                    LTTable = "journals";
                    LTDateField = "DateTime";
                    break;
            }

            QueryResult LastBalQr = db.query("select  `CurrentBal`,Date(`" + LTDateField + "`) as `Date` from `" + LTTable + "` where `ID`=" + LTID + " and `CustomerID`= '" + CustomerID + "'");
            LastBalQr.next();
            StartingBalance = LastBalQr.getDouble("CurrentBal");
            BroughtForwardDescription = "Balance Brought Forward from " + LastBalQr.getString("Date");
            LastBalQr.close();
        }
        // Rewinds the result so the loop below also emits the row consumed by the read-ahead.
        LQR.beforeFirst();

        // The brought-forward row, with SN 0, is written only for a nonzero balance; a negative
        // balance gets class red, a positive one green.
        if (StartingBalance != 0) {
            String _class = "";
            if (StartingBalance < 0) {
                _class = "red";
            } else {
                _class = "green";
            }
            this.write(out, "<Result SN=\"" + SN + "\" " + "\n"
                    + "Details=\"" + "" + "\" " + "\n"
                    + "Date=\"" + "" + "\" " + "\n"
                    + "Description=\"" + BroughtForwardDescription + "\" " + "\n"
                    + "RefNo=\"" + "" + "\" " + "\n"
                    + "Debit=\"" + "" + "\" " + "\n"
                    + "Credit=\"" + "" + "\"\n"
                    + "Currency=\" " + session.getCurrencySymbol(SelectedCurrency) + "\" " + "\n"
                    + "Balance=\"" + formatNumber(StartingBalance, 2) + "\" " + "\n"
                    + "class=\"" + _class + "\"\n"
                    + "/>" + "\t");

        }
        // SN counts the rows written, and the debit and credit columns are summed. CurrentBal is
        // overwritten with each row's stored balance rather than computed, so after rows with
        // balances 100 and then 40 it holds 40.
        while (LQR.next()) {

            if (Colid == 1) {
                Colid = 0;
            } else {
                Colid = 1;
            }

            SN = SN + 1;
            TotalCredit += LQR.getDouble("Credit");
            TotalDebit += LQR.getDouble("Debit");
            CurrentBal = LQR.getDouble("Balance");
            String _class = "";
            if (CurrentBal < 0) {
                _class = "red";
            } else {
                _class = "green";
            }
            this.write(out, "<Result SN=\"" + SN + "\" " + "\n"
                    + "Details=\"" + LQR.getString("Details") + "\" " + "\n"
                    + "Date=\"" + LQR.getString("Date") + "\" " + "\n"
                    + "Description=\"" + escapeStoredText(LQR.getString("Description")) + "\" " + "\n"
                    + "RefNo=\"" + LQR.getString("RefNo") + "\" " + "\n"
                    + "Debit=\"" + formatAmount(LQR.getString("Debit"), 2) + "\" " + "\n"
                    + "Credit=\"" + formatAmount(LQR.getString("Credit"), 2) + "\"\n"
                    + "Currency=\" " + session.getCurrencySymbol(SelectedCurrency) + "\" " + "\n"
                    + "Balance=\"" + formatAmount(LQR.getString("Balance"), 2) + "\" " + "\n"
                    + "class=\"" + _class + "\"\n"
                    + "/>" + "\t");
        }
        // Totals pairs the brought-forward balance with the count, sums and the last row's
        // balance; with no rows in range every figure is 0.
        this.write(out, "<Totals \n"
                + "   \t\t" + "baalancebroughtforward=\"" + formatDecimal(StartingBalance, 2) + "\"\n"
                + "   \t\t" + "TotalTransactions=\"" + formatCount(SN) + "\"\n"
                + "        TotalDebit=\"" + formatNumber(TotalDebit, 2) + "\"\n"
                + "        TotalCredit=\"" + formatNumber(TotalCredit, 2) + "\"\n"
                + "        BalanceC_O=\"" + formatNumber(CurrentBal, 2) + "\"\n"
                + "        Currency=\"" + session.getCurrencySymbol(SelectedCurrency) + "\"\n"
                + "       " + "\n"
                + "   " + "\n"
                + "   />\n"
                + "        </data>\n");
        LQR.close();
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Cust_Ledgergeter";
    }
}
