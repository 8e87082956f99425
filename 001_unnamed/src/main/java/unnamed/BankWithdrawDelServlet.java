/*
 * Shows one bank withdrawal and, when the form posts back, reverts it by deleting the row and
 * repairing balances. The withdrawal is loaded through SqlBuilder.bankWithdrawQuery with Editable
 * set, and the location is checked against the session. When reverttrans is present, a single
 * database transaction adds the amount back to the bank account. It then walks the account's
 * linked chain (each row's BLTID/BLTType points to the transaction before it, and the account
 * holds the latest) to raise the running balance of every newer row and unlink the withdrawal.
 * Otherwise a detail table is printed with a form that posts reverttrans back to this page.
 * Exceptions become session errors, and the proceed flag decides whether the page chrome is drawn
 * at the end.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_BankWithdrawDel", urlPatterns = {"/Fin_BankWithdrawDel", "/Fin_BankWithdrawDel.jsp", "/Fin_BankWithdrawDel.php"})
public class BankWithdrawDelServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbCon, UserSession userSession) {
        String action = "";
        prepareRequest(request);


        PrintWriter out = response.getWriter();
       
         renderHeader(request,response,userSession,dbCon);

        String areaCode = "204";
       String sql = "";
       
        int proceed = 1;

        // Access for area "204" is checked before the record is read.
        requireAccess(request, response, userSession, dbCon, areaCode, true);

       
        try {

            
                int bID = getIntParam(request, "ID");
                // Non-positive or missing IDs are rejected before any query, with the same message
                // used for records that cannot be reverted.
                if (bID <= 0) {
                    throw new Exception("Transaction Record not found or no longer reverseable");
                }
               
                 Map trMap = new HashMap();    
                if (bID > 0) {
                    trMap.put("ID", bID + "");
                }
              
                // Editable is always set, and the revert limit setting is passed in, so the
                // builder decides which rows are still eligible; zero rows is reported as not
                // found or no longer reversible.
                trMap.put("Editable","1") ;  
                
               sql = "SELECT "+SqlBuilder.bankWithdrawQuery(userSession.getSetting("BankTransRevertionLimit"), trMap);
                QueryResult bTrans = dbCon.executeQuery(sql);
                int rowCount = dbCon.countRows(bTrans);
                if (rowCount <= 0) {
                    closeResultSet(bTrans);
                    fail("Transaction Record not found or no longer reverseable");
                }
                // Only the first row is used; every later field read comes from it.
                bTrans.next();
                // A withdrawal recorded at another location may only be reverted by user id 1;
                // anyone else gets an error before anything is changed.
                if (bTrans.getInt("LocationID") != userSession.getLocationId() && userSession.getUserId() != 1) {
                    closeResultSet(bTrans);
                    throw new Exception("The transaction did not occur in your " + userSession.getLocationLabel() + " and you dont have the global privilege to Revert/Cancle It");
                }

                if (isNotEmpty(getParam(request, "reverttrans"))) {

                    dbCon.begin();

                    // The description is built while the result set is still open, because it is
                    // reused for the audit entry, the event and the user message after the row is
                    // gone.
                    String transDesc = "Bank Withdrawal ID:" + bID + " Date:" + bTrans.getString("DateTime") + " DateWithDrawn:" + bTrans.getString("DateWithDrawn") + " " + userSession.getLocationLabel() + ":" + bTrans.getInt("LocationID") + " Amount:" + userSession.formatCurrency(bTrans.getInt("Currency")) + " " + bTrans.getDouble("Amount") + " Beneficiary:" + bTrans.getString("Beneficiary") + " " + userSession.getUserLabel() + ":" + bTrans.getString("UserID") + " Notes:" + bTrans.getString("Notes");

                    dbCon.executeUpdate("delete from `bankwithdraws` where `ID`=" + bID);
                    // Account, amount and the withdrawal's own predecessor pointer are copied out
                    // before the result set is closed; the chain walk and relinking below need
                    // them.
                    String trBankAccID = bTrans.getString("BankAccID");
                    double trAmount = bTrans.getDouble("Amount");
                    int trBLTID = bTrans.getInt("BLTID");
                    int trBLTType = bTrans.getInt("BLTType");
                    closeResultSet(bTrans);
                    //Update Bank Table
                    dbCon.executeUpdate("update `bankacc` set `CurrentBal`=`CurrentBal`+(" + trAmount + ")   where  `ID`='" + trBankAccID + "'");
                    QueryResult bank = dbCon.executeQuery("SELECT `BLTID`,`BLTType` from  `bankacc` where `ID`=" + trBankAccID);
                    bank.next();
                    int lTRBLTID = bank.getInt("BLTID");
                    int lTRBLTType = bank.getInt("BLTType");
                    closeResultSet(bank);
                    // If the account's latest transaction is not this withdrawal, newer
                    // transactions exist whose running balances still reflect it, so the chain
                    // must be walked from the newest backwards.
                    if (lTRBLTID != bID || lTRBLTType != 6) {
                        // walk back through the account's transaction chain, adjusting running balances
                        int chainRowCount;
                        int bLTRBeforeID = lTRBLTID;
                        int bLTRBeforeType = lTRBLTType;
                        while (true) {

                            String beforeBankTrans = "";

                            // The chain type selects the table: 2 receipts, 5 bankedcash, 6
                            // bankwithdraws, 8 and 9 banktransfers.
                            switch (bLTRBeforeType) {
                                case 2:
                                    beforeBankTrans = "receipts";
                                    break;
                                case 5:
                                    beforeBankTrans = "bankedcash";
                                    break;
                                case 6:
                                    beforeBankTrans = "bankwithdraws";
                                    break;
                                case 8:
                                case 9:
                                    beforeBankTrans = "banktransfers";
                                    break;
                            }
                            // Type 0 means there is no earlier transaction, so the walk ends.
                            if (bLTRBeforeType == 0) {
                                break;
                            } else {

                                // Each lookup is also restricted to the same bank account, so a
                                // chain step belonging to another account counts as missing and
                                // fails the revert.
                                QueryResult bChain = dbCon.executeQuery("select  `BLTID`,`BLTType` from `" + beforeBankTrans + "` where `ID`=" + bLTRBeforeID + " and `BankAccID`=" + trBankAccID);
                                chainRowCount = dbCon.countRows(bChain);
                                if (chainRowCount <= 0) {
                                    fail("Transaction Record(s) in chain not found");
                                }
                                bChain.next();

                                int bChainBID = bChain.getInt("BLTID");
                                int bChainBType = bChain.getInt("BLTType");
                                closeResultSet(bChain);
                              
                                // Every row newer than the withdrawal had its running balance
                                // computed after the money left, so it receives the amount back as
                                // well.
                                dbCon.executeUpdate("update `" + beforeBankTrans + "` set `BCurrentBal`=`BCurrentBal`+(" + trAmount + ") where `ID`=" + bLTRBeforeID + " and `BankAccID`=" + trBankAccID);
                                
                                // When this row's predecessor is the withdrawal itself, its
                                // pointer is moved to the withdrawal's own predecessor, splicing
                                // the deleted row out. Example: receipt 40 → bankedcash 12 →
                                // withdrawal 9 → receipt 30 with amount 100 gives both 40 and 12
                                // +100, and 12 then points to receipt 30.
                                if (bID == bChainBID && bChainBType == 6) {
                                    dbCon.executeUpdate("update `" + beforeBankTrans + "` set `BLTID`='" + trBLTID + "',`BLTType`='" + trBLTType + "'  where `ID`=" + bLTRBeforeID + " and `BankAccID`=" + trBankAccID);
                                    break;
                                }
                                bLTRBeforeID = bChainBID;
                                bLTRBeforeType = bChainBType;
                            }


                        }

                    } else {
                        // The withdrawal was the newest transaction, so only the account's latest
                        // pointer is moved back to the withdrawal's predecessor.
                        dbCon.executeUpdate("update `bankacc` set `BLTID`='" + trBLTID + "',`BLTType`='" + trBLTType + "'  where `ID`=" + trBankAccID);
                    }

                    // If the commit fails, the database error is logged and a generic message is
                    // raised, so the audit, event and success message are skipped.
                    if (!dbCon.commitOrRollback()) {
                        logError(dbCon.getLastError());
                        throw new Exception("Transaction could not be reverted");
                    }

                    recordAudit(request, userSession, dbCon, "Reverted Trans:" + transDesc);
                    // The event record uses code 23 with the same description as the audit entry.
                    recordEvent(userSession, dbCon, 23, "Reverted Trans:" + transDesc);

                    userSession.setMessage("Reverted Transaction: " + transDesc);


                } else {
              
                // The display branch reruns the same query for a fresh row and closes the first
                // result set.
                sql = "SELECT "+SqlBuilder.bankWithdrawQuery(userSession.getSetting("BankTransRevertionLimit"), trMap);
                   
                    closeResultSet(bTrans);
                    QueryResult bTD = dbCon.executeQuery(sql);
                    bTD.next();
                    
        // In this branch the menu, sidebar and footer are drawn before the details; setting
        // proceed to 0 below keeps them from being drawn a second time at the end.
        renderMenu(request, response, userSession, dbCon);
        renderSidebar( request, response,userSession);
        renderFooter( request, response,userSession);  
        
        write(out,"<h2 class=\"redcolor underline\">Bank Withdrawal Transaction Details</h2>\n "
                + "<table class=\"oddeven\" >\n "
                + "\n\n"
                + "\n"
                + "        \t\n"
                + "                \n"
                + "                <tr >\n"
                + "                    <td> ID:</td>\n"
                + "                    <td><span class=\"username\">   " + bTD.getString("ID") + "  </span></td>\n"
                + "                  </tr>    \n"
                + "              \n"
                + "                <tr  >\n"
                + "                <td>Amount:  </td>\n"
                + "                <td><span class=\"username\">   " + userSession.formatCurrency(bTD.getInt("Currency")) + " " + formatAmount(bTD.getDouble("Amount")) + "  </span></td>\n"
                + "                </tr>\n"
                + "                      \n"
                + "                <tr  >\n"
                + "                <td>Beneficiary:</td>\n"
                + "                <td> <span class=\"username\">   " + bTD.getString("Beneficiary") + " </span></td>\n"
                + "              </tr>    \n"
                + "                <tr  >\n"
                + "                <td>Date WithDrawn:</td>\n"
                + "                <td> <span class=\"username\">   " + bTD.getString("DateWithDrawn") + " </span></td>\n"
                + "              </tr>    \n"
                + "                \n"
                + "                 <tr  >\n"
                + "                <td>Date/Time Registered:</td>\n"
                + "                <td> <span class=\"username\">   " + bTD.getString("DateTime") + "  </span>\n"
                + "                </td>\n"
                + "              </tr>     \n"
                
                + "\t\t\t     \n"

                + "    \n"
                + "      <tr  >\n"
                + "        <td>Location ID:\n"
                + "        </td>\n"
                + "        <td>\n"
                + "         <span class=\"username\" >  " + bTD.getString("LocationID") + " </span>   \n"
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

                    // The registering user's name is looked up by the withdrawal's UserID and
                    // printed as "id::LastName FirstName", for example "12::Last First".
                    Map forMap = new HashMap();
                    forMap.put("UID", bTD.getString("UserID"));
                    
                    sql = "SELECT `FirstName`,`LastName`  , "+SqlBuilder.userQuery(forMap);
                    QueryResult rUserN = dbCon.executeQuery(sql);
                    rUserN.next();
                    
                    write(out, bTD.getString("UserID") + "::" + rUserN.getString("LastName") + " " + rUserN.getString("FirstName"));
                    closeResultSet(rUserN);
                    
                    write(out, "  </span> \n"
                            + "                </td>\n"
                            + "              </tr>\n"
                            + "              \n"
                            + "           \n"
                            + "                <tr  >\n"
                            + "                <td>Notes:\n"
                            + "                </td>\n"
                            + "                <td><span>   " + bTD.getString("Notes") + "  </span>\n"
                            + "                </td>\n"
                            + "              </tr>\n"
                            + "            </table> \n");

                    bTD.close();


                    // The form posts back to this page with reverttrans=1 and the same ID, which
                    // takes the revert branch; the Edit link opens the edit page for this ID, and
                    // the noformitevent class is added when the session uses sdiInterface.
                    write(out, "<form  method=\"post\" class=\"" + (userSession.sdiInterface ? "noformitevent" : "") + "\" action=\"Fin_BankWithdrawDel.jsp\" dataType=\"html\" submitStatus=\"0\">\n"
                            + "  <input  type=\"hidden\" name=\"reverttrans\" value=\"1\"/>\n"
                            + " <input  type=\"hidden\" name=\"ID\" value=\"" + bID + "\"/>\n"
                            + " <input class=\"Button\" type=\"submit\" value=\"Cancel/Revert\"/>\n"
                            + " <a href=\"Fin_BankWithdrawEdit.jsp?ID=" + bID + "\" onclick=\"loadChild(this); return false\">Edit</a>\n"
                            + "</form>\n");




                    // Clearing proceed skips the trailing block, including renderPageEnd, for a
                    // successfully displayed record.
                    proceed = 0;


                }
        

        } catch (Exception ex) {           
            // Any exception thrown in the try block, including validation failures, ends up as the
            // session error, and proceed stays 1 so the page chrome is still drawn.
            userSession.setError(ex.getMessage());
        }

        if (proceed != 0) {
            renderMenu(request, response, userSession, dbCon);
            renderSidebar( request, response,userSession);
            renderFooter( request, response,userSession);
            renderPageEnd(request, response, userSession, dbCon);            
        }


    }




    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_BankWithdrawDel";
    }

}
