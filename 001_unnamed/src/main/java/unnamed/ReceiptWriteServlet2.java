/*
 * Records a customer payment receipt and answers with an XML fragment that holds the new receipt
 * ID and the customers changed since the client's last update. processRequest reads and validates
 * the request parameters and checks the invoice being paid, if one is given. Inside a database
 * transaction it then reads the customer and, for bank payments, the bank account, inserts the
 * receipt, and points the customer, bank account and invoice balances and links at it. After the
 * commit it logs the action, posts notices, and may send an email and an SMS before listing the
 * changed customers. Any exception message becomes the session error, and whatever XML was built
 * so far is still written out.
 */
package unnamed;

import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * Servlet/Page that writes a customer payment receipt and answers with XML.
 */
@WebServlet(value = {"/Sales_ReceiptWriteexec", "/Sales_ReceiptWriteexec.jsp", "/Sales_ReceiptWriteexec.php"}, name = "Sales_ReceiptWriteexec")
public class ReceiptWriteServlet2 extends BaseServlet {

    /**
     *
     * @param request Servlet Request
     * @param response Servlet Response
     * @param dbConn Database connection open in this servlet [read/write]
     * @param desk User Session for the terminal requesting this servlet
     */
    @Override
    @SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConn, UserSession desk) {
        prepareRequest(request);
        PrintWriter out = response.getWriter();
        initResponse(request, response);
        writeMenu(request, response, desk, dbConn);
        checkPermission(request, response, desk, dbConn, "16", true);
        StringBuilder xml = new StringBuilder();
        try {
            validateRequest(request, response);
            // Both start as the SQL expression NOW(). Only when a past TransDate is accepted does
            // receiptDateSql become a plain date string and dateTimeSql a TimeStamp(...)
            // expression; these feed the receipt's DateTime columns and the daily balance.
            String receiptDateSql = "NOW()", dateTimeSql = "NOW()";
            int wasBackDated = 0;
            if (hasValue(getParam(request, "TransDate")) && isNotBlank(getParam(request, "TransDate"))) {
                //backdated transaction
                String transDateSql = " TimeStamp('" + formatDate(getStringParam(request, "TransDate")) + "') ";
                // DATEDIFF(CURDATE(), date) is positive only for a date before today, e.g. 2 for
                // two days back. Today or a future date gives zero or less and leaves the receipt
                // at NOW().
                QueryResult rs = dbConn.executeQuery("select DATEDIFF(CURDATE()," + transDateSql + ") as `Diff`, Date(" + transDateSql + ") as `TransDate`");
                rs.next();
                if (rs.getInt("Diff") > 0) {
                    //back dated
                    if (checkPermission(request, response, desk, dbConn, "151", false, true)) {
                        //can write back dated
                        wasBackDated = 1;
                        dateTimeSql = transDateSql;
                        // The date part computed by the database is kept for the backdated log
                        // note and for updateDailyBalance.
                        receiptDateSql = rs.getString("TransDate");
                    }
                }
                closeResultSet(rs);
            }
            // An invoice ID of zero or less means the receipt is not tied to any invoice.
            int invID = getIntParam(request, "InvoiceID");
            boolean isInvRcptd = false;
            String custId = getStringParam(request, "CustomerID");
            double totalRcvd = getDoubleParam(request, "Amount");
            String purpose = getStringParam(request, "Purpose");
            int poption = parseIntParam(request, "Poption");
            String CatId = getStringParam(request, "CategoryID"), SubCatId = getStringParam(request, "SubCategoryID");
            String BankBranch = getStringParam(request, "BankBranch"), refno = getStringParam(request, "RefNo");
            String Bankdepositor = getStringParam(request, "BankDepositor");
            int bankAccID = parseIntParam(request, "BankAccID");
            int currency = parseIntParam(request, "Currency");
            if (isMissing(currency)) {
                throw new Exception("Transaction Currency  not provided");
            }
            String BankDate = getStringParam(request, "BankDate");
            // BankDate becomes either a quoted, escaped literal or the bare keyword NULL, so it
            // can be spliced unquoted into the INSERT. The bank text fields below follow the same
            // rule.
            if (isNotBlank(BankDate)) {
                BankDate = "'" + sqlEscape(BankDate) + "'";
            } else {
                BankDate = "NULL";
            }
            // Zero and negative amounts are refused along with missing ones.
            if (isMissing(totalRcvd) || totalRcvd <= 0) {
                throw new Exception(" Amount   not provided");
            }
            float toGCRate = desk.exchangeRate(currency);
            // A category must come with its subcategory; when no category is given, both are
            // stored as "0".
            if (isEmpty(SubCatId) && isNotBlank(CatId)) {
                throw new Exception("Category Selected but the corresponding subcategry not selected");
            }
            if (isEmpty(CatId)) {
                SubCatId = CatId = "0";
            }
            if (isEmpty(custId) || isEmpty(purpose)) {
                throw new Exception("Either " + desk.getCustomerLabel() + " ID,or Purpose  not provided");
            }
            // Option 1 is bank mode and needs a reference number and a nonzero bank account. Only
            // option 0 counts as cash: any other value keeps the bank fields quoted, while the
            // bank checks and the bank balance work run only for 1.
            if (poption == 1 && isEmpty(refno)) {
                throw new Exception("Payment Mode: BANK specified, but no Bank Transaction Refrence Number Provided");
            }
            if (poption == 1 && bankAccID == 0) {
                throw new Exception("Payment Mode: BANK specified, but no Bank Account was specified");
            }

            if (poption == 0) {
//cash
                BankBranch = refno = Bankdepositor = "NULL";
                BankDate = "NULL";
            } else {
                BankBranch = "'" + sqlEscape(BankBranch) + "'";
                refno = "'" + sqlEscape(refno) + "'";
                Bankdepositor = "'" + sqlEscape(Bankdepositor) + "'";
            }
            // This escaped ID is reused in every quoted customer lookup and update below.
            String custIdSql = sqlEscape(custId);

            // A linked invoice must exist exactly once, belong to this location and this customer,
            // and use the same currency. A set ReceiptID with an empty ReceiptID2 marks this
            // receipt as the second one, and when both are set the receipt is refused.
            if (invID > 0) {
                QueryResult rs = dbConn.executeQuery("select * from `invoice` where `ID`=" + invID);
                //the invoice must exist
                if (rs.getRowCount() != 1) {
                    throw new Exception("Specified " + desk.getInvoiceLabel() + "  does not exist or maybe has been deleted");
                } else {
                    rs.next();
                }
                if (rs.getInt("LocationID") != desk.getLocationId()) {
                    throw new Exception("Specified " + desk.getInvoiceLabel() + "  was not issued in your  " + desk.getLocationLabel());
                } else if (rs.getInt("CustomerID") != toInt(custId)) {
                    throw new Exception("Specified " + desk.getInvoiceLabel() + "  does not belong to the specifed " + desk.getCustomerLabel());
                } else if (rs.getInt("ReceiptID") != 0) {
                    if (rs.getInt("ReceiptID2") != 0) {
                        throw new Exception("Specified " + desk.getInvoiceLabel() + "  already has a RECEIPT associated to it ");
                    } else {
                        //already has a first receipt; this one is written as the second
                        isInvRcptd = true;
                    }
                }
                if (rs.getInt("Currency") != currency) {
                    throw new Exception("Specified " + desk.getInvoiceLabel() + " was issued using a different Currency");
                }
            }
            /*
             * Prelim checks done
             */
            dbConn.begin();
            QueryResult rs = dbConn.executeQuery(" select `ID`,`CurrentBal`,`LTID`,`LTType`,`Email`,`CanReceiveEmail`,`CanReceiveSMS`,`MobileNumber`,IF(LENGTH(`CompanyName`)>0,`CompanyName`,concat(`Title`,' ',`FirstName`)) as `ContactName` from `customers`  where  `ID`='" + custIdSql + "'");
            rs.next();
            // An empty ID means no customer row matched.
            if (isEmptyValue(rs.getString("ID"))) {
                throw new Exception("" + desk.getCustomerLabel() + " Account Not Found for ID:" + custId);
            }
            String email = rs.getString("Email"), mobileno = rs.getString("MobileNumber");
            String contactName = rs.getString("ContactName");
            int sms_enbaled = rs.getInt("CanReceiveSMS"),
                    emailEnabled = rs.getInt("CanReceiveEmail"),
                    lt_id = rs.getInt("LTID"),
                    lt_type = rs.getInt("LTType");
            double old_bal = rs.getDoubleValue("CurrentBal");
            if (isEmptyValue(old_bal)) {
                old_bal = 0.0;
            }
            // The customer balance is kept after conversion by toGCRate, e.g. an amount of 100 at
            // a rate of 1.5 raises CurrentBal by 150. The bank account below grows by the raw 100.
            double new_bal = old_bal + (totalRcvd * toGCRate);
            double bNewBal = 0;
            int bLT_id = 0,
                    bLT_type = 0;
            if (poption == 1) {
                rs = dbConn.executeQuery(" select `ID`,`CurrentBal`,`Currency`,`BLTID`,`BLTType` from `bankacc`  where  `ID`='" + bankAccID + "'");
                rs.next();
                if (isEmptyValue(rs.getString("ID"))) {
                    throw new Exception("Bank Account Not Found for ID:" + bankAccID);
                }
                int bAccCur = rs.getInt("Currency");
                double bOLdBal = rs.getDoubleValue("CurrentBal");
                if (isEmptyValue(bOLdBal)) {
                    bOLdBal = 0.0;
                }
                // No conversion is applied here, because the account's currency must equal the
                // transaction currency, as checked just below.
                bNewBal = bOLdBal + totalRcvd;
                bLT_id = rs.getInt("BLTID");
                bLT_type = rs.getInt("BLTType");
                if (bAccCur != currency) {
                    throw new Exception("Transaction  Currency: " + currency + " is Different from the Specified Bank Account Currency: " + bAccCur + "");
                }
            }
            if (poption == 1) {
                dbConn.executeUpdate("update `bankacc` set `CurrentBal`='" + bNewBal + "'   where  `ID`='" + bankAccID + "'");
            } else {
                // For cash receipts BCurrentBal is stored as 0.
                bNewBal = 0;
            }
            // The ID comes from seq_next_val('receipts'). The row stores the customer's new
            // balance along with its LTID and LTType from before this receipt; the customer update
            // that follows then points the customer at this receipt with type 2.
            dbConn.executeUpdate("INSERT INTO `receipts` set `ID`=seq_next_val('receipts') "
                    + ",`CustomerID` ='" + custIdSql + "'"
                    + ",`Amount`='" + totalRcvd + "' "
                    + ",`Currency`='" + currency + "' "
                    + ",`Purpose` ='" + sqlEscape(purpose) + "'"
                    + ",`PaymentMode` ='" + poption + "'"
                    + (bankAccID > 0 ? ",`BankAccID` =" + bankAccID + "" : "")
                    + ",`BankBranch` =" + BankBranch + ""
                    + ",`RefNo`=" + refno + " "
                    + ",`BankDepositor`=" + Bankdepositor + " "
                    + ",`BankDate`=" + BankDate + ""
                    + ",`CurrentBal`='" + new_bal + "' "
                    + ",`UserID`='" + desk.getUserId() + "' "
                    + ",`DateTime`=" + dateTimeSql + ""
                    + ",`DateTime_`=" + dateTimeSql + ""
                    + ",`LocationID`='" + desk.getLocationId() + "'"
                    + ",`BCurrentBal`='" + bNewBal + "'"
                    + ",`CategoryID`='" + sqlEscape(CatId) + "'"
                    + ",`SubCategoryID`='" + sqlEscape(SubCatId) + "'"
                    + ",`ToGCRate`=" + toGCRate + ""
                    + ",`LTID`=" + lt_id + ""
                    + ",`LTType`=" + lt_type + ""
                    + ",`DateTimeWritten`=NOW()"
                    + ",`DateTimeWritten_`=NOW()"
                    + ",`DateLastEdited`=NOW()");
            // This reads the ID just generated by the insert, so it must run before any other
            // sequence use on this connection.
            int newEntryID = dbConn.getLastSequenceValue();
            dbConn.executeUpdate("update `customers` set `CurrentBal`='" + new_bal + "', `LTID`='" + newEntryID + "',`LTType`='" + 2 + "'   where  `ID`='" + custIdSql + "'");
            if (poption == 1) {
                // This repeats the customer linking for the bank account: the receipt keeps the
                // account's previous BLTID and BLTType, and the account then points at this
                // receipt with type 2.
                dbConn.executeUpdate("update `receipts` set `BLTID`='" + bLT_id + "',`BLTType`='" + bLT_type + "'   where  `ID`='" + newEntryID + "'");
                dbConn.executeUpdate("update `bankacc` set `BLTID`='" + newEntryID + "',`BLTType`='" + 2 + "'   where  `ID`='" + bankAccID + "'");
            }

            if (invID > 0) {
                //we have a receipted invoice
                if (isInvRcptd) {
                    // A second receipt adds to Paid, while a first receipt sets Paid to its
                    // amount, replacing any earlier value.
                    dbConn.executeUpdate("update `invoice` set `Paid`=`Paid`+" + totalRcvd + ",`ReceiptID2`=" + newEntryID + "  where  `ID`='" + invID + "'");
                } else {
                    //that was the first payment for the invoice
                    dbConn.executeUpdate("update `invoice` set `Paid`=" + totalRcvd + ",`ReceiptID`=" + newEntryID + "  where  `ID`='" + invID + "'");
                }
            }
            // Only cash receipts touch the daily balance. receiptDateSql is passed so that a
            // backdated receipt is booked on its own date.
            if (desk.dailyBalanceEnabled() && (poption == 0)) {
                //this was a cash payment
                updateDailyBalance(request, response, dbConn, desk, 1, totalRcvd, currency, receiptDateSql, desk.getLocationId());
            }
            if (!dbConn.commitOrRollback()) {
                throwError(dbConn.getLastError());
            }
            String extraNote1 = "";
            if (wasBackDated != 0) {
                extraNote1 = " Backdated (" + receiptDateSql + ") ";
            }
            logAction(request, desk, dbConn, "Wrote " + extraNote1 + "receipt with ID:" + newEntryID + " For " + desk.getCustomerLabel() + ": " + custId);
            int _id = newEntryID;
            desk.addNotice("Payment Receipt with ID: '" + _id + "'  Written" + " Amount:" + desk.getCurrencySymbol(currency) + totalRcvd);
            notifyUsers(desk, dbConn, 5, "Payment Receipt with ID: '" + _id + "'  Written" + " Amount:" + desk.getCurrencySymbol(currency) + totalRcvd);
            // The email is sent only when CanReceiveEmail is 1, and it refers to the receipt
            // printer page for this ID.
            if (emailEnabled == 1) {
                sendDocumentEmail(request, response, dbConn, desk, email, "Your Payment Receipt Transaction with ID " + _id, "Sales_ReceiptPrinter.jsp", "ID=" + _id);
            }
            // The SMSReceipt setting is a template whose placeholders are replaced. AMOUNT and
            // AMOUNTPAID both carry the received amount in its currency code, while CURRENTBALANCE
            // shows the converted new balance with the default currency symbol, or "0" when it is
            // zero.
            if (sms_enbaled == 1) {
                //send sms also
                sendSms(desk, mobileno, desk.getCompanyName(),
                        desk.getSetting("SMSReceipt").replace("[CONTACTNAME]", contactName).replace("[TRANSACTIONTYPE]", "Payment Receipt")
                                .replace("[TRANSACTIONID]", _id + "").replace("[AMOUNT]", desk.getCurrencyCode(currency) + formatMoney(totalRcvd, 2))
                                .replace("[CUSTOMERID]", custId).replace("[DESCRIPTION]", purpose)
                                .replace("[AMOUNTPAID]", desk.getCurrencyCode(currency) + formatMoney(totalRcvd, 2))
                                .replace("[CURRENTBALANCE]", (new_bal != 0 ? desk.getCurrencySymbol() + formatMoney(new_bal, 2) : "0"))
                );
            }
            //write some xml
            xml.append("<ReceiptID val=\"" + _id + "\" " + "LastUpdate=\"" + timestamp() + "\" " + " >");
            rs.close();
            //customers changed since the client's last update
            String LastUpdate = getParam(request, "LastUpdate");
            // An empty LastUpdate compares against CURRENT_TIMESTAMP, which matches only rows
            // stamped at this moment. Any other value is read as Unix seconds.
            QueryResult customerrs = dbConn.executeQuery("SELECT `ID`,`LastTransDate`,`CurrentBal`,`CreditLimit` FROM `customers` "
                    + "where  `LastUpdate`>=" + (LastUpdate.isEmpty() ? "CURRENT_TIMESTAMP" : "FROM_UNIXTIME('" + sqlEscape(LastUpdate) + "')"));
            while (customerrs.next()) {
                xml.append("<UC I=\"" + customerrs.getString("ID") + "\" LD=\"" + customerrs.getString("LastTransDate") + "\" CB=\"" + desk.getCurrencySymbol() + " " + formatMoney(customerrs.getDouble("CurrentBal"), 2) + "\" CL=\"" + desk.getCurrencySymbol() + " " + formatMoney(customerrs.getDouble("CreditLimit"), 2) + "\" IDC=\"" + (customerrs.getDoubleValue("CurrentBal") < 0 ? "red" : "green") + "\"/>");
            }
            customerrs.close();
            xml.append("</ReceiptID>");
        } catch (Exception e) {
            // After a failure xml may be empty or partial, e.g. an opened ReceiptID element with
            // no closing tag.
            desk.setError(e.getMessage());
        }
        writeOutput(out, desk, dbConn, xml.toString());
    }//end  method

    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_ReceiptWriteexec";
    }

    // Backslashes are doubled before quotes are escaped; in the opposite order the backslash added
    // before a quote would itself be doubled. For example, O'Neil becomes O\'Neil.
    private static String sqlEscape(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }

}//end class
