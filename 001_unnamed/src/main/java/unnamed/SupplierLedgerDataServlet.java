/*
 * Builds the XML data for a combined supplier and customer ledger. It first finds two opening
 * balances: the stored running balance of the latest supplier journal before the start date, and
 * that of the latest customer invoice, receipt or journal before it. Their sum opens a running
 * balance. Every supplier journal, invoice, receipt and customer journal between the start and
 * stop dates is then streamed in time order. Credit adds to the balance and debit subtracts from
 * it. Output is one `<data>` element holding an optional opening row, one Result per transaction,
 * and a closing Totals element.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Supp_Cust_Ledgergeter", urlPatterns = {"/Supp_Cust_Ledgergeter", "/Supp_Cust_Ledgergeter.jsp", "/Supp_Cust_Ledgergeter.php"})
public class SupplierLedgerDataServlet extends BaseServlet {

    @Override
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection CompanyDatabase, UserSession usersession)  throws java.io.IOException {
        String ExtraFieldsCriteriaStr = "";
        getRowId(request);

        PrintWriter out = response.getWriter();
        prepareResponse(request, response);
        loadSession(request, response, usersession, CompanyDatabase);
        checkPermission(request, response, usersession, CompanyDatabase, "246", true);

        // Both IDs and both dates are escaped here because all of them are placed inside quoted
        // literals in the three queries below.
        String SupplierID = escapeSqlLiteral(getTextParam(request, "SupplierID"));
        String CustomerID = escapeSqlLiteral(getTextParam(request, "CustomerID"));

        String StartDate = "";
        String StopDate = "";
        StartDate = escapeSqlLiteral(getStartDate(request));
        StopDate = escapeSqlLiteral(getEndDate(request));

        double supplier_opening = 0, customer_opening = 0;
        String Selecter;
        String OpeningDateTime = "";

        // Merges supplier credit journals (Type '1', shown as Credit) and debit journals (Type
        // '0', shown as Debit) dated before the start. Amounts are converted with ToGCRate.
        // Sorting newest first with limit 1 keeps a single row, and its CurrentBal becomes the
        // supplier opening balance.
        Selecter = (""
                + " select * from (" + "  select `DateTime`, Date(`DateTime`) as `Date`, concat(`Date`,' ',`Remarks`) as `Description`, `ID` as `RefNo`, 0 as `Debit`,  `Amount`*`ToGCRate` as  `Credit`, `CurrentBal` as `Balance` "
                + " from `supp_journals` where `Type`='1' and  `SupplierID`= '" + SupplierID + "'  and `DateTime` <'" + StartDate + "' "
                + " Union "
                + " select `DateTime`, Date(`DateTime`) as `Date`, concat(`Date`,' ',`Remarks`) as `Description`, `ID` as `RefNo`, `Amount`*`ToGCRate` as `Debit`,  0 as  `Credit`, `CurrentBal` as `Balance` "
                + " from `supp_journals` where `Type`='0' and  `SupplierID`= '" + SupplierID + "'  and `DateTime` <'" + StartDate + "' "
                + " ) as `Data` order by `Data`.`DateTime` DESC limit 1");

        QueryResult supplierResults = CompanyDatabase.executeQuery(Selecter);
        String sllastdate = "";
        // With no earlier supplier journal, the supplier opening stays 0 and its date stays empty,
        // which the date choice below relies on.
        if (CompanyDatabase.getRowCount(supplierResults) > 0) {

            supplierResults.next();
            supplier_opening = supplierResults.getDouble("Balance");
            String no = "Balance Brought Forward from " + supplierResults.getString("Date");
            sllastdate = supplierResults.getString("Date");
        }
        supplierResults.close();

        // The customer side merges invoices (Total plus Vat as Debit), receipts and credit
        // journals (Credit), and debit journals (Debit), all dated before the start. Ties on the
        // same timestamp are broken by the highest Type number. For example, a debit journal (4)
        // wins over an invoice (1) written at the same moment.
        Selecter = (""
                + " select * from (" + "  select 1 as `Type`, `DateTimeWritten` as `DateTime`, Date(`DateTimeWritten`) as `Date`, 'Invoice' as `Description`, `ID` as `RefNo`, (`Total`+`Vat`)*`ToGCRate` as `Debit`,  0 as  `Credit`, `CurrentBal` as `Balance` "
                + " from `invoice` where `CustomerID`= '" + CustomerID + "'   and `DateTimeWritten` <'" + StartDate + "' "
                + " Union "
                + " select 2 as `Type`, `DateTimeWritten` as `DateTime`, Date(`DateTimeWritten`) as `Date`,if(`BankAccID` is Null or `BankAccID`=0,CONCAT('Payment Receipt (',`Purpose`,')'),CONCAT('Reciept(Paid to Bank ',ifnull(`BankDate`,''),' : ',`Purpose`,')')) as `Description`, `ID` as `RefNo`, 0 as `Debit`,  `Amount`*`ToGCRate` as  `Credit`, `CurrentBal` as `Balance` "
                + " from `receipts` where `CustomerID`= '" + CustomerID + "'   and `DateTimeWritten` <'" + StartDate + "' "
                + " Union "
                + " select 3 as `Type`,`DateTime`, Date(`DateTime`) as `Date`, CONCAT('Credit Journal: ',`Remarks`) as `Description`, `ID` as `RefNo`, 0 as `Debit`,  `Amount`*`ToGCRate` as  `Credit`, `CurrentBal` as `Balance` "
                + " from `journals` where `Type`='1' and  `CustomerID`= '" + CustomerID + "'  and `DateTime` <'" + StartDate + "' "
                + " Union "
                + " select 4 as `Type`, `DateTime`, Date(`DateTime`) as `Date`,  CONCAT('Debit Journal: ',`Remarks`) as `Description`, `ID` as `RefNo`, `Amount`*`ToGCRate` as `Debit`,  0 as  `Credit`, `CurrentBal` as `Balance` "
                + " from `journals` where `Type`='0' and  `CustomerID`= '" + CustomerID + "'   and `DateTime` <'" + StartDate + "' "
                + " ) as `Data` order by `Data`.`DateTime` DESC ,`Data`.`Type` DESC limit 1");

        QueryResult customerResults = CompanyDatabase.executeQuery(Selecter);
        String CustLstdate = "";
        if (CompanyDatabase.getRowCount(customerResults) > 0) {

            customerResults.next();
            customer_opening = customerResults.getDouble("Balance");
            String no = "Balance Brought Forward from " + customerResults.getString("Date");
            CustLstdate = customerResults.getString("Date");
        }
        customerResults.close();

        // Only the two stored CurrentBal values are added here; the amounts before the start date
        // are not summed.
        double OPENING_BALANCE = supplier_opening + customer_opening;
        String deattext = "";
        String opdate = "";
        // When both sides have an earlier row, the date that DateUtil.isBefore judges earlier is
        // used. Otherwise the non-empty date is used. If neither side has one, the label ends with
        // no date, but the opening row is then skipped anyway because the balance is 0.
        if (!CustLstdate.isEmpty() && !sllastdate.isEmpty()) {
            if (DateUtil.isBefore(sllastdate, CustLstdate)) {
                opdate = sllastdate;
            } else {
                opdate = CustLstdate;
            }
        } else {
            opdate = CustLstdate.isEmpty() ? sllastdate : CustLstdate;
        }
        deattext = "Balance Brought Forward from " + opdate;

        // The period query tags each source with Type -1 to 4 and with the printer page named in
        // Details. BETWEEN includes both the start and stop values. Ascending time, then Type,
        // lists simultaneous rows in this order: supplier credit, supplier debit, invoice,
        // receipt, credit journal, debit journal.
        Selecter = (""
                + " select * from (" + "  select -1 as `Type`, 'Supp_JournalPrinter.jsp' as `Details`,`DateTime`, Date(`DateTime`) as `Date`, concat(`Date`,' ',`Remarks`) as `Description`, `ID` as `RefNo`, 0 as `Debit`,  `Amount`*`ToGCRate` as  `Credit`, `CurrentBal` as `Balance` "
                + " from `supp_journals` where `Type`='1' and  `SupplierID`= '" + SupplierID + "' and `DateTime` BETWEEN '" + StartDate + "'  and '" + StopDate + "'"
                + " Union "
                + " select 0 as `Type`, 'Supp_JournalPrinter.jsp' as `Details`, `DateTime`, Date(`DateTime`) as `Date`, concat(`Date`,' ',`Remarks`) as `Description`, `ID` as `RefNo`, `Amount`*`ToGCRate` as `Debit`,  0 as  `Credit`, `CurrentBal` as `Balance` "
                + " from `supp_journals` where `Type`='0' and  `SupplierID`= '" + SupplierID + "' and `DateTime` BETWEEN '" + StartDate + "'  and '" + StopDate + "'"
                + " Union "
                + " select 1 as `Type`, 'Sales_InvoicePrinter.jsp' as `Details`, `DateTimeWritten` as `DateTime`, Date(`DateTimeWritten`) as `Date`, concat('Invoice', ' on: ',`DateTime`) as `Description`, `ID` as `RefNo`, (`Total`+`Vat`)*`ToGCRate` as `Debit`,  0 as  `Credit`, `CurrentBal` as `Balance` "
                + " from `invoice` where `CustomerID`= '" + CustomerID + "' and `DateTimeWritten` BETWEEN '" + StartDate + "' and '" + StopDate + "'"
                + " Union "
                + " select 2 as `Type`,  'Sales_ReceiptPrinter.jsp' as `Details`, `DateTimeWritten` as `DateTime`, Date(`DateTimeWritten`) as `Date`,if(`BankAccID` is Null or `BankAccID`=0,CONCAT('Payment Receipt (',`Purpose`,' on: ',`DateTime`,' )'),CONCAT('Reciept( on: ',`DateTime`,' Paid to Bank ',ifnull(`BankDate`,''),' : ',`Purpose`,')')) as `Description`, `ID` as `RefNo`, 0 as `Debit`,  `Amount`*`ToGCRate` as  `Credit`, `CurrentBal` as `Balance` "
                + " from `receipts` where `CustomerID`= '" + CustomerID + "' and `DateTimeWritten` BETWEEN '" + StartDate + "' and '" + StopDate + "'"
                + " Union "
                + " select 3 as `Type`,  'Sales_JournalPrinter.jsp' as `Details`, `DateTime`, Date(`DateTime`) as `Date`, CONCAT('Credit Journal: ',`Remarks`) as `Description`, `ID` as `RefNo`, 0 as `Debit`,  `Amount`*`ToGCRate` as  `Credit`, `CurrentBal` as `Balance` "
                + " from `journals` where `Type`='1' and  `CustomerID`= '" + CustomerID + "' and `DateTime` BETWEEN '" + StartDate + "'  and '" + StopDate + "'"
                + " Union "
                + " select 4 as `Type`,  'Sales_JournalPrinter.jsp' as `Details`, `DateTime`, Date(`DateTime`) as `Date`,  CONCAT('Debit Journal: ',`Remarks`) as `Description`, `ID` as `RefNo`, `Amount`*`ToGCRate` as `Debit`,  0 as  `Credit`, `CurrentBal` as `Balance` "
                + " from `journals` where `Type`='0' and  `CustomerID`= '" + CustomerID + "' and `DateTime` BETWEEN '" + StartDate + "'  and '" + StopDate + "'"
                + " ) as `Data` order by `Data`.`DateTime` ASC, `Data`.`Type` ASC");

        QueryResult SAres = CompanyDatabase.executeQuery(Selecter);
        // RN numbers the transaction rows from 1, leaving SN 0 for the opening row, and it ends as
        // the transaction count.
        int RN = 0, E = 0;
        double Totaldebit = 0, Totalcredit = 0, startingbalance = OPENING_BALANCE, balance = OPENING_BALANCE;

        write(out, "  <data>\n");

        // The opening row is written only for a nonzero balance. It is marked red when negative
        // and green otherwise, and it carries no Details, date or amounts.
        if (OPENING_BALANCE != 0) {
            String color = "green";
            if (OPENING_BALANCE < 0) {
                color = "red";
            }
            write(out, "<Result SN=\"" + RN + "\" \n"
                    + "Date=\"\" \n"
                    + "Description=\"" + deattext + "\" \n"
                    + "RefNo=\"\" \n"
                    + "Debit=\"\" \n"
                    + "Credit=\"\"\n"
                    + "Currency=\" " + usersession.getCurrencySymbol() + "\" \n"
                    + "Balance=\"" + formatBalance(OPENING_BALANCE) + "\" \n"
                    + "class=\"" + color + "\"\n"
                    + "/>\t");
        }

        while (SAres.next()) {

            if (E == 1) {
                E = 0;
            } else {
                E = 1;
            }

            RN++;
            Totalcredit += SAres.getDouble(("Credit"));
            Totaldebit += SAres.getDouble(("Debit"));
            // Example: from an opening balance of 100, a row with Debit 30 gives 70 (green), and a
            // further Debit 90 gives -20 (red).
            balance = balance + SAres.getDouble(("Credit")) - SAres.getDouble(("Debit"));
            String color = "green";
            if (balance < 0) {
                color = "red";
            }

            // Only Description goes through `escapeStoredText`; Details, Date and RefNo are
            // written as returned. Debit and Credit are formatted from their string form, and
            // Balance is the running total.
            write(out, "<Result SN=\"" + RN + "\" \n"
                    + "Details=\"" + SAres.getString("Details") + "\" \n"
                    + "Date=\"" + SAres.getString("Date") + "\" \n"
                    + "Description=\"" + escapeStoredText(SAres.getString("Description")) + "\" \n"
                    + "RefNo=\"" + SAres.getString("RefNo") + "\" \n"
                    + "Debit=\"" + formatNumberString(SAres.getString("Debit")) + "\" \n"
                    + "Credit=\"" + formatNumberString(SAres.getString("Credit")) + "\"\n"
                    + "Currency=\" " + usersession.getCurrencySymbol() + "\" \n"
                    + "Balance=\"" + formatBalance(balance) + "\" \n"
                    + "class=\"" + color + "\"\n"
                    + "/>\t");
        }

        // The result is released only after every row has been written.
        SAres.release();

        // The totals repeat the opening balance and give the row count. Debits, credits and the
        // closing balance are given to two decimals. The `<data>` element is also closed here, so
        // the output ends after this write.
        write(out, "<Totals \n   "
                + "\t\tbaalancebroughtforward=\"" + formatNumber(OPENING_BALANCE) + "\"\n   "
                + "\t\tTotalTransactions=\"" + formatCount(RN) + "\"\n        "
                + "TotalDebit=\"" + formatDecimal(Totaldebit, 2) + "\"\n        "
                + "TotalCredit=\"" + formatDecimal(Totalcredit, 2) + "\"\n        "
                + "BalanceC_O=\"" + formatDecimal(balance, 2) + "\"\n        "
                + "Currency=\"" + usersession.getCurrencySymbol() + "\"\n       \n   \n   />\n        </data>\n");

    }

    // Doubles every backslash and every single quote. A null value is returned as null.
    private static String escapeSqlLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Supp_Cust_Ledgergeter";
    }
}
