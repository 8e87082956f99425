/*
 * Shows a confirmation page for one bin stock record and, once that page is posted back, deletes
 * the record and adds its quantity back to the stock record it came from. Without the "revert"
 * flag, the bin row is loaded, limited to the session's location, and shown as read-only fields in
 * a form. The form posts the record ID and revert=1. On that post the row is loaded again, and the
 * stock update and the bin delete run in one transaction. The change is then logged and reported
 * through the session.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "StockBinDel", urlPatterns = {"/StockBinDel", "/StockBinDel.jsp", "/StockBinDel.php"})
public class StockBinDeleteServlet extends BaseServlet {

    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws IOException {
        String sql = "";
        getPrefix(request);
        PrintWriter sh = response.getWriter();
        writeMenu(request, response);
        initPage(request, response, session, db);
        // The edit page checks the same access code "199".
        checkAccess(request, response, session, db, "199", true);
        try {
            // On the first visit "revert" is absent, so only the confirmation form is shown; the
            // hidden revert=1 field in that form sends the submit down this branch.
            if (isTrue(getParam(request, "revert"))) {
                beginForm(request, response);
                String id = getSafeParam(request, "ID");
                if (isEmpty(id)) {
                    fail("Bin Stock Record Not Found");
                }
                // The filter map is passed to SqlBuilder.stockBinQuery, and its output is appended
                // to "SELECT ".
                Map where = new HashMap();
                if (isNotEmpty(id)) {
                    where.put("ID", id);
                }
                // Users at level 1 may delete a bin from any location; every other level is
                // limited to its own location, so a bin ID from another location finds no row.
                if(session.getUserLevel()!=1){
                    where.put("LocationID", session.getLocationId() + "");
                }
                sql = "SELECT " + SqlBuilder.stockBinQuery(where);
                QueryResult record = db.executeQuery(sql);

                // The result of next() is not checked here; an empty ID on the row is what reports
                // a missing record.
                record.next();
                if (isEmpty(record.getString("ID"))) {
                    fail("The Specified Bin Stock Record Not Found");
                }
                // StockID links the bin to the stocks row that gets the quantity back.
                int sid = record.getInt("StockID");
                // The stock update and the bin delete run between begin and commitOrRollback, so
                // the quantity is moved back only if the delete also succeeds.
                db.begin();
                // return the bin quantity to its stock record
                sql = "UPDATE `stocks` SET `UnitsInStock` = `UnitsInStock`+(" + record.getDoubleValue("Qty") + ") " + ",`DateOfChange`=date('" + record.getString("DateTime") + "')" + " WHERE `ID` =" + sid + " ";
                // Qty is wrapped in parentheses, so a negative quantity still forms valid SQL; for
                // example, UnitsInStock 20 with a bin Qty of 5 becomes 25. DateOfChange takes the
                // date part of the bin's DateTime, not the current time.
                db.executeUpdate(sql);
                sql = "delete from  `stocks_bin` where `ID`=" + id;
                db.executeUpdate(sql);
                if (!db.commitOrRollback()) {
                    handleError(db.getLastError());
                }
                // The same text goes to the action log and to the success notice.
                String msg = "Deleted: Stock in Bin ID:" + id + " Product:" + record.getString("Product") + " of  Stock Record: " + sid + "";
                this.logAction(request, session, db, msg);
                session.setSuccess(msg);
            } else {
                // Unlike the revert branch, this display branch always filters by the session's
                // location, whatever the user level.
                String id = this.getSafeParam(request, "ID");
                if (isEmpty(id)) {
                    fail("Bin Stock Record Not Found");
                }                
                Map where = new HashMap();
                if (isNotEmpty(id)) {
                    where.put("ID", id);
                }               
                where.put("LocationID", session.getLocationId() + "");
                                
                sql = "SELECT " + SqlBuilder.stockBinQuery(where);

                QueryResult record = db.executeQuery(sql);
                record.next();
                if (isEmpty(record.getString("ID"))) {
                    fail("The Specified Bin Stock Record Not Found");
                }
                writeHeader(request, response, session, db);
                writeText(sh, "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span>" + "Delete " + session.getLocationLabel() + "  Bin Stock Item</h1>\n");

                writeFooterStart(request, response, session);
                writeNav(request, response, session);
                writeText(sh, "<form method=\"post\"  style=\"text-align:right\" dataType=\"html\" submitStatus=\"0\"  >\n<p class=\"username center\">NOTE: This will delete the Item form Bin and return the Qty back to its Stock Record</p>");
                writeFormStart(request, response);
                writeText(sh, " <label>  ID:<input type=\"text\" readonly=\"readonly\" name=\"ID\" value=\"" + record.getString("ID") + "\"  />             </label>\n");
                writeText(sh, " <label>  Stock ID:<input type=\"text\" readonly=\"readonly\"  value=\"" + record.getString("StockID") + "\"  />             </label>\n");
                writeText(sh, " <label> Product:<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(record.getString("Product")) + "\"  />             </label>\n");
                writeText(sh, " <label>  UnitCostPrice:<input type=\"text\" readonly=\"readonly\"  value=\"" + session.formatCurrency(record.getInt("Currency")) + formatAmount(record.getString("UnitCostPrice"), 2) + "\"  />             </label>\n");
                writeText(sh, " <label>  " + session.getLocationLabel() + ":<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(record.getString("WareHouse")) + "\"  />             </label>\n");
                writeText(sh, " <label>  Supplier:<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(record.getString("Supplier")) + "\"  />             </label>\n");
                writeText(sh, " <label>  OfficeLocation:<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(record.getString("OfficeLocation")) + "\"  />             </label>\n");
                String qty = "";
                String asset = "";
                // IsAsset 1 is shown as "Yes"; any other value is shown as "No".
                if (record.getInt("IsAsset") == 1) {
                    asset = "Yes";
                } else {
                    asset = "No";
                }


                // Apart from ID and the hidden revert flag, these inputs have no name, so they
                // only display values and are never posted.
                writeText(sh, "" + "              <label>Qty : \n" + "              <input    type=\"text\" value=\"" + formatAmount(record.getString("Qty"), 2) + "\"  />\n" + "              </label>" + "              <label>Is Asset: <input    type=\"text\" value=\"" + asset + "\"  />            </label>" + "              <label>Remarks:<textarea  >" + escapeStoredText(record.getString("Remarks")) + "</textarea></label>" + "                <div class=\"center\"  >\n" + "              <input  type=\"hidden\" name=\"revert\" value=\"1\"/>" + "                <input type=\"submit\" class=\"Button\" name=\"submit\" value=\"Delete\"    />\n" + "                </div>\n" + "            </form>\n");
                writeFooter(request, response, session, db);

            }
        } catch (Exception ex) {
            // An exception from either branch becomes the session's error message; no rollback is
            // called here.
            session.setError(ex.getMessage());
        }

        writeFooterStart(request, response, session);
        writeNav(request, response, session);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page StockBinDel";
    }
}
