/*
 * Renders the bank-account edit form, prefilled from the bankacc row named by the ID parameter,
 * and posts it to Fin_BankAccEditexec.jsp. The row is read before the page body is written. Its
 * fields fill the hidden ID, the Status checkbox, the currency label and the text inputs, whose
 * names match the ones the exec page reads. The result is closed after the last field is written
 * and before the footer.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_BankAccEdit", urlPatterns = { "/Fin_BankAccEdit",
		"/Fin_BankAccEdit.jsp", "/Fin_BankAccEdit.php" })
public class BankAccountEditServlet extends BaseServlet {

	@Override
	@SneakyThrows
	public void writePage(HttpServletRequest request,HttpServletResponse response, DatabaseConnection db,UserSession session)
	{
		String curPage = "";
		final String script_name=getScriptName(request);
		final PrintWriter out=response.getWriter();
		
		writeDocStart(request,response);
		writeHeader(request,response,session,db);
		
		checkModuleAccess(request,response,session,db,"6",true);//check that this user can access this module
		
		String id=getHtmlParamRaw(request,"ID");
		
		
		// The trimmed, parsed ID keeps the query numeric; a missing or non-numeric ID throws here,
		// before the top bar is written.
		QueryResult res = db.executeQuery("SELECT * FROM `bankacc` where `ID`=" + Long.parseLong(id.trim()));
		res.next();
		
		
		writeTopBar(request,response,session,db);
		
		writeText(out,"  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span>Edit Bank Account</h1>\n");
		
		writeBreadcrumb(request,response,session);		
		writeSidebar(request,response,session);
		
		writeText(out,"  <div >\n                        \n");
		writeText(out,"                        \n");					
				
		writeText(out,"                  <form method=\"post\"  responseMode=\"1\" style=\"text-align:right\" action=\"Fin_BankAccEditexec.jsp\"  >\n");
		writeFormOpen(request,response);
				
		// Each value in this form is written with a trailing space before its closing quote; for
		// this hidden ID, the exec page trims that space before parsing.
		writeText(out,"<input type=\"hidden\" name=\"ID\" value=\"" + res.getString("ID") + " \"  />             \n");
		writeText(out,"             \n");
		
		
		writeText(out,"             <label>Status(enable/disable):<input name=\"Status\" type=\"checkbox\" value=\"1\"");
		
		// A stored Status of 1 ticks the checkbox, so submitting without changes posts Status 1
		// again; any other stored value leaves it unticked.
		if(res.getByte("Status")==1){
		    writeText(out,"\" checked \"");
		}  
		
		writeText(out,"    /> </label>\n                \n");
		writeText(out,"             \n");
		
		writeText(out,"             \n                  <label>Currency: \n               <span id=\"" + script_name+"CurrencyLabel\" ></span>\n");
		writeText(out," <script>\n");
		// The currency label is not written here: the script asks Currency2.jsp about the stored
		// currency ID, and geturl2 is given the span whose ID is script_name plus CurrencyLabel.
		writeText(out," geturl2('Currency2.jsp?ACurrency=" + res.getInt("Currency") + "',\n");
		writeText(out," '" + script_name + "CurrencyLabel');\n");
		writeText(out," </script>\n");
		writeText(out," </label>\n");
		
		
		writeText(out,"             \n");
		writeText(out,"              \n");
		
		writeText(out,"        \t<label>Bank Name:<input name=\"BankName\" type=\"text\"  value=\"" + res.getString("BankName") + " \" /> </label>\n");
		writeText(out,"                \n");
		writeText(out,"                \n");
		
		writeText(out,"                <label>Account Name: <input name=\"AccName\" type=\"text\"  value=\"" + res.getString("AccName") + " \" /></label>\n");
		writeText(out,"              \n");
		writeText(out,"              \n");
		
		writeText(out,"              <label>Account Number:<input  name=\"AccNumber\"  value=\"" + res.getString("AccNumber") + " \" ></label>\n");
		writeText(out,"                \n");
		writeText(out,"                \n");
		writeText(out,"               <label>Account Type: <input name=\"AccType\" type=\"text\"  value=\"" + res.getString("AccType") + " \"/></label>\n");
		
		writeText(out,"               \n");
		
		writeText(out,"                  <div class=\"center\"  >\n");
		writeText(out,"                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"   />\n");
		writeText(out,"                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n");
		writeText(out,"                </div>\n            </form>\n");
		writeText(out,"                        </div>\n");
				
		res.close();
		writeFooterIfBhtml(request,response,session,db);
	}

	@Override
	public String getServletInfo()
	{
		return "Servlet/Page Fin_BankAccEdit";
	}

}
