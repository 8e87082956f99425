/*
 * Shows one stock transfer and, once confirmed, reverses it. A first request without the revert
 * parameter loads the transfer through SqlBuilder.stockTransferQuery and renders its details with
 * a small form whose hidden ID and revert fields post back to this servlet. That post takes the
 * revert branch. It reloads the record with the same filters and checks that the destination stock
 * still holds the moved quantity. Then, in one transaction, it moves the quantity back and deletes
 * the transfer row. Both branches build the same filter, and an exception from either one is
 * stored as the session error.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * All three URL forms reach the same service method, so the confirmation form can post back to
 * whichever one was used.
 */
@WebServlet(name = "StockTransferDel", urlPatterns = {"/StockTransferDel", "/StockTransferDel.jsp", "/StockTransferDel.php"})
public class StockTransferDelServlet extends BaseServlet {

    /**
     * Shows a stock transfer record and reverts it on confirmation.
     *
     * @param request servlet request
     * @param response servlet response
     */
    @Override
    public void service(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
        String msg = "";
        getFormPrefix(request);

        PrintWriter out = response.getWriter();

        writeHeader(request, response);

        checkSession(request, response, session, db);

        // Privilege 104 is checked for both showing and reverting, before any parameter is read.
        checkPermission(request, response, session, db, "104", true);

        try {

            //Revert the transfer when the delete form has been submitted
            if (isTrue(getParam(request, "revert"))) {
                // Only the revert branch checks the form token, because only it changes stock
                // data.
                checkToken(request, response);

                // The revert branch requires a non-empty numeric ID. Any other value goes to fail,
                // whose exception is handled by the catch at the end of the method.
                String id = getRequiredParam(request, "ID");
                if (isEmpty(id) || !isNumeric(id)) {
                    fail("Stock-Transfer Record Not Found");
                }

                Map<String, String> filter = new HashMap<>();
                if (isNumeric(id)) {
                    filter.put("TransferID", id);
                }
                // Editable is always added, and the edit-limit setting is passed to the query
                // builder with the filter. A transfer the query does not return gets the not-found
                // or no-longer-reversible message.
                filter.put("Editable", "1");
                // User ID 1 skips the location restriction. Every other user only reaches
                // transfers whose source location equals their own.
                if (session.getUserId() != 1) {
                    filter.put("SourceLocationID", "" + session.getLocationId());
                }
                QueryResult
                    record =
                    db.executeQuery(
                    "SELECT " + SqlBuilder.stockTransferQuery(session.getSetting("StockIntakeEditLimit"), filter));
                // Existence is judged by whether the ID column is empty, not by the value returned
                // by next().
                record.next();
                if (!isEmpty(record.getString("ID"))) {
                    //Now check that the destination-record still has the transfered quantity
                    double dstockunits, qty = record.getDouble("Qty");

                    // DSID is the stock row that received the goods and SSID the row they came
                    // from. The revert moves qty from DSID back to SSID.
                    int dstockid = record.getInt("DSID"), sstockid = record.getInt("SSID");

                    QueryResult
                        rs =
                        db.executeQuery("select `UnitsInStock` from `stocks` where `ID`="
                                        + dstockid);
                    // If part of the transfer has since left the destination, reverting would make
                    // its stock negative. For example, with qty 5 and 3 units left, 3 - 5 = -2, so
                    // the revert is refused. With 8 units left it goes ahead: the destination
                    // drops to 3 and the source gains 5.
                    rs.next();
                    dstockunits = rs.getDouble("UnitsInStock");
                    if (dstockunits - qty < 0) {
                        rs.dispose();
                        fail(
                            "Some part of the product in the destination stock/" + session.getWarehouseLabel() + " has been"
                            + " either sold or transfered and thus stock-transfer cannot be deleted");
                    }
                    // The check result is released before the transaction starts, on both the
                    // failing and the passing path.
                    rs.dispose();
                    QueryResult rs2 = null;

                    // The destination decrease, the source increase and the transfer delete run in
                    // one transaction, so stock totals and the transfer trail stay in step. Both
                    // stock rows also get DateOfChange set to the date part of the transfer's
                    // DateTime, not today's date.
                    db.begin();

                    //Reduce the stock of the destination stockitem by qty amount
                    db.executeUpdate(
                    "UPDATE `stocks` SET `UnitsInStock` = `UnitsInStock`-" + qty + ""
                    + ",`DateOfChange`=date('" + record.getString("DateTime") + "')"
                    + " WHERE `ID` =" + dstockid + " ");

                    //Add the reduced quanitity back to the source stockitem id
                    db.executeUpdate(
                    "UPDATE `stocks` SET `UnitsInStock` = `UnitsInStock`+" + qty + " "
                    + ",`DateOfChange`=date('" + record.getString("DateTime") + "')"
                    + " WHERE `ID` =" + sstockid + " ");

                    //Delete the stock-transfer record
                    db.executeUpdate("delete from  `stocktransfer` where `ID`=" + record.getInt("ID"));

                    //Do the transaction
                    if (!db.commitOrRollback()) {
                        // When commitOrRollback reports failure, the database error is logged and
                        // the user only sees a generic message.
                        logError(db.getLastError());
                        fail("The Stock-Transfer Record could not be deleted");
                    }

                    //Log the action
                    String
                        log =
                        "Deleted: Stock-Transfer Record ID:"
                        + id
                        + " Product:" + record.getString("Product") + " of  Source Stock-Record: " + sstockid + " and Destination Stock-Record: " + dstockid
                        + "";
                    // The same text goes to the action log, the audit log (category 13) and the
                    // session message shown to the user.
                    logAction(request, session, db, log);
                    logAudit(session, db, 13, log);
                    session.setMessage(log);
                } else {
                    fail("The Specified Stock-Transfer Record Not Found or its no longer reversable");
                }
            } else {
                // The display branch reads ID with readParam, not getRequiredParam, and only
                // rejects an empty value.
                String id = readParam(request, "ID");
                if (isEmpty(id)) {
                    fail("Stock-Transfer Record Not Found");
                }

                Map<String, String> filter = new HashMap<>();
                // Only a numeric ID becomes the TransferID filter. With a non-numeric ID the query
                // runs on the Editable and location filters alone.
                if (isNumeric(id)) {
                    filter.put("TransferID", id);
                }
                filter.put("Editable", "1");
                if (session.getUserId() != 1) {
                    filter.put("SourceLocationID", "" + session.getLocationId());
                }
                QueryResult
                    record =
                    db.executeQuery(
                    "SELECT " + SqlBuilder.stockTransferQuery(session.getSetting("StockIntakeEditLimit"), filter));
                record.next();
                if (!isEmpty(record.getString("ID"))) {
                    // The page start is written only when a record was found. On a miss the catch
                    // stores the error instead.
                    writePageStart(request, response, session, db);

                    write(out,
                            "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span>Delete "
                            + " Stock-Transfer Record and revert its quantity in the stock</h1>\n");
                    writeMenu(request, response, session);
                    writeSideMenu(request, response, session);
                    // Source and destination location rows appear only when the session's office
                    // level is 1. The stored text fields pass through escapeStoredText before
                    // output.
                    write(out,
                        " \n"
                        + " <table class=\"oddeven\" >\n"
                        + " <tr><td>Stock Transfer ID:</td><td><span class=\"username\">" + record.getString("ID") + "</span> </td></tr>\n"
                        + " <tr><td>Product:</td><td> <span class=\"username\">" + escapeStoredText(record.getString("Product")) + "</span></td></tr>\n"
                        + " <tr><td>Quantity:  </td><td><span class=\"username\">" + formatNumber(
                        record.getDouble("Qty"), 2) + "</span></td></tr>\n"
                        + " <tr><td>Date/Time:</td><td> <span class=\"username\">" + record.getString(
                        "DateTime") + " " + record.getString("DateTime_") + "</span></td></tr>\n"
                        + " <tr><td> </td><td> </td></tr>\n"
                        + " <tr><td>Source Stock ID:</td><td> <span class=\"username\" >  " + record.getString(
                        "SSID") + "</span></td></tr>\n"
                        + " <tr><td>Source " + session.getWarehouseLabel() + ":</td><td><span class=\"username\">" + escapeStoredText(record.getString(
                        "SourceWareHouse")) + "</span></td></tr>\n"
                        + (session.getOfficeLevel() == 1 ? " <tr><td>Source " + session.getLocationLabel()
                        + ":</td><td><span class=\"username\">" + escapeStoredText(record.getString(
                        "SourceOfficeLocation")) + "</span></td></tr>\n" : "")
                        + " <tr><td> </td><td> </td></tr>\n"
                        + " <tr><td>Destination Stock ID:</td><td> <span class=\"username\" >  " + record.getString(
                        "DSID") + "</span></td></tr>\n"
                        + " <tr><td>Destination " + session.getWarehouseLabel() + ":</td><td><span class=\"username\">" + escapeStoredText(record.getString(
                        "DestWareHouse")) + "</span></td></tr>\n"
                        + (session.getOfficeLevel() == 1 ? " <tr><td>Destination " + session.getLocationLabel()
                        + ":</td><td><span class=\"username\">" + escapeStoredText(record.getString(
                        "DestOfficeLocation")) + "</span></td></tr>\n" : "")
                        + " <tr><td> </td><td> </td></tr>\n"
                        + " <tr><td>Remarks:</td><td> <span class=\"username\">" + escapeStoredText(record.getString(
                        "Remarks")) + "</span></td></tr>\n"
                        + " <tr><td>Transfered By:</td><td> <span class=\"username\">" + record.getString(
                        "UserID") + "</span></td></tr>\n"
                        + "            </table> \n");


                    // The form has no action attribute, so submitting it posts to the current URL
                    // and reaches this servlet again.
                    write(out, "<form method=\"post\"  style=\"text-align:right\" dataType=\"html\" submitStatus=\"0\"  >\n");

                    writeFormOpen(request, response);

                    // The hidden ID and revert=1 fields are what send the next request into the
                    // revert branch.
                    write(out, "          <input type=\"hidden\" name=\"ID\" value=\"" + record.getString(
                            "ID")
                               + "\"  /> "
                               + "                <div class=\"center\"  >\n"
                               + "              <input  type=\"hidden\" name=\"revert\" value=\"1\"/>"
                               + "                <input type=\"submit\" class=\"Button\" name=\"submit\" value=\"Delete\"    />\n"
                               + "                </div>\n"
                               + "   </form>\n");
                    writeFooter(request, response, session, db);
                    // The record is disposed after the page is written, because the table above
                    // reads from it.
                    record.dispose();
                } else {
                    // The record is disposed before fail on the not-found path, because fail's
                    // exception skips the code below.
                    record.dispose();
                    fail("The Specified Stock-Transfer Not Found  or its no longer reversable");
                }

            }
        } catch (Exception e) {
            //record the error
            session.setError(e.getMessage());
        }
        // These menu calls run after either branch and after a caught error, so an error page
        // still shows the menus.
        writeMenu(request, response, session);
        writeSideMenu(request, response, session);
    }

    /**
     * Returns a short description of the servlet.
     *
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        return "Servlet/Page StockTransferDel";
    }
}
