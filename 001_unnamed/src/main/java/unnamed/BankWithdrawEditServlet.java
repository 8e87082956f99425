/*
 * Edits a bank withdrawal and keeps balances consistent when its amount changes. A "save" post
 * reads the new values and loads the stored amount and account to compute the difference. After
 * validation, one database transaction updates the account balance, the withdrawal row and the
 * running balances of every newer transaction in the account's BLTID/BLTType chain. Both paths
 * then reload the withdrawal, limited to rows the current user registered and still editable, and
 * print the edit form prefilled with it.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_BankWithdrawEdit", urlPatterns = {"/Fin_BankWithdrawEdit", "/Fin_BankWithdrawEdit.jsp", "/Fin_BankWithdrawEdit.php"})
public class BankWithdrawEditServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbCon, UserSession userSession) {
        String action = "";
        prepareRequest(request);


        PrintWriter out = response.getWriter();
        
        renderHead(request,response);
        renderHeader(request,response,userSession,dbCon);

        String areaCode = "36";

        // Access for area "36" is checked before either the save or the display path runs.
        checkAccess(request, response, userSession, dbCon, areaCode, true);

        // This holds the withdrawal being edited: taken from BID on save and from ID otherwise,
        // and used afterwards by the shared lookup that rebuilds the form.
        int bWithdTransID = 0;


        if (isPresent(getParam(request, "save"))) {
                        
            try {

                // The session is checked before any posted value is read.
                checkSession(request, response);
                
                bWithdTransID = readIntParam(request, "BID");             
                
                String dateWithdrawn = getStringParam(request, "DateWithDrawn");
                int bankCurrencyID = readIntParam(request, "BankCurrency");
                
                String refNo = getStringParam(request, "RefNo");
                String notes = getStringParam(request, "Notes");
                String beneficiary = getStringParam(request, "Beneficiary");
                double amountNew = getDoubleParam(request, "Amount");
                
                // The stored account and amount come from the database, not the form, so the
                // posted BankAccID is ignored and a missing row stops the save.
                QueryResult bOld = dbCon.executeQuery("select `BankAccID`,`Amount` from `bankwithdraws` where `ID`=" + bWithdTransID);
                if (dbCon.countRows(bOld) <= 0) {
                    closeResultSet(bOld);
                    fail("Bank Withdrawal Item Not Found");
                }
                bOld.next();
                String bankAccID = bOld.getString("BankAccID");
                
                
                // The difference drives every balance change; old 100 and new 150 give 50, which
                // is subtracted from the account and from the running balances.
                double amountDiff = amountNew - bOld.getDouble("Amount");
                closeResultSet(bOld);
                
                // Validation runs before begin(), so a missing reference number or a future date
                // leaves every table untouched.
                if (bWithdTransID <= 0 || isEmpty(refNo)) {
                    throw new Exception("Either ID,   or Transaction Reference Number not provided");

                }
                
                // The posted date is compared with today and rejected if it is later.
                if (DateUtil.isInFuture(today(), dateWithdrawn)) {
                    throw new Exception("Specified date is in the future");
                }                              
                
                
                dbCon.begin();
                //Update Bank Table
                if(amountDiff!=0){
                // The account balance moves only when the amount changed; with a difference of 50
                // a balance of 1000 becomes 950.
                dbCon.executeUpdate("update `bankacc` set `CurrentBal`=`CurrentBal`-(" + amountDiff + ")   where  `ID`='" + bankAccID + "'");
                }
                // The row's own running balance is adjusted by the same difference, and its date,
                // amount, reference, beneficiary and notes are overwritten with the posted values.
                dbCon.executeUpdate("update `bankwithdraws`  set `DateWithDrawn`='" + dateWithdrawn + "'  ,"
                        + "\t`Amount`='" + amountNew + "' ,"
                        + "\t`BCurrentBal`=`BCurrentBal`-("+amountDiff+") ,"
                        + "`RefNo`='" + refNo + "'  ,"
                        + "`Beneficiary`='" + beneficiary + "',"
                        + "`Notes`='" + notes + "' "
                        + "where `ID`=" + bWithdTransID);
                
                
                
                // The chain walk is needed only when the amount changed, because other fields do
                // not affect running balances.
                if (amountDiff != 0) {
                    QueryResult bank = dbCon.executeQuery("SELECT `BLTID`,`BLTType` from  `bankacc` where `ID`=" + bankAccID);
                    bank.next();
                    int lTRBLTID = bank.getInt("BLTID");
                    int lTRBLTType = bank.getInt("BLTType");
                    closeResultSet(bank);
                    // If the account's latest transaction is this withdrawal, no newer rows exist
                    // and only the updates above apply.
                    if (lTRBLTID != bWithdTransID || lTRBLTType != 6) {//the bw is not last 
                        int chainRowCount;
                        int bLTRBeforeID = lTRBLTID;
                        int bLTRBeforeType = lTRBLTType;
                        while (true) {

                            String beforeBankTrans = "";

                            // The type-to-table mapping is the same as on the revert page: 2
                            // receipts, 5 bankedcash, 6 bankwithdraws, 8 and 9 banktransfers.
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
                           
                                QueryResult bChain = dbCon.executeQuery("select  `BLTID`,`BLTType` from `" + beforeBankTrans + "` where `ID`=" + bLTRBeforeID + " and `BankAccID`=" + bankAccID);
                                chainRowCount = dbCon.countRows(bChain);
                                if (chainRowCount <= 0) {
                                    closeResultSet(bChain);
                                    fail("Transaction Record(s) in chain not found");
                                }
                                bChain.next();

                                int bChainBID = bChain.getInt("BLTID");
                                int bChainBType = bChain.getInt("BLTType");
                                closeResultSet(bChain);
                              
                                // Each newer row's running balance is lowered by the difference,
                                // so a 50 increase lowers each newer running balance by 50.
                                dbCon.executeUpdate("update `" + beforeBankTrans + "` set `BCurrentBal`=`BCurrentBal`-(" + amountDiff + ") where `ID`=" + bLTRBeforeID + " and `BankAccID`=" + bankAccID);
                                
                                // The walk stops at the row whose predecessor is this withdrawal;
                                // pointers stay as they are because the withdrawal is kept, not
                                // removed.
                                if (bWithdTransID == bChainBID && bChainBType == 6) {                                   
                                    break;
                                }
                                bLTRBeforeID = bChainBID;
                                bLTRBeforeType = bChainBType;
                            }


                        }

                    } 
                

                // On a failed commit the raw database error becomes the user-facing message.
                if (!dbCon.commitOrRollback()) {
                    logError(dbCon.getLastError());
                    throw new Exception(dbCon.getLastError());
                }

                recordAudit(request, userSession, dbCon, "Edited Bank Withdrawal with ID:" + bWithdTransID);
                // The currency shown comes from the posted BankCurrency hidden field.
                userSession.setMessage("Bank Withdrawal of :" + userSession.formatCurrency(bankCurrencyID) + " " + amountNew + "  Successfully updated");


            } catch (Exception ex) {
                userSession.setError(ex.getMessage());
            }

            // The save outcome is printed, and execution then continues into the lookup below, so
            // the form is redrawn for the same withdrawal.
            renderResult(out, userSession, dbCon, null);

        } else {
            
            bWithdTransID = getIntParam(request, "ID");

        }

                           
                            // The lookup passes the current UserID and Editable with the revert
                            // limit setting, so only the user who registered a still-editable
                            // withdrawal gets the form.
                            Map trMap = new HashMap();                    
                            trMap.put("ID", bWithdTransID + "");                    
                            trMap.put("UserID", userSession.getUserId() + "");
                            trMap.put("Editable", "1") ;                            
                            
                            String sql = "SELECT "+SqlBuilder.bankWithdrawQuery(userSession.getSetting("BankTransRevertionLimit"), trMap);
                            
                            QueryResult bTrans = dbCon.executeQuery(sql);
                            bTrans.next();
                            // An empty ID from the first row is treated as not found; the notice
                            // is rendered and abort() is called before any form markup is written.
                            if (isEmpty(bTrans.getString("ID"))) {
                                
                                 userSession.setError("Bank Withdrawal Item Not Found or Can only be edited by the " + userSession.getUserLabel() + " that registered it");
                                 renderNotice(request, response, userSession);

                                 bTrans.close();
                                 abort();
                                                                 
                        }
        
        
        
        renderMenu(request, response, userSession, dbCon);
        write(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span>Edit Selected Bank Withdrawals</h1>\n");
        renderSidebar( request, response,userSession);
        renderFooter( request, response, userSession);

        // The hidden BID field carries the loaded ID, which is what the save branch reads on
        // submit.
        write(out, " <form method=\"post\"   responseMode=\"1\"  class=\"right\" action=\"Fin_BankWithdrawEdit.jsp\" >\n"
                + "                  <input type=\"hidden\" name=\"BID\" value=\"" + bTrans.getString("ID") + "\"  />\n");
         renderFormHeader(request,response);
        //echo date here
        write(out, "<label>Date Deposited:\n");
        // The date input is prefilled with the stored withdrawal date under the name the save
        // branch reads.
        renderDateInput(request,response,"DateWithDrawn",bTrans.getString("DateWithDrawn"),"");
        // The account field is read-only and the save branch takes the account from the stored
        // row, so a withdrawal can never move between accounts here.
        write(out, "                </label>\n"
                + "                \n"
                + "                    \n"
                + "                 <label>Bank Account ID:\n"
                + "               <input name=\"BankAccID\" type=\"text\"  class=\"valid\" errmsg=\"Select the Bank Account\" readonly=\"readonly\" size=\"10\" title=\"Bank Account Cannot be changed\" value=\"" + bTrans.getString("BankAccID") + "\" />\n"
                + "              \n"
                + "               </label>\n"
                + "              \n"
                + "              \n"
                + " <label>RefNo(Cheque No,Transaction Id):\n"
                + "              <input name=\"RefNo\" type=\"text\" class=\"valid\" errmsg=\"Enter the Transaction Reference Number( Teller No, check no etc)\"   value=\"" + bTrans.getString("RefNo") + "\"/>\n"
                + "                </label>\n"
                + "  <input type=\"hidden\" name=\"AmountOld\" value=\"" + bTrans.getDouble("Amount") + "\" />\n"
                + "              <label>Amount:   " + userSession.formatCurrency(bTrans.getInt("Currency")) + " \n"
                + "              <input name=\"Amount\" type=\"text\" class=\"valid\" errmsg=\"Enter the Amount in the Bank Account\\'s specified currency\"    value=\"" + bTrans.getDouble("Amount") + "\"/>\n"
                + "                  <input name=\"BankCurrency\" type=\"hidden\"   value=\"" + bTrans.getInt("Currency") + "\" />\n"
                + "                </label>\n"
                + "                \n"
                + " <label>Beneficiary: <input name=\"Beneficiary\" type=\"text\" class=\"valid\" errmsg=\"Enter the Name of the Beneficiary\"  value=\"" + bTrans.getString("Beneficiary") + "\" /></label>\n"
                + "                <label>\n"
                + "                Notes(Max. 100 characters)\n"
                + "                <textarea maxlength=\"100\"  name=\"Notes\" rows=\"2\" style=\"width:80%;\" >  " + bTrans.getString("Notes")+" </textarea>\n"
                + "              </label>\n"
                + "\n"
                + "                <div class=\"center\"  >\n"
                + "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n"
                + "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "                </div>\n"
                + "            </form>\n"
                + " \n");

        // The result set is closed only after every field used by the form has been read from it.
        bTrans.close();



        renderPageEnd(request, response, userSession, dbCon);

        

    }




    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_BankWithdrawEdit";
    }

}
