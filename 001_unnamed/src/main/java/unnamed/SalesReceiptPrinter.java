/*
 * Renders an HTML payment receipt for one receipt row, taken from the live receipts table or from
 * its deleted counterpart. printReceipt first runs the access checks and loads the receipt. It
 * then looks up the issuing user's staff name and signature, the site, and the customer, or a
 * fallback customer record when the customer ID is "0", and passes all of these to the inherited
 * renderPage. After that it writes the remarks, payment mode, bank details, amount, optional
 * brought-forward and carried-down balances and the amount in words, and closes with
 * renderPageEndSimple. When the session print mode is 2, the same figures are also gathered as
 * attributes on an XmlTemplate and written into a script block for client-side XSLT. Any exception
 * in the main body goes into the session error and is shown through showError.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Three URL patterns, including the .jsp and .php suffixes, all map to this one servlet.
 */
@WebServlet(name = "Sales_ReceiptPrinter", urlPatterns = {"/Sales_ReceiptPrinter", "/Sales_ReceiptPrinter.jsp", "/Sales_ReceiptPrinter.php"})
public class SalesReceiptPrinter extends InvoicePrintPage {

    // Called with an open connection and session; @SneakyThrows lets checked exceptions such as
    // the IOException from getWriter propagate without a throws clause.
    @Override
    @lombok.SneakyThrows
    public void printReceipt(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession session) {

        String resultHtml = "";
        // The request is prepared and the header written before the right checks, and all of this
        // happens before any receipt data is read.
        prepareRequest(request);
        PrintWriter writer = response.getWriter();
        writeHeader(request, response);
        checkPermissions(request, response, session, conn);
        checkRight(request, response, session, conn, "83", true);
        boolean xmlOutput = false;
        
        XmlTemplate xmlTpl = null;
        boolean deleted = false;
        // A true del parameter requires the extra right code and sets deleted, which switches the
        // query to the receipts_d table, prefixes the heading and adds hideonprint classes to the
        // totals markup.
        if (isTrue(getParam(request, "del"))) {
            checkRight(request, response, session, conn, "221", true);
            deleted = true;
        }

        String Description = "",
                customerId = "",
                customerIdA = "",
                dateTimeWritten = "",
                receiptId = "",
                AuthCode = "",
                staffName = "";

        String Date = "",
                Title = "", custName = "", custCompanyName = "", custAddress = "", custMobile = "", custPhone = "",
                remarks = "";

        double curbal = 0.0;
        String userId = "";

        long saleDateTime = 0;
        String pmtDate = "";
        String Rate = "";
        List<ColumnDef> customerCustomFields = null;
        // showsig and sig keep these defaults whenever the user and signature lookup below fails.
        int showsig = 0;
        String sig = null;
        try {
            receiptId = String.valueOf(getIdParam(request, "ID"));
            String str_recbal = "";
            // Without right 244 the query is also limited to the caller's own UserID, so another
            // user's receipt returns no row and ends in the not-found error.
            String sql = " select * from `receipts" + (deleted ? "_d" : "") + "`  where  `ID`='" + receiptId + "'";
            if (!session.hasRight("244"))
                sql += " and `UserID`=" + session.getUserId();
            QueryResult result = conn.executeQuery(sql);
            // The return value of next() is ignored; a missing row is detected by the isNull check
            // on ID, and the exception goes to the outer catch as an error page.
            result.next();

            if (isNull(result.getString("ID")))
                throw new Exception("Receipt  Not Found for ID:" + receiptId);

            // Date and time are stored in separate columns and joined with a space; the joined
            // text is displayed, and its parsed value feeds the auth code.
            Date = result.getString("DateTime") + " " + result.getString("DateTime_");
            
            saleDateTime = parseDateTime( result.getString("DateTime") + " " + result.getString("DateTime_") );
            dateTimeWritten = result.getString("DateTimeWritten") + " " + result.getString("DateTimeWritten_");
            customerId = result.getString("CustomerID");
            customerIdA = result.getString("CustomerIDA");

            int currencyId = result.getInt("Currency");
            String Currency = session.getCurrencyName(currencyId);
            // Amount is read twice: as text for display, the words and the auth code, and as a
            // double for the balance arithmetic below.
            String sgv = result.getString("Amount");
            double AmountPOS_Tpaid = result.getDouble("Amount");
            double receiptBalance = result.getDouble("CurrentBal");
            double ToGCRate = result.getDouble("ToGCRate");
            remarks = result.getString("Purpose");
            int pmode = result.getInt("PaymentMode");
            int bankaccID = result.getInt("BankAccID");
            String bankName = "";

            String bankBranch = result.getString("BankBranch");
            String refno = result.getString("RefNo");
            String bankDepositor = result.getString("BankDepositor");
            String bankDate = result.getString("BankDate");

            userId = result.getString("UserID");
            String siteId = result.getString("LocationID");

            // Only a positive bank account ID triggers the bank name lookup; otherwise every bank
            // field is nulled, so the HTML bank block is skipped and the XML bank attributes get
            // null.
            if (bankaccID > 0) {
                QueryResult bankacc = conn.executeQuery(" select `BankName` from `bankacc`  where  `ID`='" + bankaccID + "'");
                bankacc.next();
                bankName = bankacc.getString("BankName");
            } else {
                bankBranch = null;
                refno = null;
                bankDepositor = null;
                bankName = null;
                bankDate = null;
            }

            // Any failure in these three chained lookups (users to StaffID, staff to title and
            // first name, users_cust to signature) is swallowed, which leaves staffName empty and
            // the signature defaults in place.
            try {
                QueryResult USR = conn.executeQuery(" select `StaffID` from `users`  where  `UID`='" + userId + "'");
                USR.next();
                QueryResult staffrs = conn.executeQuery(" select `Title`,`LastName`,`FirstName`,`LocationID` from `staff`  where  `ID`='" + USR.getString("StaffID") + "'");
                staffrs.next();
                staffName = formatName(staffrs.getString("Title") + " " + staffrs.getString("FirstName"));

                USR = conn.executeQuery(" select `ShowSignature`,`Signature` from `users_cust`  where  `ID`='" + userId + "'");
                USR.next();
                showsig = USR.getInt("ShowSignature");
                sig = USR.getString("Signature");
            } catch (Exception E) {
            }
            

            // The site row comes from the receipt's LocationID, not from the staff member's
            // location.
            result = conn.executeQuery(" select `Name`,`Address`,`PhoneNumber` from `off_locations`  where  `ID`='" + siteId + "'");
            result.next();
            String siteName = result.getString("Name");
            String siteAddress = result.getString("Address");
            String siteMobile = result.getString("PhoneNumber");

            // Joins the customer with its customers_cust row. This result stays open because the
            // custom-field loop below reads its columns by field name.
            result = conn.executeQuery(" select `Title`,TRIM(concat(`FirstName`,' ',`MiddleName`,' ',`LastName`)) as `CustName`,`Address`,`State_Region`,`Country`,`CompanyName`, `MobileNumber`,`PhoneNumber`,`CurrentBal` , `customers_cust`.* from `customers`,`customers_cust`   where  `ID`='" + customerId + "' and `customers`.`ID` = `customers_cust`.`__ID`");
            result.next();
            
            // curbal is the customer's current balance given to renderPage; it differs from the
            // receipt's own CurrentBal used for B/F and C/D.
            curbal = result.getDouble("CurrentBal");
            custName = result.getString("CustName");
            custCompanyName = result.getString("CompanyName");
            Title = formatName(result.getString("Title"));

            // The mobile number is preferred, and the landline is used only when the mobile has no
            // value.
            custPhone = "";
            if (hasValue(result.getString("MobileNumber")))
                custPhone = result.getString("MobileNumber");
            else
                custPhone = result.getString("PhoneNumber");

            custAddress = result.getString("Address") + " " + result.getString("State_Region") + " " + result.getString("Country");
            if (!customerId.equals("0")) {
                QueryResult customerFields = conn.executeQuery("SELECT * FROM `customers_cust_fields` where `ShowOnPrintOut`=1");
                // The list stays null when no field is flagged ShowOnPrintOut, and null is what
                // renderPage then receives.
                if (customerFields.getRowCount() > 0) {
                    customerCustomFields = new ArrayList<ColumnDef>();
                    String _datatype;
                    while (customerFields.next()) {
                        String ItemLabel = customerFields.getString("FieldLabel");
                        String ItemValue = (result.getString(customerFields.getString("FieldName")) + "").trim();
                        // Empty values are dropped, so a flagged field with no value for this
                        // customer adds no row.
                        if (!ItemValue.isEmpty()) {
                            _datatype = customerFields.getString("DataType");
                            // DATETIME values are reformatted. For BOOL, "0" becomes No and
                            // anything else Yes. For THREESTATES, "1" becomes Completed, "-1" Not
                            // Yet and any other value In Progress. Values of other data types pass
                            // through unchanged.
                            switch (_datatype) {
                                case "DATETIME":
                                    ItemValue = formatDateTime(ItemValue);
                                    break;
                                case "BOOL":
                                    ItemValue = ItemValue.equals("0") ? "No" : "Yes";
                                    break;
                                case "THREESTATES":
                                    switch (ItemValue) {
                                        case "1":
                                            ItemValue = "Completed";
                                            break;
                                        case "-1":
                                            ItemValue = "Not Yet";
                                            break;
                                        case "":
                                        default:
                                            ItemValue = "In Progress";
                                            break;
                                    }
                                    break;
                            }
                            customerCustomFields.add(new ColumnDef(ItemLabel, ItemValue));
                        }
                    }
                }
                customerFields.close();
            }
            
            // In this case the balance is zeroed. If a customers1 row matches CustomerIDA, its
            // name, mobile and address replace the customer data, the company is nulled and the
            // title blanked.
            if (isType(customerId, "0")) {
                curbal = 0;
                
                result = conn.executeQuery("select * from `customers1`   where  `ID`='" + customerIdA + "'");
                if (result.next()) {
                    custName = result.getString("Name");
                    custPhone = result.getString("Mobile");
                    custAddress = result.getString("Address");
                    custCompanyName = null;
                    Title = "";
                }
            }

            String poscompname = session.getCompanyName();
            String posFob = session.getCompanyAddress();
            String poscontact = session.getCompanyPhone();
            
            String headerTitle = (deleted ? " DELETED " : "") + "PAYMENT RECEIPT";
            // Print mode 2 is turned into layout 0 plus XML output. xmlOutput and xmlTpl are
            // therefore always set together.
            int printLayout = session.getPrintMode();
            // print mode 2 means the XML/XSLT custom template output
            if (printLayout == 2) {
                printLayout = 0;
                xmlOutput = true;
            }
            if (xmlOutput) {
                xmlTpl = new XmlTemplate();
            }
            // A PL parameter accepted by isTrue overrides the layout with its integer value.
            // Because this runs after the mode-2 conversion, it never turns XML output on or off.
            if (isTrue(getParam(request, "PL")))
                printLayout = getIntParam(request, "PL");
            
            renderPage(writer, session, request, conn, headerTitle, siteName, siteMobile, siteAddress, staffName,
                    custName, Title, custCompanyName, custPhone, custAddress,
                    Date,
                    customerId, poscompname, posFob, poscontact, curbal, userId, Currency,
                    receiptId, "Receipt", printLayout, currencyId, dateTimeWritten, customerCustomFields, null, false, xmlTpl);
            writeEmptyHook(writer, Date, userId);

            // A pmode of 1 prints BANK and any other value prints CASH. Remarks are escaped with
            // escapeStoredText before they are inserted.
            writeHtml(writer,
                    "   <div class=\"clear\">\n"
                            + "    <hr class=\"clear\" width=\"100%\" />\n"
                            + "  </div>\n"
                            + "    <div  class=\"clear thankyou_totals_receipt " + (deleted ? "hideonprint" : "") + "\" >\n"
                            + "    \t <table class=\"borderless " + (deleted ? "hideonprint" : "") + "\" width=\"100%\">\n"
                            + "          <tr>\n"
                            + "            <td  class=\"left2 left receipt_remarks \" >\n"
                            + "    \t\n"
                            + "         \t <h2 class=\"Remarks\">Being Payment for:</h2>\n"
                            + "    \t\t<p>  " + escapeStoredText(remarks) + "</p>\n"
                            + "         </td>\n"
                            + "         <td  class=\"right2 right receipt_paydetails\"  >\n"
                            + "     \n"
                            + "              \n"
                            + "               <label>Payment Mode:  <span  class=\"bold\" >  " + (pmode == 1 ? "BANK" : "CASH") + "</span>                   </label><br/>\n");
            // The bank block matches the earlier bankaccID test, so its fields are non-null here
            // only if the bankacc lookup returned values.
            if (bankaccID > 0) {
                writeHtml(writer, "                   <br/>\n"
                        + "                <label>Bank Name:  <span  class=\"bold\" >  " + escapeStoredText(bankName) + " " + escapeStoredText(bankBranch) + " </span>                   </label>                  \n"
                );
                // The date line is written only when bankDate has a value, and unlike the other
                // bank fields it is escaped with escapeXml.
                if (hasValue(bankDate)) {
                    writeHtml(writer, "                <br/>\n            "
                            + "    <label>Date:  <span  class=\"bold\" >  " + escapeXml(bankDate) + "</span>                   </label>\n");
                }

                writeHtml(writer, "                <br/>\n                <label>Payer:  <span  class=\"bold\" >  " + escapeStoredText(bankDepositor) + "</span>                   </label>\n");
                writeHtml(writer, "                <br/>\n                <label>RefNo:  <span  class=\"bold\" >  " + escapeStoredText(refno) + "</span>                   </label>\n");
            }
            // The words are built from the raw Amount text plus the currency name, not from the
            // formatted figure.
            String amtInwords = toWords(sgv + "") + " " + Currency;
            writeHtml(writer, "                   \n       <br/>        \n"
                    + "               \n"
                    + "  <label>Amount: <strong>  " + session.getCurrencySymbol(currencyId) + "</strong>\n"
                    + "              <span  class=\"bold bold2\" id=\"Total\">  " + formatAmount(sgv, 2) + " </span>                   </label>\n"
            );
            // Both balances stay 0 for customer "0". The XML attributes below still receive the
            // formatted zeros.
            double curentbalance_cd = 0, currentbalance_bf = 0;
            if (!customerId.equalsIgnoreCase("0")) {

                // The receipt's CurrentBal is treated as the balance after payment, and the amount
                // is converted with ToGCRate. For example, balance 500, amount 100 and rate 1.5
                // give B/F 500 − 150 = 350 and C/D 500.
                currentbalance_bf = receiptBalance - (AmountPOS_Tpaid * ToGCRate);
                curentbalance_cd = receiptBalance;

                // Each balance line appears only when the setting equals 1 and that balance is
                // nonzero, so a zero B/F with a nonzero C/D prints only C/D.
                if (session.getIntSetting("ShowCustomerBalanceBFCDOnPrintout") == 1) {

                    if (currentbalance_bf != 0) {
                        writeHtml(writer, " <label class=\"printpaid2\" style=\"border-top:#000 1px dotted;\"> <br/> <br/>Balance B/F: <strong>  " + session.getCurrencyCode() + " </strong> <span  class=\"bold  \">  " + formatNumber(currentbalance_bf, 2) + " </span></label>\n");
                    }

                    if (curentbalance_cd != 0) {
                        writeHtml(writer, " <label class=\"printpaid2\" id=\"printpaid2\"> <br/> Balance C/D: <strong>  " + session.getCurrencyCode() + " </strong> <span  class=\"bold  \">  " + formatNumber(curentbalance_cd, 2) + " </span>            </label>\n");
                    }
                }
            }

            writeHtml(writer, "      </td>\n"
                    + "      </tr>\n"
                    + "      </table>\n"
                    + "    </div>\n"
                    + "    <div class=\"clear right amountinwords_receipt " + (deleted ? "hideonprint" : "") + "\">  \n"
                    + "    \tAmount In Words:<span id=\"toword\" style=\"text-transform:lowercase; font-style:italic\" class=\"bold\">  " + amtInwords + "  </span>\n"
                    + "      <hr class=\"clear\" width=\"100%\" />\n"
                    + "     </div>\n");

            // The same figures shown in HTML are attached as attributes of the transactioninfo
            // element; PaymentMode stays the numeric pmode rather than BANK or CASH.
            if (xmlTpl != null) {
                xmlTpl.addAttribute(xmlTpl.getElement("transactioninfo"), xmlTpl.createAttribute("PaymentMode", pmode + ""));
                xmlTpl.addAttribute(xmlTpl.getElement("transactioninfo"), xmlTpl.createAttribute("Amount", formatAmount(sgv, 2)));
                xmlTpl.addAttribute(xmlTpl.getElement("transactioninfo"), xmlTpl.createAttribute("BalanceBF", formatNumber(currentbalance_bf, 2)));
                xmlTpl.addAttribute(xmlTpl.getElement("transactioninfo"), xmlTpl.createAttribute("BalanceCD", formatNumber(curentbalance_cd, 2)));
                xmlTpl.addAttribute(xmlTpl.getElement("transactioninfo"), xmlTpl.createAttribute("Remarks", remarks));
                xmlTpl.addAttribute(xmlTpl.getElement("transactioninfo"), xmlTpl.createAttribute("AmountinWords", amtInwords));

                xmlTpl.addAttribute(xmlTpl.getElement("transactioninfo"), xmlTpl.createAttribute("BankName", bankName));
                xmlTpl.addAttribute(xmlTpl.getElement("transactioninfo"), xmlTpl.createAttribute("BankDate", bankDate));
                xmlTpl.addAttribute(xmlTpl.getElement("transactioninfo"), xmlTpl.createAttribute("BankBranch", bankBranch));
                xmlTpl.addAttribute(xmlTpl.getElement("transactioninfo"), xmlTpl.createAttribute("BankRefNo", refno));
            }

            // The auth code is derived from the receipt ID, customer ID, user ID, parsed sale
            // time, raw amount and customer name, and it is printed by renderPageEndSimple.
            AuthCode = buildAuthCode(0, 2, receiptId, customerId, userId, saleDateTime, sgv, custName, session);
            renderPageEndSimple(writer, session, staffName, sig, showsig, custName, Title, AuthCode, "", printLayout);
            // This closes only the most recently assigned result, which is the customers1 query or
            // the customer join.
            result.close();

            // The serialized XML and the Receipt.xsl path are exposed to page script through
            // getClientRes, together with the customtemplate flag.
            if (session.isCustomTemplate() && xmlOutput && xmlTpl != null) {
                writeHtml(writer, "<script type=\"text/javascript\">\n"
                        + "customtemplate=true;var xmldata='" + xmlTpl.toXmlString() + "';"
                        + "var xsltpath='getClientRes?ID=PrintTemplates/Receipt.xsl&ctype=application/xml';"
                        + "</script>\n");
            }

        } catch (Exception E) {
            // Anything already written to the writer stays in the response; the error page is
            // produced after it.
            session.setError(E.getMessage());
            showError(request, response, session);
        }

    }

    // Returns a fixed description string for the servlet container.
    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_ReceiptPrinter";
    }
}
