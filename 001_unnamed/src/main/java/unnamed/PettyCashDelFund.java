/*
 * Cancels one petty-cash item, either an added fund (Type 1) or an expenditure, and repairs the
 * user's running balances. The item is loaded first and must still be inside the ExpenseEditLimit
 * window and belong to the right person. Without revertinvoice a confirmation form is shown; with
 * it, the item is deleted in a transaction. Each item stores the ID of the item before it in LTID,
 * and the pettycash row points at the latest. Removing an item therefore means correcting the
 * account balance and every later item's balance, then relinking the chain around the removed
 * entry.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(
	name = "Fin_PettyCashDelFund",
	urlPatterns = { "/Fin_PettyCashDelFund", "/Fin_PettyCashDelFund.jsp", "/Fin_PettyCashDelFund.php" }
)
public class PettyCashDelFund extends BaseServlet {

    @Override
    @SneakyThrows
    public void renderPage(HttpServletRequest req, HttpServletResponse res, DatabaseConnection db, UserSession session) {
        String empty = "";
        requestPrefix(req);
        PrintWriter writer = res.getWriter();
        setupPage(req, res);
        loadSettings(req, res, session, db);
        checkPrivileges(req, res, session, db, "500,502", true);
        // fullpage stays true unless the confirmation form is written, so after a revert or any
        // error a bare page shell is written at the end to show the session message.
        boolean fullpage = true;
        int id = 0;
        int uid = 0;
        try {
            id = getIntParam(req, "ID");
            // Editable is 1 when DateTime plus ExpenseEditLimit days is still at or after now.
            // With a limit of 7, an item made 3 days ago is editable and one made 10 days ago is
            // not.
            QueryResult qr =
                db.executeQuery2(
                    " select *, DATE_ADD(`DateTime`,INTERVAL " +
                    session.getSetting("ExpenseEditLimit") +
                    " DAY)>=NOW() as `Editable`" +
                    " from `pettycashitem` where  `ID`= '" +
                    (id) +
                    "'  "
                );
            if (!qr.next() || qr.getInt("Editable") == 0) {
                fail("Record not found or no longer editable");
            }
            int type = qr.getInt("Type");
            // Added funds require privilege 500, checked without stopping the page; any other type
            // can only be cancelled by the user who owns it.
            if (type == 1) {
                if (!checkPrivilege(req, res, session, db, "500", false)) {
                    fail("This petty-cash Added fund cannot be edited by you");
                }
            } else if (qr.getInt("UserID") != session.getUserId()) {
                fail("This petty-cash expense record  cannot be edited by you");
            }
            uid = qr.getInt("UserID");
            int ltid = qr.getInt("LTID");
            if (isPresent(getParam(req, "revertinvoice"))) {
                try {
                    prepareSave(req, res);
                    db.begin();
                    QueryResult qrg =
                        db.executeQuery2(
                            "select `CurrentBal`,`LTID` from  `pettycash` where `UserID`=" +
                            uid +
                            ""
                        );
                    qrg.next();
                    double currentbal = qrg.getDouble("CurrentBal");
                    int g_ltid = qrg.getInt("LTID");
                    // The stored amount is converted with the item's ToGCRate, so 100 at rate 1.5
                    // adjusts the balances by 150.
                    double tamt = qr.getDouble("Amount") * qr.getRate("ToGCRate");
                    // Removing a fund larger than the account's current balance is refused; with a
                    // balance of 300, a 500 fund cannot be reverted.
                    if (type == 1 && currentbal < tamt) {
                        throw new Exception("Some of the funds has already been used as expense");
                    }
                    db.executeUpdate2("delete from `pettycashitem` where `ID`=" + (id));
                    // Reverting a fund lowers the account balance and reverting an expense raises
                    // it. If the removed item was the account's latest, the account's LTID moves
                    // back to the item before it.
                    db.executeUpdate2(
                        "update `pettycash` set " +
                        (type == 1
                            ? " `CurrentBal`=`CurrentBal`-(" + tamt + ") "
                            : " `CurrentBal`=`CurrentBal`+(" + tamt + ") ") +
                        (g_ltid == id ? (",`LTID`='" + ltid + "'") : "") +
                        "where `UserID`=" +
                        uid +
                        ""
                    );
                    // Take the chain 9 to 7 to 5, with item 5 removed and its LTID equal to 3. The
                    // first pass adjusts item 9 and steps to 7. The second pass adjusts item 7,
                    // sees that its LTID is 5, sets it to 3 and stops, leaving 9 to 7 to 3. If a
                    // link is not found, fail ends the walk inside the try.
                    if (g_ltid != id) {
                        // Walk back along the chain of later transactions, adjusting each balance until the removed entry is reached
                        while (true) {
                            QueryResult qrg_ =
                                db.executeQuery2(
                                    "select  `LTID` from `pettycashitem` where `ID`=" +
                                    (g_ltid) +
                                    " and `UserID`=" +
                                    (uid)
                                );
                            if (db.countRows(qrg_) <= 0) {
                                fail("Transaction Record(s) in chain not found");
                            }
                            qrg_.next();
                            int g_ltid_ = qrg_.getInt("LTID");
                            closeResultSet(qrg_);
                            String sql =
                                (type == 1
                                    ? ("update `pettycashitem` set `CurrentBal`=`CurrentBal`-(" +
                                    tamt +
                                    ") where `ID`=" +
                                    (g_ltid) +
                                    " and `UserID`=" +
                                    (uid))
                                    : ("update `pettycashitem` set `CurrentBal`=`CurrentBal`+(" +
                                    tamt +
                                    ") where `ID`=" +
                                    (g_ltid) +
                                    " and `UserID`=" +
                                    (uid)));
                            db.executeUpdate2(sql);

                            if (id == g_ltid_) {
                                db.executeUpdate2(
                                    "update `pettycashitem` set `LTID`='" +
                                    ltid +
                                    "'  where `ID`=" +
                                    (g_ltid) +
                                    " and `UserID`=" +
                                    (uid)
                                );
                                break;
                            }
                            g_ltid = g_ltid_;
                        }
                    }
                    if (!db.commitOrRollback()) {
                        recordError(db.getLastError());
                    }
                    logAudit(
                        req,
                        session,
                        db,
                        "Canceld/Reverted  Petty Cash  Entry with ID: " +
                        id +
                        "  "
                    );
                    session.setMessage(
                        "Petty Cash  Entry with ID: " +
                        id +
                        " Canceled/Reverted"
                    );
                } catch (Exception ex) {
                    // The open transaction is rolled back before the error is shown, so a failure
                    // partway through the delete or the chain walk does not commit.
                    db.rollbackIfActive();
                    session.setError(ex.getMessage());
                }
            } else {
                writeHeader(req, res, session, db);
                writeText(
                    writer,
                    "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span>" +
                    (type == 1
                        ? "Cancel/Revert Petty-Cash Added Fund"
                        : "Cancel/Revert Petty-Cash Expenditure") +
                    "</h1>\n"
                );
                writeSubHeader(req, res, session);
                writeFooterInfo(req, res, session);
                writeText(
                    writer,
                    "  <form method=\"post\"   class=\" right " +
                    (session.sdiInterface ? "noformitevent" : "") +
                    "\"  dataType=\"html\" submitStatus=\"0\"  action=\"Fin_PettyCashDelFund.jsp\" >\n" +
                    "                   \n" +
                    "                  <label>ID: <input type=\"text\"  name=\"ID\" value=\"" +
                    id +
                    "\" readonly   /> </label>\n"
                );
                writeFormStart(req, res);
                // The expenditure date is shown only for Type 2 items.
                if (type == 2) {
                    writeText(
                        writer,
                        "<label>Date of Expenditure:" +
                        escapeXml(qr.getString("Date")) +
                        " </label>\n"
                    );
                }
                writeText(
                    writer,
                    "                  <label>" +
                    session.getUserLabel() +
                    "-ID:" +
                    qr.getInt("UserID") +
                    " </label>\n" +
                    "\n"
                );
                // The amount is shown in the item's own currency, before the rate conversion used
                // during the revert.
                writeText(
                    writer,
                    "                  <label>Amount:" +
                    session.getCurrencyName(qr.getInt("Currency")) +
                    " " +
                    qr.getDouble("Amount") +
                    "  </label>\n" +
                    "                  <label>Purpose:" +
                    escapeStoredText(qr.getString("Purpose")) +
                    "</label>\n" +
                    "                    <div class=\"center\"  >\n" +
                    "  <input  type=\"hidden\" name=\"revertinvoice\" value=\"1\"/>\n" +
                    " <input class=\"Button\" type=\"submit\" value=\"Cancel/Revert\"/>\n" +
                    "                    </div>\n" +
                    "                </form>\n"
                );
                finishPage(req, res, session, db);
                fullpage = false;
            }
        } catch (Exception e) {
            // Catches the not-found, not-editable and ownership failures that are raised before
            // any change is made.
            session.setError(e.getMessage());
        }
        if (fullpage) {
            writeHeader(req, res, session, db);
            writeSubHeader(req, res, session);
            writeFooterInfo(req, res, session);
            finishPage(req, res, session, db);
        }
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_PettyCashDelFund";
    }

}
