/*
 * Renders an HTML table of daily financial totals per currency over an inclusive date range taken
 * from the startDate and stopDate request parameters. After the session and access checks, the
 * handler asks the database how many days the range spans and what each calendar day in it is. For
 * every day it then runs one union query that sums invoices, receipts, journals, expenses, banked
 * cash and withdrawals per currency, optionally narrowed to a location and a numeric user. Each
 * result row becomes a table row whose amounts link to detail views for that single day, followed
 * by a net cash balance and, when enabled, brought-forward and carried-down balances.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * All three URL patterns map to this one servlet, so a request to the bare path or to either
 * suffixed path reaches the same handler.
 */
@WebServlet(
    name = "Reports_PeriodicFsummaryDetails",
    urlPatterns = {
        "/Reports_PeriodicFsummaryDetails",
        "/Reports_PeriodicFsummaryDetails.jsp",
        "/Reports_PeriodicFsummaryDetails.php"
    }
)
public class FinancialSummaryDetailsServlet extends BaseServlet {

    // Builds the whole report in one pass, writing the table head, one body row per currency per
    // day, and the closing tags straight to the response writer. Its helpers come from
    // BaseServlet.
    @Override
    public void renderFinancialDetails(HttpServletRequest request, HttpServletResponse response,DatabaseConnection db,UserSession session) throws Exception {
        
        final String nothing = ""; 
       
        // Request setup runs before any parameter is read. The writer is fetched and the header
        // written before the session and access-code checks, and all of this happens before any
        // report query.
        initRequest(request);
        
        PrintWriter out = response.getWriter();
        writeHeader(request, response);
        verifySession(request, response,session,db);
        checkAnyAccessCode(request, response,session,db,"52",false,true);
        
        // userID stays at this empty default unless a numeric UserID is supplied. The isNotEmpty
        // and isBlank checks below test this value to decide whether to add the per-user filters
        // and whether to show the BBF and BCD columns.
        String userID = nothing;
        // the user id goes into the queries unquoted, so only numeric ids are taken
        if (hasValue(getParam(request,"UserID")) && getParam(request,"UserID").matches("-?\\d+"))
            userID = getParam(request,"UserID");
        
        // The invoice column heading comes from the session label with an "s" added. The two extra
        // BBF and BCD headings use the same condition as the extra cells in each row, so header
        // and body keep the same column count; change both places together.
        write(out,"<h1 class='underline'>Financial details for the specified duration</h1>\n"
                + "    <div class=\"scrolldiv\">\n"
                + "\t\t<table   class=\"advtablesorter\"    >  \n"
                + "    <thead>\n"
                + "    \t <tr >\t\t\t\t\n"
                + "          <th scope=\"col\" >Date</th>\n"
                + "          <th scope=\"col\" title=\"Currency\" >CUR</th>\n"
                + "\t\t\t  <th scope=\"col\"  >"+session.getInvoiceLabel()+"s</th>\n"
                + "\t\t\t   <th scope=\"col\"  >Receipts</th>\n"
                + "\t\t\t   <th scope=\"col\"  >Cash Received</th>\n"
                + "\t\t\t   <th scope=\"col\"  >Paid To Bank</th>\n"
                + "\t\t\t   <th scope=\"col\" title=\"Credit Journals\"  >CJournals</th>\n"
                + "\t\t\t   <th scope=\"col\" title=\"Debit Journals\"  >DJournals</th>\n"
                + "\t\t\t   <th scope=\"col\"  >Expenses (Cash)</th>\n"
                + "\t\t\t   <th scope=\"col\"  >Expenses (Bank)</th>\n"
                + "\t\t\t   <th scope=\"col\"  title=\"Bank Lodgements\">B. Lodgement</th>\n"
                + "                         <th scope=\"col\"  >Balance</th>  \n"
                +( session.isBbfEnabled()&&isBlank(userID)?
                "                         <th scope=\"col\" title=\"Balance Brought Forward\" >BBF</th>  \n"
                + "                         <th scope=\"col\" title=\"Balance Carried Down\" >BCD</th>  \n":"")
                + "          \n"
                + "                              \n"
                + "            </tr> \n"
                + "        </thead>\n"
                + "        <tbody>\n" );

        String LocationID = null;
        // The location comes from the resolver first. A non-empty "l" parameter then overrides it
        // with the session's own location id.
        LocationID = resolveLocation(request,response,session,db,"35");

        if(hasValue(getParam(request,"l")))
            LocationID = session.getLocationId()+"";

        // This fragment is appended to every subquery and to the BBF lookup, so a chosen location
        // narrows every figure in the report. When no location is resolved it adds nothing.
        String where = isNotEmpty(LocationID)?" and `LocationID`='"+sqlEscape(LocationID)+"'":"";

        // Both dates are escaped because they are placed inside quoted literals in the DATEDIFF,
        // DATE_ADD and per-day queries.
        String startDate = sqlEscape(getParam(request,"startDate"));
        String stopDate = sqlEscape(getParam(request,"stopDate"));

        // The database computes the day difference, stop minus start. For a range covering three
        // calendar days this yields 2.
        QueryResult rs_dateDifference = db.executeQuery( "SELECT DATEDIFF('"+stopDate+"','"+startDate+ "') as `data`");
        rs_dateDifference.next();
        int daysBetween = rs_dateDifference.getInt("data");
        rs_dateDifference.close();
        // a negative difference means the stop date lies before the start date
        if(daysBetween>-1)
        {
            // The array holds daysBetween + 1 entries because both end dates are included. A
            // difference of 2 gives three slots, indices 0 to 2, and a same-day range gives one
            // slot.
            String[] mydates=new String[(daysBetween)+1];
            // Slot 0 takes the start date directly from the request value. Each later slot is
            // filled by the database, one DATE_ADD query per extra day.
            mydates[0] = escapeXml(startDate);
            for(int dayOffset=1;dayOffset<(daysBetween+1);dayOffset++)
            {
                // The offset in the loop is an int, so it can go into the INTERVAL clause
                // unquoted. Offset 1 gives the day after the start, and so on up to the stop date.
                QueryResult rs_addDate = db.executeQuery("SELECT DATE_ADD('"+startDate+"', INTERVAL "+dayOffset+" DAY) as `Data`");
                rs_addDate.next();
                mydates[dayOffset] = rs_addDate.getString("Data");
                rs_addDate.close();
            }

            // The count returned here, not the array length, bounds the per-day loop below. Only
            // entries from index 0 up to that count are reported.
            int size = countUniqueDates(mydates);

            // Loop over the dates and sum up total invoices, total receipts etc. for each date.
            for(int h=0; h < size ; h++)
            {
                String theTime=mydates[h];
                // Each source table records its date in a different column: invoices, receipts,
                // journals and expenses use DateTime, banked cash uses DateDeposited, and
                // withdrawals use DateWithDrawn. Each filter is an exact equality on the day
                // string, with the location fragment appended.
                String paramTime = " and `DateTime`='"+theTime+"'"+where;
                String paramDepositedTime = " and `DateDeposited`='"+theTime+"'"+where;
                String paramWithdrawnTime = " and `DateWithDrawn`='"+theTime+"'"+where;

                // Totals per currency for the day
                QueryResult rs = db.executeQuery( "\t\t\t select \t\t\t\t\t\t "
                        + "`Currency`\t\t\t,ifnull(sum( `Data`.`TotalInvoices` ),0) AS `TotalInvoices`\t\t\t,ifnull(sum(`Data`.`TotalReceipts`),0) AS `TotalReceipts`\t\t\t"
                        + ",ifnull(sum(`Data`.`TotalCashReceived`),0) AS `TotalCashReceived`\t\t\t,ifnull(sum(`Data`.`TotalPaidToBank`),0) AS `TotalPaidToBank`\t\t\t"
                        + ",ifnull(sum( `Data`.`TotalCreditJournals` ) ,0) AS `TotalCreditJournals`\t\t\t,ifnull(sum(`Data`. `TotalDebitJournals` ) ,0) AS `TotalDebitJournals`\t\t\t"
                        + ",ifnull(sum( `Data`.`TotalExpenses` ) ,0) AS `TotalExpenses` \t\t\t"
                        +",ifnull(sum( `Data`.`TotalExpensesBank` ),0) as `TotalExpensesBank` \t\t\t"
                        +",ifnull(sum( `Data`.`TotalBankedCash`),0)  as `TotalBankedCash`"
                        +"\t\t\t\t,ifnull(sum( `Data`.`TotalBankWithdrawn`),0)  as `TotalBankWithdrawn`"
                        + "\t\t\t\t\t\t\t\t from (\t\t\t \t\t\t\t\t\t SELECT \t\t\t\t\t\t\t\t `Currency`"
                        + "                       ,`ID`\t\t\t,ifnull(sum( `Total` + `Vat` ) ,0) AS `TotalInvoices` "
                        + "\t\t\t,0 AS `TotalReceipts`\t\t\t,0 AS `TotalCashReceived`\t\t\t,0 AS `TotalPaidToBank`"
                        + "\t\t\t,0 AS `TotalCreditJournals` "
                        + "\t\t\t,0 AS `TotalDebitJournals` "
                        + "\t\t\t,0 AS `TotalExpenses` "
                        +"\t\t\t,0 AS `TotalExpensesBank` "
                        +"\t\t\t,0 AS `TotalBankedCash`   "
                        + "\t\t        ,0 AS `TotalBankWithdrawn`\t\t\t\t\t\t\t\t\t\t\tFROM `invoice`"
                        + "\t\t\twhere 1 >0 "
                        + paramTime
                        + ""+(isNotEmpty(userID)? " and `UserID`=" +userID: "")
                        + "\t\t\tGROUP BY `Currency`\t\t"

                        + "\t\t\t"
                        + "\t\t\tunion  select "

                        + "\t\t\t\t\t"
                        + "\t\t\t`Currency`"
                        + "                       ,`ID`"
                        + "\t\t\t,0 AS `TotalInvoices` "
                        + "\t\t\t,ifnull(sum( `Amount` ) ,0) AS `TotalReceipts`"
                        + "\t\t\t,0 AS `TotalCashReceived`"
                        + "\t\t\t,0 AS `TotalPaidToBank`"
                        + "\t\t\t,0 AS `TotalCreditJournals` "

                        + "\t\t\t,0 AS `TotalDebitJournals` "
                        + "\t\t\t,0 AS `TotalExpenses` "
                        +"\t\t\t,0 AS `TotalExpensesBank` "
                        +"\t\t\t,0 AS `TotalBankedCash` "
                        + "\t\t\t,0 AS `TotalBankWithdrawn`\t\t\t"
                        + "\t\t\tFROM `receipts`"
                        + "\t\t\twhere 1 >0 "
                        + paramTime
                        + ""+(isNotEmpty(userID)? " and `UserID`=" +userID: "")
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
                        +"\t\t\t,0 AS `TotalExpensesBank` "
                        +"\t\t\t,0 AS `TotalBankedCash` "
                        + "\t\t\t,0 AS `TotalBankWithdrawn`\t\t\t"
                        + "\t\t\tFROM `receipts`"
                        + "\t\t\twhere `PaymentMode`='0' "
                        + paramTime
                        + ""+(isNotEmpty(userID)? " and `UserID`=" +userID: "")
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
                        +"\t\t\t,0 AS `TotalExpensesBank` "
                        +"\t\t\t,0 AS `TotalBankedCash` "
                        + "\t\t\t,0 AS `TotalBankWithdrawn`\t\t\t"
                        + "\t\t\tFROM `receipts`"
                        + "\t\t\twhere `PaymentMode`='1' "
                        + paramTime
                        + ""+(isNotEmpty(userID)? " and `UserID`=" +userID: "")
                        + "\t\t\tGROUP BY `Currency`\t\t\t"
                        + "\t\t\tunion SELECT "

                        + "\t\t\t\t\t\t"
                        + "\t\t\t`Currency`"
                        + "                       ,`ID`"
                        + "\t\t\t,0 AS `TotalInvoices` "
                        + "\t\t\t,0 AS `TotalReceipts`"
                        + "\t\t\t,0 AS `TotalCashReceived`"
                        + "\t\t\t,0 AS `TotalPaidToBank`"
                        + "\t\t\t,ifnull(sum( `Amount` ) ,0) AS `TotalCreditJournals` "

                        + "\t\t\t,0 AS `TotalDebitJournals` "
                        + "\t\t\t,0 AS `TotalExpenses` "
                        + "\t\t\t,0 AS `TotalExpensesBank` "
                        + "\t\t\t,0 AS `TotalBankedCash` "
                        + "\t\t\t,0 AS `TotalBankWithdrawn`\t\t\t"
                        + "\t\t\tFROM `journals`"
                        + "\t\t\tWHERE `Type`=1 "
                        + paramTime
                        + ""+(isNotEmpty(userID)? " and `Issuedby`=" +userID: "")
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
                        + "\t\t\t,ifnull(sum( `Amount` ) ,0) AS `TotalDebitJournals`"
                        + "\t\t\t,0 AS `TotalExpenses` "
                        + "\t\t\t,0 AS `TotalExpensesBank` "
                        + "\t\t\t,0 AS `TotalBankedCash` "
                        + "\t\t\t,0 AS `TotalBankWithdrawn`\t\t\t"
                        + "\t\t\tFROM `journals`"
                        + "\t\t\tWHERE `Type`=0 "
                        + paramTime
                        + ""+(isNotEmpty(userID)? " and `Issuedby`=" +userID: "")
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
                        + "\t\t\t,ifnull(sum( `Amount` ) ,0) AS `TotalExpenses`"
                        + "\t\t\t,0 AS `TotalExpensesBank` "
                        + "\t\t\t,0 AS `TotalBankedCash` "
                        + "\t\t\t,0 AS `TotalBankWithdrawn`\t\t\t"
                        + "\t\t\tFROM `expensies`"
                        + "\t\t\twhere `Approved`=1 and `FundFrom`=0 "
                        + paramTime
                        + ""+(isNotEmpty(userID)? " and `UserID`=" +userID: "")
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
                        + "\t\t\twhere `Approved`=1 and `FundFrom`=1 "
                        + paramTime
                        + ""+(isNotEmpty(userID)? " and `UserID`=" +userID: "")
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
                        + "\t\t\t, ifnull(sum( `Amount` ) ,0) AS `TotalBankedCash`"
                        + "\t\t\t,0 AS `TotalBankWithdrawn` \t\t\t"
                        + "\t\t\tFROM `bankedcash`"
                        + "\t\t\twhere 1 >0 "
                        + paramDepositedTime
                        + ""+(isNotEmpty(userID)? " and `UserID`=" +userID: "")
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
                        + "\t\t\t,ifnull(sum( `Amount` ) ,0) AS `TotalBankWithdrawn` \t\t\t"
                        + "\t\t\tFROM `bankwithdraws`"
                        + "\t\t\twhere 1 >0 "
                        + paramWithdrawnTime
                        + ""+(isNotEmpty(userID)? " and `UserID`=" +userID: "")
                        + "\t\t\tGROUP BY `Currency`"
                        + "\t\t\t"
                        + "\t\t\t"
                        + ") as `Data` GROUP BY `Data`.`Currency`\t  "
                        + "" );

                String[] strColors = {"odd", "even"};
                int iRowCount = 0;
                int iColorIndex = 0;

                // The loop runs once per currency that had activity on this day. A day with no
                // matching records in any table writes no row at all.
                while(rs.next()){

                    if(iColorIndex == 1){
                        iColorIndex = 0;
                    }else{
                        iColorIndex = 1;
                    }

                    iRowCount = iRowCount + 1;
                    // Net cash subtracts only cash expenses and banked cash from cash received;
                    // the bank-side columns and journals do not enter it. For example, 500
                    // received in cash, 120 cash expenses and 300 banked give 80.
                    double netcash = rs.getAmount("TotalCashReceived") - rs.getAmount("TotalExpenses")- rs.getAmount("TotalBankedCash");
                    double bbf=0.0d;
                    // The brought-forward lookup runs only when the session enables it and no user
                    // filter is set, the same condition that adds the two extra columns. It sums
                    // BBF for this day, this row's currency and the chosen location. When no
                    // record matches, ifnull makes the sum 0.
                    if(session.isBbfEnabled()&&isBlank(userID)){
                        QueryResult rs_bbf = db.executeQuery( "select ifnull(sum(`BBF`),0) as `BBF`, ifnull(SUM(`BCD`),0) as `BCD` from `daily_bbf` where `Date`='"+theTime+"' and `Currency`='"+rs.getInt("Currency")+"' "+where  );
                        rs_bbf.next();
                        bbf = rs_bbf.getDouble("BBF");
                        rs_bbf.close();
                    }
                    // Every amount links to the matching detail view for this one day, using the
                    // same date for start and stop. The PaymentMode, Type and FundFrom values in
                    // each link mirror the filters of the subquery that produced that amount. The
                    // user id is passed as UserID, or as Issuedby for journals, and is empty when
                    // no user was chosen.
                    write(out," <tr >\n\t\t\t\t\t\t <td>"+theTime+"</td>\n"
                            + "\t\t\t\t\t\t \n"
                            + "\t\t\t\t\t\t<td>"+session.getCurrencyName(rs.getInt("Currency"))+"</td>\n"
                            + "\t\t\t\t\t\t<td><a href='Sales_InvoiceView.jsp?autosubmit=1&startDate="+theTime+"&stopDate="+theTime+"&UserID="+userID+"' title='View Details'>"+formatAmount(rs.getString("TotalInvoices"),2)+"</a></td>\n"
                            + "\t\t\t\t\t\t<td><a href='Sales_ReceiptView.jsp?autosubmit=1&startDate="+theTime+"&stopDate="+theTime+"&UserID="+userID+"' title='View Details'>"+formatAmount(rs.getString("TotalReceipts"),2)+"</a></td>\n"
                            + "                                              <td><a href='Sales_ReceiptView.jsp?autosubmit=1&PaymentMode=0&startDate="+theTime+"&stopDate="+theTime+"&UserID="+userID+"' title='View Details'>"+formatAmount(rs.getString("TotalCashReceived"),2)+"</a></td>\n"
                            + "                                              <td><a href='Sales_ReceiptView.jsp?autosubmit=1&PaymentMode=1&startDate="+theTime+"&stopDate="+theTime+"&UserID="+userID+"' title='View Details'>"+formatAmount(rs.getString("TotalPaidToBank"),2)+"</a></td>\n"
                            + "\t\t\t\t\t\t<td><a href='Sales_JournalView.jsp?autosubmit=1&Type=1&startDate="+theTime+"&stopDate="+theTime+"&Issuedby="+userID+"' title='View Details'>"+formatAmount(rs.getString("TotalCreditJournals"),2)+"</a></td>\n"
                            + "\t\t\t\t\t\t<td><a href='Sales_JournalView.jsp?autosubmit=1&Type=0&startDate="+theTime+"&stopDate="+theTime+"&Issuedby="+userID+"' title='View Details'>"+formatAmount(rs.getString("TotalDebitJournals"),2)+"</a></td>\n"
                            + "\t\t\t\t\t\t<td><a href='Fin_ExpenseView.jsp?autosubmit=1&FundFrom=0&startDate="+theTime+"&stopDate="+theTime+"&UserID="+userID+"' title='View Details'>"+formatAmount(rs.getString("TotalExpenses"),2)+"</a></td>\n"
                            + "                                              <td><a href='Fin_ExpenseView.jsp?autosubmit=1&FundFrom=1&startDate="+theTime+"&stopDate="+theTime+"&UserID="+userID+"' title='View Details'>"+formatAmount(rs.getString("TotalExpensesBank"),2)+"</a></td>\n"
                            + "\t\t\t\t\t\t<td><a href='Fin_BankedCashView.jsp?autosubmit=1&startDate="+theTime+"&stopDate="+theTime+"&UserID="+userID+"' title='View Details'>"+formatAmount(rs.getString("TotalBankedCash"),2)+"</a></td>\n"
                            + "                                              <td>"+formatDecimal(netcash,2)+"</td>\n"
                            +(session.isBbfEnabled()&&isBlank(userID)?"                      \t\t\t<td>"+formatDecimal(bbf,2)+"</td>\n"
                            + "                                              <td>"+formatDecimal(netcash+bbf,2)+"</td>\n":"")
                            + "\t\t\t\t\t\t</tr>       ");

                }

                // Each day's result set is closed before the next day's query, so only one per-day
                // query result is open at a time.
                rs.close();
            }
        }

        // The closing tags are written even when the range is reversed or has no rows, so the page
        // still ends the table with an empty body.
        write(out," </tbody>\n"
                + "    \n"
                + "               </table>  \n"
                + "             </div> \n");
    }

    // Escapes a value for use inside a quoted SQL string literal.
    private static String sqlEscape(String value) {
        // A null value is returned unchanged rather than turned into an empty string, so callers
        // get null for an absent parameter.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled and single quotes doubled, so a value such as it's becomes it''s
        // and a\b becomes a\\b inside the quoted literal.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    // Returns a fixed description naming the page this servlet serves.
    @Override
    public String getServletInfo() {
        return "Servlet/Page Reports_PeriodicFsummaryDetails";
    }
}
