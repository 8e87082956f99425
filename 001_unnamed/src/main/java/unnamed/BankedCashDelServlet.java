/*
 * Reverts a bank lodgement held in the bankedcash table, or shows its details with a revert form,
 * for users who hold privilege "204". The record is loaded through buildBankedCashQuery limited to
 * Editable rows, and it must belong to the user's location unless the session user id is 1. On a
 * revert request, one database transaction deletes the row and subtracts its amount from the bank
 * account balance. It then follows the account's BLTID/BLTType links from the latest transaction
 * back to the lodgement, lowering each later running balance and relinking the successor to the
 * lodgement's predecessor. Any exception rolls back, stores its message as the session error and
 * falls through to the plain page shell.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Java Model For Page Fin_BankedCashDel
 */
@WebServlet(name = "Fin_BankedCashDel",
        urlPatterns =
        {
            "/Fin_BankedCashDel",
            "/Fin_BankedCashDel.jsp",
            "/Fin_BankedCashDel.php"
        })
public class BankedCashDelServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void renderPage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
         
         idPrefix(request);

         PrintWriter out = response.getWriter();
        
        verifySession(request, response, session, db);
        // Every path past this line needs privilege "204".
        requirePrivilege(request, response, session, db, "204", true);
         
        // SkipPage turns true only after the details page is written. A successful revert or an
        // error therefore ends in the plain header, menus and footer at the bottom.
        boolean SkipPage=false;
        try
        {
        // When ID is not positive no ID criterion is added, so the lookup can match any editable
        // record. The revert branch rejects that case before changing anything.
        int ID=  parseIntParam(request, "ID");

        Map QueryCriteria = new HashMap();
          
        if (ID > 0) {
            QueryCriteria.put("ID", ID + "");
        }
        
        // Editable "1", together with the revert-limit setting passed to the builder, limits the
        // lookup to records that can still be reverted.
        QueryCriteria.put("Editable", "1");
        QueryResult rslt = db.query("SELECT " + SqlBuilder.buildBankedCashQuery(session.getSetting("BankTransRevertionLimit"), QueryCriteria));
        int RowCount = db.countRows(rslt);
        if (RowCount <= 0) {
            fail(  "Transaction Record not found or no longer reverseable");
         
        }
        rslt.next();

       
        // The thrown message is caught below and shown as the session error. Session user id 1
        // skips this location check.
        if (rslt.getInt("LocationID") != session.getLocationId() && session.getUserId() != 1) {
            throw new Exception("The transaction did not occur in your " + session.getLocationLabel() + " and you dont have the global privilege to Revert/Cancle It");
        }
        if (isNotEmpty(rawParam(request, "reverttrans"))) {
            if (ID <= 0) {
                throw new Exception("Transaction Record not found or no longer reverseable");
            }
           
             
            // The delete and all balance and link updates that follow form one transaction,
            // finished by commitOrRollback or undone by the catch.
            db.begin();
            // The description is built from the record before the delete and is used for both logs
            // after the commit.
            String Details = "Bank Lodgement ID:" + ID + " Date:" + rslt.getString("DateTime") + " DateDeposited:" + rslt.getString("DateDeposited") +
                    " " + session.getLocationLabel() + ":" + rslt.getInt("LocationID") + " Amount:" +
                    session.getCurrencyCode(rslt.getInt("Currency")) + " " + rslt.getDouble("Amount") + " " + session.getUserLabel() + ":" + rslt.getString("UserID") +
                    " Notes:" + rslt.getString("Notes");
               
            db.update("delete from `bankedcash` where `ID`=" + ID);

            // These values are copied out now because rslt is closed and reused for the account
            // lookup.
            String BankAccID = rslt.getString("BankAccID");
            String DateDeposited = rslt.getString("DateDeposited");
            int Currency = rslt.getInt("Currency");
            double Amount = rslt.getDouble("Amount");
            int CurBLTID = rslt.getInt("BLTID");
            int CurBLTType = rslt.getInt("BLTType");
            int TransLocationID = rslt.getInt("LocationID");
             db.update("update `bankacc` set `CurrentBal`=`CurrentBal`-(" + Amount + ")   where  `ID`='" + BankAccID + "'");
                
                
            closeResultSet(rslt);
            // The account row's BLTID/BLTType name its latest transaction, where the chain walk
            // starts.
            rslt = db.query("SELECT `BLTID`,`BLTType` from  `bankacc` where `ID`=" + BankAccID);

            rslt.next();

            
            int LastBLTID = rslt.getInt("BLTID");
            int LastBLTType = rslt.getInt("BLTType");
            closeResultSet(rslt);
           
            // If the lodgement is itself the latest transaction, the else branch points the
            // account directly at the lodgement's predecessor. Otherwise the chain is walked.
            if ( LastBLTID != ID || LastBLTType != 5) 
            {
                // walk the account's transaction chain back to the removed lodgement,
                // taking its amount off each later running balance
                while (true) {
                    String TransTable = "";
                    // The type code selects the table that holds the linked row: 2 receipts, 5
                    // bankedcash, 6 bankwithdraws, 8 or 9 banktransfers. A type of 0 ends the
                    // walk.
                    switch (LastBLTType) 
                    {
                        case 2:
                            TransTable = "receipts";
                            break;
                        case 5:
                            TransTable = "bankedcash";
                            break;
                        case 6:
                            TransTable = "bankwithdraws";
                            break;
                        case 8:
                        case 9:
                            TransTable = "banktransfers";
                            break;
                    }
                    if (LastBLTType == 0) {
                        break;
                    }
                    // The lookup is limited to the same bank account, so only that account's chain
                    // is followed.
                    rslt = db.query("select  `BLTID`,`BLTType` from `" + TransTable + "` where `ID`=" + LastBLTID + " and `BankAccID`=" + BankAccID);
                    if ((db.countRows(rslt)) <= 0) {
                         
                        fail( "Transaction Record(s) in chain not found");
                    }
                    rslt.next();
                    int TempBLTID = rslt.getInt("BLTID");
                    int TempBLTType = rslt.getInt("BLTType");
                    closeResultSet(rslt);
                    // Each transaction visited comes after the lodgement, so its running balance
                    // drops by the lodgement amount. For example, for a chain of withdrawal, then
                    // receipt, then lodgement, both the withdrawal and the receipt lose the
                    // lodgement amount.
                    db.update("update `" + TransTable + "` set `BCurrentBal`=`BCurrentBal`-(" + Amount + ") where `ID`=" + LastBLTID + " and `BankAccID`=" + BankAccID);
                   
                    // The walk stops at the row whose link is the deleted lodgement (type 5). That
                    // row is relinked to the lodgement's own predecessor, which closes the gap.
                    if ( ID == TempBLTID && TempBLTType== 5)
                    {
                         db.update("update `" + TransTable + "` set `BLTID`='" + CurBLTID + "',`BLTType`='" + CurBLTType + "'  where `ID`=" + LastBLTID + " and `BankAccID`=" + BankAccID);
                      
                        
                        break;
                    } else {
                        LastBLTID = TempBLTID;
                        LastBLTType = TempBLTType;
                    }
                }
            } else {
                db.update("update `bankacc` set `BLTID`='" + CurBLTID + "',`BLTType`='" + CurBLTType + "'  where `ID`=" + BankAccID);
                        
            }
            
             // The daily balance is adjusted only when the session allows it, using the
             // lodgement's amount, currency, deposit date and location.
             if (session.isBBFBCDAllowed()) {
                updateDailyBalance( request, response,  db, session, 1,Amount,Currency, DateDeposited,  TransLocationID);
             }
            
            // A failed commit logs the database error and throws, so the catch stores the message
            // and no success logs are written.
            if (!db.commitOrRollback()) {
                logError(db.getLastError());
                throw new Exception("Transaction could not be reverted");
            }
              
         // Logging and the success message happen only after a commit.
         logTrans(request, session, db, "Reverted Trans:" + Details);
         logAction(session,  db, 23 , "Reverted Trans:" + Details);
         session.setSuccess( "Reverted Transaction: " + Details);  
        } else {

            // The lookup is run again with the same criteria to get a fresh result for display.
            closeResultSet(rslt);
            rslt = db.query("SELECT " + SqlBuilder.buildBankedCashQuery(session.getSetting("BankTransRevertionLimit"), QueryCriteria));

            rslt.next();
        	writeHeader(request, response, session, db);
            writeSideMenu(request, response, session);/*Write Side Menu*/
            writeTopMenu(request, response, session);/*Write Top Menu*/

            write(out,"<h2 class=\"redcolor underline\">Bank Lodgment Transaction Details</h2>\n"
                    + " <table class=\"oddeven\" >\n"
                    + " \n\n\n        \t\n"
                    + "                \n"
                    + "                <tr >\n"
                    + "                    <td> ID:</td>\n"
                    + "                    <td><span class=\"username\">   " + rslt.getString("ID") + "  </span></td>\n"
                    + "                  </tr>    \n"
                    + "              \n"
                    + "                <tr  >\n"
                    + "                <td>Amount:  </td>\n"
                    + "                <td><span class=\"username\">   " + session.getCurrencyCode(rslt.getInt("Currency")) + " " + formatAmount(rslt.getDouble("Amount")) + "  </span></td>\n"
                    + "                </tr>\n"
                    + "                      \n"
                    + " \t\t\t       \n"
                    + "                <tr  >\n"
                    + "                <td>Date Lodgment:</td>\n"
                    + "                <td> <span class=\"username\">   " + rslt.getString("DateDeposited") + " </span></td>\n"
                    + "              </tr>    \n"
                    + "                \n"
                    + "                 <tr  >\n"
                    + "                <td>Date/Time Registered:</td>\n"
                    + "                <td> <span class=\"username\">   " + rslt.getString("DateTime") + "  </span>\n"
                    + "                </td>\n"
                    + "              </tr>     \n"
                    + "\t\t\t     \n"
                    + "    \n"
                    + "      <tr  >\n"
                    + "        <td>Location ID:\n"
                    + "        </td>\n"
                    + "        <td>\n"
                    + "         <span class=\"username\" >  " + rslt.getString("LocationID") + " </span>   \n"
                    + "        </td>\n"
                    + "      </tr>\n"
                    + "\n"
                    + "                   \n"
                    + "  \n"
                    + "     \t      \n"
                    + "                <tr  >\n"
                    + "                <td>Registered By:\n"
                    + "                </td>\n"
                    + "                <td><span class=\"username\" > \n");

            // A new criteria map looks up the registering user's name, which is escaped before
            // output.
            QueryCriteria = new HashMap();
            QueryCriteria.put("UID", rslt.getString("UserID"));
            QueryResult rsUser = db.query("SELECT `FirstName`,`LastName`  , " + SqlBuilder.usersQuery(QueryCriteria));
            rsUser.next();
             write(out,rslt.getString("UserID") + "::" + escapeXml(rsUser.getString("LastName")) + " " + escapeXml(rsUser.getString("FirstName")));
            closeResultSet(rsUser);
            write(out,"  </span> \n"
                    + "                </td>\n"
                    + "              </tr>\n"
                    + "              \n"
                    + "           \n"
                    + "                <tr  >\n"
                    + "                <td>Notes:\n"
                    + "                </td>\n"
                    + "                <td><span>   " + rslt.getString("Notes") + "  </span>\n"
                    + "                </td>\n"
                    + "              </tr>\n"
                    + "            </table> \n");
            rslt.close();
            // Submitting this form posts reverttrans=1 and the ID back to this page, which takes
            // the revert branch. The noformitevent class is added only for the sdiInterface
            // session.
            write(out,"<form  method=\"post\" class=\"" + ((session.sdiInterface) ? "noformitevent" : "")
                    + "\" action=\"Fin_BankedCashDel.jsp\" dataType=\"html\" submitStatus=\"0\">\n"
                    + "  <input  type=\"hidden\" name=\"reverttrans\" value=\"1\"/>\n"
                    + " <input  type=\"hidden\" name=\"ID\" value=\"" + ID + "\"/>\n"
                    + " <input class=\"Button\" type=\"submit\" value=\"Cancel/Revert\"/>\n"
                    + " <a href=\"Fin_BankedCashEdit.jsp?ID=" + ID + "\" onclick=\"loadChild(this); return false\">Edit</a>\n"
                    + "</form>\n");
            SkipPage = true;
        }
     
        }catch(Exception e)
        {
           // Any partial updates from an open transaction are rolled back before the message is
           // stored.
           db.rollbackIfActive();
           session.setError(e.getMessage());
        }
        if(!SkipPage)
        {
           writeHeader(request, response, session, db);
            writeSideMenu(request, response, session);/*Write Side Menu*/
            writeTopMenu(request, response, session);/*Write Top Menu*/
            writeFooterIfBhtml(request, response, session, db);
        }
        
      
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_BankedCashDel";
    }
}
