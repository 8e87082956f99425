/*
 * Shows a read-only page of one bank account chosen by the ID request parameter. After the page
 * shell, access check, top bar, heading, breadcrumb and sidebar are written, it loads the bankacc
 * row and writes its fields as a two-column table, ending with a link that opens the edit page for
 * the same ID. When no row matches, a short not-found message and the footer are written and the
 * method returns early; the finally block closes the result in both paths.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_BankAccDetails", urlPatterns = { "/Fin_BankAccDetails",
		"/Fin_BankAccDetails.jsp", "/Fin_BankAccDetails.php" })
public class BankAccountDetailsServlet extends BaseServlet {

	@Override
	@SneakyThrows
	public void writePage(HttpServletRequest request,HttpServletResponse response, DatabaseConnection db,UserSession session)
	{
		getScriptName(request);
		final PrintWriter out=response.getWriter();
		
		writeDocStart(request,response);
		writeHeader(request,response,session,db);
		checkModuleAccess(request,response,session,db,"6,7",true);//check that this user can access this module
		writeTopBar(request,response,session,db);	
		
		writeText(out,"  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span> Bank Account Details</h1>\n");
		
		
		writeBreadcrumb(request,response,session);		
		writeSidebar(request,response,session);
		
		String id=getHtmlParamRaw(request,"ID");
		
		// Long.parseLong turns the trimmed ID into a number before it goes into the SQL; a missing
		// or non-numeric ID throws here, and through SneakyThrows the exception leaves writePage
		// before any table is written.
		QueryResult res = db.executeQuery("SELECT * FROM `bankacc` where `ID`=" + Long.parseLong(id.trim()));
		try {
		// The footer is written here as well because the return skips the footer call at the end
		// of the method.
		if(!res.next()){
			writeText(out,"Bank account not found.\n");
			writeFooterIfBhtml(request,response,session,db);
			return;
		}
		
		
		
		writeText(out," <table width=\"100%\" cellpadding=\"10\" cellspacing=\"10\">\n");
		writeText(out,"      <tr>\n      <td width=\"50%\">\n");
	    writeText(out,"                <table width=\"100%\">\n");
	    writeText(out,"                   <tr class=\"odd\">\n");
	    writeText(out,"                    <td> ID:</td>\n");
	    writeText(out,"                    <td><span class=\"username\">   " + res.getString("ID") + "  </span></td>\n");      
	    writeText(out,"                  </tr>\n");
	    writeText(out,"                   <tr class=\"even\">\n");
	    writeText(out,"                    <td>Status: </td>\n");
	    writeText(out,"                    <td>  <span class=\"username\">");
	    // Status is compared with 1: a stored value of 1 shows Enabled, and any other value shows
	    // Disabled.
	    if(compareStringToInt(res.getString("Status"),1)){
	    	writeText(out,"Enabled");
	    }else{
	    	writeText(out,"Disabled");
	    }
	    writeText(out,"  </span>     </td>\n                  </tr>\n");
	    
	    writeText(out,"                    <tr class=\"odd\">\n                     <td>Account Number:</td>\n");
	    writeText(out,"                     <td><span class=\"username\">   "+nullToEmptyValue(res.getString("AccNumber"))+" </span> </td>\n");
	    writeText(out,"                   </tr>\n");	    
	    
	    writeText(out,"                  <tr class=\"even\">\n");
	    writeText(out,"                    <td>  Bank Name :</td>\n");
	    writeText(out,"                    <td><span class=\"username\">   " + nullToEmptyValue(res.getString("BankName")) + "  </span> </td>\n");
	    writeText(out,"                  </tr>\n");
	    
	    writeText(out,"                  <tr class=\"odd\">\n");
	    writeText(out,"                    <td>  Account Type :</td>\n");
	    writeText(out,"                    <td><span class=\"username\">   " + res.getString("AccType") + "  </span> </td>\n");
	    writeText(out,"                  </tr>\n");
	    
	    writeText(out,"                 <tr class=\"even\">\n");
	    writeText(out,"                    <td>  Account Name :</td>\n");
	    writeText(out,"                    <td><span class=\"username\">   " + res.getString("AccName") + "  </span> </td>\n");
	    writeText(out,"                  </tr>\n");
	    
	    writeText(out,"                  <tr class=\"odd\">\n");
	    writeText(out,"                    <td>Currency:</td>\n");
	    // The stored Currency is an integer key, and session.getCurrencyEntity turns it into what
	    // this cell shows.
	    writeText(out,"                    <td><span class=\"username\">   " + session.getCurrencyEntity(res.getInt("Currency")) + "  </span> </td>\n");
	    writeText(out,"                  </tr>\n");
	    
	    writeText(out,"          </table>  \n");
	    // The link reuses the row's ID so the edit page loads the same account; the onclick hands
	    // the link to loadChild, and return false keeps the browser from following the href
	    // itself.
	    writeText(out,"<a href=\"Fin_BankAccEdit.jsp?ID=" + res.getString("ID") + "\" onclick=\"loadChild(this); return false\">Edit Bank Account</a>\n");
	    writeText(out,"           \n");
				
		} finally {
			res.close();
		}
		
		writeFooterIfBhtml(request,response,session,db);
	}

	@Override
	public String getServletInfo()
	{
		return "Servlet/Page Fin_BankAccDetails";
	}

}
