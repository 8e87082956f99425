/*
 * Serves the page for listing sold invoice items in two modes, chosen by the outputMode request
 * attribute. Mode 0 writes an HTML page with a collapsible search form; the form posts to the
 * page's own datatarget div, and its xslt attribute names the stylesheet applied to the reply.
 * Mode 1 reads the same form fields, builds a filter map for SqlBuilder.buildProductItemsSql, runs
 * the query and writes an XML <data> document. That document has one <Result> per row, followed by
 * record, quantity, amount and discount totals grouped by currency. Both modes require access code
 * 13, and a "del" parameter, which also requires code 220, switches the listing to deleted items.
 * escapeHtml and escapeJsString quote request values echoed into HTML attributes and inline
 * script.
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
 * The three URL patterns all map to this one servlet.
 */
@WebServlet(
        name = "Sales_InvoiceViewItems_Pro",
        urlPatterns = { "/Sales_InvoiceViewItems_Pro", "/Sales_InvoiceViewItems_Pro.jsp", "/Sales_InvoiceViewItems_Pro.php" }
)
public class SalesInvoiceViewItemsServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void render(HttpServletRequest request, HttpServletResponse response,
            DatabaseConnection db, UserSession user) {
        
        String output = "";
       
        // The prefix is put before every element id and the form target, so the toggle script, the
        // search div and the data div refer to this page's own elements.
        String prefix = idPrefix(request);       

        PrintWriter w = response.getWriter();
       
        writeHeader(request, response);
        loadScripts(request, response, user, db);

        // Only the deleted view adds the second check, code 220.
        requireAccess(request, response, user, db, "13", true);
      
        boolean deleted = false;
        if (isPresent( getRequestValue(request, "del"))) {
            requireAccess(request, response, user, db, "220", true);
            deleted = true;
        }

        // The attribute must be present, otherwise toString throws. 0 selects the HTML page and 1
        // the XML data; any other value writes nothing after the header and scripts.
        switch (parseOutputMode(request.getAttribute("outputMode").toString())) {

            case 0: {
                beginPage(request, response);
                     writeMenu(request, response, user, db);
        
            print(w, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">" + user.getCompanyName() + ":::</span> View " + (deleted ? " DELETED " : "") + " Sold Products</h1>\n");
            
            writeFilters(request, response, user);

            writeNotices(request, response, user);
            
 // The hidden del field carries deleted mode into the form's data request, so mode 1 sees "del"
 // and lists deleted items too. An autosubmit parameter adds the autosubmit class to the form.
 print(w, " <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + prefix + "searchid','" + prefix + "minusa')\"><span >SEARCH </span><img  id=\"" + prefix + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
	+ "\t\t\t<div id=\"" + prefix + "searchid\" class=\"searchdivs\" style=\"\">\n"
	+ "<form  method=\"post\" class=\"right "+(isPresent(getParam(request, "autosubmit")) ? "autosubmit" : "")+" \" target=\""+prefix+"datatarget\" xslt=\"Sales_InvoiceViewItems_Pro.xsl\">\n" + (deleted ? "<input type=\"hidden\" name=\"del\" value=\"1\" />" : "") );

			writeSearchFields(request, response);
			
			// DateTime is the default. A submitted DateObject pre-checks its matching radio, while
			// the "-1" (ignore date) radio is never pre-checked.
			String dt="DateTime";
			if( isPresent(  getParam(request, "DateObject"))) {
			    dt = getValue(request,"DateObject");
			}
			
			 print(w, "    <p><span>Date Parameter To Use:</span>            \n       \n"
                        +    " <input type=\"radio\" name=\"DateObject\" value=\"DateTime\"  "+( equalsValue(dt, "DateTime") ? "checked" :  ""  )+"    />\n" +
"Value Date  &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"DateTimeWritten\" "+( equalsValue(dt, "DateTimeWritten") ? "checked" :  ""  )+" />\n" +
"Date Written \n" +
                " &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"-1\"  /> None/Ignore Date\n" +
                "\t\t\n" +
                "      </p>\n");			
writeLocationFilter(w, user,prefix);           
writeWarehousePickerDefault(w, user, db, prefix);

print(w, "<label>" + (user.getWarehouseLabel()) + ":<select name=\"WareHouseID\" >" + " <option value=''>Any</option>");
               
                // "where 1" lets the location condition be appended with a plain "and".
                String where = "SELECT * FROM `warehouses` where 1";
 
                // Users without code 90 or 92 only see warehouses of their own location.
                if (!checkAnyAccessCode(request, response, user, db, "90,92", false)) {
                    
where+= " and `LocationID`='" + user.getLocationId() + "' ";
                }

                QueryResult rs = db.executeQuery2(where);
               
                while(rs.next()) {
                  print(w, "<option value='" + rs.getString("ID") + "'>"+rs.getString("Name")+"</option>");
                
                }
                // Releases the warehouse result before the rest of the form is written.
                rs.closeAll();
                print(w, "</select>   </label>\n");
                       print(w, " <label>" + user.getCustomerLabel() + "ID: <input name=\"CustomerID\" class=\"PopupControl\" popupclass=\"customerpicker\" type=\"text\"  value=\"");

                       // Each text field echoes its previous value through escapeHtml, so a quote
                       // in the value cannot close the value="" attribute. For example, a"b is
                       // written as a&quot;b.
                       if( isNotBlank(getParam(request,"CustomerID"))){print(w, escapeHtml(getValue(request,"CustomerID")));};
                        print(w, "\" />  </label>\n"
                                + "  <label>Walk-In " + user.getCustomerLabel() + " Name: <input name=\"AnonymousName\" type=\"text\"  value=\"");
                          if( isNotBlank(getParam(request,"AnonymousName"))){print(w, escapeHtml(getValue(request,"AnonymousName")));};
                        print(w, "\" />  </label>\n");
                        
                       print(w, " <label>" + user.getInvoiceLabel() + "-ID: <input name=\"InvoiceID\" type=\"text\"  value=\"");
                        
                        if( isNotBlank(getParam(request,"InvoiceID"))){print(w, escapeHtml(getValue(request,"InvoiceID")));};
                        print(w, "\" />  </label>\n");
                       
                        if(user.isMultiCurrency()){
                        // The currency value goes inside a single-quoted JavaScript string in an
                        // inline script, so it is encoded with escapeJsString rather than
                        // escapeHtml.
                        print(w, "  <label>Currency: <span id=\""+prefix+"CurrencyLabel\" ></span><script>geturl2('Currency.jsp?ACurrency=  ");
                         if( isNotBlank(getParam(request,"Currency"))){print(w, escapeJsString(getValue(request,"Currency")));}
                        print(w, " ','"+prefix+"CurrencyLabel');</script>\n"
                         + " </label>\n");
                        }
                        
                        print(w, "  <label>ProductID: <input name=\"ProductID\" class=\"PopupControl\" popupclass=\"productpicker\"  type=\"text\"  value=\"");
                         if( isNotBlank(getParam(request,"ProductID"))){print(w, escapeHtml(getValue(request,"ProductID")));}
                         print(w, "\" />  </label>\n"
                         + "  <label>StockID: <input name=\"StockID\"    type=\"text\"  value=\"");
                         if( isNotBlank(getParam(request,"StockID"))){print(w, escapeHtml(getValue(request,"StockID")));}
                         print(w, "\" />  </label>\n"
                         + "  \n"
                         + "  <label>Name/Description: <input name=\"Note\" type=\"text\"  value=\"");
                         if( isNotBlank(getParam(request,"Note"))){print(w, escapeHtml(getValue(request,"Note")));}
                         print(w, "\" />  </label>\n");
                        
	// The category and class pickers appear only when this setting is exactly 1.
	int UseProductsAttributes= user.getIntSetting("UseProductsAttributes");
           
 if ( UseProductsAttributes== 1) {

    writeCategorySelect(w, prefix, user);
writeClassSelect(w, prefix, user);

}
                        
                 print(w, "  <label>Qty: <input name=\"Qty\" type=\"text\"  value=\"");
          
                if( isNotBlank(getParam(request,"Qty"))){print(w, escapeHtml(getValue(request,"Qty")));}; 
                 
                 // When items are auto-supplied, the Supplied picker is hidden with display:none
                 // but still submitted, with its default value Any.
                 print(w, "\" />  </label>\n"
                         + "<label> Paid:<select name=\"Paid\" >"
                         + "<option value=\"\">Any</option>"
                         + "<option value=\"1\">YES</option>"
                         + "<option value=\"0\">Pending</option>"

                         + "</select> </label>"

                         + ""
                         + "" 
                         + "   <label style=\"" + (  (user.getInvoicedItemsAutoSupplied() == 1) ?  "display:none;" : "" ) + "\">Supplied: <select  name=\"Supplied\"   ><option value='' >Any</option><option value='1' >YES</option><option value='0'>NO</option></select>   </label>\n"
                         + "  <label>UnitPrice: <input name=\"UnitPrice\" type=\"text\"  value=\"");
                         if( isNotBlank(getParam(request,"UnitPrice"))){print(w, escapeHtml(getValue(request,"UnitPrice")));};
                 print(w, "\" />  </label>\n"
                         + "  <label>Supplier ID: <input name=\"SupplierID\"  class=\"PopupControl\" popupclass=\"supplierpicker\" type=\"text\"  value=\"");
                    if( isNotBlank(getParam(request,"SupplierID"))){print(w, escapeHtml(getValue(request,"SupplierID")));};
                 print(w, "\" />  </label>\n"
                         + "  <label>" + user.getUserLabel() + "-ID: <input name=\"UserID\" class=\"PopupControl\" popupclass=\"userpicker2\"  type=\"text\"  value=\"");
                    if( isNotBlank(getParam(request,"UserID"))){print(w, escapeHtml(getValue(request,"UserID")));};
                 print(w, "\" />  </label>\n"
                         + "  <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n"
                         + "  \n"
                         + "</form>\n"
                         + "</div>\n"
                         + " <div id=\"" + (prefix) + "datatarget\" class=\"datatarget\"> </div> \n");

                writeFooter(request, response, user, db);

                break;

             }

            case 1: {

                // These helpers give the date range and the location filter that the mode 0 form
                // fields feed.
                String dateFrom = getStartDate(request);
                String dateTo = getStopDate(request);
                String LocationID = getLocationId(request, response, user, db);

                int currencyMode = getCurrencyMode(request);
                currencyRateExpression(currencyMode);

                String fields = "";
                String orderby = "";
                String c = "";
                String c2 = "";
                String c3 = "";
                String c4 = "";
                String wid = "";
                String wname = "";
                String label = "";
                String category = "";

                String dt = "DateTime";
               
                if (isPresent( getParam(request, "DateObject")) ) {
                    
                    dt = getValue(request,"DateObject");
                }

                // "-1" clears both dates, so no startDate or stopDate filter is added below;
                // DateObject is still passed on as "-1".
                if (dt.equalsIgnoreCase("-1")) {
                    dateFrom = "";
                    dateTo = "";
                }
                
                // WareHouse is accepted as a filter even though the mode 0 form has no field with
                // that name.
                String WareHouse = isNotBlank(getParam(request,"WareHouse")) ? getValue(request,"WareHouse") :"";
                
                String WareHouseID= isNotBlank(getParam(request,"WareHouseID")) ? getValue(request,"WareHouseID") :"";
              
                String CustomerID= isNotBlank(getParam(request,"CustomerID")) ? getValue(request,"CustomerID") :"";
                
                String InvoiceID= isNotBlank(getParam(request,"InvoiceID")) ? getValue(request,"InvoiceID") :"";
              
                String Currency =isNotBlank(getParam(request,"Currency")) ?  getValue(request,"Currency") :"";
              
                String ProductID= isNotBlank(getParam(request,"ProductID")) ? getValue(request,"ProductID") :"";
                
                String StockID= isNotBlank(getParam(request,"StockID")) ? getValue(request,"StockID") :"";
                
                String UserID =isNotBlank(getParam(request,"UserID")) ?  getValue(request,"UserID") :"";
                
                String Note= isNotBlank(getParam(request,"Note")) ? getValue(request,"Note") :"";
                
                String Qty=isNotBlank(getParam(request,"Qty")) ?  getValue(request,"Qty") :"";
                
                String UnitPrice=isNotBlank(getParam(request,"UnitPrice")) ?  getValue(request,"UnitPrice") :"";
                
                String Supplied=isNotBlank(getParam(request,"Supplied")) ?  getValue(request,"Supplied") :"";
                
                String SupplierID=isNotBlank(getParam(request,"SupplierID")) ?  getValue(request,"SupplierID") :"";
                
                String CategoryID =isNotBlank(getParam(request,"CategoryID")) ?  getValue(request,"CategoryID") :"";
                
                String ClassID =isNotBlank(getParam(request,"ClassID")) ?  getValue(request,"ClassID") :"";

                String StartFrom=""; 
                
                String Paid =isNotBlank(getParam(request,"Paid")) ?  getValue(request,"Paid") :"";
                
                boolean IncludeAnonymous = false;

                String anonymous = "";
                
                String AnonymousName = "";

                // A walk-in name replaces any entered customer ID with "0" and tells the SQL
                // builder to include anonymous sales.
                if (isPresent( getParam(request, "AnonymousName") )) {
                    AnonymousName =getValue(request,"AnonymousName");
                    CustomerID = "0";
                    IncludeAnonymous = true;
                }

                // A key is added only when its value is present, so buildProductItemsSql receives
                // only the filters the user supplied.
                Map filters = new HashMap();

                if (isPresent( InvoiceID)) {
                    filters.put("InvoiceID", InvoiceID);

                }

                if (isPresent( CustomerID)) {
                    filters.put("CustomerID", CustomerID);

                }
                if (isPresent( AnonymousName)) {
                    filters.put("AnonymousName", AnonymousName);

                }

                if (isPresent( Supplied)) {
                    filters.put("Supplied", Supplied);

                }

                if (isPresent( SupplierID)) {
                    filters.put("SupplierID", SupplierID);

                }

                if (isPresent( LocationID)) {
                    filters.put("LocationID", LocationID);

                }

                if (isPresent( StockID)) {
                    filters.put("StockID", StockID);

                }

                if (isPresent( UserID)) {
                    filters.put("UserID", UserID);

                }

                if (isPresent( ProductID)) {
                    filters.put("ProductID", ProductID);

                }

                if (isPresent( Note)) {
                    filters.put("Note", Note);

                }

                if (isPresent( Currency)) {
                    filters.put("Currency", Currency + "");

                }

                if (isPresent( Qty)) {
                    filters.put("Qty", Qty);

                }

                if (isPresent( UnitPrice)) {
                    filters.put("UnitPrice", UnitPrice);

                }

                if (isPresent( WareHouse)) {
                    filters.put("WareHouse", WareHouse);

                }
                if (isPresent( WareHouseID)) {
                    filters.put("WareHouseID", WareHouseID);

                }
                if (isPresent( dateFrom)) {
                    filters.put("startDate", dateFrom);

                }
                if (isPresent( dateTo)) {
                    filters.put("stopDate", dateTo);

                }

                if (isPresent( dt)) {
                    filters.put("DateObject", dt);

                }

                if (isPresent( CategoryID)) {
                    filters.put("CategoryID", CategoryID);

                }

                if (isPresent( ClassID)) {
                    filters.put("ClassID", ClassID);

                }

                if (isPresent( Paid)) {
                    filters.put("Paid", Paid);

                }

                // Without code 244, the list is limited to the user's own items: the put replaces
                // any UserID typed in the form. For example, a request for UserID 7 from user 12
                // becomes UserID 12.
                if (!user.hasPermission("244")) {

                    filters.put("UserID", user.getUserId() + "");

                }
                // The builder supplies both the selected columns and the trailing limit clause,
                // and the same query is passed to buildRecordNavigation below.
                QueryBuilder qb = createQueryBuilder(request, user);
                  
                String query = "SELECT " + qb.columns()
                        + SqlBuilder.buildProductItemsSql(IncludeAnonymous, deleted, filters);
                
                query += " " + qb.limit;

                QueryResult rs = db.executeQuery2(query);

                int iTotal = 0;
                int alt = 0;

                // Reverting is offered only with flag 149, and it is forced back to 0 below for
                // deleted items.
                boolean canrevert =  checkFlag(request, response, user, db, "149", false, false);

                int revertsetting = 0;

                if (canrevert) {
                    revertsetting = 1;
                }
                int canviewsupplied = 1;

                if (user.getInvoicedItemsAutoSupplied() == 1) {
                    canviewsupplied = 0;
                }

                if (deleted) {

                    revertsetting = 0;
                }

                // The header of the <data> document carries the navigation markup, two settings
                // and the view flags that the stylesheet reads.
                print(w, "<data>" + buildRecordNavigation(user, db, qb, query) + "<SD>"  + user.getSetting("CustomersCanGetDiscountDuringInvoicing") + "</SD>"
                        + "<PA>"  + user.getSetting("UseProductsAttributes") + "</PA>"
                        + "<CanRevertTransactions>" + revertsetting + "</CanRevertTransactions>"
                        + "<CanViewSupplied>" + canviewsupplied + "</CanViewSupplied><del>" + (deleted ? "1" : "") + "</del>");
                  
                // Totals are keyed by currency ID. In base-currency mode (1), currencyID stays 0
                // and rate holds the row's ToGCRate, so all rows fall into one converted bucket.
                // In any other mode, each row counts toward its own currency with a rate of 1.
                Map<Integer, CurrencyTotals> currencyTotals = new HashMap<>();
                
                while (rs.next()) {

                    if (alt == 1) {
                        alt = 0;
                    } else {
                        alt = 1;
                    }
                 
                    iTotal++;
                      
                      // DateTime and DateTimeWritten join each date column with its matching "_"
                      // column, separated by a space, before formatting. CanRevert is always
                      // written as 0 for each row.
                      print(w, "<Result SN=\"" + iTotal + "\"\n" +
                              "ID=\"" + rs.getString("ID") + "\" \n" +
                              "Supplied=\"" + rs.getInt("Supplied") + "\" \n" +
                              "Paid=\"" + rs.getInt("Paid") + "\"\n" +
                              "CustomerID=\"" + rs.getString("CustomerID") + "\" \n" +
                              "CustomerName=\"" + escapeStoredText(rs.getString("CustomerName")) + "\" \n" +
                              "InvoiceID=\"" + rs.getString("InvoiceID") + "\" \n" +
                              "StockID=\"" + rs.getString("StockID") + "\" \n" +
                              "DateTime=\"" + formatDate(rs.getString("DateTime") + (" " + rs.getString("DateTime_"))) + "\" \n" +
                              "DateTimeWritten=\"" + formatDate(rs.getString("DateTimeWritten") + (" " + rs.getString("DateTimeWritten_"))) + "\" \n" +
                              "ProductID=\"" + rs.getString("ProductID") + "\" \n" +
                              "Measure=\" " + escapeStoredText(rs.getString("Measure")) + "\" \n" +
                              "Note=\"" + escapeStoredText(rs.getString("Note")) + "\" \n" +
                              "Qty=\"" + formatNumber(rs.getString("Qty"),2)  + "\" \n" +
                              "CanRevert=\"" + "0" + "\" \n" +
                              "WareHouse=\"" + escapeStoredText(rs.getString("WareHouse")) + "\" \n" +
                              "UserID=\"" + rs.getString("UserID") + " : " + escapeStoredText(user.getStaffName(rs.getInt("UserID"))) + "\" \n" +
                              "CategoryID=\"" + rs.getString("CategoryID") + "\" \n" +
                              "ClassID=\"" + rs.getString("ClassID") + "\" \n" +
                              "Category=\"" + escapeStoredText(rs.getString("Category")) + "\" \n" +
                              "Class=\"" + escapeStoredText(rs.getString("Class")) + "\" \n" +
                              "SupplierID=\"" + rs.getString("SupplierID") + "\" \n");
                    int currencyID=0;
                    float rate =1;
                     switch (currencyMode) {
                             case 1:
                            // Each value is converted with the row's ToGCRate. Example: DPercent
                            // 10, UnitPrice 50 and ToGCRate 2 give Discount 10/100*50*2 = 10 and
                            // UnitPrice 100; with Qty 3, Amount is 50*3*2 = 300.
                            print(w, ""+ "Currency=\"" + user.getBaseCurrency() + " \" \n"
                                    + "Discount=\"" + formatAmount(rs.getDouble("DPercent")  / 100 * rs.getDecimal("UnitPrice") * rs.getRate("ToGCRate"),2) + "\" \n"
                                    + "UnitPrice=\"" + formatAmount(rs.getDecimal("UnitPrice") * rs.getRate("ToGCRate"),2) + "\" \n"
                                    + "Amount=\"" + formatAmount(rs.getDecimal("UnitPrice") * rs.getDecimal("Qty") * rs.getRate("ToGCRate"),2) + "\" \n");
                              rate = rs.getRate("ToGCRate");
                            break;
                        default:
                           // Values stay in the row's own currency: Discount is DPercent percent
                           // of UnitPrice, and Amount is UnitPrice times Qty.
                           print(w, "Currency=\"" + user.getCurrencyName(rs.getInt("Currency")) + " \" \n"
                                        + "Discount=\"" + formatAmount(rs.getDouble("DPercent") /100 * rs.getDecimal("UnitPrice"),2) + "\" \n"
                                        + "UnitPrice=\"" + formatNumber( rs.getString("UnitPrice"),2) + "\" \n"
                                    + "Amount=\"" + formatAmount(rs.getDecimal("UnitPrice") * rs.getDecimal("Qty"),2) + "\" \n");
                           currencyID =rs.getInt("Currency");
                            break;
                   }
                    
                     CurrencyTotals t = currencyTotals.get(currencyID);
                     if(t==null){
                         t = new CurrencyTotals(currencyID);
                         
                         currencyTotals.put(currencyID, t);
                         
                     }
                     // Slot 1 sums Qty, slot 2 sums the stored Amount column times rate, and slot
                     // 3 sums the per-unit discount times Qty times rate. Example: DPercent 10,
                     // UnitPrice 50, Qty 3, rate 1 adds 15 to slot 3.
                     t.add(1,rs.getDecimal("Qty"));
                     t.add(2,(rs.getDecimal("Amount")*rate));
                     t.add(3,( (rs.getDouble("DPercent") /100 * rs.getDecimal("UnitPrice") ) *rs.getDecimal("Qty"))*rate);
                     // Closes the <Result> element opened above, after the currency-dependent
                     // attributes.
                     print(w,  "\n/>\t");

                }
                rs.closeAll();
                // The record count is written once, while the sums below are written once per
                // currency bucket.
                print(w, "<Totals Currency=\"\" Name=\"Total Records\" Value=\"" + formatCount((iTotal)) + "\"/>");
                
          currencyTotals.forEach((u, v)->{print(w, "<Totals    Name=\"Sum (Qty)\" Value=\"" + formatAmount(v.getValue(1),2) + "\" />\n" +
                         "<Totals    Name=\"Sum (Amount)\" " + " Currency=\"" + user.getCurrencyName(v.getCurrency()) + " \"" + " Value=\"" + formatAmount(v.getValue(2),2) + "\"/> \n");
            // The discount total appears only when invoice discounts are enabled by the setting
            // equal to 1.
            if (user.getIntSetting("CustomersCanGetDiscountDuringInvoicing")==1) {  
                print(w, "<Totals    Name=\"Sum (Discount)\"  Currency=\"" + user.getCurrencyName(v.getCurrency()) + " \"" + " Value=\"" + formatAmount(v.getValue(3),2) + "\"/> \n");                  
            }
            v.clear();
                v=null;
                });
            
            currencyTotals.clear();

            // Closes the document opened with the <data> header.
            print(w, "</data>");

            break;
        }

            default:
                break;

    }

}

    // Replaces the five HTML-special characters with entities, so the result can go inside text or
    // a quoted attribute. A null input gives an empty string. Example: <a href='x'> becomes &lt;a
    // href=&#39;x&#39;&gt;.
    protected String escapeHtml(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    private static String escapeJsString(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (char ch : s.toCharArray()) {
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) {
                sb.append(ch);
            } else {
                sb.append(String.format("\\u%04x", (int) ch));
            }
        }
        return sb.toString();
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_InvoiceViewItems";
    }
}
