/*
 * Records one debit or credit journal against a supplier account. It checks the posted fields,
 * locks the supplier row, and converts the amount with the session's rate for the chosen currency.
 * It then inserts the journal with the resulting balance, moves the supplier's balance and LTID to
 * the new journal, and for a debit can also pass the amount on to the expense registration page.
 * Run on its own, it begins and commits the transaction and answers with a JournalID XML element.
 * When another module includes it with TransactionCommit false, it leaves begin and commit to that
 * caller and reports the outcome in the TransactionSuccess request attribute.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

@WebServlet(name="Supp_JournalWriteexec", urlPatterns={"/Supp_JournalWriteexec","/Supp_JournalWriteexec.jsp","/Supp_JournalWriteexec.php"})
public class SuppJournalWriteExecServlet extends BaseServlet {
@Override
@SneakyThrows
public void writePage(final HttpServletRequest request, final HttpServletResponse response, final DatabaseConnection conn, final UserSession session ){
String scriptname=getScriptName(request);
final PrintWriter out = response.getWriter();
disableCache(request, response);
checkAccess(request,response, session, conn);
boolean authenticate=true;
// An including module can set this attribute to true, so that false is passed as the authenticate
// argument of the module check.
if(isNotNull(request.getAttribute("ignoreprivilgeasitscalledfrommodule")) &&(Boolean)request.getAttribute("ignoreprivilgeasitscalledfrommodule")) authenticate=false;
checkModuleAccess(request,response,session,conn,"109", authenticate); StringBuilder msg= new StringBuilder();
// when called from another module, the caller owns the transaction
boolean intrans=true;
// With no TransactionCommit attribute the page runs on its own and intrans stays true.
if(isNotNull(request.getAttribute("TransactionCommit"))) intrans=(Boolean) request.getAttribute("TransactionCommit");
try
{
prepareRequest(request,response);String SupplierID=getParam(request,"SupplierID");
double amt=getAbsDoubleParam(request,"Amount");
int typ=getAbsIntParam(request,"Type");
String remarks=getParam(request,"Remarks");
int custcurid=getAbsIntParam(request,"Currency");
if(isMissing(custcurid)) throw new Exception("Transaction Currency "+" not provided");
float rate=session.getCurrencyRate(custcurid);
String  datett="";

// A Date request attribute set by an including module wins over the posted Date parameter, and an
// empty result falls back to today().
String ddt=(isNotNull(request.getAttribute("Date"))?request.getAttribute("Date").toString(): getParam(request,"Date") );
datett=(ddt.isEmpty()?today() : ddt);
if(isBlank(SupplierID)) throw new Exception("SupplierID "+" not provided");
if(isMissing(amt) || amt<= 0) throw new Exception(" Amount  "+" not provided");

if(isBlank(remarks)) throw new Exception( "Remarks "+" not provided");
// FOR UPDATE holds the supplier row until commit or rollback, so two journals for one supplier
// cannot both read the same CurrentBal. When included, the lock belongs to the caller's
// transaction.
if(intrans) conn.begin();QueryResult supplierRs=conn.executeQuery(" select `ID`,`LTID`,`CurrentBal`,`CompanyName` from `suppliers` "+
" where "+" `ID`='"+SupplierID+"' FOR UPDATE");
supplierRs.next(); if(isNull(supplierRs.getString("ID"))) throw new Exception("Supplier Account Not Found for ID:"+SupplierID);
final int LTID=supplierRs.getInt("LTID");
final String CompName=supplierRs.getString("CompanyName");
double curbal=supplierRs.getDouble("CurrentBal");
double newbal=0;
if(isNull(curbal)) curbal=0;
double amtfi=(amt*rate);
 // Type 0 (DEBIT) lowers the balance and any other Type raises it, by the converted amount. For
 // example, curbal 500, amt 100 and rate 1.5 give amtfi 150, so a debit gives 350 and a credit
 // 650. The journal row stores the unconverted amt, plus the rate and the new balance.
 if (typ==0) newbal=(curbal-amtfi); else newbal=(curbal+amtfi);

String timef="NOW()";
// PatchSeconds stamps this journal one second after NOW(). The attribute is then cleared, so it
// shifts only one journal per request.
if(isNotNull(request.getAttribute("PatchSeconds"))) {timef="ADDTIME(NOW(),'00:00:01')";request.setAttribute("PatchSeconds", null);}
conn.executeUpdate("INSERT INTO `supp_journals` (`ID` ,`Date`,`DateTime` ,`DateTime_` ,`SupplierID` ,`Type` ,`Currency`,`Amount` ,`Issuedby` ,`Remarks` ,`CurrentBal`,`LocationID`,`ToGCRate`,`LTID`)"+
"VALUES (seq_next_val('supp_journals') ,'"+datett+"', "+timef+" ,"+timef+" ,"+
" '"+SupplierID+"', '"+typ+"', '"+custcurid+"','"+amt+"', '"+session.getUid()+"',"+
"  '"+remarks+"', '"+newbal+"','"+session.getLocationId()+"' ,"+rate+","+LTID+")");
// The new journal ID is read right after the insert that drew it from seq_next_val, and it becomes
// the supplier's LTID.
final int JournalID=conn.getLastSequenceValue();
conn.executeUpdate("update `suppliers` set `LTID`='"+JournalID+"', `CurrentBal`='"+newbal+"'" +
               "   where  `ID`='"+SupplierID+"'");

String rexp=getParam(request,"WriteExpense"); if(isBlank(rexp)) rexp="0";
// An expense is written only for debits with WriteExpense=1. The included page gets
// TransactionCommit false, so it joins this transaction, and a false TransactionSuccess from it
// aborts the whole journal.
if(typ==0 && rexp.equals("1"))
    {

        request.setAttribute("Beneficiary",""+session.getSupplierLabel()+" "+SupplierID+"");
        request.setAttribute("Purpose", "DEBIT Journal with ID:"+JournalID+" For Supplier: "+SupplierID+" ("+CompName+") "+remarks);
        request.setAttribute("DateTime",datett);
        request.setAttribute("TransactionCommit", false);

        includePage(request,new ResponseWrapper(response), conn, "/Fin_ExpensesRegexec.jsp");
        boolean sta=(Boolean)request.getAttribute("TransactionSuccess");
        if(!sta ) throwError("Transfered Execution For Expense Registration Failed");
        logMessage(session,"Transaction Status:"+sta);

    }


if(intrans)     {
    // A failed commit raises the last database error, so the catch block still runs the rollback.
    if(!conn.commitOrRollback()) raiseError(conn.getLastError()); }

logActivity (request, session, conn, "Wrote journal with ID:"+JournalID+" For Supplier: "+SupplierID );
final int rid=JournalID;

  if(intrans)
  {
session.setHtmlBuffer("Journal with ID: '"+JournalID+"' " + " Written" );
// The LastUpdate attribute carries the current epoch seconds. The form page stores it and posts it
// back with its next journal.
msg.append("<JournalID val=\""+JournalID+"\" "+"LastUpdate=\""+epochSeconds()+"\" "+">");
String laup=getParamRaw(request,"LastUpdate");
// the value goes into the SQL unquoted, so only a plain number is accepted
if(!laup.matches("\\d+(\\.\\d+)?")) laup="";
supplierRs.close();
// Only a numeric LastUpdate, such as 12345, becomes FROM_UNIXTIME(12345). Without one, only
// suppliers stamped at CURRENT_TIMESTAMP or later are listed.
supplierRs=conn.executeQuery("SELECT `ID`,`LastTransDate`,`CurrentBal`,`CreditLimit` FROM `suppliers` where  `LastUpdate`>="+ (laup.isEmpty()?"CURRENT_TIMESTAMP": "FROM_UNIXTIME("+laup+")" ) );
while(supplierRs.next()){msg.append("<USU I=\""+supplierRs.getString("ID")+"\" "+"LD=\""+supplierRs.getString("LastTransDate")+"\" "+
               "CB=\""+session.getCurrencyHtmlEntity()+" "+formatNumberDigits(supplierRs.getString("CurrentBal"),2)+"\" "+
               "CL=\""+session.getCurrencyHtmlEntity()+" "+formatNumberDigits(supplierRs.getString("CreditLimit"),2)+"\" "+
               "IDC=\""+( supplierRs.getDouble("CurrentBal")<0?"red":"green")+"\""+"/>"
       );
}
supplierRs.close();
msg.append("</JournalID>");
      }
 supplierRs.close();
        } catch(Exception e)
{
// The error text goes to the session's CSS buffer whether or not the page runs on its own.
session.setCssBuffer(e.getMessage()); 
if(intrans) conn.rollbackIfActive();
// When included, the page marks failure and rethrows so the caller can roll back. On its own it
// swallows the error and still writes msg, which is empty if the failure came before the commit.
if(!intrans) {request.setAttribute("TransactionSuccess",false); throw e;}
}

// Only a page running on its own writes the XML reply. An included one just reports success to its
// caller.
if(intrans)   writeAccountFilter(out, session,conn, msg.toString());
else        request.setAttribute("TransactionSuccess",true);


}

       @Override
       public String getServletInfo() {
        return "Servlet/Page Supp_JournalWriteexec";
    }


}
