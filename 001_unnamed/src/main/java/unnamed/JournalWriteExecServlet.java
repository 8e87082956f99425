/*
 * Records a debit or credit journal for one customer: it locks the customer row, moves the stored
 * balance by the amount converted at the session's rate, inserts a journal row and points the
 * customer's last-transaction fields at it. For a debit with WriteExpense set to "1", it also
 * includes the expense registration page inside the same transaction. Run on its own, it begins
 * and commits the transaction, logs, notifies, may email or SMS the customer and replies with XML.
 * When a caller sets the TransactionCommit attribute to false, it joins the caller's transaction,
 * writes no reply and reports through the TransactionSuccess attribute.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@javax.servlet.annotation.WebServlet(name = "Sales_JournalWriteexec", urlPatterns = {"/Sales_JournalWriteexec", "/Sales_JournalWriteexec.jsp","/Sales_JournalWriteexec.php"})
public class JournalWriteExecServlet extends BaseServlet 
{

  @Override  
  public void writePage(HttpServletRequest request,HttpServletResponse response,DatabaseConnection db,UserSession session)  {
   try{
		String processname="";
		getScriptName(request);
		PrintWriter out=response.getWriter();
		setCacheHeaders(request, response);  
                loadLibraries(request,response,session,db);   
         boolean enforceprivilege=true;         
        // A calling module can skip privilege enforcement by setting this attribute to true; an
        // absent attribute or false keeps enforcement on.
        if(isNotNull(request.getAttribute("ignoreprivilgeasitscalledfrommodule")))
         if(     (boolean)request.getAttribute("ignoreprivilgeasitscalledfrommodule")
                )enforceprivilege=false;
		checkPrivilege(request, response,session,db,"18",enforceprivilege);
	  
        StringBuilder actionbuffer=new StringBuilder();
        // Stays true unless a caller passes TransactionCommit, and it then decides the begin,
        // commit, reply and notification steps below.
        boolean executetransaction=true;
        if(isNotNull(request.getAttribute("TransactionCommit")))
            executetransaction=(boolean)request.getAttribute("TransactionCommit");
        
       try{
        validateRequest(request, response);
           
                String cid=getParam(request, "CustomerID");
                double amount=getDoubleParam(request,"Amount");
                int jtype=getIntParam(request,"Type");      
                String remarks=getParam(request,"Remarks");
                int cur=getIntParam(request,"Currency");
           if(isNullOrEmpty(cur))
           throw new Exception("Transaction Currency  not provided");
           float exchangerate=session.getCurrencyRate(cur);
           String journaldate="";
           // A Date attribute from an including page takes priority over the Date parameter, and
           // an empty value falls back to today().
           if(isNotNull(request.getAttribute("Date")))
                   journaldate=request.getAttribute("Date").toString();
           else
                journaldate=getParam(request,"Date");
            if(journaldate.isEmpty()) journaldate=today();
            if(isBlank(cid))
           throw new Exception("CustomerID  not provided");
           // The amount must be positive, because the direction comes from Type and not from the
           // sign.
           if(  isNullOrEmpty(amount) ||amount<=0)
           throw new Exception(" Amount   not provided");
           if(isBlank(remarks))
           throw new Exception("Remarks  not provided");
           if(executetransaction) db.begin();
            double balanceamt=0.0;
            
           // FOR UPDATE holds the customer row locked until commit or rollback, so the balance
           // read here is the one updated below.
           QueryResult rsl=db.executeQuery(" select `ID`,`CurrentBal`,`LTID`,`LTType`,`Email`,`CanReceiveEmail`,`CanReceiveSMS`,`MobileNumber`,IF(LENGTH(`CompanyName`)>0,`CompanyName`,concat(`Title`,' ',`FirstName`)) as `ContactName` from `customers`  where  `ID`='"+cid+"' FOR UPDATE");
             rsl.next();
             if(isNull(rsl.getString("ID")))
                         throw new Exception("Customer Account Not Found for ID:"+cid);
             int canReceiveEmail=rsl.getInt("CanReceiveEmail");
             String Email=rsl.getString("Email");
             int canReceiveSMS=rsl.getInt("CanReceiveSMS");
             String MobileNumber=rsl.getString("MobileNumber");
             String ContactName=rsl.getString("ContactName");
             
	    int lttype=rsl.getInt("LTType");
            int ltid=rsl.getInt("LTID");
                                           
	    balanceamt=rsl.getDouble("CurrentBal");
	    if(isNull(balanceamt)) balanceamt=0;
            
          double conv=amount*exchangerate;//balances are kept in the base currency
              // Type 0 subtracts and any other value adds; for example, amount 100 at rate 1.5
              // gives 150, so a balance of 200 becomes 50 on a debit or 350 on a credit.
              if(jtype==0)//debit
                    balanceamt=balanceamt-conv;
               else 
                        balanceamt=balanceamt+conv;
                db.executeUpdate("update `customers` set `CurrentBal`='"+(balanceamt)+"'   where  `ID`='"+cid+"'");
          
                          // The journal row keeps both the original amount with its currency and
                          // rate, and the new base-currency balance.
                          db.executeUpdate("INSERT INTO `journals` (`ID` ,`Date`,`DateTime` ,`DateTime_` ,`CustomerID` ,`Type` ,`Currency`,`Amount` ,`Issuedby` ,`Remarks` ,`CurrentBal`,`LocationID`,`ToGCRate`,`LTID`,`LTType`)"+
                        "VALUES (seq_next_val('journals') ,'"+journaldate+"', NOW( ) ,NOW( ) , '"+cid+"', '"+(jtype)+"', '"+cur+"','"+amount+"', '"+session.getUid()+"',  '"+remarks+"', '"+balanceamt+"','"+session.getLocationId()+"',"+exchangerate+","+ltid+","+lttype+")"); 
                          // Reads the ID that seq_next_val gave the insert above, so it must
                          // directly follow that insert.
                          int journalid=db.getLastSequenceValue();
                       db.executeUpdate("update `customers` set `LTID`='"+journalid+"',`LTType`='"+3+"'   where  `ID`='"+cid+"'");
            String asexpense=getParam(request,"WriteExpense");
            if(isBlank(asexpense)) asexpense="0";
                // Expense registration runs only for a debit, and a blank WriteExpense counts as
                // "0".
                if(jtype==0&&asexpense.equals("1"))
                {
               request.setAttribute("Beneficiary", ""+session.getCustomerLabel()+" "+cid+"");
                request.setAttribute("Purpose", "DEBIT Journal with ID:"+(journalid)+" For "
                        +session.getCustomerLabel()+": "+cid+" "+remarks);
                request.setAttribute("DateTime", journaldate);
                // With TransactionCommit false, the included page joins this transaction and
                // reports back through TransactionSuccess, which is checked next.
                request.setAttribute("TransactionCommit", false);
                               
                
                includePage(request, new ResponseWrapper(response), db, "/Fin_ExpensesRegexec.jsp");
               boolean transsuccess=(boolean)request.getAttribute("TransactionSuccess");
                if(!transsuccess)
                    throwError("Transfered Execution For Expense Registration Failed");
                   logStatus(session,"Transaction Status:"+transsuccess);
                
           }if(executetransaction)if(db.commitOrRollback()==false)throwDbError(db.getLastError());
                logActivity(request, session,db,"Wrote journal with ID:"+(journalid)+" For "
                        +session.getCustomerLabel()+": "+cid+" Amount:"+session.getCurrencyEntity(cur)+amount);
                notifyUsers(session,db,6,"Wrote journal with ID:"+(journalid)+" For "
                        +session.getCustomerLabel()+": "+cid+" Amount:"+session.getCurrencyEntity(cur)+amount);
             
               if(executetransaction)
               {  
                   session.setHtmlBuffer("Journal with ID: '"+journalid+"'  Written");
                   if(canReceiveEmail==1)emailCustomerTransaction(request, response, db, session, Email, "Your Journal Transaction with ID "+journalid, "Sales_JournalPrinter.jsp", "ID="+journalid);//send mail to customer if enabled
                   // Fills the SMS template placeholders; the current balance is shown in the base
                   // currency, or as "0" when it is exactly zero.
                   if(canReceiveSMS==1) smsCustomerTransaction(request, response, db, session, MobileNumber, session.getSetting("SMSReceipt").replace("[CONTACTNAME]", ContactName).replace("[TRANSACTIONTYPE]", jtype+" Journal").replace("[TRANSACTIONID]", journalid+"").replace("[AMOUNT]", session.getCurrencyName(cur)+formatDoubleWithDigits(amount,2)).replace("[CUSTOMERID]", cid).replace("[DESCRIPTION]", remarks).replace("[AMOUNTPAID]", "0").replace("[CURRENTBALANCE]", (balanceamt!=0)? session.getBaseCurrencyName()+formatDoubleWithDigits(balanceamt,2):"0"));//send sms if enabled    
          
                    // The LastUpdate value lets the client ask next time only for customers
                    // changed since this reply.
                    actionbuffer.append("<JournalID val=\""+(journalid)+"\" "
                              + "LastUpdate=\""+epochSeconds()+"\" "
              	    + ">");
                    
         
                    //send customer update
         String lastupdate=getParamRaw(request, "LastUpdate");
          rsl.close();
          // A LastUpdate that matches digits with an optional fraction, such as 123.5, becomes
          // FROM_UNIXTIME(123.5); an empty or non-matching value falls back to CURRENT_TIMESTAMP.
          rsl=db.executeQuery("SELECT `ID`,`LastTransDate`,`CurrentBal`,`CreditLimit` FROM `customers` "
                  + "where "  
                  + " `LastUpdate`>="+(lastupdate.isEmpty()||!lastupdate.matches("\\d+(\\.\\d+)?")?"CURRENT_TIMESTAMP":"FROM_UNIXTIME("+lastupdate+")"));
                    while(rsl.next())
                    {
                        // Each changed customer gives its ID, last transaction date, formatted
                        // balance and credit limit, and a colour class: red when the balance is
                        // negative, otherwise green.
                        actionbuffer.append("<UC I=\""+rsl.getString("ID")+"\" "
                              + "LD=\""+rsl.getString("LastTransDate")+"\" "
                            + "CB=\""+session.getCurrencyHtmlEntity()+" "+formatNumberDigits( rsl.getString("CurrentBal"),2)+"\" "
                                    + "CL=\""+session.getCurrencyHtmlEntity()+" "+formatNumberDigits(rsl.getString("CreditLimit"),2)+"\" "
                          + "IDC=\""+(rsl.getDouble("CurrentBal")<0?"red":"green")+"\""
                   
                    + "/>");
                    }
                  
                    
              rsl.close();           
               actionbuffer.append("</JournalID>");
                    
           }
            rsl.close();          
           } catch (Exception ex)
        {     
            // Run on its own, the error is kept only as the CSS buffer message; joined to a
            // caller, it marks TransactionSuccess false and rethrows so the caller can stop.
            session.setCssBuffer(ex.getMessage());
            if(executetransaction);
            else
            {
                request.setAttribute("TransactionSuccess",false);
                throw ex;
            }
        }
       // Only a standalone run writes the XML reply; a joined run just reports success to the
       // caller.
       if(executetransaction)
         writeAccountFilter(out,session,db,actionbuffer.toString());
       else request.setAttribute("TransactionSuccess",true);
        } catch (Throwable fault) { throw sneakyThrow(fault); }  
    } 
        
    @Override
  public String getServletInfo() {return "Servlet/Page Sales_JournalWriteexec";}

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked, so a checked Throwable leaves writePage
        // without a throws clause, and the RuntimeException return type lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
