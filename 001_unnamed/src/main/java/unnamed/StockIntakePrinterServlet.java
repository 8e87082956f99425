/*
 * Renders a printable HTML page for one raw-material intake batch. The request ID, BatchID and the
 * resolved location become query filters. The first result row supplies the header details. The
 * cursor is then rewound so the same rows feed the item table and its running totals. After that
 * the footer is written. Any exception on this path is stored on the session and passed to
 * handleError instead of being rethrown.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The three URL patterns all map to this one servlet, so requests ending in .jsp or .php reach the
 * same handler as the bare path.
 */
@WebServlet(
        name = "RawM_StockIntakePrinter",
        urlPatterns = {"/RawM_StockIntakePrinter",
            "/RawM_StockIntakePrinter.jsp",
            "/RawM_StockIntakePrinter.php"
        }
)
public class StockIntakePrinterServlet extends BasePrintServlet {

    // The order is fixed: the request is initialised, the writer obtained, the header written, and
    // access and permission checked before any parameter is read. Only then does the query run,
    // and the page body is streamed to the writer piece by piece.
    @Override
    @SneakyThrows
    public void printStockIntake(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession usession) {
        String sql = "";
        QueryResult rs;
        String docTitle = "Raw-Material Intakes";
        // Declared outside the loop and overwritten for each item row; only the per-row value is
        // used.
        double qty = 0;

        initRequest(request);
		final PrintWriter out = response.getWriter();
        writeHeader(request, response);
        checkAccess(request, response, usession, conn);
        // If the user lacks permissions 124 or 126, the method falls back to demanding 125 or 127
        // through requirePermission.
        if (!checkPermission(request, response, usession, conn, "124,126", true, false)) {
            requirePermission(request, response, usession, conn, "125,127", true);
        }
        try {
        	String reference = getParam(request, "ID");
        	String batchId = getParam(request, "BatchID");
            int layout = usession.getLayout();
            // The raw PL parameter overrides the session layout only when it is present and
            // non-empty; otherwise the user's stored layout stays in effect.
            if (hasValue(getRawParam(request, "PL"))) {
            layout = getIntParam(request, "PL");
            }
            String locationId = getLocationId(request, response, usession, conn, "124,126");
            // Only non-empty values are put in the map, so an absent ID, BatchID or location adds
            // no filter at all rather than an empty one.
            Map<String, String> filters = new HashMap<String, String>();
            if (hasValue(reference)) {
                filters.put("BatchRefNo", reference);
            }
            if (hasValue(batchId)) {
                filters.put("BatchID", batchId);
            }
            if (hasValue(locationId)) {
                filters.put("LocationID", locationId);
            }
            // The builder's text is prefixed with "SELECT ", so stockIntakeQuery must return the
            // column list and everything after it.
            rs = conn.query("SELECT " + SqlBuilder.stockIntakeQuery("0", filters));
            // An empty result skips the whole page and throws, so the catch block receives "Record
            // not found " as the session error.
            if (rs.next()) {
                // The reference read from the row replaces the request value, so a lookup by
                // BatchID alone still shows the batch's reference number.
                reference = rs.getString("BatchRefNo");
                String datepurchased = rs.getString("DatePurchased");
                // Date and time come from two columns joined by a space before formatting; a null
                // in either becomes the text "null".
                String datetime = rs.getString("DateRegistered")+" "+rs.getString("DateRegistered_");
                String userId = rs.getString("UserID");
                String supplier = rs.getString("SupplierID")+" : " + rs.getString("Supplier");
                String warehouse = rs.getString("WareHouse");
                String officeLocation = rs.getString("OfficeLocation");
                int currency = rs.getInt("Currency");
                String notes = rs.getString("ANotes");
                // rewind so the item loop below starts at the first row
                rs.beforeFirst();
	            renderBlank(out, usession, request, conn, docTitle, layout);
                // When layout is 0, the supplier and transaction tables are wrapped in an outer
                // two-cell table of 59% and 39% width. Any other layout stacks them. The office
                // row is omitted when the session reports exactly one location.
                print(out, "    "
                        + "\n<h1 class='center'>"+docTitle+"</h1>"
                        + "    <div class=\"clear customer_id_info\" style=\"width:100%;  \">\n"
                        + (layout==0?""
                        + "    \n"
                        + "    <table  width=\"100%\">\n"
                        + "          <tr>\n"
                        + "            <td  class=\"left\" style=\"width:59%\">\n"
                        + "      \n":"")
                        + "        <table id=\"customerinfot\" cellpadding=\"0\"  cellspacing=\"0\">\n"
                        + "          <tr>\n"
                        + "            <td  class=\"right3\" >"+usession.getCustomerLabel()+":</td>\n"
                        + "            <td class=\"left3 bold\" >  "+escapeHtml(supplier)+"</td>\n"
                        + "          </tr>\n"
                        + "          <tr>\n"
                        + "            <td  class=\"right3\" >"+usession.getWarehouseLabel()+":</td>\n"
                        + "            <td class=\"left3 bold\" >  "+escapeHtml(warehouse)+"</td>\n"
                        + "          </tr>\n"
                        + (usession.getLocationCount()==1?""
	                        + "          <tr>\n"
	                        + "            <td  class=\"right3\" >"+usession.getOfficeLabel()+":</td>\n"
	                        + "            <td class=\"left3 bold\" >  "+escapeHtml(officeLocation)+"</td>\n"
	                        + "          </tr>\n":"")
                        + "          <tr>\n"
                        + "            <td  class=\"right3\" >Remarks:</td>\n"
                        + "            <td class=\"left3 bold\" >  "+escapeHtml(notes)+"</td>\n"
                        + "          </tr>\n"
                        + "          </table>\n"
                        + (layout==0?""
	                        + "           </td>\n"
	                        + "     <td class=\"left\" style=\"width:39%; \">           \n"
                        :"")
                        + "       <table id=\"transactioninfot\" cellspacing=\"0\" cellpadding=\"0\">\n"
                        + "          <tr>\n"
                        + "            <td  class=\"right3\" >Batch/Ref-No:</td>\n"
                        + "            <td class=\"left3 bold\" >  "+escapeHtml(reference)+"</td>\n"
                        + "          </tr>\n"
                        + "          <tr>\n"
                        + "            <td  class=\"right3\" >Date Purchased:</td>\n"
                        + "            <td class=\"left3 bold\" >  "+formatDate(datepurchased)+"</td>\n"
                        + "          </tr>\n"
                        + "          <tr>\n"
                        + "            <td  class=\"right3\" >Date/Time Registered:</td>\n"
                        + "            <td class=\"left3 bold\" >  "+formatDate(datetime)+"</td>\n"
                        + "          </tr>\n"
                        + "          <tr>\n"
                        + "            <td  class=\"right3\" >Registered By:</td>\n"
                        + "            <td class=\"left3 bold\" >  "+escapeHtml(userId)+":"+escapeHtml(usession.getUserName(userId))+"</td>\n"
                        + "          </tr>\n"
                        + "          </table>\n"
                        + (layout==0?""
                        + "     </td>\n"
                        + " \n"
                        + "          </tr>\n"
                        + "        </table>\n":"")
                        + " </div>\n");
                writeEmptyHook(out, "", "");
                print(out, ""
                        + "    <hr class=\"clear\" width=\"100%\" />\n"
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
                        + "       \t<tbody>\n"
                        + "");
                // sno numbers the rows from 1, and qty_fixed and amt_fixed set two decimal places
                // for quantities and money. The variable i picks the row's CSS class.
                int sno = 0, qty_fixed = 2,amt_fixed = 2, i = 0;
                double price = 0, total_qty = 0, total_amt = 0;
                String[] row = {"odd", "even"};
                // The variable i flips before each row is printed, so the first row gets row[1]
                // ("even"), the second row[0] ("odd"), and so on alternately.
                while (rs.next()) {
                    if (i == 1) {
                        i = 0;
                    } else {
                        i = 1;
                    }
                    qty = rs.getDoubleValue("Qty");
                    price = rs.getDoubleValue("UnitCostPrice"); 
                    sno++;
                    total_qty += qty;
                    // Line amounts accumulate from the double values, so qty 3 at price 2.5 adds
                    // 7.5 to total_amt and 3 to total_qty.
                    total_amt += (price * qty);
                    // The Qty and Unit Price cells format the raw column strings, while the Amount
                    // cell and the totals use the parsed doubles. The unit of measure is appended
                    // directly after the quantity with no space.
                    print(out, 
                            " <tr class=\""+row[i]+"\">\n"
                            + "         \n"
                            + "          <td class=\"left\">"+(sno)+"</td>\n"
    						+ "\t\t\t  <td>"+escapeHtml(rs.getString("RawMaterial"))+"</td>\n"
                            + "\t\t\t  <td>"+escapeHtml(rs.getString("StockID"))+"</td>\n"
    						+ "\t\t\t  <td class=\"right\">"+formatNumber(rs.getString("Qty"), qty_fixed)+""+escapeHtml(rs.getString("Measure"))+"</td>\n"
                            + "\t\t\t  <td class=\"right\">"+formatNumber(rs.getString("UnitCostPrice"), amt_fixed)+"</td>\n"
    						+ "\t\t\t  <td class=\"right\">"+usession.getCurrencySymbol(currency)+formatMoney((price * qty), amt_fixed)+"</td>\n"
    						+ "\t\t\t  </tr>"
    						+ "");
                }
                print(out, "  "
                        + "</tbody>\n"
                        + "        </table>\n"
                        + "    <div class=\"thankyou_totals right\"  style=\"width:100%; \">\n"
                        + "              <label>Total Qty:  <span  class=\"bold bold2\">  "+formatAmount(total_qty,qty_fixed )+" </span>            </label>\n"
                        + "              <br/><label>Total Amount:  <span  class=\"bold bold2\">  "+usession.getCurrencySymbol(currency)+formatAmount(total_amt,amt_fixed)+" </span>            </label>\n"
                        + "    </div>\n"
                        + "    \n"
                        + "\n");
                // The result set is closed here only after all rows have been read, just before
                // the footer is written.
                rs.closeAll();
	            writePrintFooter(out, usession,"","", 0, "", "","","", layout);
                
            } else {
                throw new Exception("Record  not found ");
            }
        } catch (Exception e) {
            // The catch covers the query, missing-record and output errors alike; each ends up as
            // the session error message followed by handleError.
            usession.setError(e.getMessage());
            handleError(request, response, usession);
        }
    }

    // Null becomes the string "null" through String.valueOf. Only & < > " and ' are replaced with
    // entities, so "a<b" becomes "a&lt;b" and every other character is copied unchanged.
    private static String escapeHtml(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_InvoicePrinter";
    }

}
