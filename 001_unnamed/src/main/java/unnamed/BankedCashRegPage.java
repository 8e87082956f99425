/*
 * Renders the empty form for registering a bank lodgment, which posts to
 * Fin_BankedCashRegexec.jsp. A popup bank account picker fills the read-only account field. A
 * generated script callback then copies the chosen account's currency into a hidden BankCurrency
 * input and a label beside the amount. Element ids carry the prefix from getElementPrefix, so the
 * callback name and the picker targets match the ids written in the same markup.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_BankedCashReg", urlPatterns =
{
    "/Fin_BankedCashReg",
    "/Fin_BankedCashReg.jsp",
    "/Fin_BankedCashReg.php"
})
public class BankedCashRegPage extends BaseServlet
{

    @Override
    @SneakyThrows
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session)
    {
        String stmt = "";
        String DName = getElementPrefix(request);// prefix for element ids on this page

        PrintWriter out;
        out = response.getWriter();
        initResponse(request, response);
        loadSession(request, response, session, db);
        // This is the same permission 8 check the registration handler performs on submit.
        checkPermission(request, response, session, db, "8", true);
        initForm(request, response);
        writeHeader(request, response, session, db);

        // The session's pending messages and errors are written under the heading, before the
        // form.
        write(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span>Register Bank Lodgement</h1>\n");
        writeMessages(request, response, session);
        writeErrors(request, response, session);

        // The form posts each field under the name the registration handler reads.
        write(out, " <form method=\"post\" responseMode=\"2\" style=\"text-align:right\" action=\"Fin_BankedCashRegexec.jsp\" >\n");
        // The token written here is what the handler's verifyFormToken checks before it reads any
        // field.
        writeFormToken(request, response);
        // Without permission 76 the date label is hidden, and the handler uses today's date
        // whatever is posted.
        write(out, "<label style='" + (session.hasPermission("76") ? "" : "display:none;") + "' >Date Deposited:\n");
        writeDateInput(request, response, "DateDeposited");
        // The account field is filled by the bankaccountpicker popup, which names the prefixed
        // bankaccselectcallback defined below and the bankaccinfo span. The callback takes the
        // picked row's td cells. For each of BankCurrency and BankCurrency1 that exists, an input
        // gets cell 6's text and any other element gets cell 1 as HTML. So the hidden input gets
        // cell 6 and the label span gets cell 1. BankCurrency posts the text NULL until an account
        // is picked.
        write(out, "                    </label>\n                \n                    \n                 <label>Bank Account ID:\n                 <input name=\"BankAccID\" class=\"valid PopupControl\" popupclass=\"bankaccountpicker\" setaltdata=\"1\" altdata=\"#" + DName + "bankaccinfo\" popupcallback=\"" + DName + "bankaccselectcallback\" errmsg=\"Select the Bank Account\" type=\"text\" id=\"" + DName + "BankAccID\" readonly=\"readonly\" size=\"10\" />\n"
                + "                <br/>\n"
                + "                <span id=\"" + DName + "bankaccinfo\"></span>\n"
                + "              \n"
                + "               </label>\n"
                + "              \n"
                + "               <label>Bank Branch:\n"
                + "              <input name=\"BankBranch\" type=\"text\"  />\n"
                + "                </label>\n"
                + "  \n"
                + " <label>RefNo(Teller No):\n"
                + "              <input name=\"RefNo\" type=\"text\"   class=\"valid\" errmsg=\"Enter the Transaction Reference Number( Teller No, check no etc)\"/>\n"
                + "                </label>\n"
                + "  \n"
                + "              <label>Amount: <span id=\"" + DName + "BankCurrency1\"></span> \n"
                + "              <input name=\"Amount\" type=\"text\"   class=\"valid numeric\" errmsg=\"Enter the Amount in the Bank Account\\\'s specified currency\"/>\n"
                + "                  <input name=\"BankCurrency\" type=\"hidden\" value=\"NULL\" id=\"" + DName + "BankCurrency\" />\n"
                + "                </label>\n"
                + "                \n"
                + "                \n"
                + " <label>Depositor:\n"
                + "              <input name=\"Depositor\" type=\"text\"  class=\"valid\" errmsg=\"Enter the Name of the depositor\" />\n"
                + "                </label>\n"
                + "                  \n"
                + "                <label>\n"
                + "                Notes(Max. 250 characters)\n"
                + "                <textarea maxlength=\"250\"  name=\"Notes\" rows=\"2\" style=\"width:80%;\" ></textarea>\n"
                + "              </label>\n"
                + "                \n"
                + "             \n"
                + "<label>Optionally attach this record to " + session.getUserLabel() + "-Account:"
                + "\t<input name=\"UserID\" class=\"PopupControl\" value=\"" + (session.getUserId()) + "\" popupclass=\"userpicker2\" setaltdata=\"1\" altdata=\"#" + DName + "userinfo\"  type=\"text\" id=\"" + DName + "UserID\"  readonly=\"readonly\"/>"
                + "   <br/>"
                + "   <span id=\"" + DName + "userinfo\"></span>"
                + "    </label>"
                + "             \n"
                + "             \n"
                + "                <div class=\"center\"  >\n"
                + "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n"
                + "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "                </div>\n"
                + "            </form>\n"
                + "<script type=\"text/javascript\">\n"
                + " function " + DName + "bankaccselectcallback(trobj)\n" + "{\n"
                + "\t\t\t\t\t\t\t\t \n"
                + "\t\t\t\t\t\t\t\t \tchildren=$(trobj).children(\"td\");\n"
                + "//alert([0].innerHTML+\"\");\n"
                + "\t\t   if($$('" + DName + "BankCurrency'))\n"
                + "\t\t  {\n"
                + "\t\t   if($$('" + DName + "BankCurrency').tagName.toLowerCase()==\"input\") $$('" + DName + "BankCurrency').value = children[6].innerHTML;\n"
                + "\t\t   else $$('" + DName + "BankCurrency').innerHTML = children[1].innerHTML;\n"
                + "\t\t  }\n"
                + "\t\t   if($$('" + DName + "BankCurrency1'))\n"
                + "\t\t  {\n"
                + "\t\t \n"
                + "\t\t   if($$('" + DName + "BankCurrency1').tagName.toLowerCase()==\"input\") $$('" + DName + "BankCurrency1').value = children[6].innerHTML;\n"
                + "\t\t   \telse $$('" + DName + "BankCurrency1').innerHTML = children[1].innerHTML;\n"
                + "\t\t  }\n"
                + "\t\t\n"
                + "\t\t\t\t\t\t\t\t \n"
                + "\t\t\t\t\t\t\t\t}\n"
                + "</script>\n"
        );
        // The footer closes the page after the form and its script.
        writeFooter(request, response, session, db);
    }

    @Override
    public String getServletInfo()
    {
        return "Servlet/Page Fin_BankedCashReg";
    }
}
