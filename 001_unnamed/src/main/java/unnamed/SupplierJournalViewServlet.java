/*
 * Serves the supplier journal list in one of two modes taken from the outputMode request
 * attribute. Mode 0 writes an HTML search form that posts into a target div and names an XSLT for
 * the reply. Mode 1 reads the same fields, turns the non-blank ones into a filter map and runs the
 * query built by SqlBuilder with the paging options. It then streams an XML data document with one
 * Result element per journal and per-currency totals. Navigation and the access check run before
 * either mode.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Supp_JournalView", urlPatterns = { "/Supp_JournalView", "/Supp_JournalView.jsp", "/Supp_JournalView.php" })
public class SupplierJournalViewServlet extends BaseServlet {
  
  @Override
  public void writePage(HttpServletRequest req, HttpServletResponse resp, unnamed.DatabaseConnection dconn, unnamed.UserSession us) throws java.lang.Exception {
    final String scriptName = getScriptName(req);
    final PrintWriter resWr = resp.getWriter();
    setCacheHeaders(req, resp);
    writeNavigation(req, resp, us, dconn);
    checkAccess(req, resp, us, dconn, "110", true);
    // The attribute must be present, since its toString is called before any mode is chosen.
    final int outputMode = parseIntSafe(req.getAttribute("outputMode").toString());
    // Any value other than 0 or 1 writes nothing beyond the shared navigation.
    switch (outputMode) {
      case 0: {
        startHtmlOutput(req, resp);
        writeHeader(req, resp, us, dconn);
        writeText(resWr, "\t  <h1  class=\"redcolor underline\">Supplier::: View Journals</h1>\n");
        writeMessages(req, resp, us);
        writeToolbar(req, resp, us);
        // The element ids combine scriptName with a suffix; the toggle call, the form target and
        // the data div written at the end all refer to these same ids.
        writeText(resWr, " <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + scriptName + "searchid','" + scriptName + "minusa')\"><span >SEARCH </span><img  id=\"" + scriptName + "minusa" + "\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n" + "\t\t\t<div id=\"" + scriptName + "searchid" + "\" class=\"searchdivs\" style=\"\">\n" + "<form  method=\"post\" class=\"right\" target=\"" + scriptName + "datatarget" + "\" xslt=\"Supp_JournalView.xsl\">\n");
        writeDateRangeEmpty(req, resp);
        writeLocationSelect(resWr, us, scriptName);
        writeCurrencyOptionSelect(resWr, us, scriptName);
        // Each input is refilled from the request only when isValidString accepts the raw
        // parameter, otherwise it is left empty.
        writeText(resWr, "<label>ID: <input name=\"ID\" type=\"text\"  value=\"");
        if (isValidString(getParamRaw(req, "ID"))) {
          writeText(resWr, getHtmlParamRaw(req, "ID"));
        }
        writeText(resWr, "\" />  </label>\n" + "  <label>Issuedby: <input name=\"Issuedby\" class=\"PopupControl\" popupclass=\"userpicker2\" type=\"text\"  value=\"");
        if (isValidString(getParamRaw(req, "Issuedby"))) {
          writeText(resWr, getHtmlParamRaw(req, "Issuedby"));
        }
        writeText(resWr, "\" />  </label>\n" + "  \n" + "  \n" + "  <label>Supplier ID: <input name=\"SupplierID\" class=\"PopupControl\" popupclass=\"supplierpicker\"  type=\"text\"  value=\"");
        if (isValidString(getParamRaw(req, "SupplierID"))) {
          writeText(resWr, getHtmlParamRaw(req, "SupplierID"));
        }
        writeText(resWr, "\" />  </label>\n" + " <label>Remarks: <input name=\"Remarks\" type=\"text\"  value=\"");
        if (isValidString(getParamRaw(req, "Remarks"))) {
          writeText(resWr, getHtmlParamRaw(req, "Remarks"));
        }
        writeText(resWr, "\" />  </label>\n" + "\n");
        if (us.isMultiCurrency()) {
          // The currency label is not written here; a client-side geturl2 call fetches it into the
          // span named after scriptName.
          writeText(resWr, " <label>Currency: <span id=\"" + scriptName + "CurrencyLabel" + "\" ></span><script>geturl2('Currency.jsp?ACurrency=  ");
          if (isValidString(getParamRaw(req, "Currency"))) {
            writeText(resWr, getHtmlParamRaw(req, "Currency"));
          }
          writeText(resWr, " ','" + scriptName + "CurrencyLabel" + "');</script>\n" + " </label>\n");
        }
        writeText(resWr, "  <label>Amount: <input name=\"Amount\" type=\"text\"  value=\"");
        if (isValidString(getParamRaw(req, "Amount"))) {
          writeText(resWr, getHtmlParamRaw(req, "Amount"));
        }
        writeText(resWr, "\" />  </label>\n" + " \n" + " <label>Type: <select name=\"Type\">\n" + "                 <option value=\"\">Select</option>\n" + "                 <option value=\"0\"");
        // Each option is marked selected only when the Type parameter matches its value, ignoring
        // case, so a missing or other value leaves Select chosen.
        if (isValidString(getParamRaw(req, "Type")) && equalsIgnoreCaseSafe(getHtmlParamRaw(req, "Type"), "0")) {
          writeText(resWr, " selected=\" selected\"");
        }
        writeText(resWr, "  >DEBIT</option>\n" + "                 <option value=\"1\"   ");
        if (isValidString(getParamRaw(req, "Type")) && equalsIgnoreCaseSafe(getHtmlParamRaw(req, "Type"), "1")) {
          writeText(resWr, " selected=\" selected\"");
        }
        writeText(resWr, "   >CREDIT</option>\n" + "               </select>\n" + " \n" + "  </label>\n" + " \n" + "  <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n" + "  \n" + "</form>\n" + "</div>\n" + " <div id=\"" + scriptName + "datatarget" + "\" class=\"datatarget\"> </div>    \n");
        writeFooterIfBhtml(req, resp, us, dconn);
        break;
      }
      case 1: {
        final String startDate = getStartDate(req);
        final String stopDate = getStopDate(req);
        final String LocationID = resolveLocation(req, resp, us, dconn);
        final int CurrencyMode = getCurrencyMode(req);
        currencyRateExpression(CurrencyMode);
        // Every search field falls back to an empty string, and the checks below put only the
        // non-blank ones into the filter map given to SqlBuilder.
        final String sId = (isValidString(getParamRaw(req, "ID"))) ? getHtmlParamRaw(req, "ID") : "";
        final String sSupplierId = (isValidString(getParamRaw(req, "SupplierID"))) ? getHtmlParamRaw(req, "SupplierID") : "";
        final String sCurrency = (isValidString(getParamRaw(req, "Currency"))) ? getHtmlParamRaw(req, "Currency") : "";
        final String sAmount = (isValidString(getParamRaw(req, "Amount"))) ? getHtmlParamRaw(req, "Amount") : "";
        final String sRemarks = (isValidString(getParamRaw(req, "Remarks"))) ? getHtmlParamRaw(req, "Remarks") : "";
        final String sType = (isValidString(getParamRaw(req, "Type"))) ? getHtmlParamRaw(req, "Type") : "";
        final String sIssuedby = (isValidString(getParamRaw(req, "Issuedby"))) ? getHtmlParamRaw(req, "Issuedby") : "";
        final Map<String, String> filters = new HashMap<>();
        if (isNotBlank(sId)) {
          filters.put("ID", sId);
        }
        if (isNotBlank(sSupplierId)) {
          filters.put("SupplierID", sSupplierId);
        }
        if (isNotBlank(LocationID)) {
          filters.put("LocationID", LocationID);
        }
        if (isNotBlank(sAmount)) {
          filters.put("Amount", sAmount);
        }
        if (isNotBlank(sIssuedby)) {
          filters.put("Issuedby", sIssuedby);
        }
        if (isNotBlank(sType)) {
          filters.put("Type", sType);
        }
        if (isNotBlank(sRemarks)) {
          filters.put("Remarks", sRemarks);
        }
        if (isNotBlank(sCurrency)) {
          filters.put("Currency", sCurrency + "");
        }
        if (isNotBlank(startDate)) {
          filters.put("startDate", startDate);
        }
        if (isNotBlank(stopDate)) {
          filters.put("stopDate", stopDate);
        }
        final QueryBuilder qOpt = buildPageNavigation(req, us);
        // The SELECT list comes from the paging options and the rest of the statement from
        // SqlBuilder, which also receives the JournalRevertionLimit setting through getSettingOr0.
        final java.lang.String sql = "SELECT " + qOpt.getColumns() + SqlBuilder.buildSupplierJournalQuery(us.getSettingOr0("JournalRevertionLimit"), filters);
        // The same limited statement fetches the rows and is handed to buildRecordNavigation.
        final String countSql = sql + " " + qOpt.limit;
        final QueryResult rs=dconn.executeQuery(countSql);
        int rowNumber = 0;
        boolean stripeFlip = false;
        boolean revertAll = false;
        // A second permission check decides whether any row may be reverted; the result is also
        // sent to the client as CanRevertTransactions, 1 or 0.
        revertAll = checkAccess(req, resp, us, dconn, "202", false, false);
        int revertableTransaction = 0;
        if (revertAll) {
          revertableTransaction = 1;
        }
        writeText(resWr, "<data>" + buildRecordNavigation(us, dconn, qOpt, countSql) + "<SupplierLabel1>Supp</SupplierLabel1>" + "<SupplierLabel>Supplier</SupplierLabel>" + "<CanRevertTransactions>" + revertableTransaction + "</CanRevertTransactions>" + "<MO>" + us.getMultiOfficeLocation() + "</MO>");
        final Map<Integer, CurrencyTotals> totals = new HashMap<>();
        while (rs.next()) {
          if (stripeFlip) {
            stripeFlip = false;
          }
          else {
            stripeFlip = true;
          }
          rowNumber++;
          int canRevert = 0;
          // A row is revertable only with that permission, when it is Editable 1 and belongs to
          // the user's location or the user's uid is 1; e.g. a location-5 row seen from location 3
          // gives 0 unless the uid is 1.
          if (revertAll && (rs.getInt("LocationID") == us.getLocationId() || us.getUid() == 1) && rs.getInt("Editable") == 1) {
            canRevert = 1;
          }
          writeText(resWr, "<Result SN=\"" + rowNumber + "\"\n" + "ID=\"" + rs.getString("ID") + "\" \n" + "Date=\"" + rs.getString("Date") + "\" \n" + "DateTime=\"" + formatDateTimeAmPmDefault(rs.getString("DateTime") + " " + rs.getString("DateTime_")) + "\" \n" + "SupplierID=\"" + rs.getString("SupplierID") + "\" \n" + "SupplierName=\"" + escapeMarkup(rs.getString("SupplierName")) + "\" \n" + "Type=\"" + rs.getString("Type") + "\" \n" + "CanRevert=\"" + canRevert + "\" \n");
          int currencyId = 0;
          float rate = 1;
          switch (CurrencyMode) {
            // Mode 1 converts each amount with the row's ToGCRate and shows the session currency,
            // e.g. Amount 100 at rate 1.5 prints 150.00; currencyId stays 0, so all rows add into
            // one total.
            case 1: {
              writeText(resWr, "Currency=\"" + us.getCurrencyHtmlEntity() + "\" \n" + "Amount=\"" + formatDoubleDigits(rs.getCachedDouble("Amount") * rs.getCachedFloat("ToGCRate"), 2) + "\" \n");
              rate = rs.getCachedFloat("ToGCRate");
              break;
            }
            // Otherwise amounts keep their own currency at rate 1, and totals are grouped by the
            // row's Currency id.
            default: {
              writeText(resWr, "Currency=\"" + us.getCurrencyEntity(rs.getInt("Currency")) + "\" \n" + "Amount=\"" + formatDoubleDigits(rs.getCachedDouble("Amount"), 2) + "\" \n");
              currencyId = rs.getInt("Currency");
              break;
            }
          }
          // A totals entry is created the first time a currency id appears, so there is one entry
          // per id seen.
          CurrencyTotals currencyTotals = totals.get(currencyId);
          if (currencyTotals == null) {
            currencyTotals = new CurrencyTotals(currencyId);
            totals.put(currencyId, currencyTotals);
          }
          // The converted amount is added under index 2, the same index getTotal reads back below.
          currencyTotals.addAmount(2, rs.getCachedDouble("Amount") * rate);
          writeText(resWr, "Remarks=\"" + escapeMarkup(rs.getString("Remarks")) + "\" \n" + "Issuedby=\"" + rs.getString("Issuedby") + " : " + escapeMarkup(us.getStaffName(rs.getInt("Issuedby"))) + "\" \n" + "LocationID=\"" + rs.getString("LocationID") + " : " + escapeMarkup(rs.getString("OfficeLocation")) + "\" \n" + "/>\t");
        }
        rs.closeQuietly();
        // The record count comes first with an empty currency, followed by one Total element per
        // currency entry.
        writeText(resWr, "<Totals Currency=\"\" Name=\"Total Records\" Value=\"" + formatCount(rowNumber) + "\"/>");
        // The Total elements come out in HashMap iteration order, which does not follow currency
        // id.
        totals.forEach((currency, currencyTotal) -> {
          writeText(resWr, "<Totals    Name=\"Total\"  Currency=\"" + us.getCurrencyEntity(currencyTotal.getCurrency()) + " \"" + " Value=\"" + formatDoubleDigits(currencyTotal.getTotal(2), 2) + "\"/> \n");
          currencyTotal.clear();
        });
        totals.clear();
        writeText(resWr, "  </data>");
        break;
      }
    }
  }
  
  // Encodes a plain-text value for HTML/XML output; null stays null
  private static String escapeMarkup(String value) {
    return value == null ? null : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }
  
  @Override
  public String getServletInfo() {
    return "Servlet/Page Supp_JournalView";
  }
  
}
