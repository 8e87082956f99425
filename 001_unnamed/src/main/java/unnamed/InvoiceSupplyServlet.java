/*
 * Marks one invoice that is not yet supplied as supplied, and deducts each of its item quantities
 * from the matching stock rows in one database transaction. The request's ID parameter picks the
 * invoice. The page checks the session and permissions, and confirms the invoice is unsupplied and
 * belongs to the user's location. It then locks and flags the invoice, and locks and decrements
 * each stock row in turn before committing. Any exception rolls back an open transaction and
 * becomes the session error message, while success logs an audit text and stores it as session
 * info; the sidebar, body, message and footer are written in both cases.
 */
package unnamed;

import lombok.SneakyThrows;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Sales_InvoiceWritesupp", urlPatterns = {"/Sales_InvoiceWritesupp", "/Sales_InvoiceWritesupp.jsp", "/Sales_InvoiceWritesupp.php"})
public class InvoiceSupplyServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void processPage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session){
        String returnpage = "";
        String zidx = readPrefix(request);
        response.getWriter();

        writeHeader(request, response);
        validateSessionAt(request, response, session, db, 1);
        // Permission 192 is tried first with the final flag false; only when that returns false is
        // 193 checked, with the flag true.
        if(!checkPermission(request, response, session, db,"192,",false)){
            checkPermission(request, response, session, db,"193",true);
        }
        QueryResult getinvoice = null, rs1 = null, q1 = null;
        try{

            int id = getIntParam(request,"ID");
            getinvoice = db.executeQuery("select * from `invoice` where `Supplied`=0 and `ID`= "+id);
            
            // Zero rows means no invoice has this ID with Supplied=0, either because it does not
            // exist or because it was already supplied.
            if(db.getRowCount(getinvoice)<=0){
                showError("The Specified Record record not found or has already been supplied");
            }
            getinvoice.next();
            if(isBlank(getinvoice.getString("ID"))){
                showError("The Specified Record Record Not Found or has already been supplied");
            }
            
            // The session's location ID must equal the invoice row's LocationID, so an invoice can
            // only be supplied from the location that created it.
            if(getinvoice.getInt("LocationID") != session.getLocationId()){
                showError("The Specified Record was not created "
                    +" in your "+session.getLocationLabel()+"");
            }
            String invoiceid = getinvoice.getString("ID");
            String customerid = getinvoice.getString("CustomerID");
            
            // From here to the commit everything runs in one transaction, so the Supplied flag and
            // all stock deductions are committed or rolled back together.
            db.begin();
            closeResult(getinvoice);
            // The first read took no lock, so the invoice is read again with FOR UPDATE and
            // Supplied=0 is checked on a locked row before the flag is set.
            getinvoice = db.executeQuery("select `ID` from `invoice` where `Supplied`=0 and `ID`="+invoiceid+" for update");
            if(db.getRowCount(getinvoice)<=0){
                showError("The Specified Record record not found or has already been supplied");
            }
            db.executeUpdate("update  `invoice` set `Supplied`=1 where `ID`="+invoiceid);
            
            // Each line item carries a StockID and a Qty, and each is checked and deducted in turn
            // against stock at the session's location.
            rs1 = db.executeQuery("select * from `productsitems` where `InvoiceID`="+invoiceid);
            while(rs1.next()){
                Map<String, String> mapqry = new HashMap<String,String>();
                mapqry.put("StockID", rs1.getString("StockID"));
                mapqry.put("LocationID", session.getLocationId()+"");
                // Closes the previous iteration's stock result before reuse; on the first pass q1
                // is still null.
                closeResult(q1);
                // Locks the stock row chosen by StockID and the session's LocationID, so its units
                // cannot change between the check below and the update.
                q1 = db.executeQuery("SELECT "+SqlBuilder.buildStockSelect(mapqry)+" FOR UPDATE");

                q1.next();
                if(isBlank(q1.getString("ID"))){
                    showError("The Specified Stock Record Not Found");
                }
                // Example: 10 units in stock and Qty 12 gives 10 - 12 = -2, so the error is
                // raised; Qty 4 gives 6, and the update below subtracts 4.
                if(q1.getDouble("UnitsInStock")-parseDoubleSafe(rs1.getString("Qty"))<0){
                    showError("The Specified Stock ID: "+q1.getInt("ID")+
                     " Product: "+q1.getString("Product")
                     +" in "+session.getWarehouseLabel()+": "+q1.getString("WareHouse")+" does"
                    +" not have up to the specified"
                    +" Quantity:"+rs1.getString("Qty")+". It has: "
                    +q1.getString("UnitsInStock")+" Units" );
                }
                // The subtraction runs in SQL against the current column value, and LastSoldDate
                // is set to the database's current date.
                String insertstockqry ="UPDATE `stocks` SET `UnitsInStock` = `UnitsInStock`-"+ rs1.getString("Qty")+" "
                        +",`LastSoldDate`=CURDATE()"
                        + " WHERE `ID` ="+rs1.getString("StockID")+" ";
                db.executeUpdate(insertstockqry);
                
            }
            // A false result from commitOrRollback is reported with the connection's last error
            // message.
            if(!db.commitOrRollback()){
                reportError(db.getLastError());
            }
            
            // The same text goes to the action log, to logEvent with code 4, and into the session
            // info message.
            String audittext = " "+session.getInvoiceLabel()+" with ID:"+invoiceid+" for "+session.getCustomerLabel()+": "+customerid+" Marked Supplied";
            logAction(request, session, db, audittext);
            logEvent(session,db,4,audittext);
            session.setInfo(audittext);
            
            rs1.close();
            
        }catch(Exception ex){
            // Any exception, including one inside the item loop, rolls back an open transaction,
            // so neither the flag nor partial stock deductions persist, and its message becomes
            // the session error.
            db.rollbackIfActive();
            session.setErrorMessage(ex.getMessage());
        }finally{
            // All three results are closed here whatever the outcome.
            closeResult(getinvoice);
            closeResult(rs1);
            closeResult(q1);
        }

        writeSidebar(request, response, session, db);
        writeBody(request, response, session);
        writeSuccessMessage(request, response, session);
        writePageFooter(request, response, session, db);
    }
	@Override
	public String getServletInfo() {
		return "Servlet/Page Sales_InvoiceWriteexec";
	}
}
