/*
 * Renders one screen in two modes, chosen by the "outputMode" request attribute after the shared
 * prepare, access-check and header steps. Mode 0 writes an HTML search form that refills its
 * inputs from the request. The form posts into a div on the same page. Mode 1 reads the same
 * parameters, builds a filter map and runs the SQL from SqlBuilder.proformaServiceItemQuery with
 * the query builder's paging limit. It then streams each row as an XML Result element and ends
 * with per-currency Totals elements summed in CurrencyTotals objects.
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
 * The servlet answers on three URL patterns (bare, .jsp and .php), and all of them reach the same
 * renderPage.
 */
@WebServlet(
   name = "Sales_PInvoiceViewItems",
   urlPatterns = {"/Sales_PInvoiceViewItems", "/Sales_PInvoiceViewItems.jsp", "/Sales_PInvoiceViewItems.php"}
)
public class SalesPInvoiceViewItemsServlet extends BaseServlet {

    // prepare, checkAccess and writeHeader run before anything mode-specific is written. Reading
    // outputMode with toString() throws a NullPointerException when the attribute is absent. A
    // mode other than 0 or 1 writes nothing after the header.
    @Override
    @SneakyThrows
    public void renderPage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
        // label holds the selected date parameter, and the DateTime radio button is marked checked
        // from it.
        String label = "";
        // The same prefix goes into the toggle ids, the form target and the datatarget div, so
        // these references line up with each other.
        String prefix = createIdPrefix(request);
        PrintWriter out = response.getWriter();

        this.prepare(request, response);
        this.checkAccess(request, response, session, db);
        this.writeHeader(request, response, session, db, "15", true);
        int outputMode = this.parseOutputMode(request.getAttribute("outputMode").toString());
        switch (outputMode) {
            // search form page
            case 0:
                this.writeScripts(request, response);
                this.writeMenu(request, response, session, db);
                write(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">" + session.getCompanyName() + ":::</span> View " + session.getInvoiceLabel() + " " + session.getServiceLabel() + "s</h1>\n");
                this.writeSidebar(request, response, session);
                this.writeFilters(request, response, session);
                // The form target is prefix + "datatarget", which is the div written at the end of
                // this branch, so results load into this page. The xslt attribute names the
                // stylesheet for the returned XML.
                write(out, " <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + prefix + "searchid','" + prefix + "minusa')\"><span >SEARCH </span><img  id=\"" + prefix + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n" + "\t\t\t<div id=\"" + prefix + "searchid\" class=\"searchdivs\" style=\"\">\n" + "<form  method=\"post\" class=\"right\" target=\"" + prefix + "datatarget\" xslt=\"Sales_PInvoiceViewItems.xsl\">\n");
                this.writeDateSection(request, response);
                // The value defaults to "DateTime" and is replaced only by a non-blank DateObject
                // parameter. When the request sent "-1", no radio button is checked.
                label = "DateTime";
                if (isNotBlank(getParam(request, "DateObject"))) {
                    label = getParamValue(request, "DateObject");
                }

                write(out, "    <p><span>Date Parameter To Use:</span>            \n" + "       \n" + " <input type=\"radio\" name=\"DateObject\" value=\"DateTime\"  " + (equalsValue(label, "DateTime") ? "checked" : "") + "    />\n" + "Value Date &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"-1\"  /> None/Ignore Date\n" + "\t\t\n" + "      </p>\n");
                this.writeCurrencyFields(out, session, prefix);
                this.writeCurrencyOptions(out, session, prefix);
                // Each input is refilled only when its parameter is set. The value passes through
                // encodeAttribute, so a quote in it cannot end the value="..." attribute early.
                write(out, " <label>" + session.getCustomerLabel() + "ID: <input name=\"CustomerID\" " + "class=\"PopupControl\" popupclass=\"customerpicker\" type=\"text\"  value=\"");
                if (isSet(getParam(request, "CustomerID"))) {
                    write(out, encodeAttribute(getParamValue(request, "CustomerID")));
                }

                write(out, "\" />  </label>\n" + "  <label>Walk-In " + session.getCustomerLabel() + " Name: <input name=\"AnonymousName\" " + "type=\"text\"  value=\"");
                if (isSet(getParam(request, "AnonymousName"))) {
                    write(out, encodeAttribute(getParamValue(request, "AnonymousName")));
                }

                write(out, "\" />  </label>\n");
                write(out, " <label>" + session.getInvoiceLabel() + "-ID: <input name=\"PInvoiceID\" " + "type=\"text\"  value=\"");
                if (isSet(getParam(request, "PInvoiceID"))) {
                    write(out, encodeAttribute(getParamValue(request, "PInvoiceID")));
                }

                write(out, "\" />  </label>\n");
                if (session.isMultiCurrency()) {
                    // This label is written only when the session is multi-currency. The Currency
                    // value lands inside a single-quoted JavaScript string, so it is escaped with
                    // encodeScriptString rather than encodeAttribute.
                    write(out, "  <label>Currency: <span id=\"" + prefix + "CurrencyLabel" + "\" ></span>" + "<script>" + "geturl2('Currency.jsp?ACurrency=  ");
                    if (isSet(getParam(request, "Currency"))) {
                        write(out, encodeScriptString(getParamValue(request, "Currency")));
                    }

                    write(out, " ','" + prefix + "CurrencyLabel" + "');" + "</script>\n" + " </label>\n");
                }

                write(out, "  <label>" + session.getServiceLabel() + "-ID: <input name=\"ServiceID\" " + "type=\"text\"  value=\"");
                if (isSet(getParam(request, "ServiceID"))) {
                    write(out, encodeAttribute(getParamValue(request, "ServiceID")));
                }

                write(out, "\" />  </label>\n" + "  \n" + "  <label>Name: <input name=\"Note\" " + "type=\"text\"  value=\"");
                if (isSet(getParam(request, "Note"))) {
                    write(out, encodeAttribute(getParamValue(request, "Note")));
                }

                write(out, "\" />  </label>\n" + "  \n" + "  <label>Qty: <input name=\"Qty\" " + "type=\"text\"  value=\"");
                if (isSet(getParam(request, "Qty"))) {
                    write(out, encodeAttribute(getParamValue(request, "Qty")));
                }

                write(out, "\" />  </label>\n" + "  <label>UnitPrice: <input name=\"UnitPrice\" " + "type=\"text\"  value=\"");
                if (isSet(getParam(request, "UnitPrice"))) {
                    write(out, encodeAttribute(getParamValue(request, "UnitPrice")));
                }

                write(out, "\" />  </label>\n" + "  <label>" + session.getUserLabel() + "-ID: <input name=\"UserID\" " + "class=\"PopupControl\" popupclass=\"userpicker2\" " + " type=\"text\"  value=\"");
                if (isSet(getParam(request, "UserID"))) {
                    write(out, encodeAttribute(getParamValue(request, "UserID")));
                }

                write(out, "\" />  </label>\n" + "  <input type=\"submit\" name=\"formsubmit\"  class=\"Button\"" + " value=\"Fetch Data\" />\n" + "  \n" + "</form>\n" + "</div>\n" + " <div id=\"" + prefix + "datatarget\" class=\"datatarget\"> </div> \n");
                this.writeFooter(request, response, session, db);
                break;
            // XML data output
            case 1:
                // Start and stop dates, the currency mode and the location are read before the
                // per-field filters. The dates can still be cleared below.
                String startDate = getStartDate(request);
                String stopDate = getStopDate(request);
                int currencyMode = getCurrencyMode(request);
                currencyRateExpression(currencyMode);
                String locationId = getLocationId(request, response, session, db);
                String currency = "";
                String qty = "";
                String userID = "";
                String unitPrice = "";
                String supplied = "";
                String paid = "";
                String customerID = "";
                String pInvoiceID = "";
                String serviceID = "";
                String note = "";
                // A DateObject of "-1" (the None/Ignore radio) blanks both dates, and blank values
                // never reach params. With DateObject=-1 and startDate "2020-01-01", no startDate
                // filter is passed.
                String dateObject = "DateTime";
                if (isNotBlank(getParam(request, "DateObject"))) {
                    dateObject = getParamValue(request, "DateObject");
                }

                if (dateObject.equalsIgnoreCase("-1")) {
                    startDate = "";
                    stopDate = "";
                }

                // Each filter falls back to "" when its parameter is not set, and only non-blank
                // values are copied into params later.
                if (isSet(getParam(request, "CustomerID"))) {
                    customerID = getParamValue(request, "CustomerID");
                } else {
                    customerID = "";
                }

                if (isSet(getParam(request, "PInvoiceID"))) {
                    pInvoiceID = getParamValue(request, "PInvoiceID");
                } else {
                    pInvoiceID = "";
                }

                if (isSet(getParam(request, "Currency"))) {
                    currency = getParamValue(request, "Currency");
                } else {
                    currency = "";
                }

                if (isSet(getParam(request, "ServiceID"))) {
                    serviceID = getParamValue(request, "ServiceID");
                } else {
                    serviceID = "";
                }

                if (isSet(getParam(request, "Note"))) {
                    note = getParamValue(request, "Note");
                } else {
                    note = "";
                }

                if (isSet(getParam(request, "Qty"))) {
                    qty = getParamValue(request, "Qty");
                } else {
                    qty = "";
                }

                if (isSet(getParam(request, "UserID"))) {
                    userID = getParamValue(request, "UserID");
                } else {
                    userID = "";
                }

                if (isSet(getParam(request, "UnitPrice"))) {
                    unitPrice = getParamValue(request, "UnitPrice");
                } else {
                    unitPrice = "";
                }

                if (isSet(getParam(request, "Supplied"))) {
                    supplied = getParamValue(request, "Supplied");
                } else {
                    supplied = "";
                }

                String paramLocationID = "";
                if (isSet(getParam(request, "Paid"))) {
                    paid = getParamValue(request, "Paid");
                } else {
                    paid = "";
                }

                boolean anonymous = false;
                String clientGroup = "";
                String anonymousName;
                // A non-blank AnonymousName sets customerID to "0" and anonymous to true. The
                // filter map then carries CustomerID=0 and the flag goes to the SQL builder, even
                // if the request also named a customer.
                if (isNotBlank(getParam(request, "AnonymousName"))) {
                    anonymousName = getParamValue(request, "AnonymousName");
                    customerID = "0";
                    anonymous = true;
                } else {
                    anonymousName = "";
                }

                // params holds only filters with non-blank values, keyed by the names handed to
                // SqlBuilder.
                Map params = new HashMap();
                if (isNotBlank(pInvoiceID)) {
                    params.put("PInvoiceID", pInvoiceID);
                }

                if (isNotBlank(customerID)) {
                    params.put("CustomerID", customerID);
                }

                if (isNotBlank(anonymousName)) {
                    params.put("AnonymousName", anonymousName);
                }

                if (isNotBlank(supplied)) {
                    params.put("Supplied", supplied);
                }

                if (isNotBlank(locationId)) {
                    params.put("LocationID", locationId);
                }

                if (isNotBlank(userID)) {
                    params.put("UserID", userID);
                }

                if (isNotBlank(serviceID)) {
                    params.put("ServiceID", serviceID);
                }

                if (isNotBlank(note)) {
                    params.put("Note", note);
                }

                if (isNotBlank(currency)) {
                    params.put("Currency", currency + "");
                }

                if (isNotBlank(qty)) {
                    params.put("Qty", qty);
                }

                if (isNotBlank(unitPrice)) {
                    params.put("UnitPrice", unitPrice);
                }

                if (isNotBlank(startDate)) {
                    params.put("startDate", startDate);
                }

                if (isNotBlank(stopDate)) {
                    params.put("stopDate", stopDate);
                }

                if (isNotBlank(dateObject)) {
                    params.put("DateObject", dateObject);
                }

                if (isNotBlank(paid)) {
                    params.put("Paid", paid);
                }

                // without permission 244 only the current user's items are listed
                if (!session.hasPermission("244")) {
                    // put replaces any existing key, so without permission 244 a UserID filter
                    // from the request is overwritten by the session's own user id.
                    params.put("UserID", session.getUserId() + "");
                }

                QueryBuilder queryBuilder = createQueryBuilder(request, session);
                // Selected columns from the query builder are prepended to the generated query.
                // The limit is appended afterwards, and the same full text goes to
                // buildRecordNavigation.
                String sqlQuery = "SELECT " + queryBuilder.getSelectColumns() + SqlBuilder.proformaServiceItemQuery(anonymous, false, params);
                String fullQuery = sqlQuery + " " + queryBuilder.limit;
                QueryResult rs = db.executeQuery(fullQuery);
                // The finally block closes the result set even when writing a row throws.
                try {
                int rowCount = 0;
                int rowStyle = 0;
                // The data root opens with the navigation markup and an SD element carrying the
                // integer setting CustomersCanGetDiscountDuringInvoicing.
                write(out, "<data>" + this.buildRecordNavigation(session, db, queryBuilder, fullQuery) + "<SD>" + session.getIntSetting("CustomersCanGetDiscountDuringInvoicing") + "</SD>");
                // Totals are grouped by currency code. In currency mode 1 every row uses code 0,
                // so there is one group. Otherwise each row's own Currency column picks the group.
                Map totalsMap = new HashMap();

                while (rs.next()) {
                    if (rowStyle == 1) {
                        rowStyle = 0;
                    } else {
                        rowStyle = 1;
                    }

                    // rowCount counts from 1 and becomes the SN serial attribute. After the loop
                    // it is also the Total Records value.
                    ++rowCount;
                    write(out, "<Result SN=\"" + rowCount + "\"\n" + "ID=\"" + rs.getString("SIID") + "\" \n" + "CustomerID=\"" + rs.getString("CustomerID") + "\" \n" + "CustomerName=\"" + escapeStoredText(rs.getString("CustomerName")) + "\" \n" + "PInvoiceID=\"" + rs.getString("PInvoiceID") + "\" \n" + "DateTime=\"" + formatDateTime(rs.getString("DateTime") + " " + rs.getString("DateTime_")) + "\" \n" + "ServiceID=\"" + rs.getString("ServiceID") + "\" \n" + "Note=\"" + escapeStoredText(rs.getString("Note")) + "\" \n" + "Qty=\"" + formatNumberWithDigits(rs.getString("Qty"), 2) + "\" \n" + "UserID=\"" + rs.getString("UserID") + " : " + escapeXml(session.getStaffName(rs.getInt("UserID"))) + "\" \n");
                    // These defaults (code 0, rate 1.0) leave the default branch's totals
                    // unconverted. Only mode 1 replaces the rate.
                    int currencyCode = 0;
                    float currencyValueRate = 1.0F;
                    switch (currencyMode) {
                        // Mode 1 multiplies prices by the row's ToGCRate and shows the session
                        // currency name. With UnitPrice 10, Qty 3, ToGCRate 2 and DPercent 5,
                        // UnitPrice is 20.00, Amount is 60.00 and Discount is 0.05*10*2 = 1.00.
                        // The per-row Discount is per unit, not multiplied by Qty.
                        case 1:
                            write(out, "Currency=\"" + session.getCurrencyName() + " \" \n" + "Discount=\"" + formatAmount(rs.getDouble("DPercent") / 100 * rs.getDecimal("UnitPrice") * rs.getRate("ToGCRate"), 2) + "\" \n" + "UnitPrice=\"" + formatAmount(rs.getDecimal("UnitPrice") * rs.getRate("ToGCRate"), 2) + "\" \n" + "Amount=\"" + formatAmount(rs.getDecimal("UnitPrice") * rs.getDecimal("Qty") * rs.getRate("ToGCRate"), 2) + "\" \n");
                            currencyValueRate = rs.getRate("ToGCRate");
                            break;
                        default:
                            // Without conversion, the row shows its own currency name. The same
                            // per-unit discount and price-times-quantity amount are written, and
                            // currencyCode takes the row's Currency so totals group per currency.
                            write(out, "Currency=\"" + session.getCurrencyName(rs.getInt("Currency")) + " \" \n" + "Discount=\"" + formatAmount(rs.getDouble("DPercent") / 100 * rs.getDecimal("UnitPrice"), 2) + "\" \n" + "UnitPrice=\"" + formatNumberWithDigits(rs.getString("UnitPrice"), 2) + "\" \n" + "Amount=\"" + formatAmount(rs.getDecimal("UnitPrice") * rs.getDecimal("Qty"), 2) + "\" \n");
                            currencyCode = rs.getInt("Currency");
                            break;
                    }

                    // The int key is boxed to Integer for both get and put, so lookups match. A
                    // CurrencyTotals is created the first time a code appears.
                    CurrencyTotals ct = (CurrencyTotals) totalsMap.get(currencyCode);
                    if (ct == null) {
                        ct = new CurrencyTotals(currencyCode);
                        totalsMap.put(currencyCode, ct);
                    }

                    // Slot 1 sums Qty, slot 2 sums amount and slot 3 sums discount times Qty, all
                    // scaled by currencyValueRate. For the row above in mode 1, slot 1 gains 3,
                    // slot 2 gains 60 and slot 3 gains 0.05*10*3*2 = 3.
                    ct.add(1, rs.getDecimal("Qty"));
                    ct.add(2, rs.getDecimal("UnitPrice") * rs.getDecimal("Qty") * currencyValueRate);
                    ct.add(3, rs.getDouble("DPercent") / 100 * rs.getDecimal("UnitPrice") * rs.getDecimal("Qty") * currencyValueRate);
                    write(out, "\n/>\t");
                }

                // Total Records is written once, before the per-currency totals.
                write(out, "<Totals Currency=\"\" Name=\"Total Records\" Value=\"" + formatCount((long) rowCount) + "\"/>");
                // Each currency group gives Sum (Qty) and Sum (Amount). Sum (Discount) is added
                // only when the discount setting equals 1. HashMap iteration order is unspecified,
                // so the order of currency groups can vary.
                totalsMap.forEach((BiConsumer<Integer, CurrencyTotals>) (currencyCode, ct) -> {
                    write(out, "<Totals    Name=\"Sum (Qty)\" Value=\"" + formatAmount(ct.get(1), 2) + "\" />\n" + "<Totals    Name=\"Sum (Amount)\" " + " Currency=\"" + session.getCurrencyName(ct.getCurrencyId()) + " \"" + " Value=\"" + formatAmount(ct.get(2), 2) + "\"/> \n");
                    if (session.getIntSetting("CustomersCanGetDiscountDuringInvoicing") == 1) {
                        write(out, "<Totals    Name=\"Sum (Discount)\"  Currency=\"" + session.getCurrencyName(ct.getCurrencyId()) + " \"" + " Value=\"" + formatAmount(ct.get(3), 2) + "\"/> \n");
                    }

                    // Each CurrencyTotals is reset after its totals are written, and the map is
                    // cleared once iteration ends.
                    ct.reset();
                    ct = null;
                });
                totalsMap.clear();
                totalsMap = null;
                write(out, "</data>");
                } finally {
                    rs.close();
                }
                break;
        }

    }

    // Replaces the five HTML-special characters with entities and keeps every other character. For
    // example, a"b<c becomes a&quot;b&lt;c. A null input returns null.
    private static String encodeAttribute(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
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

    private static String encodeScriptString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // Returns a fixed description naming the page.
    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_PInvoiceViewItems";
    }
}
