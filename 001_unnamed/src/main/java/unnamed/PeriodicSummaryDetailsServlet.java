/*
 * Renders a table of per-day, per-currency money totals for each day from the Monday of the
 * current week up to today, with every date and weekday taken from the database clock. writePage
 * writes the navigation, checks an access code, writes the table header and then builds an
 * optional location condition that is appended to every date filter. It then asks the database for
 * today's date, works out the week's start and builds the list of dates one query at a time. For
 * each date it runs one UNION query that gives one row per currency, and it writes one table row
 * per result. When the session allows BBF/BCD, one more query per row adds a brought-forward
 * amount.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The same servlet answers on all three URL patterns, so the .jsp and .php paths reach the same
 * writePage.
 */
@WebServlet(name = "Dash_WklyFsummaryDetails", urlPatterns = {
    "/Dash_WklyFsummaryDetails",
    "/Dash_WklyFsummaryDetails.jsp",
    "/Dash_WklyFsummaryDetails.php"
})
/**
 * Weekly financial summary: per-day, per-currency totals from Monday up to today.
 */
public class PeriodicSummaryDetailsServlet extends BaseServlet  {

    // Writes the whole page into the response in a fixed order: navigation, access check, table
    // header, one block of rows per day of the current week, then the table close. Queries run one
    // after another on the same db, and each result is closed before the next query reuses its
    // variable.
    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession us) throws Exception {

        // The location condition (or nothing), appended to every subquery below.
        String LocationFilter = "";

        getScriptName(request);

        // The writer is taken here, and the cache headers are set before any text is written to
        // it.
        PrintWriter out = response.getWriter();
        setCacheHeaders(request, response);

        // The access check with code "52" runs after the navigation is written and before the
        // table or any report query.
        writeNavigation(request, response, us, db);
        checkAnyAccessCode(request, response, us, db, "52", false, true);

        // The two BBF/BCD header cells depend on us.isBBFBCDAllowed(), the same flag that adds the
        // two extra cells to each row further down. Both places must change together, or the
        // columns shift. The invoice column heading is the session's invoice label with an "s"
        // added.
        writeText(out, String.valueOf(""
                + "		<table   class=\"removeifemptybody\"   >  \n"
                + "    <thead>\n"
                + "    	 <tr >				\n"
                + "                         <th scope=\"col\" >Date</th>\n"
                + "                         <th scope=\"col\" title=\"Currency\" >CUR</th>\n"
                + "			   <th scope=\"col\"  >" + us.getInvoiceLabel() + "s</th>\n"
                + "			   <th scope=\"col\"  >Receipts</th>\n"
                + "			   <th scope=\"col\"  >Cash Received</th>\n"
                + "			   <th scope=\"col\"  >Paid To Bank</th>\n"
                + "			   <th scope=\"col\" title=\"Credit Journals\"  >CJournals</th>\n"
                + "			   <th scope=\"col\" title=\"Debit Journals\"  >DJournals</th>\n"
                + "			   <th scope=\"col\"  >Expenses (Cash)</th>\n"
                + "			   <th scope=\"col\"  >Expenses (Bank)</th>\n"
                + "			   <th scope=\"col\"  title=\"Bank Lodgements\">B. Lodgement</th>\n"
                + "                         <th scope=\"col\" title=\"Bank Withdrawals\" >B. Withdrawals</th>\n"
                + "			   <th scope=\"col\"  >Balance</th>  \n"
                + (us.isBBFBCDAllowed() ? ""
                        + "                         <th scope=\"col\" title=\"Balance Brought Forward\" >BBF</th>  \n"
                        + "                         <th scope=\"col\" title=\"Balance Carried Down\" >BCD</th>  \n" : "")
                + "          \n"
                + "                              \n"
                + "            </tr> \n"
                + "        </thead>\n"
                + "        <tbody>\n"));

        // query and rs are reused on every day of the loop; each day's result is closed before the
        // next day's query is assigned.
        String query = "";
        QueryResult rs = null;

        // Location id from the shared helper with code "35"; when it is empty, no location
        // condition is added and every location is summed.
        String LocationId = getLocationFilter(request, response, us, db, "35");

        // Any valid value of the "l" parameter replaces the location with the session's own
        // location id; the parameter's value itself is not used.
        if (isValidString(getParamRaw(request, "l"))) {

            LocationId = us.getLocationId() + "";
        }

        // The condition begins with " and " so it can be appended straight after each subquery's
        // WHERE clause; the id is passed through escapeSqlString before it is quoted.
        if (isValidString(LocationId)) {
            LocationFilter = " and `LocationID`='" + escapeSqlString(LocationId) + "'";
        } else {
            LocationFilter = "";
        }

        // Today's date comes from the database's CURDATE() rather than the JVM clock, so the
        // weekday and all later date steps follow the database server's date.
        rs = db.executeQuery("SELECT CURDATE() as `data`");
        rs.next();
        String CurrentDate = rs.getString("data");
        rs.close();

        // Convert MySQL DAYOFWEEK (1 = Sunday) to the number of days since Monday
        QueryResult rs1 = db.executeQuery("SELECT DAYOFWEEK('" + CurrentDate + "') as `data`");
        rs1.next();
        int DayofWeekId = rs1.getInt("data");
        rs1.close();

        // Turns DAYOFWEEK into days since Monday: 2 (Monday) becomes 0 and 7 (Saturday) becomes 5.
        // Case 1 (Sunday) becomes 6, so Sunday counts as the last day of the week that began six
        // days earlier. Example: Wednesday is 4, which gives 2.
        switch (DayofWeekId) {

            case 2:

                DayofWeekId = 0;

                break;

            case 3:

                DayofWeekId = 1;

                break;

            case 4:

                DayofWeekId = 2;

                break;

            case 5:

                DayofWeekId = 3;

                break;

            case 6:

                DayofWeekId = 4;

                break;

            case 7:

                DayofWeekId = 5;

                break;

            case 1:

                DayofWeekId = 6;
        }

        String sDatetime = " ";

        // Week start = today minus the offset; on a Wednesday, two days back gives that week's
        // Monday.
        QueryResult rs3 = db.executeQuery("SELECT DATE_SUB('" + CurrentDate + "', INTERVAL " + DayofWeekId + " DAY) as `data`");
        rs3.next();
        sDatetime = rs3.getString("data");
        rs3.close();

        // DATEDIFF between today and the week start gives the offset back as a number, 0 to 6.
        rs3 = db.executeQuery("SELECT DATEDIFF('" + CurrentDate + "','" + sDatetime + "') as `data`");
        rs3.next();
        int daysSinceMonday = rs3.getInt("data");
        rs3.close();

        // With the offset between 0 and 6 this block runs, and the array holds 1 to 7 dates.
        if (daysSinceMonday > -1) {
            String[] DateArray = null;
            // One slot per day including today: index 0 is Monday and the last index is today.
            DateArray = new String[daysSinceMonday + 1];

            // Slot 0 holds the week start as the database returned it, so every later date string
            // has the same format.
            DateArray[0] = sDatetime;

            // Each further date is the week start plus innerLoop days, asked of the database one
            // query at a time. On a Monday the loop does not run and only slot 0 is filled. On a
            // Wednesday it fills slots 1 and 2.
            for (int innerLoop = 1; innerLoop < (daysSinceMonday + 1); innerLoop++) {
                rs3 = db.executeQuery("SELECT DATE_ADD('" + sDatetime + "', INTERVAL " + innerLoop + " DAY) as `Data`");
                rs3.next();
                DateArray[innerLoop] = rs3.getString("Data");
                rs3.close();
            }
            // The day loop runs over LengthX entries of DateArray, in order from Monday to today.
            int LengthX = arrayLength(DateArray);

            // stripedOn flips before each day is written, so the first day uses stripedName[1]
            // ("even"), the second "odd", and so on. All currency rows of one day share the same
            // class.
            int stripedOn = 0;
            String stripedName[] = {"odd", "even"};

            String sDatetime_Follow = " ";

            for (int outerLoop = 0; outerLoop < LengthX; outerLoop++) {

                if (stripedOn == 1) {
                    stripedOn = 0;
                } else {
                    stripedOn = 1;
                }

                // The day's date string is used in the label query, in all three date filters, in
                // the daily_bbf lookup and in every link of the row.
                sDatetime_Follow = DateArray[outerLoop];

                // MySQL DATE_FORMAT with '%a %D,%b' gives the short weekday, the day of the month
                // with its English suffix and the short month, for example "Wed 3rd,Jan".
                rs = db.executeQuery("SELECT DATE_FORMAT('" + sDatetime_Follow + "','%a %D,%b')as `data`");
                rs.next();

                String DayName = rs.getString("Data");
                rs.close();

                // Each source table is filtered on its own date column: DateTime for invoices,
                // receipts, journals and expenses, DateDeposited for banked cash and DateWithDrawn
                // for withdrawals. The location condition follows the date in all three.
                String dateFilterDateTime = " and `DateTime`='" + sDatetime_Follow + "'" + LocationFilter;
                String dateFilterBankedCash = " and `DateDeposited`='" + sDatetime_Follow + "'" + LocationFilter;
                String dateFilterBankWithdraw = " and `DateWithDrawn`='" + sDatetime_Follow + "'" + LocationFilter;

                // Each UNION branch sums one measure for the day into its own column and puts 0 in
                // the other nine, grouped by Currency. The outer query then sums all branches per
                // currency, so each currency gives one row with all ten measures. Example:
                // invoices 100, receipts 40, cash receipts 30 for currency 1 come from three inner
                // rows and give one outer row 1: 100, 40, 30. Receipts are counted in full and
                // again split by PaymentMode '0' (cash) and '1' (bank). Journals use Type 1 for
                // credit and 0 for debit. Expenses count only Approved=1 and are split by FundFrom
                // 0/1. "where 1 >0" lets the filter start with " and". Because UNION drops
                // duplicate rows, two branch rows can only merge when Currency, ID and all
                // measures match, which needs all-zero sums and adds nothing. A currency with no
                // entries that day gives no row.
                query = "\t\t\t "
                        + "select \t\t\t\t\t\t `Currency`\t\t\t,ifnull(sum( `Data`.`TotalInvoices` ),0) AS `TotalInvoices`\t\t\t,ifnull(sum(`Data`.`TotalReceipts`),0) AS `TotalReceipts`\t\t\t,ifnull(sum(`Data`.`TotalCashReceived`),0) AS `TotalCashReceived`\t\t\t,ifnull(sum(`Data`.`TotalPaidToBank`),0) AS `TotalPaidToBank`\t\t\t,ifnull(sum( `Data`.`TotalCreditJournals` ) ,0) AS `TotalCreditJournals`\t\t\t,ifnull(sum(`Data`. `TotalDebitJournals` ) ,0) AS `TotalDebitJournals`\t\t\t,ifnull(sum( `Data`.`TotalExpenses` ) ,0) AS `TotalExpenses` \t\t\t,ifnull(sum( `Data`.`TotalExpensesBank` ),0) as `TotalExpensesBank` \t\t\t,ifnull(sum( `Data`.`TotalBankedCash`),0)  as `TotalBankedCash`"
                        + "			,ifnull(sum( `Data`.`TotalBankWithdrawn`),0)  as `TotalBankWithdrawn`"
                        + "								 from (\t\t\t "
                        + "\t\t\t\t\t SELECT \t\t\t\t\t\t\t\t `Currency`                       ,`ID`"
                        + "\t\t\t,ifnull(sum( `Total` + `Vat` ) ,0) AS `TotalInvoices` \t\t\t,0 AS `TotalReceipts`\t\t\t,0 AS `TotalCashReceived`"
                        + "\t\t\t,0 AS `TotalPaidToBank`"
                        + "			"
                        + "			"
                        + "\t\t\t,0 AS `TotalCreditJournals` \t\t\t,0 AS `TotalDebitJournals` \t\t\t,0 AS `TotalExpenses` \t\t\t,0 AS `TotalExpensesBank` \t\t\t,0 AS `TotalBankedCash`"
                        + "   		        ,0 AS `TotalBankWithdrawn`"
                        + "					\t\t\t"
                        + "					\t\t\tFROM `invoice`"
                        + "		"
                        + "		where 1 >0 " + dateFilterDateTime
                        + "		"
                        + "			"
                        + "			GROUP BY `Currency`"
                        + "		"
                        + "			"
                        + "			"
                        + "			union  select "
                        + "					"
                        + "			`Currency`"
                        + "                       ,`ID`"
                        + "			,0 AS `TotalInvoices` "
                        + "			,ifnull(sum( `Amount` ) ,0) AS `TotalReceipts`"
                        + "			,0 AS `TotalCashReceived`"
                        + "			,0 AS `TotalPaidToBank`"
                        + "			,0 AS `TotalCreditJournals` "
                        + "			,0 AS `TotalDebitJournals` "
                        + "			,0 AS `TotalExpenses` "
                        + "			,0 AS `TotalExpensesBank` "
                        + "			,0 AS `TotalBankedCash` "
                        + "			,0 AS `TotalBankWithdrawn`"
                        + "			"
                        + "			FROM `receipts`"
                        + "	where 1 >0 " + dateFilterDateTime
                        + "	"
                        + "			"
                        + "			GROUP BY `Currency`"
                        + "	"
                        + "			"
                        + "			union  select "
                        + "			`Currency`"
                        + "                       ,`ID`"
                        + "			,0 AS `TotalInvoices` "
                        + "			,0 AS `TotalReceipts`"
                        + "			,ifnull(sum( `Amount` ) ,0) AS `TotalCashReceived`"
                        + "			,0 AS `TotalPaidToBank`"
                        + "			,0 AS `TotalCreditJournals` "
                        + "			,0 AS `TotalDebitJournals` "
                        + "			,0 AS `TotalExpenses` "
                        + "			,0 AS `TotalExpensesBank` "
                        + "			,0 AS `TotalBankedCash` "
                        + "			,0 AS `TotalBankWithdrawn`"
                        + "			"
                        + "			FROM `receipts`"
                        + "	where `PaymentMode`='0' " + dateFilterDateTime
                        + "	"
                        + "			"
                        + "			GROUP BY `Currency`"
                        + "	"
                        + "			"
                        + "			union  select "
                        + "			`Currency`"
                        + "                       ,`ID`"
                        + "			,0 AS `TotalInvoices` "
                        + "			,0 AS `TotalReceipts`"
                        + "			,0 AS `TotalCashReceived`"
                        + "			,ifnull(sum( `Amount` ) ,0) AS `TotalPaidToBank`"
                        + "			,0 AS `TotalCreditJournals` "
                        + "			,0 AS `TotalDebitJournals` "
                        + "			,0 AS `TotalExpenses` "
                        + "			,0 AS `TotalExpensesBank` "
                        + "			,0 AS `TotalBankedCash` "
                        + "			,0 AS `TotalBankWithdrawn`"
                        + "			"
                        + "			FROM `receipts`"
                        + "	where `PaymentMode`='1' " + dateFilterDateTime
                        + "	"
                        + "			"
                        + "			GROUP BY `Currency`"
                        + "	"
                        + "					"
                        + "			union SELECT "
                        + "					"
                        + "						"
                        + "			`Currency`"
                        + "                       ,`ID`"
                        + "			,0 AS `TotalInvoices` "
                        + "			,0 AS `TotalReceipts`"
                        + "			,0 AS `TotalCashReceived`"
                        + "			,0 AS `TotalPaidToBank`"
                        + "			,ifnull(sum( `Amount` ) ,0) AS `TotalCreditJournals` "
                        + "			,0 AS `TotalDebitJournals` "
                        + "			,0 AS `TotalExpenses` "
                        + "			,0 AS `TotalExpensesBank` "
                        + "			,0 AS `TotalBankedCash` "
                        + "			,0 AS `TotalBankWithdrawn`"
                        + "			"
                        + "			FROM `journals`"
                        + "				WHERE `Type`=1 " + dateFilterDateTime
                        + "			"
                        + "			"
                        + "			GROUP BY `Currency`"
                        + "			"
                        + "			union SELECT "
                        + "					"
                        + "			`Currency`"
                        + "                       ,`ID`"
                        + "			,0 AS `TotalInvoices` "
                        + "			,0 AS `TotalReceipts`"
                        + "			,0 AS `TotalCashReceived`"
                        + "			,0 AS `TotalPaidToBank`"
                        + "			,0 AS `TotalCreditJournals` "
                        + "			,ifnull(sum( `Amount` ) ,0) AS `TotalDebitJournals`"
                        + "			,0 AS `TotalExpenses` "
                        + "			,0 AS `TotalExpensesBank` "
                        + "			,0 AS `TotalBankedCash` "
                        + "			,0 AS `TotalBankWithdrawn`"
                        + "			"
                        + "			FROM `journals`"
                        + "			WHERE `Type`=0 " + dateFilterDateTime
                        + "			"
                        + "			"
                        + "			GROUP BY `Currency`"
                        + "					"
                        + "			union SELECT "
                        + "					"
                        + "			`Currency`"
                        + "                       ,`ID`"
                        + "			,0 AS `TotalInvoices` "
                        + "			,0 AS `TotalReceipts`"
                        + "			,0 AS `TotalCashReceived`"
                        + "			,0 AS `TotalPaidToBank`"
                        + "			,0 AS `TotalCreditJournals` "
                        + "			,0 AS `TotalDebitJournals` "
                        + "			,ifnull(sum( `Amount` ) ,0) AS `TotalExpenses`"
                        + "			,0 AS `TotalExpensesBank` "
                        + "			,0 AS `TotalBankedCash` "
                        + "			,0 AS `TotalBankWithdrawn`"
                        + "			"
                        + "			FROM `expensies`"
                        + "			where `Approved`=1 and `FundFrom`=0 " + dateFilterDateTime
                        + "			"
                        + "			"
                        + "			GROUP BY `Currency`"
                        + "			"
                        + "			"
                        + "			union SELECT "
                        + "					"
                        + "			`Currency`"
                        + "                       ,`ID`"
                        + "			,0 AS `TotalInvoices` "
                        + "			,0 AS `TotalReceipts`"
                        + "			,0 AS `TotalCashReceived`"
                        + "			,0 AS `TotalPaidToBank`"
                        + "			,0 AS `TotalCreditJournals` "
                        + "			,0 AS `TotalDebitJournals` "
                        + "			,0 AS `TotalExpenses` "
                        + "			,ifnull(sum( `Amount` ) ,0) AS `TotalExpensesBank`"
                        + "			,0 AS `TotalBankedCash` "
                        + "			,0 AS `TotalBankWithdrawn`"
                        + "			"
                        + "			FROM `expensies`"
                        + "			where `Approved`=1 and `FundFrom`=1 " + dateFilterDateTime
                        + "			"
                        + "			"
                        + "			GROUP BY `Currency`"
                        + "			"
                        + "			union SELECT	"
                        + "					"
                        + "			`Currency`"
                        + "                       ,`ID`"
                        + "			,0 AS `TotalInvoices` "
                        + "			,0 AS `TotalReceipts`"
                        + "			,0 AS `TotalCashReceived`"
                        + "			,0 AS `TotalPaidToBank`"
                        + "			,0 AS `TotalCreditJournals` "
                        + "			,0 AS `TotalDebitJournals` "
                        + "			,0 AS `TotalExpenses`"
                        + "			,0 AS `TotalExpensesBank` "
                        + "			, ifnull(sum( `Amount` ) ,0) AS `TotalBankedCash`"
                        + "			,0 AS `TotalBankWithdrawn` 			"
                        + "			FROM `bankedcash`"
                        + "			where 1 >0 " + dateFilterBankedCash
                        + "			"
                        + "			"
                        + "			GROUP BY `Currency`"
                        + "			"
                        + "			union SELECT	"
                        + "					"
                        + "			`Currency`"
                        + "                       ,`ID`"
                        + "			,0 AS `TotalInvoices` "
                        + "			,0 AS `TotalReceipts`"
                        + "			,0 AS `TotalCashReceived`"
                        + "			,0 AS `TotalPaidToBank`"
                        + "			,0 AS `TotalCreditJournals` "
                        + "			,0 AS `TotalDebitJournals` "
                        + "			,0 AS `TotalExpenses`"
                        + "			,0 AS `TotalExpensesBank` "
                        + "			,0 AS `TotalBankedCash`"
                        + "			,ifnull(sum( `Amount` ) ,0) AS `TotalBankWithdrawn` 			"
                        + "			FROM `bankwithdraws`"
                        + "			where 1 >0 " + dateFilterBankWithdraw
                        + "			"
                        + "			"
                        + "			GROUP BY `Currency`"
                        + "			"
                        + "			) as `Data` GROUP BY `Data`.`Currency`	  ";

                // QueryLevel1 is the query text unchanged.
                String QueryLevel1 = ""
                        + ""
                        + query
                        + "";

                // If no source table has any entry for this day, the loop below writes no row for
                // the day.
                rs = db.executeQuery(QueryLevel1);

                int total_counter = 0;

                while (rs.next()) {

                    total_counter += 1;

                    // The balance uses cash only: cash received minus cash expenses minus cash
                    // paid into the bank; bank-funded expenses and withdrawals are not part of it.
                    // Example: 500 - 120 - 300 = 80.
                    double TotalBalance = rs.getDoubleValue("TotalCashReceived") - rs.getDoubleValue("TotalExpenses") - rs.getDoubleValue("TotalBankedCash");
                    // BBF stays 0.0 when BBF/BCD is not allowed; in that case the extra cells are
                    // not written.
                    double BBF = 0.0;

                    if (us.isBBFBCDAllowed()) {
                        // Sums daily_bbf for the same date, the row's currency (read as an int)
                        // and the same location condition, so with several matching rows the BBF
                        // values are added up. ifnull makes the result 0 when nothing matches.
                        QueryResult rs5 = db.executeQuery("select ifnull(sum(`BBF`),0) as `BBF`, ifnull(SUM(`BCD`),0) as `BCD` from `daily_bbf` where `Date`='" + sDatetime_Follow + "' and `Currency`='" + rs.getInt("Currency") + "' " + LocationFilter);
                        rs5.next();
                        BBF = rs5.getDouble("BBF");
                        rs5.close();
                    }

                    // One row per currency for the day. Each amount links to its detail page for
                    // that single day (startDate equals stopDate), with the same PaymentMode, Type
                    // or FundFrom value as the query branch that made the figure. The last cell,
                    // under the BCD heading, is the balance plus BBF; for example 80 + 20 = 100.
                    writeText(out, " <tr class=\"" + stripedName[stripedOn] + " trshown\">\n"
                        + "						 <td>" + DayName + "</td>\n"
                        + "						<td>" + us.getCurrencyEntity(rs.getInt("Currency")) + "</td>\n"
                        + "						<td><a href='Sales_InvoiceView.jsp?autosubmit=1&startDate=" + sDatetime_Follow + "&stopDate=" + sDatetime_Follow + "' title='View Details'>" + formatNumberWithDigits(rs.getString("TotalInvoices"), 2) + "</a></td>\n"
                        + "						<td><a href='Sales_ReceiptView.jsp?autosubmit=1&startDate=" + sDatetime_Follow + "&stopDate=" + sDatetime_Follow + "' title='View Details'>" + formatNumberWithDigits(rs.getString("TotalReceipts"), 2) + "</a></td>\n"
                        + "                                              <td><a href='Sales_ReceiptView.jsp?autosubmit=1&PaymentMode=0&startDate=" + sDatetime_Follow + "&stopDate=" + sDatetime_Follow + "' title='View Details'>" + formatNumberWithDigits(rs.getString("TotalCashReceived"), 2) + "</a></td>\n"
                        + "                                              <td><a href='Sales_ReceiptView.jsp?autosubmit=1&PaymentMode=1&startDate=" + sDatetime_Follow + "&stopDate=" + sDatetime_Follow + "' title='View Details'>" + formatNumberWithDigits(rs.getString("TotalPaidToBank"), 2) + "</a></td>\n"
                        + "						<td><a href='Sales_JournalView.jsp?autosubmit=1&Type=1&startDate=" + sDatetime_Follow + "&stopDate=" + sDatetime_Follow + "' title='View Details'>" + formatNumberWithDigits(rs.getString("TotalCreditJournals"), 2) + "</a></td>\n"
                        + "						<td><a href='Sales_JournalView.jsp?autosubmit=1&Type=0&startDate=" + sDatetime_Follow + "&stopDate=" + sDatetime_Follow + "' title='View Details'>" + formatNumberWithDigits(rs.getString("TotalDebitJournals"), 2) + "</a></td>\n"
                        + "						<td><a href='Fin_ExpenseView.jsp?autosubmit=1&FundFrom=0&startDate=" + sDatetime_Follow + "&stopDate=" + sDatetime_Follow + "' title='View Details'>" + formatNumberWithDigits(rs.getString("TotalExpenses"), 2) + "</a></td>\n"
                        + "                                              <td><a href='Fin_ExpenseView.jsp?autosubmit=1&FundFrom=1&startDate=" + sDatetime_Follow + "&stopDate=" + sDatetime_Follow + "' title='View Details'>" + formatNumberWithDigits(rs.getString("TotalExpensesBank"), 2) + "</a></td>\n"
                        + "						<td><a href='Fin_BankedCashView.jsp?autosubmit=1&startDate=" + sDatetime_Follow + "&stopDate=" + sDatetime_Follow + "' title='View Details'>" + formatNumberWithDigits(rs.getString("TotalBankedCash"), 2) + "</a></td>\n"
                        + "                                              <td><a href='Fin_BankWithdrawView.jsp?autosubmit=1&startDate=" + sDatetime_Follow + "&stopDate=" + sDatetime_Follow + "' title='View Details'>" + formatNumberWithDigits(rs.getString("TotalBankWithdrawn"), 2) + "</a></td>\n"
                        + "                                              <td>" + formatDoubleWithDigits(TotalBalance, 2) + "</td>\n"
                        + (us.isBBFBCDAllowed() ? "                                          	<td>" + formatDoubleWithDigits(BBF, 2) + "</td>\n"
                                + "                                              <td>" + formatDoubleWithDigits(TotalBalance + BBF, 2) + "</td>\n" : "")
                        + "						</tr>       ");

                }
                // Closed after all currency rows of the day are written, before the next day
                // reuses rs.
                rs.close();
            }
        }

        // The table is closed even when no rows were written; the table carries the class
        // "removeifemptybody" for that case.
        writeText(out, " </tbody>\n"
                + "    \n"
                + "               </table>  \n");

    }

    // Doubles each backslash and then each single quote, for values placed inside single-quoted
    // SQL text. Neither replacement adds the other's character, so the order gives the same result
    // either way. Example: O'Brien\ becomes O''Brien\\.
    private static String escapeSqlString(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    // Returns a fixed text description of the page for the servlet container.
    @Override
    public String getServletInfo() {
        return "Servlet/Page Reports_PeriodicFsummaryDetails";
    }

}
