/*
 * Lists stock returned to suppliers in two modes, chosen by the outputMode request attribute. Mode
 * 0 writes an HTML search page whose form names an XSLT file and targets an empty data div on the
 * same page. Mode 1 turns the submitted filters into a parameter map and runs the returned-stock
 * query with the builder's select fields and limit. It then writes an XML data document with
 * record navigation, one Result element per row, and totals. Cost columns and per-currency sums
 * appear only with permission 243, and each row's CanEdit flag combines permission 139 with a
 * location check.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "StockIntakeReturnOutwardView", urlPatterns = {"/StockIntakeReturnOutwardView", "/StockIntakeReturnOutwardView.jsp", "/StockIntakeReturnOutwardView.php"})
public class StockReturnViewServlet extends BaseServlet
{

    @Override
    @SneakyThrows
    public void process(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session)
    {
        String noFields = "";
        String prefix = getPrefix(request);
        PrintWriter out = response.getWriter();


        writeHeader(request, response);
        checkSession(request, response, session, db);
        // The first check, with its flag false, lets a holder of permission 140 through; only when
        // it fails is 141 checked, with the flag set to true.
        if(!checkAccess(request, response, session, db, "140", false))
            checkAccess(request, response, session, db, "141", true);


        // outputMode must already be set as a request attribute; a null value would throw a
        // NullPointerException at toString. Any mode other than 0 or 1 writes nothing further.
        switch (parseOutputMode(request.getAttribute("outputMode").toString()))
        {
            case 0:
                writeTop(request, response);
                writePageTop(request, response, session, db);
                write(out, "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span> View Stock Returned to " + session.getSupplierLabel() + "</h1>\n");
                writeNav(request, response, session);
                writeSide(request, response, session);

                // The autosubmit class is added only when the autosubmit parameter passes isValid.
                // Every id carries the request prefix, and the toggle handler and the form target
                // refer to those same prefixed ids.
                write(out, "  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + prefix + "searchid','" + prefix + "minusa')\"><span >SEARCH</span><img  id=\"" + prefix + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n" +
                                "            <div id=\"" + prefix + "searchid\" class=\"searchdivs\" style=\" \">\n" +
                                "  \n" +
                                " \n" +
                                "  <form  method=\"post\"  class=\"right " + ((isValid(getParamValue(request, "autosubmit"))) ? "autosubmit" : "") + " \"  xslt=\"StockIntakeReturnOutwardView.xsl\" target=\"" + prefix + "datatarget\">\n");

                writeSearchFields(request, response);

                writeDateRangeEmpty(request, response);

                // The location picker is tied to permission 140, the same code checked for the
                // data request.
                writeLocationPicker(out, session, prefix, "140");

                write(out, "  \n" +
                                "  <label>Stock  ID: <input name=\"StockID\" type=\"text\"  value=\"");


                // Each field is refilled with the escaped request value only when one was sent, so
                // a repeated search keeps its filters.
                if (hasValue(getParamValue(request, "StockID")))
                    write(out, getParamEscaped(request, "StockID"));

                write(out, "\" />  </label>\n" +
                                "  \n" +
                                "  <label>" + session.getWarehouseLabel() + ": <input name=\"WareHouse\" type=\"text\"  value=\"");


                if (hasValue(getParamValue(request, "WareHouse")))
                    write(out, getParamEscaped(request, "WareHouse"));

                write(out, "\" />  </label>\n" +

                                "  <label>ProductID: <input name=\"ProductID\" class=\"PopupControl\" popupclass=\"productpicker\"  type=\"text\"  value=\"");


                if (hasValue(getParamValue(request, "ProductID")))
                    write(out, getParamEscaped(request, "ProductID"));

                write(out, "\" />  </label>\n" +
                                "  <label>Product: <input name=\"Product\" type=\"text\"  value=\"");


                if (hasValue(getParamValue(request, "Product")))
                    write(out, getParamEscaped(request, "Product"));

                write(out, "\" />  </label>\n" +
                                "  <label>Supplier: <input name=\"Supplier\" type=\"text\"  value=\"");

                if (hasValue(getParamValue(request, "Supplier")))
                    write(out, getParamEscaped(request, "Supplier"));

                write(out, "\" />  </label>\n" +
                                "  <label>SupplierID: <input name=\"SupplierID\"  class=\"PopupControl\" popupclass=\"supplierpicker\" type=\"text\"  value=\"");


                if (hasValue(getParamValue(request, "SupplierID")))
                    write(out, getParamEscaped(request, "SupplierID"));

                write(out, "\" />  </label>\n");

                write(out, "                       \n" +
                                "    <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n" +
                                "  " +
                                "\n" +
                                "  </form>\n" +
                                "  </div>\n" +

                                "                     \n" +
                                "<div id=\"" + prefix + "datatarget\" class=\"datatarget\"> </div>    \n");



                writeFormEnd(request, response, session, db);
                break;
            case 1:

                String startDate = getStartDate(request);
                String stopDate = getStopDate(request);
                // Mode 1 checks permission 140 again before any filter is read.
                checkPermission(request, response, session, db, "140");

                int currency = getCurrencyMode(request);

                currencyRateExpression(currency);
                String ItemName = "";


                String StockID;

                if (hasValue(getParamValue(request, "StockID")))
                    StockID = getParamEscaped(request, "StockID");
                else StockID = "";

                String Supplier;

                // Supplier and WareHouse are read through getSqlParam, while the other filters use
                // getParamEscaped.
                if (hasValue(getParamValue(request, "Supplier")))
                    Supplier = getSqlParam(request, "Supplier");
                else Supplier = "";

                String SupplierID;

                if (hasValue(getParamValue(request, "SupplierID")))
                    SupplierID = getParamEscaped(request, "SupplierID");
                else SupplierID = "";

                String Product;

                if (hasValue(getParamValue(request, "Product")))
                    Product = getParamEscaped(request, "Product");
                else Product = "";

                String ProductID;

                if (hasValue(getParamValue(request, "ProductID")))
                    ProductID = getParamEscaped(request, "ProductID");
                else ProductID = "";

                String WareHouse;

                if (hasValue(getParamValue(request, "WareHouse")))
                    WareHouse = getSqlParam(request, "WareHouse");
                else WareHouse = "";

                String Currency;
                if (hasValue(getParamValue(request, "Currency")))
                    Currency = getParamEscaped(request, "Currency");
                else Currency = "";

                // Only filters that pass isValid go into the map, so an empty field adds no
                // condition; ProductID is stored under the key PID.
                Map params = new HashMap();

                if (isValid(StockID))
                    params.put("StockID", StockID);


                if (isValid(SupplierID))
                    params.put("SupplierID", SupplierID);

                if (isValid(ProductID))
                    params.put("PID", ProductID);

                if (isValid(Supplier))
                    params.put("Supplier", Supplier);

                if (isValid(Product))
                    params.put("Product", Product);
                if (isValid(Currency))
                    params.put("Currency", Currency + "");
                if (isValid(WareHouse))
                    params.put("WareHouse", WareHouse);

                if (isValid(startDate))
                    params.put("startDate", startDate);

                if (isValid(stopDate))
                    params.put("stopDate", stopDate);


                QueryBuilder builder = buildQuery(request, session);
                // The builder supplies the select list and the limit clause, and
                // stockReturnedQuery supplies the rest. The full query string is also handed to
                // buildRecordNavigation.
                String query = "SELECT " + builder.getSelectFields() + SqlBuilder.stockReturnedQuery(params);
                query += " " + builder.limit;
                QueryResult data = db.executeQuery(query);

                int counter = 0;
                int canViewCosts = 0;
                // CanPrice in the output is 1 only when permission 243 is granted, and the same
                // flag gates the cost attributes and the amount totals below.
                if (checkAccess(request, response, session, db, "243", false))
                    canViewCosts = 1;

                write(out, " <data>\n" +
                                "" + buildRecordNavigation(session, db, builder, query) + "" +
                                "<MO>" + session.getMode() + "</MO>" +
                                "<CanPrice>" + canViewCosts + "</CanPrice>"
                );


                int hasEditAccess = 0;

                if (hasAccess(request, response, session, db, "139", false, false))
                    hasEditAccess = 1;



                // Holds one CurrencyTotals per currency key, created the first time that key is
                // met.
                Map totals = new HashMap();
                while (data.next())
                {
                    counter++;
                    int canEdit = 0;
                    // A row is editable when the user has permission 139 and either the row
                    // belongs to the user's location or the user has access level 1.
                    if (hasEditAccess == 1 && ((data.getInt("LocationID") == session.getLocationId()) || session.getAccessLevel() == 1))
                    {
                        canEdit = 1;
                    }

                    // DateTime is formatted from the DateTime and DateTime_ columns joined by a
                    // space.
                    write(out, "<Result SN=\"" + counter + "\"\n" +
                                    " \t\t\t\t\tscriptname=\"" + getParamEscaped(request, "scriptname") + "\"\n" +
                                    "ID=\"" + data.getString("ID") + "\" \n" +
                                    "DateTime=\"" + formatDateTime(data.getString("DateTime") + " " + data.getString("DateTime_")) + "\" \n" +
                                    "StockID=\"" + data.getString("StockID") + "\" \n" +
                                    "SupplierID=\"" + data.getString("SupplierID") + "\" \n" +
                                    "Supplier=\"" + escapeStoredText(data.getString("Supplier")) + "\" \n" +
                                    "SupplierName=\"" + escapeStoredText(data.getString("SupplierName")) + "\" \n" +
                                    "Product=\"" + escapeStoredText(data.getString("Product")) + "\" \n" +
                                    "ProductID=\"" + data.getString("PID") + "\" \n" +
                                    "Measure=\" " + escapeStoredText(data.getString("Measure")) + "\" \n" +
                                    "Qty=\"" + formatNumber(data.getString("Qty"), 2) + "\" \n" +
                                    "Remarks=\"" + escapeStoredText(data.getString("Remarks")) + "\" \n" +

                                    ""
                    );


                    if (canViewCosts == 1)
                    {
                        int ccurr = 0;
                        float rate = 1f;
                        // Currency mode 1 converts cost by the row's ToGCRate and labels it with
                        // the base currency; every other mode keeps the row's own currency with a
                        // rate of 1. For example, UnitCostPrice 2.50, Qty -4 and ToGCRate 100 give
                        // Amount 1000.00, because the quantity is taken as absolute.
                        switch (currency)
                        {
                            case 1:

                                write(out, "UnitCostPrice=\"" + formatDecimal(data.getDouble("UnitCostPrice") * data.getFloat("ToGCRate"), 2) + "\" \n" +
                                                "Amount=\"" + formatDecimal(data.getDouble("UnitCostPrice") * absDouble(data.getDouble("Qty")) * data.getFloat("ToGCRate"), 2) + "\" \n" +
                                                "Currency=\"" + session.getBaseCurrency() + "\" \n"
                                );
                                rate = data.getFloat("ToGCRate");
                                break;

                            default:

                                write(out, "UnitCostPrice=\"" + formatDecimal(data.getString("UnitCostPrice"), 2) + "\" \n" +
                                                "Amount=\"" + formatDecimal(data.getDouble("UnitCostPrice") * absDouble(data.getDouble("Qty")), 2) + "\" \n" +
                                                "Currency=\"" + session.getCurrencyName(data.getInt("Currency")) + "\" \n"
                                );

                                ccurr = data.getInt("Currency");
                                break;
                        }


                        // In converted mode ccurr stays 0, so all rows are summed under key 0.
                        // Otherwise the sums are grouped by each row's currency.
                        CurrencyTotals curSum = (CurrencyTotals) totals.get(ccurr);
                        if (curSum == null)
                        {
                            curSum = new CurrencyTotals(ccurr);
                            totals.put(ccurr, curSum);
                        }

                        // Slot 1 sums quantity and slot 2 sums cost times quantity times rate.
                        // Unlike the Amount attribute, these keep the quantity's sign, so the
                        // example above adds -1000 to slot 2.
                        curSum.add(1, data.getDouble("Qty"));
                        curSum.add(2, data.getDouble("UnitCostPrice") * data.getDouble("Qty") * rate);

                    }

                    // These attributes close the Result element, so they must come after the
                    // optional cost attributes.
                    write(out, "WareHouse=\"" + escapeStoredText(data.getString("WareHouse")) + "\" \n" +
                                    "OfficeLocation=\"" + escapeStoredText(data.getString("OfficeLocation")) + "\" \n" +
                                    "CanEdit=\"" + canEdit + "\"\n" +
                                    "UserID=\"" + data.getString("UserID") + " : " + escapeXml(session.getStaffName(data.getInt("UserID"))) + "\" \n" +
                                    "/>\t");
                }

                data.close();

                // The record count is written even when the query returns no rows, and whether or
                // not the cost permission is held.
                write(out, "<Totals Currency=\"\" Name=\"Total  Records\" Value=\"" + formatCount(counter) + "\"/>");
                if (canViewCosts == 1)
                {
                    // Each currency group writes a quantity total and an amount total. HashMap
                    // iteration gives no fixed order between groups.
                    totals.forEach((curr, sums) ->
                    {
                        CurrencyTotals curSum = (CurrencyTotals) sums;
                        write(out, "<Totals    Name=\"Sum (Qty)\" Value=\"" + formatDecimal(curSum.total(1), 2) + "\" />\n" +
                                        "<Totals    Name=\"Sum (Amount)\" " + " Currency=\"" + session.getCurrencyName(curSum.getCurrency()) + " " +
                                        "\"" + " Value=\"" + formatDecimal(curSum.total(2), 2) + "\"/> \n"
                        );
                        // Each group is cleared once written, and the map itself is cleared after
                        // the loop.
                        curSum.clear();
                        curSum = null;
                    });

                    totals.clear();
                    totals = null;
                }
                write(out, "        </data>\n");
                break;
            default:
                break;
        }
    }

    @Override
    public String getServletInfo()
    {
        return "Servlet/Page StockIntakeReturnOutwardView";
    }


}
