/*
 * Registers a fund transfer between two bank accounts from a posted form, and draws that form on
 * every request. When a "save" parameter is present, handleRequest reads and checks the fields. It
 * then locks both account rows in one transaction, inserts a paired IN and OUT row into
 * banktransfers that point at each other through INOUTID, moves both balances, commits and logs.
 * Any exception raised in that block becomes a session error, and messages print above the form.
 * escapeSql backslash-escapes text values before they are concatenated into SQL strings.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_BankTransferReg", urlPatterns =
	{
		"/Fin_BankTransferReg",
		"/Fin_BankTransferReg.jsp",
		"/Fin_BankTransferReg.php"

	})

public class BankTransferRegServlet extends BaseServlet
{

   // The order matters: page setup, session loading and the access check for permission code "118"
   // all run before startOutput. Any save happens before beginContent, so its messages come ahead
   // of the page body.
   @Override
   @SneakyThrows
   public void handleRequest(HttpServletRequest request,  HttpServletResponse response,  DatabaseConnection mydat, UserSession usersession)
   {
            String output="";
		

		PrintWriter out=response.getWriter();
		final String scriptName=getScriptName(request);
		initPage(request,response);
			loadSession(request,response,usersession,mydat);

	checkAccess(request ,response,usersession,mydat,"118",true);
			startOutput(request,response);
			String save="";

			save=getParam(request,"save");
			if(isPresent(save))
			{
				// Both query results are declared outside the try so the finally block can close
				// whichever of them were opened before a failure.
				QueryResult destaccq=null,sourceaccq=null;
				try
				{
					
					validateForm(request,response);
					//post variables
					String dateTransfered=getFormString(request,"DateTransfered");
							String bankaccid=getFormString(request,"BankAccID");
							String sbankaccid=getFormString(request,"SBankAccID");
							String refno=getFormString(request,"RefNo");
							double amount=getFormDouble(request,"Amount");
							getFormInt(request,"BankCurrency");
							String notes=getFormString(request,"Notes");
					// A destination id, a non-zero amount and a reference number are required
					// here; the source id is checked only later, when its account row must be
					// found.
					if(isEmpty(bankaccid)|| amount == 0 ||isEmpty(refno))
					throw new Exception("Either BankAccID, or Amount"
					+"   or Transaction Reference Number not provided");
					// The ids are compared as plain strings, so the same account must be given
					// with exactly the same text to be caught here.
					if(bankaccid.equals(sbankaccid))
					throw new Exception("Source and Destination Bank Accounts are the same");
					
					
					// isBefore(today, date) is true only when the transfer date lies after today,
					// so a transfer dated tomorrow is rejected and one dated today or earlier
					// passes.
					if(DateUtil.isBefore(this.getToday(),dateTransfered))
					throw new Exception("Specified date is in the future");
					int inid=0;
					
					int outid=0;
					double newin=0;
					double newout=0;
					int inbltid=0;
					int inblttype=0;
					
				// FOR UPDATE keeps both account rows locked until commitOrRollback, so a second
				// transfer on the same account waits instead of working from a stale balance.
				mydat.begin();
					destaccq=mydat.query(" select `ID`,`CurrentBal`,`Currency`,`BLTID`,`BLTType` from `bankacc`  where  `ID`='"+escapeSql(bankaccid)+"' for update");
					// A missing account is detected by reading ID from the first row and testing
					// it with isNull.
					destaccq.next();
					if(isNull(destaccq.getString("ID")))
						throw new Exception("Destination Bank Account Not Found for ID:"+bankaccid);
						// The destination's currency is stored on both transfer rows and must
						// match the source account's currency.
						int currency=destaccq.getInt("Currency");
						double oldin=destaccq.getDouble("CurrentBal");
					if(isNull(oldin))oldin=0;
				 // Worked example: destination balance 500 and amount 200 give newin 700; a source
				 // balance of 1000 gives newout 800. These go into BCurrentBal on the IN and OUT
				 // rows.
				 newin=oldin+amount;
					// The account's BLTID and BLTType are captured before the updates below
					// overwrite them with this transfer's own ids.
					inbltid=destaccq.getInt("BLTID");
					inblttype=destaccq.getInt("BLTType");
						sourceaccq=mydat.query(" select `ID`,`CurrentBal`,`Currency`,`BLTID`,`BLTType` from `bankacc`  where  `ID`='"+escapeSql(sbankaccid)+"' for update");
					sourceaccq.next();
					if(isNull(sourceaccq.getString("ID")))
						throw new Exception("Source Bank Account Not Found for ID:"+sbankaccid);
						
						if(currency!=sourceaccq.getInt("Currency"))
						throw new Exception("The two bank accounts operate on different currencies");
						double oldout=sourceaccq.getDouble("CurrentBal");
						if(isNull(oldout))oldout=0;
				 newout=oldout-amount;
					int outbltid=sourceaccq.getInt("BLTID");
					int outblttype=sourceaccq.getInt("BLTType");
				
				
				
				//register bank to bank transfer
					mydat.execute("INSERT INTO `banktransfers` set `ID`=seq_next_val('banktransfers') ,`DateTime`=NOW( ),`DateTime_`=NOW( ),`DateTransfered`='"+escapeSql(dateTransfered)+"' "+ ",`Currency`='"+currency+"' "+ ",`Amount`='"+amount+"' "+ ",`RefNo`='"+escapeSql(refno)+"' "+ ",`UserID`='"+
				usersession.getUserId()+"' "+ ",`Notes`='"+escapeSql(notes)+"'"+",`LocationID`='"+usersession.getLocationId()+"'"+",`Type`=0"+",`BankAccID`='"+escapeSql(bankaccid)+"' "+",`BLTID`='"+inbltid+"'"+",`BLTType`='"+inblttype+"'"+",`BCurrentBal`='"+newin+"'"+"");
						// The IN row (Type 0) is inserted without INOUTID, and its id is read
						// straight away, before the next insert moves the sequence on.
						inid=mydat.getLastSequenceValue();
					// The OUT row (Type 1) already points at the IN row through INOUTID.
					mydat.execute("INSERT INTO `banktransfers` set `ID`=seq_next_val('banktransfers') ,`DateTime`=NOW( ),`DateTime_`=NOW( ),`DateTransfered`='"+escapeSql(dateTransfered)+"' "+ ",`Currency`='"+currency+"' "+ ",`Amount`='"+amount+"' "+ ",`RefNo`='"+escapeSql(refno)+"' "+ ",`UserID`='"+usersession.getUserId()+"' "+ ",`Notes`='"+escapeSql(notes)+"'"+",`LocationID`='"+usersession.getLocationId()+"'"
							+",`Type`=1"+",`BankAccID`='"+escapeSql(sbankaccid)+"' "+",`BLTID`='"+outbltid+"'"+",`BLTType`='"+outblttype+"'"+",`BCurrentBal`='"+newout+"'"+",`INOUTID`='"+inid+"'"+"");
					// Once outid is known, the IN row is back-filled with it, so each row of the
					// pair references the other.
					outid=mydat.getLastSequenceValue();
					
					
					//update transaction record id of new transaction
					mydat.execute("update `banktransfers` set `INOUTID`='"+outid+"' where `ID`="+inid);
					
					
					
				//update bank accounts
					mydat.execute("update `bankacc` set `CurrentBal`=`CurrentBal`-'"+amount+"',`BLTID`='"+outid+"',`BLTType`='"+9+"'   where  `ID`='"+escapeSql(sbankaccid)+"'");
					
					// Balances are adjusted relative to the stored CurrentBal rather than set to
					// newin/newout. Each account's BLTID is set to its own transfer row, with
					// BLTType 9 for the source and 8 for the destination.
					mydat.execute("update `bankacc` set `CurrentBal`=`CurrentBal`+'"+amount+"',`BLTID`='"+inid+"',`BLTType`='"+8+"'   where  `ID`='"+escapeSql(bankaccid)+"'");
				
				// When commitOrRollback reports failure, fail is given the connection's error
				// text.
				if(!mydat.commitOrRollback())
				{
					//database error
					this.fail(mydat.getError());
				}
				// Logging and the success message run only after the commit step has been reached.
				this.logActivity(request,usersession, mydat,"Registered Bank Transfer with OUT-ID:"+outid+" IN-ID"+inid);
				logEvent(usersession,mydat,22,"Registered Bank Transfer with OUT-ID:"+outid+" IN-ID"+inid+
				" Amount:"+usersession.getCurrencyName(currency)+amount);
				usersession.addMessage("Bank Transfer of :"+usersession.getCurrencyName(currency)+" "+amount+"  Successfully Registered");
				}
				catch(Exception et)
				{
				    // The exception's message is shown to the user through the session's error
				    // list.
				    usersession.addError(et.getMessage());
				}
				finally
				{
					// The result sets are closed whether the save succeeded or threw.
					if(destaccq!=null)destaccq.close();
					if(sourceaccq!=null)sourceaccq.close();
				}
					writeMessages(out ,  usersession,   mydat,null);
					
			}
				// The form is drawn on every request, including right after a save.
				beginContent(request,response,usersession,mydat);
			print(out,"<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span>Register Bank To Bank Fund Transfer</h1>\n");
			showNotices(request,response,usersession);
			showAlerts(request,response,usersession);
			
			// The form posts back to this same page.
			print(out," <form method=\"post\"   class=\"right\" responseMode=\"2\" action=\"Fin_BankTransferReg.jsp\" >\n");
    writeFormToken(request,response);
                  print(out,"<label>Date Transfered:\n");
                  writeDateInput(request,response,"DateTransfered");
                  // Both account inputs are read-only and filled by picker popups. Only the source
                  // picker has a callback: it copies cell 6 of the chosen row into the hidden
                  // BankCurrency input, or cell 1 into a span. Element ids carry the scriptName
                  // prefix so they match what the callback looks up.
                  print(out,"                  </label>\n                  \n                      \n                   <label>Source Bank Account ID:\n                   <input name=\"SBankAccID\" class=\"valid PopupControl\" popupclass=\"bankaccountpicker\" setaltdata=\"1\" altdata=\"#"+scriptName+"sbankaccinfo\" popupcallback=\""+scriptName+"bankaccselectcallback\" errmsg=\"Select the Bank Account\" type=\"text\" id=\""+scriptName+"SBankAccID\" readonly=\"readonly\" size=\"10\" />"+"                 <br/>\n"+"                  <span id=\""+scriptName+"sbankaccinfo\"></span>\n"+"                \n"+"                 </label>\n"+"                   <label>Destination Bank Account ID:\n"+"                   <input name=\"BankAccID\" class=\"valid PopupControl\" popupclass=\"bankaccountpicker\" setaltdata=\"1\" altdata=\"#"+scriptName+"bankaccinfo\"  errmsg=\"Select the Bank Account\" type=\"text\" id=\""+scriptName+"BankAccID\" readonly=\"readonly\" size=\"10\" />"+"                 <br/>\n"+"                  <span id=\""+scriptName+"bankaccinfo\"></span>\n"+"                \n"+"                 </label>\n"+"                \n"+"                \n"+" <label>RefNo(Transaction Id):\n"+"                <input name=\"RefNo\" type=\"text\"  class=\"valid\" errmsg=\"Enter the Transaction Reference Number( Teller No, check no etc)\" />\n"+"                  </label>\n"+"  \n"+"                <label>Amount: <span id=\""+scriptName+"BankCurrency1\"></span> \n"+"                <input name=\"Amount\" type=\"text\"  class=\"numeric valid\" errmsg=\"Enter the Amount in the Bank Account\\'s specified currency\" />\n"+"                    <input name=\"BankCurrency\" type=\"hidden\" value=\"NULL\" id=\""+scriptName+"BankCurrency\" />\n"+"                  </label>\n"+"                  \n"+"                  \n"+"                  <label>\n"+"                  Notes(Max. 100 characters)\n"+"                  <textarea maxlength=\"100\"  name=\"Notes\" rows=\"2\" style=\"width:80%;\" ></textarea>\n"+"                </label>\n"+"                  \n"+"               \n"+"                \n"+"               \n"+"               \n"+"                  <div class=\"center\"  >\n"+"                  <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"  />\n"+"                  <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"+"                  </div>\n"+"              </form>\n"+"<script type=\"text/javascript\">\n"+" function "+scriptName+"bankaccselectcallback(trobj)\n"+"{\n"+"\t\t\t\t\t\t\t\t \n"+"\t\t\t\t\t\t\t\t \tchildren=$(trobj).children(\"td\");\n"+"//alert([0].innerHTML+\"\");\n"+"\t\t   if($$('"+scriptName+"BankCurrency'))\n"+"\t\t  {\n"+"\t\t   if($$('"+scriptName+"BankCurrency').tagName.toLowerCase()==\"input\") $$('"+scriptName+"BankCurrency').value = children[6].innerHTML;\n"+"\t\t   else $$('"+scriptName+"BankCurrency').innerHTML = children[1].innerHTML;\n"+"\t\t  }\n"+"\t\t   if($$('"+scriptName+"BankCurrency1'))\n"+"\t\t  {\n"+"\t\t \n"+"\t\t   if($$('"+scriptName+"BankCurrency1').tagName.toLowerCase()==\"input\") $$('"+scriptName+"BankCurrency1').value = children[6].innerHTML;\n"+"\t\t   \telse $$('"+scriptName+"BankCurrency1').innerHTML = children[1].innerHTML;\n"+"\t\t  }\n"+"\t\t\n"+"\t\t\t\t\t\t\t\t \n"+"\t\t\t\t\t\t\t\t}\n"+"</script>\n");
             
			endContent(request,response,usersession,mydat);
			
			
	  
	
   }
	
  
  

	// Backslashes are doubled first, so the backslashes added for quotes and NUL are not doubled
	// again. For example, O'Brien becomes O\'Brien. A null input returns null.
	protected String escapeSql(String value)
	{
		if(value==null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\0", "\\0");
	}

	@Override
	public String getServletInfo()
	{
		return "Servlet/Page Fin_BankTransferReg";
	}
}
