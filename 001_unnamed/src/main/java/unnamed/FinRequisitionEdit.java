/*
 * Edits one pending requisition of the current user and redraws its form. When the request carries
 * a save value, the posted fields are written back with an update limited to that ID, the user's
 * own rows and Status 0, and the outcome is printed as a status. In every case the requisition is
 * then read again under the same limits. If none is found the user is redirected back; otherwise
 * the page prints a form prefilled from the row that posts back to Fin_RequisitionEdit.jsp.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_RequisitionEdit", urlPatterns = {"/Fin_RequisitionEdit", "/Fin_RequisitionEdit.jsp", "/Fin_RequisitionEdit.php"})
public class FinRequisitionEdit extends BaseServlet {

    @Override
    @SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
        String currencyCode = "";
        String fieldPrefix = getFieldPrefix(request);
        PrintWriter writer = response.getWriter();
        printHeader(request, response);
        loadPage(request, response, session, db);
        // Privilege code "56" is checked before either the save branch or the form runs.
        requirePrivilege(request, response, session, db, "56", true);
        if (isNotEmpty(getFormValue(request, "save"))) {
            try {
                validateInput(request, response);
                String ID = getParam(request, "ID");
                String Requester = getParam(request, "Requester");
                // Blank Requester and DeptID fall back to the session's full name and department,
                // so a form with those fields left empty still stores an owner.
                if (isEmpty(Requester)) {
                    Requester = session.getFullName();
                }
                String DeptID = getParam(request, "DeptID");
                if (isEmpty(DeptID)) {
                    DeptID = session.getDeptId() + "";
                }

                String DeadLine = getParam(request, "DeadLine");
                String Priority = getParam(request, "Priority");
                String Qty = getParam(request, "Qty");
                String Description = getParam(request, "Description");
                int Currency = getIntParam(request, "Currency");
                // A missing currency throws here, so nothing is updated and the message reaches
                // the user through the catch below.
                if (isMissing(Currency)) {
                    throw new Exception("Transaction Currency  not provided");
                }
                String UnitPrice = getParam(request, "UnitPrice");

                // The rate is taken from the session for the chosen currency at save time and
                // written as ToGCRate, replacing the one stored before.
                float ToGCRate = session.getRate(Currency);
                // The UserID and Status=0 conditions leave other users' requisitions and ones
                // already approved or cancelled untouched; such IDs simply match no row.
                db.executeUpdate("update `requisition`  set" + "`Currency`='" + Currency + "'," + " `ToGCRate`='" + ToGCRate + "',"
                        + " `Requester`='" + escapeLiteral(Requester) + "'," + " `DeptID`='" + escapeLiteral(DeptID) + "'," + "`DeadLine`='" + escapeLiteral(DeadLine) + "',\t"
                        + "`Priority`='" + escapeLiteral(Priority) + "' ," + "`Qty`='" + escapeLiteral(Qty) + "' ," + "`Description`='" + escapeLiteral(Description) + "' ,"
                        + "`UnitPrice`='" + escapeLiteral(UnitPrice) + "' " + " where `ID`='" + escapeLiteral(ID) + "' and  `UserID`='" + session.getUserId() + "' and  `Status`=0 ");

                logActivity(request, session, db, "Updated Requisition with ID:" + ID);
                session.setMessage("Specified Requisition with ID:" + ID + " Updated");
            } catch (Exception e) {
                session.setError(e.getMessage());
            }
            printStatus(writer, session, db, null);
        }

        // The ID is read again here because the form below is drawn after a save as well as on
        // first view.
        String ID = getIdParam(request, "ID") + "";

        // Uses the same user and Status=0 limits as the update, so a requisition approved between
        // views can no longer be opened.
        QueryResult rt = db.executeQuery("SELECT * FROM `requisition` where `UserID`='" + session.getUserId() + "' and `Status`=0 and `ID`=" + ID);
        rt.next();
        // An empty ID is taken to mean there is no editable row; the result is closed before abort
        // so it is not left open.
        if (isEmpty(rt.getString("ID"))) {
            session.setError("Requisition item not found or has been approved/canceled thus edit not allowed");
            redirectBack(request, response, session);
            rt.close();
            abort();
        }

        printFooter(request, response, session, db);
        write(writer, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span>Update  Requisition</h1>\n");
        printNav(request, response, session);
        printMenu(request, response, session);
        write(writer, " <form method=\"post\" responseMode=\"1\" style=\"text-align:right\" action=\"Fin_RequisitionEdit.jsp\" >\n");
        printForm(request, response);
        write(writer, " <label>Requisition ID: "
                + " \n              <input name=\"ID\"  type=\"text\"  value=\"" + rt.getString("ID") + "\"   readonly=\"readonly\"/>\n"
                + "                                     </label>\n"
                + "        \t<label>Request DeadLine:\n");
        writeDatePicker(request, response, "DeadLine", rt.getString("DeadLine"), "");
        write(writer, "                    </label>\n                \n                    \n                 <label>Priority: <select name=\"Priority\">\n                             <option value=\"2\"");
        // Options are listed Medium (2), Low (1), High (3); the stored Priority marks the matching
        // one, e.g. 3 selects High.
        if (rt.getInt("Priority") == 2) {
            write(writer, " selected=\" selected\"");
        }
        write(writer, "  >Medium</option>\n                             <option value=\"1\"");
        if (rt.getInt("Priority") == 1) {
            write(writer, " selected=\" selected\"");
        }
        write(writer, "  >Low</option>\n                             <option value=\"3\"");
        if (rt.getInt("Priority") == 3) {
            write(writer, " selected=\" selected\"");
        }


        // The stored description passes through escapeStoredText before it goes between the
        // textarea tags.
        write(writer, " >High</option>\n                             \n                           </select>\n                </label>\n "
                + "                <label>\n                *Description(Max. 200 characters)\n                <textarea maxlength=\"200\"  name=\"Description\" rows=\"3\" style=\"width:80%;\"  class=\"valid\" errmsg=\"Enter a description of this requisition\" >"
                + escapeStoredText(rt.getString("Description")) + "</textarea>\n"
                + "              </label>\n"
                + "                \n"
                + "                 \n");
        // The currency picker is preselected with the stored Currency, and the stored ToGCRate is
        // shown next to it.
        writeCurrencyPicker(writer, session, fieldPrefix, rt.getInt("Currency"));
        writeGcRate(writer, session, fieldPrefix, rt.getString("ToGCRate"));
        // The Qty, UnitPrice and Amount ids carry fieldPrefix, which the onblur handlers use to
        // find the other fields. Amount is computed from the row as integer Qty times UnitPrice,
        // e.g. 4 × 2.5 gives 10.0; it is read-only, and the save branch never reads it.
        write(writer, ""
                + "              \n               <label>Qty:\n              <input name=\"Qty\" type=\"text\" id=\"" + fieldPrefix + "Qty\" class=\"numeric\" value=\"" + rt.getString("Qty") + "\"  onblur=\"$$('" + fieldPrefix + "Amount').value=$$$('" + fieldPrefix + "UnitPrice')*this.value\" />\n"
                + "                </label>\n"
                + "  \n"
                + " <label>UnitPrice(Unit Cost):\n"
                + "              <input name=\"UnitPrice\" onblur=\"$$('" + fieldPrefix + "Amount').value=$$$('" + fieldPrefix + "Qty')*this.value\"  id=\"" + fieldPrefix + "UnitPrice\" type=\"text\"  value=\"" + rt.getString("UnitPrice") + "\"  class=\"valid numeric\" errmsg=\"Enter the unit price/unit cost of the request\"/>\n"
                + "                </label>\n"
                + "  \n"
                + "  \t\t\t\n"
                + "              <label>Amount:  \n"
                + "              <input name=\"Amount\" id=\"" + fieldPrefix + "Amount\" type=\"text\"  value=\"" + rt.getInt("Qty") * rt.getDouble("UnitPrice") + "\"   readonly=\"readonly\"/>\n"
                + "                                     </label>\n"
                + "            \n"
                + "          <label>Requester:<input value=\"" + escapeStoredText(rt.getString("Requester")) + "\" name=\"Requester\" type=\"text\"  maxlength=\"40\" class=\"valid1\" errmsg=\"Enter the Name of the beneficiary\" /></label>\n");
        // The department select starts on the stored DeptID.
        writeDeptSelectWithLabel(writer, session, fieldPrefix, rt.getString("DeptID"));

        write(writer, ""
                + "             \n"
                + "                <div class=\"center\"  >\n"
                + "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n"
                + "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "                </div>\n"
                + "            </form>\n");

        // Closed only after every field of the row has been written into the form.
        rt.close();

        printPageEnd(request, response, session, db);
    }

    // Doubles backslashes, then single quotes, e.g. a\b becomes a\\b and it's becomes it''s; null
    // is returned as null.
    private static String escapeLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_RequisitionEdit";
    }
}
