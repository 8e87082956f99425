/*
 * Renders a product-by-customer sales control report chosen by the outputMode request attribute.
 * Mode 0 prints the filter form, whose results load into a div; mode 1 builds and prints the grid
 * for the selected products. The grid is a 2D string table with product names in row 0 and each
 * customer's quantity sold in rows 1 onward. A separator row and four summary rows follow: intake,
 * sold, difference and bin. The prods and custs arrays mirror the table's columns and rows, so
 * each aggregate query result is placed by looking up its IDs there. The ProductID input is
 * reduced to a numeric list by toIdList before it is put into SQL.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This Page  Allows watching the Sales Report an Summary	
 */
@WebServlet(name = "StockSalesConrolReport", urlPatterns = {"/StockSalesConrolReport", "/StockSalesConrolReport.jsp", "/StockSalesConrolReport.php"})
public class StockSalesControlReportServlet extends BaseServlet {

    @Override
    public void renderPage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
        String actioninput = "";
        String sql = "";//save sql string
        String sql2 = "";//save sql string #2
        String preID = getInstanceId(request); //this is common id String to secure and make this instance js ids unique to prvent ID conflicts(for ajax referencess)
        String[][] PageDataText = null;
        PrintWriter out = response.getWriter();
        initResponse(request, response);
        loadUserContext(request, response, session, db);

        //verify system if access is granted
        actioninput = "148";
        verifyAccess(request, response, session, db, actioninput,true);

        // Any mode other than 0 or 1 writes nothing.
        switch (toInt(request.getAttribute("outputMode").toString())) {
            //\\===================================================================================START INITIAL FORM
            case 0:

                //====================================================================================START page view section
                beginReport(request, response);
                writePageHeader(request, response, session, db);
                write(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span> Product Sales Control Report</h1>\n");
                writeMessages(request, response, session);
                writeErrors(request, response, session);
                // The form targets the preID datatarget div printed below, so the mode 1 grid
                // appears inside this page.
                write(out, "<form  method=\"post\" class=\"right\" target=\"" + preID + "datatarget\" dataType=\"html\">\n");
                writeCurrencyFields(out, session, preID);
                writeFilterFields(request, response);
                write(out, "                         <label class=\"hideonprint\">Select Prefered Product(s):\n"
                        + "                            <input class=\"PopupControl valid multiselect\" popupclass=\"productpicker2\"   name=\"ProductID\" type=\"text\"   readonly=\"readonly\" errmsg=\"Select the product(s) you want to view\" />                                            </label>\n"
                        + "  <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n"
                        + "  \n"
                        + "</form>\n"
                        + " <div id=\"" + preID + "datatarget\" class=\"datatarget\"> </div> \n");
                //======================================================================================end page view section
                writePageFooter(request, response, session, db);
                break;
            //==================================================================================START AJAX FORM
            case 1: {
                //get input data required
                String startDate = getStartDate(request);
                String stopDate = getStopDate(request);
                String LocationID = getLocationFilter(request, response, session, db);
                String ProductID = getCleanParameter(request, "ProductID");

                // With no products chosen, or none surviving toIdList, mode 1 breaks out and
                // writes no output.
                if (isEmpty(ProductID)) {
                    break;
                }
                ProductID = toIdList(ProductID);
                if (isEmpty(ProductID)) {
                    break;
                }

                sql = " select `ID`, `Name` from `products` where 1>0 ";
                if (isNotEmpty(ProductID)) {
                    sql += " and `ID` in (" + ProductID + ")";
                } else {
                    sql += " and `Status`=1";
                }
                sql2 = sql + " order by `ID` asc";
                // retrieve list of products
                QueryResult rctRset = db.executeQuery(sql2);
                // plen is the number of product columns, counted before the rows are read.
                int plen = db.getRowCount(rctRset);

                sql = " select `ID`, concat(`customers`.`Title`,IFNULL(concat(' ',`customers`.`FirstName`),''),' ',`customers`.`LastName`) as `Name` from `customers`  ";
                // retrieve list of customers
                QueryResult cRset = db.executeQuery(sql);
                // For example, with 3 customers clen is 4: customers fill rows 1–3, and row 4 is
                // the "-" separator.
                int clen = db.getRowCount(cRset) + 1;//one extra row for the separator

                //insert data into table
                String proIDs = "";
                int[] prods = new int[plen + 1];//start with an extra dimension
                // Rows are the header, the customers, the separator and four summary rows, so
                // clen+5. With clen 4 the summaries land at rows 5–8. Column 0 holds labels and
                // columns 1..plen hold products.
                String[][] table = new String[clen + 5][plen + 1];
                int i = 0;
                int j = 0;

                table[0][0] = "Names";

                table[clen][0] = "-";

                table[clen + 1][0] = "Total Qty Stock Intaked";
                table[clen + 2][0] = "Total Qty Sold";
                table[clen + 3][0] = "Difference";

                table[clen + 4][0] = "Total Qty in Bin(Resalable or Damaged)";

                // save products in array
                prods[0] = -1;//shift forward a dimension
                while (rctRset.next()) {
                    j++;
                    proIDs += "," + rctRset.getString("ID");
                    prods[j] = rctRset.getInt("ID");
                    table[0][j] = rctRset.getString("Name");
                }
                proIDs = stripLeading(proIDs, ',');

                // save customers in array
                int[] custs = new int[clen + 1];//start with an extra dimension
                i = 0;
                custs[0] = -1;//shift forward a dimension
                while (cRset.next()) {
                    i++;
                    custs[i] = cRset.getInt("ID");
                    table[i][0] = cRset.getInt("ID") + " : " + cRset.getString("Name");
                }
                closeResult(rctRset);
                closeResult(cRset);
                // draw empty table data
                for (i = 1; i <= clen + 3; i++) {
                    for (j = 1; j <= plen; j++) {
                        table[i][j] = " ";
                    }

                }

                // fetch quantities sold per customer and product
                Map where3 = new HashMap();
                String DateField = "DateTime";
                if (isNotEmpty(startDate)) {
                    where3.put("startDate", startDate);
                }
                if (isNotEmpty(stopDate)) {
                    where3.put("stopDate", stopDate);
                }
                if (isNotEmpty(DateField)) {
                    where3.put("DateObject", DateField);
                }
                if (isNotEmpty(LocationID)) {
                    where3.put("LocationID", LocationID);
                }
                if (isNotEmpty(proIDs)) {
                    where3.put("ProductIDs", proIDs);
                }
                // These three keys are then set unconditionally, so they are present in the map
                // even when the dates are empty.
                where3.put("startDate", startDate);
                where3.put("stopDate", stopDate);
                where3.put("DateObject", DateField);
                sql = "SELECT Sum(`Qty`) as `Qty`, "
                        + SqlBuilder.buildProductItemsSql(false, false, where3);
                sql2 = sql + " group by `CustomerID`, `stocks`.`PID`";
                rctRset = db.executeQuery(sql2);

                String DataValue;
                while (rctRset.next()) {
                    DataValue = formatAmount(rctRset.getAmount("Qty"), 2);

                    i = indexOfInt(custs, rctRset.getInt("CustomerID"));
                    j = indexOfInt(prods, rctRset.getInt("ProductID"));
                    // A cell is written only when both the customer and the product are found at a
                    // positive index. Sales for customers or products outside the arrays are
                    // dropped.
                    if (j > 0 && i > 0) {
                        table[i][j] = DataValue;
                    }
                }
                closeResult(rctRset);

                // totals of stock intake
                where3.clear();//remove old ones
                if (isNotEmpty(LocationID)) {
                    where3.put("LocationID", LocationID);
                }
                if (isNotEmpty(proIDs)) {
                    where3.put("ProductIDs", proIDs);
                }
                if (isNotEmpty(startDate)) {
                    where3.put("startDate", startDate);
                }
                if (isNotEmpty(stopDate)) {
                    where3.put("stopDate", stopDate);
                }

                // Intake totals are dated by purchase date, while the sales queries use DateTime.
                DateField = "DatePurchased";

                where3.put("startDate", startDate);
                where3.put("stopDate", stopDate);
                where3.put("DateObject", DateField);
                sql = "SELECT Sum(`Qty`) as `Qty`,`ProductID` , "
                        + SqlBuilder.buildStockIntakeQuery(session.getSetting("StockIntakeEditLimit"), where3);
                sql2 = sql + " group by  `ProductID`";
                rctRset = db.executeQuery(sql2);

                while (rctRset.next()) {
                    j = indexOfInt(prods, rctRset.getInt("ProductID"));
                    DataValue = formatAmount(rctRset.getAmount("Qty"), 2);
                    // Intake is copied into the difference row too, so a product with no positive
                    // sales shows difference equal to intake.
                    table[clen + 1][j] = DataValue;
                    table[clen + 3][j] = DataValue;
                }
                closeResult(rctRset);

                // totals sold per product and the difference to the intake
                where3.clear();//remove old ones
                DateField = "DateTime";
                if (isNotEmpty(startDate)) {where3.put("startDate", startDate);}
                if (isNotEmpty(stopDate)) {where3.put("stopDate", stopDate);}
                if (isNotEmpty(DateField)) {where3.put("DateObject", DateField);}
                if (isNotEmpty(LocationID)) {where3.put("LocationID", LocationID);}
                if (isNotEmpty(proIDs)) {where3.put("ProductIDs", proIDs);}
                where3.put("startDate", startDate);
                where3.put("stopDate", stopDate);
                where3.put("DateObject", DateField);

                sql = "SELECT Sum(`Qty`) as `Qty`," + SqlBuilder.buildProductItemsSql(false, false, where3);
                sql2 = sql + " group by  `stocks`.`PID`";
                rctRset = db.executeQuery(sql2);
                while (rctRset.next()) {
                    // Non-positive sold totals are skipped, leaving that product's sold cell blank
                    // and its difference at the intake value.
                    if (rctRset.getAmount("Qty") <= 0.0) {
                        continue;
                    }
                    j = indexOfInt(prods, rctRset.getInt("ProductID"));
                    DataValue = formatAmount(rctRset.getAmount("Qty"), 2);

                    table[clen + 2][j] = DataValue;
                    //total
                    double valDueBal = 0;
                    double docobal = 0;

                    // The intake and sold cells hold formatted text, so cleanNumber strips
                    // formatting before the subtraction. For example, intake 120 and sold 45 give
                    // a difference of 75.
                    docobal = toDouble(cleanNumber(table[clen + 1][j]));
                    valDueBal = toDouble(cleanNumber(table[clen + 2][j]));
                    table[clen + 3][j] = formatAmount(docobal - valDueBal, 2);
                }
                closeResult(rctRset);

                //totals in bincard
                DateField = "DateTime";
                // where3 is not cleared here, so the bin query keeps the ProductIDs and LocationID
                // filters set for the sales totals.
                where3.put("startDate", startDate);
                where3.put("stopDate", stopDate);
                where3.put("DateObject", DateField);

                sql = "SELECT Sum(`Qty`) as `Qty`,`PID` as `ProductID` , " + SqlBuilder.stockBinQuery(where3);
                sql2 = sql + " group by  `PID`";
                rctRset = db.executeQuery(sql2);
                while (rctRset.next()) {
                    j = indexOfInt(prods, rctRset.getInt("ProductID"));
                    DataValue = formatAmount(rctRset.getAmount("Qty"), 2);

                    table[clen + 4][j] = DataValue;
                }
                closeResult(rctRset);

                //====================================================================================START page view section
                PageDataText = buildTable(table);

                // Writes the table built from the grid.
                writeTableFull(out, PageDataText, true, true, 3);
                //======================================================================================end page view section
                break;
            }
            //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~END AJAX FORM
            default:
                break;
        }
    }

    // Splits on commas, trims each part and keeps only parts that parse as a long, rejoined with
    // commas. The parsed value is appended, so " 3, x,007" becomes "3,7". Input with no valid
    // number returns an empty string, which the caller treats as no selection.
    private static String toIdList(String ids) {
        StringBuilder list = new StringBuilder();
        for (String part : ids.split(",")) {
            String id = part.trim();
            if (id.isEmpty()) {
                continue;
            }
            try {
                long value = Long.parseLong(id);
                if (list.length() > 0) {
                    list.append(',');
                }
                list.append(value);
            } catch (NumberFormatException e) {
                // ignore entries that are not product ids
            }
        }
        return list.toString();
    }

    @Override
    public String getServletInfo() {
        // Returns a fixed description string for the servlet container.
        return "Servlet/Page StockSalesConrolReport";
    }
}
