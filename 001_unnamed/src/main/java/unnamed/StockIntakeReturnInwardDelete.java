/*
 * Deletes one return-inward stock intake and undoes its effect on the linked stock record inside
 * one database transaction. The request's ID is looked up through the shared returned-intake
 * query. That lookup is limited to editable rows and, for users without the wider permissions, to
 * their own location. The stock quantity is reduced by the returned amount and the stock's
 * last-intake pointer is moved to the newest remaining intake. The batch row is then removed once
 * no intake refers to it, and the outcome is reported through the session messages written at the
 * end.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "StockIntakeReturnInwardDel", urlPatterns = {"/StockIntakeReturnInwardDel",
    "/StockIntakeReturnInwardDel.jsp", "/StockIntakeReturnInwardDel.php"})
public class StockIntakeReturnInwardDelete extends BaseServlet {

    @Override
    @SneakyThrows
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection d, UserSession us) {
        String sql = "";
         initRequest(request);
        final PrintWriter out = response.getWriter();
        initResponse(request, response);
        checkSession(request, response, us, d);
         checkRequest(request, response);
        requirePermission(request, response, us, d, "136", true);
        try {
            String StockInTakeID = getParam(request, "ID");
            Map<String, String> filters = new HashMap<>();
            if (notEmpty(StockInTakeID)) {
                filters.put("ID", StockInTakeID);
            }
            // Users holding neither 135 nor 138, and whose user level is not 1, only match intakes
            // at their own location, so they cannot delete another location's record.
            if (!hasPermission(request, response, us, d, "135,138", false, false) && us.getUserLevel() != 1) {
                filters.put("LocationID", us.getLocationId() + "");
            }
            // Only rows the query builder treats as editable are returned, with the
            // StockIntakeEditLimit setting passed as the limit it applies.
            filters.put("Editable", "1");
            QueryResult rs = d.executeQuery("SELECT " + SqlBuilder.buildReturnedStockIntakeQuery(us.getSetting("StockIntakeEditLimit"), filters));
            // An empty ID raises fail inside this try, so it is caught below and, like a missing
            // row, replaced by the single not-found message.
            try {
                rs.next();
                if (isEmpty(rs.getString("ID"))) {
                    fail("");
                }
            } catch (Exception e) {
                fail("Return Inward record:" + StockInTakeID + " not found or its no longer editable");
            }
            String product = rs.getString("Product");
            String batchRefNo = "";
            // Everything from here to commitOrRollback belongs to one transaction; any fail thrown
            // in between jumps to the outer catch without reaching the commit.
            d.begin();//Begin a database transaction
            int stockID = 0, rlastID = 0;
            batchRefNo = rs.getString("BatchRefNo");
            int batchID = rs.getInt("BatchID");
            //Obtain the stock record for this returned item
            String selectStock = "select * from `stocks` where `ID`=" + rs.getInt("StockID");
            QueryResult stock = d.executeQuery(selectStock);
            stock.next();
            if (isEmpty(stock.getString("ID"))) {
                fail("The Associated Stock Record Not Found");
            } else {// Reverse the returned quantity on the stock record
                stockID = stock.getInt("ID");
                // rlastID records whether the intake being deleted is the one the stock currently
                // points to as its last intake, which decides how LastSID is rewritten below.
                if (sameValue(StockInTakeID, stock.getString("LastSID"))) {
                    rlastID = 1;
                }
                double StockQty = stock.getNumber("UnitsInStock");
                double QtyChange = 0.00;
                double qtyInward = rs.getNumber("Qty");
                // The returned units must still be on hand: with Qty 5 and UnitsInStock 3 the
                // difference is 2, so deletion is refused; with Qty 3 and 5 in stock, QtyChange
                // becomes -3 and stock drops to 2.
                if ((qtyInward - StockQty) > 0) {
                    fail("Some part of the product in that stock/" + us.getWarehouseLabel() + " has been sold and thus return inwards can not be deleted");
                } else {
                    double QtyFinal = StockQty - qtyInward;
                    QtyChange = -qtyInward;
                }
                //Delete the return inward record
                d.executeUpdate("delete from `stockintakes`   WHERE `ID` =" + rs.getInt("ID") + " ");
                QueryResult lastStockIntakeInfo;
                String rcID = "";
                String stockIntakeLastQuery = "select `stockintakes`.*,`stockintakes_b`.* from `stockintakes`,`stockintakes_b` where `StockID`=" + stockID + " and  `stockintakes`.`BatchID`=`stockintakes_b`.`ID_` order by `ID` desc limit 1 ";

                lastStockIntakeInfo = d.executeQuery(stockIntakeLastQuery);
                // When no intake remains, the fail is swallowed here and rcID stays empty, which
                // selects the NULL branch below.
                try {
                    //Find the latest remaining intake for this stock
                    lastStockIntakeInfo.next();
                    if (isEmpty(lastStockIntakeInfo.getString("ID"))) {
                        fail("No Previous Return Inward Found");
                    }
                    rcID = lastStockIntakeInfo.getString("ID");
                } catch (Exception e) {
                }
                double lastqtyIn = 0.00;
                if (notEmpty(rcID)) {
                    lastqtyIn = lastStockIntakeInfo.getNumber("Qty");
                }
                String qrystock = "UPDATE `stocks` SET ";
                // The deleted intake was not the stock's last one, so LastSID is kept and only the
                // quantity and change date move, the date taken from the newest remaining intake.
                if (rlastID == 0) {
                    qrystock += "`UnitsInStock` =`UnitsInStock`+(" + QtyChange
                        + ")," + "`DateOfChange`=date('" + lastStockIntakeInfo.getString("DateRegistered")
                        + "'),";
                } else {
                    if (isEmpty(rcID)) {
                        qrystock += "`UnitsInStock` =`UnitsInStock`+(" + QtyChange + "),"
                            + "`LastSID` = NULL," + "`LastStockDate` = NULL";
                    } else {
                        qrystock += "`UnitsInStock` =`UnitsInStock`+(" + QtyChange + "),"
                            + "`LastSID` = '" + lastStockIntakeInfo.getString("ID") + "',";
                    }
                }

                // Every branch except the NULL one ends with a comma, which is stripped before the
                // WHERE clause is appended.
                String qry = trimTrailing(qrystock, ',');
                qry += " WHERE `ID` =" + stockID + " ";
                d.executeUpdate(qry);

                //Remove the batch record once no intakes reference it
                rs = d.executeQuery("select count(*) as `data`   from `stockintakes` where `BatchID`=" + batchID + "");
                rs.next();
                // The batch row is dropped only when no intake still uses BatchID, so other
                // intakes in the same batch keep it.
                if (rs.getInt("data") == 0) {
                    d.executeUpdate("delete  from `stockintakes_b` where `ID_`=" + batchID + "");
                }
            }
            // A failed commit becomes an exception carrying the connection's last error, so the
            // logs and success message below are skipped.
            if (!d.commitOrRollback()) {
                failTransaction(d.getLastError());
            }
            // Activity and event logs are written only after a successful commit.
            logActivity(request, us, d, "Deleted Return Inward with ID:" + StockInTakeID + " Product:" + product + " of  Stock Record: " + stockID + " in Batch/Ref:" + batchRefNo + "");

            logEvent(us, d, 12, "Deleted Return Inward with ID:" + StockInTakeID + " Product:" + product + " of  Stock Record: " + stockID + " in Batch/Ref:" + batchRefNo + "");
            us.setSuccessMessage("Return Inward with ID: '" + StockInTakeID + "'  Successfully Deleted");
            rs.closeAll();

        } catch (Exception pex) {
            // Any failure, including the fail calls above, ends here as the session's error
            // message; writeResponse then sends whichever message was set.
            logError(pex, us);
            us.setErrorMessage(pex.getMessage());
        }
        writeResponse(out, us, d, null);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_JournalWrite";
    }

}
