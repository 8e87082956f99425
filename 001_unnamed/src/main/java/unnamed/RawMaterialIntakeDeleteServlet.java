/*
 * Deletes one raw material stock intake and reverses its effect on the matching stock row in one
 * database transaction. The intake is loaded through SqlBuilder's intake query under the caller's
 * editing and location filters. The stock count is lowered by the intake's quantity, and the
 * intake row is removed. If it was the stock's last recorded intake, the stock's cost, currency,
 * rate, supplier and last-intake fields are rewound to the newest remaining intake, or cleared
 * when none remains. A batch header left with no intakes is removed before commit.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

 @WebServlet(name = "RawM_StockIntakeDel", urlPatterns = {"/RawM_StockIntakeDel",
    		"/RawM_StockIntakeDel.jsp",
    		"/RawM_StockIntakeDel.php"
    		
    		
    		
    })



public class  RawMaterialIntakeDeleteServlet   extends BaseServlet{

    @Override
    public void processRequest(HttpServletRequest request, HttpServletResponse response ,DatabaseConnection db, UserSession session) throws Exception {
        String needsPostingBack="";
        initRequest(request);
        PrintWriter out = response.getWriter();
        writeHeader(request, response);
        setupSession(request, response, session, db);
        request.setAttribute("outputMode", 1);
        checkRequest(request, response);

       
        
        if (!checkPermission(request, response, session, db, "124", true, false)) {
            denyAccess(request, response, session, db, "125", true);
        }


{
       try{
        {
            String idS = getParam(request, "ID");
            // the ID is placed unquoted into the delete statement, so only a number is accepted
            if (idS != null && !idS.trim().matches("-?\\d*")) {
                fail("Invalid RawMaterial Intake ID:" + idS);
            }

             // Editable=1 narrows the lookup. For users who lack permission 124 and whose access
             // level is not 1, the session's LocationID narrows it further, so an intake outside
             // these limits is reported as not found.
             Map filters = new HashMap();
            filters.put("ID", idS);
            filters.put("Editable", "1");
              if (!checkPermission(request, response, session, db, "124", false, false) && session.getAccessLevel() != 1) {
                    filters.put("LocationID", "" + session.getLocationId());
                }
            QueryResult RawM_StockIntake = db.executeQuery("SELECT "+SqlBuilder.stockIntakeQuery(session.getSetting("StockIntakeEditLimit"), filters));

        // Any failure while reading the first row, including an empty ID, is turned into the same
        // not-found message by the catch.
        try {
            RawM_StockIntake.next();

            if (isEmpty(RawM_StockIntake.getString("ID"))) {
                fail("");
            }

        } catch (Exception ex) {
         fail( "RawMaterial Intake record:" + idS + " not found");
        }

db.begin();

            String BatchRefNo=RawM_StockIntake.getString("BatchRefNo");
            int BatchID=RawM_StockIntake.getInt("BatchID");
        int LastIntakeMatched=0;
 QueryResult stocks=db.executeQuery("select * from `stocks_rawm` where `ID`="+RawM_StockIntake.getInt("StockID"));
            stocks.next();
if (isEmpty(stocks.getString("ID"))) {
                fail("The Associated Stock Record Not Found");

            } else {
                 int StockID=stocks.getInt("ID");
                // LastIntakeMatched is set when the stock's LastSID is this intake, and it decides
                // below whether the stock's cost and supplier fields are rewound.
                if(sameValue(idS, stocks.getString("LastSID"))){
                    LastIntakeMatched=1;
                }
                 double UnitsInStock=stocks.getDoubleValue("UnitsInStock");
                 double adjustment=0;
        double Qty=RawM_StockIntake.getDoubleValue("Qty");

                                    // Example: an intake of 10 against 6 in stock means 4 units
                                    // were already used, so deletion is refused. With 15 in stock,
                                    // adjustment is -10 and the stock drops to 5.
                                    if((Qty-UnitsInStock)>0){//Qty is greater than UnitsInStock.
                                        //Meaning that some of the units in stock are already out..
                                        fail("Some part of the Raw Material in that "+session.getWarehouseLabel()+" has been used and thus the intake can not be deleted");
					}else{
                                    	UnitsInStock=UnitsInStock-Qty;
                                        adjustment=-Qty;

				}
               // The row is deleted first, inside the transaction, so this intake stays out of the
               // newest-remaining-intake lookup that follows.
               db.executeUpdate("delete from `stockintakes_rawm`   WHERE `ID` ="+idS+" ");


                 String idOfLastStockIntake="";
                QueryResult lastintake=db.executeQuery("select `stockintakes_rawm`.*,`stockintakes_rawm_b`.* from `stockintakes_rawm`,`stockintakes_rawm_b` where `StockID`="+StockID+" and  `stockintakes_rawm`.`BatchID`=`stockintakes_rawm_b`.`ID_` order by `ID` desc limit 1 ");



                 try {
                        lastintake.next();

                        if (isEmpty(lastintake.getString("ID"))) {
                            fail("No Previous RawMaterial Intake Found");
                        }
                        idOfLastStockIntake=lastintake.getString("ID");

                        } catch (Exception ex) {
                       // No remaining intake, or a read error, leaves the ID empty, which selects
                       // the clearing branch below.
                       idOfLastStockIntake="";
                    }



                        double AmountDue=0;

                       if(isNotEmpty(idOfLastStockIntake)){
                           double lastQty=lastintake.getLong("Qty");
                       }


                       String query="";

                   // There are three cases. If this was not the stock's last intake, only the
                   // count changes. If it was the last and none remains, LastSID and LastStockDate
                   // are cleared. If it was the last and another remains, that one's cost,
                   // currency, rate, date, supplier and ID are copied.
                   if (LastIntakeMatched==0){


                query="UPDATE `stocks_rawm` SET ";
                     // The count is shifted relative to the stored value rather than set from the
                     // local UnitsInStock. trimTrailing strips this trailing comma.
                     query+="`UnitsInStock` =`UnitsInStock`+("+adjustment+"),";



                }else if(isEmpty(idOfLastStockIntake)){

                query="UPDATE `stocks_rawm` SET ";
                     query+="`UnitsInStock` =`UnitsInStock`+("+adjustment+"),";
                     query+="`LastSID` = NULL,";
                     query+="`LastStockDate` = NULL";

                }else{


              query="UPDATE `stocks_rawm` SET ";
                query+="`UnitsInStock` =`UnitsInStock`+("+adjustment+"),";
                query+="`UnitCostPrice` = "+lastintake.getDoubleValue("UnitCostPrice")+",";
                  query+="`Currency` = '"+lastintake.getInt("Currency")+"',";
                query+="`ToGCRate` = "+lastintake.getDoubleValue("ToGCRate")+",";
                    query+="`LastSID` = '"+lastintake.getString("ID")+"',";
                    query+="`LastStockDate` = '"+lastintake.getString("DatePurchased")+"',";
                        query+="`SupplierID` = "+lastintake.getLong("SupplierID")+" ";


                }
                query=trimTrailing(query, ',');


               db.executeUpdate(query+" WHERE `ID` ="+StockID+" ");

            }


            // The count runs inside the same transaction, so it already excludes the deleted row;
            // a batch header with no intakes left is removed.
            QueryResult countorders=db.executeQuery("select count(*) as `data`   from `stockintakes_rawm` where `BatchID`="+BatchID+"");
                        countorders.next();
                        if(countorders.getInt("data")==0){
                        db.executeUpdate("delete  from `stockintakes_rawm_b` where `ID_`="+BatchID+"");

                        }



            if (!db.commitOrRollback()) {
                logError(db.getLastError());
                fail("RawMaterial Intake with ID: '" + idS + "' could not be deleted");
            }


            logAction(request, session, db, "Deleted RawMaterial Intake with ID:" + idS + " in Batch/Ref:" + BatchRefNo + "");
            session.setMessage("RawMaterial Intake with ID: '" + idS + "'  Successfully Deleted");

        }





       } catch (Exception ex) {
           // Exceptions from any step above are logged, and their message becomes the session
           // error that writeResult reports.
           logException(ex, session);
           session.setError(ex.getMessage());
        }


        writeResult(out, session, db, null);

     }
    }


     @Override
    public String getServletInfo() {
        return "Servlet/Page RawM_StockIntakeDel";
    }

}
