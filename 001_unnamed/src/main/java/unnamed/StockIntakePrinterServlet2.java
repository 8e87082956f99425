/*
 * Renders a printable stock intake document for one batch. After the permission check, the ID and
 * BatchID parameters become filters for the shared stock intake query, with location limits added
 * through getPermittedLocation. The first row supplies the header fields: supplier, warehouse,
 * dates, user and currency. The cursor is then rewound so every row, the first included, prints as
 * a numbered detail line with a running quantity and cost total. Errors are caught and shown as
 * page messages instead of the document.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "StockIntakePrinter", urlPatterns = {"/StockIntakePrinter", "/StockIntakePrinter.jsp", "/StockIntakePrinter.php"})
public class StockIntakePrinterServlet2 extends BasePrintServlet {

    @Override
    @SneakyThrows
    public void service(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
        String output = "";
        QueryResult rs = null;
        getPrefix(request);
        PrintWriter out = response.getWriter();
        writePageStart(request, response);

        writeNavigation(request, response, session, db);

        // Users who lack codes 90,92 (checked without enforcing) must hold 91,93, and that check
        // is enforced.
        if (!this.enforcePermission(request, response, session, db, "90,92", false)) {
            this.enforcePermission(request, response, session, db, "91,93", true);
        }

        try {
            String
                    sid = String.valueOf(getIdParam(request, "ID")),
                    batch_id = String.valueOf(getIdParam(request, "BatchID"));

            int
                    layout = session.getPrintMode();

            // A non-empty PL parameter overrides the session's print mode; layout 0 uses the
            // two-column header table.
            if (isNotEmpty(getParamValue(request, "PL"))) {
                layout = parseIntParam(request, "PL");
            }

            String location = getPermittedLocation(request, response, session, db, "90,92");

            Map search = new HashMap();

            if (isNotEmpty(sid)) {
                search.put("BatchRefNo", sid);
            }

            if (isNotEmpty(batch_id)) {
                search.put("BatchID", batch_id);
            }

            if (isNotEmpty(location)) {
                search.put("LocationID", location);
            }
            // The limit passed is "0", unlike the edit page, which uses a session setting.
            output = SqlBuilder.buildStockIntakeQuery("0", search);

            rs = db.executeQuery("SELECT " + output);

            boolean no_rec = true;

            // An empty result throws, so the catch below shows "Record not found" in place of the
            // document.
            if (rs.next()) {
                no_rec = false;
            } else {
                throw new Exception("Record  not found ");
            }

            // The header values come from the first row only; every row in the batch is assumed to
            // share them.
            String
                    batchno = rs.getString("BatchRefNo"),
                    date = rs.getString("DatePurchased"),
                    datereg = rs.getString("DateRegistered") + " " + rs.getString("DateRegistered_"),
                    username = rs.getString("UserID"),
                    num = "";
            String
                    supplier = rs.getString("SupplierID") + " : " + rs.getString("Supplier"),
                    warehouse = rs.getString("WareHouse"), loc = rs.getString("OfficeLocation"),
                    user = rs.getString("UserID");
            int currency = rs.getInt("Currency"), isProduction = rs.getInt("isProduction");

            String notes = rs.getString("ANotes");
            String docTitle = "Stock Intakes";

            // Production intakes get a distinct title, and the date label below changes from
            // Purchased to Produced.
            docTitle = isProduction == 1 ? "Stock Intake (Products Production)" : docTitle;

            // Rewinding here lets the detail loop print the first row too; without it the first
            // item would be missing from the list and the totals.
            rs.beforeFirst();
            //Write The Header
            renderBlank(out, session, request, db, docTitle, layout);

            // With layout 0, the supplier and transaction tables sit side by side in an outer
            // table; otherwise they follow one another. The location row appears only when the
            // session location mode is 1.
            write(out, ""
                    + "    \n"
                    + "<h1 class='center'>" + docTitle + "</h1>"
                    + "    <div class=\"clear customer_id_info\" style=\"width:100%;\">\n"
                    + (layout == 0 ? "    \n"
                    + "    <table  width=\"100%\">\n"
                    + "          <tr>\n"
                    + "            <td  class=\"left\" style=\"width:59%\">\n"
                    + "      \n" : "")
                    + "        <table id=\"customerinfot\" cellpadding=\"0\"  cellspacing=\"0\">\n"
                    + "          <tr>\n"
                    + "            <td  class=\"right3\" >" + session.getSupplierLabel() + ":</td>\n"
                    + "            <td class=\"left3 bold\" >  " + supplier + "</td>\n"
                    + "          </tr>\n"
                    + "          <tr>\n"
                    + "            <td  class=\"right3\" >" + session.getWarehouseLabel() + ":</td>\n"
                    + "            <td class=\"left3 bold\" >  " + warehouse + "</td>\n"
                    + "          </tr>\n"
                    + (session.getLocationMode() == 1 ? ""
                    + "          <tr>\n"
                    + "            <td  class=\"right3\" >" + session.getLocationLabel() + ":</td>\n"
                    + "            <td class=\"left3 bold\" >  " + loc + "</td>\n"
                    + "          </tr>\n" : "")
                    + "          <tr>\n"
                    + "            <td  class=\"right3\" >Remarks:</td>\n"
                    + "            <td class=\"left3 bold\" >  " + notes + "</td>\n"
                    + "          </tr>\n"
                    + "          </table>\n"
                    + (layout == 0 ? "           </td>\n"
                    + "     <td class=\"left\" style=\"width:39%; \">           \n" : "")
                    + "       <table id=\"transactioninfot\" cellspacing=\"0\" cellpadding=\"0\">\n"
                    + "          <tr>\n"
                    + "            <td  class=\"right3\" >Batch/Ref-No:</td>\n"
                    + "            <td class=\"left3 bold\" >  " + batchno + "</td>\n"
                    + "          </tr>\n"
                    + "          <tr>\n"
                    + "            <td  class=\"right3\" >Date " + (isProduction == 1 ? "Produced" : "Purchased") + ":</td>\n"
                    + "            <td class=\"left3 bold\" >  " + formatDate(date) + "</td>\n"
                    + "          </tr>\n"
                    + "          <tr>\n"
                    + "            <td  class=\"right3\" >Date/Time Registered:</td>\n"
                    + "            <td class=\"left3 bold\" >  " + formatDate(datereg) + "</td>\n"
                    + "          </tr>\n"
                    + "          <tr>\n"
                    + "            <td  class=\"right3\" >Registered By:</td>\n"
                    + "            <td class=\"left3 bold\" >  " + user + ":" + escapeXml(session.getUserFullName(user)) + "</td>\n"
                    + "          </tr>\n"
                    + "          </table>\n"
                    + (layout == 0 ? "     </td>\n"
                    + " \n"
                    + "          </tr>\n"
                    + "        </table>\n" : "")
                    + " </div>\n"
            );

            writeEmptyHook(out, "", "");

            write(out, ""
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
                    + "       \t<tbody>\n");
            int cn = 0, i = 0;
            cn = 0;
            // i starts at 0 and flips before each row, so rows alternate even, odd, even, and so
            // on.
            String[] s = {"odd", "even"};
            double total = 0.00, grand_qty = 0.00;

                while (rs.next()) {// BEGIN DETAILS

                    //interate stylesheet
                    if (i == 1) {
                        i = 0;
                    } else {
                        i = 1;
                    }

                    cn++;
                    // Running totals: a row with Qty 4 and UnitCostPrice 2.5 adds 4 to grand_qty
                    // and 10 to total.
                    grand_qty = grand_qty + rs.getDouble("Qty");
                    total = total + (rs.getDouble("UnitCostPrice") * rs.getDouble("Qty"));

                    // Each line's amount is recomputed as cost times quantity, matching what was
                    // just added to total.
                    write(out, " <tr class=\"" + s[i] + "\">\n"
                            + "         \n"
                            + "          <td class=\"left\">" + cn + "</td>\n"
                            + "\t\t\t  <td>" + rs.getString("Product") + rs.getString("Notes") + "</td>\n"
                            + "\t\t\t  <td>" + rs.getString("StockID") + "</td>\n"
                            + "\t\t\t  <td class=\"right\">" + formatNumber(rs.getString("Qty"), 2) + rs.getString("Measure") + "</td>\n"
                            + "\t\t\t  <td class=\"right\">" + formatNumber(rs.getString("UnitCostPrice"), 2) + "</td>\n"
                            + "\t\t\t  <td class=\"right\">" + session.getCurrencySymbol(currency) + formatMoney((rs.getDouble("UnitCostPrice") * rs.getDouble("Qty")), 2) + "</td>\n"
                            + "\t\t\t  </tr>");
                } //END OF DETAILS

            // Totals use the first row's currency symbol for the whole batch.
            write(out, "  </tbody>\n"
                    + "        </table>\n"
                    + "    <div class=\"thankyou_totals right\"  style=\"width:100%; \">\n"
                    + "              <label>Total Qty:  <span  class=\"bold bold2\">  " + formatAmount(grand_qty, 2) + " </span>"
                    + "            </label>\n"
                    + "              <br/><label>Total Amount:  <span  class=\"bold bold2\">  " + session.getCurrencySymbol(currency) + formatAmount(total, 2) + " </span>"
                    + "            </label>\n"
                    + "    </div>\n"
                    + "    \n"
                    + "\n");

            rs.close();
            // Setting rs to null stops the finally block from closing it a second time.
            rs = null;

            writePrintFooter(out, session, "", "", 0, "", "", "", "", layout);
        } catch (Exception ex) {
            // Any failure, including a missing record or a permission exception, becomes the
            // session error and is shown through writeMessages.
            session.setErrorMessage(ex.getMessage());
            writeMessages(request, response, session);
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

    }

    @Override
    public String getServletInfo() {
        // Returns a fixed descriptive string for the servlet container.
        return "Servlet/Page Sales_InvoicePrinter";
    }
}
