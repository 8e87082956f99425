/*
 * Applies the bank-account edit form post: it reads the account ID and fields, checks the required
 * ones, updates that bankacc row, logs the change and leaves a success message in the session's
 * HTML buffer. Errors, including missing fields or a non-numeric ID, are caught and their message
 * goes to the session's CSS buffer. The account filter is written in both cases.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_BankAccEditexec", urlPatterns = { "/Fin_BankAccEditexec",
		"/Fin_BankAccEditexec.jsp", "/Fin_BankAccEditexec.php" })
public class BankAccountEditExecServlet extends BaseServlet {

	@Override
	@SneakyThrows
	public void writePage(HttpServletRequest request,HttpServletResponse response, DatabaseConnection db,UserSession session)
	{
		String id = "";
		
		getScriptName(request);
		final PrintWriter out=response.getWriter();
		
		writeDocStart(request,response);
		writeHeader(request,response,session,db);
		
		checkModuleAccess(request,response,session,db,"6",true);//check that this user can access this module
		
		try{
			validatePost(request,response);
			
			id =getHtmlParamText(request,"ID");
			
			int currencyId =getAbsIntParamText(request,"Currency");
			
			String bankName =getHtmlParamText(request,"BankName");
			String accName =getHtmlParamText(request,"AccName");
			String accNumber =getHtmlParamText(request,"AccNumber");
			String accType =getHtmlParamText(request,"AccType");
			
			
			int status;
			// The edit form's Status checkbox posts 1 only when ticked; when the posted Status
			// text fails isValidString, status falls back to 0.
			if(isValidString(getParamText(request,"Status"))){
				status =getAbsIntParam(request,"Status");
			}else{
				status=0;
			}
			
			
			if(isBlank(id)||isBlank(bankName)||isBlank(accNumber)||isBlank(accName)||isNullOrEmpty(currencyId)){
				throw new Exception( "Either ID, or BankName, or AccNumber or Currency or AccName not provided");
			}
			
					
			db.executeUpdate("update  `bankacc` set  `Status`="+status+" " +
					",`BankName`='"+bankName+"'" +
					", `AccName`='"+accName+"'" +
					", `AccNumber`='"+accNumber+"'" +
					", `AccType`='"+accType+"' " +
					", `Currency`='"+currencyId+"'" +
					"  where `ID`="+Long.parseLong(id.trim()));
			
			logActivity(request,session,db,"Updated Bank Account with ID:"+id);			
			session.setHtmlBuffer("Edited Bank account with ID: '"+id+"'  Successfully Saved");
		
		}catch(Exception e){
			session.setCssBuffer(e.getMessage());					
			
			
		}
		writeAccountFilter(out,session,db,null);

	}

	@Override
	public String getServletInfo()
	{
		return "Servlet/Page Fin_BankAccEditexec";
	}

}
