/*
 * Shows a posted customer invoice and, on confirmation, reverts it by undoing its effects and
 * removing it. A first request without revertinvoice writes a details page and a confirmation form
 * that posts back with revertinvoice=1. The second request runs one database transaction that
 * performs five steps. It adds the invoice amount back to the customer balance and unlinks the
 * invoice from the customer's transaction chain, adjusting the running balance of each later
 * entry. It returns supplied stock and archives the lines and header to the _d tables. It deletes
 * participant and points records. After commit, an invoice with an existing receipt sends the user
 * on to Cust_TransRevert4.jsp to revert that receipt as well. As in the proforma page,
 * TransactionCommit=false lets a calling module own the transaction, and the outcome is then
 * reported through TransactionSuccess.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reachable as the bare path or with .jsp or .php; the form posts to the .jsp form.
 */
@WebServlet(name = "Cust_TransRevert3", urlPatterns = {"/Cust_TransRevert3", "/Cust_TransRevert3.jsp", "/Cust_TransRevert3.php"})
public class CustTransRevert3Servlet extends BaseServlet {

    // Display and revert phases are chosen by revertinvoice. The chain walk, stock return,
    // archiving and points reversal all run between db.begin() and commitOrRollback(), so in
    // pipeline mode a failure in any of them rolls all back. In module mode they join the caller's
    // transaction.
    @Override
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
        try {

            String sql = "";
            String redir = "";
            prepareRequest(request);
            PrintWriter out = response.getWriter();



            loadSession(request, response, session, db);
            boolean checkpriv = true;
            if (isSet(request.getAttribute("ignoreprivilgeasitscalledfrommodule")) && (Boolean) request.getAttribute("ignoreprivilgeasitscalledfrommodule")) {
                checkpriv = false;
            }
            // Privilege "149" is skipped only when ignoreprivilgeasitscalledfrommodule holds
            // Boolean true.
            checkPrivilege(request, response, session, db, "149", checkpriv);
            boolean redirectOnSuccess = true;
            boolean pipelineTransaction = true;

            // Defaults to pipeline mode; a false value hands commit, rollback and messaging to the
            // caller.
            if (isSet(request.getAttribute("TransactionCommit"))) {
                pipelineTransaction = (Boolean) request.getAttribute("TransactionCommit");
            }


            QueryResult invoiceData = null;
            try {
                // A non-empty ID_ wins over ID, so ID=5&ID_=7 reverts record 7.
                int id = getIntParameter(request, "ID");
                if (hasValue(getRawParameter(request, "ID_"))) {
                    id = getIntParameter(request, "ID_");
                }
                Map m3 = new HashMap();
                if (id > 0) {
                    m3.put("ID", id + "");
                } else {
                    throwError("Transaction Record not found or no longer reverseable");
                }
                /*can this transaction be altered at this point*/
                m3.put("Editable", "1");
                // Amount is (Total+Vat)*ToGCRate, e.g. (200+30)*1.5 = 345; the ID, Editable flag
                // and InvoiceRevertionLimit go to buildInvoiceSql.
                sql = "select ((`Total`+`Vat`)*`ToGCRate`) as `Amount` , "
                        + SqlBuilder.buildInvoiceSql(session.getSetting(
                        "InvoiceRevertionLimit"), false,false, m3);
                invoiceData = db.query(sql);
                // No row means either a wrong id or an invoice that can no longer be changed, both
                // reported alike.
                if (db.rowCount(invoiceData) <= 0) {
                    throwError("Transaction Record not found or no longer reverseable");
                }
                invoiceData.next();

                // Users other than user ID 1 may only revert invoices of their own location.
                if (invoiceData.getInt("LocationID") != session.getLocationId() && session.getUserId() != 1) {
                    throw new Exception("The transaction did not occur in your " + session.getLocationLabel() + " ");
                }
                // No revertinvoice value means display phase; the form's hidden field sets it for
                // the confirming post.
                if (!hasValue(getParameterValue(request, "revertinvoice"))) {
                    String phone = "";
                    String custName = "";
                    String custAddress = "";
                    String companyName = "";
                    String custTitle = "";
                    String title = "";
                    // Mobile number is preferred over the landline when non-empty; a customers1
                    // row, looked up below for CustomerID 0, overrides name, phone and address.
                    int CustID = invoiceData.getInt("CustomerID");
                    sql = " select `Title`,TRIM(concat(`FirstName`,' ',`MiddleName`,'"
                            + " ',`LastName`)) as `CustName`,`Address`,`State_Region`,`Country`,`CompanyName`,"
                            + " `MobileNumber`,`PhoneNumber` from `customers`  "
                            + " where  `ID`='" + CustID + "'";
                    QueryResult custddata = db.query(sql);
                    custddata.next();
                    custName = custddata.getString("CustName");
                    companyName = custddata.getString("CompanyName"); custTitle = nullToEmptyValue(custddata.getString("Title"));
                    if (isNotEmpty(custddata.getString("MobileNumber"))) {
                        phone = custddata.getString("MobileNumber");
                    } else {
                        phone = custddata.getString("PhoneNumber");
                    }
                    custAddress = custddata.getString("Address") + " " + custddata.getString("State_Region") + " "
                            + custddata.getString("Country");
                    custddata.close();
                    // walk-in customer: details are kept in customers1
                    if (equalsValue(CustID, "0")) {
                        int CustIDA = invoiceData.getInt("CustomerIDA");
                        sql = "select * from `customers1`  "
                                + " where  `ID`='" + CustIDA + "'";
                        QueryResult custddata1 = db.query(sql);
                        if (custddata1.next()) {
                            custName =
                                    custddata1.getString("Name");
                            phone =
                                    custddata1.getString("Mobile");
                            custAddress =
                                    custddata1.getString("Address");
                            companyName = "";
                            custTitle = "";

                        }
                        custddata1.close();
                    }

                    writeHeader(request, response, session, db);
                    writeMenu(request, response, session);
                    writeNavigation(request, response, session);
                    // Same layout as the proforma details page but labelled with the invoice
                    // label; a posted Reason is refilled escaped, and the hidden ID holds the
                    // resolved id.
                    writeContent(out, "<h2 class=\"redcolor underline\">" + session.getInvoiceLabel() + "  Transaction Details</h2>\n"
                            + "     <table>\n"
                            + "       <tbody>\n"
                            + "         <tr class=\"odd\"><td> " + " " + session.getCustomerLabel() + " ID:" + "</td><td class=\"username\">"
                            + invoiceData.getInt("CustomerID")
                            + "</td></tr>\n"
                            + "  <tr class=\"even\"><td  >Phone Number:</td> <td class=\"username\" >"
                            + phone + "</td></tr>\n"
                            + "  <tr class=\"odd\"><td  >" + session.getNameLabel() + ":</td><td class=\"username\" >"
                            + custTitle + " " + custName + " </td></tr>\n"
                            + "  <tr class=\"even\"><td  >"
                            + session.getCompanyLabel() + ":</td><td class=\"username\" >" + companyName + "</td></tr>\n"
                            + " <tr class=\"odd\"><td  >Address:</td><td class=\"username\" >" + custAddress + " "
                            + "</td> </tr>\n"
                            + "  <tr class=\"even\"><td>" + session.getInvoiceLabel() + " ID:" + "</td><td class=\"username\">"
                            + invoiceData.getInt("ID")
                            + "</td></tr>\n"
                            + "     <tr class=\"odd\"><td> Date/Time:" + "</td><td class=\"username\">"
                            + formatDateTime(invoiceData.getString("DateTime"))
                            + "</td></tr>\n"
                            + "   <tr class=\"even\"><td>" + session.getLocationLabel() + " ID:" + "</td><td class=\"username\">"
                            + invoiceData.getString("LocationID")
                            + "</td></tr>\n"
                            + "  <tr class=\"odd\"><td> Amount:" + "</td><td class=\"username\">" + session.getCurrencySymbol() + " "
                            + formatDecimal(invoiceData.getString("Amount"), 2)
                            + "</td></tr>\n"
                            + " <tr class=\"even\"><td>" + session.getUserLabel() + " ID:" + "</td><td class=\"username\">"
                            + invoiceData.getString("UserID")
                            + "</td></tr>\n"
                            + "<tr class=\"even\"><td>Notes/Remarks:" + "</td><td class=\"username\">"
                            + invoiceData.getString("Notes")
                            + "</td></tr>\n"
                            + "</tbody>\n"
                            + "</table>\n"
                            + "<form  method=\"post\" class=\""
                            + (session.sdiInterface ? "noformitevent" : "") + "\" action=\"Cust_TransRevert3.jsp\"" + " dataType=\"html\" submitStatus=\"0\">\n"
                            + "<p>Reason/Purpose for canceling: <textarea    name=\"Reason\" class=\"valid\"" + " errmsg=\"Please specify your reason/purpose for canceling this transaction\""
                            + " rows=\"3\" cols=\"20\" >" + (hasValue(
                            getParameterValue(request, "Reason")) ? escapeXml(getStringParameter(request, "Reason")) : "") + "</textarea></p>\n"
                            + "  <input  type=\"hidden\" name=\"revertinvoice\" value=\"1\"/>\n"
                            + " <input  type=\"hidden\" name=\"ID\" value=\"" + id + "\"/>\n"
                            + " <input class=\"Button\" type=\"submit\" value=\"Cancel/Revert\"/>\n"
                            + "</form>\n"
                    );

                    writeFooter(request, response, session, db);
                    // Keeps the tail from writing a second empty page frame after this page has
                    // been written.
                    redirectOnSuccess = false;

                } else {
                    String reason = getStringParameter(request, "Reason");
                    if (reason == null) {
                        reason = "";
                    }
                    // Reason is mandatory unless nosavedeleted is set; the same attribute below
                    // also turns off archiving to the _d tables.
                    if (!isSet(request.getAttribute("nosavedeleted")) && reason.isEmpty()) {
                        throw new Exception(
                                "You did not specify your reason for canceling this transaction");
                    }
                    /*associated receipts*/
                    int rcptid = invoiceData.getInt("ReceiptID");
                    int rcptid2 = invoiceData.getInt("ReceiptID2");


                    /*transaction info*/
                    String todate = invoiceData.getDate("DateTime") + "";
                    int CustID = invoiceData.getInt("CustomerID");
                    int CustID_ = CustID;

                    // This gross amount drives the customer balance change and every
                    // running-balance change in the chain.
                    double amount = invoiceData.getDouble("Amount");
                    /*ltid is to be used to update the customer*/
                    int prevLtid = invoiceData.getInt("LTID"), prevLtType = invoiceData.getInt(
                            "LTType");
                    // The customer's LTID/LTType point to the newest transaction, where the walk
                    // below starts.
                    sql = "SELECT `LTID`,`LTType` from  `customers`"
                            + " where `ID`=" + CustID_;
                    QueryResult custRs = db.query(sql);

                    custRs.next();
                    /*the chain head*/
                    int lID_c = custRs.getInt("LTID");
                    int lType_c = custRs.getInt("LTType");
                    closeResult(custRs);

                    /*begin transaction*/
                    if (pipelineTransaction) {
                        // Every write from here to commitOrRollback forms one unit in pipeline
                        // mode.
                        db.begin();
                    }

                    // Audit title for the log, event and success message, later prefixed with the
                    // customer id.
                    String title = transactionTypes[1] + " ID:"
                            + id + " Date:" + invoiceData.getString("DateTime") + " "
                            + session.getLocationLabel() + ":"
                            + invoiceData.getInt("LocationID")
                            + " Amount:" + session.getCurrencyName(invoiceData.getInt("Currency"))
                            + " " + amount + " "
                            + session.getUserLabel() + ":" + invoiceData.getString("UserID")
                            + " Notes:" + invoiceData.getString("Notes") + " Reason:" + reason;
                    /*customer update*/
                    sql =
                            "update `customers` set `CurrentBal`=`CurrentBal` +(" + amount
                            + ") where  `ID`='" + CustID + "'";
                    db.execute(sql);
                    /*customer pointer uddate*/
                    if (lID_c == id && lType_c == 1) {
                        sql =
                                "update `customers` set `LTID`='" + prevLtid + "',"
                                + "`LTType`='" + prevLtType + "'  "
                                + " where  `ID`='" + CustID + "'";
                        db.execute(sql);
                    } else {
                        /*reset the pointer since it is not the chain head*/
                        if (CustID > 0) {
                            // Walks from the newest entry toward older ones: type 1 is invoice, 2
                            // receipts, 3 journals. Each visited entry is newer than this invoice,
                            // so its stored CurrentBal gets the amount added. The walk stops at
                            // the entry whose link names this invoice and relinks it to the
                            // invoice's predecessor. Example: head receipt 9 links to journal 4,
                            // which links to invoice id. Receipt 9 is updated and the walk moves
                            // on; journal 4 is updated and relinked to prevLtid/prevLtType, and
                            // the loop breaks.
                            while (1 > 0) {

                                String table = "";
                                switch (lType_c) {
                                    case 1:
                                        table = "invoice";
                                        break;
                                    case 2:
                                        table = "receipts";
                                        break;
                                    case 3:
                                        table = "journals";
                                        break;
                                }

                                sql = "select  `LTID`,`LTType` from `" + table
                                        + "` where `ID`=" + lID_c
                                        + " and `CustomerID`=" + CustID_;
                                QueryResult chainRs = db.query(sql);
                                if (db.rowCount(chainRs) <= 0) {
                                    // A broken link aborts the whole revert; in pipeline mode the
                                    // catch rolls back the balance updates already made.
                                    throwError("Transaction Record(s) in chain not found");
                                }
                                chainRs.next();
                                int lID_c_b = chainRs.getInt("LTID");
                                int lType_c_b = chainRs.getInt("LTType");
                                closeResult(chainRs);

                                /*update this type*/
                                sql =
                                        "update `" + table + "` set `CurrentBal`=`CurrentBal`+("
                                        + amount
                                        + ") where `ID`=" + lID_c + " and `CustomerID`="
                                        + CustID_;
                                // Balance is adjusted before the link test, so the entry that
                                // directly follows the invoice is adjusted too.
                                db.execute(sql);

                                if (id == lID_c_b && lType_c_b == 1) {
                                    sql =
                                            "update `" + table + "` set `LTID`='" + prevLtid + "',"
                                            + "`LTType`='" + prevLtType + "' "
                                            + " where `ID`=" + lID_c + " and "
                                            + "`CustomerID`=" + CustID_;
                                    db.execute(sql);
                                    break;
                                } else {
                                    // Steps one link older; the loop ends only through the break
                                    // above or a thrown error.
                                    lID_c = lID_c_b;
                                    lType_c = lType_c_b;
                                }

                            }

                        }
                    }
                    title = session.getCustomerLabel() + " ID:" + CustID_ + " Type:" + title;



                    /*delete service items*/

                    sql =
                            "select * from `servicesitems` where `InvoiceID`=" + id;
                    QueryResult productData = db.query(sql);
                    if (db.rowCount(productData) > 0) {
                        // Service lines are copied to servicesitems_d before deletion unless
                        // nosavedeleted is set; with no lines both steps are skipped.
                        if (!isSet(request.getAttribute("nosavedeleted"))) {
                            sql =
                                    "insert into `servicesitems_d` select * from `servicesitems` where "
                                    + "`InvoiceID`=" + id;
                            db.execute(sql);
                        }
                        sql =
                                "delete from `servicesitems` where `InvoiceID`=" + id;
                        db.execute(sql);
                    }
                    closeResult(productData);
                    /*and the product items*/
                    sql =
                            "select `invoice`.`Supplied`,`StockID`,`Qty`,`invoice`.`DateTimeWritten` from `productsitems`,`invoice` where `productsitems`.`InvoiceID`"
                            + "=`invoice`.`ID` and `productsitems`.`InvoiceID`=" + id;
                    // The join with invoice must run while the invoice row still exists; it also
                    // provides Supplied and DateTimeWritten for the stock update.
                    QueryResult pitems = db.query(sql);
                    if (db.rowCount(pitems) > 0) {
                        /*return supplied quantities to stock*/
                        if (invoiceData.getInt("Supplied") == 1) {
                            while (pitems.next()) {
                                db.execute("update `stocks` set  "
                                        + "`UnitsInStock`=`UnitsInStock`+"
                                        + pitems.getString("Qty") + ",`DateOfChange`=date('"
                                        + pitems.getString("DateTimeWritten")
                                        + "')"
                                        + " where `ID`=" + pitems.getInt(
                                        "StockID"));
                            }
                        }
                        // Product lines are archived to productsitems_d before deletion unless
                        // nosavedeleted is set.
                        if (!isSet(request.getAttribute("nosavedeleted"))) {
                            sql =
                                    "insert into `productsitems_d` select * from `productsitems` where "
                                    + "`InvoiceID`=" + id;
                            db.execute(sql);
                        }
                        sql =
                                "delete from `productsitems` where `InvoiceID`=" + id;
                        db.execute(sql);
                    }
                    closeResult(pitems);

                    if (!isSet(request.getAttribute("nosavedeleted"))) {
                        // The header is archived to invoice_d before the delete below, since the
                        // insert reads the live row.
                        sql =
                                "insert into `invoice_d` select * from `invoice` where `ID`="
                                + id;
                        db.execute(sql);
                        /*append special note into deleted invoice*/
                        String appendmark =
                                (("  Deleted by: " + session.getUserId()
                                + " on: " + currentDateTime()
                                + " Reason: " + reason));

                        // The note appended in invoice_d records the deleting user id, the current
                        // time and the reason, escaped for the quoted literal.
                        sql =
                                "update `invoice_d` set `Notes`=concat(`Notes`,' ','" + escapeSqlLiteral(appendmark)
                                + "') where `ID`="
                                + id;
                        db.execute(sql);
                    }

                    sql =
                            "delete from `invoice` where `ID`=" + id;
                    db.execute(sql);



                    // Participant rows exist only when TrackServiceParticipants is 1, so they are
                    // deleted only then.
                    if (session.getIntSetting("TrackServiceParticipants") == 1) {
                        sql =
                                "delete from `serviceparticipants` where `InvoiceID`=" + id;
                        db.execute(sql);
                    }
                    /*delete point history typically linked to this invoice*/
                    if (session.getIntSetting("PointAccuSystem") == 1) {
                        double pvralue = 0.00;
                        int pointstart = 0;
                        sql =
                                "select `ID`,((-1)*`PType`*`Points`) as `AddValue` from `pointslog`"
                                + " where `InvoiceID`=" + id;
                        QueryResult jm = db.query(sql);
                        while (jm.next()) {
                            pvralue = pvralue + jm.getDouble("AddValue");
                            pointstart = jm.getInt("ID");
                        }
                        // With at least one log row, the summed value corrects the customer's
                        // PointBal, the invoice's rows are removed and every later row for this
                        // customer has its running Balance moved by the same value, e.g. -20.
                        if (pointstart > 0) {
                            sql =
                                    "update `customers` set `PointBal`=`PointBal`+" + pvralue
                                    + " where  "
                                    + "`ID`='" + CustID_ + "'";
                            db.execute(sql);
                            /*delete point items typically linked to this invoice*/
                            sql =
                                    "delete from `pointslog` where `InvoiceID`=" + id;
                            db.execute(sql);
                            sql =
                                    "update `pointslog` set `Balance`=`Balance`+"
                                    + pvralue
                                    + " where  `CustomerID`=" + CustID_ + " and `ID`>'"
                                    + pointstart
                                    + "'";
                            db.execute(sql);
                        }
                    }

                    // A failed commit surfaces the database's last error; the catch then rolls
                    // back whatever is still active.
                    if (pipelineTransaction && !db.commitOrRollback()) {
                        throwError(db.getLastError());
                    }
                    // After a successful commit in pipeline mode, the revert is logged both as
                    // activity and as event 9; module callers skip logging, messages and the
                    // receipt step.
                    if (pipelineTransaction) {
                        logActivity(request, session, db, "Reverted Trans:"
                                + title);
                        logEvent(session, db, 9, "Reverted Trans:"
                                + title);
                        String savedTrans = "";
                        boolean redirectTransaction = false;
                        QueryResult qr1 = null;
                        // The redirect is offered only when ReceiptID is positive and that receipt
                        // row still exists; qr1 is closed whether or not the count matched.
                        if (rcptid > 0
                                && db.rowCount((qr1 = db.query("select * from `receipts` where `ID`=" + rcptid))) > 0) {
                            redirectTransaction = true;
                        }
                        if (qr1 != null) {
                            closeResult(qr1);
                        }
                        if (redirectTransaction) {

                            session.addSuccessMessage("Reverted Transaction: " + escapeXml(title) + "<br/><br/>"
                                    + " You may also cancel/revert the associated receipt for the amount paid"
                                    + " <br/> if the associated receipt is still within the allowed receipt cancellation period");
                            // Passes t=1, the receipt id as ID and ReceiptID2 as IDR2. The return
                            // skips the page tail, while the finally still closes invoiceData.
                            redir = "Cust_TransRevert4.jsp?t=1&ID=" + rcptid + "&IDR2=" + rcptid2;
                            redirect(request, response, redir);
                            return;
                        } else {
                            session.addSuccessMessage("Reverted Transaction: " + escapeXml(title));
                        }

                    }


                }
            } catch (Exception ex) {
                // In module mode the caller, which owns the transaction, does the rollback.
                if (pipelineTransaction) {
                    db.rollbackIfActive();
                }
                session.addErrorMessage(ex.getMessage());
                if (!pipelineTransaction) {
                    request.setAttribute("TransactionSuccess", false);
                    throw ex;
                }
            } finally {
                if (invoiceData != null) {
                    // invoiceData is closed on every exit, including the receipt redirect and
                    // thrown errors.
                    closeResult(invoiceData);
                }
            }

            // Pipeline mode after a revert without receipt redirect, or after an error, writes an
            // empty page frame; otherwise TransactionSuccess is set to true.
            if (pipelineTransaction && redirectOnSuccess) {
                writeHeader(request, response, session, db);
                writeMenu(request, response, session);
                writeNavigation(request, response, session);
                writeFooter(request, response, session, db);
            } else {
                request.setAttribute("TransactionSuccess", true);
            }
        } catch (Throwable thrown) {
            // Lets checked exceptions pass out of processRequest, which declares none.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Cust_TransRevert3";
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T a no-op, so the original Throwable is thrown; the return
        // type only satisfies throw statements at call sites.
        throw (T) thrown;
    }

    // escapes text for use inside a single-quoted SQL string literal
    private static String escapeSqlLiteral(String value) {
        // Null becomes an empty literal. Backslashes are doubled, single quotes doubled and NUL
        // characters dropped, e.g. O'Neil\x becomes O''Neil\\x.
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace("'", "''").replace("\0", "");
    }
}
