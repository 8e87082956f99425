/*
 * Records a manual adjustment to one stock record and shows the adjustment form for it. A request
 * carrying save reads the posted SUID, Type, Qty and Remarks and loads the stock, limited to the
 * user's location unless permission 102 is held. It refuses deductions larger than the units in
 * stock, then in one transaction changes UnitsInStock and inserts a matching stocks_adj row. Audit
 * entries and the result follow. Whether or not a save happened, the stock named by ID, or by SUID
 * when ID is blank, is then loaded and rendered read-only, with fields for quantity, type and
 * remarks.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "StockAdj", urlPatterns = {"/StockAdj", "/StockAdj.jsp", "/StockAdj.php"})
public class StockAdjustServlet extends BaseServlet{

    @Override
    @SneakyThrows
    public void render(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
        String sql = "";
        String prefix = newPrefix(request);
        PrintWriter out = response.getWriter();
        writeHeader(request, response);
        initPage(request, response, session, db);
        checkPermission(request, response, session, db, "197", true);



        // The save parameter selects the write path; without it the request only renders the form
        // below.
        if (hasValue(getParam(request, "save"))) {
            try {
                validateRequest(request, response);

                String stockId = getParameter(request, "SUID");
                String Remarks = getParameter(request, "Remarks");
                int type = getIntParam(request, "Type");
                double qty = getDoubleParam(request, "Qty");
                // Qty stays positive for storage, and adjQty carries the sign applied to
                // UnitsInStock: Type 1 with Qty 4 gives -4, while any other type gives +4.
                double adjQty = qty;
                // type 1 deducts the quantity from the stock
                if (type == 1) {
                    adjQty = qty * -1;
                }
                if (isBlank(stockId)) {
                    fail("Stock Record Not Found");
                }
                if (isBlank(Remarks)) {
                    fail("Remarks not provided");
                }
                // Zero and negative quantities are refused, so the direction of an adjustment
                // comes only from Type.
                if (qty <= 0) {
                    fail("Quantity to be adjusted not provided");
                }
                Map wheres = new HashMap();
                if (isNotBlank(stockId)) {
                    wheres.put("StockID", stockId);
                }
                // Without permission 102 the lookup is restricted to the user's own location, so a
                // stock ID from another location is reported as not found.
                if (!checkPermissionWithOptions(request, response, session, db, "102", false, false)) {
                    wheres.put("LocationID", "" + session.getLocationId());
                }

                sql = "SELECT " + SqlBuilder.stockListQuery(wheres);
                QueryResult rs = db.executeQuery(sql);
                rs.next();
                if (isBlank(rs.getString("ID"))) {
                    fail("The Specified Stock Record Not Found");
                }
                // Only deductions are checked: with 10 units in stock, a deduction of 12 gives 10
                // - 12 = -2 and is refused, while additions have no upper bound.
                if (adjQty < 0) {
                    double diff = rs.getDouble("UnitsInStock") - qty;
                    if (diff < 0) {
                        fail("The Specified Stock does not have up to the specified Quantity:" + qty + " for reduction. It has: " + rs.getString("UnitsInStock") + " Units");
                    }
                }


                // The stock ID is parsed to a long so that the UPDATE and INSERT embed a number; a
                // non-numeric SUID fails here, before the transaction begins.
                long stockNo = Long.parseLong(stockId.trim());
                db.begin();
                // The update is relative to the stored column value, so adjQty is applied to
                // whatever is there at that moment rather than to the value read above.
                sql = "UPDATE `stocks` SET `UnitsInStock` = `UnitsInStock`+(" + adjQty + ") "
                        + " WHERE `ID` =" + stockNo + " ";
                db.executeUpdate(sql);


                // The row keeps the unsigned Qty together with Type, which the delete page uses to
                // compute the reversal. The ID comes from seq_next_val, and both DateTime columns
                // take NOW().
                sql = "INSERT INTO `stocks_adj` set `ID` =seq_next_val('stocks_adj')," + "`StockID`= '" + stockNo + "'" + ",`Type`= '" + type + "'" + ",`DateTime`=NOW( ) " + ",`DateTime_`=NOW( ) " + ",`Qty`= '" + qty + "'" + ",`Remarks`= '" + sqlText(Remarks) + "'" + ",`UserID`='" + session.getUserId() + "'";
                db.executeUpdate(sql);
                // A false result means neither the stock change nor the new row is kept; the
                // database error is logged before the user message.
                if (!db.commitOrRollback()) {
                    logError(db.getLastError());
                    fail("Stock Adjustment could not be saved");
                }

                String msg = "Stock Adjustment of  " + (adjQty) + " Units of :" + rs.getString("Product") + " from Stock Record:" + stockId + " ";
                audit(request, session, db, msg);
                recordEvent(session, db, 18, msg);
                session.setMessage(msg);
            } catch (Exception ex) {
                // Any failure from validation to commit ends here. The message becomes the session
                // error, and the last statement assigned to sql is logged, which is an empty
                // string if none was built yet.
                session.setError(ex.getMessage());
                logSql(session, sql);
            }
            // writeResult runs for every save attempt, successful or not, before the page below is
            // written.
            writeResult(out, session, db, null);
        }

        // ID arrives with a link into this page and SUID with the posted form, so after a save the
        // same stock is shown again with its updated units.
        String stockId = getRawParam(request, "ID");
        if (isBlank(stockId)) {
            stockId = getParameter(request, "SUID");
        }
        Map wheres = new HashMap();
        if (isNotBlank(stockId)) {
            wheres.put("StockID", stockId);
        }
        if (!checkPermission(request, response, session, db, "102", false)) {
            wheres.put("LocationID", "" + session.getLocationId());
        }
        QueryResult rs = db.executeQuery("SELECT " + SqlBuilder.stockListQuery(wheres));
        rs.next();

        writePageHeader(request, response, session, db);
        write(out, "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span>Do Stock Adjustments</h1>\n");
        writeMenu(request, response, session);
        writeFooter(request, response, session, db);

        // The cost price field is written only for users holding permission 243; the selling price
        // is always shown.
        int includeCost = 0;
        if (hasPermission(request, response, session, db, "243", false)) {
            includeCost = 1;
        }

        // The form id uses the prefix from newPrefix, and with no action the form posts back to
        // this URL.
        write(out, "<form method=\"post\" " + " style=\"text-align:right\" responseMode=\"2\" id=\"" + prefix + "stockitransferform\"  >\n");
        writeTopBar(request, response);

        write(out, " <label>  Stock ID:<input type=\"text\" readonly=\"readonly\" name=\"SUID\" value=\"" + rs.getString("ID") + "\"  />             </label>\n");
        write(out, " <label>  Supplier:<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(rs.getString("Supplier")) + "\"  />             </label>\n");
        write(out, " <label> Product:<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(rs.getString("Product")) + "\"  />             </label>\n");
        write(out, " <label>  Units In Stock:<input type=\"text\" readonly=\"readonly\"  value=\"" + formatAmount(rs.getString("UnitsInStock"), 2) + "\"  />             </label>\n");
        if (includeCost == 1) {
            write(out, " <label>  Unit Cost Price:<input type=\"text\" readonly=\"readonly\"  value=\"" + session.getCurrencySymbol(rs.getInt("Currency")) + formatAmount(rs.getString("UnitCostPrice"), 2) + "\"  />             </label>\n");
        }
        write(out, " <label>  Selling Price:<input type=\"text\" readonly=\"readonly\"  value=\"" + session.getCurrencySymbol(rs.getInt("Currency")) + formatAmount(rs.getString("SellingPrice"), 2) + "\"  />             </label>\n");

        write(out, " <label>  " + session.getWarehouseLabel() + ":<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(rs.getString("WareHouse")) + "\"  />             </label>\n");
        write(out, " <label>  " + session.getOfficeLabel() + ":<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(rs.getString("OfficeLocation")) + "\"  />             </label>\n");
        // Deduct, with value 1, is preselected, and the values 1 and 0 match how the save path
        // signs the quantity.
        write(out, "               <hr class=\"clear\" width=\"100%\" />\n"
                + "              <label>Qty To Adjust: \n"
                + "              <input name=\"Qty\"   type=\"text\" class=\"valid numeric\" errmsg=\"Enter the Quantity to be adjusted\" value=\"\"  />\n"
                + "              </label>"
                + "              <p>*Adjustment Type: \n"
                + "              <input name=\"Type\"   type=\"radio\" value=\"1\" checked />Deduct Specified Qty\n"
                + "              <br/>\n "
                + "             <input name=\"Type\"   type=\"radio\"  value=\"0\"  />Add Specified Qty\n"
                + "              </p>"
                + "              <label>Remarks:<textarea  class=\"valid\" errmsg=\"Enter the reason for this adjustment\" name=\"Remarks\"></textarea></label>"
                + "                <div class=\"center\"  >\n"
                + "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n"
                + "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "                </div>\n"
                + "            </form>\n");


        writePageEnd(request, response, session, db);

    }

    // Doubles backslashes and single quotes so the text stays inside a single-quoted SQL literal;
    // for example, it's becomes it''s.
    private static String sqlText(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page StockAdj";
    }
}
