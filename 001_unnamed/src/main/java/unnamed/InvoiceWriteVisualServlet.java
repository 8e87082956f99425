/*
 * Serves the visual invoice page. It writes the header, menu, form header with code 12, top bar
 * and sidebar, then stops with the SpecialException error if the previous-balance check fails.
 * Otherwise it writes the heading, the session body and message, the print scripts, the visual
 * body in invoice mode and the invoice extra fields, then the footer.
 */
package unnamed;

import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Sales_InvoiceWriteVisual", urlPatterns = {"/Sales_InvoiceWriteVisual", "/Sales_InvoiceWriteVisual.jsp", "/Sales_InvoiceWriteVisual.php"})
public class InvoiceWriteVisualServlet extends InvoiceWriteVisualBaseServlet {


	@Override
	@SneakyThrows
	public void processPage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session){
			String returnpage = "";
			String zidx = readPrefix(request);
			PrintWriter out = response.getWriter();

			writeHeader(request, response);
			writeMenu(request, response, session, db);
			writeFormHeader(request, response, session, db,"12", true);
			writeTop(request, response);
			writeSidebar(request, response, session, db);
			
			// On failure the page ends after the error body, the message and the footer, with no
			// heading or cart.
			if(!BalanceClosureCheck.checkPreviousBalances(request, response, db, session)){
				session.setErrorMessage(session.getSettingText("SpecialException"));
				this.writeBody(request, response, session);
				this.writeSuccessMessage(request, response, session);
				writePageFooter(request, response, session, db);
				return;
			}
			
			writeHtml(out, "  <h1  class=\"redcolor underline "+((false)?"hide":"")+"\"><span class=\"hideonprint\">" + session.getCompanyName() + ":::</span>Write "+ session.getInvoiceLabel()+"</h1>\n");
			writeBody(request, response, session);
			writeSuccessMessage(request, response, session);

			writeInvoicePrintScripts(request, response, session, db, zidx, true);

			// Passing true as isInvoice labels the final total "To Pay" and leaves the payment
			// fields subject only to the CustomersMakePayments setting.
			renderVisualInvoice(request, response, db, session, zidx, true);
			// Extra fields for "invoice" are written after the visual body, including its script
			// loader, and before the footer.
			writeExtraFields(request, response, session, db, zidx, "invoice");
			
			
			writePageFooter(request, response, session, db);
	}

	@Override
	public String getServletInfo() {
		return "Servlet/Page Sales_InvoiceWriteVisual";
	}
}
