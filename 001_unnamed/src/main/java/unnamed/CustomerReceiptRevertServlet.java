/*
 * Reverses a customer receipt in two requests. Without the revertreceipt parameter, it loads the
 * receipt and its customer and renders a confirmation form. With that parameter, it takes the
 * receipt's amount off the customer balance and off the running balances of newer records in the
 * customer chain. For bank payments it does the same for the bank account and its chain, then
 * copies the receipt to receipts_d and deletes it. Both chains are linked lists held in
 * LTID/LTType and BLTID/BLTType pointers, and each walk relinks the record that pointed at the
 * receipt to the receipt's own predecessor. Request attributes let another module call this inside
 * its own transaction: TransactionCommit false skips begin, commit, logging, the final page frame
 * and the IDR2 step, and reports through TransactionSuccess.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

/**
 * Reachable under three URL patterns; the confirmation form posts back to the .jsp one, and the
 * second-receipt continuation forwards to it as well.
 */
@WebServlet(name = "Cust_TransRevert4", urlPatterns = {"/Cust_TransRevert4", "/Cust_TransRevert4.jsp", "/Cust_TransRevert4.php"})
public class CustomerReceiptRevertServlet extends BaseServlet {

    @Override
    public String getServletInfo() {
        return "Servlet/Page Cust_TransRevert4";
    }

    // Replaces the five HTML-special characters with entities, one char at a time, and copies
    // every other char unchanged, so "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;". A null input
    // returns null rather than an empty string.
    protected String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // Serves both the confirmation page and the revert itself; the presence of revertreceipt
    // decides which runs, and both branches read the same receipt row from the receipts query.
    // Exceptions from either branch end in the single catch block below.
    @Override
    @SneakyThrows
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession s) {
        //Variables:
        int ReturnValue;                    //1: page frame still has to be rendered   0: confirmation page already rendered
        // Whether this call owns the database transaction; false means a calling module has begun
        // one and is expected to finish it.
        boolean commit = true;
        // When true, the receipts query is also filtered by Editable=1, passed to the query
        // builder with the ID.
        boolean checkEditableLimit = true;
        // Optional second receipt to revert after this one succeeds; 0 or less means none.
        int IDR2 = 0;
        String sqlcmd = "";
        // Receipt row from the main query; closed in the finally block whichever branch runs.
        QueryResult rs = null;

        //Process Parameters:
        prepare(request, response);

        //Get Writer:
        PrintWriter out = response.getWriter();

        initPage(request, response, s, db);

        boolean checkpriv = true;
        // A calling module can set this attribute to true to skip the privilege test; any other
        // value, or no attribute, leaves checkpriv true.
        if (isPresent(request.getAttribute("ignoreprivilgeasitscalledfrommodule"))) {
            if ((boolean) request.getAttribute("ignoreprivilgeasitscalledfrommodule") == true) {
                checkpriv = false;
            }
        }
        checkPrivilege(request, response, s, db, "149", checkpriv);

        ReturnValue = 1;            //Initialize value
        // Both attributes are cast to boolean, so a caller must store Boolean values; when they
        // are absent, the defaults stay true.
        if (isPresent(request.getAttribute("TransactionCommit"))) {
            commit = (boolean) request.getAttribute("TransactionCommit");
        } else {
            commit = true;
        }
        if (isPresent(request.getAttribute("CheckEditableLImit"))) {
            checkEditableLimit = (boolean) request.getAttribute("CheckEditableLImit");
        } else {
            checkEditableLimit = true;
        }


        //Start Processing Request
        try {
            IDR2 = getIntParam(request, "IDR2");
            int ID = getIntParam(request, "ID");
            // A non-empty ID_ overrides ID; the second-receipt continuation below relies on this
            // to point the forwarded request at the other receipt.
            if (isNotEmpty(getParam(request, "ID_"))) {
                ID = getIntParam(request, "ID_");
            }

            //Get Data From Existing Record:
            Map<String, String> values = new HashMap<>();
            // An ID of 0 or less is rejected.
            if (ID > 0) {
                values.put("ID", ID + "");
            } else {
                raiseError("Transaction Record not found or no longer reverseable");
            }

            if (checkEditableLimit == true) {
                values.put("Editable", "1");
            }

            //Generate Select String:
            String MyTable;
            // The builder gets the session's ReceiptRevertionLimit setting plus the ID and
            // optional Editable filters, so a receipt outside those limits returns no row and is
            // reported as not reversible.
            sqlcmd = "SELECT " + SqlBuilder.receiptsQuery(s.getSetting("ReceiptRevertionLimit"), false, false, values);
            rs = db.executeQuery(sqlcmd);

            if (db.countRows(rs) <= 0) {
                raiseError("Transaction Record not found or no longer reverseable");
            }
            rs.next();
            // Only receipts from the user's own location can be reverted, except by user ID 1, who
            // may revert any location's receipt; the thrown message reaches the user through the
            // catch block.
            if (rs.getInt("LocationID") != s.getLocationId() && s.getUserId() != 1) {
                throw new Exception("The transaction did not occur in your " + s.getLocationLabel() + " ");
            }
            // revertreceipt is sent by the hidden field of the confirmation form, so the first
            // request shows the form and the submitted form runs the revert.
            if (isNotEmpty(getRequestParam(request, "revertreceipt"))) {

                //Delete Transaction:
                String Reason = getStringParam(request, "Reason");
                // A missing Reason becomes empty so the emptiness check below never sees null.
                if (Reason == null) {
                    Reason = "";
                }
                // The reason is mandatory unless the nosavedeleted attribute is present, which
                // also suppresses the copy to receipts_d.
                if (!isPresent(request.getAttribute("nosavedeleted")) && Reason.isEmpty()) {
                    throw new Exception("You did not specify your reason for canceling this transaction");
                } else {
                    // CustomerIDA holds the same value as CustomerID and is the one used in the
                    // chain lookups.
                    int CustomerID = rs.getInt("CustomerID");
                    int CustomerIDA = CustomerID;
                    double Amount = rs.getDouble("Amount");
                    // LTID/LTType are the receipt's own link to the next older record of the
                    // customer chain; they replace whatever link pointed at the receipt.
                    int LTID = rs.getInt("LTID");
                    int LTType = rs.getInt("LTType");

                    // BLTID/BLTType are the receipt's link in the bank account chain, used the
                    // same way when PaymentMode is 1.
                    int BLTID = rs.getInt("BLTID");
                    int BLTType = rs.getInt("BLTType");

                    //Update Customer Chain:
                    QueryResult custRs = db.executeQuery("SELECT `LTID`,`LTType` from  `customers` where `ID`=" + CustomerIDA);
                    // The customer's LTID/LTType point at the newest record in the customer chain,
                    // where the walk below starts.
                    custRs.next();
                    int sLTID = custRs.getInt("LTID");
                    int sLTType = custRs.getInt("LTType");
                    closeResult(custRs);
                    //Start Transaction:
                    if (commit) {
                        // All updates from here to the commit run inside this transaction when
                        // commit is true; with commit false they join the caller's open
                        // transaction.
                        db.begin();
                    }
                    //Log Message:
                    String MsgSummary = s.getCustomerLabel() + " ID:" + CustomerIDA + " Type:" + "Receipt" + " ID:" + ID + " Date:" + rs.getString("DateTime") + " " + s.getLocationLabel() + ":" + rs.getInt("LocationID") + " Amount:" + s.getCurrencySymbol(rs.getInt("Currency")) + " " + Amount + " " + s.getUserLabel() + ":" + rs.getString("UserID") + " Notes:" + rs.getString("Notes") + " Reason:" + Reason;
                    //Update Current Balance:
                    db.executeUpdate("update `customers` set `CurrentBal`=`CurrentBal` -(" + Amount + ") where  `ID`='" + CustomerID + "'");

                    //If It was Next:
                    if (sLTID == ID && sLTType == 2) {
                        //Remove Details of receipt:
                        db.executeUpdate("update `customers` set `LTID`='" + LTID + "',`LTType`='" + LTType + "'   where  `ID`='" + CustomerID + "'");
                    } else {
                        //Update Chain:
                        if (CustomerID > 0) {
                            // Walks from newest to oldest, taking Amount off each record's running
                            // balance until it reaches the record that links to the receipt.
                            // Example: customer → invoice 7 → journal 3 → receipt. Invoice 7 links
                            // to journal 3, so its balance drops and the walk moves on. Journal 3
                            // links to the receipt's ID with type 2, so its balance drops, its
                            // link becomes the receipt's LTID/LTType, and the loop ends.
                            do {
                                //Get Next Item In Chain:
                                MyTable = "";
                                // Customer link types map to tables: 1 invoice, 2 receipts, 3
                                // journals.
                                switch (sLTType) {
                                    case 1:
                                        MyTable = "invoice";
                                        break;
                                    case 2:
                                        MyTable = "receipts";
                                        break;
                                    case 3:
                                        MyTable = "journals";
                                        break;
                                }
                                // The CustomerID filter keeps the walk inside this customer's
                                // records.
                                QueryResult chainRs = db.executeQuery("select  `LTID`,`LTType` from `" + MyTable + "` where `ID`=" + sLTID + " and `CustomerID`=" + CustomerIDA);
                                // A link that points at a missing record is reported as a chain
                                // error through raiseError.
                                if (db.countRows(chainRs) <= 0) {
                                    raiseError("Transaction Record(s) in chain not found");
                                }
                                chainRs.next();
                                int ssLTID = chainRs.getInt("LTID");
                                int ssLTType = chainRs.getInt("LTType");
                                closeResult(chainRs);

                                //Update Current Transaction:
                                db.executeUpdate("update `" + MyTable + "` set `CurrentBal`=`CurrentBal`-(" + Amount + ") where `ID`=" + sLTID + " and `CustomerID`=" + CustomerIDA);

                                // Only a type-2 link to this receipt's ID ends the walk with a
                                // relink; any other link moves sLTID/sLTType one record further
                                // back.
                                if (ID == ssLTID && ssLTType == 2) {
                                    //Remove receipt Details From Here:
                                    db.executeUpdate("update `" + MyTable + "` set `LTID`='" + LTID + "',`LTType`='" + LTType + "'  where `ID`=" + sLTID + " and `CustomerID`=" + CustomerIDA);
                                    break;
                                } else {
                                    //Continue:
                                    sLTID = ssLTID;
                                    sLTType = ssLTType;
                                }
                            } while (true);

                        }

                    }

                    //Reverse payment if is Bank deposit:
                    int PaymentMode = rs.getInt("PaymentMode");
                    // BankAccID is kept as the string read from the row and inserted as is into
                    // the bank queries.
                    String BankAccID = rs.getString("BankAccID");
                    // PaymentMode 1 marks a bank payment: the amount comes off the account
                    // balance, and the bank chain is walked like the customer chain.
                    if (PaymentMode == 1) {
                        //Update Selected Bank:
                        db.executeUpdate("update `bankacc` set `CurrentBal`=`CurrentBal`-'" + Amount + "'   where  `ID`='" + BankAccID + "'");

                        //Update Bank Chain:
                        QueryResult bankRs = db.executeQuery("SELECT `BLTID`,`BLTType` from  `bankacc` where `ID`=" + BankAccID);
                        // The account's BLTID/BLTType point at the newest record in the bank
                        // chain.
                        bankRs.next();
                        int sBLTID = bankRs.getInt("BLTID");
                        int sBLTType = bankRs.getInt("BLTType");
                        closeResult(bankRs);
                        //If it was Next:
                        if (sBLTID == ID && sBLTType == 2) {
                            //Remove Details Here:
                            db.executeUpdate("update `bankacc` set `BLTID`='" + BLTID + "',`BLTType`='" + BLTType + "'  where `ID`=" + BankAccID + "");
                        } else {
                            // Same walk over the bank chain, lowering BCurrentBal on each newer
                            // record until the one linking to the receipt is relinked to the
                            // receipt's BLTID/BLTType.
                            do
                            {
                                //Get Details Here:
                                MyTable = "";
                                // Bank link types map to tables: 2 receipts, 5 bankedcash, 6
                                // bankwithdraws, and both 8 and 9 banktransfers.
                                switch (sBLTType) {
                                    case 2:
                                        MyTable = "receipts";
                                        break;
                                    case 5:
                                        MyTable = "bankedcash";
                                        break;
                                    case 6:
                                        MyTable = "bankwithdraws";
                                        break;
                                    case 8:
                                        MyTable = "banktransfers";
                                        break;
                                    case 9:
                                        MyTable = "banktransfers";
                                        break;
                                }
                                // A link type of 0 ends the walk without relinking or updating
                                // anything further.
                                if (sBLTType == 0) {
                                    break;
                                }
                                // The BankAccID filter keeps the walk on this account's records.
                                QueryResult chainRs = db.executeQuery("select  `BLTID`,`BLTType` from `" + MyTable + "` where `ID`=" + sBLTID + " and `BankAccID`=" + BankAccID);
                                if (db.countRows(chainRs) <= 0) {
                                    raiseError("Transaction Record(s) in chain not found");
                                }
                                chainRs.next();
                                int ssBLTID = chainRs.getInt("BLTID");
                                int ssBLTType = chainRs.getInt("BLTType");
                                closeResult(chainRs);
                                //Update Current Transaction:
                                db.executeUpdate("update `" + MyTable + "` set `BCurrentBal`=`BCurrentBal`-'" + Amount + "' where `ID`=" + sBLTID + " and `BankAccID`=" + BankAccID);
                                // As in the customer chain, only a type-2 link to this receipt's
                                // ID ends the walk with a relink.
                                if (ID == ssBLTID && ssBLTType == 2) {
                                    //Remove receipt Details From Here:
                                    db.executeUpdate("update `" + MyTable + "` set `BLTID`='" + BLTID + "',`BLTType`='" + BLTType + "'  where `ID`=" + sBLTID + " and `BankAccID`=" + BankAccID);
                                    break;
                                } else {
                                    //Continue:
                                    sBLTID = ssBLTID;
                                    sBLTType = ssBLTType;
                                }
                            } while (true);
                        }//First Record In Bank Chain
                    }//Reverse Bank Transaction

                    //Save As "Deleted" Transaction
                    String Purpose = "";
                    // The copy to receipts_d must come before the delete below, since it selects
                    // the row from receipts.
                    if (!isPresent(request.getAttribute("nosavedeleted"))) {
                        db.executeUpdate("insert into `receipts_d` select * from `receipts` where `ID`=" + ID + "");
                        // The deletion note holds the user ID, current date and reason, and is
                        // appended to the copied Purpose after a space.
                        Purpose = "  Deleted by: " + s.getUserId() + " on: " + currentDate() + " Reason: " + Reason;
                        //Escape the user-supplied text for the SQL string literal
                        String PurposeSql = Purpose.replace("\\", "\\\\").replace("'", "''");
                        db.executeUpdate("update `receipts_d` set `Purpose`=concat(`Purpose`,' ','" + PurposeSql + "') where `ID`=" + ID + "");
                    }
                    //Remove Transaction From Receipt:
                    db.executeUpdate("delete from `receipts` where `ID`=" + ID + "");

                    //Reverse ledger entry for non-bank payments:
                    if (s.dailyBalanceEnabled() && PaymentMode == 0) {
                        // Non-bank payments (PaymentMode 0) are also passed to updateDailyBalance
                        // when the daily balance is enabled, with -1 and the amount, currency,
                        // date and location from the receipt row.
                        updateDailyBalance(request, response, db, s, -1, rs.getDouble("Amount"), rs.getInt("Currency"), rs.getString("DateTime"), rs.getInt("LocationID"));
                    }

                    //Commit Transaction:
                    if (commit) {
                        // A failed commit is logged and reported as an error.
                        if (!db.commitOrRollback()) {
                            logError(db.getLastError());
                            raiseError("Transaction could not be reverted");
                        }
                    }
                    // Logging, the session message and the second-receipt step only happen when
                    // this call owns the transaction; with commit false none of them runs.
                    if (commit) {
                        logAction(request, s, db, "Reverted Trans:" + MsgSummary);
                        logEvent(s, db, 9, "Reverted Trans:" + MsgSummary);
                        s.addMessage("Reverted Transaction: " + MsgSummary);
                        //Continue with the second receipt, if one was given:
                        if (IDR2 > 0) {
                            // The second receipt is followed only if it still exists in receipts.
                            String doquery = "select * from `receipts` where  `ID`=" + IDR2 + "";
                            QueryResult checkevent = db.executeQuery(doquery);
                            if (db.countRows(checkevent) > 0) {
                                // Before forwarding, the ID and IDR2 attributes are set to 0 and
                                // the revertreceipt attribute is removed. The second receipt's ID
                                // is passed as ID_, both as an attribute and in the query string,
                                // so it overrides ID on the next pass.
                                request.removeAttribute("ID");
                                request.removeAttribute("IDR2");
                                request.setAttribute("IDR2", "0");
                                request.setAttribute("ID", "0");
                                request.removeAttribute("revertreceipt");
                                request.setAttribute("ID_", IDR2);
                                forward(request, response, "Cust_TransRevert4.jsp?t=1&ID_=" + IDR2 + "");
                            }
                            checkevent.close();
                        }
                    }
                }
            } //Delete Record
            else {
                //Confirm To Remove:
                //Get customer Info:
                String RegNo = "", Branch = "", FullName = "", Company = "", Address = "", PhoneNumber, Passport;
                // Customer details for the confirmation page come from customers; the concatenated
                // name is trimmed of leading and trailing spaces only.
                int CustomerID = rs.getInt("CustomerID");
                QueryResult custRs = db.executeQuery(" select `Title`,TRIM(concat(`FirstName`,' ',`MiddleName`,' ',`LastName`)) as `CustName`,`Address`,`State_Region`,`Country`,`CompanyName`, `MobileNumber`,`PhoneNumber` from `customers`   where  `ID`='" + CustomerID + "'");
                custRs.next();
                FullName = custRs.getString("CustName");
                Company = custRs.getString("CompanyName");
                Passport = "";
                String Title = nullToEmptyValue(custRs.getString("Title"));
                // The mobile number is preferred; the phone number is used only when the mobile
                // has no text.
                if (hasText(custRs.getString("MobileNumber"))) {
                    PhoneNumber = custRs.getString("MobileNumber");
                } else {
                    PhoneNumber = custRs.getString("PhoneNumber");
                }
                Address = custRs.getString("Address") + " " + custRs.getString("State_Region") + " " + custRs.getString("Country");
                custRs.close();

                //Access Alternative Customer Info:
                if (equalsValue(CustomerID + "", "0")) {
                    // A customer ID of 0 means the receipt's customer is kept in customers1 under
                    // CustomerIDA. When that row exists, its name, mobile and address replace the
                    // values from customers, and title and company are cleared.
                    int CustomerIDA = rs.getInt("CustomerIDA");
                    QueryResult altRs = db.executeQuery("select * from `customers1`   where  `ID`='" + CustomerIDA + "'");
                    if (altRs.next()) {
                        FullName = altRs.getString("Name");
                        PhoneNumber = altRs.getString("Mobile");
                        Address = altRs.getString("Address");
                        Company = null;
                        Title = "";
                    }
                    altRs.close();
                }

                // This branch renders the whole page frame itself, which is why ReturnValue is set
                // to 0 at its end.
                renderHeader(request, response, s, db);
                renderMenu(request, response, s);
                renderScripts(request, response, s);

                // Values from the database and the echoed Reason go through escapeHtml. The form
                // posts revertreceipt=1 with the same ID and IDR2, so submitting it runs the
                // revert branch for the same receipts.
                printHtml(out, "<h2 class=\"redcolor underline\">Payment Receipt Transaction Details</h2>\n"
                        + "     <table>\n"
                        + "       <tbody>\n"
                        + "         <tr class=\"odd\"><td>  " + s.getCustomerLabel() + " ID:</td><td class=\"username\">" + rs.getInt("CustomerID") + "</td></tr>\n"
                        + "  <tr class=\"even\"><td  >Phone Number:</td> <td class=\"username\" >" + escapeHtml(PhoneNumber) + "</td></tr>\n"
                        + "  <tr class=\"odd\"><td  >" + s.getNameLabel() + ":</td><td class=\"username\" >" + escapeHtml(Title) + " " + escapeHtml(FullName) + " </td></tr>\n"
                        + "  <tr class=\"even\"><td  >" + s.getCompanyLabel() + ":</td><td class=\"username\" >" + escapeHtml(Company) + "</td></tr>\n"
                        + " <tr class=\"odd\"><td  >Address:</td><td class=\"username\" >" + escapeHtml(Address) + " </td> </tr>\n"
                        + "  <tr class=\"even\"><td>Receipt ID:</td><td class=\"username\">" + rs.getInt("ID") + "</td></tr>\n"
                        + "     <tr class=\"odd\"><td> Date/Time:</td><td class=\"username\">" + formatDate(rs.getString("DateTime")) + "</td></tr>\n"
                        + "   <tr class=\"even\"><td>" + s.getLocationLabel() + " ID:</td><td class=\"username\">" + rs.getString("LocationID") + "</td></tr>\n"
                        + "  <tr class=\"odd\"><td> Amount:</td><td class=\"username\">" + s.getCurrencySymbol(rs.getInt("Currency")) + " " + formatMoney(rs.getDouble("Amount"), 2) + "</td></tr>\n"
                        + " <tr class=\"even\"><td>" + s.getUserLabel() + " ID:</td><td class=\"username\">" + escapeHtml(rs.getString("UserID")) + "</td></tr>\n"
                        + "<tr class=\"even\"><td>Notes/Remarks:</td><td class=\"username\">" + escapeHtml(rs.getString("Notes")) + "</td></tr>\n"
                        + "</tbody>\n"
                        + "</table>\n"
                        + "<form  method=\"post\" class=\"" + (s.sdiInterface ? "noformitevent" : "") + "\" action=\"Cust_TransRevert4.jsp\" dataType=\"html\" submitStatus=\"0\">\n"
                        + "<p>Reason/Purpose for canceling: "
                        + "<textarea    name=\"Reason\" class=\"valid\" errmsg=\"Please specify your reason/purpose for canceling this transaction\" rows=\"3\" cols=\"20\" >" + (isNotEmpty(getRequestParam(request, "Reason")) ? escapeHtml(getStringParam(request, "Reason")) : "") + "</textarea></p>\n"
                        + "  <input  type=\"hidden\" name=\"revertreceipt\" value=\"1\"/>\n"
                        + " <input  type=\"hidden\" name=\"ID\" value=\"" + ID + "\"/>\n"
                        + " <input  type=\"hidden\" name=\"IDR2\" value=\"" + IDR2 + "\"/>\n"
                        + " <input class=\"Button\" type=\"submit\" value=\"Cancel/Revert\"/>\n"
                        + "</form>\n");
                renderFooter(request, response, s, db);

                // 0 keeps the code after the try block from rendering the page frame a second
                // time.
                ReturnValue = 0;
            }
        } catch (Exception e) {
            // With commit true, this call's open transaction is rolled back, the error is shown
            // as a message and the page frame is still rendered below. With commit false it is
            // rethrown after TransactionSuccess is set to false.
            if (commit) {
                db.rollbackIfActive();
            }
            s.addErrorMessage(e.getMessage());
            if (commit == false) {
                request.setAttribute("TransactionSuccess", false);
                throw e;
            }
        } finally {
            // rs is still null if the failure happened before the receipts query ran.
            if (rs != null) {
                closeResult(rs);
            }
        }

        //Render page frame unless the confirmation page was already rendered:
        if (commit && ReturnValue != 0) {
            // With commit true, this runs after a revert, a caught error or an unforwarded second
            // receipt, so the page still gets its frame.
            renderHeader(request, response, s, db);
            renderMenu(request, response, s);
            renderScripts(request, response, s);
            renderFooter(request, response, s, db);
        } else {
            // TransactionSuccess becomes true for a caller running with commit false. It is also
            // set when the confirmation page was rendered with commit true.
            request.setAttribute("TransactionSuccess", true);
        }
    }
}
