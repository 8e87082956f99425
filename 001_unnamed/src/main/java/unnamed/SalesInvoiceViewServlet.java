/*
 * Lists quotation (pro-forma) records for the sales module. The request attribute outputMode
 * selects the output: mode 0 writes an HTML search page and mode 1 writes the matching records as
 * XML. The page's form posts back to this servlet, sends its results into a target div, and names
 * an XSL stylesheet for them. The XML branch builds an SQL query from the same form fields, writes
 * one Result element per row, and ends with count and per-currency sum elements. A script on the
 * page converts a listed quotation into an invoice by posting its ID to another endpoint.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The .jsp and .php paths map to this servlet as well, so links using any of the three reach the
 * same handler.
 */
@WebServlet(name = "Sales_PInvoiceView", urlPatterns = {"/Sales_PInvoiceView", "/Sales_PInvoiceView.jsp", "/Sales_PInvoiceView.php"})
public class SalesInvoiceViewServlet extends BaseServlet
{
    
    // Runs the shared session and layout steps, then branches on the integer outputMode request
    // attribute; any value other than 0 or 1 writes nothing after the layout.
    @Override
public void writePage(  
              HttpServletRequest request  
              ,HttpServletResponse response
	            , DatabaseConnection conn
              ,UserSession AU 
    )
	throws IOException  
	{
        String js="" ;
        // The script name prefixes every element id on the page (search div, toggle image,
        // currency label, data target), so the script and form find their own elements.
        String divname1 =  getScriptName(request);

        PrintWriter out = response.getWriter(); 
		
		// Cache headers, the session check and the module layout, with module code "15", all run
		// before any page content is written.
		setCacheHeaders(request, response);
        verifySession(request, response, AU, conn);
        writeModuleLayout(request, response, AU, conn, "15", true);
		// The outputMode attribute must be present on the request, because toString() is called on
		// it before parseIntSafe converts it.
		int OutputType = parseIntSafe(request.getAttribute("outputMode").toString());
		switch (OutputType)
		{
				case 0: //html output
				{
            writePageHeader(request, response);
            // The script that follows defines invoice(id), which asks for confirmation, hides
            // every link in the data target div, and posts {ID: id} to the conversion endpoint
            // expecting XML. If the reply root's Status is not "1", it shows the Error attribute
            // and, for status -1, calls relogin. Otherwise printinvoice reads InvoiceID and opens
            // the print page for that ID in a popup. The links are shown again once any reply
            // arrives.
            writeFooter(request, response, AU, conn);


                 //HUGE JAVASCRIPT HERE!!
                 writeText(out,
                   " <script type=\"text/javascript\">\n"
 				+ " function invoice(id)\n"
        + "\t {\n"
        + "\t \n"
        + "\t \tif(!confirm('About To Convert "+AU.getQuotationLabel().toUpperCase()+": '+id+' \\n"
        + " To "+AU.getInvoiceLabel().toUpperCase()+"')) return;\n"
        + "\t\t\n"
        + "\t$('a',$('#"+divname1+"datatarget')).each(function (){$(this).hide()}); \n"
        + "\t\n"
        + "\t obj={\tID:id };\n"
        + "\t\t\t \n"
        + "\t$.post(\"Sales_Invoicefromprofoma.jsp\", obj,\n"
        + "\t\t  function(data)\n"
        + "\t\t  {\n"
        + "\t\t\t\n"
        + "\t\t\t//enable buttons controls\n"
        + "\t\t\t$('a',$('#"+divname1+"datatarget')).each(function (){$(this).show()}); \n"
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
        + "showErrorAlert(\"Error Occured:\\n\"+root.getAttribute('Error'));\n"
        + " if(status==-1) relogin();return;\n"
        + "\t\t\t\t}\n"
        + "\t\t\t\tprintinvoice(root);\n"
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
        + "\t  \n"
        + "\t  function printinvoice(root)\n"
        + "{\n"
        + "\n"
        + "\t\t\t\tInvoiceID=root.getAttribute('InvoiceID');\n"
        + "\t\t\t\t//DateTime=root.getAttribute('DateTime');\n"
        + "\t\t\t\t//UserID=root.getAttribute('UserID');\n"
        + "\t\t\t\t//StaffName=root.getAttribute('StaffName');\n"
        + "\t\t\t\talert(\""+AU.getInvoiceLabel().toUpperCase()+" with ID:\"+InvoiceID+\"\\n Successfully Written\\n About to Popup Print Interface for this "+AU.getInvoiceLabel().toUpperCase()+"!!!\");\n"
        + "\t\t\t\t\n"
        + "\t\t\t\t\n"
        + "\t\t\t\t\n"
        + "\t\t\t\t//do print invoice\n"
        + "loadPrintPop(\"Sales_InvoicePrinter.jsp?ID=\"+InvoiceID,\"Print "+AU.getInvoiceLabel().toUpperCase()+":\"+InvoiceID);\n"
        + "\t\t\t\t//open(\"Sales_InvoicePrinter.jsp?ID=\"+InvoiceID,\"PrintInvoice\");\n"
        + "}\n"
        + "\n"
        + " </script>\n"
        + "\t\n" + "\n"
			+ "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">"+AU.getSalesLabel()+":::</span> View "+AU.getQuotationLabel()+"s</h1>\n"
			+ "\t\n");
            writeCustomerSearch(request, response, AU);
            writeCustomerFilters(request, response, AU);
             // Clicking the SEARCH paragraph toggles the search div and swaps its plus/minus
             // image, using the ids built from divname1.
             writeText(out,
                                   " <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('"+divname1+"searchid','"+divname1+"minusa')\"><span >SEARCH </span><img  id=\""+divname1+"minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"

	   + "\t\t\t<div id=\""+divname1+"searchid\" class=\"searchdivs\" style=\"\">\n"
	   + "<form  method=\"post\" class=\"right\" target=\""+divname1+"datatarget\" xslt=\"Sales_PInvoiceView.xsl\" >\n");

                     boolean add = hasCustomerFields("invoicep",22, null,request,response,AU,conn);
    if (add)
      writeText(out,"<div class='addfieldsearchdivs' style=\" float: left; width: 45%; clear: none; margin: 0;\">");
	writeSearchToggle(request, response);

	// The date range inputs use divname1 so that their ids do not clash with other widgets on the
	// page.
	writeDateRangeEmpty(request, response); writeDateFields(out, AU, divname1);

  writeCurrencyOptionSelect(out, AU, divname1);
  // Each input echoes the submitted value back through getHtmlParamRaw, so the search form keeps
  // what the user last entered; a parameter that fails isValidString leaves the value empty.
  writeText(out, "\n <label>ID: <input name=\"ID\" type=\"text\"  value=\"");if (isValidString(getParamRaw(request,"ID"))) writeText(out, getHtmlParamRaw(request,"ID"));
      writeText(out,"\" />  </label>\n"
        + "  <label>"+AU.getCustomerLabel()+" ID: <input name=\"CustomerID\" class=\"PopupControl\" popupclass=\"customerpicker\"  type=\"text\"  value=\"");if (isValidString(getParamRaw(request,"CustomerID"))) writeText(out, getHtmlParamRaw(request,"CustomerID"));
      writeText(out,"\" />  </label>\n"
        + "  <label>Walk-In "+AU.getCustomerLabel()+" Name: <input name=\"AnonymousName\" type=\"text\"  value=\"");if (isValidString(getParamRaw(request,"AnonymousName"))) writeText(out, getHtmlParamRaw(request,"AnonymousName"));
      writeText(out,"\" />  </label>\n\n");
    
// The currency label appears only for multi-currency users: a script fetches Currency.jsp for the
// submitted Currency and fills the span named from divname1.
if (AU.isMultiCurrency()) { writeText(out, 
		  " <label>Currency: <span id=\""+divname1+"CurrencyLabel\" ></span><script>geturl2('Currency.jsp?ACurrency=  "
		  + "");if (isValidString(getParamRaw(request,"Currency"))) writeText(out, getHtmlParamRaw(request,"Currency"));
      writeText(out," ','"+divname1+"CurrencyLabel');</script>\n"
	  + " </label>\n");
}
      writeText(out,"  <label>Total: <input name=\"Total\" type=\"text\"  value=\"");if (isValidString(getParamRaw(request,"Total"))) writeText(out, getHtmlParamRaw(request,"Total"));
      writeText(out,"\" />  </label>\n\n"

		+"\n  <label>User ID: <input name=\"UserID\" class=\"PopupControl\" popupclass=\"userpicker2\"  type=\"text\"  value=\"");if (isValidString(getParamRaw(request,"UserID"))) writeText(out, getHtmlParamRaw(request,"UserID"));
      writeText(out,"\" />  </label>\n"

		+"\n  <label>Notes: <input name=\"Notes\" type=\"text\"  value=\"");if (isValidString(getParamRaw(request,"Notes"))) writeText(out, getHtmlParamRaw(request,"Notes"));
      writeText(out,"\" />  </label>\n\n");

    if(add){ writeText(out, "           </div><div class='addfieldsearchdivs' style=\" float: right; width: 45%; clear: none; margin: 0;\">"); 
      writeCustomerFieldEditors("invoicep",2, null, request, response, AU, conn);writeText(out, "</div>");
    }
    // Submitting the form loads results into the datatarget div below it, which is the same div
    // whose links invoice() hides and shows.
    writeText(out, "\n\n<p>  <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n </p> \n</form>\n"
					+ "</div>\n"
					+ "                 <div id=\""+divname1+"datatarget\" class=\"datatarget\"> </div> \n");
     
       // The footer helper is named for one output type, so whether it writes anything depends on
       // its own check of the request.
       writeFooterIfBhtml(request, response, AU, conn);
			break;
				}
                // XML mode reads the same parameter names the HTML form submits, plus Vat, which
                // the form has no input for.
                case 1: // xml output
				{
                                           //grab fields
                                    String StartDate=getStartDate(request);
                                    String StopDate=getStopDate(request); 
                                    // The currency mode decides how amounts are reported further
                                    // down: 1 converts each row by ToGCRate into the user's
                                    // currency, and 0 or any other value keeps each row's own
                                    // currency.
                                    int currencymode = getCurrencyMode(request);
                                    currencyRateExpression(currencymode);
                                    // Location filtering comes from the shared helper rather than
                                    // from a form field, and it is added to the filter map only
                                    // when non-blank.
                                    String LocationID=getLocationFilter(request, response, AU, conn);
                                    String DataTarget= "";
                                    
                                    String ID= "";String UserID= "";
                                    if (isValidString(getParamRaw(request,"ID"))) ID=getHtmlParamRaw(request,"ID");
                                    String CustomerID= "";
                                    if (isValidString(getParamRaw(request,"CustomerID"))) CustomerID=getHtmlParamRaw(request,"CustomerID");
                                    String Currency = "";
                                    if (isValidString(getParamRaw(request,"Currency"))) Currency=getHtmlParamRaw(request,"Currency");String FilterBy = "";
                                    String Total= "";
                                    if (isValidString(getParamRaw(request,"Total"))) Total=getHtmlParamRaw(request,"Total");
                                    String Vat = "";
                                    if (isValidString(getParamRaw(request,"Vat"))) Vat=getHtmlParamRaw(request,"Vat");
                                    String Description= "";
                                    if (isValidString(getParamRaw(request,"UserID"))) UserID=getHtmlParamRaw(request,"UserID");
                                    String Notes= "";
                                    if (isValidString(getParamRaw(request,"Notes"))) Notes=getHtmlParamRaw(request,"Notes");
                                    String AnonymousName= "";
                                    boolean anon =false;
                                    // A walk-in name forces CustomerID to "0" and sets anon, which
                                    // overrides any CustomerID typed in, so the query targets
                                    // records for anonymous customers.
                                    if (isNotBlank(getParamRaw(request, "AnonymousName"))){
                                        AnonymousName=getHtmlParamRaw(request, "AnonymousName");
                                        CustomerID="0";anon = true;
                                    }
                          
                                    // Only non-blank values enter the filter map, so an empty
                                    // field adds no condition. Keys are column-style names except
                                    // startDate and stopDate.
                                    Map<String, String> AQPV1 = new HashMap<>();
                                
                                    if (isNotBlank(ID)) AQPV1.put("ID", ID);
                                    if (isNotBlank(CustomerID)) AQPV1.put("CustomerID", CustomerID);
                                    if (isNotBlank(AnonymousName)) AQPV1.put("AnonymousName", AnonymousName);
                                    if (isNotBlank(LocationID)) AQPV1.put("LocationID", LocationID);
                                    if (isNotBlank(Total)) AQPV1.put("Total", Total);
                                    if (isNotBlank(Vat)) AQPV1.put("Vat", Vat);
                                    if (isNotBlank(UserID)) AQPV1.put("UserID", UserID);
                                    if (isNotBlank(Notes)) AQPV1.put("Notes", Notes);
                                    if (isNotBlank(Currency)) AQPV1.put("Currency", Currency+"");
                                    if (isNotBlank(StartDate)) AQPV1.put("startDate", StartDate);
                                    if (isNotBlank(StopDate)) AQPV1.put("stopDate", StopDate);
                                      
                                    // without access right 244 only the user's own records are listed
                                    if(!AU.hasAccess("244")) AQPV1.put("UserID",AU.getUid()+"");
                                    
                                    // The navigation builder supplies the SELECT column list and
                                    // the LIMIT clause, so paging wraps the query built from the
                                    // filters.
                                    QueryBuilder navigation1 = buildPageNavigation(request,AU);
                                        
                                    // The InvoiceRevertionLimit setting (or 0 when unset) and the
                                    // anon flag go into the query builder together with the filter
                                    // map.
                                    String  mysql = "SELECT "+navigation1.getSelectFields()   + SqlBuilder.proformaInvoiceQuery(AU.getSettingOr0("InvoiceRevertionLimit"),anon,AQPV1)  ;
                                    // Custom-field search conditions are appended after the base
                                    // query and before the LIMIT, so they narrow the same result
                                    // set.
                                    mysql += buildCustomerFieldSearch("invoicep",4, null, request, response, AU, conn,null);
                                    mysql += " "+navigation1.limit;      
                                    
                                    QueryResult rs = conn.executeQuery(mysql);
                                    
                                    // Permission 149 decides whether rows may be marked
                                    // revertible. Both checks pass false for the two flags, so a
                                    // user without the right gets false here.
                                    boolean canedit= hasPermission(request,response,AU,conn,"149",false, false); 
                                    boolean canrevert= hasPermission(request,response,AU,conn,"150",false, false); 
                                    int CanRevert=0; int toggle=0;
                                                               
                                    if (canedit) CanRevert  = 1; 
                                    int sn=0;
                                    // The data element opens with the record navigation built from
                                    // the final SQL, then the TaxEnabled setting and the
                                    // multi-office location value, before any Result rows.
                                    writeText(out,  "<data>"	+ buildRecordNavigation(AU, conn, navigation1,mysql) + "<Tax>" + AU.getSettingInt("TaxEnabled")+"</Tax>" + "<MO>" + AU.getMultiOfficeLocation() + "</MO>");
                                    //cache fieldcodes
                                    String fieldcodes[] = null, fieldtypes[] = null;
                                    // Custom field codes and types are looked up once before the
                                    // loop. fieldcodes[i] names the result column and
                                    // fieldtypes[i] chooses its formatting.
                                    boolean add = hasCustomerFields("invoicep",55, null, request, response, AU, conn);if (add) {
                                    String[][] fieldCodeTypes = getCustomerFieldTable("invoicep", 51, null, request, response, AU, conn);
                                    fieldcodes = fieldCodeTypes[0];fieldtypes = fieldCodeTypes[1];}

                                    // Running sums are keyed by currency code. In converted mode
                                    // every row uses key 0, so all rows share one sum.
                                    Map<Integer, CurrencyTotals> mapc = new HashMap<>();
												
                            // sn counts rows from 1 and doubles as the Total Records value after
                            // the loop.
                            while (rs.next())  { 
                                    if (toggle == 1) toggle = 0;
                                    else toggle = 1;sn++;
                                    int isEdited=0;

                                  // A row is marked revertible only if the user has permission
                                  // 149, the row's Editable column is 1, and the row belongs to
                                  // the user's location or the user's id is 1. Example: editable
                                  // row, location 3, user location 5, uid 7 gives 0.
                                  if(canedit && rs.getInt("Editable") == 1 && ((rs.getInt("LocationID") == AU.getLocationId()) || (AU.getUid() == 1))) isEdited=1;else isEdited=0;
                                  writeText(out,  "<Result SN=\"" + sn + "\"\n"
                                    + "ID=\"" + rs.getString("ID") + "\" \n"
                            + "DateTime=\"" + formatDateTimeAmPmDefault(rs.getString("DateTime")+" "+rs.getString("DateTime_")) + "\" \n"
                            + "CustomerID=\"" + (rs.getString("CustomerID")) + "\" \n"
                            + "CustomerName=\"" + escapeStoredText(rs.getString("CustomerName")) + "\" \n");
                            // Currencyc and rate hold defaults that only one switch branch
                            // changes: mode 1 sets rate and leaves Currencyc at 0, while native
                            // mode sets Currencyc and leaves rate at 1.
                            int Currencyc = 0;float rate=1;
                  switch(currencymode){  
                        case 1:
                            // Each amount is multiplied by ToGCRate. Example: Total 100, Vat 16,
                            // rate 1.5 gives Total 150.00, Vat 24.00 and Total_Vat 174.00.
                            writeText(out,   
                            "Currency=\"" + AU.getCurrencyHtmlEntity() + "\" \n"
                            + "Total=\"" + formatDoubleDigits(rs.getDouble("Total")*rs.getDecimal("ToGCRate"),2) + "\" \n"
                            + "Vat=\"" + formatDoubleDigits(rs.getDouble("Vat")*rs.getDecimal("ToGCRate"),2) + "\" \n"
                            + "Total_Vat=\"" + formatDoubleDigits((rs.getDouble("Total")+rs.getDouble("Vat"))*rs.getDecimal("ToGCRate"),2) + "\" \n");
                            rate=rs.getRate("ToGCRate");
                        break;
                        case 0:
                            default:
                        // Native mode prints the stored strings formatted to two digits with the
                        // row's own currency symbol. Total_Vat is the sum of the two doubles.
                        writeText(out,
                            "Currency=\"" + AU.getCurrencyEntity(rs.getInt("Currency")) + "\" \n"
                            + "Total=\"" + formatNumberDigits(rs.getString("Total"),2) + "\" \n"
                            + "Vat=\"" + formatNumberDigits(rs.getString("Vat"),2) + "\" \n"
                            + "Total_Vat=\"" + formatDoubleDigits((rs.getDouble("Total")+rs.getDouble("Vat")),2) + "\" \n");
                            Currencyc=rs.getInt("Currency");
                            break;	
                  }
					// The bucket for a currency is created on first sight. Slot 1 collects Total
					// and slot 2 collects Vat, both times rate, so converted sums match the
					// displayed converted amounts.
					CurrencyTotals sums = mapc.get(Currencyc);
					if (sums == null) {mapc.put(Currencyc, (sums = new CurrencyTotals(Currencyc)));}
					sums.add(1,rs.getDouble("Total")* rate);
					sums.add(2,rs.getDouble("Vat")* rate);

                            // LocationID and UserID are written as "id : name" pairs. The staff
                            // name is XML-escaped, and null notes become empty before escaping.
                            writeText(out,"LocationID=\"" + rs.getString("LocationID") + " : "+rs.getString("OfficeLocation")+"\" \n"
                            + "UserID=\"" + rs.getString("UserID")+" : "+escapeXml(AU.getStaffName(rs.getInt("UserID"))) + "\" \n"
                            + "CanRevert=\"" + isEdited + "\" \n"
                            +"Notes=\"" + escapeStoredText(nullToEmptyValue(rs.getString("Notes")))
                            + "\" \n>\t");
                            
                                    // Custom field values are written as AFD child elements, each
                                    // with its type code in dt: type 3 as a date, 4 as a time, 1
                                    // as a number with two decimals, and any other type unchanged.
                                    if(add){
                                         int count = arrayLength(fieldcodes);
                                        for (int i=0;i<count;i++){String value ="";
                                            switch(fieldtypes[i]){
                                                case "3":value =formatDateDefault(rs.getString(fieldcodes[i])); break;
                                                case "4":value =formatTimeDefault(rs.getString(fieldcodes[i])); break;
                                                case "1":value = formatNumberWithDigits(rs.getString(fieldcodes[i]),2); break;
                                                case "2": case "5": default: value = rs.getString(fieldcodes[i]);
                                            }
                                        writeText(out,        " <AFD dt="+"\""+fieldtypes[i]+"\">" + value + "</AFD>");}}
                            // The result set is closed after the last row, before the totals are
                            // written.
                            writeText(out,  "</Result>\t");}rs.close();
                             
//total series
                            writeText(out, "<Totals Currency=\"\" Name=\"Total Records\" Value=\"" + formatLong(sn) + "\"/>");

						// One Sum (Total) element is written per currency bucket, and a Sum (Vat)
						// only when TaxEnabled equals 1. Each bucket is emptied after it is
						// written.
						mapc.forEach((key, value) -> {
							writeText(out, "<Totals    Name=\"Sum (Total)\"  Currency=\"" + AU.getCurrencyEntity(value.getCurrency()) +" \"" + " Value=\"" + formatDoubleDigits(value.getTotal(1), 2) + "\"/> \n");
                                                        if ((AU.getSettingInt("TaxEnabled")==1)) {writeText(out, "<Totals    Name=\"Sum (Vat)\"  Currency=\"" + AU.getCurrencyEntity(value.getCurrency()) +" \"" + " Value=\"" + formatDoubleDigits(value.getTotal(2), 2) + "\"/> \n");
                                                        }value.clear();value=null;});mapc.clear();mapc=null;

				// Closing the data element completes the XML document that began with the
				// navigation header.
				writeText(out, "  </data>");
					break;}
					default:
					break;
					}
		}
    /**
     * Returns a short description of the servlet.
     *
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_PInvoiceView";
    }

}
