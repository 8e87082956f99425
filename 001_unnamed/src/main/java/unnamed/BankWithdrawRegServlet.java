/*
 * Records a withdrawal from a bank account and renders the form that submits it. When the request
 * has a save parameter, handle checks the fields, locks the account row, lowers its stored balance
 * and inserts a bankwithdraws row chained to the account's previous BLTID/BLTType. It can also
 * forward to the expense page or a customer or supplier journal page inside the same database
 * transaction before committing. The result is stored in the session as a success or error
 * message. The form is written on every request, with element ids and script names made unique by
 * the form prefix.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Three URL patterns map to this one servlet, so the form's action of Fin_BankWithdrawReg.jsp is
 * handled here.
 */
@WebServlet(name = "Fin_BankWithdrawReg", urlPatterns = {"/Fin_BankWithdrawReg", "/Fin_BankWithdrawReg.jsp", "/Fin_BankWithdrawReg.php"})
public class BankWithdrawRegServlet extends BaseServlet {

    // Page setup, user context loading, the permission check with code "36" and request
    // preparation all run before any save work, in that order. The form is rendered whether or not
    // a save was attempted.
    @Override
    @SneakyThrows
    public void handle(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session)  {
       PrintWriter out = null;
        String section_id = "";
  
        // The prefix is put in front of every element id and the inline function name below, so
        // two copies of this form on one page do not clash.
        String prefix = getFormPrefix(request);
        out = response.getWriter();
        initPage(request, response);
        loadUserContext(request, response, session, db);
        checkPermission(request, response, session, db, "36", true);
        prepareRequest(request, response);
        // Only a request with a save parameter changes data. Any exception inside the try ends as
        // the session error message, and the form is still drawn below.
        if (isPresent(getParam(request, "save"))) {
            QueryResult rs = null;
            try {
                validateForm(request, response);
                String dateWithDrawn = getStringParam(request, "DateWithDrawn");
                String bankAccId = getStringParam(request, "BankAccID");
                String refNo = getStringParam(request, "RefNo");
                double amount = getDoubleParam(request, "Amount");
                // The BankCurrency value is read but not kept. The currency stored on the
                // withdrawal comes from the bankacc row instead.
                getIntParam(request, "BankCurrency");
                String notes = getStringParam(request, "Notes");
                String beneficiary = getStringParam(request, "Beneficiary");
                // The amount check rejects only an exact zero. BankAccID and RefNo must not be
                // blank.
                if (isBlank(bankAccId) || amount == 0 || isBlank(refNo)) {
                    throw new Exception("Either BankAccID, or Amount   or Transaction Reference Number not provided");
                }
                if (isBlank(  beneficiary)) {
                    throw new Exception("Beneficiary not provided"); 
                }   
                // The future-date message is raised when DateUtil.isBefore reports today as
                // earlier than the submitted withdrawal date.
                if (DateUtil.isBefore(getToday(),  dateWithDrawn)) {
                    throw new Exception("Specified date is in the future");
                }
                // The transaction opened here covers the balance update, the withdrawal insert,
                // both link updates and any forwarded expense or journal writes. It ends only at
                // commitOrRollback.
                db.begin();
                int newidWC = 0;
                int correctID = 0;
                // FOR UPDATE locks the account row until the transaction ends. Two withdrawals on
                // the same account therefore read and write CurrentBal one after the other, not
                // from the same starting value.
                rs = db.executeQuery(
                        " select `ID`,`CurrentBal`,`Currency`,`BLTID`,`BLTType`"
                        + " from `bankacc` "
                        + " where  `ID`='" + sqlText(bankAccId) + "' for update");
                rs.next();
                // A missing account is detected by a null ID column, and the message includes the
                // submitted ID.
                if (isNull(rs.getString("ID"))) {
                    throw new Exception("Bank Account Not Found for ID:" + bankAccId);
                }

                int sdCurrency = rs.getInt("Currency");
                double currentBal = rs.getDouble("CurrentBal");
                if (isNull(currentBal)) {
                    currentBal = 0;
                }
                // The new balance is the old one minus the amount, for example 500 - 120 = 380.
                // That value is written back to bankacc and also stored as BCurrentBal on the
                // withdrawal row.
                currentBal -= amount;
                int bltNumber = rs.getInt("BLTID");
                int bltType = rs.getInt("BLTType");
                db.executeUpdate("update `bankacc` set `CurrentBal`='" + currentBal + "' "
                        + "  where  `ID`='" + sqlText(bankAccId) + "'");
                // The ID comes from seq_next_val('bankwithdraws'). The withdrawal's currency is
                // the account's currency, not a value from the form.
                db.executeUpdate("INSERT INTO `bankwithdraws` (`ID` ,`DateTime` ,`DateTime_`,`DateWithDrawn` ,`Currency` ,`Amount`,`Beneficiary` ,`BankAccID` ,`RefNo` ,`UserID` ,`Notes`,`LocationID`,`BCurrentBal`)VALUES "
                        + "(seq_next_val('bankwithdraws') , NOW( ) ,NOW( ) , '" + sqlText(dateWithDrawn) + "', '" + sdCurrency + "', '" + amount + "','" + sqlText(beneficiary) + "' , '" + sqlText(bankAccId) + "', '" + sqlText(refNo) + "',  '" + session.getUserId() + "', '" + sqlText(notes) + "','" + session.getLocationId() + "','" + currentBal + "')");
                // aid is the sequence value just used for the inserted row. It links the rows
                // below and appears in the audit text, the expense purpose and the journal
                // remarks.
                int aid = db.getLastSequenceValue();
                // These two updates form a chain. The new withdrawal takes the account's previous
                // BLTID/BLTType, then the account points to this withdrawal with type 6. This
                // order matters: running the second update first would copy the new link instead
                // of the old one.
                db.executeUpdate("update `bankwithdraws` set `BLTID`='" + bltNumber + "',`BLTType`='" + bltType + "'  "
                        + " where  `ID`='" + aid + "'");
                db.executeUpdate("update `bankacc` set `BLTID`='" + aid + "',`BLTType`='" + 6 + "'  "
                        + " where  `ID`='" + sqlText(bankAccId) + "'");

                // The expense checkbox sends 1 when ticked. Request attributes pass the purpose,
                // currency, date and FundFrom to the expense page, and TransactionCommit false is
                // set before forwarding.
                if (getIntParam(request, "WriteExpense4BW") == 1) {
                    request.setAttribute("Purpose", "Bank Withdrawal with ID:" + aid+" Beneficiary: "+ beneficiary+" "+notes);
                    request.setAttribute("Currency", sdCurrency);
                    request.setAttribute("DateTime",  dateWithDrawn);
                    request.setAttribute("FundFrom", "1");
                    request.setAttribute("TransactionCommit", false);
                    logMessage(session, "calling expense registration");
                    forwardTo(request, new ResponseWrapper(response), db, "/Fin_ExpensesRegexec.jsp");
                    // The forwarded page must set TransactionSuccess. If it is absent, unboxing
                    // null throws a NullPointerException, which the catch below turns into the
                    // error message.
                    boolean transactionstatus = (Boolean) request.getAttribute("TransactionSuccess");
                    if (!transactionstatus) {
                        raiseError("Transfered Execution For Expense Registration Failed");
                    }
                    logMessage(session, "Transaction Status:" + transactionstatus);
                }

                // JournalWrite4BW comes from the select below: 0 ignores, 1 writes a customer
                // debit journal and 2 writes a supplier debit journal. Any other value writes
                // nothing.
                if (isEnabled(getParam(request, "JournalWrite4BW"))) {
                    int tp = parseIntParam(request, "JournalWrite4BW");
                    if (tp == 1) {
                        // The customer journal is written only when a CustomerID above zero was
                        // picked. Otherwise the option is silently skipped.
                        if (parseIntParam(request, "CustomerID") > 0) {
                            request.setAttribute("Remarks", "Debited:Bank Withdrawal with ID:" + aid + " Beneficiary: " + beneficiary + " " + notes);
                            request.setAttribute("Type", "0");
                            request.setAttribute("Currency", sdCurrency);
                            request.setAttribute("PatchSeconds", "true");
                            request.setAttribute("Date", dateWithDrawn);
                            request.setAttribute("TransactionCommit", false);
                            logMessage(session, "calling debit journal");
                            forwardTo(request, new ResponseWrapper(response), db, "/Sales_JournalWriteexec.jsp");
                            // As with the expense forward, the journal page's TransactionSuccess
                            // attribute decides whether processing continues.
                            boolean transactionstatus = (Boolean) request.getAttribute("TransactionSuccess");
                            if (!transactionstatus) {
                                raiseError("Transfered Execution For debit Journal Failed");
                            }
                            logMessage(session, "Transaction Status:" + transactionstatus);
                        }
                    } else if (tp == 2) {
                        // The supplier branch mirrors the customer one, with SupplierID and the
                        // supplier journal page.
                        if (parseIntParam(request, "SupplierID") > 0) {
                            request.setAttribute("Remarks", "Debited:Bank Withdrawal with ID:" + aid + " Beneficiary: " + beneficiary + " " + notes);
                            request.setAttribute("Type", "0");
                            request.setAttribute("Currency", sdCurrency);
                            request.setAttribute("PatchSeconds", "true");
                            request.setAttribute("Date", dateWithDrawn);
                            request.setAttribute("TransactionCommit", false);
                            logMessage(session, "calling debit journal");
                            forwardTo(request, new ResponseWrapper(response), db, "/Supp_JournalWriteexec.jsp");
                            boolean transactionstatus = (Boolean) request.getAttribute("TransactionSuccess");
                            if (!transactionstatus) {
                                raiseError("Transfered Execution For Debit Journal Failed");
                            }
                            logMessage(session, "Transaction Status:" + transactionstatus);
                        }
                    }
                }
                // A false result means the transaction was not committed. The database error is
                // logged, and the thrown message becomes the user's error. The audit record and
                // success message are reached only after a successful commit.
                if (!db.commitOrRollback()) {
                    logError(db.getLastError());
                    throw new Exception("Bank Withdrawal could not be saved");
                }
                recordAudit(request, session, db, "Registered Bank Withdrawal with ID:" + aid);
                // The message shows the account currency formatted by the session followed by the
                // raw amount, for example "Bank Withdrawal of :<currency> 120.0  Successfully
                // Registered".
                session.setSuccessMessage("Bank Withdrawal of :" + session.formatCurrency((sdCurrency)) + " " + amount + "  Successfully Registered");
            } catch (Exception e) {
                session.setErrorMessage(e.getMessage());
            } finally {
                // The account result set is closed on every path, including when validation fails
                // before any query. In that case rs is still null.
                if (rs != null) {
                    rs.close();
                }
            }
            // The account filter output is written only after a save attempt, before the page
            // heading.
            writeAccountFilter(out, session, db, null);
        }
        writeLayoutIfBhtml(request, response, session, db);
        writeHtml(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span>Register Bank Withdrawal</h1>\n");
        renderMenu(request, response, session);
        renderBreadcrumb(request, response, session);
            // The form posts back to this same servlet through its .jsp pattern. The submit button
            // is named formsubmit, so the save parameter checked above must come from elsewhere in
            // the request.
            writeHtml(out, " <form method=\"post\"   class=\"right\" responseMode=\"2\" action=\"Fin_BankWithdrawReg.jsp\" >\n");

        renderFormStart(request,response);
        writeHtml(out, "<label>Date WithDrawn:\n");
        writeDateField(request, response, "DateWithDrawn");
        // The bank account field is readonly and filled by the bankaccountpicker popup. The popup
        // then calls the prefixed callback defined in the script at the end of the page.
        writeHtml(out, "                  </label>\n"
                + "                  \n"
                + "                      \n"
                + "                   <label>Bank Account ID:\n"
                + "                   <input name=\"BankAccID\" class=\"valid PopupControl\" popupclass=\"bankaccountpicker\" setaltdata=\"1\" altdata=\"#"+prefix+"bankaccinfo\" popupcallback=\""+prefix+"bankaccselectcallback\" errmsg=\"Select the Bank Account\" type=\"text\" id=\""+prefix+"BankAccID\" readonly=\"readonly\" size=\"10\" />"
                + "                 <br/>\n"
                + "                  <span id=\""+prefix+"bankaccinfo\"></span>\n"
                + "                \n"
                + "                 </label>\n"
                + "                \n"
                + "                \n"
                + " <label>RefNo(Cheque No,Transaction Id):\n"
                + "                <input name=\"RefNo\" type=\"text\"  class=\"valid\" errmsg=\"Enter the Transaction Reference Number( Teller No, check no etc)\" />\n"
                + "                  </label>\n"
                + "  \n"
                + "                <label>Amount: <span id=\""+prefix+"BankCurrency1\"></span> \n"
                + "                <input name=\"Amount\" type=\"text\"  class=\"numeric valid\" errmsg=\"Enter the Amount in the Bank Account\\'s specified currency\" />\n"
                + "                    <input name=\"BankCurrency\" type=\"hidden\" value=\"NULL\" id=\""+prefix+"BankCurrency\" />\n"
                + "                  </label>\n"
                + "                  \n"
                + "          <label>Beneficiary:<input name=\"Beneficiary\" type=\"text\"  maxlength=\"40\" class=\"valid\" errmsg=\"Enter the Name of the beneficiary\" /></label>\n"
                + "                  <label>\n"
                + "                  Notes(Max. 100 characters)\n"
                + "                  <textarea maxlength=\"100\"  name=\"Notes\" rows=\"2\" style=\"width:80%;\" ></textarea>\n"
                + "                </label>\n"
                + "                  \n"
                + "                <hr class=\"clear\" width=\"100%\" />\n"
                + "<br/>"
                + "              <p  >Also Register the amount as Expenditure(Optional): \n"
                + "              <input  name=\"WriteExpense4BW\" type=\"checkbox\" value=\"1\" onchange=\"$('#"+prefix+"AsExpense').toggle()\"  />\n"
                + "                </p>\n"
                + "<div id=\""+prefix+"AsExpense\" style=\"display:none;\">"
                + "   <label>Expense Category: <select name=\"CategoryID\" id=\""+prefix+"CategoryID\"\n"
                + "onchange=\"getXML('#"+prefix+"SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?scriptname="+prefix+"&CategoryID='+this.value,'Fin_ExpensesSubCategoryCombo.xsl',function(){$('#"+prefix+"SubCategoryID').combochange();});\"\n"
                + "  >\n"
                + "                       </select>\n");
                   writeExpenseSection(out, prefix, 1);
                    // The category list is fetched 250 ms after the script runs, through getXML
                    // with its XSL template.
                    writeHtml(out, "                       <script>\n"
                    + "                                      setTimeout( function () {       getXML('#"+prefix+"CategoryID','Fin_ExpensesCategorygetter.jsp?scriptname="+prefix+"','Fin_ExpensesCategoryCombo.xsl');}, 250 );\n"
                    + "                                             </script>\n"
                    + "                        </label>\n"
                    + "<label>Expense SubCategory\n"
                    + "<select name=\"SubCategoryID\" id=\""+prefix+"SubCategoryID\" ></select>\n");
                    writeExpenseSection(out, prefix, 2);
                    // Picking a journal type hides every element with the class prefix+AsExpense,
                    // then shows the div whose id is prefix+AsExpense plus the chosen value (0, 1
                    // or 2). The expense block has that name only as an id, not as a class, so
                    // this select never hides it.
                    writeHtml(out, "\n</label>\n"
                   + "<br/></div>"
                    + "                <hr class=\"clear\" width=\"100%\" />\n"
                    + "               <label>Also Register the amount as "+session.getCustomerLabel()+"/Supplier Debit Journal(Optional): <select id=\""+prefix+"Type\"   name=\"JournalWrite4BW\" "
                    + "                  onchange=\" $('."+prefix+"AsExpense').hide(); $('#"+prefix+"AsExpense'+this.value).show();\" >\n"
                    + "                 <option value=\"0\" selected=\" selected\">Ignore</option>\n"
                    + "                 <option value=\"1\" >"+session.getCustomerLabel()+" Debit Journal</option>\n"
                    + "                 <option value=\"2\">Supplier Debit Journal</option>\n"
                    + "               </select>\n"
                    + "                </label>\n"
                    + "           <div class=\""+prefix+"AsExpense\" style=\"display:none;\" id=\""+prefix+"AsExpense0\"></div>"
                    + "           <div class=\""+prefix+"AsExpense\" style=\"display:none;\" id=\""+prefix+"AsExpense1\">");
                        
                                       // The customer picker is placed in the div shown for option
                                       // 1, which supplies the CustomerID tested during save.
                                       writeCustomerPickerSimple(out, session, db,prefix, false, true, false);
                                       // Option 2 shows a readonly SupplierID field filled by the
                                       // supplierpicker popup, and that ID is tested during save.
                                       writeHtml(out,"</div>"
                                                      + "           <div  class=\""+prefix+"AsExpense\" style=\"display:none;\" id=\""+prefix+"AsExpense2\" >"
                    + "  <label>SupplierID:\n"
                    + "               <input name=\"SupplierID\" type=\"text\"  class=\" PopupControl\" popupclass=\"supplierpicker\" setaltdata=\"1\" altdata=\"#"+prefix+"supplierinfo\"  errmsg=\"Select The  Supplier\\'s ID by clicking on the select button\" id=\""+prefix+"SupplierID\"  readonly=\"readonly\" /><input class=\"hide\" name=\"\" type=\"button\" value=\"Select\" class=\"Button\" title=\"Click to select a Registered  Supplier\" onclick=\"showpopup(this,'supplierpop'); \" /><br/>\n"
                    + "               \n"
                    + "               <span id=\""+prefix+"supplierinfo\"></span>\n"
                    + "              \n"
                    + "               </label>\n"
                    + "</div>"
                    + "               <hr class=\"clear\" width=\"100%\" />\n"
                    + "               \n"
                    + "               \n"
                    + "                  <div class=\"center\"  >\n"
                    + "                  <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"  />\n"
                    + "                  <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                    + "                  </div>\n"
                    + "              </form>\n"
                    + "<script type=\"text/javascript\">\n"
                    + " function "+prefix+"bankaccselectcallback(trobj)\n"
                    + "{\n"
                    + "\t\t\t\t\t\t\t\t \n"
                    + "\t\t\t\t\t\t\t\t \tchildren=$(trobj).children(\"td\");\n"
                    + "//alert([0].innerHTML+\"\");\n"
                    + "\t\t   if($$('"+prefix+"BankCurrency'))\n"
                    + "\t\t  {\n"
                    + "\t\t   if($$('"+prefix+"BankCurrency').tagName.toLowerCase()==\"input\") $$('"+prefix+"BankCurrency').value = children[6].innerHTML;\n"
                    + "\t\t   else $$('"+prefix+"BankCurrency').innerHTML = children[1].innerHTML;\n"
                    + "\t\t  }\n"
                    + "\t\t   if($$('"+prefix+"BankCurrency1'))\n"
                    + "\t\t  {\n"
                    + "\t\t \n"
                    + "\t\t   if($$('"+prefix+"BankCurrency1').tagName.toLowerCase()==\"input\") $$('"+prefix+"BankCurrency1').value = children[6].innerHTML;\n"
                    + "\t\t   \telse $$('"+prefix+"BankCurrency1').innerHTML = children[1].innerHTML;\n"
                    + "\t\t  }\n"
                    + "\t\t\n"
                    + "\t\t\t\t\t\t\t\t \n"
                    + "\t\t\t\t\t\t\t\t}\n"
                    + "</script>\n");

        // Every request ends with the page end, whether or not a save was attempted.
        renderPageEnd(request,response, session, db);
    }

    // The description string names the page path this servlet serves.
    @Override
    public String getServletInfo() {
        return ("Servlet/Page Fin_BankWithdrawReg");
    }

    // Makes text fit inside a single-quoted SQL literal. Each backslash is doubled first, then
    // each single quote, so "a\b'c" becomes "a\\b''c". A null value is returned unchanged as null.
    private static String sqlText(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }
    }
