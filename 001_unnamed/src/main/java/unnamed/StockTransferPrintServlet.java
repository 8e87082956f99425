/*
 * Shows a read-only page with the details of one stock transfer, looked up by the ID request
 * parameter. It checks the session and privilege 106, writes the page frame and menus, then runs
 * SqlBuilder.stockTransferQuery with only a TransferID filter. A missing record gives a short
 * message and the footer. Otherwise it writes a table with the product, quantity, date, source and
 * destination stock records and warehouses, remarks and user. Unlike the delete page, it adds no
 * Editable or location filter, and it offers no actions.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "StockTransferPrint", urlPatterns = {"/StockTransferPrint", "/StockTransferPrint.jsp", "/StockTransferPrint.php"})
public class StockTransferPrintServlet extends BaseServlet {

    /**
     * Shows the details of a stock transfer record.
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
        //to redirect to permission denied.
        checkPermissionOrRedirect(request, response, session, db, "106", true);

        writePageStart(request, response, session, db);

        write(out,
                "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span>"
                + " Stock Transfer Details</h1>\n");
        writeMenu(request, response, session);
        writeSideMenu(request, response, session);

        // The ID is used exactly as read, with no numeric check, as the only filter entry.
        String id = readParam(request, "ID");

        Map<String, String> filter = new HashMap<>();
        filter.put("TransferID", id);
        QueryResult
            record =
            db.executeQuery("SELECT " + SqlBuilder.stockTransferQuery(session.getSetting("StockIntakeEditLimit"), filter));
        // The value returned by next() decides existence here. On a miss the result is closed and
        // the page is finished with the footer before returning, so no table is written.
        if (!record.next()) {
            record.close();
            write(out, " <p>Stock transfer not found.</p>\n");
            writeFooter(request, response, session, db);
            return;
        }
        // Location rows for source and destination are added only when the session's office level
        // is 1, the same rule the delete page uses.
        write(out,
                " <table class=\"oddeven\" >\n"
                + " <tr><td>Stock Transfer ID:</td><td><span class=\"username\">" + record.getString("ID") + "</span> </td></tr>\n"
                + " <tr><td>Product:</td><td> <span class=\"username\">" + record.getString("Product") + "</span></td></tr>\n"
                + " <tr><td>Quantity:  </td><td><span class=\"username\">" + formatNumber(
                record.getDouble("Qty"), 2) + "</span></td></tr>\n"
                + " <tr><td>Date/Time:</td><td> <span class=\"username\">" + record.getString(
                "DateTime") + " " + record.getString("DateTime_") + "</span></td></tr>\n"
                + " <tr><td> </td><td> </td></tr>\n"
                + " <tr><td>Source Stock ID:</td><td> <span class=\"username\" >  " + record.getString("SSID")
                + "</span></td></tr>\n"
                +   " <tr><td>Source " + session.getWarehouseLabel()+":</td><td><span class=\"username\">"+record.getString("SourceWareHouse")+"</span></td></tr>\n" 
          +(session.getOfficeLevel()==1?" <tr><td>Source " + session.getLocationLabel()
                                       + ":</td><td><span class=\"username\">"+record.getString("SourceOfficeLocation")+"</span></td></tr>\n":"")
                               
                + " <tr><td> </td><td> </td></tr>\n"
                + " <tr><td>Destination Stock ID:</td><td> <span class=\"username\" >  " + record.getString("DSID")
                + "</span></td></tr>\n"
                + " <tr><td>Destination " + session.getWarehouseLabel()+":</td><td><span class=\"username\">"+record.getString("DestWareHouse")+"</span></td></tr>\n" 
            +(session.getOfficeLevel()==1?" <tr><td>Destination " + session.getLocationLabel() 
                                         + ":</td><td><span class=\"username\">"+record.getString("DestOfficeLocation")+"</span></td></tr>\n":"")
                + " <tr><td> </td><td> </td></tr>\n"
                + " <tr><td>Remarks:</td><td> <span class=\"username\">" + escapeStoredText(record.getString("Remarks")) + "</span></td></tr>\n"
                + " <tr><td>Transfered By:</td><td> <span class=\"username\">" + record.getString(
                "UserID") + "</span></td></tr>\n"
                + "            </table> \n");

        // The result is closed only after the whole table string is built, because every row reads
        // from it.
        record.close();

        writeFooter(request, response, session, db);
    }

    /**
     * Returns a short description of the servlet.
     *
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        return "Servlet/Page StockTransferPrint";
    }
}
