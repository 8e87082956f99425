/*
 * A servlet page for writing an invoice through the visual editor. It prepares the response, loads
 * the session and checks access code "14", then writes the page start and the menu. Only when
 * BalanceClosureCheck.checkPreviousBalances passes does it write the heading, the messages, the
 * print scripts, the visual invoice and the extra fields under the key "invoicep". Every branch
 * ends with writePageEnd.
 */
package unnamed;

import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Sales_PInvoiceWriteVisual", urlPatterns ={"/Sales_PInvoiceWriteVisual", "/Sales_PInvoiceWriteVisual.jsp", "/Sales_PInvoiceWriteVisual.php"})

/**
 *  Class Sales_PInvoiceWriteVisual of type Page
 	
 	@extends InvoiceWriteVisualBaseServlet
 */ 
public class SalesInvoiceVisualWritePage extends InvoiceWriteVisualBaseServlet {
	 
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
     
     // The error is set from the SpecialException setting before writeMessages runs, so that call
     // can include it.
     account.setError(account.getSetting("SpecialException"));
    writeMessages(request, response,account);
    writeExceptions(request, response,account);
    writePageEnd(request, response,account,dbConnection);
    return; 
}


            // ((true)?"":"hide") always gives an empty string, so the heading is never hidden.
            write(out,"  <h1  class=\"redcolor underline "+((true)?"":"hide")+"\"><span class=\"hideonprint\">"+account.getCompanyName()+":::</span>Write " + account.getInvoiceLabel()+"</h1>\n");

	 
                 
            writeMessages(request, response,account);
            writeExceptions(request, response,account);

		    // The print scripts are written before the invoice. Both calls get the same divCount
		    // and the flag false.
		    writeInvoicePrintScripts(request, response,account , dbConnection, divCount,false);

		    renderVisualInvoice(request, response,  dbConnection,account, divCount,false);
 
writeExtraFields(request, response,  account,dbConnection, divCount,"invoicep"); 


            writePageEnd(request, response,account,dbConnection);
    }

	@Override
	public String getServletInfo(){
		return "Servlet/Page Sales_PInvoiceWriteVisual";	
	}

}
