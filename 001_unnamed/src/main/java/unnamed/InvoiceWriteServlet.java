/*
 * Renders the standard invoice writing page. The header, menu, form header with code 12, top bar
 * and sidebar are written first, then the previous-balance check decides whether the form appears.
 * When the check passes, the heading with company name and invoice label, the session body and
 * message, the print scripts and the invoice form follow, and the footer closes the page.
 */
package unnamed;

import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Sales_InvoiceWrite", urlPatterns = {"/Sales_InvoiceWrite", "/Sales_InvoiceWrite.jsp", "/Sales_InvoiceWrite.php"})
public class InvoiceWriteServlet extends InvoiceWritePage {
        
    
    @Override
    @SneakyThrows
    public void processPage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session){
        String returnpage = "";
        String zidx = readPrefix(request);
        PrintWriter out = response.getWriter();

        // Every writer appends to the same response stream, so the call order here is the order of
        // the page.
        writeHeader(request, response);
        writeMenu(request, response, session, db);
        writeFormHeader(request, response, session, db,"12", true);
        writeTop(request, response);
        writeSidebar(request, response, session, db);
        
        // If the previous-balance check fails, the page ends after the error body and the page
        // footer, with no heading or form.
        if(!BalanceClosureCheck.checkPreviousBalances(request, response, db, session)){
            // The error set here is the SpecialException setting text, not a message produced by
            // the check itself.
            session.setErrorMessage(session.getSettingText("SpecialException"));
            this.writeBody(request, response, session);
            this.writeSuccessMessage(request, response, session);
            writePageFooter(request, response, session, db);
            return;
        }
        
        writeHtml(out, "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">" + session.getCompanyName() + ":::</span>Write "+ session.getInvoiceLabel()+"</h1>\n");
        writeBody(request, response, session);
	writeSuccessMessage(request, response, session);

        // Print scripts come before the form, and both get the same prefix read from the request
        // at the start.
        writeInvoicePrintScripts(request, response, session, db, zidx, true);
        writeInvoiceForm(request, response, session, db, zidx, true);
        
        writePageFooter(request, response, session, db);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_InvoiceWrite";
    }
}
