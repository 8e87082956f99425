/*
 * Handles a return of goods or services against one invoice item, in two passes through the same
 * request handler. Without the revert parameter it loads the item, its invoice and its customer
 * and writes a details page with a quantity form, plus expense category pickers when the invoice
 * belongs to customer ID 0. When the form is posted back with revert, it checks the quantity and
 * item and opens one database transaction. For a product it then books a returned stock intake and
 * raises stock, and it hands the refund to an included expense or credit journal page that is told
 * not to commit. Any exception rolls back and leaves only a bare page shell with the session
 * error.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.SystemException;

@WebServlet(name = "Cust_TransRevert5", urlPatterns = {"/Cust_TransRevert5", "/Cust_TransRevert5.jsp",
    "/Cust_TransRevert5.php", "/Cust_TransRevert", "/Cust_TransRevert.jsp", "/Cust_TransRevert.php"})
public class TransRevertServlet extends BaseServlet {
    // Session verification and the privilege check with code 149 run before any parameter is read,
    // so both branches below are gated by them.
    @Override public void processRequest(HttpServletRequest request,
        HttpServletResponse response,
        DatabaseConnection db, UserSession session) throws ServletException, IOException, SystemException {
      // Stays empty when t is neither 0 nor 1, since no switch case assigns it.
      String sql = "";
      // The form ID prefixes every element id and script selector written by the display branch.
      String fid=getFormId(request);
      PrintWriter out = response.getWriter();
      prepareResponse(request,response);
      verifySession(request,response,session,db);
      checkPrivilege(request,response,session,db,"149",true);
			// Only the end of the display branch clears this, so both the exception path and a
			// completed revert reach the bare shell at the end, which shows the session error or
			// message.
			boolean goterror=true;
			int ID=getIntParam(request,"ID");
			// Chooses the item kind for both branches; the same value is echoed back in the hidden
			// field t.
			int ReturnType=getIntParam(request,"t");//0-service,1-product
			double nQty;
			QueryResult rs =null,rs2,rs3;
			String hast = "",hastype="",hastypebook="";
			try{
			// The hidden revert field written into the form below is what routes the posted form
			// to this write branch.
			if(hasValue(getParam(request,"revert"))){
				// The form token is checked before NewQty or any table is read.
				checkFormToken(request,response);
				nQty=getDoubleParam(request,"NewQty");
				
				// The item is read as the display path reads it: with its invoice's columns, and
				// only while the invoice is within the revert limit (Editable).
				Map <String, String>  params = new HashMap <String, String> ();
				params.put( "ID" , (ID)+"");
				// Editable is set in both branches, so the submit re-applies the same revert limit
				// the page applied when it was shown.
				params.put("Editable","1");
				switch (ReturnType){
				case 0:
					//service item
					sql = "SELECT "+SqlBuilder.serviceItemsSelect(session.getSetting("InvoiceRevertionLimit"), params) ;hastype=session.getServiceLabel();hast="rendered";hastypebook="rendered";
					break;
				case 1:
					//product item
					sql = "SELECT "+SqlBuilder.productItemsSelect(session.getSetting("InvoiceRevertionLimit"), params);hastype="Product";hast="sold";hastypebook="supplied";
					break;
				default:
					break;
				}
				
				rs =db.query(sql);
				// Checks run in this order: row present, quantity not above the recorded Qty,
				// quantity not zero, same location unless user 1, item supplied; each calls fail
				// with its own message.
				if(db.rowCount(rs)<=0)fail("Transaction Item Record not found or no longer editable");
				rs.next();
				// With a recorded Qty of 5, a NewQty of 6 fails here while 5 passes on to the next
				// check.
				if(nQty> rs.getDouble("Qty"))fail("Returned quantity exceeds the "+hast+" quantity ");
				if(nQty==0)fail("Returned Qty  not provided");

				//only user 1 may reverse a transaction made at another location
				if(rs.getInt( "LocationID")!=session.getLocationId() && session.getUserId()!=1){fail("The transaction did not occur in your "+session.getLocationLabel()+" ");}
				
                // A Supplied value of 0 means the item was never handed over, so the message
                // treats a return as not applicable.
                if(rs.getInt("Supplied")==0)fail("This item has not been "+hastypebook+". so return inwards is not applicable to it");
				// The invoice's CustomerID chooses the refund route further down; a value of 0
				// sends it to expenses.
				rs2=db.query("select `CustomerID` from `invoice` where `ID`="+rs.getInt("InvoiceID"));
				rs2.next();
				int customerId=rs2.getInt("CustomerID");
				
				// Every write from here to commitOrRollback belongs to this one transaction,
				// including those made by the included pages.
				db.begin();
				// addnote is the long text used for the audit log, notifications and the user
				// message; itemnote is the short form stored in stock notes and refund remarks.
				String addnote=session.getCustomerLabel()+" ID:"+customerId+" "+ rs.getString("Note")+" Qty:"+nQty+" Amount:"+session.getCurrencySymbol( rs.getInt("Currency"))+" "+nQty*rs.getDouble("UnitPrice")+" Type:"+ hastype+" "+session.getInvoiceLabel()+"-ID:"
				+rs.getString("InvoiceID")+" "+session.getLocationLabel()+":"+ rs.getInt("LocationID");
				String itemnote=" "+rs.getString("Note")+" Qty:"+nQty+" "+session.getInvoiceLabel()+"-ID:"+ rs.getString("InvoiceID");
					
						switch(ReturnType){
						case 1:
						{
							// The stock row supplies default product, warehouse, stock, prices,
							// currency and rate for the returned intake.
							QueryResult rssp =db.query("select * from `stocks` where `ID`="+ rs.getInt("StockID"));
							rssp.next();
							int isprod = 0;
							rssp.getInt( "SupplierID");
							int productId= rssp.getInt( "PID");
							int warehouseId= rssp.getInt( "WID");
							int stockId= rssp.getInt( "ID");
							double unitCostPrice = rssp.getDouble("UnitCostPrice");
							double sellingPrice = rssp.getDouble("SellingPrice");
							int currency = rssp.getInt("Currency");
							double toGCRate = rssp.getDouble("ToGCRate");
							int lastSid = rssp.getInt("LastSID");
							//take the values of the last stock intake when there is one
							if(lastSid>0)
  						{
  						// When a previous intake exists, its line joined with its batch replaces
  						// every default above and also supplies the production flag.
  						QueryResult rs22=db.query("select `stockintakes`.*,`stockintakes_b`.* from `stockintakes`,`stockintakes_b` where `ID`="+ lastSid+" and `stockintakes`.`BatchID`=`stockintakes_b`.`ID_`");
							rs22.next();
 							isprod=rs22.getInt("isProduction");
							rs22.getInt( "SupplierID");
							productId= rs22.getInt( "ProductID");
							warehouseId= rs22.getInt( "WareHouseID");
							stockId= rs22.getInt( "StockID");
							unitCostPrice = rs22.getDouble("UnitCostPrice");
							sellingPrice = rs22.getDouble("SellingPrice");
							currency = rs22.getInt("Currency");
 							toGCRate = rs22.getDouble("ToGCRate");
 						}
						 // A new intake batch is flagged Isreturned 1. Its SupplierID column holds
						 // the customer ID. Its reference is the yyyyMMdd/ date, then
						 // substringRange(…,6,10) of the timestamp, then a slash and the user ID.
						 db.execute("INSERT INTO `stockintakes_b` (`ID_` ,`BatchRefNo`,`isProduction`,`SupplierID` ,`WareHouseID` ,`DatePurchased` ,`Currency` ,`UserID` ,`DateRegistered` ,`Isreturned`,`ToGCRate` )VALUES (seq_next_val('stockintakes_b') ,'"
								 +formatNow("yyyyMMdd/")+substringRange(timestamp()+"",6,10)+"/"+session.getUserId()+"',"+" '"+isprod+"', "+" '"+customerId+"', "+"'"+warehouseId+"', "+"NOW( ), "+"'"+currency+"', "+""+session.getUserId()+", "+"NOW( ) , "+"1 , "+"'"+toGCRate+"' "+")");
						 // Read directly after the batch insert, before the line insert below
						 // draws its own sequence value.
						 int batchID=db.getLastSequenceValue();
						 // The intake line stores the returned quantity at the chosen cost and
						 // selling prices; single quotes in the note are doubled to stay inside
						 // the SQL literal.
						 db.execute(  "INSERT INTO `stockintakes` (`ID` ,`BatchID` ,`ProductID` ,`StockID` ,`Qty` ,`UnitCostPrice` ,`SellingPrice` ,`Notes` )VALUES (seq_next_val('stockintakes') ,'"+batchID +"', "+"'"+productId+"', "+""+stockId+", "+""+nQty+", "+""+unitCostPrice+", "+""+sellingPrice+", "+"'Return Inwards:"+itemnote.replace("'","''")+"' "+")");
							
							// Stock rises by the returned quantity, and DateOfChange takes the
							// date of the item's DateTimeWritten, not the current date.
							db.execute("update `stocks` set  `UnitsInStock`=`UnitsInStock`+"+nQty+" ,`DateOfChange`=date('"+ rs.getString("DateTimeWritten")+"')"+"where `ID`="+ rs.getInt("StockID"));
						break;}
						//service gets no update
						default:
							break;
						}

					// The refund is the returned quantity at the original unit price, e.g. 3 ×
					// 4.50 = 13.50. It is booked in its invoice's Currency and ToGCRate.
					double refundAmount=nQty*rs.getDouble("UnitPrice");

					//walk-in customer: the refund is registered as an expense
					if(equalsValue(customerId,"0")){
							// The expense page receives its inputs as request attributes;
							// TransactionCommit false leaves the commit to this method.
							request.setAttribute("ignoreprivilgeasitscalledfrommodule",true);
							request.setAttribute("ToGCRate",rs.getDouble("ToGCRate"));
							request.setAttribute("Currency",rs.getInt("Currency"));
							request.setAttribute("Amount",refundAmount);
							request.setAttribute("Beneficiary",""+session.getCustomerLabel()+" "+customerId+"");
							request.setAttribute("Purpose","Refund for Return Inwards:"+itemnote);
							request.setAttribute("DateTime",today());
							request.setAttribute("TransactionCommit",false);
							include(request,new ResponseWrapper(response),db,"/Fin_ExpensesRegexec.jsp");
							// Unboxing the TransactionSuccess attribute throws
							// NullPointerException if the included page never set it, which
							// reaches the catch block and rolls back.
							boolean resp=((Boolean)request.getAttribute("TransactionSuccess"));
							if (!resp)fail("Transfered Execution For Expense Registration Failed");
							debug(session,"Transaction Status:"+resp);
						}else{	
							//credit the customer's account
								request.setAttribute("ignoreprivilgeasitscalledfrommodule",true);
								request.setAttribute("ToGCRate",rs.getDouble("ToGCRate"));
								request.setAttribute("CustomerID",customerId);
								request.setAttribute("Currency",rs.getInt("Currency"));
								request.setAttribute("Amount",refundAmount);
								request.setAttribute("Remarks","Return Inwards:"+itemnote);
								request.setAttribute("Type","1");
								request.setAttribute("Date",today());
								request.setAttribute("TransactionCommit",false);
								debug(session,"calling Credit journal");
								// Runs with the same open transaction, under the same
								// TransactionCommit false rule as the expense branch.
								include(request,new ResponseWrapper(response),db,"/Sales_JournalWriteexec.jsp");
								boolean resp=((Boolean)request.getAttribute("TransactionSuccess"));
								if (!resp)fail("Transfered Execution For Credit Journal Failed");
								debug(session,"Transaction Status:"+resp);
						}
					
					// A failed commit raises the database error, which the catch block turns into
					// the session error.
					if (!db.commitOrRollback()) throwError(db.getError());
				// Audit and notification run only after a successful commit, so they are outside
				// the transaction.
				auditLog(request,session,db,"Registered Return Inwards for "+session.getInvoiceLabel()+" Item:"+ addnote);notifyUsers(session,db,9,"Registered Return Inwards for "+session.getInvoiceLabel()+" Item:"+ addnote);
                // The message carries a script that calls formit on custsearchform when $$ finds
                // it.
                session.setMessage("Registered Return Inwards for  "+session.getInvoiceLabel()+" Item: "+toHtmlText(addnote)+"<script>if($$('custsearchform')) formit('custsearchform');</script>");
			}else{
				// The ID is added only when isSet accepts it; otherwise the select gets only the
				// Editable filter.
				Map <String, String>  params = new HashMap <String, String> ();                  
				
			if(isSet(ID))params.put( "ID" , (ID)+"");
			params.put("Editable","1");
		
		switch (ReturnType){
		case 0:
			//service item
			hastype=session.getServiceLabel();
			// Built by the same SqlBuilder call as the write branch, so the page shows exactly the
			// row the submit will check.
			sql = SqlBuilder.serviceItemsSelect(session.getSetting("InvoiceRevertionLimit"), params);
			rs = db.query("SELECT "+sql);break;
		case 1:
			hastype="Product";
				sql = SqlBuilder.productItemsSelect(session.getSetting("InvoiceRevertionLimit"), params);
				rs = db.query("SELECT "+sql);break;
		default:
			break;
		}
			
			if( db.rowCount(rs)<=0)fail( "Transaction Item Record not found or no longer editable");
			rs.next();
			// Amount is the invoice Total plus Vat, shown in the transaction table below.
			rs2=db.query("select `CustomerID`,`CustomerIDA`,`DateTime`, `UserID`,`LocationID`, `Notes`,`Currency`,(`Total`+`Vat`) as `Amount` from `invoice` where `ID`="+ rs.getInt("InvoiceID"));
			rs2.next();
			int customerId =rs2.getInt("CustomerID");
			 // Customer details are read by the invoice's CustomerID; for ID 0 they are replaced
			 // below when a record is found.
			 rs3=db.query( " select `Title`,TRIM(concat(`FirstName`,' ',`MiddleName`,' ',`LastName`)) as `CustName`,`Address`,`State_Region`,`Country`,`CompanyName`, `MobileNumber`,`PhoneNumber` from `customers`   where  `ID`='"+customerId+"'");
			rs3.next();			
			String livname=rs3.getString("CustName");
			String companyname=rs3.getString("CompanyName");
			String title=nullToEmptyValue(rs3.getString("Title"));
			String cphoneno;
			// The mobile number is preferred; the phone number is used only when mobile has no
			// value.
			if(hasValue(rs3.getString("MobileNumber")))cphoneno=rs3.getString("MobileNumber");else
			cphoneno=rs3.getString("PhoneNumber");
			String address=rs3.getString("Address")+" "+ rs3.getString("State_Region")+" "+ rs3.getString("Country");
			rs3.close();

			// For customer ID 0, details come from customers1 by CustomerIDA; if no row matches,
			// the values read above stay.
			if (equalsValue(customerId,"0")){
				//walk-in customer details
				int walkinId=rs2.getInt("CustomerIDA");
				rs3=db.query( "select * from `customers1`   where  `ID`='"+walkinId+"'");
							if(rs3.next()){
								livname=rs3.getString("Name");
								cphoneno=rs3.getString("Mobile");
								address=rs3.getString("Address");
								// A walk-in customer has no company name.
								companyname="";
								title="";
							}
							rs3.close();

			}
			writeHeader(request,response,session,db);
			writeMenu(request,response,session);
			writeBodyStart(request,response,session);

write(out,	""+

			 "<h2 class=\"redcolor underline\">"+session.getInvoiceLabel()+" Item Transaction Details</h2>\n"+
			 "<table>\n"+
			 "  <tbody>\n"+
			 "<tr class=\"odd\"><td>"+ " Type:</td><td class=\"username\">"+
			 hastype+
			 "</td></tr>\n");
// Stock ID and warehouse rows are written only for product items.
if(ReturnType==1){
write(out,	""+
			
			 "<tr class=\"even\"><td>"+"Stock ID:</td><td class=\"username\">"+
			 rs.getString("StockID")+
			 "</td></tr>\n"+
			 "<tr class=\"odd\"><td>"+session.getWarehouseLabel()+":</td><td class=\"username\">"+
			 toHtmlText(rs.getString("WareHouse"))+
			 "</td></tr>\n"				 );				 
}
// The item Amount is Qty × UnitPrice at 2 decimals, e.g. 2 × 7.25 = 14.50.
write(out,	""+
			 "<tr class=\"even\"><td>"+" ID:</td><td class=\"username\">"+
			 ID+
			 "</td></tr>\n"+
			 "<tr class=\"odd\"><td>"+"Description:</td><td class=\"username\">"+
			  toHtmlText(rs.getString( "Note"))+
			 
			 "</td></tr>\n"+
			 "<tr class=\"even\"><td>"+" Qty:</td><td class=\"username\">"+
			 formatNumber(rs.getDouble("Qty"),2)+
			 "</td></tr>\n"+
			 "<tr class=\"odd\"><td>"+" Unit Price:</td><td class=\"username\">"+
			 session.getCurrencySymbol(rs.getInt("Currency"))+" "+formatNumber(rs.getDouble("UnitPrice"), 2)+
			 "</td></tr>\n"+
			 "<tr class=\"even\"><td>"+" Amount:</td><td class=\"username\">"+
			 session.getCurrencySymbol(rs.getInt("Currency"))+" "+formatNumber(rs.getDouble("Qty")*rs.getDouble("UnitPrice"), 2)+
			 "</td></tr>\n"+
			 "  </tbody>\n"+
			 "        </table>\n"+

			 "<form  method=\"post\" class=\""+((session.sdiInterface)?"noformitevent":"")+"\" action=\"Cust_TransRevert5.jsp\" dataType=\"html\" submitStatus=\"0\">\n"

			 );
// The token goes inside the form, so checkFormToken finds it when the form is submitted.
writeFormToken(request,response);
// The hidden revert, t and ID fields repeat this request so the submit takes the write branch for
// the same item.
write(out,	""+
			 "  <input  type=\"hidden\" name=\"revert\" value=\"1\"/>\n <input  type=\"hidden\" name=\"t\" value=\""+
			 ReturnType+"\"/>\n"+
			 " <input  type=\"hidden\" name=\"ID\" value=\""+ID+"\"/>\n"+
			 "              <label>Quantity Returned: \n"+
			 "              <input name=\"NewQty\" value=\"\" id=\""+(fid)+"Qty\" type=\"text\" class=\"valid numeric\" errmsg=\"Enter The Qty \"  />\n"+
			 "                </label>\n"
			 );
			 
				// Only a customer-ID-0 invoice gets the expense category and subcategory pickers,
				// matching the expense route in the write branch.
				if (equalsValue(customerId,"0")){
					//expense category selection for the walk-in refund
					write(out,	""+
							 "<div id=\""+(fid)+"fundpadecate\" >\n"+
							 "<label> Note: the amount refunded to the WALKIN-IN "+session.getCustomerLabel()+" will be registered as an expenditure</label>"+

							 "                        <label class=\"clear\">Expense Category: <select name=\"CategoryID\" id=\""+(fid)+"CategoryID\"\n"+
							 "  \n"+
							 "onchange=\"getXML('#"+(fid)+"SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?scriptname="+(fid)+"&CategoryID='+this.value,'Fin_ExpensesSubCategoryCombo.xsl',function(){$('#"+(fid)+"SubCategoryID').combochange();});\"\n"+
							 "  >\n"+
			"                       \n"+
			"                       \n"+
			"                       </select>\n"+
			"                      \n"
	);
		 	writeComboAddon(out,fid,1);
			
			write(out,""+
			 "                        </label>\n                     <label class=\"clear\">Expense SubCategory:\n\t\t\t\t\t<select name=\"SubCategoryID\" id=\""+(fid)+"SubCategoryID\" ></select>\n"
			 );
					writeComboAddon(out,fid,2);

			 // After 250 ms both lists load: categories with 24 selected, and subcategories of
			 // category 24 with 41 selected.
			 write(out,""+
			 					"\t\t\t\t</label> \n                </div> <script>\n"+
			 					"                                   setTimeout( function () {            getXML('#"+(fid)+"CategoryID','Fin_ExpensesCategorygetter.jsp?selected=24&scriptname="+(fid)+"','Fin_ExpensesCategoryCombo.xsl',function(){$('#"+(fid)+"CategoryID').combochange();}); }, 250 );\n"+
				"\t\t\t\tsetTimeout( function () {  \t    getXML('#"+(fid)+"SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?scriptname="+(fid)+"&CategoryID=24&selected=41','Fin_ExpensesSubCategoryCombo.xsl',function(){$('#"+(fid)+"SubCategoryID').combochange();}); }, 250 );\n"+
			 
			 					"                                             </script>   \n"+

					"            </div>    \n"
			 
			);
			}
			
			// The customer ID shown is the raw invoice value, so 0 appears even when customers1
			// details were used.
			write(out,""+
			 " <input class=\"Button\" type=\"submit\" value=\"Register Return Inwards\"/>\n</form>\n"+
			 "  <h2 class=\"redcolor underline\">"+session.getInvoiceLabel()+"  Transaction Details</h2>\n"+
			 "     <table>\n"+
			 "       <tbody>\n"+
			 "         <tr class=\"odd\"><td>  "+session.getCustomerLabel()+" ID:</td><td class=\"username\">"+
			 rs2.getInt("CustomerID")+
			 "</td></tr>\n"+
			 "  <tr class=\"even\"><td  >Phone Number:</td> <td  class=\"username\">"+toHtmlText(cphoneno)+
			"</td></tr>\n"+
			 "  <tr class=\"odd\"><td  >"+session.getNameLabel()+":</td><td class=\"username\">"+toHtmlText(title)+" "+toHtmlText(livname)+
			 " </td></tr>\n"+
			"  <tr class=\"even\"><td  >"+session.getCompanyLabel()+":</td><td class=\"username\" >"+
			 toHtmlText(companyname)+
			"</td></tr>\n"+
			" <tr class=\"odd\"><td  >Address:</td><td class=\"username\" >"+toHtmlText(address)+" </td> </tr>\n"+
			
			 "       <tr class=\"even\"><td>"+session.getInvoiceLabel()+" ID:</td><td class=\"username\">"+
			 rs.getInt("InvoiceID")+
			 "</td></tr>\n"+
			 "     <tr class=\"odd\"><td> Date/Time:</td><td class=\"username\">"+
			 formatDateTime(rs2.getString("DateTime"))+
			 "</td></tr>\n"+
			 "   <tr class=\"even\"><td>"+session.getLocationLabel()+" ID:</td><td class=\"username\">"+
			 rs2.getString("LocationID")+
			 "</td></tr>\n"+
			 "  <tr class=\"odd\"><td> Amount:</td><td class=\"username\">"+
			 session.getCurrencySymbol(rs2.getInt("Currency"))+" "+formatAmount(rs2.getString("Amount"), 2)+
			 "</td></tr>\n"+
			 " <tr class=\"even\"><td>"+session.getUserLabel()+" ID:</td><td class=\"username\">"+
			 rs2.getString("UserID")+
			 "</td></tr>\n"+
			 "<tr class=\"even\"><td>Notes/Remarks:</td><td class=\"username\">"+
			 toHtmlText(rs2.getString("Notes"))
			 +"</td></tr>\n"+
			 "</tbody>\n"+
			 "</table>\n");
			// Clearing the flag after the footer keeps the shell below from being written a second
			// time.
			writeFooter(request,response,session,db);
			goterror=false;

			}
			}catch (Exception erpcx){db.rollbackIfActive();session.setError(erpcx.getMessage());}
			// Reached after any caught exception and after a completed revert; only the page frame
			// is written, carrying the session error or message.
			if(goterror){

	writeHeader(request,response,session,db);
	writeMenu(request,response,session);
	writeBodyStart(request,response,session);
	writeFooter(request,response,session,db);
			
			}
      }

      // Escapes &, <, >, " and ', so a<b & "c" becomes a&lt;b &amp; &quot;c&quot;; String.valueOf
      // turns null into the text null.
      private static String toHtmlText(String s) {
        String v = String.valueOf(s);
        StringBuilder b = new StringBuilder(v.length());
        for (int i = 0; i < v.length(); i++) {
          char c = v.charAt(i);
          switch (c) {
            case '&': b.append("&amp;"); break;
            case '<': b.append("&lt;"); break;
            case '>': b.append("&gt;"); break;
            case '"': b.append("&quot;"); break;
            case '\'': b.append("&#39;"); break;
            default: b.append(c);
          }
        }
        return b.toString();
      }

      @Override
     public String getServletInfo() {
        return "Servlet/Page Cust_TransRevert5";
     }

  }
