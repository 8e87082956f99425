/*
 * Shows the edit form for one bank lodgment, picked by the ID query parameter. The record is
 * loaded through SqlBuilder.buildBankedCashQuery with the current user as registrar and the
 * BankTransRevertionLimit setting, the same lookup the edit handler repeats under a row lock. The
 * form posts to Fin_BankedCashEditexec.jsp. It sends the stored date, amount and currency in
 * hidden fields, which the handler reads as the old values.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_BankedCashEdit", urlPatterns =
{
    "/Fin_BankedCashEdit",
    "/Fin_BankedCashEdit.jsp",
    "/Fin_BankedCashEdit.php"
})
public class BankedCashEditPage extends BaseServlet
{

    @Override
    @SneakyThrows
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session)
    {
        String stmt = "";
        String DName = getElementPrefix(request);// prefix for element ids on this page

        QueryResult record;
        PrintWriter out;
        out = response.getWriter();
        initResponse(request, response);
        loadSession(request, response, session, db);
        // This is the same permission 8 check the edit handler performs on submit.
        checkPermission(request, response, session, db, "8", true);
        // The raw ID text goes into the map unconverted; whether it matches a record is decided by
        // the built query.
        String ID = getQueryParam(request, "ID");

        stmt = " ";
        // values substituted into the configured edit time limit expression
        Map assoc = new HashMap();
        assoc.put("ID", ID + "");
        assoc.put("RegBy", session.getUserId() + "");
        assoc.put("Editable", "1");
        // The built text is everything after SELECT. Here it is read without a lock, while the
        // handler appends for update to the same text.
        stmt = SqlBuilder.buildBankedCashQuery(session.getSetting("BankTransRevertionLimit"), assoc);
        record = db.executeQuery("SELECT " + stmt);
        // A missing row and a row with an empty ID are both treated as not found, or as not
        // editable by this user.
        if (!record.next() || isEmpty(record.getString("ID")))
        {
            session.addError("Bank Lodgment Item Not Found or Can only be edited by the " + session.getUserLabel() + " that registered it");
            writeErrorPage(request, response, session);
            record.closeAll();
            stopProcessing();
        }

        // The header and the session's pending messages and errors are written before the form, so
        // they appear above it.
        writeHeader(request, response, session, db);
        write(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span>Edit Selected Bank Lodgment</h1>\n");
        writeMessages(request, response, session);
        writeErrors(request, response, session);

        // BID carries the record's ID to the handler, which rejects a zero or empty value.
        write(out, " <form method=\"post\"  responseMode=\"1\" style=\"text-align:right\" action=\"Fin_BankedCashEditexec.jsp\" >\n  "
                + "                <input type=\"hidden\" name=\"BID\" value=\"" + record.getString("ID") + "\"  />\n");
        // The token written here is what the handler's verifyFormToken checks before it reads any
        // field.
        writeFormToken(request, response);
        // Without permission 76 the date label is hidden with display:none, but the picker is
        // still emitted, so a date is still posted. The handler then replaces it with
        // DateDepositedOld.
        write(out, " <label style='" + (session.hasPermission("76") ? "" : "display:none;") + "'>Date Deposited:\n");
        writeDatePicker(request, response, "DateDeposited", record.getString("DateDeposited"), "");
        // DateDepositedOld keeps the stored date for the daily-balance call and for users without
        // permission 76. The bank account is read-only, and the handler takes the account from the
        // stored row anyway. Amount is prefilled with the stored amount, so submitting it
        // unchanged gives a zero difference and leaves every balance as it is.
        write(out, "                    </label>\n "
                + " <input type=\"hidden\" name=\"DateDepositedOld\" value=\"" + record.getString("DateDeposited") + "\" />\n"
                + "                \n"
                + "                    \n"
                + "                 <label>Bank Account ID:\n"
                + "               <input name=\"BankAccID\" type=\"text\"  class=\"valid\" errmsg=\"Select the Bank Account\" readonly=\"readonly\" size=\"10\" title=\"Bank Account Cannot be changed\" value=\"" + record.getString("BankAccID") + "\" />\n"
                + "              \n"
                + "               </label>\n"
                + "              \n"
                + "               <label>Bank Branch:\n"
                + "              <input name=\"BankBranch\" type=\"text\"  value=\"" + record.getString("BankBranch") + "\" />\n"
                + "                </label>\n"
                + "  \n"
                + " <label>RefNo(Teller No):\n"
                + "              <input name=\"RefNo\" type=\"text\"  class=\"valid\" errmsg=\"Enter the Transaction Reference Number( Teller No, check no etc)\"  value=\"" + record.getString("RefNo") + "\"/>\n"
                + "                </label>\n"
                + "  <input type=\"hidden\" name=\"BankCurrency\" value=\"" + record.getInt("Currency") + "\" />\n"
                + "  <input type=\"hidden\" name=\"AmountOld\" value=\"" + record.getDoubleValue("Amount") + "\" />\n"
                + "              <label>Amount:    " + session.getCurrencySymbol(record.getInt("Currency")) + "  \n"
                + "              <input name=\"Amount\" type=\"text\"  class=\"valid\" errmsg=\"Enter the Amount in the Bank Account\\\'s specified currency\"  value=\"" + record.getDoubleValue("Amount") + "\"/>\n"
                + "                </label>\n"
                + "                \n"
                + "                \n"
                + " <label>Depositor:\n"
                + "              <input name=\"Depositor\" type=\"text\" class=\"valid\" errmsg=\"Enter the Name of the depositor\"  value=\"" + record.getString("Depositor") + "\" />\n"
                + "                </label>\n"
                + "                  \n"
                + "                <label>\n"
                + "                Notes(Max. 100 characters)\n"
                + "                <textarea maxlength=\"100\"  name=\"Notes\" rows=\"2\" style=\"width:80%;\" > " + record.getString("Notes") + " </textarea>\n"
                + "              </label>\n"
                + "<label>" + session.getUserLabel() + "-Account attached to:"
                + "\t<input name=\"UserID\" class=\"PopupControl\" value=\"" + record.getString("UserID") + "\" popupclass=\"userpicker2\" setaltdata=\"1\" altdata=\"#" + DName + "userinfo\"  type=\"text\" id=\"" + DName + "UserID\"  readonly=\"readonly\"/>"
                + "   <br/>"
                + "   <span id=\"" + DName + "userinfo\"></span>"
                + "    </label>"
                + "                <div class=\"center\"  >\n"
                + "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n"
                + "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "                </div>\n"
                + "            </form>\n"
        );
        // The result is closed only after the last field has been read into the form.
        record.closeAll();
        writeFooter(request, response, session, db);
    }

    @Override
    public String getServletInfo()
    {
        return "Servlet/Page Fin_BankedCashEdit";
    }

}
