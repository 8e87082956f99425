/*
 * Registers stock sent back to its supplier in two steps, chosen by the revert parameter. Without
 * it, the stock record named by ID is loaded (limited to the user's location unless privilege 102
 * is held) and shown with a form that posts back with revert=1, the ID, NewQty and Notes. With it,
 * the record is loaded again and the quantity is checked against UnitsInStock. Then, inside one
 * database transaction, a stocks_returned row is inserted, UnitsInStock is reduced, and the
 * supplier journal page is forwarded to using request attributes as its input. Any exception rolls
 * back an active transaction and becomes the session error; the title bar and tabs are written
 * last on every path.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.SystemException;

/**
 * Registers a stock quantity returned to its supplier and writes the matching supplier debit journal.
 */
@WebServlet(name="StockIntakeReturnOutward", urlPatterns ={"/StockIntakeReturnOutward",
                                                            "/StockIntakeReturnOutward.jsp",
                                                            "/StockIntakeReturnOutward.php"
                                            })
public class ReturnOutwardServlet extends BaseServlet
{
	@Override
	public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db,
			UserSession session) throws IOException, InvalidParamException, SQLException, SystemException {

		String qry = "";

		String msg = "";
		String prefix = getElementPrefix(request);
        final PrintWriter out = response.getWriter();
            
            writeTopSection(request, response);
            
            writeNavigation(request, response, session,  db);
            
            
         // Privilege 139 is checked with the last argument true before either step runs.
         checkPrivilegeFlag( request, response, session, db,"139",true);
        try{
      
        // The form written in the display step sets revert to 1, so its submission lands in this
        // registration step.
        if (isPresent( getParam(request, "revert"))) {
        	prepareRevert(request, response);
        	
        	final String ID = getParamOrEmpty(request, "ID");
        	final double qty = getDoubleParam( request, "NewQty");
			final String remarks= getParamOrEmpty(request, "Notes");
			
		QueryResult result;
		
        Map<String, Object> QryParamsMap = new HashMap<String, Object>();
       
        
          // This filter is the same one the display step uses; without privilege 102, stock at
          // other locations is not found.
          if(isNotBlank(ID)){QryParamsMap.put("StockID",ID);}
          
          if(!session.hasPrivilege("102")){QryParamsMap.put("LocationID",""+session.getLocationId());  }
            qry="SELECT "+SqlBuilder.stockListQuery(QryParamsMap);
            
            result = db.executeQuery(qry);
		try {
		try {
			// A blank ID calls fail, and any exception in this block is replaced by the
			// not-found-or-not-accessible failure.
			result.next();
			
			if(isBlank(result.getString("ID"))) {
			fail("");}
		}catch (Exception e) {
			fail("Stock  record:" + ID + " not found or its not accessible");
		}
			
			// Both checks run before the transaction begins, so a rejected quantity writes
			// nothing. A quantity equal to the stock passes: with 5 in stock, 5 is accepted and 6
			// is rejected. Zero is rejected.
			if(qty>result.getDouble("UnitsInStock")) {
			fail("Returned quantity exceeds the units in stock");
			}
			if(qty==0) {
				fail("Returned Qty  not provided");
			}
			
						// The insert, the stock update and the forwarded journal write all share
						// this transaction until commitOrRollback below.
						db.begin();
                        
                        // journalMsg is reused in the inserted remarks, the journal remarks, the
                        // action log and the session message. Its amount is qty times
                        // UnitCostPrice; for example, 3 × 12.5 gives 37.5.
                        final String journalMsg =  " StockID:" + ID + " SupplierID:" + result.getString("SupplierID") + ":"
                                + result.getString("Supplier") + " Desc:" + remarks + " Qty:" + qty + " Amount:"
                                + session.getCurrencyCode(result.getInt("Currency")) + " "
                                + qty * result.getDouble("UnitCostPrice");
                        
                        // Backslashes and single quotes in the message are doubled before it is
                        // placed inside the quoted Remarks literal. The row id comes from
                        // seq_next_val for stocks_returned, and both time columns take NOW().
                        String sql = "INSERT INTO `stocks_returned` (" + "`ID` ," + "`SupplierID` ,"
                                + "`StockID` ," + "`DateTime` ," + "`DateTime_` ," + "`Qty` ," + "`UnitCostPrice` ,"
                                + "`Currency` ," + "`UserID` ," + "`Remarks` ," + "`ToGCRate` " + ")" + "VALUES ("
                                + "seq_next_val('stocks_returned') , '"+result.getInt("SupplierID")+"', " + "" + result.getInt("ID") + ", " + "NOW( ), "
                                + "NOW( ), " + "" + qty + ", " + "" + result.getDouble("UnitCostPrice") + ", " + "'"+result.getInt("Currency")+"', "
                                + "" + session.getUserId() + ", " + "'Returned to supplier: "+journalMsg.replace("\\", "\\\\").replace("'", "''")+"', " + "'"+result.getDouble("ToGCRate")+"' " + ")";
                        
                        db.executeUpdate(sql);

                        // Stock is reduced by the returned quantity on the record that was read
                        // and checked above.
                        db.executeUpdate("update `stocks` set " + " `UnitsInStock`=`UnitsInStock`-" + qty + " "
                                + "where `ID`=" + result.getInt("ID"));

                        double amount = qty * result.getDouble("UnitCostPrice");
                        
                        // The forwarded page reads its inputs from these request attributes.
                        // TransactionCommit is passed as false, and the commit happens below in
                        // this method.
                        request.setAttribute("ignoreprivilgeasitscalledfrommodule", true);
                        request.setAttribute("ToGCRate",result.getDouble("ToGCRate"));
                        request.setAttribute("SupplierID", result.getString("SupplierID"));
                        request.setAttribute("Currency", result.getInt("Currency"));
                        request.setAttribute("Amount", amount);
                        request.setAttribute("Remarks", "Returned To Supplier:" + journalMsg);
                        request.setAttribute("Type", "0");
                        request.setAttribute("Date", getCurrentDate());
                        request.setAttribute("TransactionCommit", false);
                        
                        logMessage( session, "calling debit journal");
                        forward( request, new ResponseWrapper(response), db, "/Supp_JournalWriteexec.jsp");
                        
                        // The forwarded page must set TransactionSuccess. The cast unboxes it, so
                        // a missing attribute throws, and the outer catch then rolls back.
                        boolean status = (boolean) request.getAttribute("TransactionSuccess");
                      
                          if(!status) {fail("Transfered Execution For Debit Journal Failed");}

						  logMessage(session, "Transaction Status:" + status);
						  
                        // If the commit fails, the database's last error is reported.
                        if (!db.commitOrRollback()) {
                            reportError(db.getLastError());
                        }
                            logAction( request, session, db, "Registered Return-to-Supplier  "+journalMsg);
                            session.setMessage("Registered Return-to-Supplier "+journalMsg);
                            
		} finally {
		// The finally block closes the result on every path through the registration step,
		// including failures.
		closeResultSet(result);
		}
		
		}else{
        
		final String ID = getParamValue(request, "ID");
        
        QueryResult result;
        
            Map<String, Object> QryParamsMap = new HashMap<String, Object>();
            if(isNotBlank(ID)){QryParamsMap.put("StockID",ID);  }
            
            if(!session.hasPrivilege("102")){QryParamsMap.put("LocationID",""+session.getLocationId());  }
            
            qry="SELECT "+SqlBuilder.stockListQuery(QryParamsMap);
            
            result=db.executeQuery(qry);

            result.next();

            // An unknown ID writes the error page and aborts before any form is written.
            if(isNull(result.getString("ID"))){  	session.setError("Record:" + ID + " not found ");	writeErrorPage(request, response, session);
	        abort( );}
            
            writeScripts(request, response, session, db);

	        write(out,"  "
            +
            "<h1  class=\"redcolor underline\">"
            +
            "<span class=\"hideonprint\">Stock:::</span>"
            +
            "Register Quantity Returned to Supplier</h1>\n"
            +
            ""   );

	        writeTitleBar( request, response, session);
	        
        writeTabs( request, response, session);
            
	            write(out, "<table>\n"   
	            +"  <tbody>\n"   +"<tr class=\"even\">"
	            +
	            "<td>Stock ID:</td>"
	            +"<td class=\"username\">"   +result.getString("ID")+"</td></tr>\n"
	            +"<tr class=\"odd\">"
	            +
	            "<td>Product:</td>"
	            +"<td class=\"username\">"   +result.getString("PID")+" : "+result.getString("Product")+"</td></tr>\n"
	            +"<tr class=\"even\">"
	            +
	            "<td>"+session.getWarehouseLabel()+":</td>"
	            +"<td class=\"username\">"   +result.getString("WID")+" : "+result.getString("WareHouse")+"</td></tr>\n"
	            +"<tr class=\"odd\">"
	            +
	            "<td>Supplier:</td>"
	            +"<td class=\"username\">"   +result.getString("SupplierID")+" : "+result.getString("Supplier")+"</td></tr>\n"
	            +"<tr class=\"even\">"
	            +
	            "<td>Last Stock Date:</td>"
	            +"<td class=\"username\">"   +result.getString("LastStockDate")+"</td></tr>\n"
	            +"<tr class=\"odd\">"
	            +
	            "<td> Units In Stock:</td>"
	            +"<td class=\"username\">"   +formatNumber(result.getDouble("UnitsInStock"),2)+ "</td></tr>\n"
	            +"  </tbody>\n"   +"        </table>\n"
	            +""   );
            // The form posts back to this same page with the revert fields, the revert flag and
            // the stock ID.
            write(out, "<form  method=\"post\" action=\"StockIntakeReturnOutward.jsp\" dataType=\"html\" submitStatus=\"0\">\n");
                 
	        writeRevertFields( request, response);

            write(out, "  <input  type=\"hidden\" name=\"revert\" value=\"1\"/>\n"
            +" <input  type=\"hidden\" name=\"ID\" value=\""+result.getString("ID")+"\"/>\n"
            +
            "              <label>Quantity Returned: \n"
            +
            "              <input name=\"NewQty\" value=\"\" id=\""+prefix+"Qty\" type=\"text\" class=\"valid numeric\" errmsg=\"Enter The Qty \"  />\n"
            +
            "                </label>\n"
            +
            "              <label>Notes(150  char. maximum): \n"
            +
            "              <input name=\"Notes\" value=\"\"  type=\"text\"  errmsg=\"Enter The Notes \"  />\n"
            +
            "                </label>\n"
            +
            " <input class=\"Button\" type=\"submit\" value=\"Register Returned  Items\"/>\n"
            +
            "</form>\n"
            +""   );
                 
            closeResultSet(result);

				
				writeFooter(request, response, session, db);
		}
             
        }catch(Exception e){
            // Any exception from either step ends here; an active transaction is rolled back and
            // the message becomes the session error.
            db.rollbackIfActive();
            session.setError(e.getMessage());
        }

            // These run after both steps and after the catch.
            writeTitleBar( request, response, session);
            writeTabs( request, response, session);
        
       
	}
        @Override
    public String getServletInfo()
    {
        return "Servlet/Page Sales_JournalWrite";
    }   //<!-- Information about this servlet -->
}
