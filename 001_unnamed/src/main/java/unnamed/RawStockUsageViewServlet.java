/*
 * Renders the raw material stock usage page and answers its data requests as XML, choosing between
 * the two by the outputMode request attribute. Mode 0 writes the search form, whose inputs echo
 * submitted values through escapeAttribute, plus a client script that posts a deletion and
 * resubmits the form to refresh the list. Mode 1 reads the same parameters, builds a filter map
 * for SqlBuilder.rawMaterialUsageQuery, and runs it with the QueryBuilder's columns and limit. It
 * then streams one Result element per row followed by Totals. Price attributes and per-currency
 * sums appear only when the price permission check passes; otherwise a quantity total is written
 * instead.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "RawM_StockUsageView", urlPatterns = {"/RawM_StockUsageView", "/RawM_StockUsageView.jsp", "/RawM_StockUsageView.php"})
public class RawStockUsageViewServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void writePage(HttpServletRequest request, HttpServletResponse response
            , DatabaseConnection connection, UserSession session) {

        String pageId = "";
        // ppx prefixes every element id written below; the delete script and the form refer to the
        // same prefixed ids ("datatarget", "RawMaterialStockusageviewform"), so any rename must
        // change both.
        String ppx = getElementPrefix(request);

        PrintWriter writer = response.getWriter();

        //WRITE HEADER & MENU
        writeHeaderSection(request, response);
        writeScripts(request, response, session, connection);

        // Checked only after the header and scripts have been written, with the same code list as
        // RawStockUsageViewQueryServlet.
        hasAccess(request, response, session, connection, "128,129", true);
        // The outputMode attribute must be set on the request; a null attribute makes toString
        // throw NullPointerException. Mode 0 renders the page, mode 1 the XML data, and any other
        // value writes nothing more.
        switch (parseOutputMode(request.getAttribute("outputMode").toString())) {
            // Writes the page: delete script, title, search form and an empty datatarget div that
            // the form targets. The deleterawmusage script hides every link inside datatarget
            // while its post to RawM_StockUsageDel.jsp is pending, then shows them again. It reads
            // Status and Msg from the reply element of the XML answer, and on Status "1" resubmits
            // the search form through formit so the list redraws.
            case 0:
                //STEP 1 & 2 ...WRITE AUXILLIARY UI (LEFT PANEL) CONTENT & WORKING AREA CONTENT
                writeSupportSection(request, response); //WRITE AUXILLIARY UI (LEFT PANEL) CONTENT 
                //WRITE WORKAREA CONTENT
                writeContent(request, response, session, connection);

                //DELETE OPERATION
                writeText(writer, " <script type=\"text/javascript\">\n"
                        + " function deleterawmusage(id)\n"
                        + "\t {\n"
                        + "\t$('a',$('#" + ppx + "datatarget')).each(function (){$(this).hide()}); \n"
                        + "\t\n"
                        + "\t obj={\tID:id };\n"
                        + "\t\t\t \n"
                        + "\t$.post(\"RawM_StockUsageDel.jsp\", obj,\n"
                        + "\t\t  function(data)\n"
                        + "\t\t  {\n"
                        + "\t\t\t\n"
                        + "\t\t\t//enable buttons controls\n"
                        + "\t\t\t$('a',$('#" + ppx + "datatarget')).each(function (){$(this).show()}); \n"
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
                        + "                                 {  alert(\"Specified RawMaterial Usage Deleted.\\n Refreshing the List!\");formit('" + ppx + "RawMaterialStockusageviewform'); \n"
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
                        + " </script>\n");

                //PAGE TITLE		
                writeText(writer, " <h1  class=\"redcolor underline\">Raw Materials Stock::: View RawMaterials Usage</h1>\n");


                //WRITE THE MAIN DATA SEARCH PANEL
                writeSearchForm(request, response, session);

                //WRITE SEARCH TOGGLE
                writeSearchToggle(request, response, session);

                //FORM
                writeText(writer, "" +
                        " <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + ppx + "searchid','" + ppx + "minusa')\"><span >SEARCH </span><img  id=\"" + ppx + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n" + "\t\t\t<div id=\"" + ppx + "searchid\" class=\"searchdivs\" style=\"\">\n" + "<form id=\"" + ppx + "RawMaterialStockusageviewform\" method=\"post\" class=\"right " + (hasText(getParameter(request, "autosubmit")) ? "autosubmit" : "") + "\" target=\"" + ppx + "datatarget\" xslt=\"RawM_StockUsageView.xsl\">\n"
                        + "");
                // Written right after the opening form tag, inside the form. That tag carries the
                // autosubmit class only when the autosubmit parameter has text, and its xslt
                // attribute names RawM_StockUsageView.xsl.
                writeFormScript(request, response);
                writeDateRangeEmpty(request, response);

                //FORM FIELDS	
                writeLocationSelect(writer, session, ppx);

                // Each input repeats the submitted value, passed through escapeAttribute so a
                // quote cannot end the value attribute early; a missing parameter leaves it empty.
                // Example: Batch"1 is written as Batch&quot;1.
                writeText(writer, " <label>ID: <input name=\"ID\" type=\"text\"  value=\"");
                if (isPresent(getParameter(request, "ID")))
                    writeText(writer, escapeAttribute(getParameterValue(request, "ID")));
                writeText(writer, "\" />  </label>\n");

                writeText(writer, "  <label>Stock ID: <input name=\"StockID\" type=\"text\"  value=\"");
                if (isPresent(getParameter(request, "StockID")))
                    writeText(writer, escapeAttribute(getParameterValue(request, "StockID")));
                writeText(writer, "\" />  </label>\n" + "  <label>RawMaterialID: <input name=\"RawMaterialID\" type=\"text\"  value=\"");

                if (isPresent(getParameter(request, "RawMaterialID")))
                    writeText(writer, escapeAttribute(getParameterValue(request, "RawMaterialID")));
                writeText(writer, "\" />  </label>\n" + "  <label>Batch/Ref-No: <input name=\"BatchRefNo\" type=\"text\"  value=\"");

                if (isPresent(getParameter(request, "BatchRefNo")))
                    writeText(writer, escapeAttribute(getParameterValue(request, "BatchRefNo")));
                writeText(writer, "\" />  </label>\n"
                        + "  \n"
                        + "");

                // The Note column is labelled here as the raw material description; the warehouse
                // label comes from the session, as in the query page's column list.
                writeText(writer, "  <label>RawMaterial Description: <input name=\"Note\" type=\"text\"  value=\"");
                if (isPresent(getParameter(request, "Note")))
                    writeText(writer, escapeAttribute(getParameterValue(request, "Note")));
                writeText(writer, "\" />  </label>\n"
                        + "  <label>" + session.getWarehouseLabel() + ": <input name=\"WareHouse\" type=\"text\"  value=\"");
                if (isPresent(getParameter(request, "WareHouse")))
                    writeText(writer, escapeAttribute(getParameterValue(request, "WareHouse")));
                writeText(writer, "\" />  </label>\n"
                        + "  \n"
                        + "  <label>Qty: <input name=\"Qty\" type=\"text\"  value=\"");
                if (isPresent(getParameter(request, "Qty")))
                    writeText(writer, escapeAttribute(getParameterValue(request, "Qty")));
                writeText(writer, "\" />  </label>\n"
                        + "  \n"
                        + "");

                writeText(writer, "  \n"
                        + "  <label>UnitCostPrice: <input name=\"UnitCostPrice\" type=\"text\"  value=\"");


                if (isPresent(getParameter(request, "UnitCostPrice")))
                    writeText(writer, escapeAttribute(getParameterValue(request, "UnitCostPrice")));
                // The form has no Currency input, yet mode 1 still reads a Currency parameter.
                // Results load into the datatarget div the form targets.
                writeText(writer, "\" />  </label>\n "
                        + " \n"
                        + "  <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n  \n"
                        + "</form>\n"
                        + "</div>\n"
                        + " <div id=\"" + ppx + "datatarget\" class=\"datatarget\"> </div> \n");
                // The footer is written only in mode 0.
                writeFooter(request, response, session, connection);
                break;

            // Each filter is read only when isPresent reports the parameter, otherwise it stays
            // empty, and only values passing hasText enter the map, so blank filters add no key.
            case 1:
                //STEP 3 ...HANDLE DATA REQUEST
                String sDate = getStartDate(request);
                String eDate = getStopDate(request);
                String Locid = getLocationId(request, response, session, connection);
                // currencyMode selects the price branch below: 1 converts each row by its
                // ToGCRate, anything else keeps the row's own currency.
                int currencyMode = getCurrencyMode(request);
                currencyRateExpression(currencyMode);

                String datec = "";

                String StockID = "";
                String ID = "";
                String LocationID = "";
                String RawMaterialID = "";
                String WareHouse = "";
                String Note = "";
                String BatchRefNo = "";
                String Qty = "";
                String UnitCostPrice = "";
                String Currency = "";

                if (isPresent(getParameter(request, "ID")))
                    ID = getParameterValue(request, "ID");
                if (isPresent(getParameter(request, "StockID")))
                    StockID = getParameterValue(request, "StockID");
                if (isPresent(getParameter(request, "Currency")))
                    Currency = getParameterValue(request, "Currency");
                if (isPresent(getParameter(request, "RawMaterialID")))
                    RawMaterialID = getParameterValue(request, "RawMaterialID");
                if (isPresent(getParameter(request, "Note")))
                    Note = getParameterValue(request, "Note");
                if (isPresent(getParameter(request, "WareHouse")))
                    WareHouse = getParameterValue(request, "WareHouse");
                if (isPresent(getParameter(request, "Qty")))
                    Qty = getParameterValue(request, "Qty");
                //unit price
                if (isPresent(getParameter(request, "UnitCostPrice")))
                    UnitCostPrice = getParameterValue(request, "UnitCostPrice");
                //Batch/Ref-No
                if (isPresent(getParameter(request, "BatchRefNo")))
                    BatchRefNo = getParameterValue(request, "BatchRefNo");


                Map<String, String> params = new HashMap<>();

                // The ID field is sent under the key StockUsageID, not ID; the other keys match
                // their parameter names, with the dates as startDate and stopDate.
                if (hasText(ID)) params.put("StockUsageID", ID);
                if (hasText(StockID)) params.put("StockID", StockID);
                if (hasText(Locid)) params.put("LocationID", Locid);
                if (hasText(RawMaterialID)) params.put("RawMaterialID", RawMaterialID);

                if (hasText(WareHouse)) params.put("WareHouse", WareHouse);
                if (hasText(Note)) params.put("Note", Note);
                if (hasText(BatchRefNo)) params.put("BatchRefNo", BatchRefNo);

                if (hasText(Qty)) params.put("Qty", Qty);
                if (hasText(UnitCostPrice)) params.put("UnitCostPrice", UnitCostPrice);
                if (hasText(Currency)) params.put("Currency", Currency + "");

                if (hasText(sDate)) params.put("startDate", sDate);
                if (hasText(eDate)) params.put("stopDate", eDate);
                // orderby is always "1", as in RawStockUsageViewQueryServlet.
                params.put("orderby", "1");


                QueryBuilder qb = buildQueryBuilder(request, session);
                // The QueryBuilder's select columns sit between "SELECT " and the builder output,
                // and its limit is appended to form sql2, which is also the text handed to
                // buildRecordNavigation.
                String sql = "SELECT " + qb.getSelectColumns() + SqlBuilder.rawMaterialUsageQuery(session.getSetting("StockIntakeEditLimit"), params);

                String sql2 = sql + " " + qb.limit;


                QueryResult rs = connection.executeQuery(sql2);

                //COUNTERS & PERMISSIONS
                int ni = 0, ri = 0;
                double ts = 0;
                // canprice becomes 1 only when hasPermission accepts code "243"; it decides
                // whether price attributes and currency sums are written or the quantity total is.
                int canprice = 0;


                if (hasPermission(request, response, session, connection, "243", false)) {
                    canprice = 1;
                }

                String finalmsg = "";

                // Opens the data element; the navigation block, mode and CanPrice flag precede the
                // Result rows, and the element is closed after the totals.
                finalmsg += "<data>";

                finalmsg += buildRecordNavigation(session, connection, qb, sql2);

                finalmsg += "<MO>" + session.getMode() + "</MO>";
                finalmsg += "<CanPrice>" + canprice + "</CanPrice>";

                writeText(writer, finalmsg);
                int jo = 0;
                int cedit = 0;

                // cedit is the page-level edit flag; a row is marked editable only when this is 1
                // and the row's Editable column is also 1.
                if (hasAccess(request, response, session, connection, "128", false)) {
                    cedit = 1;
                }
                // Sums amounts per bucket key: the row's Currency id in the default mode, and 0
                // for every row when currencyMode is 1.
                Map<Integer, CurrencyTotals> currencyTotals = new HashMap<Integer, CurrencyTotals>();

                //build records
                while (rs.next()) {
                    if (ri == 1) {
                        ri = 0;
                    } else {
                        ri = 1;
                    }
                    // ni numbers the rows from 1 for the SN attribute and ends as the record
                    // count; ts totals Qty across every row, including rows shown without prices.
                    ni += 1;

                    int edit = 0;
                    ts += rs.getDoubleValue("Qty");
                    if (cedit == 1 && rs.getInt("Editable") == 1) {
                        edit = 1;
                    }
                    // The Result tag is left open here so the optional price attributes can
                    // follow; it is closed at the end of the loop. DateTime joins the date and
                    // time columns with a space before formatting.
                    writeText(writer, "<Result SN=\"" + ni + "\"\n" + "ID=\"" + rs.getString("ID") + "\" \n" + "StockID=\"" + rs.getString("StockID") + "\" \n" + "DateTime=\"" + formatDateTime(rs.getString("DateTime") + " " + rs.getString("DateTime_")) + "\" \n" + "RawMaterialID=\"" + rs.getString("RawMaterialID") + "\" \n" + "Measure=\" " + escapeStoredText(rs.getString("Measure")) + "\" \n" + "Note=\"" + escapeStoredText(rs.getString("Note")) + "\" \n" + "Qty=\"" + formatNumber(rs.getString("Qty"), 2) + "\" \n" + "OfficeLocation=\"" + escapeStoredText(rs.getString("OfficeLocation")) + "\" \n" + "WareHouse=\"" + escapeStoredText(rs.getString("WareHouse")) + "\" \n" + "BatchRefNo=\"" + escapeStoredText(rs.getString("BatchRefNo")) + "\" \n" + "CanEdit=\"" + edit + "\"\n" + "");

                    if (canprice == 1) {
                        int cur = 0;
                        float rat = 1;
                        switch (currencyMode) {
                            // prices converted at the record's rate
                            case 1:
                                // Example: UnitCostPrice 2.5, Qty 4, ToGCRate 10 gives
                                // UnitCostPrice 25 and Amount 100, labelled with the session's
                                // base currency; rat keeps the rate so the bucket sum below
                                // matches.
                                writeText(writer, "Currency=\"" + session.getBaseCurrency() + " \" \n" + "UnitCostPrice=\"" + (formatMoney(rs.getDoubleValue("UnitCostPrice") * rs.getFloatValue("ToGCRate"), 2)) + "\" \n" + "Amount=\"" + (formatMoney(rs.getDoubleValue("UnitCostPrice") * rs.getDoubleValue("Qty") * rs.getFloatValue("ToGCRate"), 2)) + "\" \n" + "");
                                rat = rs.getFloatValue("ToGCRate");
                                break;


                            default:
                                // Values stay in the row's currency, so rat stays 1; with
                                // UnitCostPrice 2.5 and Qty 4 the Amount is 10, summed under that
                                // Currency id.
                                writeText(writer, "Currency=\"" + session.getCurrencyName(rs.getInt("Currency")) + " \" \n" + "UnitCostPrice=\"" + (formatNumber(rs.getString("UnitCostPrice"), 2)) + "\" \n" + "Amount=\"" + (formatMoney(rs.getDoubleValue("UnitCostPrice") * rs.getDoubleValue("Qty"), 2)) + "\" \n" + "");
                                cur = rs.getInt("Currency");
                                break;
                        }

                        CurrencyTotals ctotal = currencyTotals.get(cur);
                        if (ctotal == null) {
                            ctotal = new CurrencyTotals(cur);
                            currencyTotals.put(cur, ctotal);
                        }
                        // The amount is recomputed here rather than taken from the text written
                        // above, and accumulated in slot 2 of the bucket, which the totals loop
                        // reads back with get(2).
                        ctotal.add(2, rs.getDoubleValue("UnitCostPrice") * rs.getDoubleValue("Qty") * rat);
                    }
                    writeText(writer, "\n" + "/>\t");
                }

                // Rows are released before the totals, which need only the counters and buckets.
                rs.release();
                writeText(writer, "<Totals Currency=\"\" Name=\"Total Records\" Value=\"" + formatCount((double) ni) + "\"/>");
                // Without price permission the quantity total is written; with it, one Sum
                // (Amount) per currency bucket replaces it.
                if (canprice == 0) {
                    writeText(writer, "<Totals Currency=\"\" Name=\"Total Qty\" Value=\"" + formatAmount(ts, 2) + "\"/>");
                }
                if (canprice == 1) {
                    currencyTotals.forEach((ci, ctotal) -> {
                        // Each bucket is named by getCurrencyName on its stored currency id, then
                        // reset after its line is written.
                        writeText(writer, "<Totals " + "   Name=\"Sum (Amount)\"  Currency=\"" + session.getCurrencyName(ctotal.getCurrencyId()) + " \"" + " Value=\"" + formatAmount(ctotal.get(2), 2) + "\"/> \n");
                        ctotal.reset();
                        ctotal = null;
                    });
                    currencyTotals.clear();
                    currencyTotals = null;
                }
                // Closes the data element opened before the rows; mode 1 writes no footer.
                writeText(writer, "</data>");
                break;

            default:
                break;
        }
    }

    // Escapes the five characters special in HTML attributes: ampersand, less-than, greater-than,
    // double and single quote; other characters pass through, and null is returned as null.
    // Example: a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. Each character is handled once, so an
    // ampersand produced by an escape is never escaped again.
    protected String escapeAttribute(String value) {
        if (value == null) return value;
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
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

    @Override
    public String getServletInfo() {
        return "Servlet/Page RawM_StockUsageView";
    }
}
