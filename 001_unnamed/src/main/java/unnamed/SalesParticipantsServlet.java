/*
 * Renders a report of staff participation in rendered service items in one of two modes picked by
 * the request's outputMode attribute. Mode 0 writes an HTML page with a search form that posts
 * into an on-page data target. Mode 1 reads the same form fields, builds a filter map for
 * SqlBuilder.invoiceServiceItemQuery, and streams one XML Result element per row for client-side
 * XSLT. While rows stream, per-currency sums of the full allocation and of a chosen percentage of
 * it build up in a map and are written as Totals elements after the rows.
 */
package unnamed;

import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet listing the participants of rendered services.
 */
@WebServlet(name = "Sales_ServiceParticipantsView", urlPatterns = {
    "/Sales_ServiceParticipantsView",
    "/Sales_ServiceParticipantsView.jsp",
    "/Sales_ServiceParticipantsView.php"
})
public class SalesParticipantsServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void renderPage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection connection, UserSession session) {
        // Every filter starts as an empty string; later in mode 1, only values that pass isFilled
        // are put into the filter map, so a blank field adds no condition to the query.
        String msg = "", startDate = "", stopDate = "", locationid = "", postedby = "",
                ondate = "", timefrom = "", timeto = "", plannedby = "", billed = "",
                customerid = "", anonymousname = "", invoiceid = "", currency = "", note = "",
                serviceid = "", staffid = "", staffids = "", paid = "", page = "",
                calendars = "";
        boolean isAnon = false;
        // Default share used for the PercentAllocation figures when the request does not supply
        // one; it matches the value 30 the search form pre-fills.
        float percentage = 30.00f;
        String servicelabel = "";
            boolean rightTransactionRevertRight = false;
            int editable = 0; String supplied;
        // The prefix is prepended to element IDs and to the form target, so the toggle link, the
        // form and the results div on one page all point at the same elements.
        String prefix = this.getPrefix(request);
        PrintWriter out = response.getWriter();
        this.writeHeader(request, response);

        // Settings are loaded and permissions checked before either output branch, so both the
        // HTML page and the XML data pass the same check.
        this.loadSettings(request, response, session, connection);

        this.checkPermissions(request, response, session, connection, "40,41", true);

        // The outputMode attribute must already be set on the request, because a missing attribute
        // makes toString throw a NullPointerException. A mode other than 0 or 1 matches no case
        // and writes nothing after the header.
        switch (parseMode(request.getAttribute("outputMode").toString())) {

            case 0:// print html page

                this.writeTop(request, response);
                this.writeMenu(request, response, session, connection);
                // When a "self" parameter is present, the heading reads as the user's own
                // participation; otherwise it names all rendered participants.
                this.writeText(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">" + session.getSalesLabel() + ":::</span> View  " 
                    + (this.isPresent(this.rawParam(request, "self")) ? "My "+session.getServiceLabel()+" Participation" 
                    : "Rendered "+session.getServiceLabel()+" Participants") + "</h1>\n");
                this.writeTitle(request, response, session);

                this.writeSearchBox(request, response, session);
                // Clicking this paragraph calls toggle with the prefixed search div and icon IDs
                // to show or hide the search box.
                this.writeText(out, " <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('"+prefix+"searchid','"+prefix+"minusa')\"><span >SEARCH </span><img  id=\""+prefix+"minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n");
                this.writeText(out, "\t\t\t<div id=\""+prefix+"searchid\" class=\"searchdivs\" style=\"\">\n");

                // Posting into the prefixed datatarget frame sends the mode 1 XML there, and the
                // xslt attribute names the stylesheet for that XML.
                this.writeText(out, "<form  method=\"post\" class=\"right\" target=\"" + prefix + "datatarget\" xslt=\"Sales_ServiceParticipantsView.xsl\">\n");

                this.writeHiddenFields(request, response);
                
                
                // Defaults to the value date; a submitted DateObject keeps the matching radio
                // button checked when the page is redrawn.
                String DateObject = "DateTime";
                if (isFilled(rawParam(request, "DateObject"))) {
                    DateObject = param(request, "DateObject");
                }
                this.writeText(out, "    <p><span>Date Parameter To Use:</span>            \n"
                        +"       \n <input type=\"radio\" name=\"DateObject\" value=\"DateTime\"  "+(isEqual(DateObject, "DateTime") ? "checked" : "")+"    />\n"
                        + "Value Date  &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"DateTimeWritten\" "+(isEqual(DateObject, "DateTimeWritten") ? "checked" : "")+"  />\n"
                        + "Date Written \n"+" &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"-1\"  /> None/Ignore Date\n"
                                + "\t\t\n"
                        + "      </p>\n");
                
                this.writeCurrencyFields(out, session, prefix);
                
                this.writeCurrencyOptionSelect(out, session, prefix);

                // Each text input is refilled with the previously submitted value when that
                // parameter is present, so a redrawn form keeps the user's filters.
                this.writeText(out, " <label>" + session.getCustomerLabel() + "ID: <input name=\"CustomerID\" class=\"PopupControl\" popupclass=\"customerpicker\" type=\"text\"  value=\"");
                if (this.isPresent(rawParam(request, "CustomerID"))) {
                    this.writeText(out, param(request, "CustomerID"));
                }
                this.writeText(out, "\" />  </label>\n");

                this.writeText(out, "  <label>Walk-In " + session.getCustomerLabel() + " Name: <input name=\"AnonymousName\" type=\"text\"  value=\"");
                if (this.isPresent(rawParam(request, "AnonymousName"))) {
                    this.writeText(out, param(request, "AnonymousName"));
                }
                this.writeText(out, "\" />  </label>\n");

                this.writeText(out, " <label>" + session.getInvoiceLabel() + "-ID: <input name=\"InvoiceID\" type=\"text\"  value=\"");
                if (this.isPresent(rawParam(request, "InvoiceID"))) {
                    this.writeText(out, param(request, "InvoiceID"));
                }
                this.writeText(out, "\" />  </label>\n"); 

                // The currency label is only shown for multi-currency sessions; the script fetches
                // it from Currency.jsp and writes it into the prefixed span.
                if (session.isMultiCurrency()) {
                    this.writeText(out, "  <label>Currency: <span id=\"" + prefix + "CurrencyLabel\" ></span><script>geturl2('Currency.jsp?ACurrency=  ");
                    if (this.isPresent(rawParam(request, "Currency"))) {
                        this.writeText(out, param(request, "Currency"));
                    }
                    this.writeText(out, " ','" + prefix + "CurrencyLabel');</script>\n");
                    this.writeText(out, " </label>\n");
                }

                this.writeText(out, "  <label>" + session.getServiceLabel() + "-ID: <input name=\"ServiceID\" type=\"text\"  value=\"");
                if (this.isPresent(rawParam(request, "ServiceID"))) {
                    this.writeText(out, param(request, "ServiceID"));
                }
                this.writeText(out, "\" />  </label>\n");
                this.writeText(out, "  \n"); 
                this.writeText(out, "  <label>" + session.getServiceLabel() + " Name/Description: <input name=\"Note\" type=\"text\"  value=\"");
                if (this.isPresent(rawParam(request, "Note"))) {
                    this.writeText(out, param(request, "Note"));
                }
                this.writeText(out, "\" />  </label>\n"); 
                this.writeText(out, "  \n<label> Paid:<select name=\"Paid\" >"
                        + "<option value=\"\">Any</option>"
                        + "<option value=\"1\">YES</option>"
                        + "<option value=\"0\">Pending</option>"
                        + "</select>");
               
                // The Rendered selector is hidden when invoiced items are auto-supplied, matching
                // CanViewSupplied being written as 0 in mode 1.
                this.writeText(out, "<label style=\""+((session.getInvoicedItemsAutoSupplied()==1) ? "display:none;" : "")+"\">Rendered: "
                        + "<select  name=\"Supplied\"   ><option value='' >Any</option><option value='1' >YES</option><option value='0'>NO</option></select>   </label>\n"); 
                // In self mode the staff filter is a hidden field holding the session's own staff
                // ID, and the self flag is posted again so mode 1 also applies its self rules.
                if (isPresent(rawParam(request, "self"))) {
                    this.writeText(out, "<input name=\"StaffID\" type=\"hidden\" value=\"" + session.getStaffId() + "\" />");
                    this.writeText(out, "<input name=\"self\" type=\"hidden\" value=\"1\" />");
                } else {
                    this.writeText(out, "   <label>" + session.getStaffLabel() + "-ID:<input class=\" PopupControl\"  name=\"StaffID\"  popupclass=\"staffpicker\"   type=\"text\" value=\"\" />  </label>\n");
                 
                    this.writeText(out, "   <label>" + session.getStaffLabel() + "-ID(s):<input class=\" PopupControl multiselect\"  name=\"StaffIDs\"  popupclass=\"staffpicker2\"   type=\"text\"  />  </label>\n");
                }
 // Pre-fills 30, the same default that percentage holds in mode 1.
 this.writeText(out, "  <label>Percent Allocation: <input name=\"PercentAllocation\" type=\"text\"  value=\"30\" />%  </label>\n"); 
                this.writeText(out, "  <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n");
               
                this.writeText(out, "  \n");
                this.writeText(out, "</form>\n");
                this.writeText(out, "</div>\n");

                // Empty container that receives the transformed results of the form post.
                this.writeText(out, " <div id=\"" + prefix + "datatarget\" class=\"datatarget\"> </div> \n");

                this.writeFooter(request, response, session, connection);
                break;

            case 1:// print output in XML for XSLT processing on the client side
                
                // Mode 1: gather filters, run the query and write XML.
                startDate    = this.getStartDate(request);
                stopDate     = this.getStopDate(request);
                
                
                // currencyMode decides below whether amounts are converted with each row's
                // ToGCRate (mode 1) or shown in their own currency.
                int currencyMode = this.getCurrencyMode(request);
                this.currencyRateExpression(currencyMode);
                locationid = this.resolveLocation(request, response, session, connection);

                String invoicesInArray = ""; serviceid = "";
               
                // DateObject was declared in case 0, but the whole switch body is one scope, so
                // case 1 can use it; it is assigned again here because case 0's value is not set
                // on this path.
                DateObject = "DateTime";
                if (isFilled(rawParam(request, "DateObject"))) {
                    DateObject = param(request, "DateObject");
                }
                                
                // "-1" means the date range is ignored
                if( DateObject.equalsIgnoreCase("-1"))
                {
                    // Clearing both dates leaves startDate and stopDate out of the filter map;
                    // DateObject is still passed on as "-1".
                    startDate = ""; stopDate = "";
                }
              
                if (isPresent(rawParam(request, "CustomerID"))) {
                    customerid = param(request, "CustomerID");
                }
                if (isPresent(rawParam(request, "InvoiceID"))) {
                    invoiceid = param(request, "InvoiceID");
                }
                if (isPresent(rawParam(request, "Currency"))) {
                    currency = param(request, "Currency");
                }
                if (isPresent(rawParam(request, "ServiceID"))) {
                    serviceid = param(request, "ServiceID");
                }
                
                if (isPresent(rawParam(request, "Note"))) {
                    note = param(request, "Note");
                }
                if (isPresent(rawParam(request, "StaffID"))) {
                    staffid = param(request, "StaffID");
                }

                // Users without permission 40 always get their own staff ID as the filter,
                // whatever StaffID was posted.
                if (!session.hasPermission("40")) {
                    staffid = session.getStaffId() + "";
                }

                // Self mode also forces the user's own staff ID and clears the location, so no
                // location filter is added.
                if (isPresent(rawParam(request, "self"))) {
                    staffid = session.getStaffId() + "";
                    locationid = "";
                }

                if (isPresent(rawParam(request, "StaffIDs"))) {
                    staffids = param(request, "StaffIDs");
                }

                if (isPresent(rawParam(request, "PercentAllocation"))) {
                    percentage = paramFloat(request, "PercentAllocation");
                }

                if (isPresent(rawParam(request, "Supplied"))) {
                    supplied = param(request, "Supplied");
                } else {
                    supplied = "";
                }
                if (isPresent(rawParam(request, "Paid"))) {
                    paid = param(request, "Paid");
                }

                // A walk-in name replaces the customer filter with "0" and sets isAnon, which is
                // passed as the second argument to invoiceServiceItemQuery; for example
                // AnonymousName=Smith with CustomerID=12 puts CustomerID "0" and AnonymousName
                // "Smith" in the map.
                if (isFilled(rawParam(request, "AnonymousName"))) {
                    anonymousname = param(request, "AnonymousName");
                    customerid = "0";
                    isAnon = true;
                }

                // Only filled filters become map entries, so the query builder sees just the keys
                // the user actually set.
                Map<String, String> dt4 = new HashMap<>();
                
                if (isFilled(invoiceid)) {
                    dt4.put("InvoiceID", invoiceid);
                }

                if (isFilled(customerid)) {
                    dt4.put("CustomerID", customerid);
                }

                if (isFilled(anonymousname)) {
                    dt4.put("AnonymousName", anonymousname);
                }

                if (isFilled(supplied)) {
                    dt4.put("Supplied", supplied);
                }

                

                if (isFilled(locationid)) {
                    dt4.put("LocationID", locationid);
                }
                if (isFilled(staffid)) {
                    dt4.put("StaffID", staffid);
                }
                if (isFilled(staffids)) {
                    dt4.put("StaffIDs", staffids);
                }

                if (isFilled(serviceid)) {
                    dt4.put("ServiceID", serviceid);
                }
                if (isFilled(note)) {
                    dt4.put("Note", note);
                }
                
                if (isFilled(currency)) {
                    dt4.put("Currency", currency + "");
                }
                if (isFilled(startDate)) {
                    dt4.put("startDate", startDate);
                }
                if (isFilled(stopDate)) {
                    dt4.put("stopDate", stopDate);
                }
                
                if (isFilled(DateObject)) {
                    dt4.put("DateObject", DateObject);
                }
                

                if (isFilled(paid)) {
                    dt4.put("Paid", paid);
                }

                // The builder supplies the selected column list and the limit clause that surround
                // the generated FROM/WHERE text.
                QueryBuilder queryBuilder1 = this.createBuilder(request, session);
                StringBuilder sql1 = new StringBuilder("SELECT ").append(queryBuilder1.columns());

                sql1.append(SqlBuilder.invoiceServiceItemQuery(session.getSetting("InvoiceRevertionLimit"), isAnon, dt4));

                // The finished command is also handed to buildRecordNavigation so the navigation
                // block describes the same query that is run.
                String cmd1 = sql1.append(" ").append(queryBuilder1.limit).toString();

                QueryResult qr1 = connection.query(cmd1);

                int sn = 0;
                int toggle = 0;

                // Permission 150 decides whether any row can show a revert option.
                rightTransactionRevertRight = this.hasRevertRight(request, response, session, connection, "150", false, false);

                int rightTransactionRevertRight_ = 0;
                if (rightTransactionRevertRight) {
                    rightTransactionRevertRight_ = 1;
                }

                // Tells the stylesheet to hide the Rendered column when items are auto-supplied.
                int  rightViewSupplied = 1;
                if(session.getInvoicedItemsAutoSupplied()==1)
                {
                    rightViewSupplied = 0;
                }
                
                // Opens the data root with navigation, the two flags and the percentage in use,
                // before any Result rows.
                this.writeText(out, "<data>" + this.buildRecordNavigation(session, connection, queryBuilder1, cmd1)
                        +"<CanRevertTransactions>"+rightTransactionRevertRight_+"</CanRevertTransactions>"
                         +"<CanViewSupplied>"+rightViewSupplied+"</CanViewSupplied>"
                        + "<PercentAllocation>" + percentage + "</PercentAllocation>");
                // Totals keyed by currency code; in converted mode 1 every row goes under key 0
                // because currencyrefer stays 0.
                Map<Integer, CurrencyTotals> totalarray = new HashMap<>();

                while (qr1.next()) {

                    if (toggle == 1) {
                        toggle = 0;
                    } else {
                        toggle = 1;
                    }
                    sn++;
                    editable = 0;

                    // A row is revertible only if the user has the revert right, the row is in the
                    // user's location or the access level is 1, and the row's Editable column is
                    // 1; failing any of these writes 0.
                    int canRevert = 0;
                    if (rightTransactionRevertRight && (qr1.getInt("LocationID") == session.getLocationId() || session.getAccessLevel() == 1)) {
                        if (( qr1.getInt("Editable") == 1)) {
                            canRevert = 1;
                        }
                    }

                    // Each row opens a Result element; DateTimeWritten joins the date and time
                    // columns with a space before formatting, and the element stays open for the
                    // currency attributes added next.
                    this.writeText(out, "<Result SN=\"" + sn + "\"\n"
                            + "SID=\"" + qr1.getString("ID") + "\" \n"
                            + "Supplied=\"" + qr1.getInt("Supplied") + "\"\n"
                            + "Paid=\"" + qr1.getInt("Paid") + "\"\n"
                            + "CustomerID=\"" +qr1.getString("CustomerID") + "\" \n"
                            + "CustomerName=\"" + qr1.getString("CustomerName") + "\" \n"
                            + "InvoiceID=\"" + qr1.getString("InvoiceID") + "\" \n"
                            + "DateTime=\"" +  formatDate(qr1.getString("DateTime")) + "\" \n"
                            + "DateTimeWritten=\"" +  formatDateTime(qr1.getString("DateTimeWritten")+" "+qr1.getString("DateTimeWritten_")) + "\" \n"
                            + "ServiceID=\"" + qr1.getString("ServiceID") + "\" \n"
                            + "Note=\"" + qr1.getString("Note") + "\" \n"
                            + "Qty=\"" + formatNumberWithDigits(qr1.getString("Qty"), 2) + "\" \n"
                            + "CanRevert=\"" + canRevert + "\" \n"
                            
                            + "ParticipantID=\"" + qr1.getString("ParticipantID") + "\" \n"
                            + "Participants=\"" + qr1.getString("Participants") + "\" \n"
                            + "StaffName=\"" + escapeXml(qr1.getString("StaffName")) + "\" \n"
                    );

                    
                    float    weight = 0.0f;
                    int currencyrefer = 0;
                    // Example with percentage 30, Allocation 200 and ToGCRate 0.5: mode 1 writes
                    // Allocation 100.00 and PercentAllocation 30.00 in the session currency; any
                    // other mode writes 200.00 and 60.00 in the row's own currency.
                    switch (currencyMode) {

                        case 1:

                            this.writeText(out, "Currency=\"" + session.getCurrencyName() + " \" \n"
                                    + "Allocation=\"" + this.formatAmount(qr1.getFloatValue("Allocation") * qr1.getRate("ToGCRate"), 2) + "\" \n"
                                    + "PercentAllocation=\"" + this.formatAmount(((percentage / 100.00f) * qr1.getFloatValue("Allocation")) * qr1.getRate("ToGCRate"), 2) + "\" \n"
                                    + "Amount=\"" + this.formatAmount(qr1.getFloatValue("Amount") * qr1.getRate("ToGCRate"), 2) + "\" \n"
                            );
                            // The rate becomes the weight so the running totals use the same
                            // converted figures as the attributes.
                            weight = qr1.getRate("ToGCRate");

                            break;
                        default:

                            this.writeText(out, "Currency=\"" + session.getCurrencyCode(qr1.getInt("Currency")) + " \" \n"
                                    + "Allocation=\"" + this.formatAmount(qr1.getFloatValue("Allocation"), 2) + "\" \n"
                                    + "PercentAllocation=\"" + this.formatAmount(((percentage / 100.00f) * qr1.getFloatValue("Allocation")), 2) + "\" \n"
                                    + "Amount=\"" + this.formatAmount(qr1.getFloatValue("Amount"), 2) + "\" \n"
                            );

                            // No conversion, so totals are kept per currency code of the row.
                            weight = 1.0f;
                            currencyrefer = qr1.getInt("Currency");
                    }

                    // The totals entry for a currency is created the first time that currency is
                    // seen.
                    CurrencyTotals ct = totalarray.get(currencyrefer);

                    if (ct == null) {
                        //add new object
                        ct = new CurrencyTotals(currencyrefer);
                        totalarray.put(currencyrefer, ct);
                    }

                    // Slot 1 sums the percentage share and slot 2 the full allocation, both
                    // weighted; with the numbers above in mode 1 the row adds 30 and 100.
                    ct.add(1, (percentage / 100.00f) * qr1.getFloatValue("Allocation") * weight);
                    ct.add(2, qr1.getFloatValue("Allocation") * weight);

                    // Closes the Result element started above.
                    this.writeText(out, "\n/>\t");

                }

                // The result is released before the totals are written, since nothing reads it
                // after the loop.
                qr1.release();

                // The record total is the row counter, not a database count, so it only covers
                // rows within the applied limit.
                this.writeText(out, "<Totals Currency=\"\" Name=\"Total Records\" Value=\"" + this.formatLong(sn) + "\"/>");

                // percentage is reassigned earlier in this method, so the lambda needs this final
                // copy to capture it.
                final float tProc = percentage;

               // Writes one pair of Totals per currency; HashMap iteration order is unspecified,
               // so currency order may vary between calls.
               totalarray.forEach((currencyInt, currencyObject) -> {
                    this.writeText(out, "<Totals    Name=\"Sum (" + tProc + " %Allocation)\" " + " Currency=\"" + session.getCurrencyCode(currencyObject.getCurrency()) + " \"" + " Value=\"" + this.formatAmount(currencyObject.total(1), 2) + "\"/> \n"
                            + "<Totals    Name=\"Sum (Allocation)\" " + " Currency=\"" + session.getCurrencyCode(currencyObject.getCurrency()) + " \"" + " Value=\"" + this.formatAmount(currencyObject.total(2), 2) + "\"/> \n"
                    );
                    // Each totals object is reset once its values have been written.
                    currencyObject.reset();
                    currencyObject = null;
                });
               
                totalarray.clear();
                totalarray = null;

                // Closes the root element opened before the rows.
                this.writeText(out, "</data>");
                break;
        }
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_ServiceParticipantsView";
    }

}
