/*
 * Builds a per-currency financial summary for a date range and writes it either as an XML report
 * or as an HTML table. processRequest checks the session and access, then normalises the UserID,
 * location, type and date parameters. For type 1 it runs one aggregate query whose union branches
 * each total one kind of record: invoices, receipts, cash and bank receipts, credit and debit
 * journals, cash and bank expenses, lodgements and withdrawals. The ht parameter picks the output.
 * Without it each result row becomes a Report element in one XML string; with it each row becomes
 * a table row with drill-down links, plus brought-forward and carried-down balance columns when
 * the session enables them and no user filter is set.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Three URL patterns map to this one servlet, so the .jsp and .php forms of the path reach the
 * same code.
 */
@WebServlet(name = "Dash_PFinSummary", urlPatterns = {"/Dash_PFinSummary", "/Dash_PFinSummary.jsp", "/Dash_PFinSummary.php"})
public class FinSummaryServlet extends BaseServlet {

    // Every step below runs in order within one request. The session and access checks come before
    // any parameter is read or any query is run, and output is only written after the type switch
    // picks a report.
    @Override
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws IOException {

        // Used only by the XML branch, where the whole document is built in this string and
        // written out in a single emit call at the end.
        String output = "";
        getScriptName(request);
        PrintWriter out = response.getWriter();
        initResponse(request, response);
        validateSessionAt(request, response, session, db, 2);
        checkAccess(request, response, session, db, "52", false, true);
        String type = "";
        String attr2 = "";
        String attr1 = "";
        String attr3 = "";
        String attr4 = "";
        String userCondition = "";
        // A UserID that is absent or not present leaves userCondition empty, which turns off the
        // per-user filter in every branch of the query and in the links.
        if (isPresent(getParam(request, "UserID"))) {
            userCondition = getParam(request, "UserID");
        }
        // the user id is placed unquoted into the SQL, so only plain numbers are accepted
        if (!userCondition.matches("-?\\d+")) {
            userCondition = "";
        }
        // Any present l parameter overrides the resolved location with the session's own location
        // id. Adding an empty string turns that id into text, so a session location of 7 gives
        // "7".
        String locationID = resolveLocation(request, response, session, db, "35");
        if (isPresent(getParam(request, "l"))) {
            locationID = session.getLocationId() + "";
        }
        // When t is absent, type becomes "0". The switch then takes the default case, and the
        // response gets no body at all.
        if (isPresent(getParam(request, "t"))) {
            type = getParam(request, "t");
        } else {
            if (isBlank(type)) {
                type = "0";
            }
        }
        // Integer.parseInt throws on a non-numeric `t`.
        // Only type 1 produces a report. Any other number writes no body.
        switch (Integer.parseInt(type)) {
            case 1: {
                boolean htmlTableOutputOnly = false;
                // Any present ht value selects the bare HTML table. In that case the text/xml
                // header below is not written.
                if (isPresent(getParam(request, "ht"))) {
                    htmlTableOutputOnly = true;
                } else {
                    if (!htmlTableOutputOnly) {
                        htmlTableOutputOnly = false;
                    }
                }
                if (!htmlTableOutputOnly) {
                    writeHeader(response, "Content-type: text/xml");
                }
                boolean showWorkingDate = false;
                // sd adds a Date element to each XML Report, or a leading Date column to the
                // table. The value shown there is workingDateFrom, which stays empty in this
                // method.
                if (isPresent(getParam(request, "sd"))) {
                    showWorkingDate = true;
                } else {
                    if (!showWorkingDate) {
                        showWorkingDate = false;
                    }
                }
                String workingDateFrom = "";
                boolean appendToTableShow = false;
                // tsort only adds the tabletransform class to the table. It has no effect on the
                // XML output.
                if (isPresent(getParam(request, "tsort"))) {
                    appendToTableShow = true;
                } else {
                    if (!appendToTableShow) {
                        appendToTableShow = false;
                    }
                }
                String locationString = "";
                // When a location is set, the same location clause is appended to all three date
                // filters and to both BBF lookups, so every total and balance comes from one
                // location. With an empty locationID, nothing is filtered by location.
                if (hasValue(locationID)) {
                    locationString = " and `LocationID`='" + locationID + "'";
                }
                String startD = "", stopD = "", replacestring = "", myquery = "", sdate = "", edate = "";
                // A missing or blank startDate or stopDate falls back to today(). With no date
                // parameters at all, the report covers only the current day.
                if (isPresent(getParam(request, "startDate"))) {
                    startD = getDateParam(request, "startDate");
                }
                if (isBlank(startD)) {
                    startD = today();
                }
                if (isPresent(getParam(request, "stopDate"))) {
                    stopD = getDateParam(request, "stopDate");
                }
                if (isBlank(stopD)) {
                    stopD = today();
                }
                sdate = (startD);
                edate = (stopD);
                // A date given literally as CURDATE(), in any letter case, is replaced by the
                // today() value, so the SQL and the links get a concrete date rather than the
                // function name.
                if (equalsIgnoreCaseSafe(sdate, "CURDATE()")) {
                    sdate = (today());
                }
                if (equalsIgnoreCaseSafe(edate, "CURDATE()")) {
                    edate = (today());
                }
                // BETWEEN includes both end dates. Invoices, receipts, journals and expenses are
                // filtered on DateTime, banked cash on DateDeposited, and withdrawals on
                // DateWithDrawn. Each branch therefore keeps its own column but uses the same
                // range and location.
                String dateToConcatINVOICES = " and `DateTime` BETWEEN '" + sdate + "' and '" + edate + "'" + locationString;
                String depositdate = " and `DateDeposited` BETWEEN '" + sdate + "' and '" + edate + "'" + locationString;
                String bankWithdrawnin = " and `DateWithDrawn` BETWEEN '" + sdate + "' and '" + edate + "'" + locationString;
                // Each inner branch sums one table per Currency into its own column and puts zero
                // in all the others. The outer select then sums those columns per Currency, and
                // ifnull turns empty sums into 0. For example, if currency 1 has invoices of 1000
                // and cash receipts of 400, the result is one row with TotalInvoices 1000,
                // TotalCashReceived 400 and every other total 0. Plain UNION drops rows that match
                // in every column; since each branch fills a different column, only rows whose
                // sums are zero can match, and removing those adds nothing.
                QueryResult rs = db.query(""
                        + "\t\t\t select \t\t\t `Currency`"
                        + "\t\t\t,ifnull(sum( `Data`.`TotalInvoices` ),0) as `TotalInvoices`"
                        + "\t\t\t,ifnull(sum(`Data`.`TotalReceipts`),0) as `TotalReceipts`"
                        + "\t\t\t,ifnull(sum(`Data`.`TotalCashReceived`),0) AS `TotalCashReceived`"
                        + "\t\t\t,ifnull(sum(`Data`.`TotalPaidToBank`),0) AS `TotalPaidToBank`"
                        + "\t\t\t,ifnull(sum( `Data`.`TotalCreditJournals` ),0) as `TotalCreditJournals`"
                        + "\t\t\t,ifnull(sum(`Data`. `TotalDebitJournals` ),0) as `TotalDebitJournals`"
                        + "\t\t\t,ifnull(sum( `Data`.`TotalExpenses` ),0) as `TotalExpenses` "
                        + "\t\t\t,ifnull(sum( `Data`.`TotalExpensesBank` ),0) as `TotalExpensesBank` "
                        + "\t\t\t,ifnull(sum( `Data`.`TotalBankedCash`),0)  as `TotalBankedCash`"
                        + "\t\t\t\t,ifnull(sum( `Data`.`TotalBankWithdrawn`),0)  as `TotalBankWithdrawn`"
                        + "\t\t\t\t\t\t\t\t from ("
                        + "\t\t\t \t\t\t\t\t\t SELECT "
                        + "\t\t\t\t\t\t\t\t `Currency`                       ,`ID`"
                        + "\t\t\t,ifnull(sum( `Total` + `Vat` ),0) as `TotalInvoices` "
                        + "\t\t\t,0 AS `TotalReceipts`"
                        + "\t\t\t,0 AS `TotalCashReceived`"
                        + "\t\t\t,0 AS `TotalPaidToBank`"
                        + "\t\t\t,0 AS `TotalCreditJournals` "
                        + "\t\t\t,0 AS `TotalDebitJournals` "
                        + "\t\t\t,0 AS `TotalExpenses` "
                        + "\t\t\t,0 AS `TotalExpensesBank` "
                        + "\t\t\t,0 AS `TotalBankedCash`   "
                        + "\t\t,0 AS `TotalBankWithdrawn`"
                        + "\t\t\t\t\t\t\t\t\t\t\tFROM `invoice`"
                        + "\t\t\twhere 1 >0 " + (dateToConcatINVOICES) + ""
                        + (hasValue(userCondition) ? (" and `UserID`=" + userCondition + "") : "")
                        + "\t\t\tGROUP BY `Currency`\t\t"
                        + "\t\t\t"
                        + "\t\t\tunion  select "
                        + "\t\t\t\t\t"
                        + "\t\t\t`Currency`"
                        + "                       ,`ID`"
                        + "\t\t\t,0 AS `TotalInvoices` "
                        + "\t\t\t,ifnull(sum( `Amount` ),0) as `TotalReceipts`"
                        + "\t\t\t,0 AS `TotalCashReceived`"
                        + "\t\t\t,0 AS `TotalPaidToBank`"
                        + "\t\t\t,0 AS `TotalCreditJournals` "
                        + "\t\t\t,0 AS `TotalDebitJournals` "
                        + "\t\t\t,0 AS `TotalExpenses` "
                        + "\t\t\t,0 AS `TotalExpensesBank` "
                        + "\t\t\t,0 AS `TotalBankedCash` "
                        + "\t\t\t,0 AS `TotalBankWithdrawn`\t\t\t"
                        + "\t\t\tFROM `receipts`"
                        + "\t\t\twhere 1 >0 " + (dateToConcatINVOICES) + ""
                        + (hasValue(userCondition) ? (" and `UserID`=" + userCondition + "") : "")
                        + "\t\t\tGROUP BY `Currency`\t\t\t"
                        + "\t\t\t"
                        + "\t\t\tunion  select "
                        + "\t\t\t`Currency`"
                        + "                       ,`ID`"
                        + "\t\t\t,0 AS `TotalInvoices` "
                        + "\t\t\t,0 AS `TotalReceipts`"
                        + "\t\t\t,ifnull(sum( `Amount` ) ,0) AS `TotalCashReceived`"
                        + "\t\t\t,0 AS `TotalPaidToBank`"
                        + "\t\t\t,0 AS `TotalCreditJournals` "
                        + "\t\t\t,0 AS `TotalDebitJournals` "
                        + "\t\t\t,0 AS `TotalExpenses` "
                        + "\t\t\t,0 AS `TotalExpensesBank` "
                        + "\t\t\t,0 AS `TotalBankedCash` "
                        + "\t\t\t,0 AS `TotalBankWithdrawn`\t\t\t"
                        + "\t\t\tFROM `receipts`"
                        + "\t\t\twhere `PaymentMode`='0' " + (dateToConcatINVOICES) + ""
                        + (hasValue(userCondition) ? (" and `UserID`=" + userCondition + "") : "")
                        + "\t\t\tGROUP BY `Currency`\t\t\t"
                        + "\t\t\tunion  select "
                        + "\t\t\t`Currency`"
                        + "                       ,`ID`"
                        + "\t\t\t,0 AS `TotalInvoices` "
                        + "\t\t\t,0 AS `TotalReceipts`"
                        + "\t\t\t,0 AS `TotalCashReceived`"
                        + "\t\t\t,ifnull(sum( `Amount` ) ,0) AS `TotalPaidToBank`"
                        + "\t\t\t,0 AS `TotalCreditJournals` "
                        + "\t\t\t,0 AS `TotalDebitJournals` "
                        + "\t\t\t,0 AS `TotalExpenses` "
                        + "\t\t\t,0 AS `TotalExpensesBank` "
                        + "\t\t\t,0 AS `TotalBankedCash` "
                        + "\t\t\t,0 AS `TotalBankWithdrawn`\t\t\t"
                        + "\t\t\tFROM `receipts`"
                        + "\t\t\twhere `PaymentMode`='1' " + (dateToConcatINVOICES) + ""
                        + (hasValue(userCondition) ? (" and `UserID`=" + userCondition + "") : "")
                        + "\t\t\tGROUP BY `Currency`\t\t\t"
                        + "\t\t\tunion SELECT "
                        + "\t\t\t\t\t\t"
                        + "\t\t\t`Currency`"
                        + "                       ,`ID`"
                        + "\t\t\t,0 AS `TotalInvoices` "
                        + "\t\t\t,0 AS `TotalReceipts`"
                        + "\t\t\t,0 AS `TotalCashReceived`"
                        + "\t\t\t,0 AS `TotalPaidToBank`"
                        + "\t\t\t,ifnull(sum( `Amount` ),0) as `TotalCreditJournals` "
                        + "\t\t\t,0 AS `TotalDebitJournals` "
                        + "\t\t\t,0 AS `TotalExpenses` "
                        + "\t\t\t,0 AS `TotalExpensesBank` "
                        + "\t\t\t,0 AS `TotalBankedCash` "
                        + "\t\t\t,0 AS `TotalBankWithdrawn`\t\t\t"
                        + "\t\t\tFROM `journals`"
                        + "\t\t\tWHERE `Type`=1 " + (dateToConcatINVOICES) + ""
                        + (hasValue(userCondition) ? (" and `Issuedby`=" + userCondition + "") : "")
                        + "\t\t\tGROUP BY `Currency`"
                        + "\t\t\t"
                        + "\t\t\tunion SELECT "
                        + "\t\t\t\t\t"
                        + "\t\t\t`Currency`"
                        + "                       ,`ID`"
                        + "\t\t\t,0 AS `TotalInvoices` "
                        + "\t\t\t,0 AS `TotalReceipts`"
                        + "\t\t\t,0 AS `TotalCashReceived`"
                        + "\t\t\t,0 AS `TotalPaidToBank`"
                        + "\t\t\t,0 AS `TotalCreditJournals` "
                        + "\t\t\t,ifnull(sum( `Amount` ),0) as `TotalDebitJournals`"
                        + "\t\t\t,0 AS `TotalExpenses` "
                        + "\t\t\t,0 AS `TotalExpensesBank` "
                        + "\t\t\t,0 AS `TotalBankedCash` "
                        + "\t\t\t,0 AS `TotalBankWithdrawn`\t\t\t"
                        + "\t\t\tFROM `journals`"
                        + "\t\t\tWHERE `Type`=0 " + (dateToConcatINVOICES) + ""
                        + (hasValue(userCondition) ? (" and `Issuedby`=" + userCondition + "") : "")
                        + "\t\t\tGROUP BY `Currency`"
                        + "\t\t\t\t\t\t"
                        + "\t\t\tunion SELECT "
                        + "\t\t\t\t\t"
                        + "\t\t\t`Currency`"
                        + "                       ,`ID`"
                        + "\t\t\t,0 AS `TotalInvoices` "
                        + "\t\t\t,0 AS `TotalReceipts`"
                        + "\t\t\t,0 AS `TotalCashReceived`"
                        + "\t\t\t,0 AS `TotalPaidToBank`"
                        + "\t\t\t,0 AS `TotalCreditJournals` "
                        + "\t\t\t,0 AS `TotalDebitJournals` "
                        + "\t\t\t,ifnull(sum( `Amount` ),0) as `TotalExpenses`"
                        + "\t\t\t,0 AS `TotalExpensesBank` "
                        + "\t\t\t,0 AS `TotalBankedCash` "
                        + "\t\t\t,0 AS `TotalBankWithdrawn`\t\t\t"
                        + "\t\t\tFROM `expensies`"
                        + "\t\t\twhere `Approved`=1 and `FundFrom`=0 " + (dateToConcatINVOICES) + ""
                        + (hasValue(userCondition) ? (" and `UserID`=" + userCondition + "") : "")
                        + "\t\t\tGROUP BY `Currency`"
                        + "\t\t\tunion SELECT "
                        + "\t\t\t`Currency`"
                        + "                       ,`ID`"
                        + "\t\t\t,0 AS `TotalInvoices` "
                        + "\t\t\t,0 AS `TotalReceipts`"
                        + "\t\t\t,0 AS `TotalCashReceived`"
                        + "\t\t\t,0 AS `TotalPaidToBank`"
                        + "\t\t\t,0 AS `TotalCreditJournals` "
                        + "\t\t\t,0 AS `TotalDebitJournals` "
                        + "\t\t\t,0 AS `TotalExpenses` "
                        + "\t\t\t,ifnull(sum( `Amount` ) ,0) AS `TotalExpensesBank`"
                        + "\t\t\t,0 AS `TotalBankedCash` "
                        + "\t\t\t,0 AS `TotalBankWithdrawn`\t\t\t"
                        + "\t\t\tFROM `expensies`"
                        + "\t\t\twhere `Approved`=1 and `FundFrom`=1 " + (dateToConcatINVOICES) + ""
                        + (hasValue(userCondition) ? (" and `UserID`=" + userCondition + "") : "")
                        + "\t\t\tGROUP BY `Currency`"
                        + "\t\t\t"
                        + "\t\t\tunion SELECT\t"
                        + "\t\t\t\t\t"
                        + "\t\t\t`Currency`"
                        + "                       ,`ID`"
                        + "\t\t\t,0 AS `TotalInvoices` "
                        + "\t\t\t,0 AS `TotalReceipts`"
                        + "\t\t\t,0 AS `TotalCashReceived`"
                        + "\t\t\t,0 AS `TotalPaidToBank`"
                        + "\t\t\t,0 AS `TotalCreditJournals` "
                        + "\t\t\t,0 AS `TotalDebitJournals` "
                        + "\t\t\t,0 AS `TotalExpenses`"
                        + "\t\t\t,0 AS `TotalExpensesBank` "
                        + "\t\t\t, ifnull(sum( `Amount` ),0) as `TotalBankedCash`"
                        + "\t\t\t,0 AS `TotalBankWithdrawn` \t\t\t"
                        + "\t\t\tFROM `bankedcash`"
                        + "\t\t\twhere 1 >0 " + (depositdate) + ""
                        + (hasValue(userCondition) ? (" and `UserID`=" + userCondition + "") : "")
                        + "\t\t\tGROUP BY `Currency`"
                        + "\t\t\t"
                        + "\t\t\tunion SELECT\t"
                        + "\t\t\t\t\t"
                        + "\t\t\t`Currency`"
                        + "                       ,`ID`"
                        + "\t\t\t,0 AS `TotalInvoices` "
                        + "\t\t\t,0 AS `TotalReceipts`"
                        + "\t\t\t,0 AS `TotalCashReceived`"
                        + "\t\t\t,0 AS `TotalPaidToBank`"
                        + "\t\t\t,0 AS `TotalCreditJournals` "
                        + "\t\t\t,0 AS `TotalDebitJournals` "
                        + "\t\t\t,0 AS `TotalExpenses`"
                        + "\t\t\t,0 AS `TotalExpensesBank` "
                        + "\t\t\t,0 AS `TotalBankedCash`"
                        + "\t\t\t,ifnull(sum( `Amount` ),0) as `TotalBankWithdrawn` \t\t\t"
                        + "\t\t\tFROM `bankwithdraws`"
                        + "\t\t\twhere 1 >0 " + (bankWithdrawnin) + ""
                        + (hasValue(userCondition) ? (" and `UserID`=" + userCondition + "") : "")
                        + "\t\t\tGROUP BY `Currency`"
                        + "\t\t\t"
                        + "\t\t\t) as `Data` GROUP BY `Data`.`Currency`\t  ");
                // XML branch. The envelope always carries the session's invoice label and a Status
                // of 1, so a client gets the same wrapper even when no currency has any data.
                if (htmlTableOutputOnly == false) {
                    output += "<Reports>";
                    output += "<InvoiceLabel>" + session.getInvoiceLabel() + "</InvoiceLabel>";
                    output += "<Status>1</Status>";
                    // One Report is written for each currency row the outer query returned. A
                    // currency with no records in any table in the range produces no Report.
                    while (rs.next()) {
                        output += "<Report>";
                        if (showWorkingDate) {
                            output += "<Date>";
                            output += workingDateFrom;
                            output += "</Date>";
                        }
                        output += "<Currency>";
                        // The numeric Currency column is turned into a display name through the
                        // session, so the XML carries the name and not the id.
                        output += session.getCurrencyName(rs.getInt("Currency"));
                        output += "</Currency>";
                        output += "<TotalInvoices>";
                        // The summed totals are written exactly as the database returns them,
                        // unrounded. Only Balance below is formatted to two decimals.
                        output += (rs.getString("TotalInvoices"));
                        output += "</TotalInvoices>";
                        output += "<TotalReceipts>";
                        output += (rs.getString("TotalReceipts"));
                        output += "</TotalReceipts>";
                        output += "<TotalCashReceived>";
                        output += (rs.getString("TotalCashReceived"));
                        output += "</TotalCashReceived>";
                        output += "<TotalPaidToBank>";
                        output += (rs.getString("TotalPaidToBank"));
                        output += "</TotalPaidToBank>";
                        output += "<TotalCreditJournals>";
                        output += (rs.getString("TotalCreditJournals"));
                        output += "</TotalCreditJournals>";
                        output += "<TotalDebitJournals>";
                        output += (rs.getString("TotalDebitJournals"));
                        output += "</TotalDebitJournals>";
                        output += "<TotalExpenses>";
                        output += (rs.getString("TotalExpenses"));
                        output += "</TotalExpenses>";
                        output += "<TotalExpensesBank>";
                        output += (rs.getString("TotalExpensesBank"));
                        output += "</TotalExpensesBank>";
                        output += "<TotalBankedCash>";
                        output += (rs.getString("TotalBankedCash"));
                        output += "</TotalBankedCash>";
                        output += "<TotalBankWithdrawn>";
                        output += (rs.getString("TotalBankWithdrawn"));
                        output += "</TotalBankWithdrawn>";
                        //Balance=Cash Received - Expenses - Banked Cash
                        double balance = (rs.getDoubleValue("TotalCashReceived") - rs.getDoubleValue("TotalExpenses") - rs.getDoubleValue("TotalBankedCash"));
                        output += "<Balance>";
                        // Taking cash received 500, expenses 120 and banked cash 300 gives 500 -
                        // 120 - 300 = 80, written as 80.00. TotalPaidToBank, the journals, bank
                        // expenses and withdrawals do not enter the balance.
                        output += (formatDouble(balance, 2));
                        output += "</Balance>";
                        output += "</Report>";
                    }
                    output += "</Reports>";
                    // With no rows, the emitted document is just Reports holding InvoiceLabel and
                    // Status.
                    emit(out, output);
                } else {
                    // HTML branch. Rows are emitted one at a time as they are read, not collected
                    // into a string first.
                    emit(out, "<table class=\"" + (appendToTableShow ? "tabletransform" : "") + " removeifemptybody_chatable \"     ><thead>"
                            + "<tr >");
                    if (showWorkingDate) {
                        emit(out, "<th scope=\"col\" >Date</th>");
                    }
                    // The header uses the session's invoice label with an s appended. The BBF and
                    // BCD header cells use the same condition as the row cells further down, so
                    // the two must change together or the columns will no longer line up.
                    emit(out, " <th scope=\"col\" title=\"Currency\" >CUR</th>\n\t\t\t\t\t  <th scope=\"col\"  >" + session.getInvoiceLabel() + "s</th>\n"
                            + "\t\t\t\t\t   <th scope=\"col\"  >Receipts</th>\n"
                            + "\t\t\t\t\t   <th scope=\"col\"  >Cash Received</th>\n"
                            + "\t\t\t\t\t   <th scope=\"col\"  >Paid To Bank</th>\n"
                            + "\t\t\t\t\t   <th scope=\"col\" title=\"Credit Journals\"  >CJournals</th>\n"
                            + "\t\t\t\t\t   <th scope=\"col\" title=\"Debit Journals\"  >DJournals</th>\n"
                            + "\t\t\t\t\t   <th scope=\"col\"  >Expenses (Cash)</th>\n"
                            + "\t\t\t   <th scope=\"col\"  >Expenses (Bank)</th>\n"
                            + "\t\t\t\t\t   <th scope=\"col\"  title=\"Bank Lodgements\">B. Lodgement</th>\n"
                            + "\t\t\t\t\t   <th scope=\"col\" title=\"Bank Withdrawals\" >B. Withdrawals</th>  \n"
                            + "\t\t\t\t\t\t<th scope=\"col\"  >Balance</th>  \n"
                            + ((session.isBbfEnabled() && isBlank(userCondition)) ? ""
                            + "                                          <th scope=\"col\" title=\"Balance Brought Forward\" >BBF</th>  \n"
                            + "                                          <th scope=\"col\" title=\"Balance Carried Down\" >BCD</th>  \n" : "")
                            + "          \n"
                            + "          \n"
                            + "        </tr> </thead><tbody>\n");
                    // rowParity flips before each row, so the first row gets "even", the second "odd",
                    // and so on. rowCount only counts rows.
                    int rowCount = 0;
                    int rowParity = 0;
                    String[] rowClasses = {"odd", "even"};
                    while (rs.next()) {
                        if (rowParity == 1) {
                            rowParity = 0;
                        } else {
                            rowParity = 1;
                        }
                        rowCount++;
                        // Same balance formula as the XML branch, computed again for each row so
                        // it can also feed the carried-down value.
                        double balance = (rs.getDoubleValue("TotalCashReceived") - rs.getDoubleValue("TotalExpenses") - rs.getDoubleValue("TotalBankedCash"));
                        double bbf = 0;
                        // The brought-forward balance is only looked up when the session enables
                        // it and no user filter is active. Otherwise bbf stays 0 and the BBF and
                        // BCD cells are left out.
                        if (session.isBbfEnabled() && isBlank(userCondition)) {
                            QueryResult rsbbf = db.query("select ifnull(sum(`BBF`),0) as `BBF`, ifnull(SUM(`BCD`),0) as `BCD` from `daily_bbf` where `Date`='" + sdate + "' and `Currency`='" + rs.getInt("Currency") + "' " + locationString);
                            // An aggregate with no GROUP BY always returns exactly one row, so
                            // this next() finds a row even when no daily_bbf entry matches. In
                            // that case the result is 0 through ifnull.
                            rsbbf.next();
                            bbf = rsbbf.getDouble("BBF");
                            rsbbf.close();
                            // When the start date has no BBF total, or a total of exactly 0, the
                            // latest BCD recorded before the start date for this currency and
                            // location is used instead. If there is none, bbf stays 0.
                            if (bbf == 0) {
                                String fetchBBF = "select `BCD` from `daily_bbf` where `Date`<'" + sdate + "' and `Currency`='" + rs.getInt("Currency") + "' " + locationString;
                                rsbbf = db.query(fetchBBF + " order by `Date` desc limit 1");
                                if (rsbbf.next()) {
                                    bbf = rsbbf.getDouble("BCD");
                                }
                                rsbbf.close();
                            }
                        }
                        // The carried-down balance is the period balance plus the brought-forward
                        // amount. For example, a balance of 80 with a bbf of 200 gives a bcd of
                        // 280.
                        double bcd = balance + bbf;
                        emit(out, " <tr class=\"" + rowClasses[rowParity] + " trshown\">");
                        if (showWorkingDate) {
                            emit(out, " <td>" + workingDateFrom + "</td>");
                        }
                        // Single quotes are removed because the link href values below are
                        // delimited with single quotes. This happens inside the loop after the BBF
                        // lookup, so from the second row on the BBF queries use the stripped
                        // dates.
                        sdate = sdate.replace("'", "");
                        edate = edate.replace("'", "");
                        // Each total links to its detail page with the same date range, and with
                        // the matching mode, type or fund flag that its branch used. The journal
                        // links pass the user as Issuedby, as the journal branches filter on it.
                        // Totals are shown with two decimals through formatNumber.
                        emit(out, " <td>" + session.getCurrencyName(rs.getInt("Currency")) + "</td>\n"
                                + "<td> <a href='Sales_InvoiceView.jsp?autosubmit=1&startDate=" + sdate + "&stopDate=" + edate + "&UserID=" + userCondition + "' title='View Details'>" + formatNumber(rs.getString("TotalInvoices"), 2) + "</a></td>\n"
                                + "<td> <a href='Sales_ReceiptView.jsp?autosubmit=1&startDate=" + sdate + "&stopDate=" + edate + "&UserID=" + userCondition + "' title='View Details'>" + formatNumber(rs.getString("TotalReceipts"), 2) + "</a></td>\n"
                                + "<td><a href='Sales_ReceiptView.jsp?autosubmit=1&PaymentMode=0&startDate=" + sdate + "&stopDate=" + edate + "&UserID=" + userCondition + "' title='View Details'>" + formatNumber(rs.getString("TotalCashReceived"), 2) + "</a></td>\n"
                                + "<td><a href='Sales_ReceiptView.jsp?autosubmit=1&PaymentMode=1&startDate=" + sdate + "&stopDate=" + edate + "&UserID=" + userCondition + "' title='View Details'>" + formatNumber(rs.getString("TotalPaidToBank"), 2) + "</a></td>\n"
                                + "<td> <a href='Sales_JournalView.jsp?autosubmit=1&Type=1&startDate=" + sdate + "&stopDate=" + edate + "&Issuedby=" + userCondition + "' title='View Details'>" + formatNumber(rs.getString("TotalCreditJournals"), 2) + "</a></td>\n"
                                + "<td> <a href='Sales_JournalView.jsp?autosubmit=1&Type=0&startDate=" + sdate + "&stopDate=" + edate + "&Issuedby=" + userCondition + "' title='View Details'>" + formatNumber(rs.getString("TotalDebitJournals"), 2) + "</a></td>\n"
                                + "<td> <a href='Fin_ExpenseView.jsp?autosubmit=1&FundFrom=0&startDate=" + sdate + "&stopDate=" + edate + "&UserID=" + userCondition + "' title='View Details'>" + formatNumber(rs.getString("TotalExpenses"), 2) + "</a></td>\n"
                                + "<td> <a href='Fin_ExpenseView.jsp?autosubmit=1&FundFrom=1&startDate=" + sdate + "&stopDate=" + edate + "&UserID=" + userCondition + "' title='View Details'>" + formatNumber(rs.getString("TotalExpensesBank"), 2) + "</a></td>\n"
                                + "<td> <a href='Fin_BankedCashView.jsp?autosubmit=1&startDate=" + sdate + "&stopDate=" + edate + "&UserID=" + userCondition + "' title='View Details'>" + formatNumber(rs.getString("TotalBankedCash"), 2) + "</a></td>\n"
                                + "<td> <a href='Fin_BankWithdrawView.jsp?autosubmit=1&startDate=" + sdate + "&stopDate=" + edate + "&UserID=" + userCondition + "' title='View Details'>" + formatNumber(rs.getString("TotalBankWithdrawn"), 2) + "</a></td>\n"
                                + " <td>" + formatDouble(balance, 2) + "</td>\n"
                                + (session.isBbfEnabled() && isBlank(userCondition) ? ("\t\t\t<td>" + formatDouble(bbf, 2) + "</td>\n"
                                + "\t\t\t<td>" + formatDouble(bcd, 2) + "</td>\n") : "")
                                + "\t\t\t</tr>       ");
                    }
                    // The table is closed after the loop. When the query returns no rows, the
                    // table holds only its header and an empty body.
                    emit(out, " </tbody></table>");
                }
                // The main result is closed after either branch has finished reading it. Each BBF
                // result was already closed inside the loop.
                rs.close();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public String getServletInfo() {
        // Returns a fixed description string naming this page.
        return "Servlet/Page Dash_PFinSummary";
    }
}
