/*
 * Handles the bank-account creation form post: after the page shell and access check, it reads and
 * checks the posted fields, inserts one row into bankacc, logs the new ID and leaves a success
 * message in the session's HTML buffer. Any failure along the way, including a missing required
 * field, ends in the catch, whose message goes to the session's CSS buffer instead. The account
 * filter is written after either outcome.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_BankAccCreateexec", urlPatterns = { "/Fin_BankAccCreateexec",
		"/Fin_BankAccCreateexec.jsp", "/Fin_BankAccCreateexec.php" })
public class BankAccountCreateServlet extends BaseServlet {

	@Override
	@SneakyThrows
	public void writePage(HttpServletRequest request,HttpServletResponse response, DatabaseConnection db,UserSession session)
	{
		String bankId = "", bankName = "", accName = "",
		accNumber = "", accType = "";
		
		getScriptName(request);
		final PrintWriter out=response.getWriter();
		
		writeDocStart(request,response);
		writeHeader(request,response,session,db);
		
		checkModuleAccess(request,response,session,db,"6",true);//check that this user can access this module
		
		try{
			validatePost(request,response);
			
			
			int currencyId =getAbsIntParamText(request,"Currency");
			
			bankName =getHtmlParamText(request,"BankName");
			accName =getHtmlParamText(request,"AccName");
			accNumber =getHtmlParamText(request,"AccNumber");
			accType =getHtmlParamText(request,"AccType");
			// The one posted balance becomes both CurrentBal and OpeningBal, so a new account
			// starts with equal opening and current balances.
			double currentBal=getAbsDoubleParamText(request,"CurrentBal");
			
			if(isBlank(bankName)||isBlank(accNumber)||isBlank(accName)||isNullOrEmpty(currencyId)){
				throw new Exception( "Either BankName, OR AccNumber or Currency or AccName not provided");
			}		
					
						
			db.executeUpdate("INSERT INTO `bankacc` (`ID` ,`BankName` ,`AccName` ,`AccNumber` ,`AccType` ,`DateTime` ,`Currency`,`CurrentBal`,`OpeningBal`)" + 
			" VALUES (NULL , '"+bankName+"', '"+accName+"', '"+accNumber+"', " + 
			"'"+accType+"',CURRENT_TIMESTAMP , '"+currencyId+"',"+currentBal+","+currentBal+")");
	
			// Read straight after the insert so the ID is the one the database just assigned in
			// place of the NULL given for the ID column.
			final int newBankAccId=db.getLastInsertId();
			
			logActivity(request,session,db,"Registered Bank Account with ID:"+newBankAccId);
						
			session.setHtmlBuffer("Bank account with ID: '"+newBankAccId+"'  Successfully Registered");
			
			
			
			
		}catch(Exception e){			
			session.setCssBuffer( e.getMessage());
					
			
			
		}
		
		writeAccountFilter(out,session,db,null);
	}

	@Override
	public String getServletInfo()
	{
		return "Servlet/Page Fin_BankAccCreateexec";
	}

}
