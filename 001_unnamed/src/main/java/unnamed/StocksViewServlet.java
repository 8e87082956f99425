/*
 * Serves the stock view in two output modes, chosen by the request's outputMode attribute. Mode 0
 * writes the HTML page: the menu, a collapsible search form whose fields are refilled from the
 * request, and an empty div that the form targets. Mode 1 turns the search parameters into a
 * filter map for SqlBuilder.stockQuery and adds paging from buildQuery. It then writes an XML data
 * element with one Result per stock row, followed by record and unit totals and, for users with
 * price access, stock and sales value sums per currency. Permission checks gate both modes and
 * decide which price fields appear.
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
 * Handles rendering for: Whou_View
 */
@WebServlet(
    name = "StocksView",
    urlPatterns = {"/StocksView", "/StocksView.jsp", "/StocksView.php"}
)
public class StocksViewServlet extends BaseServlet {
    // Either permission 102 or, failing that, 103 (checked with the true flag) is required before
    // any mode runs. An outputMode other than 0 or 1 matches no case, so only the header and
    // settings output is written.
    @Override
    @SneakyThrows
    public void renderStockView(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
        // The prefix is joined into the ids that the toggle handler, the form's target and the
        // datatarget div refer to, so all of them must use this same value.
        String prefix = newElementId(request);
        PrintWriter out = response.getWriter();
        writeHeader(request, response);
        loadSettings(request, response, session, db);
        if (!checkPermission(request, response, session, db, "102", false)) {
            checkPermission(request, response, session, db, "103", true);
        }
        switch (parseOutputMode(request.getAttribute("outputMode").toString())) {
            case 0: {
                writeTop(request, response);
                writeMenu(request, response, session, db);
                print(out, "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span> View Stock</h1>\n");
                writeFilters(request, response, session);
                writeFilterForm(request, response, session);

                // The form's target matches the id of the datatarget div written after it, and its
                // xslt attribute names StocksView.xsl.
                print(out, "  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + prefix + "searchid','" + prefix + "minusa')\"><span >SEARCH</span><img  id=\"" + prefix + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
                        + "            <div id=\"" + prefix + "searchid\" class=\"searchdivs\" style=\" \">\n"
                        + "  \n"
                        + " \n"
                        + "  <form  method=\"post\"  class=\"right\"  xslt=\"StocksView.xsl\" target=\"" + prefix + "datatarget\">\n");
                
                // Search inputs
                writeCurrencyOptionSelect(out, session, prefix);
                
                // Location
                writeLocationOptions(out, session, prefix, "102");
                
                // Warehouse
                print(out, "<label>" + session.getWarehouseLabel() + ":<select name=\"WareHouseID\" >" + " <option value=''>Any</option>");

                // Only enabled warehouses are offered, and users without permission 102 see only
                // those of their session location. The empty Any option leaves WareHouseID blank,
                // so mode 1 adds no warehouse filter.
                String warehouseSql = "SELECT * FROM `warehouses` where `Enabled`=1 ";
                if (!session.isAllowed("102")) {
                    warehouseSql += " and `LocationID`='"+session.getLocationId()+"' ";
                }

                QueryResult rs = db.executeQuery(warehouseSql);
                while (rs.next()) {

                    print(out, "<option value='" + (rs.getString("ID")) + "'>" + (rs.getString("Name")) + "</option>");
                }
                rs.close();
                print(out, "</select>   </label>\n");
                
                // The category and class pickers appear only when the UseProductsAttributes
                // setting is 1.
                if (session.getSettingInt("UseProductsAttributes") == 1) {
                    writeCategorySelect(out, prefix, session);
                    writeClassSelect(out, prefix, session);
                }
                
                print(out, "   <label >Show Only Stock Available: <select  name=\"StockAvailable\"   >"
                        + "<option value=''>NO</option>"
                        + "<option value='1' >YES</option>"
                        + "</select>   </label>\n"
                        + "  <label>StockID: <input name=\"SID\" type=\"text\"  value=\"");
                // A text field is refilled from the request only when its raw parameter has a
                // value, so a fresh page shows it empty; the fields below follow the same pattern.
                if (hasValue(getRawParameter(request, "SID"))) {
                    print(out, getParameter(request, "SID"));
                }
                print(out, "\" />  </label>\n");

                // Days To Expire is offered only when the StockExpires setting is 1, and the same
                // setting is echoed to the XML in mode 1.
                if (session.getSettingInt("StockExpires") == 1) {
                    print(out, "  <label>Days To Expire: <input name=\"DaysToExpire\" type=\"text\"  value=\"");
                    if (hasValue(getRawParameter(request, "DaysToExpire"))) {
                        print(out, getParameter(request, "DaysToExpire"));
                    }
                    print(out, "\" />  </label>\n");
                }

                // ProductIDs is filled by a read-only multiselect picker and, unlike the text
                // fields around it, is not refilled from the request.
                print(out, "  <label>Product ID(s):<input class=\"PopupControl multiselect\" popupclass=\"productpicker2\"   name=\"ProductIDs\" type=\"text\"   readonly=\"readonly\"  /></label>\n"
                        + "  <label>Product: <input name=\"Product\" type=\"text\"  value=\"");
                if (hasValue(getRawParameter(request, "Product"))) {
                    print(out, getParameter(request, "Product"));
                }
                print(out, "\" />  </label>\n"
                        + "  <label> Product Status: <select name=\"Status\">\n"
                        + "                         <option value=\"\">Any</option>\n"
                        + "                     <option value=\"1\"");

                // An option is marked selected only when Status is present and equals its value
                // ignoring case. With no Status, Any stays the first option and is used.
                if (hasValue(getRawParameter(request, "Status")) && equalsIgnoreCaseSafe(getParameter(request, "Status"), "1")) {
                    print(out, " selected=\" selected\"");
                }
                print(out, "  >Enabled</option>\n"
                        + "                     <option value=\"0\"   ");
                if (hasValue(getRawParameter(request, "Status")) && equalsIgnoreCaseSafe(getParameter(request, "Status"), "0")) {
                    print(out, " selected=\" selected\"");
                }

                print(out, "  >Disabled</option>\n"
                        + "                   </select>\n"
                        + "                    </label>\n"
                        + "  <label>Supplier: <input name=\"Supplier\" type=\"text\"  value=\"");
                if (hasValue(getRawParameter(request, "Supplier"))) {
                    print(out, getParameter(request, "Supplier"));
                }
                print(out, "\" />  </label>\n"
                        + "  <label>Supplier ID: <input name=\"SupplierID\"  class=\"PopupControl\" popupclass=\"supplierpicker\" type=\"text\"  value=\"");
                if (hasValue(getRawParameter(request, "SupplierID"))) {
                    print(out, getParameter(request, "SupplierID"));
                }
                print(out, "\" />  </label>\n");
                
                // With multiple currencies, a script fills the CurrencyLabel span from
                // Currency.jsp, passing the requested currency, if any, between the fixed spaces
                // of the query string.
                if (session.isMultiCurrency()) {
                    print(out, " <label>Currency: <span id=\"" + prefix + "CurrencyLabel\" ></span><script>geturl2('Currency.jsp?ACurrency=  ");
                    if (hasValue(getRawParameter(request, "Currency"))) {
                        print(out, getParameter(request, "Currency"));
                    }
                    print(out, " ','" + prefix + "CurrencyLabel');</script>\n </label>\n");
                }
                print(out, "                       \n    <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n"
                        + "  \n  </form>\n  </div>\n                     \n<div id=\"" + prefix + "datatarget\" class=\"datatarget\"> </div>    \n");
                writeFooter(request, response, session, db);
                break;
            }
            case 1: {
                // locationId comes from the 102 permission check and, when non-empty, becomes the
                // LocationID filter below. mode picks between converted prices (1) and each row's
                // own currency (any other value).
                String locationId = checkPermissionValue(request, response, session, db, "102");
                int mode = getCurrencyOption(request);
                currencyRateExpression(mode);

                // Each search parameter defaults to an empty string when absent, and only
                // non-empty ones reach the filter map.
                String sid = "";
                if (hasValue(getRawParameter(request, "SID"))) {
                    sid = getParameter(request, "SID");
                }

                String stockAvailable = "";
                if (hasValue(getRawParameter(request, "StockAvailable"))) {
                    stockAvailable = getParameter(request, "StockAvailable");
                }

                String stockIntakeId = "";
                if (hasValue(getRawParameter(request, "StockIntakeID"))) {
                    stockIntakeId = getParameter(request, "StockIntakeID");
                }

                String supplier = "";
                if (hasValue(getRawParameter(request, "Supplier"))) {
                    supplier = getParameter(request, "Supplier");
                }

                String supplierId = "";
                if (hasValue(getRawParameter(request, "SupplierID"))) {
                    supplierId = getParameter(request, "SupplierID");
                }

                String product = "";
                if (hasValue(getRawParameter(request, "Product"))) {
                    product = getParameter(request, "Product");
                }

                String productId = "";
                if (hasValue(getRawParameter(request, "ProductID"))) {
                    productId = getParameter(request, "ProductID");
                }

                String productIds = "";
                if (hasValue(getRawParameter(request, "ProductIDs"))) {
                    productIds = getParameter(request, "ProductIDs");
                }

                String wareHouse = "";
                if (hasValue(getRawParameter(request, "WareHouse"))) {
                    wareHouse = getParameter(request, "WareHouse");
                }

                String wareHouseId = "";
                if (hasValue(getRawParameter(request, "WareHouseID"))) {
                    wareHouseId = getParameter(request, "WareHouseID");
                }

                String currency = "";
                if (hasValue(getRawParameter(request, "Currency"))) {
                    currency = getParameter(request, "Currency");
                }

                String daysToExpire = "";
                if (hasValue(getRawParameter(request, "DaysToExpire"))) {
                    daysToExpire = getParameter(request, "DaysToExpire");
                }

                String categoryId = "";
                if (hasValue(getRawParameter(request, "CategoryID"))) {
                    categoryId = getParameter(request, "CategoryID");
                }
                
                String classId = "";
                if (hasValue(getRawParameter(request, "ClassID"))) {
                    classId = getParameter(request, "ClassID");
                }
                
                String status = "";
                if (hasValue(getRawParameter(request, "Status"))) {
                    status = getParameter(request, "Status");
                }

                // Request names are mapped to the keys stockQuery reads: SID becomes StockID,
                // StockIntakeID becomes LastSID and ProductID becomes PID, while the rest keep
                // their names.
                Map<String, String> selectFilters = new HashMap<>();

                if (hasText(sid)) {
                    selectFilters.put("StockID", sid);
                }

                // Any non-empty StockAvailable, such as the form's YES value 1, puts the fixed
                // UnitsInStock filter 0. The submitted value itself is not passed on.
                if (hasText(stockAvailable)) {
                    selectFilters.put("UnitsInStock", "0");
                }

                if (hasText(stockIntakeId)) {
                    selectFilters.put("LastSID", stockIntakeId);
                }

                if (hasText(supplier)) {
                    selectFilters.put("Supplier", supplier);
                }
                
                if (hasText(supplierId)) {
                    selectFilters.put("SupplierID", supplierId);
                }
                
                if (hasText(locationId)) {
                    selectFilters.put("LocationID", locationId);
                }

                if (hasText(productId)) {
                    selectFilters.put("PID", productId);
                }

                if (hasText(productIds)) {
                    selectFilters.put("ProductIDs", productIds);
                }

                if (hasText(product)) {
                    selectFilters.put("Product", product);
                }

                if (hasText(wareHouse)) {
                    selectFilters.put("WareHouse", wareHouse);
                }

                if (hasText(wareHouseId)) {
                    selectFilters.put("WareHouseID", wareHouseId);
                }
                
                // Disabled warehouses are always excluded, matching the enabled-only list in the
                // search form.
                selectFilters.put("WareHouseEnabled", "1");

                if (hasText(currency)) {
                    selectFilters.put("Currency", currency + "");
                }

                if (hasText(daysToExpire)) {
                    selectFilters.put("DaysToExpire", daysToExpire);
                }
                
                if (hasText(categoryId)) {
                    selectFilters.put("CategoryID", categoryId);
                }
                
                if (hasText(classId)) {
                    selectFilters.put("ClassID", classId);
                }
                
                if (hasText(status)) {
                    selectFilters.put("Status", status);
                }

                // orderby is always 1, the same key and value the QR export passes to stockQuery.
                selectFilters.put("orderby", "1");

                // buildQuery supplies the paging pieces: selectPrefix goes right after SELECT and
                // limit goes at the end. The finished sql, limit included, is also given to
                // buildRecordNavigation.
                QueryBuilder qb2 = buildQuery(request, session);
                
                String sql = "SELECT " + qb2.selectPrefix() + SqlBuilder.stockQuery(selectFilters);

                sql += " " + qb2.limit;

                QueryResult rs = db.executeQuery(sql);

                // count numbers the Result rows through SN and gives the record total. unitsTotal
                // sums raw units across every row, whatever its currency.
                int count = 0;
                double unitsTotal = 0;
                // Each can flag is 0 or 1 and is echoed as its own XML tag. canPrice, checked
                // through hasAccess rather than checkPermission, also decides whether the cost,
                // stock value and sales value attributes and the per-currency sums are written.
                int canPrice = 0;
                int canStockCard = 0;
                int canEditPrice = 0;
                int canTrans = 0;
                int canReturn = 0;
                int canStockAdjust = 0;
                int canStockBin = 0;

                if (hasAccess(request, response, session, db, "243", false))
                {
                    canPrice = 1;
                }

                if (checkPermission(request, response, session, db, "185", false))
                {
                    canStockCard = 1;
                }

                if (checkPermission(request, response, session, db, "113", false))
                {
                    canEditPrice = 1;
                }

                if (checkPermission(request, response, session, db, "104", false))
                {
                    canTrans = 1;
                }
                
                if (checkPermission(request, response, session, db, "139", false))
                {
                    canReturn = 1;
                }

                if (checkPermission(request, response, session, db, "197", false))
                {
                    canStockAdjust = 1;
                }

                if (checkPermission(request, response, session, db, "199", false))
                {
                    canStockBin = 1;
                }

                print(out, " <data>\n"
                        + buildRecordNavigation(session, db, qb2, sql)
                        + "<MO>" + session.getMode() + "</MO>"
                        + "<WSP>" + session.getAllowWholeSalePriceSwitching() + "</WSP>"
                        + "<PA>" + session.getSetting("UseProductsAttributes") + "</PA>"
                        + "<StockExpires>" + session.getSetting("StockExpires") + "</StockExpires>"
                        + "<CanPrice>" + canPrice + "</CanPrice>"
                        + "<CanTrans>" + canTrans + "</CanTrans>"
                        + "<CanRet>" + canReturn + "</CanRet>"
                        + "<CanEditPrice>" + canEditPrice + "</CanEditPrice>"
                        + "<CanStockAdj>" + canStockAdjust + "</CanStockAdj>"
                        + "<CanStockBin>" + canStockBin + "</CanStockBin>"
                        + "<CanStockCard>" + canStockCard + "</CanStockCard>"
                );
                
                // Maps a currency id to its running sums. In mode 1, curr stays 0, so every row
                // lands in one bucket already converted by GCRate. In any other mode, rows are
                // grouped by their own Currency with GCRate left at 1.
                HashMap<Integer, CurrencyTotals> total = new HashMap<>(); // initialise the hash table

                CurrencyTotals currencyTotals;

                while (rs.next()) {
                    count++;
                    unitsTotal += rs.getDouble("UnitsInStock");
                    //format the XML tags
                    print(out, "<Result SN=\"" + count + "\"\n"
                            + " \t\t\t\t\tscriptname=\"" + escapeXml(getParameter(request, "scriptname")) + "\"\n"
                            + "ID=\"" + rs.getString("ID") + "\" \n"
                            + "Status=\"" + rs.getString("Status") + "\" \n"
                            + "ReOderLevel=\"" + rs.getString("ReOderLevel") + "\" \n"
                            + "LastSID=\"" + rs.getString("LastSID") + "\" \n"
                            + "Supplier=\"" + escapeStoredText(rs.getString("Supplier")) + "\" \n"
                            + "SupplierName=\"" + escapeStoredText(rs.getString("SupplierName")) + "\" \n"
                            + "Product=\"" + escapeStoredText(rs.getString("Product")) + "\" \n"
                            + "Measure=\" " + escapeStoredText(rs.getString("Measure")) + "\" \n"
                            + "SupplierID=\"" + rs.getString("SupplierID") + "\" \n"
                            + "ProductID=\"" + rs.getString("PID") + "\" \n"
                            + "CategoryID=\"" + rs.getString("CategoryID") + "\" \n"
                            + "ClassID=\"" + rs.getString("ClassID") + "\" \n"
                            + "Category=\"" + rs.getString("Category") + "\" \n"
                            + "Class=\"" + rs.getString("Class") + "\" \n"
                            + "ExpireDate=\"" + rs.getString("ExpireDate") + "\" \n"
                            + "DaysToExpire=\"" + rs.getString("DaysToExpire") + "\" \n"
                            + "UnitsInStock=\"" + formatAmount(rs.getString("UnitsInStock"), 2) + "\" \n");

                    double sellingPrice;

                    // curr and GCRate restart at these defaults for each row. Mode 1 changes only
                    // GCRate, and the other branch changes only curr.
                    int curr = 0;
                    float GCRate = 1;

                    switch (mode) {
                        case 1:
                            // Prices are multiplied by ToGCRate and labelled with the session
                            // currency code. For example, SellingPrice 10, ToGCRate 0.5 and 4
                            // units give a SellingPrice of 5 and a SalesValue of 10*4*0.5 = 20
                            // before formatMoney.
                            print(out, "" + ((canPrice == 1) ? "UnitCostPrice=\"" + formatMoney(rs.getDouble("UnitCostPrice") * rs.getFloat("ToGCRate"), 2) + "\" \n" : "")
                                    + "SellingPrice=\"" + formatMoney(rs.getDouble("SellingPrice") * rs.getFloat("ToGCRate"), 2) + "\" \n"
                                    + ((canPrice == 1) ? "StockValue=\"" + formatMoney(rs.getDouble("UnitCostPrice") * rs.getDouble("UnitsInStock") * rs.getFloat("ToGCRate"), 2) + "\" \n" : "")                                    
                                    + ((canPrice == 1) ? "SalesValue=\"" + formatMoney(rs.getDouble("SellingPrice") * rs.getDouble("UnitsInStock") * rs.getFloat("ToGCRate"), 2) + "\" \n" : "")                                    
                                    + "Currency=\"" + session.getCurrencyCode() + " \" \n");
                                    
                            // The converted selling price is kept for the wholesale rates below,
                            // so those discounted prices are also shown converted.
                            sellingPrice = rs.getDouble("SellingPrice") * rs.getFloat("ToGCRate");
                            GCRate = rs.getFloat("ToGCRate");
                            break;
                        default:
                            // Values stay in the row's own currency and are labelled with that
                            // currency's symbol. UnitCostPrice is formatted from the raw string,
                            // while the others go through formatMoney.
                            print(out, "" + ((canPrice == 1) ? "UnitCostPrice=\"" + formatNumber(rs.getString("UnitCostPrice"), 2) + "\" \n" : "")
                                    + "SellingPrice=\"" + formatMoney(rs.getDouble("SellingPrice"), 2) + "\" \n"
                                    + ((canPrice == 1) ? "StockValue=\"" + formatMoney(rs.getDouble("UnitCostPrice") * rs.getDouble("UnitsInStock"), 2) + "\" \n" : "")
                                    + ((canPrice == 1) ? "SalesValue=\"" + formatMoney(rs.getDouble("SellingPrice") * rs.getDouble("UnitsInStock"), 2) + "\" \n" : "")
                                    + "Currency=\"" + session.getCurrencySymbol(rs.getInt("Currency")) + " \" \n");
                                    
                            sellingPrice = rs.getDouble("SellingPrice");

                            curr = rs.getInt("Currency");
                            break;
                    }

                    // check if the currency is in the current hash table
                    currencyTotals = total.get(curr);
                    // The first row of a currency creates its bucket, and later rows of that
                    // currency add to it.
                    if (currencyTotals == null) {

                        currencyTotals = new CurrencyTotals(curr);
                        total.put(curr, currencyTotals);
                    }

                    // Slot 1 accumulates stock value at cost and slot 2 accumulates sales value;
                    // both are read back by the same indices when the totals are written. They are
                    // summed even when canPrice is 0 but are printed only when it is 1.
                    currencyTotals.add(1, rs.getDouble("UnitCostPrice") * rs.getDouble("UnitsInStock") * GCRate);
                    currencyTotals.add(2, rs.getDouble("SellingPrice") * rs.getDouble("UnitsInStock") * GCRate);
                    
                    // wholesale rates as "name@discounted price" pairs
                    String wholesaleRates = "";
                    // SDiscount holds comma-separated name:percent pairs.
                    String discounts = rs.getString("SDiscount");

                    // Wholesale rates are built only when AllowWholeSalePriceSwitching is 1 and
                    // the row has a non-empty SDiscount; otherwise WSellRates is written empty.
                    if (session.getSettingInt("AllowWholeSalePriceSwitching") == 1) {
                        if ((discounts != null) && !(discounts.isEmpty())) {
                            String[] rates = (discounts).split(",");
                            int parts = countParts(rates);
                            for (int j = 0; j < parts; j++) {
                                String rateParts[] = rates[j].split(":");
                                // Each pair yields name@price with the percent taken off
                                // sellingPrice, formatted to autoPriceDPlaces and followed by a
                                // space. For example, a sellingPrice of 200 and the pair Bulk:10
                                // give 200 - 200*10/100 = 180 before formatting.
                                wholesaleRates += rateParts[0] + "@" + formatNoTrailingZeros(formatNumber(sellingPrice - sellingPrice * parseFloatSafe(rateParts[1]) / 100.0
                                        , session.autoPriceDPlaces)) + " ";
                            }
                        }
                    }
                    
                    print(out, "WSellRates=\"" + wholesaleRates + "\" \n"
                            + "WareHouse=\"" + escapeStoredText(rs.getString("WareHouse")) + "\" \n"
                            + "OfficeLocation=\"" + escapeStoredText(rs.getString("OfficeLocation")) + "\" \n"
                            + "LastStockDate=\"" + formatDate(rs.getString("LastStockDate")) + "\" \n"
                            + "LastSoldDate=\"" + formatDate(rs.getString("LastSoldDate")) + "\" \n"
                            + "LastSoldDays=\"" + rs.getString("LastSoldDays") + "\" \n"
                            + "/>\t"
                    );
                }
                rs.close();

                // The record and unit totals carry an empty Currency and are written whatever
                // canPrice is.
                print(out, "<Totals Currency=\"\" Name=\"Total Records\" Value=\"" + formatCount(count) + "\"/>");
                print(out, "<Totals Currency=\"\" Name=\"Total Units In Stock\" Value=\"" + formatMoney(unitsTotal, 2) + "\"/>");

                if (canPrice == 1) {

                    total.forEach((currencyId, sums) -> {
                        // A currency is listed only when its stock value sum is above zero, so its
                        // sales value sum is skipped as well when the cost total is zero or less.
                        if (sums.get(1) > 0) {

                            print(out, "<Totals    Name=\"Sum (Stock Value)\"  Currency=\"" + session.getCurrencySymbol(sums.getCurrency()) + " " + "\" Value=\"" + formatMoney(sums.get(1), 2) + "\"/> \n"
                                    + "<Totals    Name=\"Sum (Estimated Sales Value)\"  Currency=\"" + session.getCurrencySymbol(sums.getCurrency()) + " " + "\" Value=\"" + formatMoney(sums.get(2), 2) + "\"/> \n"
                            );
                        }
                        sums.reset();
                        sums = null;
                    });
                    total.clear();
                    total = null;
                }

                // Closes the data element opened before the navigation and the flag tags.
                print(out, "        </data>\n");
                break;
            }
        }
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Whou_View";
    }

}
