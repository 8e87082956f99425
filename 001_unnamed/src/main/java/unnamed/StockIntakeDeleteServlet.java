/*
 * Deletes one stock intake and reverses its effect on its stock record inside a savepoint
 * transaction. The intake is found by the URL ID through SqlBuilder.buildStockIntakeQuery, using
 * the StockIntakeEditLimit setting and Editable=1. The search is limited to the user's location
 * unless the user holds "90" or "92" or has access level 1. Deletion is refused when the stock now
 * holds less than the intake's quantity. Otherwise the intake row is deleted and its quantity
 * subtracted from the stock. If it was the stock's last intake, LastSID and related fields are
 * reset from the newest remaining intake, or cleared when none remains. The batch row in
 * stockintakes_b is deleted once no intake refers to it.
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
 * Web servlet deleting a stock intake record
 *
 */
@WebServlet(name = "StockIntakeDel", urlPatterns = {"/StockIntakeDel", "/StockIntakeDel.jsp", "/StockIntakeDel.php"})
public class StockIntakeDeleteServlet extends BaseServlet {

    @Override
    public void processRequest(HttpServletRequest request,
            HttpServletResponse response,
            DatabaseConnection cnn,
            UserSession session) throws Exception {
        String query = "";
        getFormId(request);
        PrintWriter out = response.getWriter();
        setupResponse(request, response);
        //Authourization and Authentication of User
        authenticate(request, response, session, cnn);
        prepareRequest(request, response);
        // Permission "184" is checked before anything is read.
        hasPermission(request, response, session, cnn, "184", true);
        try {
            String ID = getUrlParam(request, "ID");
            String stmt = "SELECT ";
            Map clause = new HashMap();
            if (isNotEmpty(ID)) {
                clause.put("ID", ID);
            }
            // Only intakes flagged as editable can match, so a record no longer editable gives the
            // same not-found result.
            clause.put("Editable", "1");

            // Users with "90" or "92", or with access level 1, can delete intakes at any location.
            if (hasAnyPermission(request, response, session, cnn, "90,92", false,false) || session.getAccessLevel() == 1) {
               // not limited to the user's location
            } else {
                clause.put("LocationID", session.getLocationId() + "");
            }
            QueryResult rs = null;
            stmt += SqlBuilder.buildStockIntakeQuery(session.getSetting("StockIntakeEditLimit"), clause);
            query = stmt;
            rs = cnn.executeQuery2(query);
            // An empty ID and any exception while reading the row both become one not-found
            // message.
            try {
                rs.next();
                if (isEmpty(rs.getString("ID"))) {
                    fail("");
                }
            } catch (Exception ex) {
                fail("Stock Intake record:"+ID+" not found or its no longer editable");
            }
            //Preparing To Delete
            cnn.begin();
            int stockId = 0;
            double prevqty = 0.0;
            double deletedQty = 0.0;
            // Product, batch reference and batch ID are read now, because rs is reassigned to
            // later queries.
            String productName = rs.getString("Product");
            
            String batchRefNo = rs.getString("BatchRefNo");
            int batchId = rs.getInt("BatchID");
            int lastSI = 0;
            
            stmt = "select * from `stocks` where `ID`=" + rs.getInt("StockID");

            query = stmt;
            QueryResult stockRs = cnn.executeQuery2(query);
            stockRs.next();
            if (isEmpty(stockRs.getString("ID"))) {
                fail("The Associated Stock Record Not Found");
            } else {
                stockId = stockRs.getInt("ID");
                // lastSI becomes 1 when this intake is the one recorded as the stock's LastSID.
                if(sameValue(ID, stockRs.getString("LastSID"))){
                   lastSI=1; 
                }
                double stockqty = stockRs.getDouble("UnitsInStock");
                double incomeqty = 0.0;
                double adjuqty = 0.0;
                double qty = rs.getDouble("Qty");
                deletedQty = qty;
                // For example, stock 8 and intake 10 gives 10-8>0, so the delete is refused. Stock
                // 15 and intake 10 gives adjuqty -10, which is added to UnitsInStock below.
                if (qty - stockqty > 0.0) {
                    fail("Some part of the product in that stock/"+session.getWarehouseLabel()+
                            " has been either sold or transfered and thus stockintake cannot be deleted");
                } else {
                    incomeqty = stockqty - qty;
                    adjuqty = -qty;
                }

                
                query = "delete from `stockintakes`   WHERE `ID` = ? ";
                PreparedStatement deleteStmt = cnn.getConnection().prepareStatement(query);
                try {
                    deleteStmt.setString(1, ID);
                    deleteStmt.executeUpdate();
                } finally {
                    deleteStmt.close();
                }
                //find the latest remaining stock intake of this stock
                String lastSID=""; 
                 // Runs after the delete, so the deleted intake cannot be returned. It yields the
                 // highest remaining intake ID for this stock, joined to its batch row.
                 stmt = "select `stockintakes`.*,`stockintakes_b`.* from `stockintakes`,`stockintakes_b` where `StockID`=" + stockId +
                        "  and `stockintakes`.`BatchID`=`stockintakes_b`.`ID_` order by `ID` desc limit 1 ";
                        query = stmt;
                rs = cnn.executeQuery2(query);
                // Any failure here, including no remaining intake, leaves lastSID empty. The
                // branches below use that as "none left".
                try {
                  
                    rs.next();
                    if (isEmpty(rs.getString("ID"))) {
                        fail("No Previous Stock Intake Found");
                    }
                    lastSID=rs.getString("ID");
                } catch (Exception ex) {
                    lastSID="";
                }
                  prevqty=0.0;
                if (isNotEmpty(lastSID)) {
                   
                    prevqty = rs.getDouble("Qty");
                   
                }
                String stockUpdate = "UPDATE `stocks` SET ";
                
                // The stock keeps its LastSID, and DateOfChange takes DateRegistered from the
                // remaining-intake query.
                if (lastSI == 0) { //if this was not the last stock intake
                    stockUpdate += "`UnitsInStock` =`UnitsInStock`+(" + (adjuqty) + "),"
                            + "`DateOfChange`=date('" + rs.getString("DateRegistered") + "'),";
                } else {
                    // The deleted intake was the stock's only intake, so LastSID and LastStockDate
                    // are cleared.
                    if (isEmpty(lastSID)) {
                        stockUpdate += "`UnitsInStock` =`UnitsInStock`+(" + (adjuqty) + "),"
                                 + "`LastSID` = NULL,"                                
                                + "`LastStockDate` = NULL";
                    } else {

                        // Cost, currency, rate, purchase date and supplier are copied only when
                        // the remaining intake has Isreturned 0. Otherwise only LastSID moves to
                        // it.
                        stockUpdate += "`UnitsInStock` =`UnitsInStock`+(" + (adjuqty) + "),"
                                + ((rs.getInt("Isreturned") == 0) ? "`UnitCostPrice` = " + rs.getDouble("UnitCostPrice") + ","
                                + "`Currency` = '" + rs.getInt("Currency") + "',"
                                + "`ToGCRate` = " + rs.getDouble("ToGCRate") + ","
                                + "`LastStockDate` = '" + rs.getString("DatePurchased") + "',"
                                + "`SupplierID` = " + rs.getInt("SupplierID") + ", " : "")
                                + "`LastSID` = '" + rs.getString("ID") + "' ";
                    }
                }
                
                // Removes the trailing comma left by the branches that end with ','. For example,
                // "…date('…')," loses its last comma before WHERE is added.
                stockUpdate =trimTrailing(stockUpdate,',');
                
                query = stockUpdate + " WHERE `ID` =" + stockId + " ";
                cnn.executeUpdate2(query);
              
                //remove the batch once it has no stock intakes left
                query = "select count(*) as `data`   from `stockintakes` where `BatchID`="+(batchId) + "";
                rs = cnn.executeQuery2(query);
                rs.next();
                // A count of 0 means the deleted intake was the batch's last one, so its header
                // row goes too.
                if (rs.getInt("data")==0) {
                    query = "delete  from `stockintakes_b` where `ID_`="+(batchId) + "";
                    cnn.executeUpdate2(query);
                }
            }
            // A failed commit is reported with the message commitOrRollback() stored in lastError.
            if (!cnn.commitOrRollback()) {
                reportError(cnn.getLastError());
            }
             // The log text records stock ID, deleted quantity and product name, all captured
             // before rs was reassigned.
             String logdeets=" StockID:"+stockId+" Qty:"+deletedQty+" Name:"+productName;
          logActivity(request, session, cnn, "Deleted Stock Intake with ID:"+ID+logdeets+" in Batch/Ref:"+batchRefNo+"");
          logEvent(session,cnn, 12, "Deleted Stock Intake with ID:"+ID+logdeets+" in Batch/Ref:"+batchRefNo+"");
          session.setSuccessMessage("Stock Intake with ID: '" + ID + "'  Successfully Deleted");
          rs.close();
        } catch (Exception ex) {
            
            // Any failure is reported and also becomes the session's error message, which
            // writeResult then outputs.
            reportException(ex, session);
            session.setErrorMessage(ex.getMessage());
        }
        writeResult(out, session, cnn, null);

    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_JournalWrite";
    }

}
