/*
 * Serves the general stock card in two output modes, chosen by parsing the request's outputMode
 * attribute. Mode 0 writes a full HTML page with a search form that posts into a prefixed result
 * div and names StockCardGeneral.xsl for the returned data. Mode 1 runs the filtered stock-list
 * query and writes XML. That XML has navigation, one row per stock item with opening, ins, outs
 * and closing figures from computeTotals, and summary Totals rows. Permission "243" decides
 * whether stock values appear. Any other mode writes nothing past beginPage.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "StockCardGeneral", urlPatterns = {"/StockCardGeneral", "/StockCardGeneral.jsp", "/StockCardGeneral.php"})
public class StockCardGeneralServlet extends StockCardBase{

  

    @Override
    @SneakyThrows
    public void renderReport(HttpServletRequest request, HttpServletResponse response,DatabaseConnection cn,UserSession session ){
        PrintWriter wr;
        // The prefix is put before every element id this page writes, so the toggle() call and the
        // form target find the matching prefixed ids.
        String iPrefix=idPrefix(request);
        wr = response.getWriter();
        beginPage(request, response);
       checkAccess( request,  response, session,cn);
        checkPermission(request, response, session, cn, "185", true);

        String Qry = "";
        // The outputMode attribute must be set on the request beforehand, because toString on a
        // missing attribute throws NullPointerException.
        switch (parseMode(request.getAttribute("outputMode").toString())) {
            case 0: {
                //full UI
                writeTop(request, response);
                writePageHeader(request, response,session,cn);

                write(wr, "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span> General Stock Card</h1>\n");
                writeMenu(request, response, session);
                writeFilters(request, response, session);
                // search toggle and the search form
                write(wr,
                        "  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + iPrefix + "searchid','" + iPrefix + "minusa')\"><span >SEARCH</span>"
                        + "<img  id=\"" + iPrefix + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
                        + "            <div id=\"" + iPrefix + "searchid\" class=\"searchdivs\" "
                        + "style=\" \">\n  \n \n"
                        + "  <form  method=\"post\"  class=\"right\"  xslt=\"StockCardGeneral.xsl\" target=\"" + iPrefix + "datatarget\">\n");
                writeScripts(request, response);
                // Code "102" is the same access code that decides below whether warehouses are
                // limited to the user's own location.
                writeLocationSelect(wr, session, iPrefix, "102");
                // The first option has an empty value, so choosing Any leaves WareHouseID blank
                // and no warehouse filter is added in mode 1.
                write(wr, "" + "<label>" + session.getWarehouseLabel() + ":<select name=\"WareHouseID\" >"
                        + " <option value=''>Any</option>");
                // "where 1" is always true, so the optional location condition can be added with a
                // plain " and ".
                String sqlW = "SELECT * FROM `warehouses` where 1";
                // without access to all locations, only the user's own location's warehouses
                if (!session.hasAccess("102")) {
                    sqlW += " and `LocationID`='" + session.getLocationId() + "' ";
                }
                QueryResult rs = cn.query(sqlW);
                while (rs.next()) {
                    // Each option's value is the warehouse ID, which mode 1 later reads as
                    // WareHouseID.
                    write(wr, "<option value='" + rs.getString("ID") + "'>" + rs.getString("Name") + "</option>");
                }
                rs.close();
                write(wr, "</select>   </label>\n");
                write(wr,
                        "  <label>StockID: <input name=\"SID\" type=\"text\"  value=\"");
                // Search fields are filled from the request only when the raw parameter is
                // present; the written value comes from param, not from the raw text.
                if (isPresent(rawParam(request, "SID"))) {
                    write(wr, param(request, "SID"));
                }
                write(wr, "\" />  </label>\n");
                // ProductIDs is read-only and is filled by the productpicker2 popup, so it is
                // never filled from the request.
                write(wr, "  <label>Product ID(s):<input class=\"PopupControl multiselect\" popupclass=\"productpicker2\"   name=\"ProductIDs\" type=\"text\"   readonly=\"readonly\"  /></label>\n"
                  +"  <label>Product: <input name=\"Product\" type=\"text\"  value=\"");
                if (isPresent(rawParam(request, "Product"))) {
                    write(wr, param(request, "Product"));
                }
                write(wr, "\" />  </label>\n"
                        + "  <label>Supplier: <input name=\"Supplier\" type=\"text\"  value=\"");
                if (isPresent(rawParam(request, "Supplier"))) {
                    write(wr, param(request, "Supplier"));
                }
                write(wr, "\" />  </label>\n"
                                  + "  <label>Supplier ID: <input name=\"SupplierID\"  class=\"PopupControl\" popupclass=\"supplierpicker\" type=\"text\"  value=\"");
                               
                        if (isPresent(rawParam(request, "SupplierID"))) {
                    write(wr, param(request, "SupplierID"));
                }
                write(wr, "\" />  </label>\n");

// The category and class selects are written only when the UseProductsAttributes setting equals 1.
if(session.getIntSetting("UseProductsAttributes")==1){
           writeCategorySelect( wr, iPrefix,session);
           writeClassSelect(wr, iPrefix, session );
}
                write(wr,"                       \n"
                        + "    <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n"
                        + "  \n  </form>\n  </div>\n                     \n<div id=\"" + iPrefix + "datatarget\" class=\"datatarget\"> </div>    \n");

                writeFooter(request, response, session, cn);

                break;
            }
            case 1: {
            var startDate=startDate(request);
            var stopDate= stopDate(request);
            // Uses the same "102" code as the form, so the resolved location follows the same
            // access rule.
            var locationID=resolveLocation(request, response, session, cn,"102");
            currencyRateExpression(1);
            
            // Each filter is an empty string when absent. Supplier and WareHouse are read with
            // getSqlParam, Product with getHtmlParamRaw, and the rest with param.
            String stockId=(isPresent(rawParam(request,"SID"))?param(request, "SID") :"");
            String type=(isPresent(rawParam(request,"Type"))?param(request, "Type") :"");
            String supplier=(isPresent(rawParam(request,"Supplier"))?getSqlParam(request, "Supplier") :"");
            String supplierID=(isPresent(rawParam(request,"SupplierID"))?param(request, "SupplierID") :"");
            String product=(isPresent(rawParam(request,"Product"))?getHtmlParamRaw(request, "Product") :"");
            String productId=(isPresent(rawParam(request,"ProductID"))?param(request, "ProductID") :"");
            String productIds=(isPresent(rawParam(request,"ProductIDs"))?param(request, "ProductIDs") :"");

            String wh=(isPresent(rawParam(request,"WareHouse"))?getSqlParam(request, "WareHouse") :"");
            String whID=(isPresent(rawParam(request,"WareHouseID"))?param(request, "WareHouseID") :"");
            String categID=(isPresent(rawParam(request,"CategoryID"))?param(request, "CategoryID") :"");
            String classID=(isPresent(rawParam(request,"ClassID"))?param(request, "ClassID") :"");

                // Only non-blank filters become keys, so an empty form gives a map holding only
                // WareHouseEnabled. Note that ProductID is stored under the key PID.
                Map<String,String>item=new HashMap<>();
                // filter conditions for the query
                    if(isFilled(stockId)){item.put("StockID", stockId);}    
                if(isFilled(type)){item.put("Type", type);}    
                if(isFilled(supplier)){item.put("Supplier", supplier);}     
                if(isFilled(supplierID)){item.put("SupplierID", supplierID);}     
                if(isFilled(locationID)){item.put("LocationID", locationID);} 
                if(isFilled(productId)){item.put("PID", productId);} 
                if(isFilled(productIds)){item.put("ProductIDs", productIds);}   
                if(isFilled(product)){item.put("Product", product);} 
                if(isFilled(wh)){item.put("WareHouse", wh);}   
                if(isFilled(whID)){item.put("WareHouseID", whID);}  
                // WareHouseEnabled is set to "1" for every query, whatever the other filters are.
                item.put("WareHouseEnabled", "1");   
                if(isFilled(categID)){item.put("CategoryID", categID);}    
                if(isFilled(classID)){item.put("ClassID", classID);}     

  // options supplies both the selected column list and the limit clause, which is added after one
  // space.
  var options=buildQueryOptions(request, session);
String colsv= options.selectColumns();
String where =  SqlBuilder.stockListQuery(item);
// The text from stockListQuery is joined straight after the column list, so it must bring its own
// leading separator.
String sql="SELECT "+ colsv+where; 
sql=sql+" "+options.limit;
QueryResult rs=cn.query(sql);            

                int ci = 0;//record counter
                double totOBQ = 0;
                double totOSV = 0;
                double totCBQ = 0;
                double totCSV = 0;
                
                  int canP=0;
                  // canP is 1 only when permission "243" is granted. It controls the per-row stock
                  // value attributes and the two value Totals rows.
                  if(checkPermission(request, response, session, cn,"243",false))canP=1;

// buildRecordNavigation is given the final SQL, limit included, together with the same options.
write(wr," <data>\n"
       +     buildRecordNavigation(session, cn, options, sql)   
                  +"<MO>"+session.getMode()+"</MO>"
                  +"<CanPrice>"+canP+"</CanPrice>");

                while (rs.next()) {
                    ci++;
                    // opening balance, ins, outs and closing balance of the stock item
                    double[] ar = computeTotals(cn, session, rs.getString("ID"), startDate, stopDate);
                    double OpnBal, TStIn, TStOUt, CloBal;
                    OpnBal = ar[0];
                    TStIn = ar[1];
                    TStOUt = ar[2];
                    CloBal = ar[3];
                    // Value is quantity times unit cost times ToGCRate. For example, 10 units at
                    // 2.50 with a rate of 1.2 gives 30.00.
                    double OpnStVal = OpnBal * rs.getDouble("UnitCostPrice") * rs.getNumber("ToGCRate");
                    double CloStVal = CloBal * rs.getDouble("UnitCostPrice") * rs.getNumber("ToGCRate");
                    // The value sums grow even when canP is 0; only their output is held back.
                    totOBQ += OpnBal;
                    totOSV += OpnStVal;
                    totCBQ += CloBal;
                    totCSV += CloStVal;
                    write(
                            wr, "<Result SN=\"" + ci
                            + "\"\n"
                            + " \t\t\t\t\tscriptname=\"" + escapeXml(param(request, "scriptname")) + "\"\n"
                            + "\t\t\t\t\tID=\"" + rs.getString("ID") + "\" \n"
                            + "\t\t\t\t\tStatus=\"" + rs.getString("Status") + "\" \n"
                            + "\t\t\t\t\tSupplier=\"" + escapeStoredText(rs.getString("Supplier")) + "\" \n"
                            + "\t\t\t\t\tSupplierName=\"" + escapeStoredText(rs.getString("SupplierName")) + "\" \n"
                            + "\t\t\t\t\tProduct=\"" + escapeStoredText(rs.getString("Product")) + "\" \n"
                            + "\t\t\t\t\tMeasure=\" " + escapeStoredText(rs.getString("Measure")) + "\" \n"
                            + "\t\t\t\t\tSupplierID=\"" + rs.getString("SupplierID") + "\" \n"
                            + "\t\t\t\t\tProductID=\"" + rs.getString("PID") + "\" \n"
                            + "\t\t\t\t\tWareHouse=\"" + escapeStoredText(rs.getString("WareHouse")) + "\" \n"
                            + "\t\t\t\t\tOfficeLocation=\"" + escapeStoredText(rs.getString("OfficeLocation")) + "\" \n"
                            + "\t\t\t\t\tOpeningBalance=\"" + formatAmount( OpnBal, 2) + "\" \n"
                            + (canP == 1 ? "OpeningStockValue=\"" + formatMoney( OpnStVal, 2) + "\" \n" : "")
                            + "\t\t\t\t\tTotalIns=\"" + formatAmount( TStIn, 2) + "\" \n"
                            + "\t\t\t\t\tTotalOuts=\"" + formatAmount( TStOUt, 2) + "\" \n"
                            + "\t\t\t\t\tClosingBalance=\"" + formatAmount( CloBal, 2) + "\" \n"
                            + (canP == 1 ? "ClosingStockValue=\"" + formatMoney( CloStVal, 2) + "\" \n" : "")
                            + "\t\t\t\t\tCurrency=\"" + session.getCurrency() + " \" \n"
                            + "/>\t");
                }
                rs.close();
                // The first Totals row carries the record count ci, which equals the number of
                // Result rows written.
                write(wr,
                        "<Totals "
                        + "Currency=\"" + "" + "\""
                        + " Name=\"" + "Total Records" + "\""
                        + " Value=\"" + formatCount(ci) + "\""
                        + "/>");

                // Quantity sums are formatted with formatMoney here, while the per-row quantities
                // use formatAmount.
                write(wr,
                        "<Totals "
                        + "Currency=\"" + "" + "\""
                        + " Name=\"" + "Sum (Opening Stock Balance)" + "\""
                        + " Value=\"" + formatMoney( totOBQ, 2) + "\""
                        + "/>");
                if (canP == 1) {
                    write(wr,
                            "<Totals "
                            + "Currency=\"" + session.getCurrency() + " \""
                            + " Name=\"" + "Sum (Opening Stock Value)" + "\""
                            + " Value=\"" + formatMoney( totOSV, 2) + "\""
                            + "/>");

                }

                write(wr,
                        "<Totals "
                        + "Currency=\"" + "" + "\""
                        + " Name=\"" + "Sum (Closing Stock Balance)" + "\""
                        + " Value=\"" + formatMoney( totCBQ, 2) + "\""
                        + "/>");
                if (canP == 1) {
                    write(wr,
                            "<Totals "
                            + "Currency=\"" + session.getCurrency() + " \""
                            + " Name=\"" + "Sum (Closing Stock Value)" + "\""
                            + " Value=\"" + formatMoney( totCSV, 2) + "\""
                            + "/>");

                }

                write(wr, "        </data>\n");

                break;
            }
            // Unknown output modes fall through with no output of their own.
            default:

                break;
        }
    }

    @Override
    public String getServletInfo() {
        // Reports the page name given here, which differs from the servlet's mapped name.
        return "Servlet/Page Whou_View";
    }
}
