/*
 * Builds an HTML statistics table for a dashboard panel and writes it straight to the response.
 * After the session and access checks, each section is guarded by a checkAccessCode or
 * checkAnyAccessCode call, and some also by a product-type test on the session. A section counts
 * all rows of one table, then runs a grouped query over rows later than a cutoff computed in SQL
 * and prints up to five ranked rows in a nested table. One parity counter, shared by all sections,
 * picks the "odd" or "even" class for every row, so striping carries on from one section into the
 * next.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet/Page Dash Reports.
 */
@WebServlet(name = "Dash_GenStatistics", urlPatterns = {"/Dash_GenStatistics",
                                                                                        "/Dash_GenStatistics.jsp",
                                                                                        "/Dash_GenStatistics.php"})
public class DashGenStatistics extends BaseServlet {

    /**
     * Renders the general statistics dashboard panel.
     *
     * @param g_oDatabase the database connection
     * @param g_oSession the user session
     */
    @Override
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection g_oDatabase, UserSession g_oSession) throws Exception {
        // Appended to each ranked query just before its GROUP BY and to each ranked heading; it
        // holds the empty string on every path through this method, so neither the SQL nor the
        // headings change.
        String l_sFileDataSource = "";
        // Holds the SQL of the current query and is reassigned before each one. The exception is
        // the first users count, which appends its current value; that value is empty on every
        // path at that point.
        String l_sQueryField = "";
        // Index into l_asTableRowClass, flipped between 0 and 1 before each total row and each
        // ranked row; heading rows reuse it unflipped.
        int l_iTableRowNumberParity;
        String[] l_asTableRowClass;

        getElementPrefix(request);

        // Obtained before any markup is printed; every g_sPrintLine call below writes through this
        // same writer.
        PrintWriter l_oOutput = response.getWriter();

        // Runs before the session check and before any table markup is written.
        g_Start(request, response);

    // Dashboard header
    // --------------------------------------------------------------------------------------------------------------
        validateSessionAt(request, response, g_oSession, g_oDatabase, 2);

        // The boolean result of this check is not tested, unlike every later check. The last
        // argument here is true, while every other check in this method passes false.
        checkAccessCode(request, response, g_oSession, g_oDatabase, "45", false, true);

        if(checkAccessCode(request, response, g_oSession, g_oDatabase, "35", false, false)) {
            l_sQueryField = "";
            l_sFileDataSource = "";
        }
    // - Row class names (odd or even)
    // --------------------------------------------------------------------------------------------------------------
        l_iTableRowNumberParity = 0;
        // Index 0 gives "odd" and 1 gives "even". The counter starts at 0 and is flipped before a
        // row is printed, so the first total row gets "even".
        l_asTableRowClass = new String[]{"odd", "even"};

    // - Page header
    // --------------------------------------------------------------------------------------------------------------
        g_sPrintLine(l_oOutput, "\t\t<table      >  \n"
                                                                        + "    <thead>\n"
                                                                        + "    \t <tr >\t\t\t\t\n"
                                                                        + "          <th scope=\"col\" ></th>\n"
                                                                        + "          <th scope=\"col\"  ></th>\n"
                                                                        + "            </tr> \n"
                                                                        + "        </thead>\n"
                                                                        + "        <tbody>\n");



        // Users section: a total row, a heading row, then the five users with the most act_log
        // entries since the cutoff.
        if(checkAccessCode(request, response, g_oSession, g_oDatabase, "21", false, false)) {
            QueryResult l_oTablesResults;
            // l_sQueryField is empty here on every path, so the statement counts every row of
            // users with no filter.
            l_sQueryField = "SELECT count(*) as `data` from `users`" + l_sQueryField;
            l_oTablesResults = g_oDatabase.query(l_sQueryField);
            // COUNT(*) without GROUP BY always returns exactly one row, so next() is called
            // without testing its result before "data" is read.
            l_oTablesResults.next();

            // Flips the parity for the total row. From the starting value 0 it becomes 1, so this
            // row is "even".
            if(l_iTableRowNumberParity == 1)
                l_iTableRowNumberParity = 0;
            else
                l_iTableRowNumberParity = 1;

            // Display total users
            g_sPrintLine(l_oOutput, " <tr class=\" " + l_asTableRowClass[l_iTableRowNumberParity] + "\">\n"
                                                            + "                        <td>Total  " + g_oSession.getUserLabel() + ":\n"
                                                            + "                        </td>\n"
                                                            + "                        <td> " + l_oTablesResults.getString("data") + "</td>\n"
                                                            + "                    </tr>\n");

            // The heading takes the parity of the total row without flipping it, so both rows
            // share one class. It also opens the nested table that the loop fills and that the
            // print after the loop closes.
            g_sPrintLine(l_oOutput, "                    <tr class=\" " + l_asTableRowClass[l_iTableRowNumberParity] + "\">\n"
                                    + "                        <td colspan=\"2\">5 Most Active  " + g_oSession.getUserLabel() + "s(This Month)" + l_sFileDataSource + "\n"
                                    + "                        </td>\n"
                                    + "\n"
                                    + "                    </tr>\n"
                                    + "                    <tr><td colspan=\"2\" style=\"padding-left:20px;\">\n"
                                    + "                     <table     >\n");

            // Counts act_log rows per user, joining users on UID and staff on StaffID, so a user
            // with no matching staff row drops out. The cutoff is one month before the last day of
            // this month; MySQL clamps that to the last day of the previous month, and the strict
            // > compares against midnight of that date. Ordering by the count, descending, with
            // LIMIT 5 keeps the five highest; ties at the cut are settled by the database.
            l_sQueryField = "SELECT count(*) as `Event`,`act_log`.`UserID`,`FirstName`,`LastName` " +
            "FROM `act_log`,`users`,`staff` "
            + "  where "
            + "   `act_log`.`DateTime`>DATE_SUB(LAST_DAY(NOW()), INTERVAL 1 MONTH) "
            + "and    `act_log`.`UserID` =`users`.`UID` and `users`.`StaffID`=`staff`.`ID` "
            + l_sFileDataSource + " group by `UserID` order by `Event` desc limit 5";

            // Unlike the count queries, this result may be empty. The loop then prints nothing,
            // and the nested table is still closed after it.
            l_oTablesResults = g_oDatabase.query(l_sQueryField);

            // Display most active users
            while(l_oTablesResults.next()) {
                // Ranked rows carry on the shared alternation: after a heading at parity 1, the
                // rows come out "odd", "even", "odd" and so on.
                if(l_iTableRowNumberParity == 1)
                    l_iTableRowNumberParity = 0;
                else
                    l_iTableRowNumberParity = 1;

                // ID and names come from the database and pass through htmlEncode. A null value
                // comes back as null and turns into the text "null" when concatenated.
                g_sPrintLine(l_oOutput, " <tr class=\" " + l_asTableRowClass[l_iTableRowNumberParity] + "\">\n"
                                                                + "                        <td> " + htmlEncode(l_oTablesResults.getString("UserID")) + "</td>\n"
                                                                + "                        <td> " + htmlEncode(l_oTablesResults.getString("LastName")) + " " + htmlEncode(l_oTablesResults.getString("FirstName")) + "</td>\n"
                                                                + "                    </tr>\n");
            }
                    // Closes the nested table and the outer cell and row opened by the heading
                    // print.
                    g_sPrintLine(l_oOutput, " </table></td></tr>");
        }


        // Because && short-circuits, the access check for code "2" is not called at all when the
        // product type is 1.
        if((g_oSession.getProductType() != 1) && checkAccessCode(request, response, g_oSession, g_oDatabase, "2", false, false)) {
            QueryResult l_oTablesResults;
            // Counts every row of services; no filter or ID test is applied, unlike the customer
            // and supplier counts.
            l_sQueryField = "SELECT count(*) as `data` FROM `services` ";

            l_oTablesResults = g_oDatabase.query(l_sQueryField);
            // A single count row always comes back, so the unchecked next() is enough before
            // "data" is read.
            l_oTablesResults.next();

            if(l_iTableRowNumberParity == 1)
                l_iTableRowNumberParity = 0;
            else
                l_iTableRowNumberParity = 1;

            // The count is printed as returned, without htmlEncode; only the ranked text columns
            // are escaped.
            g_sPrintLine(l_oOutput, " <tr class=\" " + l_asTableRowClass[l_iTableRowNumberParity] + "\">\n"
                                                                + "                        <td>Total " + g_oSession.getServiceLabel() + ":\n"
                                                                + "                        </td>\n"
                                                                + "                        <td> " + l_oTablesResults.getString("data") + "</td>\n"
                                                                + "                    </tr>\n");


            // Ranks services by the number of servicesitems rows on invoices since the cutoff, so
            // each line counts once whatever its quantity or amount. Rows are linked through
            // InvoiceID to invoice and through ServiceID to services.
            l_sQueryField = "SELECT count(*) as `Event`,`ServiceID`,`Name` "
            + "FROM `invoice`,`servicesitems`,`services` "
            + "where `invoice`.`DateTime`>DATE_SUB(LAST_DAY(NOW()), INTERVAL 1 MONTH)  and `servicesitems`.`InvoiceID`=`invoice`.`ID` and  `services`.`ID`=`servicesitems`.`ServiceID` "
            + l_sFileDataSource + " group by `ServiceID` order by `Event` desc limit 5";
            l_oTablesResults = g_oDatabase.query(l_sQueryField);

            // Printed after the ranked query has already run, unlike the users section. The
            // heading again keeps the total row's parity.
            g_sPrintLine(l_oOutput, "<tr class=\" " + l_asTableRowClass[l_iTableRowNumberParity] + "\">\n" 
                                                            + "                        <td colspan=\"2\">5 Top Selling " + g_oSession.getServiceLabel() + "s (This Month)" + l_sFileDataSource + ":\n"
                                                            + "                        </td>\n"
                                                            + "\n"
                                                            + "                    </tr>\n"
                                                            + "                     <tr><td colspan=\"2\" style=\"padding-left:20px;\">\n"
                                                            + "                     <table     >\n");

            // Display top selling services
            while(l_oTablesResults.next()) {
                if(l_iTableRowNumberParity == 1)
                    l_iTableRowNumberParity = 0;
                else
                    l_iTableRowNumberParity = 1;

                // Only this section prints a colon after the ID cell.
                g_sPrintLine(l_oOutput, " <tr class=\" " + l_asTableRowClass[l_iTableRowNumberParity] + "\">\n"
                                                                + "                        <td> " + htmlEncode(l_oTablesResults.getString("ServiceID")) + ":</td>\n"
                                                                + "                        <td> " + htmlEncode(l_oTablesResults.getString("Name")) + "</td>\n"
                                                                + "                    </tr>\n");
            }
            // Closes the nested table, cell and row opened in the heading print above.
            g_sPrintLine(l_oOutput, "    </table>\n"
                                            + "                    </td></tr>\n");
        }


        // The product, raw-material and supplier sections share this hasProductType() guard; here
        // the access check is passed the list "94,95".
        if(g_oSession.hasProductType() && checkAnyAccessCode(request, response, g_oSession, g_oDatabase, "94,95", false, false)) {
            QueryResult l_oTablesResults;
            // Counts every row of products, with no filter.
            l_sQueryField = "SELECT count(*) as `data` FROM `products` ";

            l_oTablesResults = g_oDatabase.query(l_sQueryField);
            l_oTablesResults.next();

            if(l_iTableRowNumberParity == 1)
                l_iTableRowNumberParity = 0;
            else
                l_iTableRowNumberParity = 1;

            // One print emits the total row, the heading row with the same class, and the opening
            // of the nested table.
            g_sPrintLine(l_oOutput, "<tr class=\" " + l_asTableRowClass[l_iTableRowNumberParity] + "\">\n"
                                                                + "                        <td>Total Products:\n"
                                                                + "                        </td>\n"
                                                                + "                        <td> " + l_oTablesResults.getString("data") + "</td>\n"
                                                                + "                    </tr>\n"
                                                                + "                     <tr class=\" " + l_asTableRowClass[l_iTableRowNumberParity] + "\">\n"
                                                                + "                        <td colspan=\"2\">5 Top Selling Products (This Month)" + l_sFileDataSource + ":\n"
                                                                + "                        </td>\n"
                                                                + "\n"
                                                                + "                    </tr>\n"
                                                                + "                      <tr><td colspan=\"2\" style=\"padding-left:20px;\">\n"
                                                                + "                     <table>\n");


            // Counts productsitems rows per product. Each row is joined to its invoice for the
            // date, to stocks for PID, and to products for the name, so rows whose stock or
            // product is missing are not counted.
            l_sQueryField = "SELECT count(*) as `Event`,`PID`,`Name` "
            + "FROM `productsitems`,`invoice`,`stocks`,`products` "
            + "where `invoice`.`DateTime`>DATE_SUB(LAST_DAY(NOW()), INTERVAL 1 MONTH)  and `productsitems`.`InvoiceID`=`invoice`.`ID` and `productsitems`.`StockID`=`stocks`.`ID` and `products`.`ID`=`stocks`.`PID` "
            + l_sFileDataSource + " group by `PID` order by `Event` desc limit 5";
            l_oTablesResults = g_oDatabase.query(l_sQueryField);

            // Display top selling products
            while(l_oTablesResults.next()) {
                // Continues the striping from the heading's parity, as in the other sections.
                if(l_iTableRowNumberParity == 1)
                    l_iTableRowNumberParity = 0;
                else
                    l_iTableRowNumberParity = 1;

                // Both cells are escaped; PID and Name come straight from the grouped row.
                g_sPrintLine(l_oOutput, "<tr class=\" " + l_asTableRowClass[l_iTableRowNumberParity] + "\">\n"
                                                                + "                        <td> " + htmlEncode(l_oTablesResults.getString("PID")) + "</td>\n"
                                                                + "                        <td> " + htmlEncode(l_oTablesResults.getString("Name")) + "</td>\n"
                                                                + "                    </tr>\n");
            }
            // Closes the nested table, cell and row opened with the heading.
            g_sPrintLine(l_oOutput, "  </table>\n"
                                            + "                   </td> </tr>\n");
        }


        // Raw materials section: the same product-type guard, with the access list "120,121".
        if(g_oSession.hasProductType() && checkAnyAccessCode(request, response, g_oSession, g_oDatabase, "120,121", false, false)) {
            QueryResult l_oTablesResults;
            // Counts every row of rawmaterials, with no filter.
            l_sQueryField = "SELECT count(*) as `data` FROM `rawmaterials`";

            l_oTablesResults = g_oDatabase.query(l_sQueryField);
            l_oTablesResults.next();

            if(l_iTableRowNumberParity == 1)
                l_iTableRowNumberParity = 0;
            else
                l_iTableRowNumberParity = 1;

            // Total row and heading row share one parity; the nested table opened here is closed
            // after the loop.
            g_sPrintLine(l_oOutput, "<tr class=\" " + l_asTableRowClass[l_iTableRowNumberParity] + "\">\n"
                                                                + "                        <td>Total Raw Materials:\n"
                                                                + "                        </td>\n"
                                                                + "                        <td> " + l_oTablesResults.getString("data") + "</td>\n"
                                                                + "                    </tr>\n"
                                                                + "                     <tr class=\" " + l_asTableRowClass[l_iTableRowNumberParity] + "\">\n"
                                                                + "                        <td colspan=\"2\">5 Most Used Raw Materials (This Month)" + l_sFileDataSource + ":\n"
                                                                + "                        </td>\n"
                                                                + "\n"
                                                                + "                    </tr>\n"
                                                                + "                      <tr><td colspan=\"2\" style=\"padding-left:20px;\">\n"
                                                                + "                     <table>\n");


            // Counts rawmaterialsused rows per raw material. The date comes from the batch row in
            // rawmaterialsused_b, matched through BatchID = ID_, and the raw material through
            // stocks_rawm.RID.
            l_sQueryField = "SELECT count(*) as `Event`,`RID`,`Name` "
            + "FROM `rawmaterialsused`,`rawmaterialsused_b`,`stocks_rawm`,`rawmaterials` "
            + "where `rawmaterialsused_b`.`DateTime`>DATE_SUB(LAST_DAY(NOW()), INTERVAL 1 MONTH) and `rawmaterialsused`.`BatchID`=`rawmaterialsused_b`.`ID_`  and `rawmaterialsused`.`StockID`=`stocks_rawm`.`ID`  and  `rawmaterials`.`ID`=`stocks_rawm`.`RID` "
            + l_sFileDataSource + " group by `RID` order by `Event` desc limit 5";
            l_oTablesResults = g_oDatabase.query(l_sQueryField);

            // Display most used raw materials
            while(l_oTablesResults.next()) {
                // Each ranked row flips the shared parity, so striping carries on into later
                // sections.
                if(l_iTableRowNumberParity == 1)
                    l_iTableRowNumberParity = 0;
                else
                    l_iTableRowNumberParity = 1;

                g_sPrintLine(l_oOutput, "<tr class=\" " + l_asTableRowClass[l_iTableRowNumberParity] + "\">\n"
                                                                + "                        <td> " + htmlEncode(l_oTablesResults.getString("RID")) + "</td>\n"
                                                                + "                        <td> " + htmlEncode(l_oTablesResults.getString("Name")) + "</td>\n"
                                                                + "                    </tr>\n");
            }
            // Closes the nested table and its enclosing cell and row.
            g_sPrintLine(l_oOutput, "  </table>\n"
                                            + "                   </td> </tr>\n");
        }

        // Customers

        if(checkAnyAccessCode(request, response, g_oSession, g_oDatabase, "3,4", false, false)) {
            // Customers section: no product-type guard, only the access list "3,4".
            QueryResult l_oTablesResults;
            // Counts only customers with ID greater than 0, the same bound the ranked query puts
            // on CustomerID.
            l_sQueryField = "SELECT count(*) as `data` FROM `customers` where `ID`>0 ";

            l_oTablesResults = g_oDatabase.query(l_sQueryField);
            // One count row always comes back, so next() needs no test here.
            l_oTablesResults.next();

            if(l_iTableRowNumberParity == 1)
                l_iTableRowNumberParity = 0;
            else
                l_iTableRowNumberParity = 1;

            // Total and heading rows share the class chosen just above; the customer label is
            // inserted into both.
            g_sPrintLine(l_oOutput, "      \n                    <tr class=\" " + l_asTableRowClass[l_iTableRowNumberParity] + "\">\n"
                                                                + "                        <td>Total " + g_oSession.getCustomerLabel() + ":\n"
                                                                + "                        </td>\n"
                                                                + "                        <td> " + l_oTablesResults.getString("data") + "</td>\n"
                                                                + "                    </tr>\n"
                                                                + "                     <tr class=\" " + l_asTableRowClass[l_iTableRowNumberParity] + "\">\n"
                                                                + "                        <td colspan=\"2\">5 Top " + g_oSession.getCustomerLabel() + "s (This Month)" + l_sFileDataSource + ":\n"
                                                                + "                        </td>\n"
                                                                + "\n"
                                                                + "                    </tr>\n"
                                                                + "                     <tr><td colspan=\"2\" style=\"padding-left:20px;\">\n"
                                                                + "                     <table     >\n");


            // Ranks customers by money, not by invoice count: each invoice adds (Total + Vat) *
            // ToGCRate, summed per customer. Example: invoices of 100 + 15 at rate 2 and 50 + 0 at
            // rate 1 give 230 + 50 = 280. CustName joins first, middle and last names with spaces,
            // and TRIM strips the outer spaces; MySQL CONCAT yields NULL if any part is NULL.
            l_sQueryField = "SELECT sum((`Total`+`Vat`)*`ToGCRate`) as `Value`,`CustomerID`,`Title`,"
                                            + "TRIM(concat(`FirstName`,' ',`MiddleName`,' ',`LastName`)) as `CustName`,"
                                            + "`CompanyName` "
                                            + "FROM `invoice`,`customers`  "
                                            + "where   `invoice`.`DateTime`>DATE_SUB(LAST_DAY(NOW()), INTERVAL 1 MONTH) and  `customers`.`ID`=`invoice`.`CustomerID` and `CustomerID`>0 "
                                            + l_sFileDataSource + " group by `CustomerID` order by `Value` desc limit 5";

        // The summed Value only orders the rows; the loop prints the customer ID and a name, never
        // the amount.
        l_oTablesResults = g_oDatabase.query(l_sQueryField);

            // Display top customers
            while(l_oTablesResults.next()) {
                // Same shared parity flip as every other ranked row.
                if(l_iTableRowNumberParity == 1)
                    l_iTableRowNumberParity = 0;
                else
                    l_iTableRowNumberParity = 1;

                String l_sCompanyName = "";

                // Read first so the personal-name fallback below applies only when this is empty
                // by isEmpty.
                l_sCompanyName = l_oTablesResults.getString("CompanyName");

                // Fall back to the personal name when no company name is set
                if(isEmpty(l_sCompanyName))
                    l_sCompanyName = l_oTablesResults.getString("Title") + " " + l_oTablesResults.getString("CustName");

                // Whichever name was chosen is escaped before printing, including the
                // Title-plus-CustName fallback.
                g_sPrintLine(l_oOutput, "  <tr class=\" " + l_asTableRowClass[l_iTableRowNumberParity] + "\">\n"
                                                                + "                        <td> " + htmlEncode(l_oTablesResults.getString("CustomerID")) + "</td>\n"
                                                                + "                        <td> " + htmlEncode(l_sCompanyName) + "</td>\n"
                                                                + "                    </tr>\n");
            }
            // Closes the nested table and its enclosing cell and row.
            g_sPrintLine(l_oOutput, " </table></td> </tr>");
        }


        // Suppliers

        if(g_oSession.hasProductType() && checkAnyAccessCode(request, response, g_oSession, g_oDatabase, "107,108", false, false)) {
            // Suppliers section: the product-type guard with the access list "107,108".
            QueryResult l_oTablesResults;
            // Counts only suppliers with ID greater than 0.
            l_sQueryField = "SELECT count(*) as `data` FROM `suppliers` where `ID`>0 ";

            l_oTablesResults = g_oDatabase.query(l_sQueryField);
            // A single count row always comes back, so next() is not tested.
            l_oTablesResults.next();

            if(l_iTableRowNumberParity == 1)
                l_iTableRowNumberParity = 0;
            else
                l_iTableRowNumberParity = 1;

            // The heading reuses the total row's class and opens the nested table filled below.
            g_sPrintLine(l_oOutput, "  <tr class=\" " + l_asTableRowClass[l_iTableRowNumberParity] + "\">\n"
                                                                + "                        <td>Total " + g_oSession.getSupplierLabel() + "s:\n"
                                                                + "                        </td>\n"
                                                                + "                        <td> " + l_oTablesResults.getString("data") + "</td>\n"
                                                                + "                    </tr>\n"
                                                                + "                    <tr class=\" " + l_asTableRowClass[l_iTableRowNumberParity] + "\">\n"
                                                                + "                        <td colspan=\"2\">5 Highest Rate " + g_oSession.getSupplierLabel() + "(This Month)" + l_sFileDataSource + ":</td>\n"
                                                                + "\n"
                                                                + "                    </tr>\n"
                                                                + "                     <tr><td colspan=\"2\" style=\"padding-left:20px;\">\n"
                                                                + "                     <table     >\n");

            // Stock intakes of products and raw materials, combined per supplier
            l_sQueryField = "select sum(`Event`) as `Event`, `SupplierID`,`CompanyName` "
            + "from "
            + " (SELECT count(*) as `Event`, `SupplierID`,`CompanyName` "
            + "FROM `stockintakes`,`stockintakes_b`,`suppliers` "
            + "where    `stockintakes_b`.`DatePurchased`>DATE_SUB(LAST_DAY(NOW()), INTERVAL 1 MONTH)  and `stockintakes`.`BatchID`=`stockintakes_b`.`ID_`  "
            + "  and `suppliers`.`ID`=`stockintakes_b`.`SupplierID` "
            + l_sFileDataSource + " group by `SupplierID`"

            + " union all select count(*) as `Event`, `SupplierID`,`CompanyName` "
            + "FROM `stockintakes_rawm`,`stockintakes_rawm_b`,`suppliers` "
            + "where " 
            + "  `stockintakes_rawm_b`.`DatePurchased`>DATE_SUB(LAST_DAY(NOW()), INTERVAL 1 MONTH) "
            + " and `stockintakes_rawm`.`BatchID`=`stockintakes_rawm_b`.`ID_` "
            + "  and `suppliers`.`ID`=`stockintakes_rawm_b`.`SupplierID` "
            + l_sFileDataSource + " group by `SupplierID`"
            + "   ) as `thetable`"
            + "   group by `SupplierID` order by `Event` desc limit 5";

            // Each inner query counts intake rows per supplier, taking the date DatePurchased from
            // the batch table matched by BatchID = ID_. The outer query sums the two counts.
            // Example: 3 product intakes and 2 raw-material intakes give inner rows 3 and 2,
            // summed to 5. UNION ALL keeps both rows even when they are identical (same count, ID
            // and name); plain UNION would merge them into one and halve that supplier's total.
            l_oTablesResults = g_oDatabase.query(l_sQueryField);

            // Display suppliers
            while(l_oTablesResults.next()) {
                // Flips the shared parity before each supplier row.
                if(l_iTableRowNumberParity == 1)
                    l_iTableRowNumberParity = 0;
                else
                    l_iTableRowNumberParity = 1;

                // Both cells come from the outer grouped row and are escaped.
                g_sPrintLine(l_oOutput, "  <tr class=\" " + l_asTableRowClass[l_iTableRowNumberParity] + "\">\n"
                                                                + "                        <td> " + htmlEncode(l_oTablesResults.getString("SupplierID")) + "</td>\n"
                                                                + "                        <td> " + htmlEncode(l_oTablesResults.getString("CompanyName")) + "</td>\n"
                                                                + "                    </tr>\n");
            }
            // Closes the nested suppliers table, cell and row.
            g_sPrintLine(l_oOutput, "</table></td> </tr>");
        }
        // Runs whichever sections were shown, so the outer table and tbody opened in the page
        // header are closed even when no section ran.
        g_sPrintLine(l_oOutput, " </tbody>\n"
                                     + "    \n"
                                     + "               </table>  \n");
    }

    /**
     * Encodes text for output inside HTML content or attribute values.
     *
     * @param p_sText the text to encode
     * @return the encoded text, or null when the text is null
     */
    private static String htmlEncode(String p_sText) {
        // Returns null, not an empty string, so a caller that concatenates the result prints the
        // text "null".
        if(p_sText == null)
            return null;
        // The capacity is the input length, the smallest possible output. Each escaped character
        // grows it; one '&' becomes the five characters "&amp;".
        StringBuilder l_oEncoded = new StringBuilder(p_sText.length());
        // Works one char at a time, so text that is already escaped gets escaped again: "&amp;"
        // becomes "&amp;amp;". The order of the cases has no effect.
        for(char l_cChar : p_sText.toCharArray()) {
            switch(l_cChar) {
                // Example: "a<b & c" becomes "a&lt;b &amp; c", 14 chars from the original 7.
                case '&': l_oEncoded.append("&amp;"); break;
                case '<': l_oEncoded.append("&lt;"); break;
                case '>': l_oEncoded.append("&gt;"); break;
                case '"': l_oEncoded.append("&quot;"); break;
                // Escaping both quote kinds lets the result sit inside attribute values quoted
                // with either mark.
                case '\'': l_oEncoded.append("&#39;"); break;
                // Every other char is copied as is, including both halves of a surrogate pair, so
                // characters outside the BMP survive unchanged.
                default: l_oEncoded.append(l_cChar);
            }
        }
        // For input with nothing to escape, the result equals the input, and the builder never
        // grows past its initial capacity.
        return l_oEncoded.toString();
    }

    /**
     * Returns servlet information.
     *
     * @return the servlet information
     */
    @Override
    public String getServletInfo() {
        // Returned to the container as this servlet's description.
        return "Servlet/Page Dash Reports";
    }
}
