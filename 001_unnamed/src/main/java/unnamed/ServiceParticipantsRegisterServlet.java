/*
 * Shows an invoice's rendered service items so staff can record which staff members took part in
 * each, and saves that record. Without a positive ID only a lookup form is shown. With an ID, the
 * invoice is loaded through SqlBuilder.buildInvoiceSql and checked against the user's location and
 * its Editable flag. Then either the posted staff choices are written to serviceparticipants in
 * one transaction, or an HTML form is rendered with one row per service item and script that adds
 * staff dropdowns. Edit mode starts from an edit parameter or an invoice already registered, needs
 * right 150, deletes old rows before saving and prefills the form. Errors go to the session, and
 * the lookup form and footer are written after the try.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

@WebServlet(value = {"/Sales_ServiceParticipantsRegister", "/Sales_ServiceParticipantsRegister.jsp", "/Sales_ServiceParticipantsRegister.php"}, name = "Sales_ServiceParticipantsRegister")
public class ServiceParticipantsRegisterServlet extends BaseServlet {

    /**
     * Shows and saves the staff participants of the services rendered in a
     * transaction.
     *
     * @param request servlet request
     * @param response servlet response
     * @param dbConn Database connection open in this servlet [read/write]
     * @param desk User Session for the terminal requesting this servlet
     */
    @Override
    @SneakyThrows
    @SuppressWarnings({
        "unchecked", "rawtypes"
    })
    public void processRequest(HttpServletRequest request,
            HttpServletResponse response, DatabaseConnection dbConn,
            UserSession desk) {
        // The returned prefix is put before the table id, the staffdropdown variable and the
        // addParticipant function, so the generated script addresses only this page's elements.
        String prefixx = prepareRequest(request);
        PrintWriter out = response.getWriter();
        writeMenu(request, response, desk, dbConn);
        checkPermission(request, response, desk, dbConn, "87", true);
        writeHeader(request, response, desk, dbConn);
        write(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">"
                + desk.getCompanyName()
                + ":::</span> Register  Rendered "
                + desk.getServiceLabel() + " Participants</h1>\n");
        try {
            boolean isEdit = false;
            // An ID of zero or less skips all invoice work, leaving only the lookup form.
            int ID = getIntParam(request, "ID");
            if (ID > 0) {
                if (isNotBlank(getParam(request, "edit"))) {
                    checkPermission(request, response, desk, dbConn, "150", true);
                    isEdit = true;
                }
                //load the record
                Map MD = new HashMap();
                MD.put("ID", ID + "");
                QueryResult transact = dbConn.executeQuery("select ((`Total`+`Vat`)*`ToGCRate`) as `Amount` , " + SqlBuilder.buildInvoiceSql(desk.getConfig("InvoiceRevertionLimit"), false, false, MD));
                // The message covers both a missing invoice and one excluded by the query's
                // revertion limit.
                if (dbConn.countRows(transact) <= 0) {
                    fail("Transaction Record not found or no longer reverseable");
                }
                transact.next();

                if (transact.getInt("LocationID") != desk.getLocationId()) {
                    throw new Exception("The specified " + desk.getInvoiceLabel() + " transaction:" + ID + " did not occur in your " + desk.getLocationLabel() + " ");
                }
                // SRPartReg is 1 once participants have been saved, so reopening such an invoice
                // forces edit mode and right 150 even without an edit parameter.
                if (transact.getInt("SRPartReg") == 1 && !isEdit) {
                    checkPermission(request, response, desk, dbConn, "150", true);
                    isEdit = true;
                }
                // Edit mode is allowed only while the invoice's Editable value is nonzero.
                if (isEdit && !(transact.getInt("Editable") != 0)) {
                    throw new Exception("Particpants records for the specified " + desk.getInvoiceLabel() + " with ID:" + ID + " Can no longer be edited");
                }
                // The hidden registerparticipants field of the rendered form selects the save
                // path; without it the page shows the form.
                if (isNotBlank(getParam(request, "registerparticipants"))) {
                    //we shall register the participants
                    dbConn.begin();
                    if (isEdit) {
                        // The old rows are deleted first, so the saved set replaces the previous
                        // one instead of adding duplicates.
                        dbConn.executeUpdate("delete from `serviceparticipants` where `InvoiceID`=" + ID);
                    }
                    QueryResult serviceItems = dbConn.executeQuery("select * from `servicesitems` where `InvoiceID`=" + ID);
                    while (serviceItems.next()) {
                        // The name SID_<item ID>[] matches the select names that addParticipant
                        // builds in the browser.
                        String[] staffIDS = getParams(request, "SID_" + serviceItems.getString("ID") + "[]");
                        //any ids?
                        if (staffIDS != null && staffIDS.length > 0) {

                            serviceItems.getString("ID");
                            //drop blank and repeated staff ids
                            Map UniqueStaffIds = new HashMap();
                            for (int fp = 0; fp < staffIDS.length; fp++) {
                                if (!(staffIDS[fp].isEmpty())) {
                                    UniqueStaffIds.put(staffIDS[fp], staffIDS[fp]);
                                }
                            }
                            // Every row of one item stores the same count of distinct staff.
                            int _ParticipantTotal = UniqueStaffIds.size();
                            // The lambda reads serviceItems' current row and the effectively final
                            // ID and total.
                            UniqueStaffIds.forEach((Object sf, Object value) -> {
                                dbConn.executeUpdate("insert into `serviceparticipants` set `ID`=null,`InvoiceID`=" + ID + ",`SID`=" + serviceItems.getString("ID") + ",`StaffID`='" + sqlEscape(sf.toString()) + "',`Participants`=" + _ParticipantTotal + "");
                            });

                        }//items[]

                    }//while
                    serviceItems.close();
                    // Setting SRPartReg marks the invoice as registered, and later openings go
                    // straight to edit mode.
                    dbConn.executeUpdate("update `invoice` set `SRPartReg`=1 where `ID`=" + ID);
                    // On failure the database error is logged and a readable message is shown
                    // instead.
                    if (!dbConn.commitOrRollback()) {
                        logError(dbConn.getLastError());
                        throw new Exception("Rendered " + desk.getServiceLabel() + " participants for " + desk.getInvoiceLabel() + ":" + ID + " could not be saved");
                    }
                    logAction(request, desk, dbConn, "Registered rendered " + desk.getServiceLabel() + " participants for " + desk.getInvoiceLabel() + ":" + ID);
                    desk.addNotice("Rendered " + desk.getServiceLabel() + " participants for " + desk.getInvoiceLabel() + ":" + ID + " saved");
                } else {
                    //we display the view to the user                
                    String cName = "", title = "", contPart = "", AddOn = "", AddOn2 = "", address = "";
                    //get the customer details
                    int CUID = transact.getInt("CustomerID");

                    QueryResult customers = dbConn.executeQuery(" select `Title`,TRIM(concat(`FirstName`,' ',`MiddleName`,' ',`LastName`)) as `CustName`,`Address`,`State_Region`,`Country`,`CompanyName`, `MobileNumber`,`PhoneNumber` from `customers`   where  `ID`='" + CUID + "'");
                    customers.next();
                    String custNm = customers.getString("CustName");
                    String compName = customers.getString("CompanyName");
                    String titles = escapeHtml(customers.getString("Title"));
                    // The mobile number is preferred and the phone number is used when no mobile
                    // is set.
                    if (hasValue(customers.getString("MobileNumber"))) {
                        contPart = customers.getString("MobileNumber");
                    } else {
                        contPart = customers.getString("PhoneNumber");
                    }
                    String addr = customers.getString("Address") + " " + customers.getString("State_Region") + " " + customers.getString("Country");
                    customers.close();
                    // Customer 0 means the transaction used the customers1 table through
                    // CustomerIDA. A matching row replaces the name, contact and address and
                    // blanks the company and title.
                    if (equalsValue(CUID, "0")) {
                        int altCustID = transact.getInt("CustomerIDA");
                        customers = dbConn.executeQuery("select * from `customers1`   where  `ID`='" + altCustID + "'");
                        if (customers.next()) {
                            custNm = customers.getString("Name");
                            contPart = customers.getString("Mobile");
                            addr = customers.getString("Address");
                            compName = "";
                            titles = "";
                        }
                        customers.close();
                    }
                    //print out the data
                    writeSidebar(request, response, desk);
                    writeScripts(request, response, desk);
                    // Stored text passes through escapeStoredText and the title through escapeHtml
                    // before it goes into the HTML.
                    write(out, "<h2 class=\"redcolor underline\">" + desk.getInvoiceLabel() + "  Transaction Details</h2>\n"
                            + "     <table class=\"oddeven\">\n"
                            + "       <tbody>\n"
                            + "         <tr class=\"odd\"><td>  " + desk.getCustomerLabel() + " ID:</td><td class=\"username\">" + transact.getInt("CustomerID") + "</td></tr>\n"
                            + "  <tr class=\"even\"><td  >Phone Number:</td> <td class=\"username\" >" + escapeStoredText(contPart) + "</td></tr>\n"
                            + "  <tr class=\"odd\"><td  >" + desk.getCustomerTitleLabel() + ":</td><td class=\"username\" >" + titles + " " + escapeStoredText(custNm) + " </td></tr>\n"
                            + "  <tr class=\"even\"><td  >" + desk.getCustomerLabel() + ":</td><td class=\"username\" >" + escapeStoredText(compName) + "</td></tr>\n"
                            + " <tr class=\"odd\"><td  >Address:</td><td class=\"username\" >" + escapeStoredText(addr) + " </td> </tr>\n"
                            + "  <tr class=\"even\"><td>" + desk.getInvoiceLabel() + " ID:</td><td class=\"username\">" + transact.getInt("ID") + "</td></tr>\n"
                            + "     <tr class=\"odd\"><td> Date/Time:</td><td class=\"username\">" + formatDate(transact.getString("DateTime")) + "</td></tr>\n"
                            + "  <tr class=\"even\"><td> Amount:</td><td class=\"username\">" + desk.getCurrencySymbol() + " " + formatAmount(transact.getString("Amount"), 2) + "</td></tr>\n"
                            + "<tr class=\"odd\"><td>Notes/Remarks:</td><td class=\"username\">" + escapeStoredText(transact.getString("Notes")) + "</td></tr>\n"
                            + "</tbody>\n"
                            + "</table>\n"
                            + "<h2 class=\"redcolor underline\">" + desk.getServiceLabel() + "(s) Rendered</h2>\n"
                            + "<form style=\"text-align:right\" method=\"post\" class=\""
                            + ((desk.sdiInterface) ? "noformitevent" : "")
                            + "\" action=\"Sales_ServiceParticipantsRegister.jsp\" dataType=\"html\" submitStatus=\"0\">\n"
                            + "<table id=\"" + prefixx + "entrytable\" class=\"oddeven\">"
                            + "<thead>"
                            + "<tr>"
                            + "<th>S/N</th>"
                            + "<th>" + desk.getServiceLabel() + " Descripton</th>"
                            + "<th>Participants</th>"
                            + "<th></th>"
                            + "</tr>"
                            + "</thead>"
                            + "<tbody>"
                    );
                    //list the service items
                    QueryResult serviceItems = dbConn.executeQuery("select * from `servicesitems` where `InvoiceID`=" + ID);
                    int itemCounter = 0;
                    // Rows alternate odd and even classes. The empty third cell gets the class
                    // SID_<item ID>, which addParticipant and the prefill script use as their
                    // target.
                    while (serviceItems.next()) {
                        itemCounter = itemCounter + 1;
                        write(out, "<tr class='" + ((itemCounter % 2 == 1) ? "odd" : "even") + "'>"
                                + "<td>" + itemCounter + "</td>"
                                + "<td>" + escapeStoredText(serviceItems.getString("Note")) + "</td>"
                                + "<td class='SID_ SID_" + serviceItems.getString("ID") + "'></td>"
                                + "<td><a href='#' onclick='" + prefixx + "addParticipant($(this).parent().prev(),"
                                + serviceItems.getString("ID") + ",\"\"); return false;'>Add</a></td>"
                                + "</tr>");
                    }//end while
                    serviceItems.close();
                    write(out, "</tbody></table>");
                    //optionally add the save button
                    if (itemCounter > 0) {
                        // The script opens a JavaScript string of option elements that starts with
                        // an empty option; that blank value is what the save path skips.
                        write(out,
                                "  <input  type=\"hidden\" name=\"registerparticipants\" "
                                + "value=\"1\"/>\n <input  type=\"hidden\" name=\"ID\" "
                                + "value=\"" + ID + "\"/>\n" + ((isEdit) ? (" <input  type=\"hidden\" name=\"edit\" "
                                        + "value=\"1\"/>") : "")
                                + " <input class=\"Button\" type=\"submit\" value=\"Save Participants\"/>\n"
                                + "<script>"
                                //dropdown field for the participants
                                + "var " + prefixx + "staffdropdown=\""
                                + "<option value=''></option>");
                        //get the staff data
                        QueryResult staff = dbConn.executeQuery("select `ID`,`FirstName`,`LastName` from `staff`  order by `FirstName` asc");
                        while (staff.next()) {
                            // jsHtml keeps staff names from breaking the double-quoted JavaScript
                            // string being built.
                            write(out, "<option value='" + staff.getString("ID") + "'>" + jsHtml(staff.getString("FirstName")) + " " + jsHtml(staff.getString("LastName")) + " - " + staff.getString("ID") + "</option>");
                        }//end while                            
                        staff.close();
                        // addParticipant appends to the given cell a removable div whose select is
                        // named SID_<sid>[] and preselects val when it is not empty. Clicking X
                        // removes that div and its choice.
                        write(out, "\";"
                                //add a participant
                                + "function " + prefixx + "addParticipant(ele,sid,val)"
                                + "{"
                                + " var txt2=$(\"<div class='closeableele'>"
                                + "<select  name='SID_\"+sid+\"[]'>\"+" + prefixx + "staffdropdown+\"</select> "
                                + "<span title='Remove' onclick='$(this).parent().remove()'>X</span>"
                                + "</div>\");"
                                + "if(val!=''){txt2.children('select').eq(0).val(val);}"
                                + "ele.append(txt2);"
                                + "}\n"
                        );
                        if (isEdit) {
                            //get the serviceparticipants
                            QueryResult serviceParts = dbConn.executeQuery("select * from `serviceparticipants` where `InvoiceID`=" + ID);
                            while (serviceParts.next()) {
                                write(out, prefixx + "addParticipant($('#" + prefixx + "entrytable td.SID_" + serviceParts.getString("SID") + "').eq(0)," + serviceParts.getString("SID") + ",'" + serviceParts.getString("StaffID") + "');\n");
                            }//end while
                            serviceParts.close();
                        }//end if isEdit
                        //close the script and add some style elements                        
                        write(out, "</script>"
                                + "<style>"
                                + "div.closeableele { border:1px dotted; margin:5px;padding:5px; display:inline;}"
                                + " div.closeableele select { width:100px; margin:0;padding:0;border:0;}"
                                + " div.closeableele span{  cursor:pointer; } td.SID_{padding:10px;}"
                                + "</style>");
                    } else {
                        //there are no items
                        write(out, "The " + desk.getInvoiceLabel() + " has no rendered " + desk.getServiceLabel() + " in it");
                    }
                    write(out,
                            "</form>\n");
                }//registerparticipants
                transact.close();
            }//ID>0
        } catch (Exception e) {
            desk.setError(e.getMessage());
        }

        // The sidebar, scripts and lookup form are written after the try, so an error or a save
        // still leaves a way to open another invoice.
        writeSidebar(request, response, desk);
        writeScripts(request, response, desk);
        //get a form to request for a given transaction register
        write(out, "<hr/><form style=\"text-align:right\" method=\"post\" class=\""
                + ((desk.sdiInterface) ? "noformitevent" : "")
                + "\" action=\"Sales_ServiceParticipantsRegister.jsp\" dataType=\"html\" submitStatus=\"0\">\n"
                + "<p> " + desk.getInvoiceLabel() + "-ID:<input "
                + " type=\"text\" class=\"numeric\" name=\"ID\" value=\"\"/>\n"
                + " <input class=\"Button\" type=\"submit\" value=\"Open Form\"/>\n"
                + "</p>"
                + "</form>\n");
        writeFooter(request, response, desk, dbConn);
    }//end  method

    /**
     * Returns a short description of the servlet.
     *
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_ServiceParticipantsRegister";
    }

    // escapeStoredText runs first, and the result is then made fit for a double-quoted JavaScript
    // string. Backslashes are doubled before quotes, newlines and carriage returns are escaped, so
    // the added backslashes are not doubled again.
    private String jsHtml(String value) {
        String v = escapeStoredText(value);
        return v == null ? null : v.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    // Backslashes are doubled first and single quotes are escaped next, so the backslash added
    // before a quote is not doubled.
    private static String sqlEscape(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }
}//end class
