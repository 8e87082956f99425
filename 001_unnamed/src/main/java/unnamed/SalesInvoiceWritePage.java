/*
 * A servlet page for writing an invoice as a form. It runs the same sequence as the visual page:
 * response setup, session load, access code "14", page start, menu and the balance check. After
 * the check passes it calls writeInvoiceForm instead of the visual renderer and writes no extra
 * fields.
 */
package unnamed;

import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Sales_PInvoiceWrite", urlPatterns ={"/Sales_PInvoiceWrite", "/Sales_PInvoiceWrite.jsp", "/Sales_PInvoiceWrite.php"})

/**
 *  Class Sales_PInvoiceWrite of type Page
 	
 	@extends InvoiceWritePage
 */ 
public class SalesInvoiceWritePage extends InvoiceWritePage {
	 
	@Override
	@SneakyThrows
	public void renderPage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConnection, UserSession account) {


		     
		String divCount=getDivId(request);


    	 PrintWriter out = response.getWriter();  

      prepareResponse(request, response );



loadSession(request, response,account, dbConnection);

     	 		
       checkAccess(request, response, account , dbConnection, "14",true);

      writePageStart(request, response);
        
      writeMenu(request, response, account , dbConnection); 


// The balance check runs before any heading is written. On failure only the menu, the error and
// the exceptions are shown, then the page end.
if (!BalanceClosureCheck.checkPreviousBalances(request, response, dbConnection, account))
{
     // The SpecialException setting becomes the account error before writeMessages, so the message
     // output can show it.
     account.setError(account.getSetting("SpecialException"));
    writeMessages(request, response,account);
    writeExceptions(request, response,account);
    writePageEnd(request, response,account,dbConnection);
    return; 
}


            write(out,"  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">"+account.getCompanyName()+":::</span>Write " + account.getInvoiceLabel()+"</h1>\n");

	 
                 
            writeMessages(request, response,account);
            writeExceptions(request, response,account);

		    // The print scripts come before the form, and both calls receive the same divCount and
		    // the flag false.
		    writeInvoicePrintScripts(request, response,account , dbConnection, divCount,false);
 
        	writeInvoiceForm(request, response,account , dbConnection, divCount,false);
	
            writePageEnd(request, response,account,dbConnection);
 
          
    }

	@Override
	public String getServletInfo(){
		return "Servlet/Page Sales_PInvoiceWrite";	
	}

}
