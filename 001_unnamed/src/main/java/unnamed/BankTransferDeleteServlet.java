/*
 * Shows a bank transfer's details with a revert button, or, when reverttrans is set, deletes that
 * transfer and its paired counterpart and repairs the account balances. The transfer is found
 * through a query built from the BankTransRevertionLimit setting with the ID and Editable=1 as
 * conditions. Users at a different location need level 1. Reverting runs in one database
 * transaction of two passes. Each pass deletes a transfer, adjusts the account's CurrentBal, then
 * walks the chain of entries linked by BLTID/BLTType back from the account's latest entry,
 * adjusting each later balance and relinking the entry that pointed at the removed transfer.
 * Exceptions roll back and become the session error, and the page frame is written unless the
 * detail form was output.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_BankTransferDel", urlPatterns = {"/Fin_BankTransferDel", "/Fin_BankTransferDel.jsp", "/Fin_BankTransferDel.php"})
public class BankTransferDeleteServlet extends BaseServlet
{
    @Override
    @SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session)
    {
        String title = "";
        prepareRequest(request);
        PrintWriter out = response.getWriter();
        checkAccess(request, response, session, db);
        checkActionPermission(request, response, session, db, "204", true);
        boolean writePage = true;

        try {
            // A non-positive ID goes to fail with the not-found message instead of being used as a
            // condition.
            int TRID = getIntParam(request, "ID");

            Map<String, String> tcond = new HashMap<>();

            if (TRID > 0) {
                tcond.put("ID", TRID + "");
            } else {
                fail("Transaction Record not found or no longer reverseable");
            }

            // Editable=1 restricts the lookup to rows still marked editable, on top of whatever
            // the revert-limit setting adds.
            tcond.put("Editable", "1");

            QueryResult TR = db.query("SELECT " + SqlBuilder.applyConditions(session.getSetting("BankTransRevertionLimit"), tcond));

            // Zero matching rows means the transfer is missing or outside the revert limit.
            if (db.countRows(TR) <= 0) {
                fail("Transaction Record not found or no longer reverseable");
            }

            TR.next();

            // A transfer at another location can be reverted only by a level 1 user; otherwise the
            // exception is caught below and shown as the error.
            if (TR.getInt("LocationID") != session.getLocationId()) {
                if (session.getLevel() != 1) {
                    throw new Exception("The transaction did not occur in your " + session.locationLabel() + " and you dont have the global privilege to Revert/Cancle It");
                }
            }

            final String revertTrans = getOptionalParam(request, "reverttrans");
            if (isTrue(revertTrans)) {
                int C = 0;
                int D = 0;
                int MaxLimit = 0;
                int BLT1L0 = -1;
                int Trans1 = TRID;
                int Trans2 = TR.getInt("INOUTID");

                int Effect = -1;
                int MaxDepth = -1;
                int BLT2L1 = -1;
                int BLT2L0 = -1;

                // Type 0 is the incoming side, so reverting it subtracts the amount (Effect -1),
                // and chain entries point at it with tag 8 while the counterpart uses 9. Type 1 is
                // the reverse. For example, reverting an incoming 100 lowers this account by 100,
                // and the second pass raises the counterpart's account by 100.
                if (TR.getInt("Type") == 0) {
                    Effect = -1;
                    BLT2L0 = 8;
                    BLT2L1 = 9;
                } else {
                    Effect = 1;
                    BLT2L0 = 9;
                    BLT2L1 = 8;
                }

                // MaxDepth is the BLTType tag that a chain entry must carry to be pointing at the
                // transfer being removed.
                MaxDepth = BLT2L0;
                // Both passes run inside this one transaction, so they commit or roll back
                // together.
                db.begin();

                // first pass reverts this transfer, second pass reverts its counterpart (INOUTID)
                for (int A = 0; A <= 1; A++) {
                    // The second pass flips the sign, switches to the counterpart ID and its tag,
                    // and reloads the counterpart row with the same conditions.
                    if (A == 1) {
                        Effect *= -1;
                        TRID = Trans2;
                        MaxDepth = BLT2L1;
                        Map<String, String> tcond1 = new HashMap<>();
                        if (TRID > 0) {
                            tcond1.put("ID", TRID + "");
                        }
                        tcond1.put("Editable", "1");
                        closeResultSet(TR);
                        TR = db.query("SELECT " + SqlBuilder.applyConditions(session.getSetting("BankTransRevertionLimit"), tcond1));
                        TR.next();
                    }
                    // The log text is built from the fetched row before the row is deleted.
                    String Clog = "Bank Transfer ID:" + TRID + " Date:" + TR.getString("DateTime") + " DateTransfered:" + TR.getString("DateTransfered") + " " + session.locationLabel() + ":" + TR.getInt(
                            "LocationID") + " Amount:" + session.formatCurrency(TR.getInt("Currency")) + " " + TR.getDouble("Amount") + " " + session.userLabel() + ":" + TR.getString(
                            "UserID") + " Notes:" + TR.getString("Notes");

                    db.update("delete from `banktransfers` where `ID`=" + TRID);

                    String AccID = TR.getString("BankAccID");
                    double amount = TR.getDouble("Amount");
                    // The removed transfer's own link is its predecessor in the chain; whatever
                    // pointed at the transfer is relinked to this.
                    int BLT1L0_ID = TR.getInt("BLTID");
                    int BLT1L0_TID = TR.getInt("BLTType");
                    // For example, with Effect -1 and amount 250, CurrentBal drops by 250.
                    db.update("update `bankacc` set `CurrentBal`=`CurrentBal`+(" + Effect + "*" + amount + ")" + "   where  `ID`='" + AccID + "'");

                    // The account's BLTID/BLTType point at its latest entry, where the walk
                    // starts.
                    QueryResult BT = db.query("SELECT `BLTID`,`BLTType` from  `bankacc` where `ID`=" + AccID);
                    BT.next();
                    int BLTL0 = BT.getInt("BLTID");
                    int BLTLT0 = BT.getInt("BLTType");

                    closeResultSet(BT);

                    // walk the balance chain from the latest entry back to the removed transfer,
                    // adjusting each later balance and relinking the entry that pointed to it
                    if (BLTL0 != TRID || BLTLT0 != MaxDepth) {
                        while (true) {
                            String Table = "";
                            // Uses the same type-to-table mapping as the statement.
                            switch (BLTLT0) {
                                case 2: {
                                    Table = "receipts";
                                    break;
                                }
                                case 5: {
                                    Table = "bankedcash";
                                    break;
                                }
                                case 6: {
                                    Table = "bankwithdraws";
                                    break;
                                }
                                case 8:
                                case 9: {
                                    Table = "banktransfers";
                                    break;
                                }
                            }

                            // Type 0 ends the chain, so the walk stops there without relinking if
                            // no entry pointing at the transfer was found.
                            if (BLTLT0 == 0) {
                                break;
                            }

                            // The entry's link is read before it is changed, so the walk can
                            // continue from it.
                            BT = db.query("select  `BLTID`,`BLTType` from `" + Table + "` where `ID`=" + BLTL0 + " and `BankAccID`=" + AccID);

                            // A broken chain aborts the whole revert.
                            if (db.countRows(BT) <= 0) {
                                fail("Transaction Record(s) in chain not found");
                            }

                            BT.next();
                            int BLTID_B = BT.getInt("BLTID");
                            int BLTType_B = BT.getInt("BLTType");

                            closeResultSet(BT);

                            // Each entry reached here lies after the removed transfer, so its
                            // stored balance included the transfer. For example, after removing an
                            // incoming 100, balances of 900 and 700 become 800 and 600.
                            db.update("update `" + Table + "` set `BCurrentBal`=" + "`BCurrentBal`" + "+(" + Effect + "*" + amount + ") where `ID`=" + BLTL0 + " and `BankAccID`=" + AccID);

                            // A match needs both the ID and the tag, because IDs from different
                            // tables can coincide. The matching entry takes over the removed
                            // transfer's predecessor link, which closes the gap.
                            if (TRID == BLTID_B && BLTType_B == MaxDepth) {
                                db.update("update `" + Table + "` set `BLTID`" + "=" + "'" + BLT1L0_ID + "',`BLTType`=" + "'" + BLT1L0_TID + "'  where `ID`=" + BLTL0 + " and `BankAccID`=" + AccID);
                                break;
                            }
                            // Steps one entry back along the chain.
                            BLTL0 = BLTID_B;
                            BLTLT0 = BLTType_B;
                        }
                    } else {
                        // When the removed transfer was the latest entry, no later balances exist,
                        // and only the account's head link moves to the predecessor.
                        db.update(
                                "update `bankacc` set `BLTID`" + "=" + "'" + BLT1L0_ID + "',`BLTType`=" + "'" + BLT1L0_TID + "'  where `ID`=" + AccID);
                    }

                    // A log entry is written for each of the two passes.
                    logTransaction(request, session, db, "Reverted Trans:" + Clog);
                    logEvent(session, db, 23, "Reverted Trans:" + Clog);
                }

                closeResultSet(TR);

                // If the commit fails, the last database error goes to reportError.
                if (!db.commitOrRollback()) {
                    reportError(db.getLastError());
                }

                session.setSuccess("Reverted Bank Transfer Transaction ID: " + Trans1 + " INOUT-ID: " + Trans2);
            } else {
                // The detail view reloads the row with the same conditions used for the existence
                // check.
                QueryResult TR_R = db.query("SELECT " + SqlBuilder.applyConditions(session.getSetting("BankTransRevertionLimit"), tcond));
                TR_R.next();
                writeHeader(request, response, session, db);
                writeHeaderLinks(request, response, session);
                writeMenu(request, response, session);
                writeLine(out, "<h2 class=\"redcolor underline\">Bank Transfer Transaction Details</h2>\n" + " <table class=\"oddeven\" >\n" + " \n" + "\n" + "\n" + "        \t\n"
                        + "                \n"
                        + "                <tr >\n"
                        + "                    <td>"
                        + " ID:"
                        + "</td>\n"
                        + "                    <td><span class=\"username\">  "
                        + " "
                        + TR_R.getString("ID")
                        + " "
                        + " </span></td>\n"
                        + "                  </tr>    \n"
                        + "              \n"
                        + "                <tr  >\n"
                        + "                <td>Amount:  </td>\n"
                        + "                <td><span class=\"username\">  "
                        + " "
                        + session.formatCurrency(TR_R.getInt("Currency"))
                        + " "
                        + formatAmount(TR_R.getDouble("Amount"))
                        + " "
                        + " </span></td>\n"
                        + "                </tr>\n"
                        + "                      \n"
                        + " \t\t\t       \n"
                        + "                <tr  >\n"
                        + "                <td>Date Transfered:"
                        + "</td>\n"
                        + "                <td> <span class=\"username\">  "
                        + " "
                        + TR_R.getString("DateTransfered")
                        + " "
                        + "</span></td>\n"
                        + "              </tr>    \n"
                        + "                \n"
                        + "                 <tr  >\n"
                        + "                <td>Date/Time Registered:"
                        + "</td>\n"
                        + "                <td> <span class=\"username\">  "
                        + " "
                        + TR_R.getString("DateTime")
                        + " "
                        + " </span>\n"
                        + "                </td>\n"
                        + "              </tr>     \n"
                        + "\t\t\t     \n"
                        + "    \n"
                        + "      <tr  >\n"
                        + "        <td>Location ID:\n"
                        + "        </td>\n"
                        + "        <td>\n"
                        + "         <span class=\"username\" > "
                        + " "
                        + TR_R.getString("LocationID")
                        + " "
                        + "</span>   \n"
                        + "        </td>\n"
                        + "      </tr>\n" + "\n"
                        + "                   \n"
                        + "  \n"
                        + "     \t      \n"
                        + "                <tr  >\n"
                        + "                <td>Registered By:"
                        + "\n"
                        + "                </td>\n"
                        + "                <td><span class=\"username\" > \n");
                // The registering user's name is looked up by the transfer's UserID.
                Map<String, String> ucond = new HashMap<>();
                ucond.put("UID", TR_R.getString("UserID"));
                QueryResult U = db.query("SELECT `FirstName`,`LastName`  , " + SqlBuilder.userQuery(ucond));
                U.next();
                writeLine(out, TR_R.getString("UserID") + "::" + U.getString("LastName") + " " + U.getString("FirstName"));
                closeResultSet(U);
                writeLine(out, "  </span> \n"
                        + "                </td>\n"
                        + "              </tr>\n"
                        + "              \n"
                        + "           \n"
                        + "                <tr  >\n" + "                <td>Notes:" + "\n" + "                </td>\n" + "                <td><span>  " + " " + TR_R.getString(
                                "Notes") + " "
                                + " </span>\n"
                                + "                </td>\n"
                                + "              </tr>\n"
                                + "            </table> \n");

                TR_R.close();
                closeResultSet(TR);

                // The form posts reverttrans=1 and the ID back to the .jsp path, so submitting it
                // takes the revert branch. The noformitevent class is set only when sdiInterface
                // is on.
                writeLine(out, "<form  method=\"post\" class=\"" + (session.sdiInterface ? "noformitevent" : "") + "\" action=\"Fin_BankTransferDel.jsp\" dataType=\"html\" " + "submitStatus=\"" + 0 + "\">\n" + "  <input  type=\"hidden\" name=\"reverttrans\" value=\"1\"/>\n" + " <input  type=\"hidden\" name=\"ID\" value=\"" + TRID + "\"/>\n" + " <input class=\"Button\" type=\"submit\" value=\"" + "Cancel/Revert" + "\"/>\n" + "</form>\n");
                // The frame was already written above the table, so the final block must not write
                // it again.
                writePage = false;
            }
        } catch (Exception ee) {
            // Any exception, including a failure in the second pass, reaches this rollback call,
            // and its message becomes the session error.
            db.rollbackIfActive();
            session.setError(ee.getMessage());
        }
        // Written for a completed revert and for errors, so the success or error message is shown
        // in the frame.
        if (writePage) {
            writeHeader(request, response, session, db);
            writeHeaderLinks(request, response, session);
            writeMenu(request, response, session);
            writeFooterIfBhtml(request, response, session, db);
        }
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_BankTransferDel";
    }
}
