/*
 * Edits an existing sales invoice in one of two modes, chosen by whether the "revertinvoice"
 * parameter is non-empty. In form mode it loads the invoice, its customer, receipts, bank account
 * and items, and renders an HTML edit form with script variables namespaced by the page prefix. In
 * revert mode it validates the posted cart and recomputes VAT and totals on the server. It then
 * opens a transaction, forwards to revert pages that undo the invoice and its receipts, and
 * reinserts the invoice under its old ID with new items, stock changes, receipts and loyalty
 * points before committing once. Both modes share the invoice row selected first, which must be
 * editable, at the user's location and, without privilege 244, owned by the user; any exception
 * rolls back and becomes either an XML reply with Status 0 or a session error.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.SystemException;

/**
 * Servlet/Page Sales_InvoiceEdit: edits an invoice by reverting it and writing it again.
 */
@WebServlet(name = "Sales_InvoiceEdit", urlPatterns = {
"/Sales_InvoiceEdit",
"/Sales_InvoiceEdit.jsp",
"/Sales_InvoiceEdit.php"
})
public class InvoiceEditServlet extends InvoiceWritePage
{

// Entry point for both modes. The invoice row rsInvoice is read first and used by both branches;
// the result for a revert request is built into the reply string and printed at the end, while
// form output is printed as it is built.
@Override
public void process(HttpServletRequest request,HttpServletResponse response,DatabaseConnection db,UserSession session) throws IOException, SystemException
{
	// The prefix is put in front of every element id and script variable written below, so several
	// copies of this form can sit on one page without their ids colliding.
	String prefix = "", reply="";
	prefix=getPrefix(request);
	PrintWriter out = response.getWriter();
	initPage(request, response, session, db);
	
	// Section 150 is checked as a string before any invoice data is read, so a user without it
	// gets no further than this call.
	int servlettype=150;
	checkPrivilege(request, response, session, db, servlettype+"",true);//section dynamic check	
	try{		
		// The invoice filter map is passed to SqlBuilder.buildInvoiceSql; the ID key is added only
		// when the parameter is set.
		int ID=intParam(request,"ID");
		Map<String,String> appendwhere = new HashMap<String,String>();
		if(isSet(ID))
		{
			appendwhere.put("ID",ID+"");
		}
		// Editable=1 is added unconditionally, so an invoice whose Editable flag is not 1 is never
		// matched in either mode.
		appendwhere.put("Editable",1+"");
		//without privilege 244 only the user's own invoices can be edited
		if(!session.hasPrivilege("244"))
			appendwhere.put("UserID",session.getUserId()+"");
		// Amount is the gross value in the general currency, for example Total 100, Vat 7.5 and
		// ToGCRate 2 give 215; it is only shown on the form. The InvoiceRevertionLimit setting is
		// handed to the SQL builder together with the filters.
		QueryResult rsInvoice=db.executeQuery("select ((`Total`+`Vat`)*`ToGCRate`) as `Amount` , "+SqlBuilder.buildInvoiceSql(session.getSetting("InvoiceRevertionLimit"),false,false,appendwhere));
		
		// No matching row means the ID is wrong, the invoice is no longer editable, or it belongs
		// to another user when privilege 244 is missing.
		if(db.countRows(rsInvoice)<=0)//test record not found
		{
			fail("Transaction Record not found or no longer editable");
		}//end processing record not found 
		rsInvoice.next();
		// An invoice from a different location raises an exception, which the catch block turns
		// into an error reply or a session error.
		if(rsInvoice.getInt("LocationID")!=session.getLocationId())//this transaction was done at another location
			throw new Exception("The transaction did not occur in your "+session.getLocationLabel()+"");
		// Revert mode: everything in this branch ends in an XML reply, and only when savenameonly
		// is 0 is anything written beyond the walk-in contact details.
		if(isNotEmpty(param(request,"revertinvoice")))// revert the invoice and write it again
		{
			int invoiceId=rsInvoice.getInt("ID");
			int customerId=rsInvoice.getInt("CustomerID");
			String customerIDA=rsInvoice.getString("CustomerIDA");
			// DateTime holds only the stored date here; after a full save it is replaced by the
			// saved date and time, which the reply and the receipt time use.
			String DateTime=rsInvoice.getString("DateTime");
			String userId=rsInvoice.getString("UserID");
			// Starts as the invoice user and is overwritten below by the user of the existing
			// receipt, or by the session user when there is none.
			String userReceipt=rsInvoice.getString("UserID");
			String itemsNotes1="";
			
			// transDateTime is the original date and time as text and is passed to saveReceipt; it
			// changes only if a custom date is accepted below.
			String transDateTime=rsInvoice.getString("DateTime")+" "+rsInvoice.getString("DateTime_");
			// dateTimeSQL is a SQL TimeStamp expression of the original transaction time and
			// becomes both DateTime and DateTime_ of the reinserted invoice.
			String dateTimeSQL=" TimeStamp('"+quote(rsInvoice.getString("DateTime")+" "+rsInvoice.getString("DateTime_"))+"') ";
			// DateTimeSQL, which differs from the previous name only in case, comes from
			// DateTimeWritten and feeds the stock DateOfChange, the written-time columns and
			// saveReceipt.
			String DateTimeSQL=" TimeStamp('"+quote(rsInvoice.getString("DateTimeWritten")+" "+rsInvoice.getString("DateTimeWritten_"))+"') ";//date written: used for stock changes
			//a custom transaction date needs privilege 151
			if(hasText(param(request,"TransDate")) && isNotEmpty(param(request,"TransDate")))
			{
				// The posted date is quoted and wrapped in TimeStamp so the database both checks
				// its distance from today and returns its date part.
				String transDateSQL=" TimeStamp('"+quote(textParam(request,"TransDate"))+"') ";
				// DATEDIFF(CURDATE(), date) counts days from the posted date to today; with today
				// the 10th, a posted 8th gives 2 and a posted 12th gives -2.
				QueryResult rsDate=db.executeQuery("select DATEDIFF(CURDATE(),"+transDateSQL+") as `Diff` , Date("+transDateSQL+") as `TransDate`");
				if(db.countRows(rsDate)<1) fail("Date Difference  record not found");
				rsDate.next();
				// A future date gives a negative Diff and is ignored without an error, so the
				// original transaction time stays in place.
				if(rsDate.getInt("Diff")>=0)//transDateTime is not in the future
				{
					// Only a user with privilege 151 gets the custom date; transDateTime then
					// takes the date part returned by Date().
					if(checkPrivilege(request, response, session, db, "151", false, true))
					{
						dateTimeSQL=transDateSQL;
						transDateTime=rsDate.getString("TransDate");
					}//end got privilege to set a custom transDateTime
				}
				closeResult(rsDate);
			}// end has a valid inputed transDateTime
			int suppliedBool,supplied;
			suppliedBool=1;
			supplied=1;
			// When invoiced items are not auto-supplied the form's Supplied value is used;
			// suppliedBool is 1 only for an exact 1, and it alone decides whether stock is
			// decreased below.
			if(session.getInvoicedItemsAutoSupplied()==0)//allow modification of supplied
			{
				supplied=intParam(request,"Supplied");
				suppliedBool=supplied==1?1:0;
			}
			int WhApproved=1;
			// With warehouse-manager approval required, each product item is written with
			// WHApproved 0 instead of 1.
			if(session.getInvoicedItemsNeedWHMApproval()==1) WhApproved=0;
	
			// The VAT rate and the inclusive flag come from the session location, not from the
			// posted form, so the server recomputes VAT regardless of what the client sent.
			QueryResult rslocation=db.executeQuery(" select `VatRate`,`VatInclusive` from `off_locations`  where  `ID`='"+session.getLocationId()+"'");
			rslocation.next();
			float vatRate=rslocation.getFloatValue("VatRate");
			int vatInclusive=rslocation.getInt("VatInclusive");
			closeResult(rslocation);
			double amt2vat=0,amountSoldVat=0,discount=0;
			
			// Without the customer-discount setting or privilege 42 the posted Discount is ignored
			// and discount stays 0.
			if(session.getCustomersGetDiscount()==1 && checkPrivilege(request, response, session, db, "42", false, false))
			{
				discount=doubleParam(request,"Discount");
			}
			// The posted Total and Vat are only checked for being non-zero and compared; both are
			// overwritten by the server's own figures below.
			double total=doubleParam(request, "Total");
			double vat=doubleParam(request, "Vat");
			double paid=doubleParam(request, "Paid");
			double paidCash=doubleParam(request, "PaidCASH");
			double paidBank=doubleParam(request, "PaidBANK");
			textParam(request,"Items");
			// ItemsData arrives raw and is decoded before being split into lines, six per cart
			// item.
			String itemsData=rawParam(request, "ItemsData");
			itemsData=decode(itemsData);
			int currency=parseIntParam(request, "Currency");
			// The rate is taken from the stored invoice, so an edit keeps the original conversion
			// rate to the general currency.
			float toGCRate=rsInvoice.getFloatValue("ToGCRate");
			//the receipt's user is kept for the rewritten receipt
			int receiptId=rsInvoice.getInt("ReceiptID");
			// With an existing receipt, its user is kept for the rewritten receipt; otherwise the
			// editing user becomes the receipt's user.
			if(receiptId>0)
			{
				rslocation=db.executeQuery(" select `UserID` from `receipts`   where  `ID`='"+receiptId+"'");
				if(rslocation.next()) userReceipt=rslocation.getString("UserID");
				closeResult(rslocation);
			}else	userReceipt=session.getUserId()+"";
			// customerId 0 is a walk-in customer and passes this check only if isEmptyValue treats
			// zero as a value; total must be non-zero because an empty cart sums to nothing.
			if(isEmptyValue(customerId)) throw new Exception("No "+session.getCustomerLabel()+" Selected ");
			if(isEmptyValue(total) || total==0)
			{
				throw new Exception("No items in the cart");
			}//end empty cart
			// The old notes get an edit stamp with the current time and user ID before being
			// escaped for the INSERT.
			String iNotes=rsInvoice.getString("Notes")+" Edited on:"+currentDateTime()+" by USER:"+session.getUserId();
			iNotes=escapeWith(iNotes, 3);
			// Items are flattened in groups of six lines, so 12 lines give arrays of length 2 and
			// the loop runs with I = 0 and I = 6.
			String prodIDs[]=split("\n",itemsData);
			int prodCount=lengthOf(prodIDs);
			int I,index=0;
			String itemTypes[]=new String[prodCount/6];//0 service,1=stock
			String itemIDs[]=new String[prodCount/6];
			double itemsQtys[]=new double[prodCount/6];
			String itemsUPrices[]=new String[prodCount/6];
			String  itemsNotes[]=new String[prodCount/6];
			String items_taxable[]=new String[prodCount/6];
			//each cart item takes six lines: type, id, qty, unit price, taxable, note
			for(I=0;I<prodCount;I+=6)
			{	
				index=index+1;
				itemTypes[index-1]=clean(prodIDs[I]);
				// The stock or service ID is parsed as a long and written back as plain digits; a
				// non-numeric ID throws NumberFormatException, which the catch turns into an error
				// reply.
				itemIDs[index-1]=String.valueOf(Long.parseLong(clean(prodIDs[I+1]).trim()));
				itemsQtys[index-1]=toDouble(clean(prodIDs[I+2]));
				itemsUPrices[index-1]=clean(prodIDs[I+3]);
				items_taxable[index-1]=clean(prodIDs[I+4]);
				itemsNotes[index-1]=clean(prodIDs[I+5]);
				// The line total uses the quantity rounded to two places times the unit price; for
				// example qty 2.004 at 10 adds 20.00, and only items flagged "1" as taxable also
				// count toward amt2vat.
				amountSoldVat+=(roundTwo(itemsQtys[index-1])*toDouble(itemsUPrices[index-1]));
				if(equalsValue(items_taxable[index-1],"1")) amt2vat+=(roundTwo(itemsQtys[index-1])*toDouble(itemsUPrices[index-1]));
				// A zero or negative quantity on any item is reported as an error after that item
				// has been added to the sums.
				if(itemsQtys[index-1]<=0)
				{
					fail("Quantity not provided for one of the items");
				}
			}//cart items loop
			// VAT is rounded to cents: rate 7.5 on a taxable 123.45 gives 9.25875, times 100 is
			// 925.875, rounded to 926, then divided by 100 is 9.26.
			double vat1=Math.round((vatRate/100)*amt2vat*100);//round to 2 dp
			vat1=vat1/100;
			double amt2pay,amount;
			// With VAT inclusive, sales of 200 and VAT 15 give amount 185 and 200 to pay; with VAT
			// exclusive they give amount 200 and 215 to pay.
			if(vatInclusive==1)	{amt2pay=amountSoldVat;amount=amountSoldVat-vat1;}
			else  {amt2pay=amountSoldVat+vat1;amount=amountSoldVat;}
			// amtDue is the net total after discount, and amtToPay is what the customer owes; for
			// example 200 to pay less a discount of 20 leaves 180.
			double amtDue=amount-discount;
			double amtToPay=amt2pay-discount;
			// The server figures replace the posted ones, so only the recomputed total and VAT are
			// stored in the invoice.
			if(amtDue!=total) {total=amtDue;}
			if(vat1!=vat) {vat=vat1;}
	
			// A walk-in customer on an invoice that already has a receipt must pay at least the
			// full amount due; a partial payment is rejected.
			if(customerId==0 && paid<amtToPay && receiptId>0)
				throw new Exception("Walk In "+session.getCustomerLabel()+" must pay completely the exact specified amount: "+amtToPay+"   not: "+paid );
			
			//check the credit limit without this invoice's former outstanding amount
			rslocation=db.executeQuery(" select `ID`,`CurrentBal`,`CreditLimit`,`LTID`,`LTType` from `customers`  where  `ID`='"+customerId+"'");
			rslocation.next();
			if(isNull(rslocation.getString("ID"))) throw new Exception(""+session.getCustomerLabel()+" Account Not Found for ID:"+customerId);
			double currentBal=rslocation.getAmount("CurrentBal");
			// The old invoice's unpaid part, (Total+Vat-Paid) times the rate, is added back to the
			// balance because the revert undoes it; for example a stored balance of -450 with an
			// old unpaid 50 becomes -400.
			double creditLimit=rslocation.getAmount("CreditLimit");currentBal=currentBal+(rsInvoice.getDouble("Total")+rsInvoice.getDouble("Vat")-rsInvoice.getDouble("Paid"))*toGCRate;
			// The check applies only when EnforceCreditLimitation is 1 and the customer is
			// registered; with a balance of -400, a limit of -500, 200 due and 50 paid, the result
			// is 50-200-400 = -550, which is below -500 and is rejected.
			if(session.getIntSetting("EnforceCreditLimitation")==1 && customerId!=0 && (paid-amtDue+currentBal)<creditLimit)
			{
				throw new Exception("This transaction will exceed the "+session.getCustomerLabel()+" credit limit of:"+session.getCurrencySymbol() + formatAmount(creditLimit,2)+"  so cannot be proccessed");
			}
			
			//process the walk in customer info
			String NewCustomerName="",NewCustomerAddress="",NewCustomerMobile="";
			NewCustomerName=textParam(request,"NewCustomerName");
			NewCustomerAddress=textParam(request,"NewCustomerAddress");
			NewCustomerMobile=textParam(request,"NewCustomerMobile");
			// A walk-in customer needs at least a name; registered customers skip both this check
			// and the contact update.
			if(customerId==0 && isBlank(NewCustomerName))  fail("At least the name of the new "+session.getCustomerLabel()+" should be provided");
			// Only an exact 1 selects the contact-only save; any other value, including a missing
			// one, does the full rewrite.
			int savenameonly=parseIntParam(request,"savenameonly")==1?1:0;
			// The walk-in contact is updated before the transaction begins, so it is written even
			// when savenameonly is 1 and nothing else is saved.
			if(customerId==0  && !updateCustomer(request, response, session, db, customerIDA, NewCustomerName, NewCustomerAddress, NewCustomerMobile))
			{
				fail("Could not update Walkin "+session.getCustomerLabel()+" information");
			}
			
			if(savenameonly==0)//not only the contact info is saved
			{
				// One transaction spans the reverts, the reinsert, the items, the receipts and the
				// points; TransactionCommit false tells each forwarded page not to commit on its
				// own.
				db.begin();
				debugLog(session, "calling for deletion of entire invoice");
				// These request attributes are the interface to the forwarded revert page, which
				// receives this same db connection and reports back through the TransactionSuccess
				// attribute.
				request.setAttribute("ignoreprivilgeasitscalledfrommodule", true);
				request.setAttribute("TransactionCommit", false);request.setAttribute("nosavedeleted", "true");
				// The forwarded pages write into a ResponseWrapper around the real response, and
				// one wrapper is reused for all three forwards.
				ResponseWrapper responseWrapper=new ResponseWrapper(response);
				forwardTo(request,responseWrapper,db,"/Cust_TransRevert3.jsp");
				// If TransactionSuccess is absent, unboxing the null Boolean throws
				// NullPointerException, so a missing flag also ends in the catch block and a
				// rollback.
				if((Boolean)request.getAttribute("TransactionSuccess")!=true) fail("Transfered execution for invoice cancelation failed");
				
				// Receipts are reverted only when the stored invoice had a payment; the ID_
				// attribute tells the receipt revert page which receipt to undo.
				if(rsInvoice.getDouble("Paid")>0)//if amtpaid >0
				{
					debugLog(session, "calling for deletion of entire receipt");
					request.setAttribute("ignoreprivilgeasitscalledfrommodule", true);
					request.setAttribute("CheckEditableLImit", false);
					request.setAttribute("TransactionCommit", false);
					request.setAttribute("ID_", rsInvoice.getString("ReceiptID"));
					request.setAttribute("revertreceipt", "true");request.setAttribute("nosavedeleted", "true");
					forwardTo(request,responseWrapper,db,"/Cust_TransRevert4.jsp");
					if((Boolean)request.getAttribute("TransactionSuccess")!=true) fail("Transfered execution for receipt cancelation failed");
					//for receipt 2
					if(rsInvoice.getInt("ReceiptID2")>0)
					{
						debugLog(session, "calling for deletion of entire second receipt");
						request.setAttribute("ignoreprivilgeasitscalledfrommodule", true);
						request.setAttribute("CheckEditableLImit", false);
						request.setAttribute("TransactionCommit", false);
						request.setAttribute("ID_", rsInvoice.getString("ReceiptID2"));
						request.setAttribute("revertreceipt", "true");request.setAttribute("nosavedeleted", "true");
						forwardTo(request,responseWrapper,db,"/Cust_TransRevert4.jsp");
						if((Boolean)request.getAttribute("TransactionSuccess")!=true) fail("Transfered execution for second receipt cancelation failed");
					}
				}//end amt>0
				
				//get customer bal after the revert
				closeResult(rslocation);
				// The customer is read again after the reverts so the balance, point balance and
				// limit reflect the undone invoice and receipts.
				rslocation=db.executeQuery(" select `ID`,`CurrentBal`,`PointBal`,`CreditLimit`,`LTID`,`LTType` from `customers`  where  `ID`='"+customerId+"'");
				rslocation.next();
				if(isNull(rslocation.getString("ID"))) throw new Exception("" +
						""+session.getCustomerLabel()+" Account Not Found for ID:"+customerId);
				int LTID=rslocation.getInt("LTID");int LTType=rslocation.getInt("LTType");
				double pointBal=rslocation.getAmount("PointBal");
				currentBal=rslocation.getAmount("CurrentBal");
				creditLimit=rslocation.getAmount("CreditLimit");
				if(isNull(currentBal)) currentBal=0;
				// cartAmount1 is the new invoice in the general currency; for example total 185,
				// VAT 15 and rate 1 give 200, so a balance of 50 becomes -150.
				double cartAmount1=(total+vat)*toGCRate;
				double newBal=currentBal-cartAmount1;
				// The invoice is reinserted under its old ID, so the same ID ties the new items,
				// the receipts, the customer's last transaction and the loyalty entries together;
				// CurrentBal stores the customer balance after this invoice.
				String invoiceQuery="INSERT INTO `invoice` (`ID` ,`DateTime` ,`DateTime_`,`Supplied`,`CustomerID` ,`CustomerIDA` ,`Currency`,`Total`,`Vat` ,`Discount`,`Paid`,`CurrentBal` ,`UserID`,`LocationID`,`ToGCRate`,`Notes`,`LTID`,`LTType`,`DateTimeWritten`,`DateTimeWritten_`,`DateLastEdited`)VALUES ("
						+invoiceId+" , "+dateTimeSQL+" ," +dateTimeSQL+" ,'"+supplied+"', '"+customerId+"','"+customerIDA+"', '"+currency+"','"+total+"',"+
						" '"+vat+"','"+discount+"','"+paid+"','"+newBal+"', '"+userId+"', '"+session.getLocationId()+"',"+toGCRate+",'"+iNotes+"',"+LTID+","+LTType+","+DateTimeSQL+","+DateTimeSQL+",NOW())";

				db.executeUpdate(invoiceQuery);//saving invoice itself.
				//update customer bal
				int customer_LTType=1;
				
				// The customer's last-transaction fields are pointed at this invoice with type 1,
				// the value also passed as receiptLTType for a single receipt.
				String updateCustomerQuery="update `customers` set `CurrentBal`='"+(newBal)+"',`LTID`='"+invoiceId+"',`LTType`='"+customer_LTType+"'   where  "
						+ "`ID`='"+customerId+"'";
				db.executeUpdate(updateCustomerQuery);
				
				closeResult(rslocation);
				// The stored DateTime is read back so the reply and the receipt time use exactly
				// what the database saved, including an accepted custom date.
				rslocation=db.executeQuery(" select `DateTime`,`DateTime_` from `invoice`  where  `ID`='"+invoiceId+"'");
				rslocation.next();
				DateTime=rslocation.getString("DateTime")+" "+rslocation.getString("DateTime_");
				int savedservicesitem=0;
				int itemcount=lengthOf(itemIDs);
				for(I=0;I<itemcount;I++)
				{
					// Type "0" items are services; any type other than "0" or "1" is skipped
					// without an error.
					if(equalsValue(itemTypes[I],"0"))//save in service items
					{
						QueryResult  rsServices=db.executeQuery("select `ID`,`Price` from `services` where `ID`="+itemIDs[I]);
						rsServices.next();
						// Each service must exist; its catalog Price is stored next to the posted
						// UnitPrice, and a new row ID comes from seq_next_val.
						if(isBlank(rsServices.getString("ID"))) fail("The Specified Service Record Not Found");
						String servicesItemsQuery ="INSERT INTO `servicesitems` (`ID`,`InvoiceID` ,`ServiceID` ,`Note` ,`Qty` ,`UnitPrice`,`Price` )"+
									"VALUES (seq_next_val('servicesitems'),'"+invoiceId+"', '"+itemIDs[I]+"', '"+sqlText(itemsNotes[I])+"', '"+
										itemsQtys[I]+"', '"+sqlText(itemsUPrices[I])+"','"+rsServices.getString("Price")+"')";
						db.executeUpdate(servicesItemsQuery);
						closeResult(rsServices);
						// itemsNotes1 becomes the receipt note: a single item gives its own note,
						// while a second item with the first note set clears it to empty.
						if(isBlank(itemsNotes1)) itemsNotes1=itemsNotes[I];
						else itemsNotes1="";
						savedservicesitem=1;
					}//end saving service items
					else if(equalsValue(itemTypes[I],"1"))//save in product items
					{
						Map<String,String> appendwhere1 = new HashMap<String,String>();
						// When users are attached to warehouses, the stock lookup also requires
						// the user to be allowed on the stock's warehouse, in addition to location
						// and stock ID.
						if(session.getIntSetting("UsersAttachedToWareHouse")==1)
							appendwhere1.put("AllowedUserID",session.getUserId()+"");
						appendwhere1.put("LocationID",session.getLocationId()+"");
						appendwhere1.put("StockID",itemIDs[I]);
						QueryResult	rsStock=db.executeQuery("SELECT "+ SqlBuilder.stockListQuery(appendwhere1));
						rsStock.next();
						if(isBlank(rsStock.getString("ID"))) fail("The Specified Stock Record Not Found");
						if(suppliedBool!=0)//decrease stocks if items are supplied
						{
							// Stock is checked after the revert, with the quantity rounded to two
							// places; for example 5 units in stock and a quantity of 6 are
							// reported as too few.
							if(rsStock.getAmount("UnitsInStock")-roundTwo(itemsQtys[I])<0)
								fail("The Specified Stock ID: "+rsStock.getInt("ID") +" Product: "+rsStock.getString("Product")+" in "+session.getWarehouseLabel()+": "+rsStock.getString("WareHouse")+
										" does not have up to the specified"+" Quantity:"+itemsQtys[I]+". It has: "+rsStock.getString("UnitsInStock")+" Units");
							// The decrement uses the written time from DateTimeSQL as the change
							// date, not the transaction date.
							String updateStock="UPDATE `stocks` SET `UnitsInStock` = `UnitsInStock`-"+itemsQtys[I]+" "+
							",`DateOfChange`=date("+DateTimeSQL+")"+" WHERE `ID` ="+itemIDs[I]+" ";
							db.executeUpdate(updateStock);
						}//if item was supplied
						// The cost price is converted into the invoice currency: cost 10 at stock
						// rate 2 with invoice rate 4 gives 10*2/4 = 5.
						double cpBackOriginal=rsStock.getAmount("UnitCostPrice")*rsStock.getAmount("ToGCRate")/toGCRate;
						// The posted UnitPrice is stored as sold, and Price takes the stock's
						// current SellingPrice.
						String productsItemsQuery ="INSERT INTO `productsitems` (`ID`,`WHApproved` ,`InvoiceID` ,`StockID` ,`Note` ,`Qty` ,`UnitPrice`,`Price`,`UnitCostPrice` )"+
									"VALUES (seq_next_val('productsitems'),'"+WhApproved+"','"+invoiceId+"', '"+itemIDs[I]+"', '"+sqlText(itemsNotes[I])+"', '"+
										itemsQtys[I]+"', '"+sqlText(itemsUPrices[I])+"','"+(rsStock.getString("SellingPrice"))+"','"+cpBackOriginal+"')";

						db.executeUpdate(productsItemsQuery);
						closeResult(rsStock);
						if(isBlank(itemsNotes1)) itemsNotes1=itemsNotes[I];
						else itemsNotes1="";
					}

				}//end cart loop
				// When at least one service was saved and participant tracking is on, SRPartReg is
				// reset to 0 on the invoice.
				if(savedservicesitem!=0 && session.getIntSetting("TrackServiceParticipants")==1)
				{
					db.executeUpdate("update `invoice` set `SRPartReg`=0 where `ID`="+invoiceId);
				}
				//write the receipt
				if(paid>0)
				{
					int invoiceID=invoiceId,receiptLTType=customer_LTType,receiptID1=0,receiptID2=0;
					if(rsInvoice.getInt("ReceiptID")>0)
						receiptID1=rsInvoice.getInt("ReceiptID");
					if(rsInvoice.getInt("ReceiptID2")>0)
						receiptID2=rsInvoice.getInt("ReceiptID2");
					int Peoption=parseIntParam(request, "Poption");
					// Poption 2 splits the payment, and cash plus bank must equal paid exactly;
					// BigDecimal makes 0.1 + 0.2 equal to 0.3, which the same sum in doubles would
					// not.
					if(Peoption==2 && BigDecimal.valueOf(paidCash).add(BigDecimal.valueOf(paidBank)).compareTo(BigDecimal.valueOf(paid))!=0)
						throw new Exception("Amount paid to BANK/POS and CASH exceeds the total amount to be paid");
					String paymentMarker="";
					// Each receipt is dated one second after the stored invoice time, for example
					// 10:00:00 becomes 10:00:01.
					String receiptDateTime="ADDTIME(TIMESTAMP('"+DateTime+"'),'00:00:01')";
					// A single receipt uses the chosen payment mode (0 cash, 1 bank) for the whole
					// paid amount.
					if(Peoption!=2)//if not both paid to cash and bank
						saveReceipt(request, response, session, db, prefix,  receiptID1,  Peoption, paymentMarker, invoiceId, customerId+"", customerIDA, currency, paid, invoiceID, receiptLTType, receiptDateTime, DateTimeSQL, transDateTime, toGCRate, userReceipt, itemsNotes1);
					else
					{
						// A split writes the cash part as mode 0 first; the bank receipt then uses
						// mode 1 with marker "2", LTType 2 and the first receipt's returned ID in
						// place of the invoice ID.
						int firstReceiptId=saveReceipt(request, response, session, db, prefix,  receiptID1,  0, paymentMarker, invoiceId, customerId+"", customerIDA, currency, paidCash, invoiceID, receiptLTType, receiptDateTime, DateTimeSQL, transDateTime, toGCRate, userReceipt, itemsNotes1);
						saveReceipt(request, response, session, db, prefix,  receiptID2,  1, "2", invoiceId, customerId+"", customerIDA, currency, paidBank, firstReceiptId, 2, receiptDateTime, DateTimeSQL, transDateTime, toGCRate, userReceipt, itemsNotes1);
					}
				}//end paid>0
				//loyalty points: redeem for the discount, then earn for the sale
				if(session.getIntSetting("PointAccuSystem")==1 && discount>0 && customerId>0)
					pointBal=applyLoyaltyPoints(request, response, db, session, -1, invoiceId, customerId, discount*toGCRate, pointBal);
				if(session.getIntSetting("PointAccuSystem")==1 && customerId>0)
					applyLoyaltyPoints(request, response, db, session, 1, invoiceId, customerId, cartAmount1, pointBal);
				// Commit or rollback happens once here for all the writes above; on failure the
				// database error is logged and the save is reported as failed.
				if(db.commitOrRollback()==false)
				{
					logError(db.getLastError());
					fail("The edited "+session.getInvoiceLabel()+" could not be saved");
				}
			}//end full save
			// This logging and the success reply also run for a contact-only save, in which case
			// DateTime still holds only the original date.
			String msg="Edited "+session.getInvoiceLabel()+" with ID:"+invoiceId+" for "+session.getCustomerLabel()+": "+customerId+"";
			logAction(request, session, db, msg);
			logAction(session,db,17,msg);
			// The success reply is a single XML element; the form's printinvoice callback reads
			// InvoiceID from it.
			reply="<reply ";reply+="Status=\""+1+"\" ";reply+="InvoiceID=\""+invoiceId+"\" ";reply+="DateTime=\""+DateTime+"\" ";reply+="UserID=\""+session.getUserId()+"\" ";reply+="StaffName=\""+escapeXml(session.getFullName())+"\" ";reply+="ShowParticipantLink=\""+session.getSetting("TrackServiceParticipants")+"\" ";reply+=" />";
			closeResult(rslocation);
			closeResult(rsInvoice);
			
		}// end if revertsales
			else//draw the edit form
			{
			// Form mode: reads everything the edit form shows, and fails if a referenced receipt
			// has gone.
			int customerId=rsInvoice.getInt("CustomerID"),receiptId=rsInvoice.getInt("ReceiptID"),receiptId2=rsInvoice.getInt("ReceiptID2");
			QueryResult rslocation=db.executeQuery(" select `IADiscount`,`SDiscount`,`Title`,TRIM(concat(`FirstName`,' ',`MiddleName`,' ',`LastName`)) as `CustName`,`Address`,`State_Region`,`Country`,`CompanyName`, `MobileNumber`,`PhoneNumber` from `customers`   where  `ID`='"+customerId+"'");
			rslocation.next();
			String CustName=rslocation.getString("CustName"),CompanyName=rslocation.getString("CompanyName");
			// The title is HTML-escaped here, and the mobile number falls back to the phone number
			// when it has no text.
			String Title=escapeHtml(rslocation.getString("Title")),Mobile=hasText(rslocation.getString("MobileNumber"))?rslocation.getString("MobileNumber"):rslocation.getString("PhoneNumber"),
					Address=rslocation.getString("Address")+" "+rslocation.getString("State_Region")+" "+rslocation.getString("Country");
			String sDiscount=rslocation.getString("SDiscount"),IADiscount=rslocation.getString("IADiscount");
			closeResult(rslocation);
			//get receipts payment information
			double receiptAmount=0,receiptAmountBank=0;int paymentMode=0;
			String BankBranchReceipt="",RefNoReceipt="",BankDepositorReceipt="",BankAccIDReceipt="";
			String BankDateReceipt="";
			// The first receipt sets the payment mode and cash amount; bank fields are filled only
			// when its mode is 1.
			if(receiptId>0)
			{
				
				rslocation=db.executeQuery(" select * from `receipts`   where  `ID`='"+receiptId+"'");
				if(rslocation.next())
				{
					paymentMode=rslocation.getInt("PaymentMode");
					receiptAmount=rslocation.getAmount("Amount");
					if(rslocation.getInt("PaymentMode")==1)
					{
						BankBranchReceipt=rslocation.getString("BankBranch");
						RefNoReceipt=rslocation.getString("RefNo");
						BankDepositorReceipt=rslocation.getString("BankDepositor");
						BankAccIDReceipt=rslocation.getString("BankAccID");
						BankDateReceipt=rslocation.getString("BankDate");
					}
				}
				else
					fail("The Associated Receipt could not be found or has been deleted. Thus you cannot edit this transaction. Delete and Rewrite it.");
				closeResult(rslocation);
			}
			//second receipt and amount
			if(receiptId2>0)
			{
				
				// A second receipt means a split payment, so the mode becomes 2; its bank details,
				// when its mode is 1, replace any taken from the first receipt.
				paymentMode=2;
				rslocation=db.executeQuery(" select * from `receipts`   where  `ID`='"+receiptId2+"'");
				if(rslocation.next())
				{
					receiptAmountBank=rslocation.getAmount("Amount");
					if(rslocation.getInt("PaymentMode")==1)
					{
						BankBranchReceipt=rslocation.getString("BankBranch");
						RefNoReceipt=rslocation.getString("RefNo");
						BankDepositorReceipt=rslocation.getString("BankDepositor");
						BankAccIDReceipt=rslocation.getString("BankAccID");
						BankDateReceipt=rslocation.getString("BankDate");
					}
					}//fetch receipt2
				else
					fail("The Associated Receipt could not be found or has been deleted. Thus you cannot edit this transaction. Delete and Rewrite it.");
				closeResult(rslocation);
			}//second receipt and amount ends
			String BankAccInfo1="";
			// The bank account text has the form "symbol:::account number<br/>bank name:::account
			// name", written beside the account picker.
			if(isNotEmpty(BankAccIDReceipt))//get receipt bank acc info to display
			{
				rslocation=db.executeQuery(" select * from `bankacc`   where  `ID`='"+BankAccIDReceipt+"'");
				rslocation.next();
				BankAccInfo1=session.getCurrencySymbol(rslocation.getInt("Currency"))+":::"+rslocation.getString("AccNumber")+"<br/>"+rslocation.getString("BankName")+":::"+rslocation.getString("AccName");
				closeResult(rslocation);
			}
			//walk in customers are read from customers1
			boolean IsWalkin=false;int custIdA=0;
			// Walk-in customers, with CustomerID 0, are shown from the customers1 row named by
			// CustomerIDA; Title and CompanyName are blanked, and the contact inputs are left
			// editable.
			if(equalsValue(customerId, "0"))
			{
				IsWalkin=true;
				custIdA=rsInvoice.getInt("CustomerIDA");
				rslocation=db.executeQuery("select * from `customers1`   where  `ID`='"+custIdA+"'");
				if(rslocation.next())
				{
					CustName=rslocation.getString("Name");
					Mobile=rslocation.getString("Mobile");
					Address=rslocation.getString("Address");
					CompanyName="";Title="";
				}
				closeResult(rslocation);
			}//end is possibly walkin cust
			//draw interface
			writeSettings(request, response, session);
			beginPage(request, response, session);
			// The stored Total is net of discount, so the discount is added back to get the gross;
			// this reverses the revert-mode arithmetic.
			double amtDue=rsInvoice.getDouble("Total");
			double discount=rsInvoice.getDouble("Discount");
			double vat=rsInvoice.getDouble("Vat");
			double paid=rsInvoice.getDouble("Paid");

			beginPage(request, response, session, db);

			int currentLayoutMode=session.getType();
			print(out, "<script type=\"text/javascript\">");
			QueryResult rsVat=db.executeQuery(" select `VatRate`,`VatInclusive` from `off_locations`  where  `ID`='"+session.getLocationId()+"'");
			rsVat.next();int vatInclusive=rsVat.getInt("VatInclusive");
			double amt2pay;double amount=amtDue+discount;
			// With VAT inclusive and Total 185, discount 0 and VAT 15, both amount and amount to
			// pay are 200; with VAT exclusive and Total 200, amount is 200 and amount to pay is
			// 215.
			if((vatInclusive==1)) {amount+=vat;amt2pay=amount;}
			else amt2pay=amount+vat;
			// These script variables let the client recompute VAT with the same rate and inclusive
			// flag that the server uses when saving.
			print(out, "var "+prefix+"VatRate=   "+rsVat.getString("VatRate")+" ;\n"+
					"var "+prefix+"VatInclusive=   "+rsVat.getString("VatInclusive")+" ;\n"+
					"var "+prefix+"isinvoice=true;\n"+
					"var  "+prefix+"iswalking="+boolText(IsWalkin)+";");
			closeResult(rsVat);
			int SWDiscountCompute=0;
			// Per-item discount inputs are shown only to users who may give discounts (42) but may
			// not edit prices (112).
			if(session.getCustomersGetDiscount()==1 && session.hasPrivilege("42") && !session.hasPrivilege("112")) SWDiscountCompute=1;
			String readonly="";
			// Without privilege 112 the product unit-price inputs get a readonly attribute, and
			// the priceedited class is left off.
			boolean isPriceEditable=checkPrivilege(request, response, session, db, "112", false, false);
			if(!isPriceEditable) {
				readonly="readonly=\"readonly\"";
				}
			// The submit URL points back at this page; printinvoice reads the InvoiceID from the
			// reply, shows a message, opens the print popup and closes the mini window.
			print(out, "\t\t\nvar "+prefix+"submiturl=\"Sales_InvoiceEdit.jsp\";\t\t\n"+
						"function "+prefix+"printinvoice(root)\n"+
						"{\n"+"\n"+
							"\t\t\t\tInvoiceID=root.getAttribute('InvoiceID');\n"+
							"\t\t\t\t//DateTime=root.getAttribute('DateTime');\n"+
							"\t\t\t\t//UserID=root.getAttribute('UserID');\n"+
							"\t\t\t\t//StaffName=root.getAttribute('StaffName');\n"+
							"                           showSuccesMsg($$('"+prefix+"invoiceform'),UserPreferences['InvoiceLabel']+\" with ID: \"+InvoiceID+\"\\n Successfully Updated\");\n"+
							"\t\t\t\t\n"+
							"\t\t\t\t\n"+
							"\t\t\t\t//do print invoice\n"+
							"\t\t\t\tloadPrintPop(\"Sales_InvoicePrinter.jsp?_pp=1&rto=1&ID=\"+InvoiceID,\"Print \"+UserPreferences['InvoiceLabel']+\":\"+InvoiceID);\n"+
							"\t\t\t\t//loadPrintPop(\"Sales_InvoicePrinter.jsp?rto=1&ID=\"+InvoiceID);\n"+
							" MDI.get($('#"+prefix+"invoiceform')).unload();//close this mini window\n" +
						"}\n");
			print(out, "</script>");
			
		 // The hidden customertype radios mark the invoice as walk-in (value 0) or registered
		 // (value 1) for the client script, and the contact inputs are readonly except for
		 // walk-ins.
		 print(out, "<h2 class=\"redcolor underline\">"+session.getInvoiceLabel()+"  Transaction Editing</h2>\n"+
		 		"<div method=\"post\" onmouseover1=\"if( $$('"+prefix+"SearchStockID')) $$('"+prefix+"SearchStockID').focus();\"  class=\"ncform KeyDivNavigation\" id=\""+prefix+"invoiceform\""+
		 				"  action=\"\" onreset=\""+prefix+"resetform()\" >\n"
				+"<input type=\"hidden\" name=\"InvoiceID\" id=\""+prefix+"InvoiceID\" value=\""+rsInvoice.getInt("ID")+"\"/>"
				+"<input type=\"hidden\" name=\"CustomerID\" id=\""+prefix+"CustomerID\" value=\""+rsInvoice.getInt("CustomerID")+"\"/>"
				+"<input style='display:none' id=\""+prefix+"customertype1\"  type=\"radio\" "+(rsInvoice.getInt("CustomerID")>0?"checked":"")+" name=\"customertype_"+prefix+"\" value=\"1\"/>"
				+"<input style='display:none' id=\""+prefix+"customertype0\"  type=\"radio\" "+(rsInvoice.getInt("CustomerID")==0?"checked":"")+" name=\"customertype_"+prefix+"\"  value=\"0\"/>"
				+"     <table class=\"oddeven\" >\n"+"       <tbody>\n"+
				"  <tr ><td>"+session.getInvoiceLabel()+" ID:</td>"+
				"<td class=\"username\">"+rsInvoice.getInt("ID")+" </td></tr>\n"+"         <tr ><td>  "+session.getCustomerLabel()+" ID:</td><td class=\"username\">"+rsInvoice.getInt("CustomerID")+"</td></tr>\n"+
				"  <tr ><td  >Phone Number:</td> <td class=\"username\" ><input "+(IsWalkin?"":"readonly")+" type=\"text\" id=\""+prefix+"NewCustomerMobile\" value=\""+escapeStoredText(Mobile)+"\"/></td></tr>\n"+
				"  <tr ><td  >"+session.getNameLabel()+":</td><td class=\"username\" ><input "+(IsWalkin?"":"readonly")+" type=\"text\" id=\""+prefix+"NewCustomerName\" value=\""+Title+" "+escapeStoredText(CustName)+"\" size=\"50\"/> </td></tr>\n"+
				"  <tr ><td  >"+session.getCompanyLabel()+":</td><td class=\"username\" >"+CompanyName+"</td></tr>\n"+
				" <tr ><td  >Address:</td><td class=\"username\" ><input "+(IsWalkin?"":"readonly")+" type=\"text\" id=\""+prefix+"NewCustomerAddress\" value=\""+escapeStoredText(Address)+"\" size=\"50\"/> </td> </tr>\n"+
				"     <tr ><td> Date/Time:</td><td class=\"username\">"+formatDate(rsInvoice.getString("DateTime"))+"</td></tr>\n"+
				"     <tr ><td> Date/Time Written:</td><td class=\"username\">"+formatDate(rsInvoice.getString("DateTimeWritten"))+"</td></tr>\n"+
				"   <tr ><td>"+session.getLocationLabel()+" ID:</td><td class=\"username\">"+rsInvoice.getString("LocationID")+"</td></tr>\n"+
				"  <tr ><td> Amount:</td><td class=\"username\">"+session.getCurrencySymbol()+" "+formatAmountText(rsInvoice.getString("Amount"), 2)+"</td></tr>\n"+
				" <tr ><td>"+session.getUserLabel()+" ID:</td><td class=\"username\">"+rsInvoice.getString("UserID")+"</td></tr>\n"+
				"<tr ><td>Notes/Remarks:</td><td class=\"username\">"+escapeStoredText(rsInvoice.getString("Notes"))+"</td></tr>\n"+
				//customer discount information
				"<tr id=\""+prefix+"customerinfo\"><td></td><td>"+"<span class='hide SDiscount' val='"+sDiscount+"'></span>"+"<span class='hide IADiscount' val='"+IADiscount+"'></span>"+"</td></tr>"+
				"</tbody>\n"+"</table>\n");
		
			
			// The warehouse filter is written only when the layout type is not 0; it lists enabled
			// warehouses at the location and preselects the WareHouseID setting.
			if(session.getType()!=0)//warehouse select when layout is not small
			{
					print(out, "<div style=\"text-align:right;\" ><label>"+session.getWarehouseLabel()+":" +
							"<select onchange=\""+prefix+"togglewarehouse(this.value)\" >"+
							" <option value=''>Any</option>");
					String tempQuery="SELECT * FROM `warehouses` where `Enabled`=1 and  `LocationID`='"+session.getLocationId()+"' ";
					if(session.getIntSetting("UsersAttachedToWareHouse")==1)
					{
						// With users attached to warehouses, only warehouses whose UserIDS column
						// matches the user ID are listed.
						tempQuery+=" and "+session.getUserId()+" in (`warehouses`.`UserIDS`) ";
					}
					QueryResult rsubs=db.executeQuery(tempQuery);
					while(rsubs.next())
					{
						String selected="";
						if(session.getIntSetting("WareHouseID")==rsubs.getInt("ID")) selected="selected";
						print(out, "<option value='"+rsubs.getString("ID")+"' "+selected+">"+(rsubs.getString("Name"))+"</option>");	
					}
					 rsubs.release();
					print(out, "</select>   </label>\n"+
						"</div>");
			}	// end if layout mode is not small
			
			// The currency picker starts at the invoice's own currency.
			writeCurrencyPicker( out, session,  prefix, rsInvoice.getInt("Currency"));
			writeHeader(out, session, prefix);
			// The date input appears only for privilege 151, the same privilege the revert branch
			// checks before accepting TransDate.
			if(checkPrivilege(request, response, session, db, "151", false, false))
			{
			print(out, "              <p>Transaction Date/Time: \n"+
					"              <input id=\""+prefix+"TransDate\"  class=\"DateTimeControl\"  name=\"TransDate\"  value=\""+rsInvoice.getString("DateTime")+" "+rsInvoice.getString("DateTime_")+"\" type=\"text\"   />\n"+
					"                </p>\n");		
			}
			print(out, "               <hr class=\"clear\" width=\"100%\" />\n"+
           "               \n"+
           "                <div  class=\"scrolldiv\">\n"+
       "       "+
       "<table  class=\"KeyTableNavigation1\"  id=\""+prefix+"SalesItems\" width=\"100%\"   >\n"
       +"       \t<tbody>\n"
       +"        <tr>\n"+
      	"          \n"+
          "          <th scope=\"col\" >S/N</th>\n"+
          "          <th scope=\"col\" >Description</th>\n"+
          "          <th scope=\"col\" style=\""+(session.getIntSetting("AllowAddNotesToInvoiceItems")==1?"":"display:none")+"\" >Notes</th>\n"+
          "          <th scope=\"col\" >"+session.getWarehouseLabel()+"</th>\n"+
          "          <th scope=\"col\" >Qty</th>\n"+
          "          <th scope=\"col\" >UnitPrice</th>               \n"+
          "          <th scope=\"col\" >Amount</th>\n"+
          "          <th scope=\"col\" ></th>\n"+
          "           \n"
       +"        </tr>\n"
       );
			Map<String,String> appendwhere1 = new HashMap<String,String>();
			// Items are fetched by the request ID, the same ID that selected rsInvoice.
			appendwhere1.put("InvoiceID",ID+"");

			rslocation=db.executeQuery("SELECT "+SqlBuilder.productItemsQuery(false, appendwhere1)+"  order by   `ProductID` ASC");
			int cnt=0;
		while(rslocation.next())//product items
		{                                          
			cnt+=1;
			// Product rows carry ssid "R_1_" plus the stock ID, matching item type 1; the hidden
			// cells hold stock ID, unit price, type, available quantity, row number, selling
			// price, SDiscount twice and taxable.
			print(out, " <tr class=\"item\" id=\""+prefix+"item_"+cnt+"\" ssid=\"R_1_"+rslocation.getString("StockID")+"\" barcode=\"R_1_"+rslocation.getString("Barcode")+"\" >"+" \n"+
			" <td>"+cnt+"</td>"+" <td class=\"link \" title=\"Click to select an item or update it if selected\" onclick=\""+prefix+"showItemSelector(this)\">"+rslocation.getString("Note")+"</td>"+
			 " <td class=\" \" title=\"Edit addon notes\"  style=\""+(session.getIntSetting("AllowAddNotesToInvoiceItems")==1?"":"display:none")+"\"><input class=\"inlineeditor\" maxlength=\"50\"  /></td>"+
			" <td >"+rslocation.getString("WareHouse")+"</td>"
				+" <td class=\" \" title=\"Edit the Quantity\" ><input class=\"inlineeditor2 numeric valid1\" value=\""+formatNumber(rslocation.getString("Qty"),2)+"\" onblur=\""+prefix+"editQtyPrice(this,true)\" errmsg=\"Enter the Qty\"/><span>"+(isNotEmpty(rslocation.getString("Measure"))?" "+rslocation.getString("Measure"):"")+"</span></td>"
				+" <td class=\" \" title=\"Edit the Unit Selling Price\" ><input class=\"inlineeditor "+(isPriceEditable?"priceedited":"")+"  "+(SWDiscountCompute!=0?"inlineeditor3":"")+" valid1\" value=\""+formatNumber(rslocation.getString("UnitPrice"),2)+"\" "+readonly+"  onblur=\""+prefix+"editQtyPrice(this,false)\" errmsg=\"Enter the Unit Price\"/>"+(SWDiscountCompute!=0?"<input size=\"2\" title=\"enter discount for this item if applicable\" onblur=\""+prefix+"calcTotal_Vat(true)\" />":"")+"</td>"
				+" <td>"+formatAmount(rslocation.getAmount("Qty")*rslocation.getAmount("UnitPrice"),2)+"</td>"
				+" <td><a title=\"Click to remove this item\" onclick=\""+prefix+"deletecartitem("+cnt+")\"><img class=\"taskicon\" src=\"res/images/s_error.png\" alt=\"Delete\" /></a></td>\n"+
" <td class=\"hide\">"+rslocation.getString("StockID")+"</td>"+" <td class=\"hide\">"+rslocation.getString("UnitPrice")+"</td>"
	  	       	  +" <td class=\"hide\">"+1+"</td>"+" <td class=\"hide\">"+(rslocation.getAmount("UnitsInStock")+rslocation.getAmount("Qty"))+"</td>"+" <td class=\"hide\">"+cnt+"</td>");
			print(out, " <td class=\"hide\">"+formatAmount(rslocation.getAmount("SellingPrice"),2)+"</td>"
	  	       			   		    	       		+" <td class=\"hide\">"+rslocation.getString("SDiscount")+"</td>");
			print(out, " <td class=\"hide\">"+rslocation.getString("SDiscount")+"</td>"+" <td class=\"hide\">"+rslocation.getString("Taxable")+"</td>"+" </tr>\t\n");
		}	//end of product items

			closeResult(rslocation);
			// Services are joined to the catalog for the Taxable flag and listed after the
			// products, with numbering continuing from cnt.
			rslocation=db.executeQuery("SELECT `servicesitems`.*,`services`.`Taxable` FROM `servicesitems`,`services` where  `servicesitems`.`ServiceID`=`services`.`ID` and `servicesitems`.`InvoiceID` = '"+ID+"' order by   `servicesitems`.`ServiceID` ASC");
			 while(rslocation.next())//service items
				{  
				cnt+=1;
			// Service rows use "R_0_" and type 0, keep the same nine hidden cells as product rows
			// with the selling price and discount cells left empty, and put twice the quantity in
			// the availability cell, for example qty 3 shows 6.
			print(out, " <tr class=\"item\" id=\""+prefix+"item_"+cnt+"\" ssid=\"R_0_"+rslocation.getString("ServiceID")+"\">"+" \n"+
				" <td>"+cnt+"</td>"+" <td class=\"link \" title=\"Click to select an item or update it if selected\" onclick=\""+prefix+"showItemSelector(this)\">"+rslocation.getString("Note")+"</td>"+" <td class=\" \" title=\"Edit addon notes\"  style=\""+(session.getIntSetting("AllowAddNotesToInvoiceItems")==1?"":"display:none")+"\"><input class=\"inlineeditor\" maxlength=\"50\"  /></td>"+" <td ></td>"
					+" <td class=\" \" title=\"Edit the Quantity\" ><input class=\"inlineeditor numeric valid1\" value=\""+formatNumber(rslocation.getString("Qty"),2)+"\" onblur=\""+prefix+"editQtyPrice(this,false)\" errmsg=\"Enter the Qty\"/></td>"
					+" <td class=\" \" title=\"Edit the Unit Selling Price\" ><input class=\"inlineeditor "+(isPriceEditable?"priceedited":"")+" "+(SWDiscountCompute!=0?"inlineeditor3":"")+" valid1\" value=\""+formatNumber(rslocation.getString("UnitPrice"),2)+"\"  onblur=\""+prefix+"editQtyPrice(this,false)\" errmsg=\"Enter the Unit Price\"/>"+(SWDiscountCompute!=0?"<input size=\"2\"  title=\"enter discount for this item if applicable\" onblur=\""+prefix+"calcTotal_Vat(true)\" />":"")+"</td>"
					+" <td>"+formatAmount(rslocation.getAmount("Qty")*rslocation.getAmount("UnitPrice"),2)+"</td>"
					+" <td><a title=\"Click to remove this item\" onclick=\""+prefix+"deletecartitem("+cnt+")\"><img class=\"taskicon\" src=\"res/images/s_error.png\" alt=\"Delete\" /></a></td>\n"+
	" <td class=\"hide\">"+rslocation.getString("ServiceID")+"</td>"+" <td class=\"hide\">"+rslocation.getString("UnitPrice")+"</td>"
  	       	  +" <td class=\"hide\">"+0+"</td>"+" <td class=\"hide\">"+(rslocation.getAmount("Qty")*2)+"</td>"+" <td class=\"hide\">"+cnt+"</td>"
  	       			    +" <td class=\"hide\"></td>"
  	       			   		    	       		+" <td class=\"hide\"></td>"
  	       	   			   	 +" <td class=\"hide\"></td>"+" <td class=\"hide\">"+rslocation.getString("Taxable")+"</td>"+" </tr>\t\n" 	
					);	
				}
				
		print(out, 
				"        </tbody>\n"+
        "        </table>\n"+
        "        </div>\n"+
               "               \n"+
	             "                                  <hr class=\"clear\" width=\"100%\" />\n"+
	        "         <div  style=\"width:100%; min-height:150px; margin:0;\">\n"
	        );
		// The barcode or stock ID selector is written only for layout modes 1 and 2; Qty defaults
		// to 1 when a barcode scanner is configured.
		if(currentLayoutMode==1|| currentLayoutMode==2){
	        	print(out, 
             "              <div class=\"Left right\" style=\"width:45%\">\n");
			//item selector
	        print(out, "<form class=\"noformitevent\"  onsubmit=\""+prefix+"selectsearchstockid($$('"+prefix+"SearchStockID'),$$('"+prefix+"Qtyf')); return false;\">"+
	        					"     <label class=\"formitem\">Barcode/StockID: <input size=\"6\"   type=\"text\" id=\""+prefix+"SearchStockID\"  class=\"submitonenter\" />\n"+
	        					""+(!session.sdiInterface?"<img src=\"res/images/scan.png\" style=\"height: 25px; vertical-align: middle;\" onclick=\"scanmobilebarcode('"+prefix+"SearchStockID')\"/>":"")+"     </label>\n"+
	            "     <p class=\"formitem\">Qty: <input size=\"5\"   type=\"text\" id=\""+prefix+"Qtyf\" value=\""+(session.getIntSetting("BarcodeScanner")==1?"1":"")+"\" class=\"numeric\"  />"+
	    		   " <input type=\"submit\"  class=\" Button\" value=\"+\" title=\"Add to cart\" />"+
	            "</p>\n"+
	            "</form>");
	        print(out, 
            "      </div>\n");
		}
		// The discount row is hidden when customers do not get discounts, matching the server
		// ignoring Discount in that case.
		String disPWHS="";if(session.getCustomersGetDiscount()==0) disPWHS=" display:none; ";
        // Gross Total shows the amount before discount, and Total shows the amount to pay less the
        // discount.
        print(out, "             <div class=\"Right right\"  style=\"width:45%\">\n"+
              "              <p class=\"formitem\">Gross Total: <input  name=\"Total\" type=\"text\" id=\""+prefix+"Total\" value=\""+amount+"\" readonly=\"readonly\"  />\n"+
               "               </p>\n"+
                "                \n"+
               "              \n"+
                "                <p class=\"formitem\" style=\""+(session.getIntSetting("TaxEnabled")==0?"display:none;":"")+"\">Vat: <input  name=\"Vat\" type=\"text\" id=\""+prefix+"Vat\" "+" readonly=\"readonly\" value=\""+vat+"\" />\n"+
               "               </p>\n"+
               "       <p class=\"formitem\" style=\""+disPWHS+"\">Discount:\n"+
               "                  <input  name=\"Discount\"   class=\"numeric\" type=\"text\" id=\""+prefix+"Discount\"  value=\""+""+discount+"\" onblur=\""+prefix+"calcTotal_Vat()\" size=\"14\" title=\"Enter the amount to discount\"  />\n"+
               "<input  id=\""+prefix+"DiscountPercent\" onblur=\""+prefix+"calcTotal_Vat()\" maxlength=\"4\"  style=\"max-width:20px;margin-right:0;margin-left:2px;\" title=\"Enter the percentage to discount\">%"+
               "                  <br/> </p>\n"+
                "               \n"+
                "                 <p class=\"formitem\">Total:<span   id=\""+prefix+"CustomerCurrency\" >"+session.getCurrencySymbol(rsInvoice.getInt("Currency"))+"</span>\n"+
                "              <input  name=\"ToPay\" type=\"text\" id=\""+prefix+"ToPay\"  readonly=\"readonly\" value=\""+(amt2pay-discount)+"\" />\n"+
                "               </p>\n");
                // The split-payment inputs are prefilled with the first and second receipt amounts
                // and shown only for mode 2; the bank details block is hidden for cash.
                print(out, 
        		"                        <p class=\"formitem\">Amount Paid:<span   id=\""+prefix+"CustomerCurrency2\" >"+session.getCurrencySymbol(rsInvoice.getInt("Currency"))+"</span>\n"+
           "                  <input  name=\"Paid\"  class=\"numeric\" type=\"text\" id=\""+prefix+"Paid\"  value=\""+paid+"\" />\n"+
            "                  <br/> </p>\n"
				+ " <div id=\""+prefix+"SplitPayment\"  style=\""+(paymentMode==2?"":"display:none")+"\">         "
        		+"                 <p  class=\"formitem\">Amount Paid in CASH:"+session.getCurrencySymbol(rsInvoice.getInt("Currency"))+"\n"+
                "                  <input  name=\"PaidCASH\"  class=\"numeric\" type=\"text\" id=\""+prefix+"PaidCASH\"   value=\""+receiptAmount+"\"    />\n"+
             "                  <br/> </p>\n"+
                "                        <p class=\"formitem\">Amount Paid to BANK/POS:"+session.getCurrencySymbol(rsInvoice.getInt("Currency"))+"\n"+
                "                  <input  name=\"PaidBANK\"  class=\"numeric\" type=\"text\" id=\""+prefix+"PaidBANK\"   value=\""+receiptAmountBank+"\"    />\n"+
                "                  <br/> </p>\n"
                + "              </div>"
                + "                <p class=\"formitem\" >\n"+
                 "      Method of payment: \n"+
                "                  <span style=\"padding-left:20px;\"> \n"+
                "                    <input style=\"margin:0;\" type=\"radio\" name=\"Poption_"+prefix+"\" value=\""+0+"\" id=\""+prefix+"Poption_0\" "+(paymentMode==0?" checked=\"checked\" ":"")+" onchange=\"toggleHide('"+prefix+"bankinfodisplay','');toggleHide('"+prefix+"SplitPayment','')\"/>\n"+
               "                    CASH</span>\n"+
               "                  <span style=\"padding-left:20px;\">\n"+
                "                    <input style=\"margin:0;\" type=\"radio\" name=\"Poption_"+prefix+"\" value=\""+1+"\" id=\""+prefix+"Poption_1\" "+(paymentMode==1?" checked=\"checked\" ":"")+" onchange=\"toggleShow('"+prefix+"bankinfodisplay','');toggleHide('"+prefix+"SplitPayment','')\"/>\n"+
                "                    BANK/POS</span>\n"+
                "                  <span style=\"padding-left:20px;\">\n"+
                "                    <input style=\"margin:0;\" type=\"radio\" name=\"Poption_"+prefix+"\" value=\""+2+"\" id=\""+prefix+"Poption_2\" "+(paymentMode==2?" checked=\"checked\" ":"")+" onchange=\"toggleShow('"+prefix+"bankinfodisplay','');toggleShow('"+prefix+"SplitPayment','')\"/>\n"+
                "                    BOTH</span>\n"+
                "                  \n"+
                "                </p>\n"+
               "                <p id=\""+prefix+"bankinfodisplay\" style=\""+(paymentMode==0? " display:none ":"")+"\" class=\"formitem\">\n"+
                "                \n"+
                "                 <label class=\"formitem\">*Bank Account:\n"+
                "               <input name=\"BankAccID\" class=\"PopupControl\" popupclass=\"bankaccountpicker\" setaltdata=\"1\" altdata=\"#"+prefix+"bankaccinfo\"  type=\"text\" id=\""+prefix+"BankAccID\" readonly=\"readonly\"" +
                		" value=\""+BankAccIDReceipt+"\" /></label>\n"+
               "                <span id=\""+prefix+"bankaccinfo\">"+BankAccInfo1+"</span>\n"+
                "                 <label class=\"formitem\">Bank Branch:\n"+
                "              <input name=\"BankBranch\" type=\"text\" id=\""+prefix+"BankBranch\" value=\""+BankBranchReceipt+"\"  />\n"+
                "                </label>\n"+
				"           <label class=\"formitem\">Date of Bank Transaction:");
			writeDateField(request, response, "BankDate", BankDateReceipt, "");
			print(out, "                    </label>"+
                "                 <label>Payer/Depositor:\n"+
                "              <input name=\"BankDepositor\" type=\"text\" id=\""+prefix+"BankDepositor\" value=\""+BankDepositorReceipt+"\"/>\n"+
                "                </label>\n"+
                "                 <label class=\"formitem\">Transaction RefNo:\n"+
                "              <input name=\"RefNo\" type=\"text\" id=\""+prefix+"RefNo\" value=\""+RefNoReceipt+"\"/>\n"+
                "                </label>\n"+
               "              \n"+
                "              \n"+
                "               </p>\n"+
				"                        <p class=\"formitem\" style=\""+(session.getInvoicedItemsAutoSupplied()==1? "display:none;":"")+"\">Items Supplied:\n"+
				"                  <select  name=\"Supplied\" id=\""+prefix+"Supplied\"  ><option value='1' "+(rsInvoice.getInt("Supplied")==1?"selected":"")+" >YES</option><option value='0' "+(rsInvoice.getInt("Supplied")==0?"selected":"")+">NO</option></select>\n"+
            "                  <br/> </p>\n");
			// Walk-in customers get an extra button that sets savenameonly to 1 before validating,
			// so the request only updates the contact details.
			print(out, "\t\t\t\t    \n"+
            "               <div class=\"clear\"   >\n"+
                "          <input id=\""+prefix+"savenameonly\" type=\"hidden\" name=\"savenameonly\" value=\"0\" />\n"+
                ""+(IsWalkin==true?"                <input type=\"button\" class=\"Button\" name=\"formsubmit\" value=\"Save Only The Contact Info\"  onclick=\"$$('"+prefix+"savenameonly').value=1;"+(prefix+"Validate(")+")\"  />\n":"")+
                "                <input type=\"button\" class=\"Button\" name=\"formsubmit\" value=\"Save All\"  onclick=\""+(prefix+"Validate(")+")\"  />\n"+
                "                <input type=\"button\" name=\"reset\"  class=\"Button\" value=\"Cancel\" onclick=\""+prefix+"resetform()\"   />\n"+
                "           </div>\n"+
                "            </div>    \n"+
                "        </div>\n"+
                "                               \n"+
               "         <hr width=\"100%\" class=\"clear\" />\n"+
               "         \n"+
                "            </div>\n"
				);

	// The form's client script is loaded with the version suffix and the prefix as its script
	// name, so it can find the prefixed ids.
	print(out, "\n                 <script type=\"text/javascript\">\n"+
		"\t\t\t\t\t\t//loadJavascript(\"\",\"res/js/numformat.js\");\n"+
		"\t\t\t\t\t\tloadJavascript(\"" +prefix+"invoiceform\",\"WriteInvoiceEdit.jsp"+versionSuffix+"&scriptname="+prefix+"\");\n"+
           "\t\t\t\t  </script> \n");
		// The footer gets the customer ID and layout mode; both result sets are closed after the
		// page is finished.
		PageFooterWriter.writeFooter(out, session, prefix, currentLayoutMode, customerId, true);
			finishPage(request, response, session, db);
			closeResult(rslocation);
			closeResult(rsInvoice);
	}//end test if to test invoice reverting or invoice editing
		}catch(Exception ex)
		{
			// Any exception rolls back the transaction if one was opened, which undoes the reverts
			// and partial writes of revert mode.
			db.rollbackIfActive();
			if(isNotEmpty(param(request, "revertinvoice")))
			{
				// The failure reply carries the exception message in both the Error and Msg
				// attributes.
				reply="<reply ";reply+="Status=\""+0+"\" ";reply+="Error=\""+escapeStoredText(ex.getMessage())+"\" ";reply+="Msg=\""+escapeStoredText(ex.getMessage())+"\" ";reply+=" />";
				
			}
			else session.setError(ex.getMessage());
		}
		
		// Revert requests get only the reply XML, on success or failure; form requests then have
		// writeSettings and beginPage called again.
		if(isNotEmpty(param(request, "revertinvoice"))) print(out, reply);	
		else
		{
		writeSettings(request, response, session);
		beginPage(request, response, session);
		}
}//end process request for this page

// Doubles backslashes and then single quotes for SQL string literals; for example a'b\ becomes
// a''b\\. A null input is returned as null, which prints as the text null when concatenated.
private static String sqlText(String value)
{
	if(value==null) return null;
	return value.replace("\\", "\\\\").replace("'", "''");
}

// Returns the page label used as the servlet description.
@Override
public String getServletInfo()
{
	return "Servlet/Page Sales_InvoiceEdit";}
}
