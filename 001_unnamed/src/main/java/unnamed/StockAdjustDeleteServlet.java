/*
 * Deletes a stock-adjustment record and reverses its effect on the stock, in two requests. A first
 * request with an ID loads the record and shows it read-only in a form that carries a hidden
 * revert field. The lookup is limited to editable rows and, for any user whose ID is not 1, to the
 * user's location. Posting that form reloads the record under the same limits and checks that
 * reversing it will not take the stock below zero. In one transaction it then moves the stock
 * quantity back and deletes the record, and afterwards writes the audit entries.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "StockAdjDel", urlPatterns = {"/StockAdjDel", "/StockAdjDel.jsp", "/StockAdjDel.php"})
public class StockAdjustDeleteServlet extends BaseServlet{

    @Override
    @SneakyThrows
    public void render(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
        String sql = "";
        newPrefix(request);
        PrintWriter out = response.getWriter();
        writeHeader(request, response);
        initPage(request, response, session, db);
        checkPermission(request, response, session, db, "197", true);


        try {


            // The revert field is set only by the confirmation form built in the else branch, so
            // its presence means the user has confirmed the deletion.
            if (hasValue(getParam(request, "revert"))) {
                validateRequest(request, response);

                String id = getParameter(request, "ID");

                if (isBlank(id)) {
                    fail("Adjustment Stock Record Not Found");
                }

                // These filters repeat those of the confirmation branch, so a record that was
                // shown but has since become non-editable is refused here.
                Map wheres = new HashMap();
                if (isNotBlank(id)) {
                    wheres.put("ID", id);
                }

                wheres.put("Editable", "1");
                if (session.getUserId() != 1) {
                    wheres.put("LocationID", "" + session.getLocationId());
                }

                // The StockIntakeEditLimit setting is passed along with the filters, and only the
                // first row returned is read.
                sql = "SELECT " + SqlBuilder.buildLimitedWhere(session.getSetting("StockIntakeEditLimit"), wheres);
                QueryResult rs = db.executeQuery(sql);
                rs.next();
                if (isBlank(rs.getString("ID"))) {
                    fail("The Specified Stock-Adjustment Record Not Found or its no longer reversable");
                }
                int stockId = rs.getInt("StockID");

                // Type 0 marks an addition and 1 a deduction, the same split the confirmation form
                // uses for its labels.
                int type = rs.getInt("Type");

                // Qty is stored unsigned, so the sign of the reversal comes from Type alone;
                // reverting a deduction of 5 keeps adjQty at +5 and puts the units back.
                double adjQty = rs.getDouble("Qty");

                // reverting an addition takes the quantity back out of the stock
                if (type == 0) {
                    adjQty = -1 * adjQty;
                }

                QueryResult stockRs = db.executeQuery("select `UnitsInStock` from `stocks` where `ID`=" + stockId);
                stockRs.next();
                // Reverting an addition of 5 when UnitsInStock is 3 gives 3 + (-5) = -2 and the
                // deletion is refused, while a stock of 8 would be left at 3.
                double diff = (stockRs.getDouble("UnitsInStock") + adjQty);
                if (diff < 0) {
                    fail("Some part of the product in that stock/" + session.getWarehouseLabel() + " has been either sold or transfered and thus stock-adjustment cannot be deleted");
                }
                stockRs.dispose();
                stockRs = null;
                // The stock update and the record delete share one transaction, so neither change
                // is kept without the other.
                db.begin();

                // The update adds adjQty to the current column value rather than writing diff.
                // DateOfChange takes the date part of the adjustment's own DateTime, read from rs,
                // which stays in use for this and for the message below.
                sql = "UPDATE `stocks` SET `UnitsInStock` = `UnitsInStock`+(" + adjQty + ") " + ",`DateOfChange`=date('" + rs.getString("DateTime") + "')" + " WHERE `ID` =" + stockId + " ";
                db.executeUpdate(sql);

                // Parsing the ID to a long means only a number is embedded in the statement; a
                // non-numeric ID throws NumberFormatException, which ends in the catch below.
                sql = "delete from  `stocks_adj` where `ID`=" + Long.parseLong(id.trim());
                db.executeUpdate(sql);
                // When commitOrRollback reports failure, the database's last error is logged
                // before the user gets the general message.
                if (!db.commitOrRollback()) {
                    logError(db.getLastError());
                    fail("The Stock-Adjustment Record could not be deleted");
                }
                String msg = "Deleted: Stock-Adjustment Record ID:" + id + " Product:" + rs.getString("Product") + " of  Stock Record: " + stockId + "";

                audit(request, session, db, msg);
                // The same message goes to the audit trail, to the event log under code 18 and to
                // the session message.
                recordEvent(session, db, 18, msg);
                session.setMessage(msg);

            } else {
                // Without revert the request only displays the record; nothing in the database is
                // changed.
                String id = getRawParam(request, "ID");

                if (isBlank(id)) {
                    fail("Stock-Adjustment Record Not Found");
                }
                Map wheres = new HashMap();
                if (isNotBlank(id)) {
                    wheres.put("ID", id);
                }
                wheres.put("Editable", "1");
                if (session.getUserId() != 1) {
                    wheres.put("LocationID", "" + session.getLocationId());
                }
                String sql2 = "SELECT " + SqlBuilder.buildLimitedWhere(session.getSetting("StockIntakeEditLimit"), wheres);
                QueryResult rs = db.executeQuery(sql2);
                rs.next();
                if (isBlank(rs.getString("ID"))) {
                    fail("The Specified Stock-Adjustment Not Found or its no longer reversable");
                }



                writePageHeader(request, response, session, db);
                write(out, "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span>Delete  Stock-Adjustment Record and revert its quantity in the stock</h1>\n");
                writeMenu(request, response, session);
                writeFooter(request, response, session, db);

                // The form has no action, so it posts back to this page, and the read-only ID
                // field plus the hidden revert field drive the branch above.
                write(out, "<form method=\"post\" " + " style=\"text-align:right\" dataType=\"html\" submitStatus=\"0\"  >\n");
                writeTopBar(request, response);

                write(out, " <label>  ID:<input type=\"text\" readonly=\"readonly\" name=\"ID\" value=\"" + rs.getString("ID") + "\"  />             </label>\n");
                write(out, " <label>  Stock ID:<input type=\"text\" readonly=\"readonly\"  value=\"" + rs.getString("StockID") + "\"  />             </label>\n");
                write(out, " <label> Product:<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(rs.getString("Product")) + "\"  />             </label>\n");

                write(out, " <label>  " + session.getWarehouseLabel() + ":<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(rs.getString("WareHouse")) + "\"  />             </label>\n");
                write(out, " <label>  OfficeLocation:<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(rs.getString("OfficeLocation")) + "\"  />             </label>\n");
                String checked = "";
                String type = "";
                // Type 1 is shown as a deduction and every other value as an addition, the same
                // split the revert branch uses when it chooses the sign.
                if (rs.getInt("Type") == 1) {
                    type = "Deducted Specified Qty";
                } else {
                    type = "Added Specified Qty";
                }

                write(out, "              <label>Qty : \n"
                        + "              <input    type=\"text\" value=\"" + formatAmount(rs.getString("Qty"), 2) + "\"  />\n"
                        + "              </label>"
                        + "              <label>Adjustment Type: <input  readonly=\"readonly\"  type=\"text\" value=\"" + type + "\"  />            </label>"
                        + "              <label>Remarks:<textarea  readonly=\"readonly\">" + escapeXml(rs.getString("Remarks")) + "</textarea></label>"
                        + "                <div class=\"center\"  >\n"
                        + "              <input  type=\"hidden\" name=\"revert\" value=\"1\"/>"
                        + "                <input type=\"submit\" class=\"Button\" name=\"submit\" value=\"Delete\"    />\n"
                        + "                </div>\n"
                        + "            </form>\n");
                writePageEnd(request, response, session, db);


            }
        } catch (Exception ex) {
            session.setError(ex.getMessage());
        }

        // This runs after both branches and after any error, so the page ends with the menu and
        // footer even when the try block fails.
        writeMenu(request, response, session);
        writeFooter(request, response, session, db);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page StockAdjDel";
    }
}
