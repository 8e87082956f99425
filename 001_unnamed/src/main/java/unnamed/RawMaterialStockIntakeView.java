/*
 * Serves the raw material stock intake listing in one of two output modes, chosen from the
 * request's outputMode attribute. Mode 0 writes the HTML page: toolbar, an inline delete script,
 * and a search form whose results are posted into an empty data target div. Mode 1 reads the same
 * form fields into a filter map and has SqlBuilder.stockIntakeQuery build the select. It then
 * pages that select through a QueryBuilder and streams Result rows and Totals elements as XML.
 * Header writing, page setup and the access checks run before either mode, and price attributes
 * and sums are only written when the price permission check passes.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "RawM_StockIntakeView", urlPatterns = { "/RawM_StockIntakeView", "/RawM_StockIntakeView.jsp", "/RawM_StockIntakeView.php" })
public class RawMaterialStockIntakeView extends BaseServlet {

    @Override
    @SneakyThrows
    public void process(HttpServletRequest request, HttpServletResponse response,
            DatabaseConnection connection, UserSession session) {

        QueryResult res = null;
        String strSQL = "";
        String pagePrefix = getPagePrefix(request);

        PrintWriter pw = response.getWriter();
        writeHeader(request, response);
        initPage(request, response, session, connection);
        // The second set of codes is checked only when the first check returns false, so a caller
        // holding either set reaches the page body.
        if (!checkAccess(request, response, session, connection, "124,126", true, false)) {
            checkAccess(request, response, session, connection, "125,127", true);
        }

        // The request must carry an outputMode attribute, since toString on a missing one throws
        // NullPointerException; a mode other than 0 or 1 writes nothing after the header and
        // access checks.
        switch (parseOutputMode(request.getAttribute("outputMode").toString())) {
            case 0:
                //Build Report Output
                writeStyles(request, response);

                // The delete script written after the toolbar hides every link inside the data
                // target while its post is pending and shows them again on reply. On Status 1 it
                // resubmits the search form by its prefixed id, so the form id written below must
                // keep that exact name.
                writeToolbar(request, response, session, connection);

                //###########################################################
                //### CLIENT-SIDE FUNCTION THAT DELETES A RAW MATERIAL
                //### STOCK INTAKE VIA AJAX AND REFRESHES THE LIST
                //###########################################################
                write(pw, " <script type=\"text/javascript\">\n"
                        + " function deleterawmstockintake(id)\n"
                        + "\t {\n"
                        + "\t$('a',$('#" + pagePrefix + "datatarget')).each(function (){$(this).hide()}); \n"
                        + "\t\n"
                        + "\t obj={\tID:id };\n"
                        + "\t\t\t \n"
                        + "\t$.post(\"RawM_StockIntakeDel.jsp\", obj,\n"
                        + "\t\t  function(data)\n"
                        + "\t\t  {\n"
                        + "\t\t\t\n"
                        + "\t\t\t//enable buttons controls\n"
                        + "\t\t\t$('a',$('#" + pagePrefix + "datatarget')).each(function (){$(this).show()}); \n"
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
                        + "showErrorAlert(\"Error Occured:\\n\"+root.getAttribute('Msg'));\n"
                        + "return;\n"
                        + "\t\t\t\t}\n"
                        + "                              else \n"
                        + "                                 {  alert(\"Specified RawMaterial Intake Item Deleted.\\n Refreshing the List!\");formit('" + pagePrefix + "RawMaterialStockintakeviewform'); \n"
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
                        + "\t  }\n" + " </script>\n");
                //####################### 



                write(pw, "  <h1  class=\"redcolor underline\">RawMaterial <span class=\"hideonprint\">Stock:::</span> View Raw Material Intakes</h1>\n");

                writeHeading(request, response, session);

                writeFilters(request, response, session);

                // The form posts into the prefixed datatarget div and names an XSLT stylesheet for
                // the reply; it gets the autosubmit class only when the autosubmit parameter has a
                // value.
                write(pw, "  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + pagePrefix + "searchid','" + pagePrefix + "minusa')\"><span >SEARCH</span><img  id=\"" + pagePrefix + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
                        + "            <div id=\"" + pagePrefix + "searchid\" class=\"searchdivs\" style=\" \">\n"
                        + "  \n"

                        + " \n"
                        + "  <form id=\"" + pagePrefix + "RawMaterialStockintakeviewform\" method=\"post\"  class=\"right " + (hasValue(getRawParam(request, "autosubmit")) ? "autosubmit" : "") + "\"  xslt=\"RawM_StockIntakeView.xsl\" target=\"" + pagePrefix + "datatarget\">\n");

                writeSearchFields(request, response);

                // DateRegistered is checked by default, matching the default that mode 1 uses when
                // DateObject is empty.
                write(pw, "    <p><span>Date Parameter To Use:</span>            \n       \n <input type=\"radio\" name=\"DateObject\" value=\"DateRegistered\"  checked    />\nDate Registered &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"DatePurchased\"  />\nDate Supplied \n\t\t\n      </p>\n");

                writeDateRangeEmpty(request, response);


                // The location choices use the same permission codes that mode 1 passes to
                // getLocationIds, so the form offers the locations the query will accept.
                writeLocationSelect(pw, session, pagePrefix, "124,126");

                // Each text input echoes the value from the previous submission: presence is
                // tested on the raw parameter, but the text written comes from getParam. The same
                // pattern repeats for every field below.
                write(pw, "  <label>RawMaterial StockIntake ID: <input name=\"ID\" type=\"text\"  value=\"");
                if (isPresent(getRawParam(request, "ID"))) {
                    write(pw, getParam(request, "ID"));
                }

                write(pw, "\" />  </label>\n  \n  <label>RawMaterial Stock ID: <input name=\"StockID\" type=\"text\"  value=\"");
                if (isPresent(getRawParam(request, "StockID"))) {
                    write(pw, getParam(request, "StockID"));
                }

                write(pw, "\" />  </label>\n  <label>Batch/Ref-No: <input name=\"BatchRefNo\" type=\"text\"  value=\"");
                if (isPresent(getRawParam(request, "BatchRefNo"))) {
                    write(pw, getParam(request, "BatchRefNo"));
                }

                // The label text comes from the session while the field name stays WareHouse, so
                // renaming the label does not change what mode 1 reads.
                write(pw, "\" />  </label>\n  <label>" + session.getWarehouseLabel() + ": <input name=\"WareHouse\" type=\"text\"  value=\"");
                if (isPresent(getRawParam(request, "WareHouse"))) {
                    write(pw, getParam(request, "WareHouse"));
                }

                write(pw, "\" />  </label>\n  <label>RawMaterial: <input name=\"RawMaterial\" type=\"text\"  value=\"");
                if (isPresent(getRawParam(request, "RawMaterial"))) {
                    write(pw, getParam(request, "RawMaterial"));
                }

                write(pw, "\" />  </label>\n  <label>SupplierID: <input name=\"SupplierID\" class=\"PopupControl\" popupclass=\"supplierpicker\"  type=\"text\"  value=\"");
                if (isPresent(getRawParam(request, "SupplierID"))) {
                    write(pw, getParam(request, "SupplierID"));
                }

                write(pw, "\" />  </label>\n");


                // The currency picker appears only for multi-currency sessions; its script loads
                // Currency.jsp with the current code into the CurrencyLabel span.
                if (session.isMultiCurrency()) {
                    //write currency select
                    write(pw, " <label>Currency: <span id=\"" + pagePrefix + "CurrencyLabel\" ></span><script>geturl2('Currency.jsp?ACurrency=  ");
                    if (isPresent(getRawParam(request, "Currency"))) {
                        write(pw, getParam(request, "Currency"));
                    }

                    write(pw, " ','" + pagePrefix + "CurrencyLabel');</script>\n");
                    write(pw, " </label>\n");
                }

                // The empty datatarget div written here is the element the form targets and the
                // delete script searches for links.
                write(pw, "                       \n    <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n  \n  </form>\n  </div>\n                     \n<div id=\"" + pagePrefix + "datatarget\" class=\"datatarget\"> </div>    \n");


                writeFooter(request, response, session, connection);

                //page case 0 ends here
                break;
            // Returns the XML data for the form post; every value read here comes from the fields
            // written by mode 0.
            case 1:
                //Return XML
                String startDate = getStartDate(request);
                String stopDate = getStopDate(request);
                String locids = getLocationIds(request, response, session, connection, "124,126");
                // Mode 1 later converts each row to the base currency through ToGCRate, while any
                // other mode keeps each row in its own currency.
                int currencyMode = getCurrencyMode(request);
                currencyRateExpression(currencyMode);
                String warehouse = "";
                String rawmaterial = "";
                String currcode = "";
                String _ID = "";
                String _StockID = "";
                String _BatchRefNo = "";
                String _SupplierID = "";
                // Starts as DateRegistered and is replaced only when DateObject has a value, so a
                // missing radio choice still filters by registration date.
                String dateParam = "DateRegistered";
                if (hasValue(getRawParam(request, "DateObject"))) {
                    dateParam = getParam(request, "DateObject");
                }
                if (isPresent(getRawParam(request, "ID"))) {
                    _ID = getParam(request, "ID");
                }

                if (isPresent(getRawParam(request, "StockID"))) {
                    _StockID = getParam(request, "StockID");
                }

                if (isPresent(getRawParam(request, "SupplierID"))) {
                    _SupplierID = getParam(request, "SupplierID");
                }

                // RawMaterial is read through getHtmlParamRaw and WareHouse through getSqlParam,
                // unlike the other filters, which use getParam.
                if (isPresent(getRawParam(request, "RawMaterial"))) {
                    rawmaterial = getHtmlParamRaw(request, "RawMaterial");
                }

                if (isPresent(getRawParam(request, "WareHouse"))) {
                    warehouse = getSqlParam(request, "WareHouse");
                }

                if (isPresent(getRawParam(request, "Currency"))) {
                    currcode = getParam(request, "Currency");
                }

                if (isPresent(getRawParam(request, "BatchRefNo"))) {
                    _BatchRefNo = getParam(request, "BatchRefNo");
                }

                // Only filters with a value are put in the map, so stockIntakeQuery sees an absent
                // key rather than an empty string for any field left blank.
                Map params = new HashMap();
                if (hasValue(_ID)) {
                    params.put("ID", _ID);
                }
                if (hasValue(_StockID)) {
                    params.put("StockID", _StockID);
                }
                if (hasValue(_SupplierID)) {
                    params.put("SupplierID", _SupplierID);
                }
                if (hasValue(locids)) {
                    params.put("LocationID", locids);
                }

                if (hasValue(rawmaterial)) {
                    params.put("RawMaterial", rawmaterial);
                }
                if (hasValue(warehouse)) {
                    params.put("WareHouse", warehouse);
                }
                if (hasValue(_BatchRefNo)) {
                    params.put("BatchRefNo", _BatchRefNo);
                }
                if (hasValue(currcode)) {
                    params.put("Currency", currcode + "");
                }
                if (hasValue(startDate)) {
                    params.put("startDate", startDate);
                }
                if (hasValue(stopDate)) {
                    params.put("stopDate", stopDate);
                }


                if (hasValue(dateParam)) {
                    params.put("DateObject", dateParam);
                }

                // The order matters: the builder's select prefix must follow SELECT directly and
                // its limit clause must end the statement. The query body must also supply every
                // column read below, including Editable, ToGCRate and DateRegistered_.
                strSQL = "SELECT ";
                QueryBuilder qb = createQueryBuilder(request, session);
                strSQL += qb.getSelectPrefix();

                strSQL += SqlBuilder.stockIntakeQuery(session.getSetting("StockIntakeEditLimit"), params);

                strSQL += " " + qb.limit;

                res = connection.executeQuery(strSQL);
                try {

                //Generate XML FromDB
                int r = 0;

                Map<Integer, CurrencyTotals> map;
                CurrencyTotals entry;
                boolean _CanPrice = false;
                // Price attributes, the Currency attribute and every per-currency sum depend on
                // this single permission result.
                if (hasPermission(request, response, session, connection, "243", false)) {
                    _CanPrice = true;
                }

                // Record navigation is built from the same builder and SQL text as the query, so
                // its paging matches the rows written below.
                write(pw, " <data>\n"
                        + buildRecordNavigation(session, connection, qb, strSQL)
                        + "<MO>" + session.getMode() + "</MO>"
                        + "<CanPrice>" + ((_CanPrice) ? 1 : 0) + "</CanPrice>");

                int editable = 0;
                boolean canEdit = false;
                // A row's CanEdit is 1 only when this page-level check passes and that row's
                // Editable column is 1. For example, editable 1 with a row Editable of 0 gives
                // CanEdit 0.
                if (checkAccess(request, response, session, connection, "124,125", false)) {
                    editable = 1;
                }
                map = new HashMap<Integer, CurrencyTotals>();
                // r counts the rows written, giving SN values 1, 2, 3 and the Total Records count
                // after the loop.
                while (res.next()) {
                    r++;
                    if (editable == 1 && res.getInt("Editable") == 1) {
                        canEdit = true;
                    } else {
                        canEdit = false;
                    }
                    write(pw, "<Result SN=\"" + (r) + "\"\n"
                            + "ID=\"" + res.getString("ID") + "\" \n"
                            + "DatePurchased=\"" + formatDate(res.getString("DatePurchased")) + "\" \n"
                            + "StockID=\"" + res.getString("StockID") + "\" \n"
                            + "SupplierID=\"" + res.getString("SupplierID") + "\" \n"
                            + "Supplier=\"" + escapeStoredText(res.getString("Supplier")) + "\" \n"
                            + "SupplierName=\"" + escapeStoredText(res.getString("SupplierName")) + "\" \n"
                            + "RawMaterial=\"" + escapeStoredText(res.getString("RawMaterial")) + "\" \n"
                            + "Measure=\" " + escapeStoredText(res.getString("Measure")) + "\" \n"
                            + "Qty=\"" + formatNumber(res.getString("Qty"), 2) + "\" \n"
                            + "");
                    
                    // These defaults decide how totals are grouped. In mode 1, curr stays 0 and
                    // rate becomes ToGCRate, so every row adds converted amounts into one entry.
                    // Otherwise rate stays 1 and curr is the row currency, so each currency is
                    // summed unconverted. Example: qty 2 at 5.0 in currency 3 and qty 1 at 10.0 in
                    // currency 4 give two entries of 10 each by default. In mode 1 with rates 0.5
                    // and 2, they give one entry of 5 + 20 = 25.
                    int curr = 0;
                    float rate = 1;

                    if (_CanPrice) {
                        switch (currencyMode) {
                            case 1:
                                // can only be one type of currency now
                                write(pw, "UnitCostPrice=\"" + formatAmount(res.getDouble("UnitCostPrice") * res.getRate("ToGCRate"), 2) + "\" \n"
                                        + "Amount=\"" + formatAmount(res.getDouble("UnitCostPrice") * res.getDouble("Qty") * res.getRate("ToGCRate"), 2) + "\" \n"
                                        + "Currency=\"" + session.getBaseCurrency() + "\" \n");
                                rate=res.getRate("ToGCRate");
                                break;
                            default:
                                write(pw, "UnitCostPrice=\"" + formatNumber(res.getString("UnitCostPrice"), 2) + "\" \n"
                                        + "Amount=\"" + formatAmount(res.getDouble("UnitCostPrice") * res.getDouble("Qty"), 2) + "\" \n"
                                        + "Currency=\"" + session.getCurrencyCode(res.getInt("Currency")) + "\" \n");
                                curr = res.getInt("Currency");
                                break;
                        }

                        // An entry is created the first time a currency key appears and is reused
                        // for every later row with that key.
                        entry = map.get(curr);

                        if (entry == null) {
                            entry = new CurrencyTotals(curr);
                            map.put(curr, entry);
                        }

                        // Slot 1 accumulates quantity and slot 2 accumulates amount times the rate
                        // chosen above.
                        entry.add(1, res.getDouble("Qty"));
                        entry.add(2, res.getDouble("UnitCostPrice") * res.getDouble("Qty")*rate);


                    }
                    // Both writes produce a single Result element: the attributes from the first
                    // write, optional price attributes, then these, with the element closed at the
                    // end. DateRegistered joins the date and time columns before formatting.
                    write(pw, "BatchRefNo=\"" + escapeStoredText(res.getString("BatchRefNo")) + "\" \n"
                            + "WareHouse=\"" + escapeStoredText(res.getString("WareHouse")) + "\" \n"
                            + "OfficeLocation=\"" + escapeStoredText(res.getString("OfficeLocation")) + "\" \n"
                            + "DateRegistered=\"" + formatDateTime(res.getString("DateRegistered") + " " + res.getString("DateRegistered_")) + "\" \n"
                            + "CanEdit=\"" + ((canEdit == true) ? 1 : 0) + "\"\n"
                            + "UserID=\"" + res.getString("UserID") + "\" \n"
                            + "/>\t");

                }

                res.close();
                // The record count is written for every response, even when there are no rows or
                // no price permission.
                write(pw, "<Totals Currency=\"\" Name=\"Total Records\" Value=\"" + formatCount(r) + "\"/>");
                if (_CanPrice) {
                    // Each currency entry writes its quantity and amount sums, labelled with the
                    // code for its key; entries are reset and the map cleared once written.
                    map.forEach((key, totals) -> {
                        write(pw, "<Totals    Name=\"Sum (Qty)\" Value=\"" + formatTotal(totals.getTotal(1), 2) + "\" />\n"
                                + "<Totals    Name=\"Sum (Amount)\" "
                                + " Currency=\"" + session.getCurrencyCode(totals.getCurrency()) + " \""
                                + " Value=\"" + formatTotal(totals.getTotal(2), 2) + "\"/> \n");
                        totals.reset();

                    });

                    map.clear();

                }
                } finally {
                    // The finally block closes the result set even when writing a row throws,
                    // though the closing data tag is then not written.
                    res.close();
                }
                write(pw, "        </data>\n");
        }//end switch

    }//end process

    @Override
    public String getServletInfo() {
        return "Servlet/Page RawM_StockIntakeView";
    }
}
