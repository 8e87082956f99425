/*
 * Serves a sales-items profit report in two modes, chosen by the request's outputMode attribute,
 * after setup and the permission check have run. Mode 0 writes an HTML search form, and each text
 * field echoes the value already submitted. Mode 1 reads the same parameters into a filter map and
 * builds SQL from the query builder's select prefix, SqlBuilder.buildProductItemsSql and the query
 * builder's limit. It then streams each row as an XML Result element. Money figures are either
 * converted with each row's ToGCRate or left in the row's own currency. Running sums are kept per
 * currency in CurrencyTotals objects and written last as Totals elements.
 */
package unnamed;

import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * All three URL patterns reach this same servlet.
 */
@WebServlet(
    name = "Sales_InvoiceViewItems_Profit",
    urlPatterns = {
      "/Sales_InvoiceViewItems_Profit", "/Sales_InvoiceViewItems_Profit.jsp",
       "/Sales_InvoiceViewItems_Profit.php"
    })
public class SalesInvoiceViewItemsProfit extends BaseServlet {

  public SalesInvoiceViewItemsProfit() {
    super();
  }

  // Mode 0 needs only request parameters and session labels. Mode 1 also queries the database and
  // writes the XML that the form's datatarget div receives.
  @Override
  @SneakyThrows
  public void renderPage(
      HttpServletRequest request,
      HttpServletResponse response,
      DatabaseConnection db,
      UserSession uS) {
    String Instance = "";

    String scriptName = "";
    // The script name prefixes every element id written below (searchid, minusa, datatarget,
    // CurrencyLabel). This ties the toggle link, the search div, the form target and the currency
    // label to one another.
    scriptName = getScriptName(request);
    PrintWriter out = response.getWriter();
    prepareResponse(request, response);
    loadPageContext(request, response, uS, db);
    // This is checked before the switch, so both the form and the data mode pass through it.
    checkPermission(request, response, uS, db, "105", true);

    // The attribute must be present, because calling toString on a missing attribute throws.
    // Values other than 0 and 1 match no case and produce no output.
    switch (toInt(request.getAttribute("outputMode").toString())) {
      case 0:
        {
          writeHtmlHeader(request, response);
          writeMenu(request, response, uS, db);
          write(
              out,
              " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">"
                  + uS.getCompanyName()
                  + ":::</span> View Sold Products/Profit On Sales</h1>\n");
          writeToolbar(request, response, uS);
          writeTitleBar(request, response, uS);
          // The link toggles the div whose id ends in searchid and swaps the image whose id ends
          // in minusa.
          write(out, " <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + scriptName + "searchid','" + scriptName + "minusa')\"><span >SEARCH </span><img  id=\"" + scriptName + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n");
          write(out, "\t\t\t<div id=\"" + scriptName + "searchid\" class=\"searchdivs\" style=\"\">\n");
          // The form posts into the div named scriptName + "datatarget", which is written empty at
          // the end of this case.
          write(out, "<form  method=\"post\" class=\"right\" target=\"" + scriptName + "datatarget\" xslt=\"Sales_InvoiceViewItems_Profit.xsl\">\n");
          writeHiddenFormFields(request, response);
          // The radio values map directly onto mode 1's DateObject. DateTime is checked by
          // default, and "-1" makes mode 1 drop both dates.
          write(out, "    <p><span>" + "Date Parameter To Use:</span>            \n       \n <input type=\"radio\" name=\"DateObject\" value=\"DateTime\"  checked    />\nValue Date  &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"DateTimeWritten\"  />\nDate Written \n &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"-1\"  /> None/Ignore Date\n\t\t\n      </p>\n");
          writeDateRangeEmpty(request, response); writeCurrencyBlock(out, uS, scriptName);

          writeLocationField(out, uS, scriptName);

          write(
              out,
              " <label>"
                  + uS.getCustomerLabel()
                  + "ID: <input name=\"CustomerID\" class=\"PopupControl\" popupclass=\"customerpicker\"  type=\"text\"  value=\"");

          // Every echoed text value passes through escapeHtml, so a submitted quote or angle
          // bracket cannot end the value attribute or the tag.
          if (isNotNull(readParameter(request, "CustomerID"))) {
            write(out, escapeHtml(getParameterValue(request, "CustomerID")));
          }
          write(out, "\" />  </label>\n");

          write(
              out,
              "  <label>Walk-In "
                  + uS.getCustomerLabel()
                  + " Name: <input name=\"AnonymousName\" type=\"text\"  value=\"");

          if (isNotNull(readParameter(request, "AnonymousName"))) {
            write(out, escapeHtml(getParameterValue(request, "AnonymousName")));
          }
          write(out, "\" />  </label>\n");

          write(
              out,
              " <label>"
                  + uS.getInvoiceLabel()
                  + "-ID: <input name=\"InvoiceID\" type=\"text\"  value=\"");

          if (isNotNull(readParameter(request, "InvoiceID"))) {
            write(out, escapeHtml(getParameterValue(request, "InvoiceID")));
          }
          write(out, "\" />  </label>\n");

          // This label appears only for multi-currency sessions. The currency goes into a URL
          // inside a script call, so it is URL-encoded here instead of HTML-escaped.
          if (uS.isMultiCurrency() == true) {
            write(
                out,
                "  <label>Currency: <span id=\""
                    + scriptName
                    + "CurrencyLabel\" ></span><script>geturl2('Currency.jsp?ACurrency=  ");
            if (isNotNull(readParameter(request, "Currency"))) {
              write(out, encodeUrl(getParameterValue(request, "Currency")));
            }
            write(out, " ','" + scriptName + "CurrencyLabel');</script>\n");
            write(out, " </label>\n");
          }

          write(
              out,
              "  <label>ProductID: <input name=\"ProductID\" class=\"PopupControl\" popupclass=\"productpicker\"  type=\"text\"  value=\"");

          if (isNotNull(readParameter(request, "ProductID"))) {
            write(out, escapeHtml(getParameterValue(request, "ProductID")));
          }
          write(out, "\" />  </label>\n");

          write(
              out,
              "  \n  <label>Name: <input name=\"Note\" type=\"text\"  value=\"");

          if (isNotNull(readParameter(request, "Note"))) {
            write(out, escapeHtml(getParameterValue(request, "Note")));
          }
          write(out, "\" />  </label>\n");
          // The category and class pickers appear only when the UseProductsAttributes setting is
          // exactly 1.
          if (uS.getSettingInt("UseProductsAttributes") == 1) {

            writeCategoryField(out, scriptName, uS);
            writeClassField(out, scriptName, uS);
          }
          write(out, "  <label>Qty: <input name=\"Qty\" type=\"text\"  value=\"");

          if (isNotNull(readParameter(request, "Qty"))) {
            write(out, escapeHtml(getParameterValue(request, "Qty")));
          }
          // The Paid and Supplied selects always start at Any and do not echo earlier choices.
          // Supplied is hidden with display:none when invoiced items are auto-supplied (setting
          // 1), which matches CanViewSupplied being 0 in mode 1.
          write(
              out,
              "\" />  </label>\n<label> Paid:<select name=\"Paid\" ><option value=\"\">Any</option><option value=\"1\">YES</option><option value=\"0\">Pending</option></select> </label>   <label style=\""
                  + ((uS.getInvoicedItemsAutoSupplied() == 1) ? "display:none;" : "")
                  + "\" >Supplied: <select  name=\"Supplied\"  ><option value='' >Any</option><option value='1' >YES</option><option value='0'>NO</option></select>   </label>\n");

          write(out, "  <label>UnitPrice: <input name=\"UnitPrice\" type=\"text\"  value=\"");

          if (isNotNull(readParameter(request, "UnitPrice"))) {
            write(out, escapeHtml(getParameterValue(request, "UnitPrice")));
          }
          write(
              out,
              "\" />  </label>\n  <label>Supplier ID: <input name=\"SupplierID\"  class=\"PopupControl\" popupclass=\"supplierpicker\" type=\"text\"  value=\"");

          if (isNotNull(readParameter(request, "SupplierID"))) {
            write(out, escapeHtml(getParameterValue(request, "SupplierID")));
          }
          write(out, "\" />  </label>\n");

          write(
              out,
              "  <label>"
                  + uS.getUserLabel()
                  + "-ID: <input name=\"UserID\" class=\"PopupControl\" popupclass=\"userpicker2\"  type=\"text\"  value=\"");
          if (isNotNull(readParameter(request, "UserID"))) {
            write(out, escapeHtml(getParameterValue(request, "UserID")));
          }
          write(out, "\" />  </label>\n");

          // This closes the form and the search div, then writes the empty target div that the
          // form posts into.
          write(
              out,
              "  <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n"
                  + "  \n</form>\n</div>\n <div id=\""
                  + scriptName
                  + "datatarget\" class=\"datatarget\"> </div> \n");
          writePageFooter(request, response, uS, db);
        }
        break;

      case 1:
        {

          StringBuilder SQL = new StringBuilder();
          QueryBuilder qb = null;
          // DateObject falls back to DateTime, the value date, whenever the parameter is blank, so
          // it is never blank afterwards.
          String DateObject = "DateTime";
          String CategoryID = "", ClassID = "";
          boolean IsForAnonymous = false;
          int OutputType = 1;
          String StartDateStr = getStartDate(request);
          String EndDateStr = getStopDate(request);
          String LocationID = getLocationId(request, response, uS, db);

          // An OutputType of 1 selects the converted branch in the row loop; every other value
          // keeps each row's own currency.
          OutputType = getCurrencyMode(request);

          currencyRateExpression(OutputType);

          String InvoiceID = "";
          String CustomerID = "";
          String Currency = "";
          String ProductID = "";
          String Note = "";
          String Qty = "";
          String UserID = "";
          String UnitPrice = "";
          String Supplied = "";
          String SupplierID = "";
          String PAttributes = "";

          String Paid = "";

          String AnonymousName = "";
          if (isNotBlank(readParameter(request, "DateObject"))) {
            DateObject = getParameterValue(request, "DateObject");
          }
          // A DateObject of "-1" blanks both dates, so neither startDate nor stopDate is added.
          // DateObject itself is still put into the filters as "-1".
          if (DateObject.equalsIgnoreCase("-1")) {
            StartDateStr = "";
            EndDateStr = "";
          }
          // Parameters are copied whenever they are non-null, even when empty. Empty values are
          // dropped later by the isNotBlank checks on the filters.
          if (isNotNull(readParameter(request, "CustomerID"))) {
            CustomerID = getParameterValue(request, "CustomerID");
          }
          if (isNotNull(readParameter(request, "InvoiceID"))) {
            InvoiceID = getParameterValue(request, "InvoiceID");
          }

          if (isNotNull(readParameter(request, "Currency"))) {
            Currency = getParameterValue(request, "Currency");
          }
          if (isNotNull(readParameter(request, "ProductID"))) {
            ProductID = getParameterValue(request, "ProductID");
          }

          if (isNotNull(readParameter(request, "Note"))) {
            Note = getParameterValue(request, "Note");
          }
          if (isNotNull(readParameter(request, "Qty"))) {
            Qty = getParameterValue(request, "Qty");
          }

          if (isNotNull(readParameter(request, "UserID"))) {
            UserID = getParameterValue(request, "UserID");
          }
          if (isNotNull(readParameter(request, "UnitPrice"))) {
            UnitPrice = getParameterValue(request, "UnitPrice");
          }
          if (isNotNull(readParameter(request, "Supplied"))) {
            Supplied = getParameterValue(request, "Supplied");
          }
          if (isNotNull(readParameter(request, "SupplierID"))) {
            SupplierID = getParameterValue(request, "SupplierID");
          }
          if (isNotNull(readParameter(request, "CategoryID"))) {
            CategoryID = getParameterValue(request, "CategoryID");
          }
          if (isNotNull(readParameter(request, "ClassID"))) {
            ClassID = getParameterValue(request, "ClassID");
          }

          if (isNotNull(readParameter(request, "Paid"))) {
            Paid = getParameterValue(request, "Paid");
          }

          // A non-blank walk-in name overrides any CustomerID with "0" and sets IsForAnonymous,
          // which is passed as the first argument to buildProductItemsSql. For example,
          // CustomerID=17 with AnonymousName=Ann yields the filters CustomerID "0" and
          // AnonymousName "Ann".
          if (isNotBlank(readParameter(request, "AnonymousName"))) {
            AnonymousName = getParameterValue(request, "AnonymousName");
            CustomerID = "0";
            IsForAnonymous = true;
          }

          // Keys are added only for non-blank values, so a field left empty on the form has no key
          // in this map.
          Map filters =
              new HashMap();

          if (isNotBlank(InvoiceID)) {
            filters.put("InvoiceID", InvoiceID);
          }

          if (isNotBlank(CustomerID)) {
            filters.put("CustomerID", CustomerID);
          }
          if (isNotBlank(AnonymousName)) {
            filters.put("AnonymousName", AnonymousName);
          }
          if (isNotBlank(Supplied)) {
            filters.put("Supplied", Supplied);
          }

          if (isNotBlank(SupplierID)) {
            filters.put("SupplierID", SupplierID);
          }

          if (isNotBlank(LocationID)) {
            filters.put("LocationID", LocationID);
          }
          if (isNotBlank(UserID)) {
            filters.put("UserID", UserID);
          }

          if (isNotBlank(ProductID)) {
            filters.put("ProductID", ProductID);
          }

          if (isNotBlank(Note)) {
            filters.put("Note", Note);
          }

          if (isNotBlank(Currency)) {
            filters.put("Currency", Currency + "");
          }

          if (isNotBlank(Qty)) {
            filters.put("Qty", Qty);
          }

          if (isNotBlank(UnitPrice)) {
            filters.put("UnitPrice", UnitPrice);
          }

          if (isNotBlank(StartDateStr)) {
            filters.put("startDate", StartDateStr);
          }
          if (isNotBlank(EndDateStr)) {
            filters.put("stopDate", EndDateStr);
          }
          // DateObject is never blank at this point, so this key is always present.
          if (isNotBlank(DateObject)) {
            filters.put("DateObject", DateObject);
          }

          if (isNotBlank(CategoryID)) {
            filters.put("CategoryID", CategoryID);
          }

          if (isNotBlank(ClassID)) {
            filters.put("ClassID", ClassID);
          }
          if (isNotBlank(Paid)) {
            filters.put("Paid", Paid);
          }

          // Without permission 244, UserID is forced to the session user's id, overwriting any
          // UserID the request supplied.
          if (uS.hasPermission("244") == false) {
            filters.put("UserID", uS.getUserId() + "");
          }

          // The assembled query takes the form SELECT, then the builder's prefix, then the item
          // SQL body, a space, and the builder's limit.
          qb = getQueryBuilder(request, uS);
          String RXFields = qb.getSelectPrefix();
          SQL.append("SELECT ");
          SQL.append(RXFields);
          SQL.append(SqlBuilder.buildProductItemsSql(IsForAnonymous, false, filters));

          SQL.append(" ");
          SQL.append(qb.limit);

          String FullQuery = SQL.toString();

          // FullQuery is kept because buildRecordNavigation receives it again below.
          QueryResult Rx = db.executeQuery(FullQuery);

          SQL = null;

          int counter = 0;

          int LastCol = 0;

          counter = 0;

          // CanViewSupplied is 1 unless invoiced items are auto-supplied. This mirrors the hidden
          // Supplied field in mode 0.
          int CPermission = 1;

          if (uS.getInvoicedItemsAutoSupplied() == 1) {
            CPermission = 0;
          }

          // SD and PA pass the discount and product-attribute settings to the client alongside the
          // navigation block.
          write(
              out,
              "<data>"
                  + buildRecordNavigation(uS, db, qb, FullQuery)
                  + "<CanViewSupplied>"
                  + CPermission
                  + "</CanViewSupplied>"
                  + "<SD>"
                  + uS.getSettingInt("CustomersCanGetDiscountDuringInvoicing")
                  + "</SD>"
                  + "<PA>"
                  + uS.getSettingInt("UseProductsAttributes")
                  + "</PA>");
          String CurrencyCode = "";
          String TotalLabel = "";

          // totals per currency code
          Map totalsByCurrency = new HashMap();

          // These hold the current row's totals bucket and its conversion rate, and both are
          // reassigned on every row.
          CurrencyTotals ECTotals = null;
          float ToGC = 1;

          // Each row produces one Result element with a 1-based SN. Its attributes are written in
          // two parts, and the element is closed at the end of the loop body.
          while (Rx.next()) {
            if (LastCol == 1) {
              LastCol = 0;
            } else {
              LastCol = 1;
            }
            counter++;

            // Stored text fields go through escapeStoredText, while ids and numbers are written as
            // read. Each date is formatted from its date column and its underscore-suffixed time
            // column joined by a space.
            write(
                out,
                "<Result SN=\""
                    + (counter)
                    + "\"\n"
                    + "CustomerID=\""
                    + Rx.getString("CustomerID")
                    + "\" \n"
                    + "Supplied=\""
                    + Rx.getInt("Supplied")
                    + "\" \n"
                    + "Paid=\""
                    + Rx.getInt("Paid")
                    + "\"\n"
                    + "CustomerName=\""
                    + escapeStoredText(Rx.getString("CustomerName"))
                    + "\" \n"
                    + "InvoiceID=\""
                    + Rx.getString("InvoiceID")
                    + "\" \n"
                    + "StockID=\""
                    + Rx.getString("StockID")
                    + "\" \n"
                    + "DateTime=\""
                    + formatDateTime(
                        Rx.getString("DateTime") + " " + Rx.getString("DateTime_"))
                    + "\" \n"
                    + "DateTimeWritten=\""
                    + formatDateTime(
                        Rx.getString("DateTimeWritten")
                            + " "
                            + Rx.getString("DateTimeWritten_"))
                    + "\" \n"
                    + "ProductID=\""
                    + Rx.getString("ProductID")
                    + "\" \n"
                    + "Measure=\" "
                    + escapeStoredText(Rx.getString("Measure"))
                    + "\" \n"
                    + "Note=\""
                    + escapeStoredText(Rx.getString("Note"))
                    + "\" \n"
                    + "Qty=\""
                    + formatNumber(Rx.getString("Qty"), 2)
                    + "\" \n"
                    + "UserID=\""
                    + Rx.getString("UserID")
                    + " : "
                    + escapeStoredText(uS.getStaffName(Rx.getInt("UserID")))
                    + "\" \n"
                    + "CategoryID=\""
                    + Rx.getString("CategoryID")
                    + "\" \n"
                    + "ClassID=\""
                    + Rx.getString("ClassID")
                    + "\" \n"
                    + "Category=\""
                    + escapeStoredText(Rx.getString("Category"))
                    + "\" \n"
                    + "Class=\""
                    + escapeStoredText(Rx.getString("Class"))
                    + "\" \n"
                    + "SupplierID=\""
                    + Rx.getString("SupplierID")
                    + "\" \n");
            // ToGC is reset to 1 for each row, so rows in the default branch add unconverted
            // values. CurrencyNo stays 0 in the converted branch, so all of those rows share a
            // single bucket keyed 0.
            int CurrencyNo = 0;
            ToGC = 1;
            switch (OutputType) {

              // Every money figure here is multiplied by the row's ToGCRate, and Discount is per
              // unit. For example, UnitPrice 10, UnitCostPrice 6, Qty 3, DPercent 5 and ToGCRate 2
              // give Discount 1.00, UnitPrice 20.00, Amount 60.00, CostPrice 12.00, UnitProfit
              // 8.00 and TotalProfit 24.00.
              case 1:
                {

                  write(
                      out,
                      "Currency=\""
                          + uS.getCurrencyName()
                          + " \" \n"
                          + "Discount=\""
                          + formatDecimal(
                              (Rx.getDouble("DPercent") / 100)
                                  * Rx.getDoubleValue("UnitPrice")
                                  * Rx.getFloatValue("ToGCRate"),
                              2)
                          + "\" \n"
                          + "UnitPrice=\""
                          + formatDecimal(Rx.getDoubleValue("UnitPrice") * Rx.getFloatValue("ToGCRate"), 2)
                          + "\" \n"
                          + "Amount=\""
                          + formatDecimal(Rx.getDoubleValue("UnitPrice") * Rx.getDoubleValue("Qty") * Rx.getFloatValue("ToGCRate"), 2)
                          + "\" \n"
                          + "CostPrice=\""
                          + formatDecimal(Rx.getDoubleValue("UnitCostPrice") * Rx.getFloatValue("ToGCRate"), 2)
                          + "\" \n"
                          + "UnitProfit=\""
                          + formatDecimal(
                              (Rx.getDoubleValue("UnitPrice") - Rx.getDoubleValue("UnitCostPrice"))
                                  * Rx.getFloatValue("ToGCRate"),
                              2)
                          + "\" \n"
                          + "TotalProfit=\""
                          + formatDecimal(
                              (Rx.getDoubleValue("UnitPrice") - Rx.getDoubleValue("UnitCostPrice"))
                                  * Rx.getDoubleValue("Qty")
                                  * Rx.getFloatValue("ToGCRate"),
                              2)
                          + "\" \n");
                  // The rate is kept so the totals below use the same conversion as the attributes
                  // just written.
                  ToGC = Rx.getFloatValue("ToGCRate");
                  break;
                }
              // Amounts stay in the row's own currency, which is named from its Currency number.
              // UnitPrice and CostPrice are formatted from the raw column strings.
              default:
                {

                  write(
                      out,
                      "Currency=\""
                          + uS.getCurrencyName(Rx.getInt("Currency"))
                          + " \" \n"
                          + "Discount=\""
                          + formatDecimal((Rx.getDouble("DPercent") / 100) * Rx.getDoubleValue("UnitPrice"), 2)
                          + "\" \n"
                          + "UnitPrice=\""
                          + formatNumber(Rx.getString("UnitPrice"), 2)
                          + "\" \n"
                          + "Amount=\""
                          + formatDecimal(Rx.getDoubleValue("UnitPrice") * Rx.getDoubleValue("Qty"), 2)
                          + "\" \n"
                          + "CostPrice=\""
                          + formatNumber(Rx.getString("UnitCostPrice"), 2)
                          + "\" \n"
                          + "UnitProfit=\""
                          + formatDecimal((Rx.getDoubleValue("UnitPrice") - Rx.getDoubleValue("UnitCostPrice")), 2)
                          + "\" \n"
                          + "TotalProfit=\""
                          + formatDecimal(
                              (Rx.getDoubleValue("UnitPrice") - Rx.getDoubleValue("UnitCostPrice")) * Rx.getDoubleValue("Qty"),
                              2)
                          + "\" \n");
                  // Keying the bucket by the row's currency keeps sums in different currencies
                  // apart.
                  CurrencyNo = Rx.getInt("Currency");
                  break;
                }
            }

            // The first row of each currency creates its bucket, and later rows of that currency
            // add to it.
            ECTotals = (CurrencyTotals) totalsByCurrency.get(CurrencyNo);
            if (ECTotals == null) {
              ECTotals = new CurrencyTotals(CurrencyNo);
              totalsByCurrency.put(CurrencyNo, ECTotals);
            }

            // Slot 1 sums Qty, slot 2 sums Amount, slot 3 sums TotalProfit and slot 4 sums
            // discount times Qty. Unlike the per-unit Discount attribute, slot 4 includes
            // quantity. Continuing the example above, a row adds 3, 60, 24 and 3.
            ECTotals.add(1, Rx.getDoubleValue("Qty"));
            ECTotals.add(2, (Rx.getDoubleValue("UnitPrice") * Rx.getDoubleValue("Qty")) * ToGC);
            ECTotals.add(
                3, (Rx.getDoubleValue("UnitPrice") - Rx.getDoubleValue("UnitCostPrice")) * Rx.getDoubleValue("Qty") * ToGC);
            ECTotals.add(4, ((Rx.getDouble("DPercent") / 100) * Rx.getDoubleValue("UnitPrice") * Rx.getDoubleValue("Qty")) * ToGC);

            // This closes the Result element opened at the start of the loop body.
            write(out, "\n/>\t");
          }
          // The result set is released before the totals are written, since only the buckets are
          // needed from here on.
          Rx.release();
          // The record count is written with an empty Currency and equals the number of rows
          // streamed.
          write(out, "<Totals Currency=\"\" Name=\"Total Records\" Value=\"" + formatCount((long) counter) + "\"/>");

          // This writes one group of Totals per currency bucket. The cast supplies key and value
          // types to the raw map. HashMap iteration order is unspecified, so the order of currency
          // groups is not fixed.
          totalsByCurrency.forEach(
              (BiConsumer<Integer, CurrencyTotals>)
                  (ID, e) -> {
                    write(
                        out,
                        "<Totals    Name=\"Sum (Qty)\" Value=\""
                            + formatDecimal(e.get(1), 2)
                            + "\" />\n"
                            + "<Totals    Name=\"Sum (Amount)\" "
                            + " Currency=\""
                            + uS.getCurrencyName(e.getCurrency())
                            + " \""
                            + " Value=\""
                            + formatDecimal(e.get(2), 2)
                            + "\"/> \n"
                            + "<Totals    Name=\"Sum (Total Profit)\" "
                            + " Currency=\""
                            + uS.getCurrencyName(e.getCurrency())
                            + " \""
                            + " Value=\""
                            + formatDecimal(e.get(3), 2)
                            + "\"/> \n");
                    // The discount sum is written only when the same setting sent as SD is 1.
                    if (uS.getSettingInt("CustomersCanGetDiscountDuringInvoicing") == 1) {
                      write(
                          out,
                          "<Totals    Name=\"Sum (Discount)\"  Currency=\""
                              + uS.getCurrencyName(e.getCurrency())
                              + " \""
                              + " Value=\""
                              + formatDecimal(e.get(4), 2)
                              + "\"/> \n");
                    }
                    // The bucket is reset after its values have been written.
                    e.reset();
                    e = null;
                  });

          totalsByCurrency.clear();
          totalsByCurrency = null;
          write(out, "</data>");
          Rx = null;
          break;
        }
    }
  }

  // Replaces the five HTML-special characters with entities, and returns an empty string for null.
  // For example, a"b<c becomes a&quot;b&lt;c.
  protected String escapeHtml(String s) {
    if (s == null) {
      return "";
    }
    StringBuilder b = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      switch (ch) {
        case '&': b.append("&amp;"); break;
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '"': b.append("&quot;"); break;
        case '\'': b.append("&#39;"); break;
        default: b.append(ch);
      }
    }
    return b.toString();
  }

  // Form-encodes the text as UTF-8, so a space becomes + and & becomes %26. Null yields an empty
  // string. Every Java platform supports UTF-8, so the catch exists only to satisfy the checked
  // exception.
  protected static String encodeUrl(String s) {
    if (s == null) {
      return "";
    }
    try {
      return URLEncoder.encode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return "";
    }
  }

  @Override
  public String getServletInfo() {
    return "Servlet/Page Sales_InvoiceViewItems";
  }
}
