/*
 * Serves the receipts search page in two output modes picked by the request's outputMode
 * attribute. Mode 0 writes an HTML search form whose post targets a result div, and mode 1 runs
 * the search and writes an XML data document of Result rows followed by Totals. Request parameters
 * become a map of only the filters that are set, which SqlBuilder.receiptsQuery turns into the
 * query body together with the walk-in and deleted flags. Both modes share the permission checks
 * at the top and the idPrefix that namespaces element ids. Each row's revert flag and the
 * per-currency subtotals are worked out while the rows stream out.
 */
package unnamed;

import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Sales_ReceiptView",
        urlPatterns = {"/Sales_ReceiptView", "/Sales_ReceiptView.jsp", "/Sales_ReceiptView.php"})
public class SalesReceiptView extends BaseServlet {

    @Override
    @SneakyThrows
    public void process(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, final UserSession s) {
        final String num2 = "";
        // Prefix for every element id written below and the scriptname sent to the category
        // getters; the toggle call, the image, the search div, the form target and the result div
        // must all use the same prefix to find each other.
        String idPrefix = idPrefix(request);

        final PrintWriter pw = response.getWriter();
        writeHeader(request, response);
        initPage(request, response, s, conn);
        // Right 17 is checked for both modes before any mode-specific output, and the deleted view
        // below adds right 221 on top of it.
        checkPermission(request, response, s, conn, "17", true);

        boolean isDeletedSearch = false;
        // Any set value of del switches to deleted receipts, so the mode 1 request must also carry
        // del to get the same view.
        if (isSet(getRequestParam(request, "del"))) {
            checkPermission(request, response, s, conn, "221", true);
            isDeletedSearch = true;

        }



        // The outputMode attribute must be present, since toString is called on it directly; modes
        // other than 0 and 1 write nothing past the page start.
        switch (parseMode(request.getAttribute("outputMode").toString())) {
            case 0: {
                writeToolbar(request, response);

                writePageStart(request, response, s, conn);
                // DELETED is inserted into the heading only when the del parameter switched on the
                // deleted view.
                write(pw, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">" + s.getSalesLabel() + ":::</span> View " + (isDeletedSearch ? " DELETED ":"") + "Receipts</h1>\n");

                writeFilters(request, response, s);
                writeHeaderSection(request, response, s);
                // Clicking toggles the search div and the minus image, whose ids are built from
                // the same prefix just below.
                write(pw, "  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + idPrefix + "searchid','" + idPrefix + "minusa')\"><span >SEARCH RECEIPTS</span><img  id=\"" + idPrefix + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n");

                write(pw, "\t\t\t<div id=\"" + idPrefix + "searchid\" class=\"searchdivs\" style=\"\">\n");

                // The autosubmit class is added only when the autosubmit parameter is set; the
                // target names the datatarget div written after the form, and the xslt attribute
                // names the stylesheet for the posted result.
                write(pw, "<form  method=\"post\" class=\"right " + (isSet(getRawParam(request, "autosubmit")) ? "autosubmit":"") + " \" target=\"" + idPrefix + "datatarget\" xslt=\"Sales_ReceiptView.xsl\">\n");




                // The hidden del field carries the deleted view into the posted search, so that
                // request repeats the right 221 check and searches deleted receipts.
                write(pw, isDeletedSearch ? "<input type=\"hidden\" name=\"del\" value=\"1\" />":"");

                writeDateRadios(request, response);

                // The value -1 (None/Ignore Date) makes mode 1 clear both dates, and the other two
                // values pick which date column the date range applies to.
                write(pw, "    <p><span>Date Parameter To Use:</span>            \n"
                        + "       \n"
                        + " <input type=\"radio\" name=\"DateObject\" value=\"DateTime\"  checked    />\n"
                        + "Value Date  &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"DateTimeWritten\"  />\n"
                        + "Date Written \n &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"-1\"  /> None/Ignore Date\n"
                        + "\t\t\n      </p>\n");
                writeCurrencyFields(pw, s, idPrefix);
                writeCurrencyOptionSelect(pw, s, idPrefix);

                // Each text box echoes the submitted value only when the raw parameter has a
                // value, so a new form starts empty.
                write(pw, " <label>ID: <input name=\"ID\" type=\"text\"  value=\"");
                if (hasValue(getRawParam(request, "ID"))) {
                    write(pw, getParam(request, "ID"));
                }
                write(pw, "\" />  </label>\n  <label>" + s.getCustomerLabel() + " ID: <input name=\"CustomerID\" class=\"PopupControl\" popupclass=\"customerpicker\"  type=\"text\"  value=\"");
                if (hasValue(getRawParam(request, "CustomerID"))) {
                    write(pw, getParam(request, "CustomerID"));
                }
                write(pw, "\" />  </label>\n  <label>Walk-In " + s.getCustomerLabel() + " Name: <input name=\"AnonymousName\" type=\"text\"  value=\"");
                if (hasValue(getRawParam(request, "AnonymousName"))) {
                    write(pw, getParam(request, "AnonymousName"));
                }
                write(pw, "\" />  </label>\n  <label>Purpose: <input name=\"Purpose\" type=\"text\"  value=\"");
                if (hasValue(getRawParam(request, "Purpose"))) {
                    write(pw, getParam(request, "Purpose"));
                }
                write(pw, "\" />  </label>\n");
                // The currency label appears only for multi-currency sessions and is filled by
                // geturl2 from Currency.jsp; the spaces around the value sit inside the URL string
                // itself.
                if (s.isMultiCurrency()) {
                    write(pw, " <label>Currency: <span id=\"" + idPrefix + "CurrencyLabel\" ></span><script>geturl2('Currency.jsp?ACurrency=  ");
                    if (hasValue(getRawParam(request, "Currency"))) {
                        write(pw, getParam(request, "Currency"));
                    }
                    write(pw, " ','" + idPrefix + "CurrencyLabel');</script>\n"
                            + " </label>\n");
                }
                write(pw, "  <label>Amount: <input name=\"Amount\" type=\"text\"  value=\"");
                if (hasValue(getRawParam(request, "Amount"))) {
                    write(pw, getParam(request, "Amount"));
                }
                // Picking a category reloads the SubCategoryID combo for that CategoryID, so the
                // subcategory list always follows the current category.
                write(pw, "\" />  </label>\n"
                        + "                <label>Category: <select name=\"CategoryID\" id=\"" + idPrefix + "CategoryID\"\n"
                        + "  \n"
                        + "onchange=\"getXML('#" + idPrefix + "SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?scriptname=" + idPrefix + "&CategoryID='+this.value,'Fin_ExpensesSubCategoryCombo.xsl');\"\n"
                        + "  >\n"
                        + "                   </select>\n");
                writeRefreshIcon(pw, idPrefix, 1);
                // The category combo is filled as soon as the form loads, and the subcategory
                // combo stays empty until a category is picked.
                write(pw, "                   <script>\n"
                        + "                                         getXML('#" + idPrefix + "CategoryID','Fin_ExpensesCategorygetter.jsp?scriptname=" + idPrefix + "','Fin_ExpensesCategoryCombo.xsl')\n"
                        + "                                         </script>\n"
                        + "                    </label>\n");

                write(pw, "\n");
                write(pw, "<label>SubCategory\n");
                write(pw, "<select name=\"SubCategoryID\" id=\"" + idPrefix + "SubCategoryID\" ></select>\n");
                write(pw, "\n");

                writeRefreshIcon(pw, idPrefix, 2);
                // Any sends an empty PaymentMode, which mode 1 leaves out of the filters; 0 and 1
                // are marked selected only when they match the submitted value.
                write(pw, "</label>\n"
                        + "  <label>Payment Mode: \n"
                        + "  <select name=\"PaymentMode\">\n"
                        + "  \t                     <option value=\"\">Any</option>\n"
                        + "                 <option value=\"0\"");
                if (hasValue(getRawParam(request, "PaymentMode")) && equalsValue(getParam(request, "PaymentMode"), "0")) {
                    write(pw, " selected=\" selected\"");
                }
                write(pw, "  >CASH</option>\n"
                        + "                 <option value=\"1\"   ");
                if (hasValue(getRawParam(request, "PaymentMode")) && equalsValue(getParam(request, "PaymentMode"), "1")) {
                    write(pw, " selected=\" selected\"");
                }
                write(pw, "   >BANK</option>\n"
                        + "               </select>\n"
                        + "                </label>\n"
                        + "  <label>Bank AccID: <input name=\"BankAccID\" class=\" PopupControl\"  popupclass=\"bankaccountpicker\" type=\"text\"  value=\"");
                if (hasValue(getRawParam(request, "BankAccID"))) {
                    write(pw, getParam(request, "BankAccID"));
                }
                write(pw, "\" />  </label>\n  <label>" + s.getUserLabel() + "-ID: <input name=\"UserID\" class=\"PopupControl\" popupclass=\"userpicker2\"  type=\"text\"  value=\"");
                if (hasValue(getRawParam(request, "UserID"))) {
                    write(pw, getParam(request, "UserID"));
                }
                write(pw, "\" />  </label>\n  <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n  \n</form>\n</div>\n  "
                        + "<div id=\"" + idPrefix + "datatarget\" class=\"datatarget\"> </div>  \n");
                writeScripts(request, response, s, conn);

                break;

            }

            case 1: {
                String startDate = getStartDate(request);
                String stopDate = getStopDate(request);

                String locationID = getLocationParam(request, response, s, conn);
                int currencyMode = getCurrencyMode(request);
                currencyRateExpression(currencyMode);

                // Without a DateObject parameter the date range applies to DateTime.
                String DateObject = "DateTime";

                if (isSet(getRawParam(request, "DateObject"))) {
                    DateObject = getParam(request, "DateObject");
                }
                // With DateObject -1 both dates become empty and are left out of the filter map,
                // while DateObject itself is still passed on as -1.
                if (DateObject.equalsIgnoreCase("-1")) {
                    startDate = "";
                    stopDate = "";
                }

                // A filter missing from the request becomes an empty string, which the isSet
                // checks below keep out of the map.
                String ID = hasValue(getRawParam(request, "ID")) ? getParam(request, "ID"):"";
                String UserID = hasValue(getRawParam(request, "UserID")) ? getParam(request, "UserID"):"";
                String CategoryID = hasValue(getRawParam(request, "CategoryID")) ? getParam(request, "CategoryID"):"";
                String SubCategoryID = hasValue(getRawParam(request, "SubCategoryID")) ? getParam(request, "SubCategoryID"):"";

                String CustomerID = hasValue(getRawParam(request, "CustomerID")) ? getParam(request, "CustomerID"):"";
                String Currency = hasValue(getRawParam(request, "Currency")) ? getParam(request, "Currency"):"";
                String Amount = hasValue(getRawParam(request, "Amount")) ? getParam(request, "Amount"):"";
                String Purpose = hasValue(getRawParam(request, "Purpose")) ? getParam(request, "Purpose"):"";
                String PaymentMode = hasValue(getRawParam(request, "PaymentMode")) ? getParam(request, "PaymentMode"):"";
                String BankAccID = hasValue(getRawParam(request, "BankAccID")) ? getParam(request, "BankAccID"):"";
                String BankBranch = hasValue(getRawParam(request, "BankBranch")) ? getParam(request, "BankBranch"):"";
                String RefNo = hasValue(getRawParam(request, "RefNo")) ? getParam(request, "RefNo"):"";
                boolean isAnonymous = false;
                String AnonymousName = "";

                // a walk-in name searches under customer 0
                if (isSet(getRawParam(request, "AnonymousName"))) {
                    AnonymousName = getParam(request, "AnonymousName");
                    // A walk-in name replaces any CustomerID filter the request gave, and
                    // isAnonymous is passed on to the query builder.
                    CustomerID = "0";
                    isAnonymous = true;

                }
                // Only filters that are set go into this map, keyed by the names receiptsQuery
                // receives; for example, ID=12 and Amount=50 give a map of just those two entries
                // plus any dates and DateObject.
                Map<String, String> actualFields0 = new HashMap();

                if (isSet(ID)) {
                    actualFields0.put("ID", ID);
                }
                if (isSet(CustomerID)) {
                    actualFields0.put("CustomerID", CustomerID);
                }
                if (isSet(SubCategoryID)) {
                    actualFields0.put("SubCategoryID", SubCategoryID);
                }
                if (isSet(CategoryID)) {
                    actualFields0.put("CategoryID", CategoryID);
                }
                if (isSet(AnonymousName)) {
                    actualFields0.put("AnonymousName", AnonymousName);
                }
                if (isSet(locationID)) {
                    actualFields0.put("LocationID", locationID);
                }
                if (isSet(Amount)) {
                    actualFields0.put("Amount", Amount);
                }
                if (isSet(PaymentMode)) {
                    actualFields0.put("PaymentMode", PaymentMode);
                }
                if (isSet(UserID)) {
                    actualFields0.put("UserID", UserID);
                }

                if (isSet(Purpose)) {
                    actualFields0.put("Purpose", Purpose);
                }

                if (isSet(Currency)) {
                    actualFields0.put("Currency", Currency + "");
                }

                if (isSet(BankAccID)) {
                    actualFields0.put("BankAccID", BankAccID);
                }

                if (isSet(BankBranch)) {
                    actualFields0.put("BankBranch", BankBranch);
                }

                if (isSet(RefNo)) {
                    actualFields0.put("RefNo", RefNo);
                }
                if (isSet(startDate)) {
                    actualFields0.put("startDate", startDate);
                }
                if (isSet(stopDate)) {
                    actualFields0.put("stopDate", stopDate);
                }
                if (isSet(DateObject)) {
                    actualFields0.put("DateObject", DateObject);
                }
                // Without right 244 the search is limited to the session user, and this overwrites
                // any UserID filter put in above.
                if (!s.hasRight("244")) {
                    actualFields0.put("UserID", s.getUserId() + "");
                }

                QueryBuilder q = buildQuery(request, s);
                // The column list from the query builder comes before the receipts query body,
                // which also gets the ReceiptRevertionLimit setting.
                String fields0 = q.getColumns() + SqlBuilder.receiptsQuery(s.getSetting("ReceiptRevertionLimit"), isAnonymous, isDeletedSearch, actualFields0);

                String sql = "SELECT " + fields0;
                // The builder's limit clause is appended only to the SQL that runs, and the
                // navigation block below is built from that full statement.
                String fullSql = sql + " " + q.limit;

                QueryResult r = conn.executeQuery(fullSql);

                int sn = 0, highlight = 0;

                boolean isRightValid = isRevertAllowed(request, response, s, conn, "149", false, false);

                int canRevertHeader = 0;
                // The header flag is 1 only when right 149 passes for revert and the view is not
                // the deleted one.
                if (isRightValid) {
                    canRevertHeader = 1;
                }
                
                   if(isDeletedSearch)
                    canRevertHeader = 0;

                // The data document opens with record navigation, the revert header flag, the
                // session mode code and del set to 1 only for the deleted view.
                write(pw, "<data>" + this.buildRecordNavigation(s, conn, q, fullSql)
                        + "<CanRevertTransactions>" + canRevertHeader + "</CanRevertTransactions>"
                        + "<MO>" + s.getModeCode() + "</MO>"
                          + "<del>" + (isDeletedSearch ?  "1" : "") + "</del>"
                        
                );
                int canRevertRow = 0;

                final Map<Integer, CurrencyTotals> subTotals1 = new HashMap<>();

                while (r.next()) {
                    highlight = (highlight == 1) ? 0:1;
                    // sn numbers rows from 1 and after the loop gives the Total Records count.
                    sn++;
                    canRevertRow = 0;

                    // A row can be reverted only when right 149 passes, its Editable column is 1,
                    // and either its location matches the session's or the session user id is 1;
                    // the deleted view then forces it back to 0.
                    if (isRightValid && ((r.getInt("LocationID") == s.getLocationId()) || s.getUserId() == 1) && r.getInt("Editable") == 1) {
                        canRevertRow = 1;
                    }
                    
                    if(isDeletedSearch)
                    canRevertRow = 0;
                    
                    write(pw, "<Result SN=\"" + sn + "\"\n"
                            + "ID=\"" + r.getString("ID") + "\" \n"
                            + "DateTime=\"" + formatDateTime(r.getString("DateTime") + " " + r.getString("DateTime_")) + "\" \n"
                            + "DateTimeWritten=\"" + formatDateTime(r.getString("DateTimeWritten") + " " + r.getString("DateTimeWritten_")) + "\" \n"
                            + "CustomerID=\"" + r.getString("CustomerID") + "\" \n"
                            + "CustomerName=\"" + escapeStoredText(r.getString("CustomerName")) + "\" \n"
                            + "CanRevert=\"" + canRevertRow + "\" \n");

                    int subtotalskey = 0;
                    float ToGCRate = 1;
                    // Currency mode 1 shows each amount multiplied by ToGCRate in the base
                    // currency and leaves the subtotal key at 0, so all rows add into one bucket;
                    // any other mode shows the row's own currency, keys the subtotal by it and
                    // keeps the rate at 1.
                    switch (currencyMode) {
                        case 1: {
                            // amounts converted to the base currency
                            write(pw, "Currency=\"" + s.getBaseCurrency() + "\" \n"
                                    + "Amount=\"" + formatAmount(r.getDecimal("Amount") * r.getNumber("ToGCRate"), 2) + "\" \n");
                            ToGCRate = r.getRate("ToGCRate");

                        }
                        break;
                        default: {
                            write(pw, "Currency=\"" + s.getCurrencyCode(r.getInt("Currency")) + "\" \n"
                                    + "Amount=\"" + formatAmount(r.getDecimal("Amount"), 2) + "\" \n");
                            subtotalskey = r.getInt("Currency");
                        }
                    }

                    // Buckets are created on first use per key; for example, in the default mode
                    // rows of currency 3 for 10 and currency 5 for 20 give buckets 3 and 5 holding
                    // 10 and 20, while in mode 1 with ToGCRate 2 and 0.5 both add into bucket 0 as
                    // 20 + 10 = 30.
                    CurrencyTotals current = subTotals1.get(subtotalskey);
                    if (current == null) {
                        current = new CurrencyTotals(subtotalskey);
                        subTotals1.put(subtotalskey, current);
                    }
                    // Slot 1 of the bucket collects the converted amount, and the Totals lines
                    // below read it back with getTotal(1).
                    current.add(1, r.getDecimal("Amount") * ToGCRate);

                    write(pw, "Purpose=\"" + escapeStoredText(r.getString("Purpose")) + "\" \n"
                            + "PaymentMode=\"" + r.getString("PaymentMode") + "\" \n"
                            + "BankAccID=\"" + (r.getInt("BankAccID") > 0 ? r.getInt("BankAccID"):"") + "\" \n"
                            + "BankBranch=\"" + escapeStoredText(r.getString("BankBranch")) + "\" \n"
                            + "RefNo=\"" + escapeStoredText(r.getString("RefNo")) + "\" \n"
                            + "UserID=\"" + r.getString("UserID") + " : " + escapeStoredText(s.getStaffName(r.getInt("UserID"))) + "\" \n"
                            + "LocationID=\"" + r.getString("LocationID") + " : " + escapeStoredText(r.getString("OfficeLocation")) + "\" \n"
                            + "Category=\"" + escapeStoredText(r.getString("Category")) + "\" \n"
                            + "SubCategory=\"" + escapeStoredText(r.getString("SubCategory")) + "\" \n"
                            + "/>\t");

                }
                r.close();

                // Total Records is written first with an empty currency, then one Total line per
                // subtotal bucket.
                write(pw, "<Totals Currency=\"\" Name=\"Total Records\" Value=\""+ formatCount(sn ) +"\"/>");
                subTotals1.forEach((subTotalKey, value) -> {
                write(pw, "<Totals    Name=\"Total\"  Currency=\"" + s.getCurrencyCode(value.getCurrency())  + " \""
                        + " Value=\"" + formatAmount(value.getTotal(1),2) + "\"/> \n");
                      // Each bucket is reset after its Total line is written, and the map is
                      // cleared after the loop.
                      value.reset();
                      value = null;
                });

                 subTotals1.clear();
                write(pw, "  </data>");
                break;

            }
        }

    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_ReceiptView";
    }

}
