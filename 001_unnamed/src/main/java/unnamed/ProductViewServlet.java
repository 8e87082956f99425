/*
 * Serves the product list in two modes, chosen by the outputMode request attribute. Mode 0 writes
 * an HTML page with a search form whose submissions go to a data container on the same page. Mode
 * 1 answers such a submission with an XML data document: it builds a filter map from the non-blank
 * fields, turns the map into SQL through SqlBuilder, and pages the result through
 * buildQueryOptions. Access is checked before either mode, and the cost-price attribute in the
 * data depends on permission 243.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Prod_View", urlPatterns = { "/Prod_View", "/Prod_View.jsp", "/Prod_View.php" })
public class ProductViewServlet extends BaseReportServlet {

    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session)  throws java.io.IOException {
        String stmt = "", PageName = getScriptName(request);
		PrintWriter out = response.getWriter();
		setPageHeaders(request, response);
        writeNavigation(request, response, session, db);
		// This check runs for both modes, so the form page and the data request share the same
		// permission codes.
		checkPermissions(request, response, session, db, "94,95", true);
		
		// outputMode is read as a request attribute, not a parameter, and toString is called on it
		// directly, so it has to be set before this method runs. Any value other than 0 or 1
		// writes nothing more here.
		switch (parseIntSafe(request.getAttribute("outputMode").toString())) {
                // Page mode writes cache headers, header, title and toolbar before the search
                // form.
                case 0://showPageDetails
					setCacheHeaders(request, response);
					writeHeader(request, response, session, db);
                    writeText(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span> View Products</h1>\n");
					  writeTitleBlock(request, response, session);	
							
					writeToolbar(request,response,session);
					
                    // The form's target and the datatarget div written at the end of this case
                    // both carry the PageName prefix, so the two ids match.
                    writeText(out, "<p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + PageName + "searchid','" + PageName + "minusa')\"><span >SEARCH </span><img  id=\"" + PageName + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
                    + "\t\t\t<div id=\"" + PageName + "searchid\" class=\"searchdivs\" style=\" display:block; margin:0\">\n"
                    + "\n"
                    + " \n"
                    + "<form  method=\"post\" class=\"right\"  xslt=\"Prod_View.xsl\" target=\"" + PageName + "datatarget\">\n"
                    + " \n"
                    + "  <label>Product ID: <input name=\"ID\" type=\"text\"  value=\"");
// Each field is refilled only when isValidString accepts the raw value, and it is the HTML variant
// of the parameter that goes into the value attribute. Otherwise the attribute stays empty.
if(isValidString(getParamRaw(request, "ID"))){writeText(out, getHtmlParamRaw(request, "ID"));}
                    writeText(out, "\" />  </label>\n"
                    + "  \n"
                    + "  <label>Product Name: <input name=\"Name\" type=\"text\"  value=\"");
if(isValidString(getParamRaw(request, "Name"))){writeText(out, getHtmlParamRaw(request, "Name"));}
                    writeText(out, "\" />  </label>\n"
                    + "  <label>Description: <input name=\"Description\" type=\"text\"  value=\"");
if(isValidString(getParamRaw(request, "Description"))){writeText(out, getHtmlParamRaw(request, "Description"));}
                    writeText(out, "\" />  </label>\n"
                     + "  <label>Selling Price: <input name=\"Price\" type=\"text\"  value=\"");
if(isValidString(getParamRaw(request, "Price"))){writeText(out, getHtmlParamRaw(request, "Price"));}
                    writeText(out, "\" />  </label>\n"
                    + "  <label>Barcode: <input name=\"Barcode\" type=\"text\"  value=\"");
if(isValidString(getParamRaw(request, "Barcode"))){writeText(out, getHtmlParamRaw(request, "Barcode"));}
                    writeText(out, "\" />  </label>\n"
                    + "  \n"
                    + "  \n"
                    + "  \n"
                    + "\n"
                    + "  \n"
                    + "  <label>Status: <select name=\"Status\">\n"
                    + "                         <option value=\"\">Any</option>\n"
                    + "                     <option value=\"1\"");
					// An option is marked selected only when Status equals its value. An absent or
					// other Status therefore leaves Any, the first option, shown.
					if(isValidString(getParamRaw(request, "Status"))&&equalsIgnoreCaseSafe(getHtmlParamRaw(request, "Status"),"1")){writeText(out, " selected=\" selected\"");}
                    writeText(out, "  >Enabled</option>\n"
                    + "                     <option value=\"0\"   ");
					if(isValidString(getParamRaw(request, "Status"))&&equalsIgnoreCaseSafe(getHtmlParamRaw(request, "Status"),"0")){writeText(out, " selected=\" selected\"");}
                    writeText(out, "  >Disabled</option>\n"
                    + "                   </select>\n"
                    + "                    </label>\n"
                    + "\n");
                    // Category and class filters appear only when product attributes are enabled.
                    // They feed the CategoryID and ClassID fields read in mode 1.
                    if(session.getSettingInt("UseProductsAttributes")==1){
                        writeCategorySelect(out,PageName,session);
                        writeClassSelect(out,PageName,session);
                    }
                    writeText(out, "\n"
                    + " \n"
                    + "  <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n"
                    + "  \n"
                    + "</form>\n"
                    + "</div>\n"
                    + " <div id=\"" + PageName + "datatarget\" class=\"datatarget\"> </div>  \n");
					 writeFooterIfBhtml(request,response,session,db);
                    break;
                // Data mode produces output only when a non-blank save parameter is present.
                // Otherwise this case writes nothing.
                case 1://getRecords
                    if (isNotBlank(getParamRaw(request, "save"))) {
                        
                        // Each filter falls back to an empty string when isValidString rejects the
                        // raw value, so the blank checks below drop it.
                        String id = (isValidString(getParamRaw(request, "ID")) ? getHtmlParamRaw(request, "ID") : "");
                        String name = (isValidString(getParamRaw(request, "Name")) ? getHtmlParamRaw(request, "Name") : "");
                        String description = (isValidString(getParamRaw(request, "Description")) ? getHtmlParamRaw(request, "Description") : "");
                        String barcode = (isValidString(getParamRaw(request, "Barcode")) ? getHtmlParamRaw(request, "Barcode") : "");
                        String price = (isValidString(getParamRaw(request, "Price")) ? getHtmlParamRaw(request, "Price") : "");
                        String status = (isValidString(getParamRaw(request, "Status")) ? getHtmlParamRaw(request, "Status") : "");
                        String categoryId = (isValidString(getParamRaw(request, "CategoryID")) ? getHtmlParamRaw(request, "CategoryID") : "");
                        String classId = (isValidString(getParamRaw(request, "ClassID")) ? getHtmlParamRaw(request, "ClassID") : "");
                        
                        // Only non-blank filters enter the map, and orderby is always set to "1".
                        // A search by Name "soap" with Status "1" gives {Name=soap, Status=1,
                        // orderby=1}.
                        Map<String, String> _input = new HashMap<String, String>();
                        if (isNotBlank(id)) _input.put("ID", id);
                        if (isNotBlank(status)) _input.put("Status", status);
                        if (isNotBlank(price)) _input.put("Price", price);
                        if (isNotBlank(name)) _input.put("Name", name);
                        if (isNotBlank(barcode)) _input.put("Barcode", barcode);
                        if (isNotBlank(description)) _input.put("Description", description); 
                        if (isNotBlank(categoryId)) _input.put("CategoryID", categoryId);
                        if (isNotBlank(classId)) _input.put("ClassID", classId);
                        _input.put("orderby", "1");


                        // The column list comes from the paging options and the rest of the
                        // statement from SqlBuilder, so the SELECT is complete before qb.limit is
                        // appended. The same full text is passed to buildRecordNavigation for the
                        // navigation block.
                        QueryBuilder qb = buildQueryOptions(request, session);
                        String _query = "SELECT " + qb.columns() + SqlBuilder.buildProductsQuery(_input);
                        String fullQuery = _query + " " + qb.limit;
                        QueryResult rs = db.executeQuery(fullQuery);
                        int sn = 0, priviledge=0;
                        // A priviledge of 1 (permission 243) adds the CPrice attribute to each
                        // row, and it is reported to the client as CanPrice.
                        if (hasPermission(request, response, session, db, "243", false)) priviledge = 1;
                        // The flag elements after the navigation tell the client which settings
                        // were in force: wholesale price switching, product attributes, free
                        // quantities and tax.
                        writeText(out, "<data>\n" 
                            + buildRecordNavigation(session, db, qb, fullQuery) 
                            + "<WSP>" + session.getAllowWholeSalePriceSwitching() + "</WSP>" 
                            + "<PA>" + session.getSettingInt("UseProductsAttributes") + "</PA>" 
                            + "<FG>" + session.getSettingInt("BuyNXqtyGetNFree") + "</FG>" 
                            + "<Tax>"+session.getSettingInt("TaxEnabled")+"</Tax>"
                            + "<CanPrice>" + priviledge + "</CanPrice>");
                        // sn numbers the rows from 1 and also serves as the count reported in
                        // Totals.
                        while (rs.next()) {
                            sn++;                            
                            // NXgetNFree is written only when free quantities are enabled, with
                            // its colon shown as "=>", so "10:2" becomes "10=>2". A null barcode,
                            // description, offer or image is written as empty text.
                            writeText(out, "<Result SN=\"" + sn + "\" \n" + 
								"ID=\"" + rs.getString("ID") + "\" \n" + 
								"Status=\"" + rs.getString("Status") + "\" \n" + 
								"Taxable=\""+ rs.getString("Taxable")+"\" \n" + 
								"Name=\"" + escapeStoredText(rs.getString("Name")) + "\" \n" + 
								"Measure=\"" + rs.getString("Measure") + "\" \n" +
								" \t\t\t\t\tCurrency=\" "+session.getCurrencyHtmlEntity()+"  \" \n" +
								"Price=\"" + formatNumberDigits(rs.getString("Price"),2) + "\" \n" + 
								(priviledge==1 ? ("\t\tCPrice=\"" + formatNumberDigits(rs.getString("CPrice"),2) + "\" \n") : "") + 
								"ReOderLevel=\"" + rs.getString("ReOderLevel") + "\" \n" + 
								"Barcode=\"" + nullToEmptyValue(rs.getString("Barcode")) + "\" \n" + 
								"Description=\"" + escapeStoredText(nullToEmptyValue(rs.getString("Description"))) + "\" \n" + 
								(session.getSettingInt("BuyNXqtyGetNFree")==1 ? ("NXgetNFree=\"" + nullToEmptyValue(rs.getString("NXgetNFree")).replace(":", "=>") + "\" \n") : "") + 
								"CategoryID=\"" + rs.getString("CategoryID") + "\" \n" + 
								"ClassID=\"" + rs.getString("ClassID") + "\" \n" + 
								"Category=\"" + escapeStoredText(rs.getString("Category")) + "\" \n" + 
								"Class=\"" + escapeStoredText(rs.getString("Class")) + "\" \n" + 
								"ThumbImage=\"" + nullToEmptyValue(rs.getString("ThumbImage")) + "\" \n" + 
								"\n" +
                            "/>\t");
                            
                        }
                        rs.close();
                        // TotalProducts is the number of Result elements written, meaning the rows
                        // returned by the full query with its limit, not a separate count of all
                        // matches.
                        writeText(out, " <Totals TotalProducts=\"" + formatLong(sn) + "\"/>\n" +
                        "        </data>\n");
                    }
                    break;
                default:
                    break;
            }
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page " + "Prod_View";
    }
    

}
