/*
 * Serves one stock-in-bin search page and, at the same URLs, the XML data for that search. Each
 * request first runs shared setup: response init, session preparation and a permission check. The
 * outputMode request attribute then picks a branch. Mode 0 writes an HTML form whose target and
 * xslt attributes point at an empty data div and StocksBinView.xsl. Mode 1 turns the submitted
 * fields into a filter map, runs the built SQL with a paging limit, and streams one Result element
 * per row. Per-currency totals gathered during the row loop are printed after the rows.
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
 * All three URL patterns reach the same handler, so the .jsp and .php paths give exactly the same
 * output as the plain one.
 */
@WebServlet(name = "StocksBinView", urlPatterns = {"/StocksBinView", "/StocksBinView.jsp", "/StocksBinView.php"})
public class StocksBinView extends BaseServlet {
        /**
         * Writes either the search form for stocks held in a bin or the XML data
         * for that search, depending on the request's output mode.
         */
        @Override
        @SneakyThrows
        public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection con, UserSession session) {
                String dataFetchAction = "";
                // Every element id on the page is built from this value. It ties the toggle link
                // to the search div and the form's target to the data div, so those pairs must
                // keep using the same randomID.
                final String randomID=createRandomId(request);
                final PrintWriter out = response.getWriter();
                // Setup happens before either branch writes a body: the response is initialised,
                // the session prepared, and the permission check is given code "180" and the flag
                // true.
                initResponse(request, response);
                prepareSession(request, response, session, con);
                checkPermission(request, response, session, con, "180", true);
                // outputMode must already be a request attribute, because calling toString on a
                // missing one throws. Any value other than 0 or 1 falls to the default branch and
                // writes no body.
                switch (toInt(request.getAttribute("outputMode").toString())) {
                        case 0:
                                writePageStart(request, response);
                                writePageHeader(request, response, session, con);
                                // The warehouse label comes from the session, so the heading and
                                // the WareHouse field label change with it rather than being fixed
                                // text.
                                print(out, "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span> View Stocks in "+session.getWarehouseLabel()+" Bin</h1>\n");
                                writeSessionBar(request, response, session);
                                writeNotices(request, response, session);
                                // The autosubmit class is added to the form only when the
                                // autosubmit parameter has text; otherwise the class list is just
                                // "right".
                                print(out, "  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('"+randomID+"searchid','"+randomID+"minusa')\"><span >SEARCH</span><img  id=\""+randomID+"minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
                                        +"            <div id=\""+randomID+"searchid\" class=\"searchdivs\" style=\" \">\n"
                                        +"  \n"
                                        +" \n"
                                        +"  <form  method=\"post\"  class=\"right"+(hasText(getRawParameter(request,"autosubmit"))?" autosubmit":"")+" \"  xslt=\"StocksBinView.xsl\" target=\""+randomID+"datatarget\">\n");
                                writeFormFields(request,response);
                                // DateTime is the checked default. The value "-1" is the one the
                                // data branch treats as ignoring the date range.
                                print(out,"    <p><span>Date Parameter To Use:</span>            \n       \n <input type=\"radio\" name=\"DateObject\" value=\"DateTime\"  checked    />\nDate Registered \n &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"-1\"  /> None/Ignore Date\n\t\t\n      </p>\n");
                                writeDateRangeEmpty(request, response); writeCurrencyBlock(out,session,randomID);
                                // Location code "102" is the same code the data branch passes to
                                // getLocationFilter, so the form field and the filter stay paired.
                                writeLocationField(out,session,randomID,"102");
                                // Each text field is prefilled with the submitted value when that
                                // parameter is set, and left empty otherwise, so a redisplayed
                                // form keeps the last search.
                                print(out,"  <label>ID: <input name=\"ID\" type=\"text\"  value=\""+(isSet(getRawParameter(request,"ID"))?(getParameterValue(request,"ID")):"")+"\" />  </label>\n"
                                        +"  \n"
                                        +"  <label>Stock  ID: <input name=\"StockID\" type=\"text\"  value=\""+(isSet(getRawParameter(request,"StockID"))?(getParameterValue(request,"StockID")):"")+"\" />  </label>\n"
                                        +"  \n"
                                        +"  <label>"+session.getWarehouseLabel()+": <input name=\"WareHouse\" type=\"text\"  value=\""+(isSet(getRawParameter(request,"WareHouse"))?(getParameterValue(request,"WareHouse")):"")+"\" />  </label>\n"
                                        +"  <label>ProductID: <input name=\"ProductID\" class=\"PopupControl\" popupclass=\"productpicker\"  type=\"text\"  value=\""+(isSet(getRawParameter(request,"ProductID"))?(getParameterValue(request,"ProductID")):"")+"\" />  </label>\n"
                                        +"  <label>Product: <input name=\"Product\" type=\"text\"  value=\""+(isSet(getRawParameter(request,"Product"))?(getParameterValue(request,"Product")):"")+"\" />  </label>\n"
                                        +"  <label>Supplier: <input name=\"Supplier\" type=\"text\"  value=\""+(isSet(getRawParameter(request,"Supplier"))?(getParameterValue(request,"Supplier")):"")+"\" />  </label>\n"
                                        +"  <label>SupplierID: <input name=\"SupplierID\"  class=\"PopupControl\" popupclass=\"supplierpicker\" type=\"text\"  value=\""+(isSet(getRawParameter(request,"SupplierID"))?(getParameterValue(request,"SupplierID")):"")+"\" />  </label>\n");
                                // The datatarget div built with randomID is the form's target, the
                                // place the fetched data is meant to go.
                                print(out,"                       \n"
                                        + "    <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n"
                                        + "  \n"
                                        + "  </form>\n"
                                        + "  </div>\n                     \n"
                                        + "<div id=\""+randomID+"datatarget\" class=\"datatarget\"> </div>    \n");
                                writePageEnd(request,response,session,con);
                                break;
                        case 1:
                                final String dateFrom = getStartDate(request);
                                final String dateTo = getStopDate(request);
                                final String LocID = getLocationFilter(request,response,session,con, "102");
                                final int currencySpecified = getCurrencyMode(request);
                                currencyRateExpression(currencySpecified);
                                final String havingClause = "";
                                // With no DateObject text the branch behaves as if "DateTime" was
                                // chosen, the same as the form's default radio.
                                final String dateParameterType=(hasText(getRawParameter(request,"DateObject"))?(getParameterValue(request,"DateObject")):"DateTime");

                                // "-1" means the date range is ignored
                                final String startDate = dateParameterType.equalsIgnoreCase("-1")?"":dateFrom;
                                final String stopDate = dateParameterType.equalsIgnoreCase("-1")?"":dateTo;
                                // Each value falls back to "" when its parameter is not set.
                                // Because the puts below are guarded by hasText, only non-empty
                                // values ever become filter keys.
                                final String binId =(isSet(getRawParameter(request,"ID"))?(getParameterValue(request,"ID")):"");
                                final String StockID =(isSet(getRawParameter(request,"StockID"))?(getParameterValue(request,"StockID")):"");
                                final String Supplier =(isSet(getRawParameter(request,"Supplier"))?(getParameterValue(request,"Supplier")):"");
                                final String SupplierID =(isSet(getRawParameter(request,"SupplierID"))?(getParameterValue(request,"SupplierID")):"");
                                final String Product =(isSet(getRawParameter(request,"Product"))?(getParameterValue(request,"Product")):"");
                                final String ProductID =(isSet(getRawParameter(request,"ProductID"))?(getParameterValue(request,"ProductID")):"");
                                final String WareHouse =(isSet(getRawParameter(request,"WareHouse"))?(getParameterValue(request,"WareHouse")):"");
                                final String Currency =(isSet(getRawParameter(request,"Currency"))?(getParameterValue(request,"Currency")):"");
                                // This map is what SqlBuilder.stockBinQuery receives. Note that
                                // ProductID goes in under "PID" and the location under
                                // "LocationID", which differ from the form field names.
                                final Map filters = new HashMap();
                                if(hasText(binId)){
                                        filters.put("ID",binId);
                                }
                                if(hasText(StockID)){
                                        filters.put("StockID",StockID);
                                }
                                if(hasText(Supplier)){
                                        filters.put("Supplier",Supplier);
                                }

                                if(hasText(SupplierID)){
                                        filters.put("SupplierID", SupplierID);
                                }
                                if(hasText(LocID)){
                                        filters.put("LocationID", LocID);
                                }
                                if(hasText(ProductID)){
                                        filters.put("PID",ProductID);
                                }
                                if(hasText(Product)){
                                        filters.put("Product",Product);
                                }
                                if(hasText(WareHouse)){
                                        filters.put("WareHouse",WareHouse);
                                }
                                if(hasText(Currency)){
                                        filters.put("Currency",Currency+"");
                                }
                                // When DateObject is "-1", startDate and stopDate are empty, so no
                                // date keys are added even if a range was sent. DateObject itself
                                // is still stored, as "-1".
                                if(hasText(startDate)){
                                        filters.put("startDate",startDate);
                                }
                                if(hasText(stopDate)){
                                        filters.put("stopDate",stopDate);
                                }
                                if(hasText(dateParameterType)){
                                        filters.put("DateObject",dateParameterType);
                                }
                                // The statement is "SELECT " plus the builder's prefix plus the
                                // bin query. The limit is appended to give altSqlString, which is
                                // both executed and passed to buildRecordNavigation.
                                final QueryBuilder qBuilder=createQueryBuilder(request,session);
                                final String sqlString = ("SELECT "+qBuilder.getSelectPrefix()+SqlBuilder.stockBinQuery(filters));
                                final String altSqlString = sqlString+(" "+qBuilder.limit);
                                final QueryResult rs = con.executeQuery(altSqlString);
                                int n = 0;

                                // The data root, the navigation block and the session mode are
                                // written before any row, so clients always get these even when no
                                // rows match.
                                print(out," <data>\n"+buildRecordNavigation(session, con, qBuilder, altSqlString)+"<MO>"+session.getMode()+"</MO>");
                                int whatTrueModeIs=0;
                                // Edit permission for code "199" is checked once per request, not
                                // once per row.
                                final boolean allowEdit=(hasPermission(request,response,session, con,"199",false,false ));
                                int canEdit=0;
                                // running totals per currency
                                final Map<Integer,CurrencyTotals> totals=new HashMap<>();
                                while (rs.next()) {
                                        ++n;
                                        // canEdit is reset for each row. It becomes 1 only if
                                        // allowEdit is true and either the row's LocationID
                                        // matches the session location or the access level is 1.
                                        // Example: allowEdit true, row location 5, session
                                        // location 3, access level 2 gives 0.
                                        canEdit=0;
                                        if(allowEdit==true && (rs.getInt("LocationID")==session.getLocationId() || session.getAccessLevel()==1)){
                                                canEdit=1;
                                        }
                                        // SN is the running row count, so the first row gets SN 1.
                                        print(out,"<Result SN=\"" + n +"\"\n"
                                                 + " \t\t\t\t\tscriptname=\""+escapeXml(getParameterValue(request,"scriptname"))+"\"\n"
                                                 + "ID=\""  + rs.getString("ID")+ "\" \n"
                                                 + "DateTime=\""+formatDateTime(rs.getString("DateTime") + " " + rs.getString("DateTime_"))+"\" \n"
                                                 + "StockID=\""+rs.getString("StockID")+"\" \n"
                                                 + "Supplier=\""+escapeStoredText(rs.getString("Supplier"))+"\" \n"
                                                 + "Product=\""+escapeStoredText(rs.getString("Product"))+"\" \n"
                                                 + "SupplierID=\""+rs.getString("SupplierID")+"\" \n"
                                                 + "ProductID=\""+rs.getString("PID")+"\" \n"
                                                 + "Qty=\""+formatNumber(rs.getString("Qty"),2)+"\" \n"
                                                 + "IsAsset=\""+rs.getString("IsAsset")+"\" \n"
                                                 + "Remarks=\"" + escapeStoredText(rs.getString("Remarks")) + "\" \n"
                                        );
                                        // These two values choose the totals bucket and the
                                        // conversion rate. In currency mode 1, every row goes to
                                        // bucket 0 with its ToGCRate. Otherwise each row goes to
                                        // the bucket for its own Currency with rate 1.
                                        int currencyCurrInvolved=0;
                                        float rateInvolved=1.0F;
                                        switch (currencySpecified) {
                                                case 1:
                                                        // Prices are converted into the base currency here.
                                                        // Example: UnitCostPrice 2.5, Qty 4, ToGCRate 0.5
                                                        // gives UnitCostPrice 1.25 and StockValue 5.00.
                                                        print(out,"UnitCostPrice=\""+formatNumber(rs.getDouble("UnitCostPrice")*rs.getFloat("ToGCRate"),2)+"\" \n"
                                                          +"StockValue=\""+formatNumber(rs.getDouble("UnitCostPrice")*rs.getDouble("Qty")*rs.getFloat("ToGCRate"),2)+"\" \n"
                                                          +"Currency=\""+session.getBaseCurrency()+" \" \n");
                                                        rateInvolved=rs.getFloat("ToGCRate");
                                                        break;
                                                default:
                                                        print(out,"UnitCostPrice=\"" + formatAmount(rs.getString("UnitCostPrice"),2) + "\" \n"
                                                           +"StockValue=\""+formatNumber(rs.getDouble("UnitCostPrice")*rs.getDouble("Qty"),2)+"\" \n"
                                                          +"Currency=\"" + session.getCurrencyName(rs.getInt("Currency"))+ " \" \n"
                                                        );
                                                        currencyCurrInvolved=rs.getInt("Currency");
                                                        break;
                                        }
                                        // A bucket is created the first time a currency key is
                                        // seen, so the map holds only currencies that actually
                                        // occur in the rows.
                                        CurrencyTotals  cr=totals.get(currencyCurrInvolved);
                                        if(cr==null){
                                                cr=new CurrencyTotals(currencyCurrInvolved);
                                                totals.put(currencyCurrInvolved, cr);
                                        }
                                        // Slot 1 adds up Qty and slot 2 adds up value times
                                        // rateInvolved, so in mode 1 the value sum is in base
                                        // currency. Example: two rows with qty 2 and 5 at prices
                                        // 10 and 1, rate 1, give sums 7 and 25.
                                        cr.add(1,rs.getDouble("Qty"));
                                        cr.add(2,rs.getDouble("UnitCostPrice")*rs.getDouble("Qty")*rateInvolved);
                                        print(out, "WareHouse=\"" + escapeStoredText(rs.getString("WareHouse")) + "\" \n"
                                                +"OfficeLocation=\""+escapeStoredText(rs.getString("OfficeLocation"))+"\" \n"
                                                +"CanEdit=\""+canEdit+"\"\n"
                                                + "/>\t");
                                }

                                rs.close();
                                // The item count is printed once across all currencies. With no
                                // rows it is 0, and no per-currency totals follow because the map
                                // stays empty.
                                print(out, "<Totals Currency=\"\" Name=\"Total Stocks Items\" Value=\"" + formatCount(n) + "\"/>");
                                // Each bucket prints a Qty sum and a stock value sum. HashMap
                                // iteration order is unspecified, so with several currencies the
                                // pairs can come out in any order.
                                totals.forEach((Integer key, CurrencyTotals value) -> {
                                        print(out,"<Totals    Name=\"Sum (Qty)\" Value=\""+formatNumber(value.getTotal(1),2)+"\" />\n"
                                                +"<Totals    Name=\"Sum (Stock Value)\" "+" Currency=\""+session.getCurrencyName(value.getCurrency())+" \""+ " Value=\""+formatNumber(value.getTotal(2),2)+"\"/> \n");
                                        value.reset();
                                });
                                totals.clear();
                                // This closes the data element opened before the row loop, so the
                                // XML is complete only if the loop finished without throwing.
                                print(out,"        </data>\n");
                                break;
                        default:
                                break;

                }
        }

        @Override
        public String getServletInfo() {
                // Returns a fixed label that does not depend on the request or on any state.
                return "Servlet/Page StocksBinView";
        }
}
