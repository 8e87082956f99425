/*
 * Edits the quantity, asset flag and remarks of one bin stock record, and keeps the linked stock
 * record's UnitsInStock in step. A request with "save" checks the posted values, then loads the
 * bin row and a row for its StockID, both limited to the session's location. It moves the quantity
 * difference between the stock and the bin in one transaction. Whether or not a save ran, the page
 * then reloads the bin row and renders the edit form, prefilled with the current values.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "StockBinEdit", urlPatterns = {"/StockBinEdit", "/StockBinEdit.jsp", "/StockBinEdit.php"})
public class StockBinEditServlet extends BaseServlet {

    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws IOException {
        String sql = "";
        String prefix = getPrefix(request);
        PrintWriter sh = response.getWriter();
        writeMenu(request, response);
        initPage(request, response, session, db);
        checkAccess(request, response, session, db, "199", true);
        // After the save branch, execution falls through to the form below, so the page shows the
        // updated row or the error message from writeResult.
        if (isTrue(getParam(request, "save"))) {
            try {
                beginForm(request, response);
                String id = this.getSafeParam(request, "ID");
                String remarks = this.getSafeParam(request, "Remarks");
                String asset = this.getSafeParam(request, "IsAsset");
                // The new quantity must be above zero; a bin can't be cut to zero here.
                double newQty = this.getDoubleParam(request,"Qty");

                if (isEmpty(id)) {
                    fail("Stock Record Not Found");
                }
                if (isEmpty(remarks)) {
                    fail("Remarks not provided");
                }
                if (newQty<=0) {
                    fail("Quantity  not provided");
                }

                // The bin row is found by ID and the session's location, so a bin from another
                // location reads as not found.
                Map where = new HashMap();
                where.put("ID", id + "");
                where.put("LocationID", session.getLocationId() + "");
                sql = "SELECT " + SqlBuilder.stockBinQuery(where);
                QueryResult record = db.executeQuery(sql);
                record.next();
                if (isEmpty(record.getString("ID"))) {
                    fail("The Specified Bin Stock Record Not Found");
                }
                int sid = record.getInt("StockID");

                where = new HashMap();
                // The second lookup goes through stockBinQuery filtered by StockID to read
                // UnitsInStock. When StockID is 0 or less, only the location filter applies and
                // the first row returned is used.
                if (sid > 0) {
                    where.put("StockID", sid + "");
                }
                where.put("LocationID", session.getLocationId() + "");
                sql = "SELECT " + SqlBuilder.stockBinQuery(where);
                QueryResult stock = db.executeQuery(sql);
                stock.next();
                if (isEmpty(stock.getString("ID"))) {
                    fail("The Specified Stock Record Not Found");
                }
                // difference between the new and the current bin quantity
                double delta = newQty - record.getDoubleValue("Qty");
                // Only an increase takes units out of the stock, so only an increase needs a stock
                // check. For example, current Qty 10 and new Qty 14 give delta 4, which requires
                // at least 4 UnitsInStock. New Qty 7 gives delta -3, which needs no check and
                // returns 3 units.
                if (delta > 0) {
                    // Does the location has enough items?
                    if (stock.getDoubleValue("UnitsInStock") - delta < 0) {
                        fail("The Specified Stock does not have up to the specified additional Quantity:" + delta + " for transfer. It has: " + stock.getString("UnitsInStock") + " Units");
                    }
                }
                db.begin();
                // A zero delta skips the stock update, but the bin update below still runs to save
                // IsAsset and Remarks.
                if (delta != 0) {
                    // Subtracting a negative delta adds units back: delta -3 raises UnitsInStock
                    // by 3.
                    sql = "UPDATE `stocks` SET `UnitsInStock` = `UnitsInStock`-(" + delta + ") " + ",`DateOfChange`=date('" + record.getString("DateTime") + "')" + " WHERE `ID` =" + sid + " ";
                    db.executeUpdate(sql);
                }

                // Adding delta to the stored Qty gives newQty, for example 10 + 4 = 14. IsAsset is
                // stored as posted: 1 or 0 from the radio buttons.
                sql = "update `stocks_bin` set `Qty`=`Qty`+(" + delta + ")" + ",`IsAsset` ='" + asset + "'"+ ",`Remarks`= '" + remarks + "'" + " where `ID`=" + record.getInt("ID");
                db.executeUpdate(sql);

                // Both updates commit together; on failure, the connection's last error goes to
                // handleError.
                if (!db.commitOrRollback()) {
                    handleError(db.getLastError());
                }
                String msg = "Edited: Stock in Bin ID:" + id + " , " + record.getString("Product") + " of  Stock Record:" + sid + "";
                this.logAction(request, session, db, msg);
                session.setSuccess(msg);
            } catch (Exception ex) {
                session.setError(ex.getMessage());
                // rollback is given the last SQL text built, which may be either select or either
                // update, depending on where the exception came from.
                rollback(session, sql);
            }
            // Prints the outcome held in the session, success or error, before the form.
            writeResult(sh, session, db, null);
        }

        // The form reload is limited to the session's location, like the save lookup.
        String id = this.getSafeParam(request, "ID");
        Map where = new HashMap();
        where.put("ID", id + "");
        where.put("LocationID", session.getLocationId() + "");
        sql = "SELECT " + SqlBuilder.stockBinQuery(where);
        QueryResult record = db.executeQuery(sql);
        record.next();
        writeHeader(request, response, session, db);
        writeText(sh, "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span>" + "Edit " + session.getLocationLabel() + "  Bin Stock Item</h1>\n");

        writeFooterStart(request, response, session);
        writeNav(request, response, session);
        // The prefix makes the form id unique to this page's prefix.
        writeText(sh, "<form method=\"post\"  style=\"text-align:right\" responseMode=\"1\" id=\"" + prefix + "stockitransferform\"  >\n");
        writeFormStart(request, response);
        writeText(sh, " <label>  ID:<input type=\"text\" readonly=\"readonly\" name=\"ID\" value=\"" + record.getString("ID") + "\"  />             </label>\n");
        writeText(sh, " <label>  Stock ID:<input type=\"text\" readonly=\"readonly\"  value=\"" + record.getString("StockID") + "\"  />             </label>\n");
        writeText(sh, " <label> Product:<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(record.getString("Product")) + "\"  />             </label>\n");
        writeText(sh, " <label>  UnitCostPrice:<input type=\"text\" readonly=\"readonly\"  value=\"" + session.formatCurrency(record.getInt("Currency")) + formatAmount(record.getString("UnitCostPrice"), 2) + "\"  />             </label>\n");
        writeText(sh, " <label>  " + session.getLocationLabel() + ":<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(record.getString("WareHouse")) + "\"  />             </label>\n");
        writeText(sh, " <label>  Supplier:<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(record.getString("Supplier")) + "\"  />             </label>\n");
        writeText(sh, " <label>  OfficeLocation:<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(record.getString("OfficeLocation")) + "\"  />             </label>\n");
        String asset = "";
        String liability = "";
        // IsAsset 1 preselects the "Is Asset" radio button; any other value preselects "Is
        // Liability".
        if (record.getInt("IsAsset")==1) {
            asset = "checked";
        } else {
            liability = "checked";
        }

        // Only Qty, IsAsset and Remarks are named here; they are the values the save branch reads,
        // together with the read-only ID field.
        writeText(sh, "               <hr class=\"clear\" width=\"100%\" />\n"
                +"              <label>Qty : \n"
                + "              <input name=\"Qty\"   type=\"text\" class=\"valid numeric\" errmsg=\"Enter The Qty to be transfered\" value=\"" + formatAmount(record.getString("Qty"), 2) + "\"  />\n" 
                + "              </label>"
                + "              <p>*Stock Value: \n"                

                + "              <input name=\"IsAsset\"   type=\"radio\" value=\"1\" " + asset + " />Is Asset(Can still be sold later)\n"
                + "              <br/>\n"
                + "              <input name=\"IsAsset\"   type=\"radio\"  value=\"0\" " + liability + " />Is Liability(Totally Damaged)\n"
                + "              </p>"

                + "              <label>Remarks:" + "<textarea  class=\"valid\" errmsg=\"\" name=\"Remarks\">" + escapeStoredText(record.getString("Remarks")) + "</textarea></label>" +

                "                <div class=\"center\"  >\n" 
                + "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n" 
                + "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n" 
                + "                </div>\n"
                + "            </form>\n");
        writeFooter(request, response, session, db);

    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page StockBinEdit";
    }
}
