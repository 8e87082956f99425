/*
 * Records a fund added to a user's petty-cash account and renders the entry form. On a post
 * carrying save, the input is checked and a Type 1 pettycashitem is inserted. The new item holds
 * the new running balance and a link to the account's previous last item, and the pettycash row is
 * then moved forward to point at it. The fund is handed to the expense registration page inside
 * the open transaction before the commit, after which the user is notified and an audit line is
 * kept. The form is written on every request, whether or not a save ran.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(
	name = "Fin_PettyCashAddFund",
	urlPatterns = { "/Fin_PettyCashAddFund", "/Fin_PettyCashAddFund.jsp", "/Fin_PettyCashAddFund.php" }
)
public class PettyCashAddFund extends BaseServlet {

    @Override
    @SneakyThrows
    public void renderPage(HttpServletRequest req, HttpServletResponse res, DatabaseConnection db, UserSession session) {
        String empty = "";
        String prefix = requestPrefix(req);
        PrintWriter writer = res.getWriter();
        setupPage(req, res);
        loadSettings(req, res, session, db);
        checkPrivilege(req, res, session, db, "500", true);
        // Only a post with the save parameter changes data; any other request just gets the empty
        // form.
        if (isPresent(getParam(req, "save"))) {
            try {
                prepareSave(req, res);
                String incdate = getStringParam(req, "Date");
                int uid = getIntParam(req, "UserID");
                double amt = getDoubleParam(req, "Amount");
                String purpose = getStringParam(req, "Purpose1");
                String itemcatid = getStringParam(req, "CategoryID");
                String subcatid = getStringParam(req, "SubCategoryID");
                // A UserID of 0 is refused before any SQL runs, so no account row is created for
                // it.
                if (uid == 0) {
                    throw new Exception(session.getUserLabel() + "-ID  not provided");
                }
                // The amount must be present and greater than zero, so both 0 and -5 are refused.
                if (isMissing(Double.valueOf(amt)) || amt <= 0) {
                    throw new Exception(" Amount   not provided");
                }
                // A category without a subcategory is refused. With no category at all, both are
                // stored as 0, so CategoryID empty and SubCategoryID 5 end up as 0 and 0.
                if (isEmptyValue(subcatid) && hasValue(itemcatid)) {
                    throw new Exception("Category Selected but the corresponding subcategry not selected");
                }
                if (isEmptyValue(itemcatid)) {
                    subcatid = "0";
                    itemcatid = "0";
                }
                // insert ignore makes sure the user has a pettycash row and leaves an existing row
                // untouched. It runs before the transaction begins, so the select below finds a
                // row to read with next.
                db.executeUpdate2("insert ignore into `pettycash` set `UserID`=" + uid + "");
                db.begin();
                // The balance and LTID read here become the new item's running balance and its
                // back link.
                QueryResult qrg =
                    db.executeQuery2(
                        "select `CurrentBal`,`LTID` from  `pettycash` where `UserID`=" +
                        uid +
                        ""
                    );
                qrg.next();
                double currentbal = qrg.getDouble("CurrentBal");
                int ltid = qrg.getInt("LTID");
                // The new item stores CurrentBal as the old balance plus the amount, so a balance
                // of 200 with an amount of 50 is recorded as 250. Its LTID is the account's
                // previous last item, which chains each item back to the one before it. Text
                // values go through sqlText, and the purpose is prefixed with the acting user's ID
                // and name.
                db.executeUpdate2(
                    "insert into  `pettycashitem`  set   `ID` =seq_next_val('pettycashitem') ," +
                    "`UserID` ='" +
                    uid +
                    "'" +
                    " ,`DateTime`=now()" +
                    " ,`DateTime_`=now()" +
                    " ,`Date`='" +
                    sqlText(incdate) +
                    "'" +
                    " ,`LocationID` ='" +
                    session.getLocationId() +
                    "'" +
                    " ,`Type` =1" +
                    " ,`Amount`='" +
                    (amt) +
                    "'" +
                    " ,`Currency` ='" +
                    session.getCurrencyId() +
                    "'" +
                    " ,`Purpose` ='" +
                    "Fund added by " +
                    session.getUserId() +
                    " " +
                    sqlText(session.getFullName()) +
                    " :" +
                    sqlText(purpose) +
                    "'" +
                    " ,`CategoryID`='" +
                    sqlText(itemcatid) +
                    "'" +
                    " ,`SubCategoryID` ='" +
                    sqlText(subcatid) +
                    "'" +
                    " ,`ToGCRate` =1" +
                    " ,`LTID`='" +
                    ltid +
                    "'" +
                    " ,`CurrentBal`=" +
                    (currentbal + amt) +
                    " "
                );
                // The sequence value just drawn for the new item replaces ltid, so the account row
                // below points at the new item as its latest.
                ltid = db.getLastSequenceValue();
                // The account balance is raised in SQL from its stored value rather than from the
                // value read above, and LTID is set to the new item.
                db.executeUpdate2(
                    "update `pettycash` set `LastTransDate`=now()," +
                    "`CurrentBal`=`CurrentBal`+" +
                    (amt) +
                    " ,`LTID`=" +
                    (ltid) +
                    " where `UserID`=" +
                    uid +
                    ""
                );
                // These attributes describe the fund to the expense registration page, with a rate
                // of 1 and the session currency.
                req.setAttribute("ToGCRate", 1);
                req.setAttribute("Currency", session.getCurrencyId());
                req.setAttribute(
                    "Beneficiary",
                    "" + session.getUserLabel() + " " + uid + "-Petty Cash"
                );
                req.setAttribute(
                    "Purpose",
                    "Fund added to Petty Cash account for " +
                    session.getUserLabel() +
                    ": " +
                    uid +
                    " for " +
                    purpose
                );
                req.setAttribute("DateTime", today());
                req.setAttribute("ignoreprivilgeasitscalledfrommodule", true);
                // TransactionCommit is set to false before forwarding; the commit for this save is
                // issued here by commitOrRollback after the forward returns.
                req.setAttribute("TransactionCommit", false);
                forward(req, new ResponseWrapper(res), db, "/Fin_ExpensesRegexec.jsp");
                // The forwarded page reports its outcome in TransactionSuccess. A false value
                // stops the save through fail, which the catch below turns into a session error.
                boolean transfued = (Boolean) req.getAttribute("TransactionSuccess");
                if (!transfued) {
                    fail("Transfered Execution For Expense Registration Failed");
                }
                logMessage(session, "Transaction Status:" + transfued);
                if (!db.commitOrRollback()) {
                    recordError(db.getLastError());
                }
                // The notification is queued after the commit and points the user at the
                // petty-cash ledger page.
                db.executeUpdate2(
                    "insert into `notificationqueue` set `UserID`=" +
                    (uid) +
                    "" +
                    ",`Message`='" +
                    session.getExpenseLabel() +
                    " " +
                    amt +
                    " added to your petty cash account by " +
                    session.getUserId() +
                    " " +
                    sqlText(session.getFullName()) +
                    " for " +
                    sqlText(purpose) +
                    "'" +
                    ",`DetailsLink`='" +
                    "Fin_PettyCashLedger.php" +
                    "'"
                );
                logAudit(
                    req,
                    session,
                    db,
                    "Added" +
                    session.getCurrencySymbol() +
                    " " +
                    amt +
                    " to Petty Cash account for " +
                    session.getUserLabel() +
                    ": " +
                    uid +
                    " for  " +
                    purpose
                );
                session.setMessage(
                    session.getCurrencySymbol() +
                    " " +
                    amt +
                    " Added to Petty Cash account for " +
                    session.getUserLabel() +
                    ": " +
                    uid +
                    "  for " +
                    purpose
                );
            } catch (Exception myex) {
                // Any failure, including the validation messages above, is shown as the session
                // error in place of the success message.
                session.setError(myex.getMessage());
            }
            // Written after the save attempt whether it succeeded or failed.
            writeAccountFilter(writer, session, db, null);
        }
        writeNavigation(req, res);
        writeHeader(req, res, session, db);
        writeText(
            writer,
            "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span>Add Funds To Petty Cash Account</h1>\n"
        );
        writeSubHeader(req, res, session);
        writeFooterInfo(req, res, session);
        // The form posts back to this page, and the save branch reads the date, amount, category,
        // subcategory and purpose fields under the names written here.
        writeText(
            writer,
            "  <form method=\"post\"   class=\"right\" responseMode=\"2\" action=\"Fin_PettyCashAddFund.jsp\" >\n"
        );
        writeFormStart(req, res);
        // The UserID field is read-only and is filled by the user picker popup, which also fills
        // the prefixed userinfo span.
        writeText(
            writer,
            "                  <label>" +
            session.getUserLabel() +
            "-ID:\n" +
            "                  <input value=\"\" id=\"" +
            prefix +
            "UserID\" class=\"PopupControl valid\" errmsg=\"Select a " +
            session.getUserLabel() +
            "\" popupclass=\"userpicker2\" setaltdata=\"1\" altdata=\"#" +
            prefix +
            "userinfo\"  name=\"UserID\" readonly=\"readonly\" type=\"text\"  />\n" +
            "                  <br/>\n" +
            "                   <span id=\"" +
            prefix +
            "userinfo\"></span>\n" +
            "                    </label>\n" +
            "            \t<label>Date :\n"
        );
        writeDateField(req, res, "Date", "Select the date ");
        // Changing the category reloads the prefixed SubCategoryID list from the subcategory
        // getter for the chosen value, then fires its combochange.
        writeText(
            writer,
            "                    </label>\n                  <label>Amount:" +
            session.getCurrencySymbol() +
            "\n" +
            "                  <input name=\"Amount\" errmsg=\"Enter the amount\" type=\"text\"  class=\"valid numeric\" />\n" +
            "                    </label>\n" +
            "               <label>Source of fund: <select id=\"" +
            prefix +
            "FundFrom\"   name=\"FundFrom\" >\n" +
            "                 <option value=\"0\" selected>From Cash</option>\n" +
            "                 <option value=\"1\" >From Bank</option>\n" +
            "               </select>\n" +
            "                </label>\n" +
            "   <label>Expense Category: <select name=\"CategoryID\" id=\"" +
            prefix +
            "CategoryID\"\n" +
            "  \n" +
            "onchange=\"getXML('#" +
            prefix +
            "SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?scriptname=" +
            prefix +
            "&CategoryID='+this.value,'Fin_ExpensesSubCategoryCombo.xsl',function(){$('#" +
            prefix +
            "SubCategoryID').combochange();});\"\n" +
            "  >\n" +
            "                       \n" +
            "                       \n" +
            "                       </select>\n"
        );
        writeCategoryCombo(writer, prefix, 1);
        // The category select starts empty and is filled 250 milliseconds after the page loads, by
        // a script that calls the category getter.
        writeText(
            writer,
            "                       <script>\n                                      setTimeout( function () {       getXML('#" +
            prefix +
            "CategoryID','Fin_ExpensesCategorygetter.jsp?scriptname=" +
            prefix +
            "','Fin_ExpensesCategoryCombo.xsl');}, 250 );\n                                             </script>\n                        </label>\n" +
            "\n" +
            "<label>Expense SubCategory\n" +
            "<select name=\"SubCategoryID\" id=\"" +
            prefix +
            "SubCategoryID\" ></select>\n"
        );
        writeCategoryCombo(writer, prefix, 2);
        // Purpose is capped at 100 characters in the browser and is posted as Purpose1, the name
        // the save branch reads.
        writeText(
            writer,
            "\n</label>\n                    <label>\n                   Purpose:\n                    <textarea maxlength=\"100\"  errmsg=\"Enter the purpose\" name=\"Purpose1\" rows=\"3\" style=\"width:80%;\" ></textarea>\n                  </label>\n                    \n"
        );
        writeText(
            writer,
            "                    \n" +
            "                 \n\n" +
            "                    <div class=\"center\"  >\n" +
            "                    <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"   />\n" +
            "                    <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n" +
            "                    </div>\n" +
            "                </form>\n"
        );
        finishPage(req, res, session, db);
    }

    
    // Escapes text for a single-quoted SQL literal by doubling each backslash and each single
    // quote, so O'Brien becomes O''Brien and a\b becomes a\\b. Null is returned as null.
    private static String sqlText(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_PettyCashAddFund";
    }

}
