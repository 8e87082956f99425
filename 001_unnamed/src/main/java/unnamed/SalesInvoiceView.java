/*
 * Serves a page listing sales invoices, with the output chosen by the integer form of the request
 * attribute "outputMode". In mode 0 it writes an HTML search form that posts into a placeholder
 * div and names an XSL stylesheet. In mode 1 it reads the same request parameters, puts each
 * non-blank filter into a map, and builds an SQL query from SqlBuilder, the customer-field search
 * and a paging limit. It then streams the rows as XML Result elements, followed by Totals grouped
 * per currency. Module access checks run before either mode, and a non-blank "del" parameter
 * switches both modes to deleted invoices. Permission flags are computed once per request and then
 * combined, row by row, with each row's LocationID, Editable and Supplied values.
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
 * Three URL patterns map to this servlet, so paths ending in .jsp or .php reach the same handler
 * as the bare name.
 */
@WebServlet(name = "Sales_InvoiceView", urlPatterns = {"/Sales_InvoiceView", "/Sales_InvoiceView.jsp", "/Sales_InvoiceView.php"})
public class SalesInvoiceView extends BaseServlet {

    @Override
    @SneakyThrows
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConnection, UserSession userSession) {
        String del = "";

        // currPage is used as a prefix for every element id and for the form target, so the toggle
        // link, search div, data div and currency label all match only within this page.
        String currPage = getScriptName(request);
        PrintWriter out = response.getWriter();
        writeHeaders(request, response);
        writeTopLinks(request, response, userSession, dbConnection);
        checkModuleAccess(request, response, userSession, dbConnection, "13", true);
        boolean deleted = false;
        // A non-blank "del" triggers a second module check before deleted becomes true. In mode 0
        // this adds a hidden del field to the form. In mode 1 it clears every edit, revert and
        // supply right and passes deleted to buildInvoiceSql.
        if (isNotBlank(getParam(request, "del"))) {
            checkModuleAccess(request, response, userSession, dbConnection, "220", true);
            deleted = true;
        }
        // The attribute must already be set on the request, because toString on a null attribute
        // throws NullPointerException. Values other than 0 and 1 match no case, so nothing is
        // written after the headers and top links.
        switch (parseIntSafe(request.getAttribute("outputMode").toString())) {
            case 0:
                setCacheHeaders(request, response);
                writeLayoutIfBhtml(request, response, userSession, dbConnection);
                // The heading is built from session labels, and the word DELETED is inserted only
                // when the del parameter switched the page to deleted invoices.
                writeText(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">" + userSession.getSalesLabel() + ":::</span> View  " + (deleted ? " DELETED " : "") + " " + userSession.getInvoiceLabel() + "s</h1>\n");
                writeSearchFields(request, response, userSession);
                writeFilterFields(request, response, userSession);
                // The form has no action attribute, so under HTML rules it posts to the current
                // URL. Its target names the datatarget div written at the end of this case. The
                // autosubmit class is added only when the autosubmit parameter is non-blank.
                writeText(out, " <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + currPage + "searchid','"
                        + currPage + "minusa')\"><span >SEARCH </span><img  id=\"" + currPage + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
                        + "\t\t\t<div id=\"" + currPage + "searchid\" class=\"searchdivs\" style=\"\">\n<form  method=\"post\" class=\"right "
                        + (isNotBlank(getParamRaw(request, "autosubmit")) ? "autosubmit" : "") + " \" target=\""
                        + currPage + "datatarget\" xslt=\"Sales_InvoiceView.xsl\" >\n" + " \n");
                boolean hasSearchFields = false;
                // When custom invoice fields exist, the standard inputs go into a left 45% div and
                // the custom field editors into a right 45% div. Both wrappers depend on this same
                // flag, so the opening and closing div tags stay balanced.
                hasSearchFields = hasCustomerFields("invoice", 22, null,
                        request, response, userSession, dbConnection);

                if (hasSearchFields == true) {
                    writeText(out, "<div class='addfieldsearchdivs' style=\" float: left; width: 45%; clear: none; margin: 0;\">");
                }
                // The hidden del=1 makes the data request also see a non-blank del, so the fetched
                // results stay in deleted mode and pass the same extra access check.
                writeText(out, "" + (deleted ? "<input type=\"hidden\" name=\"del\" value=\"1\" />" : ""));

                writeDateOptions(request, response);

                // DateObject chooses the date column to filter on. DateTime is checked by default,
                // and the value -1 makes mode 1 clear the start and stop dates.
                writeText(out, "    <p><span>Date Parameter To Use:</span>            \n       \n "
                        + "<input type=\"radio\" name=\"DateObject\" value=\"DateTime\"  checked    />\nValue Date  &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"DateTimeWritten\"  />\nDate Written \n &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"-1\"  /> None/Ignore Date\n\t\t\n      </p>\n");

                writeCurrencyFields(out, userSession, currPage);
                writeCurrencyOptionSelect(out, userSession, currPage);
                
                // Each text input is refilled from its own request parameter when isValidString
                // accepts it, and the value is written through getHtmlParamRaw. Otherwise the
                // value attribute stays empty, so a resubmitted form keeps what the user typed.
                writeText(out, "\n <label>ID: <input name=\"ID\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(request, "ID"))) {
                    writeText(out, getHtmlParamRaw(request, "ID"));
                }
                writeText(out, "\" />  </label>\n  <label>" + userSession.getCustomerLabel() + " ID: <input name=\"CustomerID\" class=\"PopupControl\" popupclass=\"customerpicker\"  type=\"text\"  value=\"");
                if (isValidString(getParamRaw(request, "CustomerID"))) {
                    writeText(out, getHtmlParamRaw(request, "CustomerID"));
                }
                writeText(out, "\" />  </label>\n  <label>Walk-In " + userSession.getCustomerLabel() + " Name: <input name=\"AnonymousName\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(request, "AnonymousName"))) {
                    writeText(out, getHtmlParamRaw(request, "AnonymousName"));
                }
                writeText(out, "\" />  </label>\n");
                // The currency label is emitted only for multi-currency sessions. The inline
                // script passes the submitted Currency value to Currency.jsp through geturl2 and
                // fills the span whose id carries the currPage prefix.
                if (userSession.isMultiCurrency()) {
                    writeText(out, " <label>Currency: <span id=\"" + currPage + "CurrencyLabel\" ></span><script>geturl2('Currency.jsp?ACurrency=  ");
                    if (isValidString(getParamRaw(request, "Currency"))) {
                        writeText(out, getHtmlParamRaw(request, "Currency"));
                    }
                    writeText(out, " ','" + currPage + "CurrencyLabel');</script>\n" + " </label>\n");
                }
                writeText(out, "  <label>Total: <input name=\"Total\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(request, "Total"))) {
                    writeText(out, getHtmlParamRaw(request, "Total"));
                }

                // The Paid option values are empty for Any, 1 for YES and -1 for NO; mode 1 maps
                // these to ReceiptID filters. The participants label is hidden when
                // TrackServiceParticipants is 0. The Supplied label is hidden when invoiced items
                // are auto-supplied, which matches CanViewSupplied being 0 in mode 1.
                writeText(out, "\" />  </label>\n\n<label> Paid:<select name=\"Paid\" ><option value=\"\">Any</option><option value=\"1\">YES</option><option value=\"-1\">NO</option></select></label>   <label style=\"" + (userSession.getSettingInt("TrackServiceParticipants") == 0 ? "display:none;" : "") + "\">Participants Registered: <select  name=\"PRegistered\"   ><option value='' >Any</option><option value='1' >YES</option><option value='0'>Pending</option></select>   </label>\n" + "   <label style=\"" + (userSession.getInvoicedItemsAutoSupplied() == 1 ? "display:none;" : "") + "\" >Supplied: <select  name=\"Supplied\"   ><option value='' >Any</option><option value='1' >YES</option><option value='0'>NO</option></select>   </label>\n" + "  <label>" + userSession.getUserLabel() + "-ID: <input name=\"UserID\" class=\"PopupControl\" popupclass=\"userpicker2\"  type=\"text\"  value=\"");
                if (isValidString(getParamRaw(request, "UserID"))) {
                    writeText(out, getHtmlParamRaw(request, "UserID"));
                }
                writeText(out, "\" />  </label>\n\n  <label>Notes: <input name=\"Notes\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(request, "Notes"))) {
                    writeText(out, getHtmlParamRaw(request, "Notes"));
                }
                writeText(out, "\" />  </label>\n\n");

                if (hasSearchFields == true) {
                    writeText(out, "           </div><div class='addfieldsearchdivs' style=\" float: right; width: 45%; clear: none; margin: 0;\">");
                    // The right-hand column holds editors for the custom invoice fields, so they
                    // are submitted with the same form and reach buildCustomerFieldSearch in mode
                    // 1.
                    writeCustomerFieldEditors("invoice", 2, null,
                            request, response, userSession, dbConnection);
                    writeText(out, "</div>");
                }
                // The empty datatarget div receives the mode 1 response, because its id matches
                // the form target written above.
                writeText(out, "\n\n<p>  <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n </p> \n</form>\n</div>\n"
                        + "                 <div id=\"" + currPage + "datatarget\" class=\"datatarget\"> </div> \n");
                writeFooterIfBhtml(request, response, userSession, dbConnection);
                break;
            case 1:
                // Mode 1 returns XML. The start and stop dates come from the date options written
                // by writeDateOptions in mode 0.
                String fromDate = getStartDate(request);
                String toDate = getStopDate(request);

                // The location filter string is put into the map under LocationID when it is
                // non-blank. The currency mode decides below whether amounts are converted.
                String locationList = getLocationFilter(request, response, userSession, dbConnection);
                int curMode = getCurrencyMode(request);
                currencyRateExpression(curMode);
                String amount = "";
                String userName = "";
                String userID = "";
                String customerName = "";
                String customerID = "";
                String invoiceID = "";
                String notes = "";
                String currencyFilter = "";
                String vat = "";
                String supplied = "";
                int paid = 0;
                // DateTime is the default date column, and any non-blank DateObject parameter
                // replaces it. When it is -1, both dates are blanked, so startDate and stopDate
                // are left out of the map, but DateObject -1 is still passed on.
                String dateObject = "DateTime";
                String registeredParticipants = "";
                if (isNotBlank(getParamRaw(request, "DateObject"))) {
                    dateObject = getHtmlParamRaw(request, "DateObject");
                }
                if (dateObject.equalsIgnoreCase("-1")) {
                    fromDate = "";
                    toDate = "";
                }
                if (isValidString(getParamRaw(request, "ID"))) {
                    invoiceID = getHtmlParamRaw(request, "ID");
                }
                if (isValidString(getParamRaw(request, "CustomerID"))) {
                    customerID = getHtmlParamRaw(request, "CustomerID");
                }
                if (isValidString(getParamRaw(request, "Currency"))) {
                    currencyFilter = getHtmlParamRaw(request, "Currency");
                }
                if (isValidString(getParamRaw(request, "Total"))) {
                    amount = getHtmlParamRaw(request, "Total");
                }
                if (isValidString(getParamRaw(request, "Vat"))) {
                    vat = getHtmlParamRaw(request, "Vat");
                }
                if (isValidString(getParamRaw(request, "UserID"))) {
                    userID = getHtmlParamRaw(request, "UserID");
                }
                if (isValidString(getParamRaw(request, "Supplied"))) {
                    supplied = getHtmlParamRaw(request, "Supplied");
                }
                if (isValidString(getParamRaw(request, "Notes"))) {
                    // Notes is the only filter read through getSqlParam; the other text filters
                    // come from getHtmlParamRaw.
                    notes = getSqlParam(request, "Notes");
                }
                if (isValidString(getParamRaw(request, "Paid"))) {
                    // paid stays 0 when the parameter is absent, which adds no ReceiptID filter.
                    // For example, Paid=1 gives ReceiptID ">0" and Paid=-1 gives ReceiptID "=0".
                    paid = getIntParam(request, "Paid");
                }
                if (isValidString(getParamRaw(request, "PRegistered"))) {
                    registeredParticipants = getHtmlParamRaw(request, "PRegistered");
                }

                boolean anonymousCustomer = false;
                // A non-blank walk-in name replaces any CustomerID with "0" and sets
                // anonymousCustomer. Both the name and the flag are then passed to
                // buildInvoiceSql.
                if (isNotBlank(getParamRaw(request, "AnonymousName"))) {
                    customerName = getHtmlParamRaw(request, "AnonymousName");
                    customerID = "0";
                    anonymousCustomer = true;
                }
                // The raw map holds only filters that are non-blank. Most keys mirror column
                // names, the ReceiptID value carries its comparison operator, and startDate,
                // stopDate and DateObject describe the date range.
                Map dt = new HashMap();
                if (isNotBlank(invoiceID)) {
                    dt.put("ID", invoiceID);
                }
                if (isNotBlank(customerID)) {
                    dt.put("CustomerID", customerID);
                }
                if (isNotBlank(customerName)) {
                    dt.put("AnonymousName", customerName);
                }
                if (isNotBlank(supplied)) {
                    dt.put("Supplied", supplied);
                }
                if (isNotBlank(locationList)) {
                    dt.put("LocationID", locationList);
                }
                if (isNotBlank(amount)) {
                    dt.put("Total", amount);
                }
                if (isNotBlank(vat)) {
                    dt.put("Vat", vat);
                }
                if (isNotBlank(userID)) {
                    dt.put("UserID", userID);
                }
                if (isNotBlank(notes)) {
                    dt.put("Notes", notes);
                }
                if (paid > 0) {
                    dt.put("ReceiptID", ">0");
                }
                if (paid < 0) {
                    dt.put("ReceiptID", "=0");
                }
                if (isNotBlank(registeredParticipants)) {
                    dt.put("PRegistered", registeredParticipants + "");
                }
                if (isNotBlank(currencyFilter)) {
                    dt.put("Currency", currencyFilter + "");
                }
                if (isNotBlank(fromDate)) {
                    dt.put("startDate", fromDate);
                }
                if (isNotBlank(toDate)) {
                    dt.put("stopDate", toDate);
                }

                if (isNotBlank(dateObject)) {
                    dt.put("DateObject", dateObject);
                }
                // This runs after the UserID filter was set. Without access right 244, the session
                // uid overwrites any UserID typed in the form.
                if (userSession.hasAccess("244") == false) {
                    dt.put("UserID", userSession.getUid() + "");
                }

                // queryOptions supplies both the select prefix and the limit clause. The same
                // object and the full query are later passed to buildRecordNavigation.
                QueryBuilder queryOptions = buildPageNavigation(request, userSession);

                // The order of pieces matters: SELECT, then the paging prefix, then the invoice
                // SQL, then the appended customer-field conditions, and last the limit clause.
                String query = "SELECT " + queryOptions.getSelectPrefix() + SqlBuilder.buildInvoiceSql(userSession.getSettingOr0("InvoiceRevertionLimit"), anonymousCustomer, deleted, dt);
                query = query + buildCustomerFieldSearch("invoice", 4, null,
                        request, response, userSession, dbConnection, null);
                query = query + " " + queryOptions.limit;

                QueryResult rset = dbConnection.executeQuery(query);

                int i = 0;
                int j = 0;
                // Permission 149 feeds the per-row revert right and permission 150 feeds the
                // per-row edit right. Both are looked up once here rather than once per row.
                boolean canEditInvoice = hasPermission(request, response, userSession, dbConnection, "149", false, false);
                boolean canEditInvoiceByOffice = hasPermission(request, response, userSession, dbConnection, "150", false, false);
                boolean canCancelOldInvoice = false;
                boolean canEditOldInvoice = false;

                if (canEditInvoice == true) {
                    canCancelOldInvoice = true;
                }

                if (canEditInvoiceByOffice == true) {
                    canEditOldInvoice = true;
                }
                // canSupplyAny checks 192 alone, while canSupplyAtOffice passes "192,193" as one
                // argument. Either one makes the CanMarkSupplied flag 1.
                boolean canSupplyAny = hasPermission(request, response, userSession, dbConnection, "192", false, false);
                boolean canSupplyAtOffice = hasPermission(request, response, userSession, dbConnection, "192,193", false, false);
                boolean canMarkSupplied = false;
                if (canSupplyAny == true || canSupplyAtOffice == true) {
                    canMarkSupplied = true;
                }
                // CanViewSupplied becomes 0 when invoiced items are auto-supplied, the same
                // setting that hides the Supplied filter in mode 0.
                int canViewSupplied = 1;
                if (userSession.getInvoicedItemsAutoSupplied() == 1) {
                    canViewSupplied = 0;
                }
                // In deleted mode, every page-level right is cleared here, and the per-row rights
                // are cleared again inside the loop.
                if (deleted == true) {
                    canEditOldInvoice = false;
                    canCancelOldInvoice = false;
                    canMarkSupplied = false;
                }
                boolean canEdit;
                boolean canRevert;
                boolean canSupply;
                int redeemed = 0;

                // The data element opens with record navigation, then the page-level flags and
                // settings, and del is 1 or empty. These are written before any Result, so they
                // precede the rows in the XML.
                writeText(out, "<data>" + buildRecordNavigation(userSession,
                        dbConnection, queryOptions, query) + "<CanMarkSupplied>"
                        + (canMarkSupplied == true ? "1" : "0") + "</CanMarkSupplied>" + "<CanViewSupplied>" + (canViewSupplied == 1 ? "1" : "0") + "</CanViewSupplied>"
                        + "<Tax>" + userSession.getSettingInt("TaxEnabled") + "</Tax>"
                        + "<MO>" + userSession.getMultiOfficeLocation() + "</MO>"
                        + "<SD>" + userSession.getSettingInt("CustomersCanGetDiscountDuringInvoicing") + "</SD>"
                        + "<SP>" + userSession.getSettingInt("TrackServiceParticipants") + "</SP>"
                        + "<del>" + (deleted ? "1" : "") + "</del>");

                String[] fieldNames = null;
                String[] fieldTypes = null;
                // Row 0 of the field table holds the names used as result columns, and row 1 holds
                // their type codes. fieldTypes is indexed in step with fieldNames, so it must be
                // at least as long.
                boolean showFields = hasCustomerFields("invoice", 55, null,
                        request, response, userSession, dbConnection);

                if (showFields == true) {
                    String[][] additionalFields = getCustomerFieldTable("invoice", 51, null,
                            request, response, userSession, dbConnection);
                    fieldNames = additionalFields[0];
                    fieldTypes = additionalFields[1];
                }

                // Totals are keyed by currency code. In global-currency mode the currency stays 0,
                // so every row adds into a single entry.
                Map<Integer, CurrencyTotals> mp = new HashMap<Integer, CurrencyTotals>();
                while (rset.next()) {
                    // alternates for separating results
                    if (j == 1) {
                        j = 0;
                    } else {
                        j = 1;
                    }
                    // i is 1-based, giving each row's SN; after the loop it is the Total Records
                    // count.
                    i++;
                    redeemed = 0;
                    // Supply is allowed on any unsupplied row with the any-location right. With
                    // only the office right, the row must also match the session's location. For
                    // example, location 3 in both with Supplied 0 gives true, but Supplied 1 gives
                    // false.
                    if (canSupplyAny == true && rset.getInt("Supplied") == 0) {
                        canSupply = true;
                    } else if (canSupplyAtOffice == true && rset.getInt("LocationID") == userSession.getLocationId()
                            && rset.getInt("Supplied") == 0) {
                        canSupply = true;
                    } else {
                        canSupply = false;
                    }

                    // Revert needs permission 149, Editable 1, and either the same location or
                    // session uid 1. Edit, in the next block, needs permission 150 and the same
                    // location, with no uid exception.
                    if (canEditInvoice == true && rset.getInt("Editable") == 1
                            && (rset.getInt("LocationID") == userSession.getLocationId() || userSession.getUid() == 1)) {
                        canRevert = true;
                    } else {
                        canRevert = false;
                    }

                    if (canEditInvoiceByOffice == true && rset.getInt("Editable") == 1
                            && rset.getInt("LocationID") == userSession.getLocationId()) {
                        canEdit = true;
                    } else {
                        canEdit = false;
                    }
                    if (deleted == true) {
                        canEdit = false;
                        canRevert = false;
                        canSupply = false;
                    }

                    // Each date attribute joins two result columns with a space before formatting.
                    // CustomerName goes through escapeStoredText, and the permission flags are
                    // written as 1 or 0.
                    writeText(out, "<Result SN=\"" + i + "\"\n"
                            + "ID=\"" + rset.getString("ID") + "\" \n"
                            + "Supplied=\"" + rset.getInt("Supplied") + "\" \n"
                            + "DateTime=\"" + formatDateTimeAmPmDefault(rset.getString("DateTime") + " " + rset.getString("DateTime_")) + "\" \n"
                            + "DateTimeWritten=\"" + formatDateTimeAmPmDefault(rset.getString("DateTimeWritten") + " " + rset.getString("DateTimeWritten_")) + "\" \n"
                            + "CustomerID=\"" + rset.getString("CustomerID") + "\" \n"
                            + "CustomerName=\"" + escapeStoredText(rset.getString("CustomerName")) + "\" \n"
                            + "CanEdit=\"" + (canEdit == true ? "1" : "0") + "\" \n"
                            + "CanRevert=\"" + (canRevert == true ? "1" : "0") + "\" \n"
                            + "CanSupply=\"" + (canSupply == true ? "1" : "0") + "\" \n"
                            + "PR=\"" + rset.getString("SRPartReg") + "\" \n");
                    int currency = 0;
                    // ToGCRate stays 1 in the default branch, so totals add up the original
                    // amounts. In case 1 it takes the row's rate: for example, a Total of 100 with
                    // a rate of 0.5 is written as 50.00 and adds 50 to entry 0.
                    float ToGCRate = 1;
                    switch (curMode) {
//display in global currency
                        case 1:
                            writeText(out,
                                    "Currency=\"" + userSession.getCurrencyHtmlEntity() + "\" \n"
                                    + "Paid=\"" + formatDoubleDigits(rset.getDouble("Paid") * rset.getFloat("ToGCRate"), 2) + "\" \n"
                                    + "Total=\"" + formatDoubleDigits(rset.getDouble("Total") * rset.getFloat("ToGCRate"), 2) + "\" \n"
                                    + "Vat=\"" + formatDoubleDigits(rset.getDouble("Vat") * rset.getFloat("ToGCRate"), 2) + "\" \n"
                                    + "Discount=\"" + formatDoubleDigits(rset.getDouble("Discount") * rset.getFloat("ToGCRate"), 2) + "\" \n"
                                    + "Total_Vat=\"" + formatDoubleDigits(rset.getDouble("Total_Vat") * rset.getFloat("ToGCRate"), 2) + "\" \n");
                            ToGCRate = rset.getFloat("ToGCRate");
                            break;
//per currency/original currency
                        default:
                            writeText(out,
                                    "Currency=\"" + userSession.getCurrencyEntity(rset.getInt("Currency")) + "\" \n"
                                    + "Paid=\"" + formatNumberDigits(rset.getString("Paid"), 2) + "\" \n"
                                    + "Total=\"" + formatNumberDigits(rset.getString("Total"), 2) + "\" \n"
                                    + "Vat=\"" + formatNumberDigits(rset.getString("Vat"), 2) + "\" \n"
                                    + "Discount=\"" + formatDoubleDigits(rset.getDouble("Discount"), 2) + "\" \n"
                                    + "Total_Vat=\"" + formatDoubleDigits(rset.getDouble("Total_Vat"), 2) + "\" \n");
                            currency = rset.getInt("Currency");
                            break;
                    }
                    // The entry for a currency is created the first time that currency appears and
                    // is reused for later rows.
                    CurrencyTotals cl = mp.get(currency);
                    if (cl == null) {
                        cl = new CurrencyTotals(currency);
                        mp.put(currency, cl);
                    }
                    // Slots 1 to 5 hold the sums of Total, Paid, Discount, Vat and Total_Vat, each
                    // scaled by the same rate as the row's attributes.
                    cl.addValue(1, rset.getDouble("Total") * ToGCRate);
                    cl.addValue(2, rset.getDouble("Paid") * ToGCRate);
                    cl.addValue(3, rset.getDouble("Discount") * ToGCRate);
                    cl.addValue(4, rset.getDouble("Vat") * ToGCRate);
                    cl.addValue(5, rset.getDouble("Total_Vat") * ToGCRate);
                    // LocationID and UserID each join an id and a name with " : ", and the staff
                    // name is XML-escaped. The trailing ">" closes the Result start tag, so custom
                    // fields become its children.
                    writeText(out,
                            "LocationID=\"" + rset.getString("LocationID") + " : " + rset.getString("OfficeLocation") + "\" \n"
                            + "UserID=\"" + rset.getString("UserID") + " : " + escapeXml(userSession.getStaffName(rset.getInt("UserID"))) + "\" \n"
                            + "Notes=\"" + escapeStoredText(nullToEmptyValue(rset.getString("Notes"))) + "\" \n"
                            + ">\t\n");

                    // Type 1 is formatted as a number with 2 digits, type 3 as a date and type 4
                    // as a time, and every other type is written as stored. The type code also
                    // goes into each AFD element's dt attribute.
                    if (showFields == true) {
                        int maxFields = arrayLength(fieldNames);
                        for (int b = 0; b < maxFields; b++) {
                            String val = "";
                            switch (fieldTypes[b]) {
                                case "1":
                                    val = formatNumberWithDigits(rset.getString(fieldNames[b]), 2);
                                    break;
                                case "2":
                                    val = rset.getString(fieldNames[b]);
                                    break;
                                case "3": {
                                    val = formatDateDefault(rset.getString(fieldNames[b]));
                                }
                                break;
                                case "4": {
                                    val = formatTimeDefault(rset.getString(fieldNames[b]));
                                }
                                break;
                                case "5":
                                    val = rset.getString(fieldNames[b]);
                                    break;
                                default:
                                    val = rset.getString(fieldNames[b]);
                                    break;
                            }
                            writeText(out, " <AFD dt=\"" + fieldTypes[b] + "\">" + val + "</AFD>");
                        }
                    }
                    writeText(out, "</Result>\t");
                }
                // The result set is closed before the totals are written; the totals come from the
                // map, so they no longer need it.
                rset.close();
                
                // Total Records is written once with an empty currency, before the sums for each
                // currency.
                writeText(out, "<Totals Currency=\"\" Name=\"Total Records\" Value=\"" + formatLong(i) + "\"/>");
                // For each currency, Sum (Total) reports slot 5 and Sum (Paid) reports slot 2. Sum
                // (Discount), from slot 3, appears only when the discount setting is 1, and Sum
                // (Vat), from slot 4, only when TaxEnabled is 1.
                mp.forEach((K, V) -> {
                    writeText(out, "<Totals    Name=\"Sum (Total)\"  Currency=\"" + userSession.getCurrencyEntity(V.getCurrency()) + " \""
                            + " Value=\"" + formatDoubleDigits(V.getValue(5), 2) + "\"/> \n"
                            + "<Totals    Name=\"Sum (Paid)\" " + " Currency=\"" + userSession.getCurrencyEntity(V.getCurrency()) + " \""
                            + " Value=\"" + formatDoubleDigits(V.getValue(2), 2) + "\"/> \n");
                    if (userSession.getSettingInt("CustomersCanGetDiscountDuringInvoicing") == 1) {
                        writeText(out, "<Totals    Name=\"Sum (Discount)\"  Currency=\"" + userSession.getCurrencyEntity(V.getCurrency()) + " \""
                                + " Value=\"" + formatDoubleDigits(V.getValue(3), 2) + "\"/> \n");
                    }
                    if (userSession.getSettingInt("TaxEnabled") == 1) {
                        writeText(out, "<Totals    Name=\"Sum (Vat)\"  Currency=\"" + userSession.getCurrencyEntity(V.getCurrency()) + " \""
                                + " Value=\"" + formatDoubleDigits(V.getValue(4), 2) + "\"/> \n");
                    }
                    V.clear();
                    V = null;

                });
                mp.clear();
                mp = null;
                // This closes the data element opened before the first Result, so the XML response
                // is complete only after every row and total has been written.
                writeText(out, "   </data>");
                break;
        }
    }

    // Returns a fixed description string for the servlet.
    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_InvoiceView";
    }
}
