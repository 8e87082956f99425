/*
 * Renders and processes a two-step page that records payment for an unpaid invoice. A request
 * carrying only an ID loads the invoice and checks that it has no receipt and belongs to the
 * user's location. It then shows the invoice details and a payment form, and submitting that form
 * adds the hidden payinvoice field. On that second request the page writes one receipt (cash or
 * bank/POS) or two (a split), marks the invoice paid inside a database transaction, then logs and
 * notifies. Validation failures are thrown as exceptions and shown through the session error, and
 * the page chrome is written before and after either step.
 */
package unnamed;

import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The .jsp and .php patterns let the forms below, which post to Sales_ReceiptWriteInvoice.jsp,
 * reach this servlet. The .php pattern is mapped here as well.
 */
@WebServlet(name = "Sales_ReceiptWriteInvoice", urlPatterns = {"/Sales_ReceiptWriteInvoice", "/Sales_ReceiptWriteInvoice.jsp", "/Sales_ReceiptWriteInvoice.php"})
public class SalesReceiptWriteInvoiceServlet extends InvoiceWritePage {

    // Builds the whole page into the response writer. @SneakyThrows lets checked exceptions from
    // calls outside the try block, such as getWriter, propagate without a throws clause. Setup,
    // header, the permission check "16" and the sidebar are written before any page content.
    @Override
    @SneakyThrows
    public void writeReceiptPage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConn, UserSession session) {
        // mesg collects the details table HTML. codePrefix is prepended to every element id and to
        // the matching JavaScript selectors, so the form fields and scripts on this page refer to
        // each other.
        String mesg = "", codePrefix = getCodePrefix(request);
        PrintWriter out = response.getWriter();
        writeSetup(request, response);
        writeHeader(request, response, session, dbConn);
        checkPermission(request, response, session, dbConn, "16", true);
        writeSidebar(request, response, session, dbConn);

        writeHtml(out, " <h1  class=\"redcolor underline\"> \t          <span class=\"hideonprint\">Sales:::</span>Write Receipt for Unpaid " + session.getInvoiceLabel()
                + "</h1>\n"
                + "<div onmouseover1=\"$$('" + codePrefix + "codeinput').focus();\">");
        writeTopBar(request, response, session);
        writeBottomBar(request, response, session);

        QueryResult qr;

        // iid stays empty when no ID is posted. In that case the try block skips all database work
        // and the page shows only the ID entry form.
        String iid = "";
        if (hasValue(getParameter(request, "ID"))) {
            iid = getParameter(request, "ID");
        }
        // The ID form posts back to this page, and the value is escaped so a previously typed ID
        // is redisplayed as text.
        writeHtml(out, "  <div   style=\"display:block; margin:0\">\n"
                + "                        <form  method=\"post\" class=\"left " + (session.sdiInterface ? "noformitevent" : "") + "\" datatype=\"html\"  action=\"Sales_ReceiptWriteInvoice.jsp\" >\n"
                + "        <label> Enter the UNPAID "
                + session.getInvoiceLabel() + "ID:  <input id=\"" + codePrefix + "codeinput\" type=\"text\" name=\"ID\" value=\"" + escapeHtml(iid) + "\"/> <input type=\"submit\"  class=\"Button\" value=\"Open\"  /></label>\n"
                + "                           \n"
                + "                          \n"
                + "                        </form>\n"
                + "                        </div>\n"
                + "             </div>          \n");
        try {
            if (isNotBlank(iid)) {
                Map ppp = new HashMap();

                if (isNotBlank(iid)) {
                    ppp.put("ID", iid + "");
                }
                // The Amount column is Total plus Vat from the invoice row, while the remaining
                // columns and the filter come from SqlBuilder using the ID in ppp. Later steps
                // read ReceiptID, LocationID, ID, CustomerID, CustomerIDA, Currency, ToGCRate and
                // the display columns from this single row.
                qr = dbConn.executeQuery("select ((`Total`+`Vat`)) as `Amount` , " + SqlBuilder.buildInvoiceSql(session.getSetting("InvoiceRevertionLimit"), false, false, ppp));
                // An unknown ID ends processing here, and the catch block at the end turns the
                // message into the session error.
                if (dbConn.countRows(qr) <= 0) {
                    throw new Exception("Transaction Record not found");
                }
                qr.next();

                // A non-zero ReceiptID marks the invoice as already receipted, so both the display
                // step and the payment step refuse it. This stops a second receipt being written
                // for the same invoice.
                if (qr.getInt("ReceiptID") != 0) {
                    throw new Exception("The " + session.getInvoiceLabel() + " already has a RECEIPT associated with it");
                }
                // The invoice's location must equal the session's location before details are
                // shown or payment is taken.
                if (qr.getInt("LocationID") != session.getLocationId()) {
                    throw new Exception("The transaction did not occur in your " + session.getLocationLabel() + "");
                }
                // Only the payment form below posts payinvoice, so its presence separates the
                // payment step from the display step.
                if (isNotBlank(getText(request, "payinvoice"))) {

                    //just incase date was set ahead of today it
                    //becomes today`!
                    String txdate = "NOW()", txdate2 = "NOW()";
                    int transdatebackdated = 0;
                    // Both txdate values default to NOW(). A submitted TransDate replaces them
                    // only when it lies in the past and the user holds permission "151".
                    if (hasValue(getText(request, "TransDate")) && isNotBlank(getText(request, "TransDate"))) {
                        String transdateexpr = " TimeStamp(" + toSqlDate(getDateParam(request, "TransDate")) + ") ";
                        QueryResult transdateresult = dbConn.executeQuery("select DATEDIFF(CURDATE()," + transdateexpr
                                + ") as `Diff` , Date(" + transdateexpr + ") as `TransDate`");

                        transdateresult.next();
                        // DATEDIFF(CURDATE(), date) is positive for past dates. A date three days
                        // back gives 3 and is accepted, while today gives 0 and a future date a
                        // negative number, both of which leave NOW() in place.
                        int dd = transdateresult.getInt("Diff");
                        if (dd > 0 && hasPermission(request, response, session, dbConn, "151", false, true)
                                == true) {
                            /*only allow backdating when setting 151 is enabled*/
                            transdatebackdated = 1;
                            // txdate holds SQL expression text for the timestamp, while txdate2
                            // holds the date string returned by the query. saveReceipt receives
                            // both.
                            txdate = transdateexpr;
                            txdate2 = transdateresult.getString("TransDate");
                        }
                        closeResult(transdateresult);
                    }

                    int receiprefid = 0;
                    int receiprefid2 = 0;

                    // These invoice values are read before the transaction starts; torate is
                    // passed unchanged to every saveReceipt call.
                    double amountDue = qr.getDouble("Amount");
                    int iidx = qr.getInt("ID");
                    String customerId = qr.getString("CustomerID");
                    String customerIdA = qr.getString("CustomerIDA");
                    // PaidCASH and PaidBANK are read for every option but are used only by the
                    // split option 2.
                    double cashcollected = getDoubleParam(request, "PaidCASH"), bankcollected = getDoubleParam(request, "PaidBANK");

                    int ocurrency = qr.getInt("Currency");
                    float torate = qr.getFloat("ToGCRate");

                    Object xp = null;
                    QueryResult cxx = dbConn.executeQuery("" + " select `ID`,`CurrentBal`,`CreditLimit`,`LTID`,`LTType`,"
                            + "`Email`,`CanReceiveEmail`,`CanReceiveSMS`,`MobileNumber`,IF(LENGTH(`CompanyName`)>0,`CompanyName`,"
                            + "concat(`Title`,' ',`FirstName`)) as `ContactName` from `customers`  where  `ID`='" + customerId + "'");

                    cxx.next();

                    // A missing customer aborts before dbConn.begin(), so nothing has been written
                    // at that point.
                    if (isMissing(cxx.getString("ID"))) {
                        throw new Exception("" + session.getCustomerLabel() + " Account Not Found for ID:" + customerId);
                    }
                    // ltid and ltyp from the customer row are passed to the single receipt, or to
                    // the cash receipt in a split.
                    int ltid = cxx.getInt("LTID"), ltyp = cxx.getInt("LTType");
                    double baloald = cxx.getDouble("CurrentBal");
                    if (isMissing(baloald)) {
                        baloald = 0;
                    }
                    double crdt = baloald + (amountDue * torate);

                    // The receipt inserts and the invoice Paid update are grouped between begin
                    // and the commitOrRollback call below.
                    dbConn.begin();
                    // With a zero or negative amount no receipt is saved and Paid is left
                    // unchanged, though the commit, log, notification and message below still run.
                    if (amountDue > 0) {
                        // Poption comes from the radio buttons written in the display step: 0 is
                        // cash, 1 is bank/POS and 2 is both.
                        int pop = getIntParam(request, "Poption");
                        // Split amounts must add up exactly to the amount due, so totals above or
                        // below it are both rejected. BigDecimal.valueOf uses each double's
                        // decimal text and compareTo ignores scale. For example, cash 60.5 plus
                        // bank 39.5 gives 100.0, which equals an amount of 100.0 and passes, with
                        // no binary rounding of a plain double sum.
                        if (pop == 2 && BigDecimal.valueOf(cashcollected).add(BigDecimal.valueOf(bankcollected)).compareTo(BigDecimal.valueOf(amountDue)) != 0) {
                            throw new Exception("Amount paid to BANK/POS and CASH exceeds the total amount to be paid");
                        }

                        // Options 0 and 1 write one receipt for the full amount due, passing the
                        // option itself as the payment method.
                        if (pop != 2) {
                            receiprefid = saveReceipt(request, response, session, dbConn,
                                    codePrefix, 0, pop, "", iidx, customerId, customerIdA, ocurrency, //pay in full here
                                    amountDue, ltid, ltyp, txdate, null, txdate2,
                                    torate, session.getUserId() + "", "");
                        } else {

                            // The split writes the cash part first with method 0, so its ID exists
                            // before the bank receipt is written. The second call passes method 1
                            // and the "2" argument, and puts receiprefid and 2 where the first
                            // call passes ltid and ltyp.
                            receiprefid = saveReceipt(request, response, session, dbConn,
                                    codePrefix, 0, 0, "", iidx, customerId, customerIdA, ocurrency,
                                    cashcollected, ltid, ltyp, txdate, null, txdate2,
                                    torate, session.getUserId() + "", "");
                            //split bank/cash: the bank part is written as a second receipt
                            //that refers to the first one
                            receiprefid2 = saveReceipt(request, response, session, dbConn,
                                    codePrefix, 0, 1, "2", iidx, customerId, customerIdA, ocurrency,
                                    bankcollected, receiprefid, 2, txdate, null, txdate2,
                                    torate, session.getUserId() + "", "");
                        }

                        // Paid is set to the full amount due whichever option was used. In a
                        // split, the check above guarantees this equals cash plus bank.
                        dbConn.executeUpdate("update `invoice` set `Paid`=" + amountDue + "  where  `ID`='" + iidx + "'");
                    }

                    // When the commit fails, handleError receives the database's last error.
                    if (!dbConn.commitOrRollback()) {
                        handleError(dbConn.getLastError());
                    }

                    // The log text gains "Backdated" only when the transaction date was accepted
                    // as a past date above.
                    String pppp = "Wrote ";
                    if (transdatebackdated != 0) {
                        pppp += " Backdated ";
                    }
                    // receiprefid2 is above zero only after a split, so only then is the second ID
                    // appended. For example, receipts 41 and 42 for invoice 7 log "receipt with
                    // ID:41, 42" followed by the invoice label and 7.
                    logActivity(request, session,
                            dbConn,
                            pppp + "receipt with ID:" + receiprefid + (receiprefid2 > 0 ? ", " + receiprefid2 : "")
                            + " For " + session.getInvoiceLabel() + ": " + iidx);

                    notifyUsers(session, dbConn, 5, "Payment Receipt with ID: '"
                            + receiprefid + "'  Written" + " Amount:" + session.getCurrencySymbol(ocurrency) + amountDue);

                    // The message links to the invoice printer and to each receipt printer, adding
                    // the second receipt link only for splits.
                    session.setMessage(
                            "Receipt with ID: " + receiprefid + (receiprefid2 > 0 ? ", " + receiprefid2 : "") + " For "
                            + session.getInvoiceLabel() + ": "
                            + iidx + " Written! "
                            + "<br/><a href=\"#\" onclick='loadPrintPop(\"Sales_InvoicePrinter.jsp?_pp=1&ID=" + iidx
                            + "\",\"Print " + session.getInvoiceLabel() + ":" + iidx + "\"); return false;'>Open " + session.getInvoiceLabel()
                            + " for print </a>"
                            + "<br/><a href=\"#\" onclick='loadPrintPop(\"Sales_ReceiptPrinter.jsp?ID="
                            + receiprefid + "\",\"Print Receipt:" + receiprefid + "\"); return false;'>Open Receipt for print </a>"
                            + (receiprefid2 > 0 ? "<br/><a  href=\"#\" onclick='loadPrintPop(\"Sales_ReceiptPrinter.jsp?ID="
                            + receiprefid2 + "\",\"Print Second Receipt:" + receiprefid2 + "\"); return false;'>Open second Receipt for print </a>" : ""));

                } else {

                    String cfirstn = "", cmiddlen = "", ctitle = "", cphone = "", caddress = "", cstate = "", ccountry = "", csmobile = "", csphone = "";
                    // CustomerID is read as an int here. When it is 0, the contact details come
                    // from customers1 by CustomerIDA instead.
                    int cid2 = qr.getInt("CustomerID");
                    QueryResult cxx = dbConn.executeQuery("" + " select `Title`,TRIM(concat(`FirstName`,' ',`MiddleName`,' ',`LastName`)) as `CustName`,`Address`,"
                            + "`State_Region`,`Country`,`CompanyName`, `MobileNumber`,`PhoneNumber` from `customers`   where  `ID`='" + cid2 + "'");
                    cxx.next();
                    cfirstn = cxx.getString("CustName");
                    String cmpn = cxx.getString("CompanyName"), salut = "";
                    ctitle = nullToEmptyValue(cxx.getString("Title"));

                    // The mobile number is preferred, with the phone number used when no mobile
                    // number is present.
                    if (hasValue(cxx.getString("MobileNumber"))) {
                        cphone = cxx.getString("MobileNumber");
                    } else {
                        cphone = cxx.getString("PhoneNumber");
                    }
                    caddress = cxx.getString("Address") + " " + cxx.getString("State_Region") + " " + cxx.getString("Country");
                    cxx.close();

                    if (equalsValue(cid2, "0")) {
                        int cidz = qr.getInt("CustomerIDA");
                        QueryResult sxx = dbConn.executeQuery("select * from `customers1`   where  `ID`='" + cidz + "'");
                        // If customers1 has no matching row, the values from the customers query
                        // are kept. Setting cmpn to null leaves the company cell empty, because
                        // escapeHtml returns "" for null.
                        if (sxx.next()) {
                            cfirstn = sxx.getString("Name");
                            cphone = sxx.getString("Mobile");
                            caddress = sxx.getString("Address");
                            cmpn = null;
                            ctitle = "";
                        }
                        sxx.close();
                    }

                    // mesg now holds the details table and the opening tag of the payment form.
                    // That form is closed only at the end of this branch, after all its fields are
                    // written.
                    mesg = mesg + "<h2 class=\"redcolor underline\">" + session.getInvoiceLabel() + "  Transaction Details</h2>\n"
                            + "     <table class=\"oddeven\">\n"
                            + "       <tbody>\n"
                            + "  <tr ><td class=\"bold2\">" + session.getInvoiceLabel() + " ID:</td><td class=\"username bold2\">"
                            + qr.getInt("ID") + "</td></tr>\n"
                            + "         <tr ><td>  " + session.getCustomerLabel() + " ID:</td><td class=\"username\">" + qr.getInt("CustomerID") + "</td></tr>\n"
                            + "  <tr ><td  >Phone Number:</td> <td class=\"username\" >" + escapeHtml(cphone) + "</td></tr>\n"
                            + "  <tr ><td  >" + session.getContactNameLabel() + ":</td><td class=\"username\" >"
                            + escapeHtml(ctitle) + " " + escapeHtml(cfirstn) + " </td></tr>\n"
                            + "  <tr ><td  >" + session.getCompanyLabel() + ":</td><td class=\"username\" >" + escapeHtml(cmpn) + "</td></tr>\n"
                            + " <tr ><td  >Address:</td><td class=\"username\" >" + escapeHtml(caddress)
                            + " </td> </tr>\n"
                            + "     <tr ><td> Date/Time:</td><td class=\"username\">" + formatDateTime(qr.getString("DateTime")) + "</td></tr>\n"
                            + "     <tr ><td> Date/Time Written:</td><td class=\"username\">"
                            + formatDateTime(qr.getString("DateTimeWritten")) + "</td></tr>\n"
                            + "   <tr ><td>" + session.getLocationLabel()
                            + " ID:</td><td class=\"username\">" + qr.getString("LocationID") + "</td></tr>\n"
                            + "  <tr ><td class=\"bold2\"> Amount:</td><td class=\"username bold2\">"
                            + session.getCurrencySymbol(qr.getInt("Currency")) + " "
                            + formatAmount(qr.getString("Amount"), 2) + "</td></tr>\n"
                            + " <tr ><td>Written By(" + session.getUserLabel() + " ID):</td>"
                            + "<td class=\"username\">" + qr.getString("UserID") + "</td></tr>\n"
                            + "<tr ><td>Notes/Remarks:</td><td class=\"username\">" + escapeHtml(qr.getString("Notes")) + "</td></tr>\n"
                            + "</tbody>\n"
                            + "</table>\n"
                            + "                <hr class=\"clear\" width=\"100%\" />\n"
                            + "<form  method=\"post\" class=\"" + (session.sdiInterface ? "noformitevent" : "") + "\" action=\"Sales_ReceiptWriteInvoice.jsp\" dataType=\"html\" submitStatus=\"0\" style=\"text-align:right\">\n";

                    writeHtml(out, mesg);
                    writeFormTail(request, response);
                    // The hidden ID and payinvoice fields make the next submit take the payment
                    // branch for the same invoice.
                    writeHtml(out, "  <input  type=\"hidden\" name=\"payinvoice\" value=\"1\"/>\n "
                            + "<input  type=\"hidden\" name=\"ID\" value=\"" + escapeHtml(iid) + "\"/>\n"
                            + "  <label class=\"bold2\"> Amount to PAY:<span class=\"username\"> " + session.getCurrencySymbol(qr.getInt("Currency")) + " " + formatAmount(qr.getString("Amount"), 2) + "</span></label>\n"
                            + "    <label>Category: <select name=\"CategoryID\" id=\"" + codePrefix + "CategoryID\"\n"
                            + "  \n"
                            + "onchange=\"getXML('#" + codePrefix + "SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?scriptname=" + codePrefix + "&CategoryID='+this.value,'Fin_ExpensesSubCategoryCombo.xsl',function(){$('#" + codePrefix + "SubCategoryID').combochange();});\"\n"
                            + "  >\n"
                            + "                   \n"
                            + "                   \n"
                            + "                   </select>\n"
                    );
                    writeComboScript(out, codePrefix, 1);
                    // After a 250 ms delay, the category and subcategory lists are loaded from the
                    // getter pages with fixed preselected IDs. The category select's onchange
                    // reloads the subcategories whenever a new category is chosen.
                    writeHtml(out, "                   <script>\n"
                            + "                                setTimeout( function () {         getXML('#" + codePrefix + "CategoryID','Fin_ExpensesCategorygetter.jsp?selected=23&scriptname=" + codePrefix + "','Fin_ExpensesCategoryCombo.xsl') }, 250 );\n"
                            + "\t\t\t\tsetTimeout( function () {\t    getXML('#" + codePrefix + "SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?scriptname=" + codePrefix + "&CategoryID=23&selected=39','Fin_ExpensesSubCategoryCombo.xsl',function(){$('#" + codePrefix + "SubCategoryID').combochange();}); }, 250 );\n"
                            + "                                         </script>\n"
                            + "                    </label>\n"
                            + "\n"
                            + "<label>SubCategory\n"
                            + "<select name=\"SubCategoryID\" id=\"" + codePrefix + "SubCategoryID\" ></select>\n"
                            + "\n"
                    );
                    writeComboScript(out, codePrefix, 2);
                    // Radio value 0, checked by default, hides both the bank details and the split
                    // fields; 1 shows the bank details only; 2 shows both. These values match the
                    // Poption cases handled in the payment step. The split fields start at 0, so
                    // with option 2 the user must enter amounts that sum to the amount due.
                    writeHtml(out, "</label>\n"
                            + "              \n"
                            + "                <p>\n"
                            + "                  <span style=\"padding-left:10px;\">Method of payment: \n"
                            + "                    <input style=\"margin:0;\" type=\"radio\" name=\"Poption\" value=\"0\" id=\"" + codePrefix + "Poption_0\"  checked=\"checked\"   onchange=\"toggleHide('" + codePrefix + "bankinfodisplay','');toggleHide('" + codePrefix + "SplitPayment','')\"/>\n"
                            + "                    CASH</span>\n"
                            + "                  <span style=\"padding-left:10px;\">\n"
                            + "                    <input style=\"margin:0;\" type=\"radio\" name=\"Poption\" value=\"1\" id=\"" + codePrefix + "Poption_1\"  onchange=\"toggleShow('" + codePrefix + "bankinfodisplay','');toggleHide('" + codePrefix + "SplitPayment','')\"/>\n"
                            + "                    BANK/POS</span>\n"
                            + "                  <span style=\"padding-left:10px;\">"
                            + "                   <input style=\"margin:0;\" type=\"radio\" name=\"Poption\" value=\"2\" id=\"" + codePrefix + "Poption_2\"  onchange=\"toggleShow('" + codePrefix + "bankinfodisplay','');toggleShow('" + codePrefix + "SplitPayment','')\"/>\n"
                            + "                    BOTH</span>\n"
                            + "                </p>\n"
                            + " <div id=\"" + codePrefix + "SplitPayment\"  style=\"display:none\">         "
                            + "                 <label  class=\"formitem\">Amount Paid in CASH:" + session.getCurrencySymbol(qr.getInt("Currency")) + "\n"
                            + "                  <input  name=\"PaidCASH\"  class=\"numeric\" type=\"text\" id=\"" + codePrefix + "PaidCASH\"   value=\"0\"    />\n"
                            + "                  <br/> </label>\n"
                            + "                        <label class=\"formitem\">Amount Paid to BANK/POS:" + session.getCurrencySymbol(qr.getInt("Currency")) + "</span>\n"
                            + "                  <input  name=\"PaidBANK\"  class=\"numeric\" type=\"text\" id=\"" + codePrefix + "PaidBANK\"   value=\"0\"    />\n"
                            + "                  <br/> </label>\n"
                            + "              </div>"
                            + "                <p id=\"" + codePrefix + "bankinfodisplay\" style=\"display:none\">\n"
                            + "                \n"
                            + "                 <label>Bank Account:\n"
                            + "               <input name=\"BankAccID\" class=\"PopupControl\" popupclass=\"bankaccountpicker\" setaltdata=\"1\" altdata=\"#" + codePrefix + "bankaccinfo\"  type=\"text\" id=\"" + codePrefix + "BankAccID\" readonly=\"readonly\" /></label>\n"
                            + "                <span id=\"" + codePrefix + "bankaccinfo\"></span>\n"
                            + "                 <label>Bank Branch:\n"
                            + "              <input name=\"BankBranch\" type=\"text\"  />\n"
                            + "                </label>\n"
                            + "           <label>Date of Bank Transaction:");

                    writeDateField(request, response, "BankDate", "-1", "");

                    writeHtml(out,
                            "                    </label>"
                            + "                 <label>Payer/Depositor:\n"
                            + "              <input name=\"BankDepositor\" type=\"text\" id=\"" + codePrefix + "BankDepositor\" />\n"
                            + "                </label>\n"
                            + "                 <label>Transaction RefNo:\n"
                            + "              <input name=\"RefNo\" type=\"text\" id=\"" + codePrefix + "RefNo\" />\n"
                            + "                </label>\n"
                            + "              \n"
                            + "              \n"
                            + "               </p>\n"
                    );

                    // The TransDate field is offered only with permission "151" and defaults to
                    // today. The payment step checks that permission again before backdating, so a
                    // posted TransDate without it is ignored.
                    if (hasPermission(request, response, session, dbConn, "151", false, false)) {
                        writeHtml(out, "<br/>"
                                + "              <label>Transaction Date/Time: \n"
                                + "              <input title=\"Date/Time of Transaction. Note if specified date is not earlier than today it will be ignored in favour of today's date\" class=\"DateTimeControl\"  name=\"TransDate\" value=\"" + todayDate() + "\" type=\"text\"   />\n"
                                + "                </label>\n"
                        );

                    }

                    writeHtml(out, " <input class=\"Button\" type=\"submit\" value=\"Mark Paid\"/>\n"
                            + "</form>\n");
                }
            }

        } catch (Exception ex) {
            // Every validation exception above arrives here, and its message becomes the session
            // error. The page still finishes with the bars and footer below.
            session.setError(ex.getMessage());
        }

        // writeTopBar and writeBottomBar run both before and after the page content.
        writeTopBar(request, response, session);
        writeBottomBar(request, response, session);
        writeFooter(request, response, session, dbConn);
    }

    // Replaces the five HTML-special characters with entities, so values can go into element text
    // and quoted attribute values; null gives an empty string. For example, Tom & "Jerry" becomes
    // Tom &amp; &quot;Jerry&quot;.
    protected String escapeHtml(String s) {
        if (s == null) {
            return "";
        }
        // The initial capacity s.length() is the minimum output size, and the builder grows as
        // entities lengthen the output.
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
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

    // Returns a fixed description naming this page.
    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_ReceiptWriteInvoice";
    }

}
