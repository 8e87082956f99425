/*
 * Shows a form for choosing a transaction type and entering an ID and, when the page is posted
 * back with those values, emits a jQuery ready script that opens the matching printout in a print
 * popup. The same page serves both steps: TTYpe and Code come from the request, the switch picks
 * the printer URL, and the form posts back to Sales_PrintersAutoload.jsp. Access needs permission
 * 206, and the deleted-transaction options appear only with permissions 220 and 221.
 */
package unnamed;

import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Sales_PrintersAutoload", urlPatterns = {"/Sales_PrintersAutoload",
    "/Sales_PrintersAutoload.jsp",
    "/Sales_PrintersAutoload.php"})
public class PrintersAutoloadServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
        String html = "";
        String scriptName = this.getScriptName(request);
        PrintWriter out = null;
        out = response.getWriter();
        setCacheHeaders(request, response);

        // The session is verified and permission 206 checked before the page body is written.
        this.verifySession(request, response, session, db);
        checkPermission(request, response, session, db, "206", true);
        this.writeFooter(request, response, session, db);
        writeText(out, " <h1  class=\"redcolor underline\"> \t          <span class=\"hideonprint\">Sales:::</span>Auto Open Transaction Printouts By Entering The ID </h1>\n"
                + "<div onmouseover1=\"$$('" + scriptName + "codeinput').focus();\">");
        writeStatusMessages(request, response,  session);

        writeActivityField(request, response);

        // TTYpe stays 0 when absent or invalid, which matches no case, so the ready handler is
        // empty and only the form is shown.
        int TTYpe = 0;
        if (isValidString(getParam(request, "TTYpe"))) {
            TTYpe = getAbsIntParam(request, "TTYpe");
        }

        String Code = "";
        // The ID is URL-encoded with UTF-8 so it fits inside the printer's query string, e.g. an
        // ID of 12 34 becomes 12+34.
        if (isValidString(getParam(request, "Code"))) {
            Code = URLEncoder.encode(getParam(request, "Code"), "UTF-8");
        }

        writeText(out, "<script type=\"text/javascript\">"
                + "$(document).ready(function(){");

        // Type codes: 1 invoice (with rto=1), 4 quotation (invoice printer with type=p), 2
        // receipt, 3 journal; 11 and 21 are the invoice and receipt printers with del=1. Invoice
        // and quotation popup titles read their labels from UserPreferences in the browser.
        switch (TTYpe) {
            case 1:
                writeText(out, "loadPrintPop(\"Sales_InvoicePrinter.jsp?ID=" + Code + "&rto=1\",\"Print \"+UserPreferences['InvoiceLabel']+\":" + Code + "\");\n");
                break;
            case 2:
                writeText(out, "loadPrintPop(\"Sales_ReceiptPrinter.jsp?ID=" + Code + "\",\"Print Receipt:" + Code + "\");\n");
                break;
            case 3:
                writeText(out, "loadPrintPop(\"Sales_JournalPrinter.jsp?ID=" + Code + "\",\"Print Journal:" + Code + "\");\n");
                break;
            case 4:
                writeText(out, "loadPrintPop(\"Sales_InvoicePrinter.jsp?ID=" + Code + "&type=p\",\"Print \"+UserPreferences['QuotationLabel']+\":" + Code + "\");\n");
                break;
            case 11:
                writeText(out, "loadPrintPop(\"Sales_InvoicePrinter.jsp?del=1&ID=" + Code + "\",\"Print \"+UserPreferences['InvoiceLabel']+\":" + Code + "\");\n");
                break;
            case 21:
                writeText(out, "loadPrintPop(\"Sales_ReceiptPrinter.jsp?del=1&ID=" + Code + "\",\"Print Receipt:" + Code + "\");\n");
                break;
            default:
        }

        writeText(out, "});</script>\n");

        // Each option is marked selected when it equals the posted TTYpe, so the last choice stays
        // chosen after the post-back, while the Code input is rendered empty. The DELETED options
        // are added only when hasPermission grants 220 or 221, and noformitevent is added to the
        // form's class only in sdiInterface mode.
        writeText(out, "  <div   style=\"display:block; margin:0\">\n"
                + "                        <form  method=\"post\" class=\"left " + (session.sdiInterface ? "noformitevent" : "") + "\" datatype=\"html\"  action=\"Sales_PrintersAutoload.jsp\" >\n"
                + "<label  > Transaction Type     <select name=\"TTYpe\" > "
                + "\t\t\t\t<option value=\"1\" " + (TTYpe == 1 ? " selected " : "") + ">" + session.getInvoiceLabel() + "</option>\n"
                + (hasPermission(request, response, session, db, "220", false, false) ? "\t\t\t\t<option value=\"11\" " + (TTYpe == 11 ? " selected " : "") + ">DELETED " + session.getInvoiceLabel() + "</option>\n" : "")
                + "\t\t\t\t<option value=\"4\" " + (TTYpe == 4 ? " selected " : "") + ">" + session.getQuotationLabel() + "</option>\n"
                + "\t\t\t\t<option value=\"2\" " + (TTYpe == 2 ? " selected " : "") + ">Receipt</option>\n"
                + (hasPermission(request, response, session, db, "221", false, false) ? "\t\t\t\t<option value=\"21\" " + (TTYpe == 21 ? " selected " : "") + ">DELETED Receipt</option>\n" : "")
                + "\t\t\t\t<option value=\"3\" " + (TTYpe == 3 ? " selected " : "") + ">Journal</option>\n"
                + "                    </select> "
                + "</label>"
                + "                             <label> Enter the ID:  <input id=\"" + scriptName + "codeinput\" type=\"text\" name=\"Code\" value=\"\"/>"
                + " <input type=\"submit\"  class=\"Button\" value=\"Auto Open\"  /></label>\n"
                + "                           \n"
                + "                          \n"

                + "                        </form>\n"
                + "                        </div>\n"
                + "             </div>          \n");
        this.writeFooterIfBhtml(request, response, session, db);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_PrintersAutoload";
    }
}
