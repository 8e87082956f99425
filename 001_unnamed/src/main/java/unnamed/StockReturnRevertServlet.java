/*
 * Cancels a stock-return record after a confirmation step. A request without the revert parameter
 * loads the record, filtered by the session's location, and renders a read-only form whose hidden
 * field posts back with revert set. A request with revert reloads the record, adds its quantity
 * back to the linked stock row and deletes the return row in one transaction, then logs the action
 * and stores a message in the session. Any exception from either branch becomes the session error,
 * and the navigation and side panels are still written afterwards.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "StockIntakeReturnOutwardDel", urlPatterns = {"/StockIntakeReturnOutwardDel", "/StockIntakeReturnOutwardDel.jsp", "/StockIntakeReturnOutwardDel.php"})
public class StockReturnRevertServlet extends BaseServlet
{
    @Override
    @SneakyThrows
    public void process(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session)
    {
        String noFields = "";
        getPrefix(request);
        PrintWriter out = response.getWriter();

        writeHeader(request, response);
        checkSession(request, response, session, db);
        // Permission 139 is checked after the session check and before any parameter is read, so
        // it gates both the confirmation page and the revert step.
        checkAccess(request, response, session, db, "139", true);

        try
        {
            if(hasValue(getParamValue(request, "revert")))
            {
                beginForm(request, response);

                String ID = getParamEscaped(request, "ID");
                // A blank ID stops here. An ID that fails isValid is left out of the filter map,
                // so the query then runs with only the location filter.
                if (isBlank(ID)) throwError("Record Not Found");
                Map parameters = new HashMap();
                if (isValid(ID))
                    parameters.put("ID", ID);


                // Users with access level 1 may revert records from any location; everyone else is
                // limited to their own location.
                if (session.getAccessLevel() != 1)
                    parameters.put("LocationID", session.getLocationId() + "");

                QueryResult data = db.executeQuery("SELECT " + SqlBuilder.stockReturnedQuery(parameters));
                // Only the first row is read; the ID check below decides whether a record was
                // found.
                data.next();
                if (isBlank(data.getString("ID")))
                    throwError("The Specified  Record Not Found");
                int stock = data.getInt("StockID");
                double qty = data.getDouble("Qty");
                // The stock update and the delete share this transaction, so stock is restored
                // only together with removal of the return row.
                db.begin();

                // The quantity sits in parentheses so that a negative value still forms valid SQL:
                // Qty 10 on a stock row holding 40 leaves 50, while Qty -3 writes
                // UnitsInStock+(-3). DateOfChange takes the date part of the return record's
                // DateTime.
                db.executeUpdate("UPDATE `stocks` SET `UnitsInStock` = `UnitsInStock`+(" + qty + ") " + ",`DateOfChange`=date('" + data.getString("DateTime") + "')" + " WHERE `ID` =" + stock + " ");

                // delete the record that was fetched, not the raw request value
                db.executeUpdate("delete from  `stocks_returned` where `ID`=" + data.getInt("ID"));

                // A false result from commitOrRollback passes the database's last error to
                // handleError.
                if (!db.commitOrRollback())
                    handleError(db.getLastError());

                // The message uses the ID from the request, and takes quantity, product and stock
                // ID from the fetched row.
                String msg = "Canceled/Reverted  Returned-Stock-Record ID:" + ID + " Qty: " + qty + " Product:" + data.getString("Product") + " of  Stock Record: " + stock + "";
                logAction(request, session, db, msg);
                session.setMessage(msg);

            }
            else
            {
                String ID = getParamEscaped(request, "ID");
                if (isBlank(ID))
                    throwError(" Record Not Found");
                Map parameters = new HashMap();
                if (isValid(ID))
                    parameters.put("ID", ID);


                // Unlike the revert branch, the confirmation view filters by the session location
                // for every access level.
                parameters.put("LocationID", session.getLocationId() + "");
                QueryResult data = db.executeQuery("SELECT " + SqlBuilder.stockReturnedQuery(parameters));
                data.next();
                if (isBlank(data.getString("ID")))
                    throwError("The Specified Record Not Found");

                writePageTop(request, response, session, db);

                write(out, "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span>Cancel/Revert  Returned-Stock Record</h1>\n");
                writeNav(request, response, session);
                writeSide(request, response, session);

                write(out, "<form method=\"post\"  style=\"text-align:right\" dataType=\"html\" submitStatus=\"0\"  >\n");
                writeFormStart(request, response);
                write(out, " <label> <br/>NOTE: The Supplier DEBIT jounal entry  registered when this stock  was returned will not be updated. To balance the supplier's account, you may have to write a CREDIT journal for the supplier</label><br/>\n");
                write(out, " <label>  ID:<input type=\"text\" readonly=\"readonly\" name=\"ID\" value=\"" + data.getString("ID") + "\"  />             </label>\n");
                write(out, " <label>  Stock ID:<input type=\"text\" readonly=\"readonly\"  value=\"" + data.getString("StockID") + "\"  />             </label>\n");
                write(out, " <label> Product:<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(data.getString("Product")) + "\"  />             </label>\n");

                write(out, " <label>  " + session.getWarehouseLabel() + ":<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(data.getString("WareHouse")) + "\"  />             </label>\n");
                write(out, " <label> " + session.getSupplierLabel() + ":<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(data.getString("Supplier")) + "\"  />             </label>\n");
                write(out, " <label>  " + session.getLocationLabel() + ":<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(data.getString("OfficeLocation")) + "\"  />             </label>\n");


                // The quantity is shown to two decimals. The hidden revert field is what sends the
                // next submit down the revert branch.
                write(out, "              <label>Qty : \n" +
                                "              <input    type=\"text\" value=\"" + formatNumber(data.getString("Qty"), 2) + "\"  />\n" +
                                "              </label>" +
                                "              <label>Remarks:<textarea  readonly=\"readonly\">" + escapeStoredText(data.getString("Remarks")) + "</textarea></label>" +
                                "                <div class=\"center\"  >\n" +
                                "              <input  type=\"hidden\" name=\"revert\" value=\"1\"/>" +
                                "                <input type=\"submit\" class=\"Button\" name=\"submit\" value=\"Revert\"    />\n" +
                                "                </div>\n" +

                                "            </form>\n"
                );

                writeFormEnd(request, response, session, db);
            }


        }
        catch (Exception e)
        {
            // Errors from throwError, the queries or the transaction land here and are shown
            // through the session, and the panels below are still written.
            session.setError(e.getMessage());
        }

        writeNav(request, response, session);
        writeSide(request, response, session);
    }

    @Override
    public String getServletInfo()
    {
        return "Servlet/Page StockIntakeReturnOutwardDel";
    }
}
