/*
 * Renders a searchable listing of invoiced line items in one of two output modes, chosen by the
 * request's outputMode attribute. Mode 0 writes an HTML page whose search form posts into an empty
 * data div. Mode 1 reads the same parameters as filters, runs the query built by
 * SqlBuilder.serviceItemQuery, and streams XML with one Result element per row followed by
 * per-currency totals. Session and permission checks run before either mode. A non-empty del
 * parameter switches both modes to deleted items and needs an extra permission. The form field
 * names must match the parameter names mode 1 reads, so renaming one side means renaming the
 * other.
 */
package unnamed;

import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Three URL patterns map to this one servlet, so a request for the .jsp or .php path reaches the
 * same renderView as the bare path.
 */
@WebServlet(name = "Sales_InvoiceViewItems", urlPatterns = {"/Sales_InvoiceViewItems", "/Sales_InvoiceViewItems.jsp", "/Sales_InvoiceViewItems.php"})
public class InvoiceViewItemsServlet extends BaseServlet {

    // Only outputMode values 0 and 1 have a case, so any other value writes nothing after the
    // session and permission checks.
    @Override
    @SneakyThrows
    public void renderView(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConn, UserSession userSession) {
        
        // Gives each XML row its SN attribute (1, 2, 3, ...) and, after the loop, becomes the
        // Total Records value.
        int resultCounter = 0;
        int oddEvenTracker = 0;
        // Set only after permission "220" is checked on top of "13". It then drives the heading
        // text, the hidden del field, the query, and the CanRevertTransactions flag.
        boolean deleted = false;
        String divClassName = "";
        // Put in front of every element id written here (searchid, minusa, datatarget,
        // CurrencyLabel), so the toggle script, the form target and the currency script all refer
        // to this page's own elements.
        String prefixer = getElementPrefix(request);
        PrintWriter out = response.getWriter();
        prepareResponse(request, response);
        // Session verification runs first, then the base permission "13", and both run before the
        // switch writes any page or data output.
        verifySession(request, response, userSession, dbConn);
        requirePermission(request, response, userSession, dbConn, "13", true);
        
        // Any non-empty del value, such as del=1, selects the deleted view, but only after the
        // extra permission check on the next line.
        if (isNotEmpty(getRequestValue(request, "del"))) {
            requirePermission(request, response, userSession, dbConn, "220", true);
            deleted = true;
        }
        // The mode comes from a request attribute rather than a parameter, so the attribute must
        // be set; calling toString on a missing attribute would throw a NullPointerException.
        switch (parseOutputMode(request.getAttribute("outputMode").toString())) {
            case 0: {
                writeHeader(request, response);
                writeMenu(request, response, userSession, dbConn);
                // The heading gets " DELETED " inserted when deleted is true, and the wording
                // comes from labels held in the session.
                write(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">" + userSession.getSalesLabel() + ":::</span> View "+( deleted ? " DELETED " : "" )+" Rendered " + userSession.getServiceLabel() + "s</h1>\n");
                writeTitleBar(request, response, userSession);
                writeToolbar(request, response, userSession);
                // Clicking the SEARCH paragraph passes the prefixed div id and icon id to toggle,
                // which shows or hides the search div written on the next line.
                write(out, " <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + prefixer + "searchid','" + prefixer + "minusa')\"><span >SEARCH </span><img  id=\"" + prefixer + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n");
                write(out, "\t\t\t<div id=\"" + prefixer + "searchid\" class=\"searchdivs\" style=\"\">\n");
                // The form posts into the datatarget div written below. The hidden del field
                // carries the deleted view into the data request, so mode 1 also queries deleted
                // items.
                write(out, "<form  method=\"post\" class=\"right\" target=\""+prefixer+"datatarget\" xslt=\"Sales_InvoiceViewItems.xsl\">\n"+( deleted ? "<input type=\"hidden\" name=\"del\" value=\"1\" />" : "" ));
                writeDateRangeFilter(request, response);
                
                // Defaults to DateTime when DateObject is absent or empty. The chosen value only
                // decides which radio button is pre-checked.
                String dates = "DateTime";
                if (isNotEmpty(getRawParameter(request, "DateObject"))) {
                    dates = getParamValue(request, "DateObject");
                }
                write(out, "    <p><span>Date Parameter To Use:</span>            \n       \n <input type=\"radio\" name=\"DateObject\" value=\"DateTime\"  ".concat(valueEquals(dates, "DateTime") ? "checked" : "").concat("    />\n"));
                write(out, "Value Date  &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"DateTimeWritten\" ".concat(valueEquals(dates, "DateTimeWritten") ? "checked" : "").concat("  />\n"));
                write(out, "Date Written \n");
                write(out, " &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"-1\"  /> None/Ignore Date\n"); 
                write(out, "\t\t\n");
                write(out, "      </p>\n");
                
                writeLocationFilter(out, userSession, prefixer);
                writeCurrencyFields(out, userSession, prefixer);
                
                // Each text input is refilled with its submitted value whenever the raw parameter
                // is non-null. This is the same test mode 1 uses when it reads these fields.
                write(out, " <label>" + userSession.getCustomerLabel() + "ID: <input name=\"CustomerID\" class=\"PopupControl\" popupclass=\"customerpicker\" type=\"text\"  value=\"");
                if (isNotNull(getRawParameter(request, "CustomerID"))) {
                    write(out, getParamValue(request, "CustomerID"));
                }

                write(out, "\" />  </label>\n");

                // In mode 1 a non-empty walk-in name replaces any CustomerID filter with "0".
                write(out, "  <label>Walk-In " + userSession.getCustomerLabel() + " Name: <input name=\"AnonymousName\" type=\"text\"  value=\"");
                if (isNotNull(getRawParameter(request, "AnonymousName"))) {
                    write(out, getParamValue(request, "AnonymousName"));
                }

                write(out, "\" />  </label>\n");

                write(out, " <label>" + userSession.getInvoiceLabel() + "-ID: <input name=\"InvoiceID\" type=\"text\"  value=\"");
                if (isNotNull(getRawParameter(request, "InvoiceID"))) {
                    write(out, getParamValue(request, "InvoiceID"));
                }

                write(out, "\" />  </label>\n");
                
                if(userSession.isMultiCurrency()){
                     // With multi-currency on, this writes a label span plus a script that asks
                     // Currency.jsp, passing the submitted Currency value as ACurrency, to fill
                     // that span.
                     write(out, "  <label>Currency: <span id=\""+prefixer+"CurrencyLabel\" ></span><script>geturl2('Currency.jsp?ACurrency=  ");
                    if (isNotNull(getRawParameter(request, "Currency"))) {
                        write(out, getParamValue(request, "Currency"));
                    }

                    write(out, " ','"+prefixer+"CurrencyLabel');</script>\n");

                    write(out, " </label>\n");
                }

                write(out, "  <label>" + userSession.getServiceLabel() + "-ID: <input name=\"ServiceID\" type=\"text\"  value=\"");
                if (isNotNull(getRawParameter(request, "ServiceID"))) {
                    write(out, getParamValue(request, "ServiceID"));
                }

                write(out, "\" />  </label>\n");

                write(out, "  \n");

                write(out, "  <label>Name: <input name=\"Note\" type=\"text\"  value=\"");
                if (isNotNull(getRawParameter(request, "Note"))) {
                    write(out, getParamValue(request, "Note"));
                }

                write(out, "\" />  </label>\n");

                write(out, "  \n");

                write(out, "  <label>Qty: <input name=\"Qty\" type=\"text\"  value=\"");
                if (isNotNull(getRawParameter(request, "Qty"))) {
                    write(out, getParamValue(request, "Qty"));
                }

                write(out, "\" />  </label>\n");
                // Option values are "" (Any), "1" and "0". Mode 1 adds Paid to the filters only
                // when the value is non-empty, so Any applies no Paid condition.
                write(out, "<label> Paid:<select name=\"Paid\" ><option value=\"\">Any</option><option value=\"1\">YES</option><option value=\"0\">Pending</option></select> </label> ");
                // The Rendered select is hidden when InvoicedItemsAutoSupplied is 1. Mode 1 then
                // also sends CanViewSupplied as 0.
                write(out, "  <label style=\""+( (userSession.getInvoicedItemsAutoSupplied() == 1) ? "display:none;" : "" )+"\">Rendered: <select  name=\"Supplied\"   ><option value='' >Any</option><option value='1' >YES</option><option value='0'>NO</option></select>  ");

                write(out, " </label>\n");


                write(out, "  <label>UnitPrice: <input name=\"UnitPrice\" type=\"text\"  value=\"");
                if (isNotNull(getRawParameter(request, "UnitPrice"))) {
                    write(out, getParamValue(request, "UnitPrice"));
                }

                write(out, "\" />  </label>\n");

                write(out, "  <label>" + userSession.getUserLabel() + "-ID: <input name=\"UserID\" class=\"PopupControl\" popupclass=\"userpicker2\"  type=\"text\"  value=\"");
                if (isNotNull(getRawParameter(request, "UserID"))) {
                    write(out, getParamValue(request, "UserID"));
                }

                write(out, "\" />  </label>\n");

                write(out, "  <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n");
                write(out, "  \n");
                write(out, "</form>\n");
                write(out, "</div>\n");
                // Written empty here; it is the element the search form at the top names as its
                // target.
                write(out, " <div id=\"" + prefixer + "datatarget\" class=\"datatarget\"> </div> \n");
                writeFooter(request, response, userSession, dbConn);
                break;
            }
            case 1: { //Generate Table Data 
                // Keyed by currency id. In converted mode every row uses key 0, giving one group.
                // Otherwise there is one group per distinct Currency column value.
                Map<Integer, CurrencyTotals> currencyTotals = new HashMap<>();
              
                String startDate = getStartDate(request);
                String stopDate = getStopDate(request);

                // Mode 1 converts amounts with each row's ToGCRate. Any other mode keeps each
                // row's own currency; see the switch inside the row loop.
                int currencyMode = getCurrencyMode(request);
                currencyRateExpression(currencyMode);
                String locationID = getLocationId(request, response, userSession, dbConn);

                String customerCategoryID = "";
                String customerGroupID = "";
                String salesAgentID = "";
                String invoiceAgentID = "";
                String provinceID = "";
                String regionID = "";
                String clientCategoryID = "";
                String idHashes = "";
                String istart = "";

                String dates = "DateTime";
                if (isNotEmpty(getRawParameter(request, "DateObject"))) {
                    dates = getParamValue(request, "DateObject");
                }
                // DateObject "-1" blanks both dates, so neither startDate nor stopDate enters the
                // filter map. DateObject itself is still passed on as "-1".
                if(dates.equalsIgnoreCase("-1")){
                     startDate = "";
                     stopDate = "";
                }
                String customerID = "";
                if (isNotNull(getRawParameter(request, "CustomerID"))) {
                    customerID = getParamValue(request, "CustomerID");
                }

                String invoiceID = "";
                if (isNotNull(getRawParameter(request, "InvoiceID"))) {
                    invoiceID = getParamValue(request, "InvoiceID");
                }
                String currency = "";
                if (isNotNull(getRawParameter(request, "Currency"))) {
                    currency = getParamValue(request, "Currency");
                }
                String serviceID = "";
                if (isNotNull(getRawParameter(request, "ServiceID"))) {
                    serviceID = getParamValue(request, "ServiceID");
                }
                String note = "";
                if (isNotNull(getRawParameter(request, "Note"))) {
                    note = getParamValue(request, "Note");
                }
                String qty = "";
                if (isNotNull(getRawParameter(request, "Qty"))) {
                    qty = getParamValue(request, "Qty");
                }
                String userID = "";
                if (isNotNull(getRawParameter(request, "UserID"))) {
                    userID = getParamValue(request, "UserID");
                }
                String unitPrice = "";
                if (isNotNull(getRawParameter(request, "UnitPrice"))) {
                    unitPrice = getParamValue(request, "UnitPrice");
                }
                String supplied = "";
                if (isNotNull(getRawParameter(request, "Supplied"))) {
                    supplied = getParamValue(request, "Supplied");
                }
                String caculation = "";
                String paid = "";
                if (isNotNull(getRawParameter(request, "Paid"))) {
                    paid = getParamValue(request, "Paid");
                }
                boolean anon = false;
                String walkin = "";
                String anon_name = "";
                // Uses isNotEmpty, so an empty walk-in name leaves the customer filter alone.
                // Example: CustomerID=57 with AnonymousName=abc gives CustomerID "0",
                // AnonymousName "abc", and anon true for the query builder.
                if (isNotEmpty(getRawParameter(request, "AnonymousName"))) {
                    anon_name = getParamValue(request, "AnonymousName");
                    customerID = "0";
                    anon = true;
                }

                // Collects only the filters with non-empty values; a blank field leaves its key
                // out of the map that serviceItemQuery receives.
                Map<String, String> itm = new HashMap<>();
                if (isNotEmpty(invoiceID)) {
                    itm.put("InvoiceID", invoiceID);
                }
                if (isNotEmpty(customerID)) {
                    itm.put("CustomerID", customerID);
                }
                if (isNotEmpty(anon_name)) {
                    itm.put("AnonymousName", anon_name);
                }
                if (isNotEmpty(supplied)) {
                    itm.put("Supplied", supplied);
                }
                if (isNotEmpty(locationID)) {
                    itm.put("LocationID", locationID);
                }
                if (isNotEmpty(userID)) {
                    itm.put("UserID", userID);
                }
                if (isNotEmpty(serviceID)) {
                    itm.put("ServiceID", serviceID);
                }
                if (isNotEmpty(note)) {
                    itm.put("Note", note);
                }
                if (isNotEmpty(currency)) {
                    itm.put("Currency", currency + "");
                }
                if (isNotEmpty(qty)) {
                    itm.put("Qty", qty);
                }
                if (isNotEmpty(unitPrice)) {
                    itm.put("UnitPrice", unitPrice);
                }
                if (isNotEmpty(startDate)) {
                    itm.put("startDate", startDate);
                }
                if (isNotEmpty(stopDate)) {
                    itm.put("stopDate", stopDate);
                }
                if (isNotEmpty(dates)) {
                    itm.put("DateObject", dates);
                }
                if (isNotEmpty(paid)) {
                    itm.put("Paid", paid);
                }

                // Users without this permission only see their own items
                if (!userSession.hasPermission("244")) {
                    // Runs after the UserID put above, so it overwrites any UserID the request
                    // supplied with the session user's own id.
                    itm.put("UserID", userSession.getUserId() + "");
                }
                
                QueryBuilder queryBuilder = createQueryBuilder(request, userSession);
                // The select prefix from the query builder goes between SELECT and the generated
                // query. The limited query is executed and is also handed to
                // buildRecordNavigation.
                String dataQuery = "SELECT "+queryBuilder.getSelectPrefix()+SqlBuilder.serviceItemQuery(anon, deleted,itm);
                String dataQueryLimit = dataQuery + " " + queryBuilder.limit;
                QueryResult result = dbConn.executeQuery(dataQueryLimit);
                
                // canRev becomes 1 only when permission "149" passes, and the deleted check below
                // forces it back to 0.
                boolean canRevert = checkPermission(request, response, userSession, dbConn, "149", false, false);
                int canRev = 0;
                if (canRevert) {
                    canRev = 1;
                }
                int canViewSupplied = 1;
                if (userSession.getInvoicedItemsAutoSupplied() == 1) {
                    canViewSupplied = 0;
                }
                if (deleted) {
                    canRev = 0;
                }
                // Opens the data root, writes the navigation markup, then flag elements. SD
                // repeats the discount setting, and del is "1" or empty.
                write(out, "<data>" + buildRecordNavigation(userSession, dbConn, queryBuilder, dataQueryLimit));
                write(out, "<SD>" + userSession.getSettingInt("CustomersCanGetDiscountDuringInvoicing") + "</SD>");
                write(out, "<CanRevertTransactions>" + canRev + "</CanRevertTransactions>");
                write(out, "<CanViewSupplied>" + canViewSupplied + "</CanViewSupplied>");
                write(out, "<del>"+( deleted ? "1" : "" )+"</del>");
                // Each row becomes one self-closing Result element, with one attribute per line,
                // closed by the "\n/>" write at the end of the loop.
                while (result.next()) {
                    if (oddEvenTracker == 1) {
                        oddEvenTracker = 0;
                    } else {
                        oddEvenTracker = 1;
                    }

                    resultCounter++;

                    write(out, "<Result SN=\"" + resultCounter + "\"\n");
                    write(out, "ID=\"" + result.getString("ID") + "\" \n");
                    write(out, "Supplied=\"" + result.getInt("Supplied") + "\"\n");
                    write(out, "Paid=\"" + result.getInt("Paid") + "\"\n");

                    write(out, "CustomerID=\"" + result.getString("CustomerID") + "\" \n");
                    // CustomerName and Note go through escapeStoredText, and the staff name
                    // through escapeXml. The other column values are written as read.
                    write(out, "CustomerName=\"" + escapeStoredText(result.getString("CustomerName")) + "\" \n");
                    write(out, "InvoiceID=\"" + result.getString("InvoiceID") + "\" \n");
                    // The date column and its underscore-suffixed companion are joined with a
                    // space before formatting. The same is done for DateTimeWritten.
                    write(out, "DateTime=\"" + formatDateTime(result.getString("DateTime") + " " + result.getString("DateTime_")) + "\" \n");
                    write(out, "DateTimeWritten=\"" + formatDateTime(result.getString("DateTimeWritten") + " " + result.getString("DateTimeWritten_")) + "\" \n");
                    write(out, "ServiceID=\"" + result.getString("ServiceID") + "\" \n");
                    write(out, "Note=\"" + escapeStoredText(result.getString("Note")) + "\" \n");

                    write(out, "Qty=\"" + formatNumber(result.getString("Qty"), 2) + "\" \n");

                    write(out, "CanRevert=\"" + 0 + "\" \n");
                    write(out, "UserID=\"" + result.getString("UserID") + " : " + escapeXml(userSession.getStaffName(result.getInt("UserID"))) + "\" \n");

                    // Defaults for the totals below. Converted mode keeps currencyId 0 and sets
                    // rate to ToGCRate. The default case keeps rate 1 and uses the row's Currency.
                    int currencyId = 0;

                    float rate = 1.0f;
                    switch (currencyMode) {

                        // Amounts converted to the main currency
                        case 1: {
                            write(out, "Currency=\"" + userSession.getMainCurrencyName() + " \" \n");
                            // Discount is per unit: DPercent/100 × UnitPrice × ToGCRate. For
                            // example, DPercent 10, UnitPrice 50 and ToGCRate 2 give 0.1 × 50 × 2
                            // = 10.00. Amount also multiplies by Qty.
                            write(out, "Discount=\"" + formatDecimal((result.getDouble("DPercent") / 100) * result.getDoubleValue("UnitPrice") * result.getFloatValue("ToGCRate"), 2) + "\" \n");
                            write(out, "UnitPrice=\"" + formatDecimal(result.getDoubleValue("UnitPrice") * result.getFloatValue("ToGCRate"), 2) + "\" \n");
                            write(out, "Amount=\"" + formatDecimal((result.getDoubleValue("UnitPrice") * result.getDoubleValue("Qty")) * result.getFloatValue("ToGCRate"), 2) + "\" \n");
                            rate = result.getFloatValue("ToGCRate");
                            
                            break;
                        }
                        default: {
                            write(out, "Currency=\"" + userSession.getCurrencyName(result.getInt("Currency")) + " \" \n");
                            // Same formulas without conversion. For example, DPercent 10 and
                            // UnitPrice 50 give Discount 5.00, and Qty 3 gives Amount 150.00.
                            write(out, "Discount=\"" + formatDecimal((result.getDouble("DPercent") / 100) * result.getDoubleValue("UnitPrice"), 2) + "\" \n");
                            write(out, "UnitPrice=\"" + formatNumber(result.getString("UnitPrice"), 2) + "\" \n");
                            write(out, "Amount=\"" + formatDecimal((result.getDoubleValue("UnitPrice") * result.getDoubleValue("Qty")), 2) + "\" \n");
                            currencyId = result.getInt("Currency");
                            break;
                        }
                    }

                   // Creates the group for this currency on its first row and reuses it for later
                   // rows.
                   CurrencyTotals ctot = currencyTotals.get(currencyId);
                    if(ctot == null){
                        ctot = new CurrencyTotals(currencyId);
                        currencyTotals.put(currencyId, ctot);
                    }
                    
                    // Slot 1 sums Qty, slot 2 sums the amount and slot 3 sums the discount, each
                    // scaled by rate. Slot 3 includes Qty, unlike the per-row Discount attribute:
                    // DPercent 10, UnitPrice 50, Qty 3 and rate 1 write Discount 5.00 but add 15
                    // to slot 3.
                    ctot.add(1,result.getDoubleValue("Qty"));
                    
                    //Amount
                    ctot.add(2,( (result.getDoubleValue("UnitPrice") * result.getDoubleValue("Qty")) * rate));
                     
                    //Add up the discount
                    ctot.add(3,( ((result.getDouble("DPercent") / 100) * result.getDoubleValue("UnitPrice") * result.getDoubleValue("Qty")) * rate));

                    write(out, "\n/>\t");
                }
                // The result is closed before the totals are written, and the totals come only
                // from the accumulated map.
                result.closeResult();
                // Equals the number of rows written, counted across all currency groups.
                write(out, "<Totals Currency=\"\" Name=\"Total Records\" Value=\"" + formatCount(resultCounter) + "\"/>");

                // HashMap iteration order is unspecified, so the order of currency groups in the
                // output is not fixed. Each group writes Sum (Qty) and Sum (Amount), rounded to 2
                // decimals.
                currencyTotals.forEach((Integer key, CurrencyTotals value) -> {
                    write(out, "<Totals    Name=\"Sum (Qty)\" Value=\"" + formatDecimal(value.get(1), 2) + "\" />\n");
                    write(out, "<Totals    Name=\"Sum (Amount)\" "
                            +" Currency=\""+userSession.getCurrencyName(value.getCurrency())+" \""
                            +" Value=\""+formatDecimal(value.get(2), 2)+"\"/> \n");
                    // Discount totals appear only when the same setting that is sent as SD equals
                    // 1.
                    if (userSession.getSettingInt("CustomersCanGetDiscountDuringInvoicing") == 1) {
                        write(out, "<Totals    Name=\"Sum (Discount)\"  Currency=\""+userSession.getCurrencyName(value.getCurrency())+" \""
                                +" Value=\""+formatDecimal(value.get(3), 2)+"\"/> \n");
                    }
                    value.clear();
                    value = null;
                });
                
                currencyTotals.clear();
                currencyTotals = null;

                // Closes the data element opened before the row loop; the navigation markup,
                // flags, rows and totals all sit inside it.
                write(out, "</data>");
                break;
            }
        }//switch ends

    }

    // Returns a fixed description string naming this page.
    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_InvoiceViewItems";
    }

}
