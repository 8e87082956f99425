/*
 * Serves the general raw-material stock card in two output modes, chosen by parseMode on the
 * request's outputMode attribute. Mode 0 writes the HTML page with a search form that posts into
 * an empty div on the same page. Mode 1 answers that post with an XML data block. The filled
 * search fields become a filter map for SqlBuilder.stockRawMaterialQuery, and each returned stock
 * row is passed with the request's start and stop dates to computeBalanceTotals from
 * StockCardBase. Per-row quantities and running grand totals are written as Result and Totals
 * elements, and cost values are added only when hasPermission grants it.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "RawM_StockCardGeneral", urlPatterns = {"/RawM_StockCardGeneral", "/RawM_StockCardGeneral.jsp", "/RawM_StockCardGeneral.php"})
public class RawMStockCardGeneralServlet extends StockCardBase {

    // @SneakyThrows lets checked exceptions from the writer and the query calls propagate without
    // a throws clause. The menu and headers are written before the mode switch, so both modes emit
    // them.
    @Override
    @SneakyThrows
    public void writePage(HttpServletRequest request, HttpServletResponse response,
                          DatabaseConnection db,
                          UserSession user) {

        PrintWriter out;
        QueryResult qr = null;
        int permission_value = 0;
        int totalRecords = 0;

        String limitClause = "";

        Map m = null;
        String sql;
        // Element ids below are built by prefixing scriptName, so the toggle handler, the search
        // div, the minus image, the form target and the data div all have to use the same prefix
        // to find each other.
        String scriptName = getScriptName(request);

        out = response.getWriter();
        initHeaders(request, response);
        writeMenu(request, response, user, db);

        // The second checkPermission call, with its last argument true, runs only when the first
        // one returns false.
        boolean hasPer = checkPermission(request, response, user, db, "130", false);
        if (!hasPer) {
            hasPer = checkPermission(request, response, user, db, "131", true);
        }

        // request.getAttribute returns null when the attribute is unset, and calling toString on
        // null throws, so outputMode must be set before writePage runs. A mode other than 0 or 1
        // matches no case and writes nothing after the menu.
        switch (parseMode(request.getAttribute("outputMode").toString())) {
        case 0:
            setCacheHeaders(request, response);
            writeHeader(request, response, user, db);
            // Mode 0 builds the search page. The form's target names the data div written at the
            // end of this case.
            writeText(out,
                      "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span> General Raw Material Stock Card</h1>\n");
            writeSearchFields(request, response, user);
            writeSearchHeader(request, response, user);
            // The toggle call receives the search div id and the minus image id. Both are repeated
            // verbatim in the div and img markup, so changing one prefix means changing all of
            // them.
            writeText(out,
                      "  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" +
                      scriptName +
                      "searchid','" + scriptName + "minusa')\"><span >SEARCH</span><img  id=\"" +
                      scriptName + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n" +
                      "            <div id=\"" + scriptName +
                      "searchid\" class=\"searchdivs\" style=\" \">\n" + "  \n" +
                      " \n" + "  <form  method=\"post\"  class=\"right\"  xslt=\"RawM_StockCardGeneral.xsl\" target=\"" +
                      scriptName + "datatarget\">\n");
            writeSearchScripts(request, response);
            // This receives the same value that was given to the first permission check and to
            // getLocationFilter in mode 1.
            writeLocationSelect(out, user, scriptName, "130");
            writeText(out, "  <label>RawMaterial StockID: <input name=\"SID\" type=\"text\"  value=\"");
            // Each field echoes the value from the previous request. The raw parameter is tested
            // with isValidString and written through getHtmlParamRaw, so a value that fails the
            // test leaves the box empty.
            if (isValidString(getParamRaw(request, "SID"))) {
                writeText(out, getHtmlParamRaw(request, "SID"));
            }
            writeText(out, "\" />  </label>\n");
            writeText(out,
                      "  <label>" +
                      user.getWarehouseLabel() +
                      ": <input name=\"WareHouse\" type=\"text\"  value=\"");
            if (isValidString(getParamRaw(request, "WareHouse"))) {
                writeText(out, getHtmlParamRaw(request, "WareHouse"));
            }
            writeText(out,
                      "\" />  </label>\n  <label>RawMaterial ID: <input name=\"RawMaterialID\" class=\"_PopupControl\" popupclass=\"rawmaterialpicker\"  type=\"text\"  value=\"");
            if (isValidString(getParamRaw(request, "RawMaterialID"))) {
                writeText(out, getHtmlParamRaw(request, "RawMaterialID"));
            }
            writeText(out,
                      "\" />  </label>\n  <label>RawMaterial: <input name=\"RawMaterial\" type=\"text\"  value=\"");
            if (isValidString(getParamRaw(request, "RawMaterial"))) {
                writeText(out, getHtmlParamRaw(request, "RawMaterial"));
            }
            writeText(out,
                      "\" />  </label>\n  <label>Supplier: <input name=\"Supplier\" type=\"text\"  value=\"");
            if (isValidString(getParamRaw(request, "Supplier"))) {
                writeText(out, getHtmlParamRaw(request, "Supplier"));
            }
            writeText(out,
                      "\" />  </label>\n  <label>Supplier ID: <input name=\"SupplierID\"  class=\"PopupControl\" popupclass=\"supplierpicker\" type=\"text\"  value=\"");
            if (isValidString(getParamRaw(request, "SupplierID"))) {
                writeText(out, getHtmlParamRaw(request, "SupplierID"));
            }
            writeText(out, "\" />  </label>\n");

            // The data div starts empty and is filled by whatever the form's post returns in mode
            // 1.
            writeText(out,
                      "                       \n    <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n" +
                      "  \n  </form>\n" + "  </div>\n" +
                      "                     \n" +
                      "<div id=\"" + scriptName +
                      "datatarget\" class=\"datatarget\"> </div>    \n");
            writeFooter(request, response, user, db);
            break;
        case 1:

            QueryBuilder qo;
            // The dates are read once and reused for every row's balance computation.
            String startDate = getStartDate(request), stopDate = getStopDate(request),
                    stockId = "", wareHouse = "", rawMaterial = "",
                    rawMaterialId = "", supplier = "", supplierId = "";
            String locationId = getLocationFilter(request, response, user, db, "130");
            String sql2 = "";
            currencyRateExpression(1);

            // Filters default to an empty string. Supplier and WareHouse are read with
            // getSqlParam, while the other fields use getHtmlParamRaw.
            if (isValidString(getParamRaw(request, "SID"))) {
                stockId = getHtmlParamRaw(request, "SID");
            }
            if (isValidString(getParamRaw(request, "Supplier"))) {
                supplier = getSqlParam(request, "Supplier");
            }
            if (isValidString(getParamRaw(request, "SupplierID"))) {
                supplierId = getHtmlParamRaw(request, "SupplierID");
            }

            if (isValidString(getParamRaw(request, "RawMaterial"))) {
                rawMaterial = getHtmlParamRaw(request, "RawMaterial");
            }

            if (isValidString(getParamRaw(request, "RawMaterialID"))) {
                rawMaterialId = getHtmlParamRaw(request, "RawMaterialID");
            }
            if (isValidString(getParamRaw(request, "WareHouse"))) {
                wareHouse = getSqlParam(request, "WareHouse");
            }
            // A key is added only for a non-blank filter, so an empty form yields an empty map.
            // The raw-material id goes in under "RID", the same name later read back from each
            // row.
            m = new HashMap();
            if (isNotBlank(stockId)) {
                m.put("StockID", stockId);
            }
            if (isNotBlank(supplier)) {
                m.put("Supplier", supplier);
            }
            if (isNotBlank(supplierId)) {
                m.put("SupplierID", supplierId);
            }
            if (isNotBlank(locationId)) {
                m.put("LocationID", locationId);
            }
            if (isNotBlank(rawMaterialId)) {
                m.put("RID", rawMaterialId);
            }

            if (isNotBlank(rawMaterial)) {
                m.put("RawMaterial", rawMaterial);
            }

            if (isNotBlank(wareHouse)) {
                m.put("WareHouse", wareHouse);
            }
            // buildQueryOptions supplies both the column list and the limit clause. The limit is
            // appended after the generated query, and the limited text is also what
            // buildRecordNavigation receives.
            qo = buildQueryOptions(request, user);
            sql = "SELECT " + qo.getColumns() + SqlBuilder.stockRawMaterialQuery(m);
            limitClause = qo.limit;
            sql2 = sql + " " + limitClause;
            qr = db.executeQuery(sql2);
            totalRecords = 0;
            // These sums cover only the rows this limited query returns, not every matching
            // record.
            double grandTotalOB = 0;
            double grandTotalOBV = 0;
            double grandTotalCB = 0;
            double grandTotalCBV = 0;
            boolean hasPer_ = false;
            // permission_value becomes 1 when hasPermission returns true. It is written as
            // CanPrice and gates both the value attributes and the value totals.
            hasPer_ = hasPermission(request, response, user, db, "243", false);
            permission_value = 0;
            if (hasPer_) {
                permission_value = 1;
            }
            writeText(out,
                      " <data>\n" + buildRecordNavigation(user, db, qo, sql2) +
                      "<MO>" +
                      user.getMultiOfficeLocation() +
                      "</MO>" +
                      "<CanPrice>" +
                      permission_value +
                      "</CanPrice>");
            while (qr.next()) {
                totalRecords++;
                // Each row triggers its own opening-balance and movement queries in
                // computeBalanceTotals. These can also insert a balance snapshot into
                // stocks_rawm_bal, so a long result page makes many database calls.
                double[] balances = computeBalanceTotals(db, user, qr.getString("ID"),
                                                         startDate, stopDate);
                // The array order is opening balance, total in, total out, closing balance.
                double ob = balances[0];
                double ti = balances[1];
                double to_ = balances[2];
                double cb = balances[3];
                // Stock value is quantity times UnitCostPrice times ToGCRate. For example, an
                // opening balance of 10, a price of 2.5 and a rate of 1.2 give a value of 30.
                double obValue = ob * qr.getDoubleColumn("UnitCostPrice") * qr.getDouble("ToGCRate");
                double cbValue = cb * qr.getDoubleColumn("UnitCostPrice") * qr.getDouble("ToGCRate");
                grandTotalOB += ob;
                grandTotalOBV += obValue;
                grandTotalCB += cb;
                grandTotalCBV += cbValue;

                // SN is the 1-based position of the row within this result. Text columns pass
                // through escapeStoredText before being placed inside attribute quotes.
                writeText(out,
                          "<Result SN=\"" + totalRecords + "\"\n" +
                          " \t\t\t\t\tscriptname=\"" +
                          getHtmlParamRaw(request, "scriptname") + "\"\n" +
                          "\t\t\t\t\tID=\"" + qr.getString("ID") + "\" \n" +
                          "\t\t\t\t\tStatus=\"" + qr.getString("Status") + "\" \n" +
                          "\t\t\t\t\tSupplier=\"" + escapeStoredText(qr.getString("Supplier")) + "\" \n" +
                          "\t\t\t\t\tSupplierName=\"" + escapeStoredText(qr.getString("SupplierName")) +
                          "\" \n" +
                          "\t\t\t\t\tRawMaterial=\"" + escapeStoredText(qr.getString("RawMaterial")) + "\" \n" +
                          "\t\t\t\t\tMeasure=\" " + escapeStoredText(qr.getString("Measure")) + "\" \n" +
                          "\t\t\t\t\tSupplierID=\"" + qr.getString("SupplierID") + "\" \n" +
                          "\t\t\t\t\tRawMaterialID=\"" + qr.getString("RID") + "\" \n" +
                          "\t\t\t\t\tWareHouse=\"" + escapeStoredText(qr.getString("WareHouse")) + "\" \n" +
                          "\t\t\t\t\tOfficeLocation=\"" + escapeStoredText(qr.getString("OfficeLocation")) +
                          "\" \n" +
                          "\t\t\t\t\tOpeningBalance=\"" + formatDoubleWithDigits(ob, 2) + "\" \n" +
                          (permission_value == 1 ? "OpeningStockValue=\"" + formatDoubleDigits(obValue, 2) + "\" \n" : "") +
                          "\t\t\t\t\tTotalIns=\"" + formatDoubleWithDigits(ti, 2) + "\" \n" +
                          "\t\t\t\t\tTotalOuts=\"" + formatDoubleWithDigits(to_, 2) + "\" \n" +
                          "\t\t\t\t\tClosingBalance=\"" + formatDoubleWithDigits(cb, 2) + "\" \n" +
                          (permission_value == 1 ? "ClosingStockValue=\"" + formatDoubleDigits(cbValue, 2) + "\" \n" : "") +
                          "\t\t\t\t\tCurrency=\"" + user.getCurrencyHtmlEntity() + " \" \n" +
                          "/>\t");
            }

            // The result is closed only after the loop, because every row is read while its
            // balances are being computed.
            qr.closeResult();

            // The record count goes through formatLong, while the quantity and value sums are
            // formatted to two decimal places.
            writeText(out,
                      "<Totals Currency=\"\" Name=\"Total Records\" Value=\"" +
                      formatLong(totalRecords) + "\"/>");
            writeText(out,
                      "<Totals Currency=\"\" Name=\"Sum (Opening Stock Balance)\" Value=\"" +
                      formatDoubleDigits(grandTotalOB, 2) + "\"/>");
            // The value totals carry the currency entity and appear under the same permission flag
            // as the per-row value attributes.
            if (permission_value == 1) {
                writeText(out,
                          "<Totals Currency=\"" + user.getCurrencyHtmlEntity() +
                          " \" Name=\"Sum (Opening Stock Value)\" Value=\"" +
                          formatDoubleDigits(grandTotalOBV, 2) + "\"/>");
            }
            writeText(out,
                      "<Totals Currency=\"\" Name=\"Sum (Closing Stock Balance)\" Value=\"" +
                      formatDoubleDigits(grandTotalCB, 2) + "\"/>");
            if (permission_value == 1) {
                writeText(out,
                          "<Totals Currency=\"" + user.getCurrencyHtmlEntity() +
                          " \" Name=\"Sum (Closing Stock Value)\" Value=\"" +
                          formatDoubleDigits(grandTotalCBV, 2) + "\"/>");
            }
            writeText(out, "        </data>\n");
            break;

        }
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Whou_View";
    }
}
