/*
 * Builds a one-day financial summary per currency and writes it as XML, or as HTML table rows when
 * the ht parameter is present. processRequest first prepares the request and runs the session and
 * permission checks. It then reads the report type, user id, location and date, builds one
 * aggregate SQL statement from them, and either collects every result row into a single XML string
 * or writes each row straight to the response writer. sqlEscape and escapeMarkup encode values
 * before they go into SQL text or output markup. Only report type 1 is handled; any other numeric
 * type leaves the switch without writing a report.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

/**
 * The same servlet is registered under three URL patterns, so each of the three paths reaches the
 * same processRequest.
 */
@WebServlet(name = "Dash_DFinSummary", urlPatterns = {"/Dash_DFinSummary","/Dash_DFinSummary.jsp","/Dash_DFinSummary.php"})
/**
 *Dash_DFinSummary
 */
public class FinancialSummaryServlet extends BaseServlet {

    // Handles one request: checks access, gathers the filters, runs the summary query and renders
    // the rows in the chosen format.
    @Override
    @SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
        String blank = "";
        getScriptName(request);
        PrintWriter writer = response.getWriter();
        prepare(request, response);
        // The session and permission checks run before any parameter is read or any query is
        // built.
        validateSessionAt(request, response, session, db, 2);
        checkPermissions(request, response, session, db, "51,52", false, true);
        // The report type defaults to "1" and is replaced by the t parameter when that has a
        // value.
        String type = "1";
        if (hasValue(param(request, "t"))) {
            type = param(request, "t");
        } else if (isBlank(type)) {
            type = "1";
        }
        Object nullObj0 = null;
        Object nullObj1 = null;
        Object nullObj2 = null;
        Object nullObj3 = null;
        String strUserID = "";
        // UserID is read only when it has a value; otherwise the id stays empty.
        if (hasValue(param(request, "UserID"))) {
            strUserID = param(request, "UserID");
        }
        // the user id is placed unquoted in the queries, so only digits are accepted
        if (strUserID != null && !strUserID.matches("\\d+")) {
            // An empty user id removes the user condition from every subquery, and it is also
            // required for the BBF and BCD columns in the HTML table.
            strUserID = "";
        }
        // Starts from the default location resolved for this user and request.
        String strLocationID = defaultLocation(request, response, session, db, "35");
        // When the l parameter has any value, the location becomes the session's own location id;
        // the text of l itself is not used.
        if (hasValue(param(request, "l"))) {
            strLocationID = session.getLocationId() + "";
        }
        // Integer.parseInt throws NumberFormatException when t is not numeric, so a non-numeric
        // type ends the request with an exception rather than reaching the default branch.
        switch (Integer.parseInt(type)) {
            case 1: {
                // Each of the four display flags is true only when its parameter has a value; the
                // else branches can only leave them false.
                boolean htmlOutput = false;
                if (hasValue(param(request, "ht"))) {
                    htmlOutput = true;
                } else if (isEmptyValue(Boolean.valueOf(htmlOutput))) {
                    htmlOutput = false;
                }

                // The XML content-type header is added only for the XML format; the HTML branch
                // sends no header here.
                if (!htmlOutput) {
                    addHeaderLine(response, "Content-type: text/xml");
                }
                boolean showDate = false;
                if (hasValue(param(request, "sd"))) {
                    showDate = true;
                } else if (isEmptyValue(Boolean.valueOf(showDate))) {
                    showDate = false;
                }
                boolean hide_table = false;
                if (hasValue(param(request, "hts"))) {
                    hide_table = true;
                } else if (isEmptyValue(Boolean.valueOf(hide_table))) {
                    hide_table = false;
                }
                boolean transform_table = false;
                if (hasValue(param(request, "tsort"))) {
                    transform_table = true;
                } else if (isEmptyValue(Boolean.valueOf(transform_table))) {
                    transform_table = false;
                }
                String extraQuery, paramDate = null, datedQuery, strDateDeposit, strDateWithDraw;
                // When a location is set, the location condition is appended to every date clause,
                // so all subqueries filter by the same location. With no location, the report
                // covers all locations.
                if (hasText(strLocationID)) {
                    extraQuery = " and `LocationID`='" + sqlEscape(strLocationID) + "'";
                } else {
                    extraQuery = "";
                }
                // A caller-supplied Date is honoured only when the session has permission 52.
                // Otherwise paramDate stays null and falls back to today() on the next step.
                if (session.hasPermission(52) && hasValue(param(request, "Date"))) {
                    paramDate = paramOrNull(request, "Date");
                }
                if (isBlank(paramDate)) {
                    paramDate = today();
                }

                // A date equal to CURDATE() in any letter case is placed unquoted, so MySQL
                // evaluates the function. Any other text is escaped and quoted as a literal. The
                // same choice is repeated for the three date columns.
                if (equalsIgnoreCaseSafe(paramDate, "CURDATE()")) {
                    datedQuery = " and `DateTime`=" + paramDate + " " + extraQuery;
                } else {
                    datedQuery = " and `DateTime`='" + sqlEscape(paramDate) + "' " + extraQuery;
                }
                // Deposits are matched on DateDeposited and withdrawals on DateWithDrawn; all
                // other sources use DateTime (see where each clause is used in the query).
                if (equalsIgnoreCaseSafe(paramDate, "CURDATE()")) {
                    strDateDeposit = " and `DateDeposited`=" + paramDate + " " + extraQuery;
                } else {
                    strDateDeposit = " and `DateDeposited`='" + sqlEscape(paramDate) + "' " + extraQuery;
                }
                if (equalsIgnoreCaseSafe(paramDate, "CURDATE()")) {
                    strDateWithDraw = " and `DateWithDrawn`=" + paramDate + " " + extraQuery;
                } else {
                    strDateWithDraw = " and `DateWithDrawn`='" + sqlEscape(paramDate) + "' " + extraQuery;
                }
                // The inner query is a UNION of ten grouped subqueries, one per source: invoices,
                // all receipts, receipts with PaymentMode 0 and with PaymentMode 1, journals of
                // Type 1 and Type 0, approved expenses with FundFrom 0 and with FundFrom 1, banked
                // cash, and bank withdrawals. Each subquery fills a single total column and sets
                // the rest to 0. The outer query sums the columns per currency. Example: invoices
                // of 100+15 VAT and receipts of 80 in currency 1 give one row with TotalInvoices
                // 115, TotalReceipts 80 and zeros elsewhere.
                String reportsQuery = " select \t\t\t\t\t\t `Currency`\t\t\t"
                        + ",ifnull(sum( `Data`.`TotalInvoices` ),0) AS `TotalInvoices`\t\t\t"
                        + ",ifnull(sum(`Data`.`TotalReceipts`),0) AS `TotalReceipts`\t\t\t"
                        + ",ifnull(sum(`Data`.`TotalCashReceived`),0) AS `TotalCashReceived`\t\t\t"
                        + ",ifnull(sum(`Data`.`TotalPaidToBank`),0) AS `TotalPaidToBank`\t\t\t"
                        + ",ifnull(sum( `Data`.`TotalCreditJournals` ),0) AS `TotalCreditJournals`\t\t\t"
                        + ",ifnull(sum(`Data`. `TotalDebitJournals` ) ,0) AS `TotalDebitJournals`\t\t\t"
                        + ",ifnull(sum( `Data`.`TotalExpenses` ) ,0) AS `TotalExpenses` \t\t\t"
                        + ",ifnull(sum( `Data`.`TotalExpensesBank` ),0) as `TotalExpensesBank` \t\t\t"
                        + ",ifnull(sum( `Data`.`TotalBankedCash`),0)  as `TotalBankedCash`"
                        + "\t\t\t\t,ifnull(sum( `Data`.`TotalBankWithdrawn`),0)  as `TotalBankWithdrawn`"
                        + "\t\t\t\t\t\t\t\t from (\t\t\t \t\t\t\t\t\t SELECT "
                        + "\t\t\t\t\t\t\t\t `Currency`" + "                       ,`ID`"
                        + "\t\t\t,ifnull(sum( `Total` + `Vat` ) ,0) AS `TotalInvoices` "
                        + "\t\t\t,0 AS `TotalReceipts`" + "\t\t\t,0 AS `TotalCashReceived`" + "\t\t\t,0 AS `TotalPaidToBank`"
                        + "\t\t\t,0 AS `TotalCreditJournals` " + "\t\t\t,0 AS `TotalDebitJournals` "
                        + "\t\t\t,0 AS `TotalExpenses` " + "\t\t\t,0 AS `TotalExpensesBank` " + "\t\t\t,0 AS `TotalBankedCash`"
                        + "                       ,0 AS `TotalBankWithdrawn`\t\t\t\t\t\t\t\t\t\t\t"
                        + "FROM `invoice`\t\t\twhere 1 >0 " + datedQuery + "" + (hasText(strUserID) ? " and `UserID`=" + strUserID + "" : "")
                        + "\t\t\tGROUP BY `Currency`\t\t"
                        + "\t\t\t" + "\t\t\tunion  select " + "\t\t\t\t\t" + "\t\t\t`Currency`" + "                       ,`ID`"
                        + "\t\t\t,0 AS `TotalInvoices` "
                        + "\t\t\t,ifnull(sum( `Amount` ) ,0) AS `TotalReceipts`"
                        + "\t\t\t,0 AS `TotalCashReceived`" + "\t\t\t,0 AS `TotalPaidToBank`"
                        + "\t\t\t,0 AS `TotalCreditJournals` " + "\t\t\t,0 AS `TotalDebitJournals` "
                        + "\t\t\t,0 AS `TotalExpenses` " + "\t\t\t,0 AS `TotalExpensesBank` " + "\t\t\t,0 AS `TotalBankedCash` "
                        + "\t\t\t,0 AS `TotalBankWithdrawn`\t\t\t" + "\t\t\tFROM `receipts`" + "\t\t\twhere 1 >0 " + datedQuery + ""
                        + (hasText(strUserID) ? " and `UserID`=" + strUserID + "" : "")
                        + "\t\t\tGROUP BY `Currency`\t\t\t" + "\t\t\t" + "\t\t\tunion  select " + "\t\t\t`Currency`"
                        + "                       ,`ID`" + "\t\t\t,0 AS `TotalInvoices` " + "\t\t\t,0 AS `TotalReceipts`"
                        + "\t\t\t,ifnull(sum( `Amount` ) ,0) AS `TotalCashReceived`" + "\t\t\t,0 AS `TotalPaidToBank`"
                        + "\t\t\t,0 AS `TotalCreditJournals` " + "\t\t\t,0 AS `TotalDebitJournals` " + "\t\t\t,0 AS `TotalExpenses` "
                        + "\t\t\t,0 AS `TotalExpensesBank` " + "\t\t\t,0 AS `TotalBankedCash` "
                        + "\t\t\t,0 AS `TotalBankWithdrawn`\t\t\t" + "\t\t\tFROM `receipts`"
                        + "\t\t\twhere `PaymentMode`='0' " + datedQuery + "" + (hasText(strUserID) ? " and `UserID`=" + strUserID + "" : "")
                        + "\t\t\tGROUP BY `Currency`\t\t\t" + "\t\t\tunion  select " + "\t\t\t`Currency`" + "                       ,`ID`"
                        + "\t\t\t,0 AS `TotalInvoices` " + "\t\t\t,0 AS `TotalReceipts`"
                        + "\t\t\t,0 AS `TotalCashReceived`" + "\t\t\t,ifnull(sum( `Amount` ) ,0) AS `TotalPaidToBank`"
                        + "\t\t\t,0 AS `TotalCreditJournals` " + "\t\t\t,0 AS `TotalDebitJournals` "
                        + "\t\t\t,0 AS `TotalExpenses` " + "\t\t\t,0 AS `TotalExpensesBank` " + "\t\t\t,0 AS `TotalBankedCash` "
                        + "\t\t\t,0 AS `TotalBankWithdrawn`\t\t\t" + "\t\t\tFROM `receipts`"
                        + "\t\t\twhere `PaymentMode`='1' " + datedQuery + "" + (hasText(strUserID) ? " and `UserID`=" + strUserID + "" : "")
                        + "\t\t\tGROUP BY `Currency`\t\t\t" + "\t\t\t" + "\t\t\tunion SELECT " + "\t\t\t\t\t\t"
                        + "\t\t\t`Currency`" + "                       ,`ID`" + "\t\t\t,0 AS `TotalInvoices` "
                        + "\t\t\t,0 AS `TotalReceipts`" + "\t\t\t,0 AS `TotalCashReceived`" + "\t\t\t,0 AS `TotalPaidToBank`"
                        + "\t\t\t,ifnull(sum( `Amount` ) ,0) AS `TotalCreditJournals` "
                        + "\t\t\t,0 AS `TotalDebitJournals` " + "\t\t\t,0 AS `TotalExpenses` " + "\t\t\t,0 AS `TotalExpensesBank` "
                        + "\t\t\t,0 AS `TotalBankedCash` " + "\t\t\t,0 AS `TotalBankWithdrawn`\t\t\t" + "\t\t\tFROM `journals`"
                        + "\t\t\tWHERE `Type`=1 " + datedQuery + "" + (hasText(strUserID) ? " and `Issuedby`=" + strUserID + "" : "")
                        + "\t\t\tGROUP BY `Currency`" + "\t\t\t" + "\t\t\tunion SELECT " + "\t\t\t\t\t" + "\t\t\t`Currency`"
                        + "                       ,`ID`" + "\t\t\t,0 AS `TotalInvoices` " + "\t\t\t,0 AS `TotalReceipts`"
                        + "\t\t\t,0 AS `TotalCashReceived`" + "\t\t\t,0 AS `TotalPaidToBank`"
                        + "\t\t\t,0 AS `TotalCreditJournals` " + "\t\t\t,ifnull(sum( `Amount` ) ,0) AS `TotalDebitJournals`"
                        + "\t\t\t,0 AS `TotalExpenses` " + "\t\t\t,0 AS `TotalExpensesBank` " + "\t\t\t,0 AS `TotalBankedCash` "
                        + "\t\t\t,0 AS `TotalBankWithdrawn`\t\t\t" + "\t\t\tFROM `journals`" + "\t\t\tWHERE `Type`=0 " + datedQuery
                        + "" + (hasText(strUserID) ? " and `Issuedby`=" + strUserID + "" : "") + "\t\t\tGROUP BY `Currency`"
                        + "\t\t\t\t\t\t" + "\t\t\tunion SELECT " + "\t\t\t\t\t" + "\t\t\t`Currency`" + "                       ,`ID`"
                        + "\t\t\t,0 AS `TotalInvoices` " + "\t\t\t,0 AS `TotalReceipts`" + "\t\t\t,0 AS `TotalCashReceived`"
                        + "\t\t\t,0 AS `TotalPaidToBank`" + "\t\t\t,0 AS `TotalCreditJournals` "
                        + "\t\t\t,0 AS `TotalDebitJournals` " + "\t\t\t,ifnull(sum( `Amount` ) ,0) AS `TotalExpenses`"
                        + "\t\t\t,0 AS `TotalExpensesBank` " + "\t\t\t,0 AS `TotalBankedCash` "
                        + "\t\t\t,0 AS `TotalBankWithdrawn`\t\t\t"
                        + "\t\t\tFROM `expensies`"
                        + "\t\t\twhere `Approved`=1 and `FundFrom`=0 " + datedQuery + ""
                        + (hasText(strUserID) ? " and `UserID`=" + strUserID + "" : "") + "\t\t\tGROUP BY `Currency`" + "\t\t\tunion SELECT "
                        + "\t\t\t`Currency`" + "                       ,`ID`" + "\t\t\t,0 AS `TotalInvoices` "
                        + "\t\t\t,0 AS `TotalReceipts`" + "\t\t\t,0 AS `TotalCashReceived`" + "\t\t\t,0 AS `TotalPaidToBank`"
                        + "\t\t\t,0 AS `TotalCreditJournals` " + "\t\t\t,0 AS `TotalDebitJournals` "
                        + "\t\t\t,0 AS `TotalExpenses` " + "\t\t\t,ifnull(sum( `Amount` ) ,0) AS `TotalExpensesBank`"
                        + "\t\t\t,0 AS `TotalBankedCash` " + "\t\t\t,0 AS `TotalBankWithdrawn`\t\t\t"
                        + "\t\t\tFROM `expensies`"
                        + "\t\t\twhere `Approved`=1 and `FundFrom`=1 " + datedQuery + ""
                        + (hasText(strUserID) ? " and `UserID`=" + strUserID + "" : "") + "\t\t\tGROUP BY `Currency`"
                        + "\t\t\t" + "\t\t\tunion SELECT\t" + "\t\t\t\t\t" + "\t\t\t`Currency`" + "                       ,`ID`"
                        + "\t\t\t,0 AS `TotalInvoices` " + "\t\t\t,0 AS `TotalReceipts`" + "\t\t\t,0 AS `TotalCashReceived`"
                        + "\t\t\t,0 AS `TotalPaidToBank`" + "\t\t\t,0 AS `TotalCreditJournals` "
                        + "\t\t\t,0 AS `TotalDebitJournals` " + "\t\t\t,0 AS `TotalExpenses`" + "\t\t\t,0 AS `TotalExpensesBank` "
                        + "\t\t\t, ifnull(sum( `Amount` ) ,0) AS `TotalBankedCash`" + "\t\t\t,0 AS `TotalBankWithdrawn` \t\t\t"
                        + "\t\t\tFROM `bankedcash`"
                        + "\t\t\twhere 1 >0 " + strDateDeposit + ""
                        + (hasText(strUserID) ? " and `UserID`=" + strUserID + "" : "") + "\t\t\tGROUP BY `Currency`" + "\t\t\t"
                        + "\t\t\tunion SELECT\t" + "\t\t\t\t\t" + "\t\t\t`Currency`" + "                       ,`ID`"
                        + "\t\t\t,0 AS `TotalInvoices` " + "\t\t\t,0 AS `TotalReceipts`" + "\t\t\t,0 AS `TotalCashReceived`"
                        + "\t\t\t,0 AS `TotalPaidToBank`" + "\t\t\t,0 AS `TotalCreditJournals` "
                        + "\t\t\t,0 AS `TotalDebitJournals` " + "\t\t\t,0 AS `TotalExpenses`" + "\t\t\t,0 AS `TotalExpensesBank` "
                        + "\t\t\t,0 AS `TotalBankedCash`"
                        + "\t\t\t,ifnull(sum( `Amount` ) ,0) AS `TotalBankWithdrawn` \t\t\t"
                        + "\t\t\tFROM `bankwithdraws`"
                        + "\t\t\twhere 1 >0 " + strDateWithDraw + ""
                        + (hasText(strUserID) ? " and `UserID`=" + strUserID + "" : "") + "\t\t\tGROUP BY `Currency`"
                        + "\t\t\t" + "\t\t\t) as `Data` GROUP BY `Data`.`Currency`\t  ";

                // The result has one row per currency that appears in any source for the filters.
                // A currency with no activity produces no row, and with no rows at all, no Report
                // or tr element is written.
                QueryResult results = db.executeQuery(reportsQuery);
                if (!htmlOutput) {
                    // The XML is built as one string and written once after the loop, so nothing
                    // of the report reaches the writer until every row has been read.
                    String report = "<Reports>"
                            + "<InvoiceLabel>" + session.invoiceLabel() + "</InvoiceLabel>";
                    // Status is always 1 here, including when the result set is empty.
                    report += "<Status>1</Status>";
                    while (results.next()) {
                        report += "<Report>";
                        // The date is escaped for markup because it can come from the request.
                        if (showDate) {
                            report += "<Date>";
                            report += escapeMarkup(paramDate);
                            report += "</Date>";
                        }
                        report += "<Currency>";
                        // The numeric currency column is turned into its display form through the
                        // session.
                        report += session.getCurrencyEntity(results.getInt("Currency"));
                        report += "</Currency>";
                        report += "<TotalInvoices>";
                        report += results.getString("TotalInvoices");
                        report += "</TotalInvoices>";
                        report += "<TotalReceipts>";
                        report += results.getString("TotalReceipts");
                        report += "</TotalReceipts>";
                        report += "<TotalCashReceived>";
                        report += results.getString("TotalCashReceived");
                        report += "</TotalCashReceived>";
                        report += "<TotalPaidToBank>";
                        report += results.getString("TotalPaidToBank");
                        report += "</TotalPaidToBank>";
                        report += "<TotalCreditJournals>";
                        report += results.getString("TotalCreditJournals");
                        report += "</TotalCreditJournals>";
                        report += "<TotalDebitJournals>";
                        report += results.getString("TotalDebitJournals");
                        report += "</TotalDebitJournals>";
                        report += "<TotalExpenses>";
                        report += results.getString("TotalExpenses");
                        report += "</TotalExpenses>";
                        report += "<TotalExpensesBank>";
                        report += results.getString("TotalExpensesBank");
                        report += "</TotalExpensesBank>";
                        report += "<TotalBankedCash>";
                        report += results.getString("TotalBankedCash");
                        report += "</TotalBankedCash>";
                        report += "<TotalBankWithdrawn>";
                        report += results.getString("TotalBankWithdrawn");
                        report += "</TotalBankWithdrawn>";
                        // The XML balance is cash received minus cash expenses minus banked cash.
                        // Example: 1000 − 200 − 300 = 500, written as 500.00.
                        double balance = results.getAmount("TotalCashReceived") - results.getAmount("TotalExpenses") - results.getAmount("TotalBankedCash");
                        report += "<Balance>";
                        report += formatDecimal(balance, 2);
                        report += "</Balance>";
                        report += "</Report>";
                    }
                    report += "</Reports>";
                    write(writer, report);
                } else {
                    // The hts flag suppresses only the table element, header and closing tags; the
                    // data rows are still written, so a caller can place them into its own table.
                    if (!hide_table) {
                        // Whether a tabletransform class is added depends on the tsort flag.
                        String report = "<table  class=\"" + (transform_table ? "tabletransform" : "")
                                + " removeifemptybody_chatable \"    >  <thead>";
                        report += "<tr >";
                        if (showDate) {
                            report += "<th scope=\"col\" >Date</th>";
                        }
                        // The BBF and BCD header cells use the same condition as the row cells
                        // further down (BBF enabled and no user id), so the header and rows always
                        // have the same number of columns.
                        report += "<th scope=\"col\" title=\"Currency\" >CUR</th>\n"
                                + "\t\t\t\t\t  <th scope=\"col\"  >" + session.invoiceLabel() + "s</th>\n"
                                + "\t\t\t\t\t   <th scope=\"col\"  >Receipts</th>\n"
                                + "                                          <th scope=\"col\"  >Cash Received</th>\n"
                                + "                                          <th scope=\"col\"  >Paid To Bank</th>\n"
                                + "\t\t\t\t\t   <th scope=\"col\" title=\"Credit Journals\"  >CJournals</th>\n"
                                + "\t\t\t\t\t   <th scope=\"col\" title=\"Debit Journals\"  >DJournals</th>\n"
                                + "\t\t\t\t\t   <th scope=\"col\"  >Expenses (Cash)</th>\n"
                                + "\t\t\t\t\t   <th scope=\"col\"  >Expenses (Bank)</th>\n"
                                + "\t\t\t\t\t   <th scope=\"col\"  title=\"Bank Lodgements\">B. Lodgement</th>\n"
                                + "\t\t\t\t         <th scope=\"col\" title=\"Bank Withdrawals\" >B. Withdrawals</th>\n"
                                + "                                          <th scope=\"col\"  >Balance</th>  \n"
                                + (session.isBbfEnabled() && isBlank(strUserID)
                                        ? ("                                          <th scope=\"col\" title=\"Balance Brought Forward\" >BBF</th>  \n                                          <th scope=\"col\" title=\"Balance Carried Down\" >BCD</th>  \n")
                                        : "")
                                + "\t\t\t\t\t   \n"
                                + "\t\t\t\t\t  \n"
                                + "\t\t\t\t\t  \n"
                                + "\t\t\t\t\t</tr>"
                                + "    </thead><tbody>   ";
                        write(writer, report);
                    }
                    // The date is escaped once and reused in every cell and link of every row.
                    String dateText = escapeMarkup(paramDate);
                    int rowCount = 0;
                    boolean useTRColor = false;
                    String[] trColors = {"odd", "even"};
                    // The flag is toggled before each row is written, so the first row gets
                    // trColors[1] ("even"), the second "odd", and so on.
                    while (results.next()) {
                        if (useTRColor) {
                            useTRColor = false;
                        } else {
                            useTRColor = true;
                        }
                        rowCount += 1;
                        // Uses the same balance formula as the XML branch.
                        double balance = results.getAmount("TotalCashReceived") - results.getAmount("TotalExpenses") - results.getAmount("TotalBankedCash");
                        double bbf = 0;
                        // One extra query per currency row reads the brought-forward amount for
                        // the same date, currency and location. It runs only when BBF is enabled
                        // and no user id is given.
                        if (session.isBbfEnabled() && isBlank(strUserID)) {
                            // The date goes through the same CURDATE() or quoted-literal choice as
                            // the main query, and the currency comes from the integer column of
                            // the current row.
                            QueryResult bbfResults = db.executeQuery("select ifnull(sum(`BBF`),0) as `BBF`, ifnull(SUM(`BCD`),0) as `BCD` from `daily_bbf` where `Date`=" + (equalsIgnoreCaseSafe(paramDate, "CURDATE()") ? paramDate : "'" + sqlEscape(paramDate) + "'") + " and `Currency`='" + results.getInt("Currency") + "' " + extraQuery);
                            try {
                                // The aggregate query returns exactly one row, and ifnull turns a
                                // missing sum into 0.
                                bbfResults.next();
                                bbf = bbfResults.getDouble("BBF");
                            } finally {
                                bbfResults.close();
                            }
                        }
                        // The carried-down figure is derived here as balance plus BBF rather than
                        // read from the BCD column. Example: a balance of 500 and a BBF of 120
                        // give a BCD of 620.
                        double bcd = balance + bbf;
                        write(writer, " <tr class=\"" + trColors[(useTRColor ? 1 : 0)] + " trshown\">");
                        if (showDate) {
                            write(writer, " <td>" + dateText + "</td>");
                        }
                        // Each amount links to a listing page with the report date as both start
                        // and stop date and with the same user id filter, so the link opens the
                        // matching one-day detail. The currency is not passed in these links.
                        write(writer, " <td>" + session.getCurrencyEntity(results.getInt("Currency")) + "</td>\n"
                                + "\t\t\t<td><a href='Sales_InvoiceView.jsp?autosubmit=1&startDate=" + dateText + "&stopDate=" + dateText + "&UserID=" + strUserID + "' title='View Details'>"
                                + formatNumber(results.getString("TotalInvoices"), 2) + "</a></td>\n"
                                + "\t\t\t<td><a href='Sales_ReceiptView.jsp?autosubmit=1&startDate=" + dateText + "&stopDate=" + dateText + "&UserID=" + strUserID + "' title='View Details'>"
                                + formatNumber(results.getString("TotalReceipts"), 2) + "</a></td>\n"
                                + "\t\t\t<td><a href='Sales_ReceiptView.jsp?autosubmit=1&PaymentMode=0&startDate=" + dateText + "&stopDate=" + dateText + "&UserID=" + strUserID + "' title='View Details'>"
                                + formatNumber(results.getString("TotalCashReceived"), 2) + "</a></td>\n"
                                + "\t\t\t<td><a href='Sales_ReceiptView.jsp?autosubmit=1&PaymentMode=1&startDate=" + dateText + "&stopDate=" + dateText + "&UserID=" + strUserID + "' title='View Details'>"
                                + formatNumber(results.getString("TotalPaidToBank"), 2) + "</a></td>\n"
                                + "\t\t\t<td><a href='Sales_JournalView.jsp?autosubmit=1&Type=1&Issuedby=" + strUserID + "&startDate=" + dateText + "&stopDate=" + dateText + "' title='View Details'>"
                                + formatNumber(results.getString("TotalCreditJournals"), 2) + "</a></td>\n"
                                + "\t\t\t<td><a href='Sales_JournalView.jsp?autosubmit=1&Type=0&Issuedby=" + strUserID + "&startDate=" + dateText + "&stopDate=" + dateText + "' title='View Details'>"
                                + formatNumber(results.getString("TotalDebitJournals"), 2) + "</a></td>\n"
                                + "\t\t\t<td><a href='Fin_ExpenseView.jsp?autosubmit=1&FundFrom=0&startDate=" + dateText + "&stopDate=" + dateText + "&UserID=" + strUserID + "' title='View Details'>"
                                + formatNumber(results.getString("TotalExpenses"), 2) + "</a></td>\n"
                                + "                      <td><a href='Fin_ExpenseView.jsp?autosubmit=1&FundFrom=1&startDate=" + dateText + "&stopDate=" + dateText + "&UserID=" + strUserID + "' title='View Details'>"
                                + formatNumber(results.getString("TotalExpensesBank"), 2) + "</a></td>\n"
                                + "\t\t\t<td><a href='Fin_BankedCashView.jsp?autosubmit=1&startDate=" + dateText + "&stopDate=" + dateText + "&UserID=" + strUserID + "' title='View Details'>"
                                + formatNumber(results.getString("TotalBankedCash"), 2) + "</a></td>\n"
                                + "                      <td> <a href='Fin_BankWithdrawView.jsp?autosubmit=1&startDate=" + dateText + "&stopDate=" + dateText + "&UserID=" + strUserID + "' title='View Details'>"
                                + formatNumber(results.getString("TotalBankWithdrawn"), 2) + "</a></td>\n"
                                + "\t\t\t<td>" + formatDecimal(balance, 2) + "</td>\n"
                                + (session.isBbfEnabled() && isBlank(strUserID)
                                ? ("\t\t\t<td>" + formatDecimal(bbf, 2) + "</td>\n"
                                + "\t\t\t<td>" + formatDecimal(bcd, 2) + "</td>\n")
                                : "")
                                + "\t\t\t</tr> ");
                    }
                    // The closing tags are written only when the opening table was written,
                    // keeping the markup balanced in both hts modes.
                    if (!hide_table) {
                        write(writer, "</tbody> </table>");
                    }
                }
                // The main result is closed after either output format has finished reading it.
                results.close();
                break;
            }
            default:
                break;
        }
    }

    // Escapes a value placed between single quotes in a MySQL statement
    private static String sqlEscape(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    // Encodes a value written as text into HTML or XML output
    private static String escapeMarkup(String value) {
        if (value == null) {
            return "";
        }
        // The ampersand is replaced first so that the entities added afterwards are not escaped a
        // second time. Example: "<" becomes "&lt;", not "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    // Returns a fixed description naming the page this servlet serves.
    @Override
    public String getServletInfo() {
        return "Servlet/Page Dash_DFinSummary";
    }

}
