/*
 * Applies an edit to an existing bank lodgment inside one database transaction. The handler locks
 * the stored lodgment through the same edit-limit lookup the edit page uses. It adds the
 * difference between the new and the stored amount to the bank account balance and to the
 * lodgment's own running balance. It then walks the account's transaction chain from the newest
 * entry back to this lodgment, shifting each later entry's running balance by the same difference.
 * Daily balances are adjusted with opposite signs for the old and new values when the session
 * allows it, and any exception inside the try block becomes a session error.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_BankedCashEditexec", urlPatterns =
{
    "/Fin_BankedCashEditexec",
    "/Fin_BankedCashEditexec.jsp",
    "/Fin_BankedCashEditexec.php"
})
public class BankedCashEditExec extends BaseServlet
{

    @Override
    @SneakyThrows
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session)
    {
        String stmt = "";
        getElementPrefix(request);

        PrintWriter out;
        out = response.getWriter();
        initResponse(request, response);
        loadSession(request, response, session, db);
        // The session and permission checks run before the try block, so a failure here is not
        // turned into a session error by the catch below.
        checkPermission(request, response, session, db, "8", true);

        try
        {
            verifyFormToken(request, response);
            int ID = getFormInt(request, "BID");
            String Date = getFormParam(request, "DateDeposited");
            String DateOld = getFormParam(request, "DateDepositedOld");
            // Without permission 76 the posted date is ignored and the stored date echoed back by
            // the edit page is kept, so such users cannot move a lodgment to another day.
            if (!session.hasPermission("76"))
            {
                Date = DateOld;
            }
            String UserID = getFormParam(request, "UserID");
            String rn = getFormParam(request, "RefNo");
            String bb = getFormParam(request, "BankBranch");
            int bc = getFormInt(request, "BankCurrency");
            double amt = getFormDouble(request, "Amount");
            String dp = getFormParam(request, "Depositor");
            String Notes = getFormParam(request, "Notes");
            String bai = getFormParam(request, "BankAccID");
            double amtold = getFormDouble(request, "AmountOld");
            // This difference uses the posted old amount and is only provisional; it is recomputed
            // below from the locked row.
            double change = amt - amtold;

            if (isZeroOrEmpty(ID) || isEmpty(rn) || isEmpty(dp))
            {
                throw new Exception("Either ID, or RefNo or Depositor not provided");
            }
            // Rejects a deposit date later than today: isBefore(today(), Date) holds when today
            // comes before the given date.
            if (DateUtil.isBefore(today(), Date))
            {
                throw new Exception("Specified date is in the future");
            }


            // The begin call opens the transaction that commitOrRollback ends, so the balance,
            // chain and daily-balance updates below belong to one unit.
            db.begin();

            // the edit page's own check: a lodgment this user registered, within the edit time limit
            Map assoc = new HashMap();
            assoc.put("ID", ID + "");
            assoc.put("RegBy", session.getUserId() + "");
            assoc.put("Editable", "1");
            // The for update suffix locks the matched lodgment row, so the stored amount read next
            // cannot change before the balances are adjusted.
            QueryResult orig = db.executeQuery("SELECT " + SqlBuilder.buildBankedCashQuery(session.getSetting("BankTransRevertionLimit"), assoc) + " for update");
            if (db.countRows(orig) == 0)
            {
                fail("Bank Lodgment Item Not Found or Can only be edited by the " + session.getUserLabel() + " that registered it");
            }
            orig.next();
            // The account and old amount from the locked row replace the posted values, so the
            // difference rests on what is stored. Example: stored 100, posted 150, change = 150 -
            // 100 = 50.
            bai = orig.getString("BankAccID");
            amtold = orig.getDouble("Amount");
            change = amt - amtold;
            closeResultSet(orig);

            // Only a non-zero difference touches the account, and it is added to the current
            // balance rather than written as an absolute value. Example: CurrentBal 1000 with
            // change 50 becomes 1050.
            if (change != 0)
            {//do the adjustment
                stmt = "update `bankacc` set `CurrentBal`=`CurrentBal`+(" + (change) + ")   where  `ID`='" + sqlText(bai) + "'";
                db.executeUpdate(stmt);
            }


            // The edited lodgment's BCurrentBal is shifted by the same difference as the account,
            // so its running balance matches the new amount.
            stmt = "update `bankedcash`  set\t`UserID`='" + sqlText(UserID) + "' ,"
                    + "\t`DateDeposited`='" + sqlText(Date) + "' ,"
                    + "\t`Depositor`='" + sqlText(dp) + "' ,"
                    + "\t`Amount`='" + amt + "' ,"
                    + "\t`BCurrentBal`=`BCurrentBal`+(" + (change) + ") ,"
                    + "\t`RefNo`='" + sqlText(rn) + "'  ,"
                    + "\t`BankBranch`='" + sqlText(bb) + "' ,"
                    + "\t`Notes`='" + sqlText(Notes) + "' where `ID`=" + ID + "";
            db.executeUpdate(stmt);

            if (change != 0)
            {
                String table;
                QueryResult rset;
                int rid, rt;


                //first get the latest transaction of the account to jump into the chain
                stmt = "SELECT `BLTID`,`BLTType` from  `bankacc` where `ID`='" + sqlText(bai) + "'";
                rset = db.executeQuery(stmt);
                rset.next();
                rid = rset.getInt("BLTID");
                rt = rset.getInt("BLTType");
                closeResultSet(rset);
                // If the edited lodgment is itself the newest transaction, no later running
                // balances exist and nothing more is adjusted.
                if (rid == ID && rt == 5)
                {
                    //do nothing
                }
                else
                {// make adjustment till we loop back
                    rset = null;
                    // Walks back from the newest transaction, adding the difference to each row
                    // visited until the edited lodgment is reached. Example: change 50 and chain
                    // withdrawal 9 (type 6) to receipt 4 (type 2) to this lodgment (type 5): the
                    // withdrawal and the receipt each gain 50, and the loop stops on the lodgment.
                    do
                    {
                        table = "";
                        // BLTType: 2 receipt, 5 bank lodgment, 6 withdrawal, 8/9 transfer
                        switch (rt)
                        {
                            case 6:
                                table = "bankwithdraws";
                                break;
                            case 2:
                                table = "receipts";
                                break;
                            case 5:
                                table = "bankedcash";
                                break;
                            case 8:
                            case 9:
                                table = "banktransfers";
                                break;
                        }//switch

                        // The BankAccID condition keeps the walk on this account's rows; no match
                        // means the chain cannot be followed.
                        stmt = "select  `BLTID`,`BLTType` from `" + table + "` where `ID`=" + rid + " and `BankAccID`='" + sqlText(bai) + "'";
                        rset = db.executeQuery(stmt);
                        if (db.countRows(rset) > 0)
                        {//found record 
                        }
                        else
                        {
                            fail("Transaction Record(s) in chain not found");
                        }
                        rset.next();
                        // The link to the previous transaction is read before this row is updated,
                        // and then becomes the next step of the walk.
                        int nextRid = rset.getInt("BLTID");
                        int nextRt = rset.getInt("BLTType");
                        closeResultSet(rset);
                        stmt = "update `" + table + "` set `BCurrentBal`=`BCurrentBal`+(" + change + ") where `ID`=" + rid + " and `BankAccID`='" + sqlText(bai) + "'";
                        db.executeUpdate(stmt);
                        rid = nextRid;
                        rt = nextRt;
                    }
                    while (!(rid == ID && rt == 5));


                }//else

            }//if change


            // When enabled, the old amount on the old date is passed with factor 1 and the new
            // amount on the new date with factor -1. Factor -1 is the same sign the registration
            // uses, so the two calls carry opposite signs for the old and the new entry.
            if (session.isBBFBCDAllowed())
            {
                updateDailyBalance(request, response, db, session, 1, amtold, bc, DateOld, session.getLocationId());
                updateDailyBalance(request, response, db, session, -1, amt, bc, Date, session.getLocationId());
            }//if

            // A failed commit is reported through raiseError with the connection's last error.
            if (!db.commitOrRollback())
            {
                raiseError(db.getLastError());
            }
            logActivity(request, session, db, "Edited Bank Lodgment with ID:" + ID);
            logEvent(session, db, 16, "Edited Bank Lodgment with ID:" + ID);
            session.addMessage("Bank Lodgment with ID: \'" + ID + "\'  Successfully Updated");

        }
        catch (Exception ex)
        {
            session.addError(ex.getMessage());
        }

        // The result is written whether the edit succeeded or failed, carrying whatever messages
        // or errors were added to the session.
        writeResult(out, session, db, null);
    }

    // Prepares text for a single-quoted SQL literal by doubling each backslash and each single
    // quote. For example, it's becomes it''s. Null is returned as null, which string concatenation
    // writes as the word null.
    private static String sqlText(String value)
    {
        if (value == null)
        {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo()
    {
        return "Servlet/Page Fin_BankedCashEditexec";
    }
}
