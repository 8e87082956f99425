/*
 * Serves the View Stock Intakes page in two output modes, chosen by the outputMode request
 * attribute. Mode 0 writes a delete helper script, a search form and an empty datatarget div. That
 * form names the datatarget div and StockIntakeView.xsl in its target and xslt attributes. Mode 1
 * turns request parameters into a filter map and runs SqlBuilder.buildStockIntakeQuery with the
 * page navigation's columns and limit. It then streams a data element with one Result per row and
 * a set of Totals elements. Price attributes and per-currency sums depend on module access 243.
 * Per-row edit flags depend on access 184 and the row's Editable column.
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
 * View Stock Intakes page: the search form (output mode 0) and the matching
 * stock intake rows as XML (output mode 1), with cost and amount columns for
 * users who may see prices.
 */
@WebServlet(name = "StockIntakeView", urlPatterns = { "/StockIntakeView", "/StockIntakeView.jsp", "/StockIntakeView.php" })
public class StockIntakeViewServlet extends BaseServlet {

    /**
     * Writes either the search page or the XML data, depending on the
     * request's output mode.
     */
    @Override
    @SneakyThrows
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection connection, UserSession session) {
        String whouOption = "";
        // Every id, form name and script reference below carries this prefix, so the delete
        // script, the form and the datatarget div find each other only while they share the same
        // scriptName.
        String scriptName = getScriptName( request);
        PrintWriter out = response.getWriter();

        // Navigation is written, and access is checked, before the mode switch, so both run for
        // the search page and for the XML reply alike.
        writeNavigation( request, response,session,connection);
        // Same two-step check as the query page: 90,92 without the flag, then 91,93 with it. The
        // method continues whatever the result.
        if (!checkAccess( request, response,  session, connection, "90,92", false )) {
            checkAccess( request, response,  session, connection, "91,93", true);
        }

        // The outputMode attribute must be set on the request, because calling toString on a
        // missing attribute throws NullPointerException. The switch handles only 0 and 1 and has
        // no default, so any other value writes nothing after navigation.
        int outputMode = parseOutputMode(request.getAttribute("outputMode").toString());
        switch (outputMode) {
            case 0: {
                // search page
                writeActivityField( request, response); // in the page only: ahead of the XML reply it made the reply no XML
                setCacheHeaders(  request,  response);
                writeMenu(request, response,session,connection );
                // deletestockintake hides every link in the datatarget div while the delete
                // request is pending, and shows them again when the reply arrives. A Status of "1"
                // on the reply root refreshes the list by resubmitting the form, whose id must
                // match the Stockintakeviewform id written below. Any other Status shows the
                // reply's Msg. A reply with no root element shows a generic server error.
                writeText(out, " <script type=\"text/javascript\">\n"
                        + " function deletestockintake(id)\n"
                        + "\t {\n"
                        + "\t$('a',$('#"+scriptName+"datatarget')).each(function (){$(this).hide()}); \n"
                        + "\t\n"
                        + "\t obj={\tID:id };\n"
                        + "\t\t\t \n"
                        + "\t$.post(\"StockIntakeDel.jsp\", obj,\n"
                        + "\t\t  function(data)\n"
                        + "\t\t  {\n"
                        + "\t\t\t\n"
                        + "\t\t\t//enable buttons controls\n"
                        + "\t\t\t$('a',$('#"+scriptName+"datatarget')).each(function (){$(this).show()}); \n"
                        + "\t\t\t  \n"
                        + "\t\t\t\n"
                        + "\t\t\t//alert(data);\n"
                        + "\t\t\tvar root = data.getElementsByTagName('reply').item(0);\n"
                        + "\t\t\t//OrgDetails\n"
                        + "\t\t\tif(root!=null)\n"
                        + "\t\t\t{\n"
                        + "\t\t\t\n"
                        + "\t\t\t\tstatus=root.getAttribute('Status');\n"
                        + "\t\t\t\tif(status!=\"1\") \n"
                        + "\t\t\t\t{\n"
                        +""
                        + "showErrorAlert(\"Error Occured:\\n\"+root.getAttribute('Msg'));\n"
                        + "return;\n"
                        + "\t\t\t\t}\n"
                        + "                              else \n"
                        + "                                 {  alert(\"Specified Stock Intake Item Deleted.\\n Refreshing the List!\");formit('"+scriptName+"Stockintakeviewform'); \n"
                        + ""
                        + "                                  }\n"
                        + "\t\t\t\n"
                        + "\t\t\t}\n"
                        + "\t\t\telse {showErrorAlert(\"Error Occured Accessing The Server\")}\n"
                        + "\t\t\t\n"
                        + "\t\t\t\n"
                        + "\t\t\t\t\n"
                        + "\t    },\"xml\"\n"
                        + "\t \n"
                        + "\t  );\n"
                        + "\t  }\n"
                        + " </script>\n"
                        + "");
                writeText(out, "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span> View Stock Intakes</h1>\n");
                writeHeaderBar(request, response,session );
                writeSidebar(request, response, session);
                // search inputs
                writeText(out, "  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + scriptName + "searchid','" + scriptName + "minusa')\"><span >SEARCH</span><img  id=\"" + scriptName + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
                        + "            <div id=\"" + scriptName + "searchid\" class=\"searchdivs\" style=\" \">\n"
                        + "  \n"
                        + " \n"
                        + "  <form  id=\"" + scriptName + "Stockintakeviewform\" method=\"post\"  class=\"right " + ((isNotBlank(getParamRaw(request, "autosubmit"))) ? "autosubmit" : "") + " \"  xslt=\"StockIntakeView.xsl\" target=\"" + scriptName + "datatarget\">\n");
                writeFilterFields(request, response);
                // The radio buttons send DateObject as DateRegistered (checked by default) or
                // DatePurchased. Mode 1 accepts only these two values.
                writeText(out, "    <p><span>Date Parameter To Use:</span>            \n"
                        + "       \n"
                        + " <input type=\"radio\" name=\"DateObject\" value=\"DateRegistered\"  checked    />\n"
                        + "Date Registered "
                        + "&nbsp;&nbsp;&nbsp;&nbsp;"
                        + "<input type=\"radio\" name=\"DateObject\" value=\"DatePurchased\"  />\n"
                        + "Date Supplied \n"
                        + "\t\t\n"
                        + "      </p>\n");
                writeDateRangeEmpty(request, response);
                // Uses the same 90,92 access codes as the location filter in mode 1.
                writeLocationPicker( out, session, scriptName, "90,92");
                writeText(out, "<label>" + session.getWarehouseLabel() + ":<select name=\"WareHouseID\" >"
                        + " <option value=''>Any</option>");
                // Only enabled warehouses are listed, which matches the WareHouseEnabled=1 filter
                // that mode 1 always adds.
                String whouQuery = "SELECT * FROM `warehouses` where `Enabled`=1 ";
                // users without access to all locations only see their own location's warehouses
                if (!checkModuleAccess( request, response, session, connection, "90,92", false)) {
                    // Without 90,92 module access, the list is limited to the session's own
                    // location.
                    whouQuery += " and `LocationID`='" + session.getLocationId() + "' ";
                }
                // The result set is read to the end and then closed before the select element is
                // finished.
                QueryResult whouRs = connection.executeQuery(whouQuery);
                while (whouRs.next()) {
                    writeText(out, "<option value='" + whouRs.getString("ID") + "'>" + whouRs.getString("Name") + "</option>");
                }
                whouRs.close();
                writeText(out, "</select>   </label>\n");
                // Each text field is refilled from the request so the form keeps its values across
                // a reload. isValidString tests the raw parameter, and the HTML-escaped value is
                // what gets written. For example, StockID=12 prefills 12, while an invalid or
                // missing value leaves the field empty.
                writeText(out, "  <label>StockIntake ID: <input name=\"ID\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw( request, "ID"))) {
                    writeText(out, getHtmlParam( request, "ID"));
                }
                writeText(out, "\" />  </label>\n"
                        + "  \n"
                        + "  <label>Stock ID: <input name=\"StockID\" type=\"text\"  value=\""); if (isValidString(getParamRaw( request, "StockID"))) {
                            writeText(out, getHtmlParam( request, "StockID"));
                        }
                        writeText(out, "\" />  </label>\n  <label>Batch/Ref-No: <input name=\"BatchRefNo\" type=\"text\"  value=\""); if (isValidString(getParamRaw( request, "BatchRefNo"))) {
                            writeText(out, getHtmlParam( request, "BatchRefNo"));
                        }
                        writeText(out, "\" />  </label>\n"
                        + "  <label>ProductID: <input name=\"ProductID\"  class=\"PopupControl\" popupclass=\"productpicker\" type=\"text\"  value=\"");
                        if (isValidString(getParamRaw( request, "ProductID"))) {
                            writeText(out, getHtmlParam( request, "ProductID"));
                        }
                        writeText(out, "\" />  </label>\n"
                        + "  <label>Product: <input name=\"Product\" type=\"text\"  value=\"");
                        if (isValidString(getParamRaw( request, "Product"))) {
                            writeText(out, getHtmlParam( request, "Product"));
                        }
                        writeText(out, "\" />  </label>\n"
                        + "  <label>SupplierID: <input name=\"SupplierID\" class=\"PopupControl\" popupclass=\"supplierpicker\"  type=\"text\"  value=\"");
                        if (isValidString(getParamRaw( request, "SupplierID"))) {
                            writeText(out, getHtmlParam( request, "SupplierID"));
                        }
                        writeText(out, "\" />  </label>\n"
                        + "  <label>Notes: <input name=\"Notes\" type=\"text\"  value=\"");
                        if (isValidString(getParamRaw( request, "Notes"))) {
                            writeText(out, getHtmlParam( request, "Notes"));
                        }
                        writeText(out, "\" />  </label>\n");
                        // The currency field appears only for multi-currency sessions. geturl2 is
                        // given Currency.jsp with the current Currency parameter and the id of the
                        // label span.
                        if (session.isMultiCurrency()) {
                            writeText(out, " <label>Currency: <span id=\"" + scriptName + "CurrencyLabel\" ></span><script>geturl2('Currency.jsp?ACurrency=  ");
                            if (isValidString(getParamRaw( request, "Currency"))) {
                                writeText(out, getHtmlParam( request, "Currency"));
                            }
                            writeText(out, " ','" + scriptName + "CurrencyLabel');</script>\n"
                                    + " </label>\n");
                        }
                        // The datatarget div is written after the form. It is the form's target
                        // and also the scope in which deletestockintake hides and shows links.
                        writeText(out, "                       \n"
                                + "    <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n"
                                + "  \n"
                                + "  </form>\n"
                                + "  </div>\n"
                                + "                     \n"
                                + "<div id=\"" + scriptName + "datatarget\" class=\"datatarget\"> </div>    \n");
                // The footer is written only in mode 0. Mode 1 ends with the closing data tag
                // instead.
                writeFooter(request, response,session,connection);
                break;
            }
            case 1: {
                // XML data
                String startDateFilter = getStartDate( request);
                String stopDateFilter = getStopDate( request);
                String officeLocationFilter = resolveLocationIdFor( request, response,  session, connection,"90,92");
                // The chosen currency mode later decides whether amounts are converted with
                // ToGCRate and how totals are grouped.
                int currencyType = getCurrencyMode(request);  //0 for g.c and 1 for other currencies
                currencyRateExpression(currencyType);
                String currencyFilter = "";
                String productFilter = "";
                String warehouseNameFilter = "";
                String dateField = "DateRegistered";
                // DateObject is checked against a whitelist. An unknown value such as "Foo" leaves
                // dateField as DateRegistered, so the builder only ever receives one of the two
                // known column names.
                if (isNotBlank(getParamRaw( request, "DateObject"))) {
                    String requestedDateField = getHtmlParam( request, "DateObject");
                    if ("DateRegistered".equals(requestedDateField) || "DatePurchased".equals(requestedDateField)) {
                        dateField = requestedDateField;
                    }
                }

                // Each filter uses the same pattern as the form: the raw parameter is tested with
                // isValidString, and the HTML-escaped value is used. An invalid or missing
                // parameter becomes an empty string, which is then kept out of the map.
                String idFilter = isValidString(getParamRaw( request, "ID")) 
                        ? getHtmlParam( request, "ID")
                        : "";
                
                String stockIdFilter = isValidString(getParamRaw( request, "StockID")) 
                        ? getHtmlParam( request, "StockID")
                        : "";

                String supplierIdFilter = isValidString(getParamRaw( request, "SupplierID")) 
                        ? getHtmlParam( request, "SupplierID")
                        : "";

                String productNameFilter = isValidString(getParamRaw( request, "Product")) 
                        ? getHtmlParam( request, "Product")
                        : "";

                String productIdFilter = isValidString(getParamRaw( request, "ProductID")) 
                        ? getHtmlParam( request, "ProductID")
                        : "";
                        
                String warehouseFilter = isValidString(getParamRaw( request, "WareHouse")) 
                        ? getHtmlParam( request, "WareHouse")
                        : "";
                        
                String warehouseIdFilter = isValidString(getParamRaw( request, "WareHouseID")) 
                        ? getHtmlParam( request, "WareHouseID")
                        : "";

                String currencyIdFilter = isValidString(getParamRaw( request, "Currency")) 
                        ? getHtmlParam( request, "Currency")
                        : "";

                String notesFilter = isValidString(getParamRaw( request, "Notes")) 
                        ? getHtmlParam( request, "Notes")
                        : "";

                String batchRefFilter = isValidString(getParamRaw( request, "BatchRefNo")) 
                        ? getHtmlParam( request, "BatchRefNo")
                        : "";

                // Only non-blank filters are added as keys, so a missing key means no restriction
                // on that field.
                Map<String, String> filterMap = new HashMap<String, String>();

                if (isNotBlank(idFilter)) {
                    filterMap.put("ID", idFilter);
                }
                if (isNotBlank(stockIdFilter)) {
                    filterMap.put("StockID", stockIdFilter);
                }
                if (isNotBlank(supplierIdFilter)) {
                    filterMap.put("SupplierID", supplierIdFilter);
                }

                // The location comes from resolveLocationIdFor with 90,92, so it depends on the
                // user's access as well as the request.
                if (isNotBlank(officeLocationFilter)) {
                    filterMap.put("LocationID", officeLocationFilter);
                }
                if (isNotBlank(productIdFilter)) {
                    filterMap.put("ProductID", productIdFilter);
                }
                if (isNotBlank(productNameFilter)) {
                    filterMap.put("Product", productNameFilter);
                }
                if (isNotBlank(warehouseFilter)) {
                    filterMap.put("WareHouse", warehouseFilter);
                }
                if (isNotBlank(warehouseIdFilter)) {
                    filterMap.put("WareHouseID", warehouseIdFilter);
                }
                // WareHouseEnabled is added unconditionally, so rows from disabled warehouses are
                // filtered by the builder even when no warehouse was chosen.
                filterMap.put("WareHouseEnabled", "1");

                if (isNotBlank(notesFilter)) {
                    filterMap.put("Notes", notesFilter);
                }
                if (isNotBlank(batchRefFilter)) {
                    filterMap.put("BatchRefNo", batchRefFilter);
                }

                if (isNotBlank(currencyIdFilter)) {
                    filterMap.put("Currency", currencyIdFilter + "");
                }

                if (isNotBlank(startDateFilter)) {
                    filterMap.put("startDate", startDateFilter);
                }
                if (isNotBlank(stopDateFilter)) {
                    filterMap.put("stopDate", stopDateFilter);
                }

                // dateField starts as DateRegistered and can only be replaced by a whitelisted
                // value, so DateObject is always put into the map.
                if (isNotBlank(dateField)) {
                    filterMap.put("DateObject", dateField);
                }
                // The page navigation provides the selected columns and the LIMIT clause. The same
                // dataQuery, limit included, is passed to buildRecordNavigation below.
                final QueryBuilder queryOptions = buildPageNavigation( request, session);
                String queryTemplate = "SELECT " + queryOptions.getColumns() + SqlBuilder.buildStockIntakeQuery(session.getSettingOr0("StockIntakeEditLimit"), filterMap);
                String dataQuery = queryTemplate + " " + queryOptions.limit;
                QueryResult dataResult = connection.executeQuery(dataQuery);
                // rowNumber numbers the Result elements from 1 and becomes the Total Stock Intakes
                // value. Because the limit is applied, it counts only the rows on this page.
                int rowNumber = 0;
                boolean showFinancials = false;
                if (hasModuleAccess( request, response, session, connection, "243", false)) {
                    showFinancials = true;
                }
                writeText(out, " <data>\n");
                writeText(out, buildRecordNavigation(session, connection, queryOptions, dataQuery));
                // MO and CanPrice are written once, ahead of all Result elements.
                writeText(out, "<MO>" + session.getMultiOfficeLocation() + "</MO>");
                writeText(out, "<CanPrice>" + (showFinancials ? 1 : 0) + "</CanPrice>");
                // isEditable is set again for every row in the loop, so one row's value never
                // carries over to the next.
                boolean canEditIntake = false;
                boolean isEditable = false;

                if (session.hasAccess("184")) {
                    canEditIntake = true;
                }
                // quantity and amount sums per currency
                Map<Integer, CurrencyTotals> totalsMap = new HashMap<>();
                

                while (dataResult.next()) {
                    rowNumber++;
                    
                    // CanEdit is 1 only when the user has access 184 and the row's Editable column
                    // is 1. For example, access 184 with Editable 0 gives 0.
                    if (canEditIntake == true && dataResult.getInt("Editable") == 1) {
                        isEditable = true;
                    } else {
                        isEditable = false;
                    }
                    // Opens the Result element without closing it. The price attributes and then
                    // the remaining details are added by later writes, which end with "/>". The
                    // closing write also builds DateRegistered from the date and time columns
                    // joined by a space.
                    writeText(out, "<Result SN=\"" + (rowNumber) + "\"\n"
                            + "ID=\"" + dataResult.getString("ID") + "\" \n"
                            + "isProduction=\"" + dataResult.getInt("isProduction") + "" + "\" \n"
                            + "DatePurchased=\"" + formatDateDefault(dataResult.getString("DatePurchased") ) + "\" \n"
                            + "StockID=\"" + dataResult.getString("StockID") + "\" \n"
                            + "SupplierID=\"" + dataResult.getString("SupplierID") + "\" \n"
                            + "Supplier=\"" + escapeStoredText(dataResult.getString("Supplier")) + "\" \n"
                            + "SupplierName=\"" + escapeStoredText(dataResult.getString("SupplierName")) + "\" \n"
                            + "Product=\"" + escapeStoredText(dataResult.getString("Product")) + "\" \n"
                            + "Measure=\" " + escapeStoredText(dataResult.getString("Measure")) + "\" \n"
                            + "ProductID=\"" + dataResult.getString("ProductID") + "\" \n"
                            + "Qty=\"" + formatNumberDigits(dataResult.getString("Qty"), 2) + "\" \n"
                            + "Notes=\"" + escapeStoredText(dataResult.getString("Notes")) + "\" \n");
                    // Without access 243, UnitCostPrice, Amount and Currency are left out of each
                    // Result, and no currency sums are collected.
                    if (showFinancials == true) {
                        // These defaults apply in the original-currency mode: a rate of 1 leaves
                        // amounts as they are, and the currency id is replaced by the row's own.
                        int currencyId = 0;
                        float targetRate = 1;
                        switch (currencyType) {
                            case 1:
                                // Converted mode multiplies by the row's ToGCRate and uses the
                                // absolute quantity for Amount. For example, price 10, Qty -3 and
                                // rate 2 give UnitCostPrice 20.00 and Amount 60.00, labelled with
                                // the session's currency entity.
                                writeText(out, "UnitCostPrice=\"" + formatDoubleDigits(dataResult.getDoubleValue("UnitCostPrice") * dataResult.getFloatValue("ToGCRate"), 2) + "\" \n"
                                        + "Amount=\"" + formatDoubleDigits(dataResult.getDoubleValue("UnitCostPrice") * absDouble(dataResult.getDoubleValue("Qty")) * dataResult.getFloatValue("ToGCRate"), 2) + "\" \n"
                                        +"Currency=\""+session.getCurrencyHtmlEntity()+"\" \n");
                                // The rate is kept so the amount sum below is converted too.
                                // currencyId stays 0, so all rows share one total.
                                targetRate = dataResult.getFloatValue("ToGCRate");
                                break;
                            default:
                                // Original-currency mode prints the stored price and price ×
                                // |Qty|, labelled with the row's own currency. For example, 10 ×
                                // |-3| gives 30.00.
                                writeText(out, "UnitCostPrice=\"" + formatNumberDigits(dataResult.getString("UnitCostPrice"), 2) + "\" \n"
                                        + "Amount=\"" + formatDoubleDigits(dataResult.getDoubleValue("UnitCostPrice") * absDouble(dataResult.getDoubleValue("Qty")), 2) + "\" \n"
                                        + "Currency=\"" + session.getCurrencyEntity(dataResult.getInt("Currency"))+ "\" \n"); 
                                // In this mode each row's sums go to the bucket for its own
                                // currency.
                                currencyId = dataResult.getInt("Currency");
                                break;
                        }
                         // A bucket is created the first time its currency id is seen.
                         CurrencyTotals totals = totalsMap.get(currencyId);
                        if (totals == null) {
                            totals = new CurrencyTotals(currencyId);
                            totalsMap.put(currencyId, totals);
                        }
                        // Slot 1 receives the signed quantity, while slot 2 receives price × |Qty|
                        // × targetRate. For example, Qty -3 at price 10 with rate 1 adds -3 to
                        // slot 1 and 30 to slot 2. Both slots are read back with get(1) and get(2)
                        // when the totals are written.
                        totals.addAmount(1, dataResult.getDoubleValue("Qty"));
                        totals.addAmount(2, dataResult.getDoubleValue("UnitCostPrice") * absDouble(dataResult.getDoubleValue("Qty"))*targetRate);
                        
                    }
                    // remaining details
                    writeText(out, "" + "BatchRefNo=\"" + escapeStoredText(dataResult.getString("BatchRefNo")) + "\" \n"
                            + "WareHouse=\"" + escapeStoredText(dataResult.getString("WareHouse")) + "\" \n"
                            + "OfficeLocation=\"" + escapeStoredText(dataResult.getString("OfficeLocation")) + "\" \n"
                            + "DateRegistered=\""+ formatDateTimeAmPmDefault(dataResult.getString("DateRegistered") +" "+ dataResult.getString("DateRegistered_"))+"\" \n"
                            + "CanEdit=\"" + ((isEditable) ? 1 : 0) + "\"\n"
                            + "UserID=\"" + dataResult.getString("UserID") + " : " + escapeXml(session.getStaffName(dataResult.getInt("UserID"))) + "\" \n"
                            + "/>\t");
                }
                // The result set is closed before the totals are written.
                dataResult.close();
                // The count total is written whatever the access level, with an empty Currency
                // attribute. An empty page gives Value 0.
                writeText(out, "<Totals Currency=\"\" Name=\"Total Stock Intakes\" Value=\"" + formatLong(rowNumber) + "\"/>");
                if(showFinancials==true){
                 // The buckets are visited in HashMap order, so the currency order in the output
                 // is not fixed. Each bucket writes a Sum (Qty) element with no currency and a Sum
                 // (Amount) element labelled with its currency, and is then reset.
                 totalsMap.forEach((k, v) -> {
             writeText(out, "<Totals    Name=\"Sum (Qty)\" Value=\"" + formatDoubleDigits(v.get(1), 2) + "\" />\n"
                  + "<Totals    Name=\"Sum (Amount)\" "+" Currency=\"" + session.getCurrencyEntity(v.getCurrencyId())+" \""+" Value=\"" + formatDoubleDigits(v.get(2), 2) + "\"/> \n"
                    
             );
             v.reset();
             v=null;
             });
                totalsMap.clear();totalsMap=null;
                }
                // The closing data tag is written even when no rows matched, so the reply stays a
                // complete data element.
                writeText(out, "        </data>\n");
                break;
            }
        }

    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Whou_View";
    }

}
