/*
 * Lets a user change the expiry date of one stock record, then shows that record in a form. The
 * request is authenticated and checked against permission "90", with a check of "91" when "90" is
 * missing. When the "save" parameter is true, the posted stock ID and date are checked, the record
 * is looked up, and the date is written inside a transaction. The result is then written out. The
 * code then loads the record again and renders its details with a date input. Both lookups use
 * SqlBuilder.stockQuery with StockID and, for users without "90", the user's LocationID. A failure
 * while saving goes to the session as an error message and its SQL is logged.
 */
package unnamed;

import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Web servlet changing the expiry date of a stock record
 *
 */
@WebServlet(name = "StockExpiryDateEdit", urlPatterns = {"/StockExpiryDateEdit", "/StockExpiryDateEdit.jsp", "/StockExpiryDateEdit.php"})
public class StockExpiryDateEditServlet extends BaseServlet {

    @Override
    public void processRequest(HttpServletRequest request,
            HttpServletResponse response,
            DatabaseConnection cnn,
            UserSession session) throws Exception {
        // Holds the latest SQL so the catch block can log the statement that was running when a
        // failure occurred.
        String query = "";
        String formid = getFormId(request);
        PrintWriter out = response.getWriter();
        setupResponse(request, response);
        //Authourization and Authentication of User
        authenticate(request, response, session, cnn);
        // without permission 90, permission 91 is required
        if (!hasPermission(request, response, session, cnn, "90", false)) {
            hasPermission(request, response, session, cnn, "91", true);
        }
        if (isTrue(getParam(request, "save"))) {
            try {
                // The form token is checked before any posted value is read.
                verifyFormToken(request, response);          
                String stockID = getFormValue(request, "SUID");
                String newdate = getFormValue(request, "ExpireDate_");
                 // An empty stock ID or an empty date is reported through fail() with its own
                 // message.
                 if (isEmpty(stockID)) {
                   fail("Stock Record Not Found");
                }
                 if (isEmpty(newdate)) {
                   fail("New Expiry Date not provided");
                }
                    String statement = "SELECT ";
                    Map clause = new HashMap();
                    if (isNotEmpty(stockID)) {
                        clause.put("StockID", stockID);
                    }
                    // Without permission "90" the lookup also matches on the user's location. A
                    // stock ID from another location then finds no row.
                    if (!hasPermission(request, response, session, cnn, "90", false)) {
                        clause.put("LocationID", session.getLocationId() + "");
                    }
                    QueryResult rs = null;
                    statement += SqlBuilder.stockQuery(clause);

                    query = statement;
                    rs = cnn.executeQuery2(query);
                    // Only the first row is read, and an empty ID is treated as no matching
                    // record.
                    rs.next();//expects one row
                    if (isEmpty(rs.getString("ID"))) {
                        fail("The Specified Stock Record Not Found");
                    }
                    // Opens the savepoint transaction before the write, so commitOrRollback()
                    // below can undo it.
                    cnn.begin();
                   
                    // The update matches on ID only. The location limit comes from the SELECT that
                    // ran just before.
                    query = "UPDATE `stocks` SET `ExpireDate_` = ? "
                            + " WHERE `ID` = ? ";
                    PreparedStatement updateStmt = cnn.getConnection().prepareStatement(query);
                    try {
                        updateStmt.setString(1, newdate);
                        updateStmt.setString(2, stockID);
                        updateStmt.executeUpdate();
                        updateStmt.executeUpdate();
                    } finally {
                        updateStmt.close();
                    }
                    // On a failed commit, the message saved in lastError becomes the reported
                    // failure.
                    if (!cnn.commitOrRollback()) {
                        fail(cnn.getLastError());
                    }
                    // Runs only once the commit has succeeded, so the activity log and success
                    // message describe a stored change.
                    logActivity(request, session, cnn, "Changed Expiry Date of Stock ID: " + stockID + " To :" + newdate);
                    session.setSuccessMessage("Expiry Date of Stock ID: "+stockID+" has been changed to :"+newdate);
                    rs.close();

            } catch (Exception ex) {
                // Any failure in the save branch becomes the session's error message. query holds
                // whichever statement was assigned last.
                session.setErrorMessage(ex.getMessage());
                logFailedQuery(session, query);
            }
            writeResult(out, session, cnn, null);
        }
        
        // An ID in the URL takes precedence. Otherwise the posted SUID field, written by this
        // form, identifies the record.
        String stockID = getUrlParam(request, "ID");

        if (isEmpty(stockID)) {
            stockID = getFormValue(request, "SUID");
        }
        
        String statement = "SELECT ";

        Map clause = new HashMap();
        if (isNotEmpty(stockID)) {
            clause.put("StockID", stockID);
        }
        // Uses the same location rule as the save branch, so the form shows only records the user
        // could update.
        if (!hasPermission(request, response, session, cnn, "90", false)) {
            clause.put("LocationID", session.getLocationId() + "");
        }
        QueryResult rs = null;
        statement += SqlBuilder.stockQuery(clause);

        query = statement;
        rs = cnn.executeQuery2(query);
        // Every field below is read from this first row.
        rs.next();

        writeHeader(request, response, session, cnn);
        write(out, "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span>Change Stock Expiry Date</h1>\n");
        writeNavigation(request, response, session);
        writeNotices(request, response, session);

        // Prefixes the form id with formid, the id read from the request.
        write(out, "<form method=\"post\"  style=\"text-align:right\" responseMode=\"1\" id=\"" + formid + "stockitransferform\"  >\n");

        writeFormToken(request, response);
        // SUID sends the stock ID back when the form is posted, and the save branch reads it.
        write(out, " <label>   Stock ID:<input type=\"text\" readonly=\"readonly\" name=\"SUID\" value=\"" + rs.getString("ID") + "\"  />"
                + "             </label>\n");
        write(out, " <label>  Expiry Date:<input type=\"text\" readonly=\"readonly\"  value=\"" + rs.getString("ExpireDate") + "\"  />"
                + "             </label>\n");
        write(out, " <label>  Days To Expire:<input type=\"text\" readonly=\"readonly\"  value=\"" + rs.getString("DaysToExpire") + "\"  />"
                + "             </label>\n");
        // Supplier, product, warehouse and location text pass through escapeStoredText before
        // going into the value attribute.
        write(out, " <label>  Supplier:<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(rs.getString("Supplier")) + "\"  />"
                + "             </label>\n");
        write(out, " <label> ProductID:<input type=\"text\" name=\"ProductID\" readonly=\"readonly\"  value=\"" + rs.getString("PID") + "\"  />"
                + "             </label>\n");
        write(out, " <label> Product:<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(rs.getString("Product")) + "\"  />"
                + "             </label>\n");
        write(out, " <label>  UnitsInStock:<input type=\"text\" readonly=\"readonly\"  value=\"" + formatQuantity(rs.getString("UnitsInStock")) + "\"  />"
                + "             </label>\n");
        // The currency symbol comes from the row's Currency column, and the price is formatted to
        // 2 decimal places.
        write(out, " <label>  UnitCostPrice:<input type=\"text\" readonly=\"readonly\"  value=\"" + session.getCurrencySymbol(rs.getInt("Currency")) + " " + formatNumber(rs.getString("UnitCostPrice"), 2) + "\"  />"
                + "             </label>\n");
        write(out, " <label>  SellingPrice:<input type=\"text\" readonly=\"readonly\"  value=\"" + session.getCurrencySymbol(rs.getInt("Currency")) + " " + formatNumber(rs.getString("SellingPrice"), 2) + "\"  />"
                + "             </label>\n");

        write(out, " <label>   "+session.getWarehouseLabel()+":<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(rs.getString("WareHouse")) + "\"  />"
                + "             </label>\n");
        write(out, " <label>  "+session.getLocationLabel()+":<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(rs.getString("OfficeLocation")) + "\"  />"
                + "             </label>\n");

        write(out, "               <hr class=\"clear\" width=\"100%\" />\n");
        write(out, "              <label>New Expiry Date:  \n");
        // The input name ExpireDate_ matches the form value read in the save branch. It is
        // prefilled from the row's ExpireDate_ column.
        writeDateInput(request, response, "ExpireDate_", rs.getString("ExpireDate_"), "Select the New Expiry Date");
         write(out, "              </label>"
                + "                <div class=\"center\"  >\n"
                + "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n"
                + "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "                </div>\n"
                + "            </form>\n");

        writeFooter(request, response, session, cnn);

    }
 

    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_JournalWrite";
    }

}
