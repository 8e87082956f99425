package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// The form of Fin_BankAccCreateexec: the fields that page reads,
// laid out as Fin_BankAccEdit lays out the same account.
@WebServlet(name = "Fin_BankAccCreate", urlPatterns = { "/Fin_BankAccCreate",
		"/Fin_BankAccCreate.jsp", "/Fin_BankAccCreate.php" })
public class BankAccountCreatePage extends BaseServlet {

	@Override
	@SneakyThrows
	public void writePage(HttpServletRequest request,HttpServletResponse response, DatabaseConnection db,UserSession session)
	{
		final String script_name=getScriptName(request);
		final PrintWriter out=response.getWriter();
		
		writeDocStart(request,response);
		writeHeader(request,response,session,db);
		
		checkModuleAccess(request,response,session,db,"6",true);//check that this user can access this module
		
		writeTopBar(request,response,session,db);
		
		writeText(out,"  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span>Register Bank Account</h1>\n");
		
		writeBreadcrumb(request,response,session);		
		writeSidebar(request,response,session);
		
		writeText(out,"                  <form method=\"post\"  responseMode=\"2\" style=\"text-align:right\" action=\"Fin_BankAccCreateexec.jsp\"  >\n");
		writeFormOpen(request,response);
		writeText(out,"             <label>Currency: \n");
		writeCurrencyTransaction(out, session, script_name);
		writeText(out," </label>\n");
		writeText(out,"        \t<label>Bank Name:<input name=\"BankName\" type=\"text\" class=\"valid\" errmsg=\"Enter the Bank Name\" /> </label>\n");
		writeText(out,"                <label>Account Name: <input name=\"AccName\" type=\"text\" class=\"valid\" errmsg=\"Enter the Account Name\" /></label>\n");
		writeText(out,"              <label>Account Number:<input  name=\"AccNumber\" class=\"valid\" errmsg=\"Enter the Account Number\" ></label>\n");
		writeText(out,"               <label>Account Type: <input name=\"AccType\" type=\"text\" /></label>\n");
		writeText(out,"               <label>Opening Balance: <input name=\"CurrentBal\" type=\"text\" class=\"numeric\" value=\"0\" /></label>\n");
		writeText(out,"                  <div class=\"center\"  >\n");
		writeText(out,"                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"   />\n");
		writeText(out,"                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n");
		writeText(out,"                </div>\n            </form>\n");
		writeFooterIfBhtml(request,response,session,db);
	}

	@Override
	public String getServletInfo()
	{
		return "Servlet/Page Fin_BankAccCreate";
	}

}
