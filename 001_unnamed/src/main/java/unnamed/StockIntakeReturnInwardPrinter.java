/*
 * Renders a printable returned-inwards document for a return batch. It shows a header with
 * customer, warehouse, optional location, remarks, batch reference, dates and registering user,
 * then an item table with quantity and amount totals. Rows come from the shared returned-intake
 * query, filtered by batch reference, batch ID and the locations the user may view. The first row
 * supplies the header fields, then the cursor is rewound so the item loop covers every row, the
 * first included. Layout 0 places the two header tables side by side in one outer table; other
 * layouts stack them.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "StockIntakeReturnInwardPrinter", urlPatterns = {"/StockIntakeReturnInwardPrinter",
    "/StockIntakeReturnInwardPrinter.jsp", "/StockIntakeReturnInwardPrinter.php"})
public class StockIntakeReturnInwardPrinter extends BasePrintServlet {

    @Override
    @SneakyThrows
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection d, UserSession us) {
        String sql = "";
         initRequest(request);
        final PrintWriter out = response.getWriter();
        initResponse(request, response);
        checkSession(request, response, us, d);
        // The first check only tests for 135 or 138 without enforcing it; only when that fails is
        // the 134/137 check made, with its last argument true.
        if (!checkPermission(request, response, us, d, "135,138", false)) {
            checkPermission(request, response, us, d, "134,137", true);
        }
        try {
            // The ID parameter is matched against BatchRefNo rather than an intake ID, so one
            // request prints every item of a return batch.
            String StockInTakeID = getParam(request, "ID");
            String BatchID = getParam(request, "BatchID");
            int printLayout = us.getPrintLayout();
            // A non-empty PL parameter overrides the session's print layout for this page only.
            if (notEmpty(readParam(request, "PL"))) {
                printLayout = getIntParam(request, "PL");
            }
            // An empty result from getPermittedLocations adds no location filter.
            String locationId = getPermittedLocations(request, response, us, d, "135,138");
            Map<String, String> filters = new HashMap<>();
            if (notEmpty(StockInTakeID)) {
                filters.put("BatchRefNo", StockInTakeID);
            }
            if (notEmpty(BatchID)) {
                filters.put("BatchID", BatchID);
            }
            if (notEmpty(locationId)) {
                filters.put("LocationID", locationId);
            }
            // The edit limit passed here is "0" rather than the delete page's session setting; an
            // empty result throws, so the error page is shown instead of a blank document.
            QueryResult rs = d.executeQuery("SELECT " + SqlBuilder.buildReturnedStockIntakeQuery("0", filters));
            if (!rs.next()) {
                throw new Exception("Record  not found ");
            }
            // Header fields are read from the first row only; the Currency read from it is also
            // used for every item amount and for the total.
            String batchRefNo = rs.getString("BatchRefNo");
            String DatePurchased = rs.getString("DatePurchased");
            String DateRegistered = rs.getString("DateRegistered") + " "
                + rs.getString("DateRegistered_");
            String UserID = rs.getString("UserID");
            String CustomerDetails = rs.getString("CustomerID") + " : "
                + rs.getString("CustomerName");
            String WareHouse = rs.getString("WareHouse");
            String OfficeLocation = rs.getString("OfficeLocation");
            int Currency = rs.getInt("Currency");
            String ANotes = rs.getString("ANotes");
            String title = us.getCustomerLabel() + "'s "
                + "Returned Inwards";
            // Rewinding is needed because rs.next() above already consumed the first row; without
            // it the loop would skip the first item.
            rs.beforeFirst();
            renderBlank(out, us, request, d, title, printLayout);
            // With printLayout 0 the customer table sits in a 59% cell and the transaction table
            // in a 39% cell of one outer table. The three conditional fragments open, split and
            // close that outer table, so they must change together. The location row appears only
            // when the session's location mode is 1, and the remarks pass through escapeXml.
            writeHtml(out, "    \n<h1 class='center'>" + title + "</h1>"
                + "    <div class=\"clear customer_id_info\" style=\"width:100%;  \">\n"
                + (printLayout == 0
                    ? "    \n    <table  width=\"100%\">\n          <tr>\n            <td  class=\"left\" style=\"width:59%\">\n      \n"
                    : "")
                + "        <table id=\"customerinfot\" cellpadding=\"0\"  cellspacing=\"0\">\n"
                + "          <tr>\n"
                + "            <td  class=\"right3\" >" + us.getCustomerLabel() + ":</td>\n"
                + "            <td class=\"left3 bold\" >  " + CustomerDetails + "</td>\n"
                + "          </tr>\n"
                + "          <tr>\n"
                + "            <td  class=\"right3\" >" + us.getWarehouseLabel() + ":</td>\n"
                + "            <td class=\"left3 bold\" >  " + WareHouse + "</td>\n"
                + "          </tr>\n"
                + ((us.getLocationMode() == 1) ? ("          <tr>\n"
                    + "            <td  class=\"right3\" >" + us.getLocationLabel() + ":</td>\n"
                    + "            <td class=\"left3 bold\" >  " + OfficeLocation + "</td>\n"
                    + "          </tr>\n") : "")
                + "          <tr>\n"
                + "            <td  class=\"right3\" >Remarks:</td>\n"
                + "            <td class=\"left3 bold\" >  " + escapeXml(ANotes) + "</td>\n"
                + "          </tr>\n"
                + "          </table>\n"
                + (printLayout == 0
                    ? "           </td>\n"
                    + "     <td class=\"left\" style=\"width:39%; \">           \n"
                    : "")
                + "       <table id=\"transactioninfot\" cellspacing=\"0\" cellpadding=\"0\">\n"
                + "          <tr>\n"
                + "            <td  class=\"right3\" >Batch/Ref-No:</td>\n"
                + "            <td class=\"left3 bold\" >  " + batchRefNo + "</td>\n"
                + "          </tr>\n"
                + "          <tr>\n"
                + "            <td  class=\"right3\" >Date Returned:</td>\n"
                + "            <td class=\"left3 bold\" >  " + formatDate(DatePurchased) + "</td>\n"
                + "          </tr>\n"
                + "          <tr>\n"
                + "            <td  class=\"right3\" >Date/Time Registered:</td>\n"
                + "            <td class=\"left3 bold\" >  " + formatDate(DateRegistered) + "</td>\n"
                + "          </tr>\n"
                + "          <tr>\n"
                + "            <td  class=\"right3\" >Registered By:</td>\n"
                + "            <td class=\"left3 bold\" >  " + UserID + "</td>\n"
                + "          </tr>\n"
                + "          </table>\n"
                + (printLayout == 0
                    ? "     </td>\n \n"
                    + "          </tr>\n"
                    + "        </table>\n" : "")
                + " </div>\n");

            writeEmptyHook(out, "", "");

            writeHtml(out, "    <hr class=\"clear\" width=\"100%\" />\n"
                + "    <table   id=\"SalesItems\" width=\"100%\"   >\n"
                + "       \t<thead>\n"
                + "        <tr>\n"
                + "          \n"
                + "          <th scope=\"col\" class=\"left\" >S/N</th>\n"
                + "          <th scope=\"col\" >Description</th>\n"
                + "          <th scope=\"col\" >Stock-ID</th>\n"
                + "          <th scope=\"col\" class=\"right\">Qty</th>\n"
                + "          <th scope=\"col\" class=\"right\">Unit Price</th>\n"
                + "          <th scope=\"col\" class=\"right\">Amount</th>\n"
                + "        </tr>\n"
                + "         \n"
                + "       \t</thead>\n"
                + "       \t<tbody>\n");
            // rowNo numbers the printed rows from 1, and rowParity picks each row's class from
            // rowClasses.
            int rowNo = 0, rowParity = 0;
            double Qtys = 0;
            double Total = 0;
            String[] rowClasses = new String[]{"odd", "even"};

            while (rs.next()) //populate the item rows
            {
                // rowParity flips before it is used, so the first row gets index 1 ("even"), the
                // second "odd", and so on alternately.
                if (rowParity == 1) {
                    rowParity = 0;
                } else {
                    rowParity = 1;
                }
                rowNo++;
                // Totals accumulate unrounded, each line adding UnitCostPrice times Qty. For items
                // of Qty 2 at 10.00 and Qty 3 at 4.50, Total Qty is 5 and Total Amount is 20.00 +
                // 13.50 = 33.50.
                Qtys += rs.getNumber("Qty");
                Total += (rs.getNumber("UnitCostPrice") * rs.getNumber("Qty"));
                // The measure unit is appended directly after the two-decimal quantity, and the
                // line amount repeats the product used in the running Total.
                writeHtml(out, " <tr class=\"" + rowClasses[rowParity] + "\">\n"
                    + "         \n"
                    + "          <td class=\"left\">" + rowNo + "</td>\n"
                    + "\t\t\t  <td>" + rs.getString("Product") + escapeXml(rs.getString("Notes")) + "</td>\n"
                    + "\t\t\t  <td>" + rs.getString("StockID") + "</td>\n"
                    + "\t\t\t  <td class=\"right\">" + formatNumber(rs.getString("Qty"), 2) + rs.getString("Measure") + "</td>\n"
                    + "\t\t\t  <td class=\"right\">" + formatNumber(rs.getString("UnitCostPrice"), 2) + "</td>\n"
                    + "\t\t\t  <td class=\"right\">" + us.getCurrencySymbol(Currency) + formatDecimal((rs.getNumber("UnitCostPrice") * rs.getNumber("Qty")), 2) + "</td>\n"
                    + "\t\t\t  </tr>");
            }
            // Closes the item table opened above and prints the accumulated quantity and amount,
            // the amount prefixed with the first row's currency symbol.
            writeHtml(out, "  </tbody>\n"
                + "        </table>\n"
                + "    <div class=\"thankyou_totals right\"  style=\"width:100%; \">\n"
                + "              <label>Total Qty:  <span  class=\"bold bold2\">  " + formatTotal(Qtys, 2) + " </span>"
                + "            </label>\n"
                + "              <br/><label>Total Amount:  <span  class=\"bold bold2\">  " + us.getCurrencySymbol(Currency) + formatTotal(Total, 2) + " </span>"
                + "            </label>\n"
                + "    </div>\n"
                + "    \n"
                + "\n");
            rs.closeAll();
            // The footer receives the same layout value chosen above, including any PL override.
            writePrintFooter(out, us, "", "", 0, "", "", "", "", printLayout);
        } catch (Exception pex) {
            // Any exception, including the not-found one, sets the session error and shows the
            // error page.
            us.setErrorMessage(pex.getMessage());
            showErrorPage(request, response, us);
        }
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_InvoicePrinter";
    }

}
