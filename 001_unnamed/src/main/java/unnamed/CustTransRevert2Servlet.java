/*
 * Shows a stored proforma transaction and, when the user confirms, deletes it together with its
 * product and service lines. A first request without revertinvoice loads the record, checks that
 * it belongs to the user's location, looks up the customer and writes a details page. That page
 * holds a form that posts back here with revertinvoice=1 and the same ID. The second request
 * repeats the lookup and the location check, then deletes the rows inside one database
 * transaction. When a calling module sets the request attribute TransactionCommit to false, it
 * owns the transaction: this code then skips begin, commit, logging and messages and reports
 * through the TransactionSuccess attribute.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the bare path and its .jsp and .php forms; the confirmation form below posts to the .jsp
 * form.
 */
@WebServlet(name = "Cust_TransRevert2", urlPatterns = {"/Cust_TransRevert2", "/Cust_TransRevert2.jsp", "/Cust_TransRevert2.php"})
public class CustTransRevert2Servlet extends BaseServlet {

    // Runs in one of two phases chosen by revertinvoice: display with a confirmation form, or
    // delete. Errors inside the inner try are handled one of two ways. In pipeline mode they
    // become a session error message and the page frame is still written. In module mode they set
    // TransactionSuccess to false and are rethrown.
    @Override
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
        try {

            String sql = "";
            prepareRequest(request);
            PrintWriter out = response.getWriter();



            loadSession(request, response, session, db);
            boolean checkpriv = true;
            // The attribute must hold a Boolean, since it is cast directly; only a true value
            // turns the privilege check for right "149" off.
            if (isSet(request.getAttribute("ignoreprivilgeasitscalledfrommodule")) && (Boolean) request.getAttribute("ignoreprivilgeasitscalledfrommodule")) {
                checkpriv = false;
            }
            checkPrivilege(request, response, session, db, "149", checkpriv);
            boolean redirectOnSuccess = true;
            boolean pipelineTransaction = true;

            // Absent attribute means pipeline mode (true); a caller that sets it to false takes
            // over begin/commit and gets only the TransactionSuccess flag back.
            if (isSet(request.getAttribute("TransactionCommit"))) {
                pipelineTransaction = (Boolean) request.getAttribute("TransactionCommit");
            }


            QueryResult invoiceData = null;
            try {
                // ID_ overrides ID whenever it carries a value, e.g. ID=5 and ID_=7 give id 7.
                int id = getIntParameter(request, "ID");
                if (hasValue(getRawParameter(request, "ID_"))) {
                    id = getIntParameter(request, "ID_");
                }
                Map m3 = new HashMap();
                // Zero or negative ids are rejected before any query is built, with the same
                // message used for a missing record.
                if (id > 0) {
                    m3.put("ID", id + "");
                } else {
                    throwError("Transaction Record not found or no longer reverseable");
                }
                /*can this transaction be altered at this point*/
                m3.put("Editable", "1");
                // Amount is the gross total in the converted currency, e.g. Total 100, Vat 15,
                // ToGCRate 2 gives (100+15)*2 = 230.
                sql = "select ((`Total`+`Vat`)*`ToGCRate`) as `Amount` , "
                        + SqlBuilder.proformaInvoiceQuery(session.getSetting(
                        "InvoiceRevertionLimit"), false, m3);
                invoiceData = db.query(sql);
                // An empty result covers both a wrong id and a record outside the editable window,
                // so both give one message.
                if (db.rowCount(invoiceData) <= 0) {
                    throwError("Transaction Record not found or no longer reverseable");
                }
                invoiceData.next();

                // Only user ID 1 may revert transactions from another location; everyone else must
                // match the session location.
                if (invoiceData.getInt("LocationID") != session.getLocationId() && session.getUserId() != 1) {
                    throw new Exception("The transaction did not occur in your " + session.getLocationLabel() + " ");
                }
                // Without revertinvoice this is the display phase; the hidden field in the form
                // below switches the next post to the delete phase.
                if (!hasValue(getParameterValue(request, "revertinvoice"))) {
                    String phone = "";
                    String custName = "";
                    String custAddress = "";
                    String companyName = "";
                    String custTitle = "";
                    String title = "";

                    // The phone shown is the mobile number when it is non-empty, else the
                    // landline; the address joins Address, State_Region and Country with spaces.
                    int CustID = invoiceData.getInt("CustomerID");
                    sql = " select `Title`,TRIM(concat(`FirstName`,' ',`MiddleName`,'"
                            + " ',`LastName`)) as `CustName`,`Address`,`State_Region`,`Country`,`CompanyName`,"
                            + " `MobileNumber`,`PhoneNumber` from `customers`  "
                            + " where  `ID`='" + CustID + "'";
                    QueryResult custddata = db.query(sql);
                    custddata.next();
                    custName = custddata.getString("CustName");
                    companyName = custddata.getString("CompanyName"); 
                    custTitle = nullToEmptyValue(custddata.getString("Title"));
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
                        // Only when a customers1 row exists do its name, mobile and address
                        // replace the values read above, and company and title are blanked.
                        if (custddata1.next()) {
                            custName = custddata1.getString(
                                    "Name");
                            phone = custddata1.getString(
                                    "Mobile");
                            custAddress = custddata1.getString(
                                    "Address");
                            companyName = "";
                            custTitle = "";

                        }
                        custddata1.close();
                    }

                    writeHeader(request, response, session, db);
                    writeMenu(request, response, session);
                    writeNavigation(request, response, session);
                    // A previously posted Reason is escaped and put back into the textarea, and
                    // the hidden ID field carries the resolved id (ID_ already applied).
                    writeContent(out, "<h2 class=\"redcolor underline\">" + session.getQuotationLabel() + "  Transaction Details</h2>\n"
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
                            + "  <tr class=\"even\"><td>" + session.getQuotationLabel() + " ID:" + "</td><td class=\"username\">"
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
                            + (session.sdiInterface ? "noformitevent" : "") + "\" action=\"Cust_TransRevert2.jsp\"" + " dataType=\"html\" submitStatus=\"0\">\n"
                            + "<p>Reason/Purpose for canceling: <textarea    name=\"Reason\" class=\"valid\"" + " errmsg=\"Please specify your reason/purpose for canceling this transaction\""
                            + " rows=\"3\" cols=\"20\" >" + (hasValue(
                            getParameterValue(request, "Reason")) ? escapeXml(getStringParameter(request, "Reason")) : "") + "</textarea></p>\n"
                            + "  <input  type=\"hidden\" name=\"revertinvoice\" value=\"1\"/>\n"
                            + " <input  type=\"hidden\" name=\"ID\" value=\"" + id + "\"/>\n"
                            + " <input class=\"Button\" type=\"submit\" value=\"Cancel/Revert\"/>\n"
                            + "</form>\n"
                    );

                    writeFooter(request, response, session, db);
                    // Clearing this keeps the tail from writing a second empty page frame after
                    // the details page; the tail sets TransactionSuccess to true instead.
                    redirectOnSuccess = false;

                } else {


                    String reason = getStringParameter(request, "Reason");
                    if (reason == null) {
                        reason = "";
                    }
                    // A reason is required unless the caller sets the nosavedeleted attribute,
                    // which lets module calls revert without one.
                    if (!isSet(request.getAttribute("nosavedeleted")) && reason.isEmpty()) {
                        throw new Exception(
                                "You did not specify your reason for canceling this transaction");
                    }

                    /*transaction info*/
                    String todate = invoiceData.getDate("DateTime") + "";
                    int CustID = invoiceData.getInt("CustomerID");
                    int CustID_ = CustID;

                    // The amount feeds only the audit title here; proforma records change no
                    // balance or stock.
                    double amount = invoiceData.getDouble("Amount");

                    /*begin transaction*/
                    if (pipelineTransaction) {
                        // In module mode no transaction is begun here, so the deletes join
                        // whatever transaction the caller already has open.
                        db.begin();
                    }

                    // The title records type, id, date, location, currency and amount, user, notes
                    // and reason, and is then prefixed with the customer id for the activity log
                    // and the success message.
                    String title = transactionTypes[4] + " ID:"
                            + id + " Date:" + invoiceData.getString("DateTime") + " "
                            + session.getLocationLabel() + ":"
                            + invoiceData.getInt("LocationID")
                            + " Amount:" + session.getCurrencyName(invoiceData.getInt("Currency"))
                            + " " + amount + " "
                            + session.getUserLabel() + ":" + invoiceData.getString("UserID")
                            + " Notes:" + invoiceData.getString("Notes") + " Reason:" + reason;

                    title = session.getCustomerLabel() + " ID:" + CustID_ + " Type:" + title;



                    /*delete service items*/

                    sql =
                            "select * from `servicesitemsp` where `PInvoiceID`=" + id;
                    QueryResult productData = db.query(sql);
                    // The row count gates the delete, so a transaction without service lines
                    // issues only the select.
                    if (db.rowCount(productData) > 0) {
                        sql =
                                "delete from `servicesitemsp` where `PInvoiceID`=" + id;
                        db.execute(sql);
                    }
                    closeResult(productData);
                    /*and the product items*/
                    sql =
                            "select `StockID`,`Qty` from `productsitemsp`,`invoicep` where `productsitemsp`.`PInvoiceID`"
                            + "=`invoicep`.`ID` and `productsitemsp`.`PInvoiceID`=" + id;
                    QueryResult pitems = db.query(sql);
                    // Product lines are removed before their invoicep header; the join with
                    // invoicep returns rows only while that header still exists.
                    if (db.rowCount(pitems) > 0) {
                        sql =
                                "delete from `productsitemsp` where `PInvoiceID`=" + id;
                        db.execute(sql);
                    }
                    closeResult(pitems);

                    // The header row goes last, followed by its invoicep_cust companion keyed by
                    // __ID.
                    sql = "delete from `invoicep` where `ID`=" + id;
                    db.execute(sql);
                    sql = "delete from `invoicep_cust` where `__ID`=" + id;
                    db.execute(sql);
                    // A failed commit reports the database's last error; the catch below then
                    // rolls back if a transaction is still active.
                    if (pipelineTransaction && !db.commitOrRollback()) {
                        throwError(db.getLastError());
                    }
                    if (pipelineTransaction) {
                        // Logging and the success message happen only in pipeline mode, after a
                        // successful commit; module callers log for themselves.
                        logActivity(request, session, db, "Reverted Trans:"
                                + title);
                        session.addSuccessMessage("Reverted Transaction: " + escapeXml(title));
                    }


                }

            } catch (Exception ex) {
                // Rollback is left to the caller in module mode, because this code never began the
                // transaction.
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
                    // invoiceData is closed on every path, including a thrown error, once the main
                    // query has run.
                    closeResult(invoiceData);
                }
            }

            // In pipeline mode after a delete or an error, an empty page frame is written; the
            // display phase and module calls only set TransactionSuccess.
            if (pipelineTransaction && redirectOnSuccess) {


                writeHeader(request, response, session, db);
                writeMenu(request, response, session);
                writeNavigation(request, response, session);
                writeFooter(request, response, session, db);
            } else {
                request.setAttribute("TransactionSuccess", true);

            }
        } catch (Throwable thrown) {
            // Lets checked exceptions from writers and queries leave processRequest, whose
            // signature declares none.
            throw sneakyThrow(thrown);
        }

    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Cust_TransRevert2";
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any Throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
