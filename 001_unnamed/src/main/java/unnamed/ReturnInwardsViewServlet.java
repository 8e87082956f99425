/*
 * Serves the stock returned inwards in two output modes, chosen from the request's outputMode
 * attribute after the page top, navigation and privilege checks are written. Mode 0 writes an HTML
 * search page: a form whose fields are refilled from the request, an empty results div, and a
 * script that deletes one record and then resubmits the form. Mode 1 reads the same form fields,
 * collects the non-blank ones into a filter map, runs the returned-stock query and writes an XML
 * data document with one Result element per row followed by Totals elements. The element prefix
 * ties the form id, the results div and the script together, so all three must use the same
 * prefix. Price attributes and per-currency sums are written only when privilege 243 is held.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Shows the stock returned inwards, either as the search page or as the XML data of the matching records.
 */
@WebServlet(name="StockIntakeReturnInwardView", 
           urlPatterns ={
                   "/StockIntakeReturnInwardView",
                   "/StockIntakeReturnInwardView.jsp",
                   "/StockIntakeReturnInwardView.php"
           })
public class ReturnInwardsViewServlet extends BaseServlet
{


 @Override
public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db,
			UserSession session) throws IOException, InvalidParamException, SQLException {
	 
	String msg = "";
	// Every element id written below, in the markup and in the script, starts with this prefix, so
	// the ids the script looks up match the ones on the page.
	String prefix = getElementPrefix(request);
	final PrintWriter out = response.getWriter();
	
	// The page top and navigation are written before the privilege check and before the mode
	// switch, so both modes begin with them.
	writeTopSection(request, response);
		  
	writeNavigation(request, response, session, db);
	
	// Privileges 135 and 138 are checked first with the last argument false; only if that check
	// fails are 134 and 137 checked with the last argument true.
	if (!this.checkPrivileges(request, response, session, db, "135,138", false)) {
			checkPrivileges(request, response, session, db, "134,137", true);
	}
	
	// The outputMode attribute must already be set on the request, because toString is called on
	// it directly. Mode 0 writes the search page, mode 1 writes the XML data, and any other value
	// writes nothing more.
	switch (parseOutputMode(request.getAttribute("outputMode").toString())) {
	case 0:


	writHeader(request, response);
	writeScripts(request, response, session, db);
		
        // deletestockintake hides every link in the results div, posts the record ID to
        // StockIntakeReturnInwardDel.jsp and reads the XML reply. The links are shown again before
        // the reply is checked. A reply element whose Status is "1" triggers a refresh by
        // resubmitting the search form; any other status shows the reply's Msg, and a missing
        // reply element shows a server error.
        write(out," <script type=\"text/javascript\">\n"
        +" function deletestockintake(id)\n"
        +"\t {\n"
        +"\t$('a',$('#"+prefix+"datatarget')).each(function (){$(this).hide()}); \n"
        +"\t\n"
        +"\t obj={\tID:id };\n"
        +"\t\t\t \n"
			+"\t$.post(\"StockIntakeReturnInwardDel.jsp\", obj,\n"
			+"\t\t  function(data)\n"
			+"\t\t  {\n"
			+"\t\t\t\n"
			+"\t\t\t//enable buttons controls\n"
			+"\t\t\t$('a',$('#"+prefix+"datatarget')).each(function (){$(this).show()}); \n"
			+"\t\t\t  \n"
			+"\t\t\t\n"
			+"\t\t\t//alert(data);\n"
			+"\t\t\tvar root = data.getElementsByTagName('reply').item(0);\n"
			+"\t\t\t//OrgDetails\n"
			+"\t\t\tif(root!=null)\n"
			+"\t\t\t{\n"
			+"\t\t\t\n"
			+"\t\t\t\tstatus=root.getAttribute('Status');\n"
			+"\t\t\t\tif(status!=\"1\") \n"
			+"\t\t\t\t{\n"
			+"showErrorAlert(\"Error Occured:\\n\"+root.getAttribute('Msg'));\n"
			+"return;\n"
			+"\t\t\t\t}\n"
			+"                              else \n"
			+"                                 {  alert(\"Specified Return Inward Item Deleted.\\n Refreshing the List!\");formit('"+prefix+"Stockintakeviewform'); \n"
			+"                                  }\n"
			+"\t\t\t\n"
			+"\t\t\t}\n"
			+"\t\t\telse {showErrorAlert(\"Error Occured Accessing The Server\")}\n"
			+"\t\t\t\n"
			+"\t\t\t\n"
			+"\t\t\t\t\n"
			+"\t    },\"xml\"\n"
			+"\t \n"
			+"\t  );\n"
			+"\t  }\n"
			+" </script>\n");

		// The heading uses the session's customer term instead of a fixed word.
		write(out,  "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span> View "+session.getCustomerTerm()+"'s Returned Inwards</h1>\n");
		
		writeTitleBar(request, response, session);
		
		writeTabs(request, response, session);
		
		// The SEARCH link toggles the search div and the minus icon that shares its prefix.
		write(out,"  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('"+prefix+"searchid','"+prefix+"minusa')\"><span >SEARCH</span><img  id=\""+prefix+"minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
	            +"            <div id=\""+prefix+"searchid\" class=\"searchdivs\" style=\" \">\n"
	            +"  \n"
	            +" \n");

            // The form gets the autosubmit class only when the request carries a non-blank
            // autosubmit parameter. It also names the stylesheet and the results div as
            // attributes.
            write(out,   "  <form  id=\""+prefix+"Stockintakeviewform\" method=\"post\"  class=\"right " + (isNotBlank(getParam(request, "autosubmit"))?"autosubmit":"")
            +" \"  xslt=\"StockIntakeReturnInwardView.xsl\" target=\""+prefix+"datatarget\">\n");
            
            writeDateOptions(request, response);
            
            // The value chosen here reaches mode 1 as DateObject. DateRegistered is checked by
            // default, and mode 1 also falls back to it when the parameter is blank. The
            // DatePurchased option is labelled "Date Returned".
            write(out,"    <p><span>Date Parameter To Use:</span>            \n"
                     +"       \n"
                     +" <input type=\"radio\" name=\"DateObject\" value=\"DateRegistered\"  checked    />\n"
                     +"Date Registered &nbsp;&nbsp;&nbsp;&nbsp;"  
                     +"<input type=\"radio\" name=\"DateObject\" value=\"DatePurchased\"  />\n"
                     +"Date Returned \n"
                     +"\t\t\n"
                     +"      </p>\n"
                     );

           writeDateRangeEmpty(request, response);
                     
           // The location picker uses the same privilege list, "135,138", that mode 1 passes to
           // getLocationId.
           writeLocationPicker(out,session,prefix,"135,138");
     
            // Each text field is refilled with the request's current value, so the form keeps the
            // last search when the page is written again.
            write(out,"  <label>Return Inwards ID: <input name=\"ID\" type=\"text\"  value=\"");
            if(isPresent(getParam(request, "ID"))){
            	write(out, getParamValue(request, "ID"));
            	}
            write(out,"\" />  </label>\n");
    
            write(out,"  \n");
    
            write(out,"  <label>Stock ID: <input name=\"StockID\" type=\"text\"  value=\"");
            if(isPresent(getParam(request, "StockID"))){
            	write(out, getParamValue(request, "StockID"));
            	}
            write(out,"\" />  </label>\n");
    
    
            write(out,"  <label>Batch/Ref-No: <input name=\"BatchRefNo\" type=\"text\"  value=\"");
            if(isPresent(getParam(request, "BatchRefNo"))){
            	write(out, getParamValue(request, "BatchRefNo"));
            	}
            write(out,"\" />  </label>\n");
    
            write(out,"  <label>"+session.getWarehouseLabel()+": <input name=\"WareHouse\" type=\"text\"  value=\"");
            if(isPresent(getParam(request, "WareHouse"))){
            	write(out, getParamValue(request, "WareHouse"));
            	}
            write(out,"\" />  </label>\n");
    
            write(out,"  <label>ProductID: <input name=\"ProductID\"  class=\"PopupControl\" popupclass=\"productpicker\" type=\"text\"  value=\"");
            if(isPresent(getParam(request, "ProductID"))){
            	write(out, getParamValue(request, "ProductID"));
            	}
            write(out,"\" />  </label>\n");
    
            write(out,"  <label>Product: <input name=\"Product\" type=\"text\"  value=\"");
            if(isPresent(getParam(request, "Product"))){
            	write(out, getParamValue(request, "Product"));
            	}
            write(out,"\" />  </label>\n");
    
            write(out,"  <label>"+session.getCustomerTerm()+"ID: <input name=\"CustomerID\" class=\"PopupControl\" popupclass=\"customerpicker\"  type=\"text\"  value=\"");
            if(isPresent(getParam(request, "CustomerID"))){
            	write(out, getParamValue(request, "CustomerID"));
            	}
            write(out,"\" />  </label>\n");
    
            write(out,"  <label>Notes: <input name=\"Notes\" type=\"text\"  value=\"");
            if(isPresent(getParam(request, "Notes"))){
            	write(out, getParamValue(request, "Notes"));
            	}
            write(out,"\" />  </label>\n");
                 
                
            // The currency field is written only for multi-currency sessions. Its label span is
            // filled in the browser by geturl2 from Currency.jsp, which receives the current
            // Currency value.
            if(session.isMultiCurrency()){   
				write(out," <label>Currency: <span id=\"" + prefix + "CurrencyLabel\" ></span>"
	        			+ "<script>geturl2('Currency.jsp?ACurrency=  ");
		        if (isPresent(getParam(request, "Currency"))) {
					write(out, getParamValue(request, "Currency"));
				  }
		        	write(out, " ','"+prefix+"CurrencyLabel');</script>\n"
			    			+ " </label>\n");
            }                
                         
          // The results div starts empty and has the id that the form's target attribute names.
          write(out,"                       \n"
            +
            "    <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n"
            +
            "  \n"
            +
            "  </form>\n"
            +
            "  </div>\n"
            +
            "                     \n"
            +
            "<div id=\""+prefix+"datatarget\" class=\"datatarget\"> </div>    \n"

                );
                
            // The footer is written only in mode 0; mode 1 ends with the closing data tag.
            writeFooter(request, response, session, db);

		break;
    
	case 1:
                         
                        String startDate=getStartDate(request);
                        String stopDate=getStopDate(request);
                        // The location list is derived from the same privilege codes used by the
                        // location picker.
                        final String employeeLocationList=getLocationId(request, response, session, db,"135,138");
                        // currencyMode decides below whether prices stay in each record's own
                        // currency (any value but 1) or are converted with ToGCRate (value 1).
                        int currencyMode=getCurrencyMode(request);
                        currencyRateExpression(currencyMode);
                        String tempA="",tempB="",tempC="";
                        
                        int start=1;
                     
                        String dateObject="DateRegistered";
                           if(isNotBlank(getParam(request, "DateObject"))){
                        	   dateObject=getParamValue(request, "DateObject");
                              }    
                           // Each filter is read only when the parameter is present; otherwise it
                           // stays an empty string and is left out of the map.
                           String IDE="";
                           if(isPresent(getParam(request, "ID"))){
                           	  IDE=getParamValue(request, "ID");}
                           
                        String StockIDE="";
                        if(isPresent(getParam(request, "StockID"))){
                        	StockIDE=getParamValue(request, "StockID");}
                           
                          String CustomerIDE="";
                          if(isPresent(getParam(request, "CustomerID"))){
                        	  CustomerIDE=getParamValue(request, "CustomerID");}
                           
                          String ProductE="";
                          if(isPresent(getParam(request, "Product"))){
                        	  ProductE=getParamValue(request, "Product");}
                           
                          String ProductIDE="";
                          if(isPresent(getParam(request, "ProductID"))){
                        	  ProductIDE=getParamValue(request, "ProductID");}
                           
                          String WareHouseE="";
                          if(isPresent(getParam(request, "WareHouse"))){
                        	  WareHouseE=getParamValue(request, "WareHouse");}
                           
                          String CurrencyE="";
                          if(isPresent(getParam(request, "Currency"))){
                        		  CurrencyE=getParamValue(request, "Currency");}
                          String NotesE="";
                          if(isPresent(getParam(request, "Notes"))){
                        	  NotesE=getParamValue(request, "Notes");}
                           
                          String BatchRefNoE="";
                          if(isPresent(getParam(request, "BatchRefNo"))){
                        	  BatchRefNoE=getParamValue(request, "BatchRefNo");}
                          
                        // The map receives only non-blank values, so a filter the user left empty
                        // adds no entry. LocationID comes from the computed location list, not
                        // from a form field.
                        Map<String, Object> QryParamsMap = new HashMap<>();
                         if(isNotBlank(IDE)){QryParamsMap.put("ID",IDE);  }
                         if(isNotBlank(StockIDE)){QryParamsMap.put("StockID",StockIDE);  }
                         if(isNotBlank(CustomerIDE)){QryParamsMap.put("CustomerID",CustomerIDE);  }
                         if(isNotBlank(employeeLocationList)){
                        	QryParamsMap.put("LocationID", employeeLocationList); 
                         }
                         if(isNotBlank(ProductIDE)){QryParamsMap.put("ProductID",ProductIDE);  }
                         if(isNotBlank(ProductE)){QryParamsMap.put("Product",ProductE);  }
                         if(isNotBlank(WareHouseE)){QryParamsMap.put("WareHouse",WareHouseE);  }
                         if(isNotBlank(NotesE)){QryParamsMap.put("Notes",NotesE);  }
                         if(isNotBlank(BatchRefNoE)){QryParamsMap.put("BatchRefNo",BatchRefNoE);  }
                         if(isNotBlank(CurrencyE)){QryParamsMap.put("Currency",CurrencyE+"");  }
  
                         if(isNotBlank(startDate)){QryParamsMap.put("startDate",startDate);  }
                         if(isNotBlank(stopDate)){QryParamsMap.put("stopDate",stopDate);  }
                         if(isNotBlank(dateObject)){QryParamsMap.put("DateObject",dateObject);  }
                         
                        // The query is SELECT, then the builder's column list, then the query body
                        // built from the StockIntakeEditLimit setting and the filter map, then the
                        // builder's limit clause.
                        QueryBuilder qbuilder = buildQuery(request, session);
                        String qry=("SELECT "+qbuilder.getColumns()+SqlBuilder.buildReturnedStockIntakeQuery(session.getSetting("StockIntakeEditLimit"),QryParamsMap));
                        
                    qry=qry+" "+qbuilder.limit;
                    QueryResult result=db.executeQuery(qry);
                   
                    int recordCount=0;
                    
                  //check if print price is privileged 
                    int privilegedprice=0;
                    // privilegedprice is 1 only with privilege 243. It is sent as CanPrice and
                    // gates the price attributes and the per-currency sums.
                    if (checkPrivilegeFlag( request, response, session, db,"243",false)) {privilegedprice=1; }
                    
                    // The record navigation is built from the same builder and query text used for
                    // this page.
                    write(out, " <data>\n"+buildRecordNavigation(session, db, qbuilder, qry));
                    write(out,"<MO>"+session.getModeCode()+"</MO>"   );
                    write(out,"<CanPrice>"+privilegedprice+"</CanPrice>");
                    // canedit is the user-level flag from privilege 136. canEdit is reset on every
                    // row and becomes 1 only when canedit is 1 and the row's Editable column
                    // equals 1.
                    int canedit=0;
                    int canEdit=0;
                    // The totals map is keyed by currency number; in mode 1 every row adds to key
                    // 0.
                    Map<Integer, CurrencyTotals> totals= new HashMap<>();
                    
                    if(session.hasPrivilege("136")){
                        canedit=1;
                        }
                    while(result.next()){
                    	recordCount++;
                    	canEdit=0;
                    	if(canedit==1 &&result.getInt("Editable")==1)
                    	{canEdit=1;}
                    	
                    // SN counts rows from 1 within this result. Text columns go through
                    // escapeStoredText, while ID columns are written as read.
                    write(out,"<Result SN=\""+(recordCount)+"\"\n"
                            +
                            "ID=\""+result.getString("ID")+"\" \n"
                            +
                            "isProduction=\""+result.getInt("isProduction")+""+"\" \n"
                            +
                            "DatePurchased=\""+formatDateDefault(result.getString("DatePurchased"))+"\" \n"
                            +
                            "StockID=\""+result.getString("StockID")+"\" \n"
                            +
                            "CustomerID=\""+result.getString("CustomerID")+"\" \n"
                            +
                            "Customer=\""+escapeStoredText(result.getString("Customer"))+"\" \n"
                            +
                            "CustomerName=\""+escapeStoredText(result.getString("CustomerName"))+"\" \n"
                            +
                            "Product=\""+escapeStoredText(result.getString("Product"))+"\" \n"
					        +"Measure=\" "+escapeStoredText(result.getString("Measure"))+"\" \n"
                            +
                            "ProductID=\""+result.getString("ProductID")+"\" \n"
                            +
                            "Qty=\""+formatDecimal(result.getString("Qty"),2)+"\" \n"
                            +
                            "Notes=\""+escapeStoredText(result.getString("Notes"))+"\" \n");
                           
                            // The defaults currency 0 and togc 1 hold until a branch below sets
                            // one of them.
                            if(privilegedprice==1) { int currency=0;    float togc=1;
                            // mode 1 shows the prices converted to the global currency
                            switch (currencyMode) {
							// With any mode other than 1, prices stay in the record's own
							// currency. Amount is UnitCostPrice times the absolute Qty; for
							// example, a price of 2.50 and a Qty of -4 give 10.00. The totals key
							// becomes the record's currency.
							default:
								write(out, "UnitCostPrice=\""
										+ formatDecimal(result.getString("UnitCostPrice"), 2) + "\" \n"

										+ "Amount=\"" + formatAmount(result.getDouble("UnitCostPrice") * absDouble(result.getDouble("Qty")), 2)+ "\" \n"

										+ "Currency=\"" + session.getCurrencyCode(result.getInt("Currency")) + "\" \n"
								);
								currency=result.getInt("Currency");
								break;
							// In mode 1, both the price and the amount are multiplied by ToGCRate
							// and labelled with the base currency. currency stays 0 and togc takes
							// the rate for the sums below.
							case 1:
								write(out, "UnitCostPrice=\""
										+ formatAmount(result.getDouble("UnitCostPrice") * result.getDecimal("ToGCRate"),
												2)
										+ "\" \n" + "Amount=\""
										+ formatAmount(result.getDouble("UnitCostPrice") * absDouble(result.getDouble("Qty")) * result.getDecimal("ToGCRate"),
												2)
										+ "\" \n"

										+ "Currency=\"" + session.getBaseCurrency() + "\" \n"
								);
								togc= result.getRate("ToGCRate");
								break;

							}
							
							
							// This gets the bucket for the currency, creating and storing a new
							// one on first use.
							CurrencyTotals ct= totals.get(currency);
							if(ct==null) {
								ct=new CurrencyTotals(currency);
							totals.put(currency, ct);
							}
							// Slot 1 sums Qty and slot 2 sums price times Qty times togc, both
							// using Qty with its sign, unlike the Amount attribute. For example,
							// in mode 1 with a rate of 0.5, a price of 10 and a Qty of 3, slot 2
							// grows by 15.
							ct.add(1, result.getDouble("Qty"));
							ct.add(2, result.getDouble("UnitCostPrice")*result.getDouble("Qty") *togc);
                            }
                        
                        // DateRegistered is formatted from two columns, DateRegistered and
                        // DateRegistered_, joined by a space. UserID shows the id followed by the
                        // staff name.
                        write(out,"BatchRefNo=\""+escapeStoredText(result.getString("BatchRefNo"))+"\" \n"
                            +
                            "WareHouse=\""+escapeStoredText(result.getString("WareHouse"))+"\" \n"
                            +
                            "OfficeLocation=\""+escapeStoredText(result.getString("OfficeLocation"))+"\" \n"
                            +
                            "DateRegistered=\""+formatDateTimeAmPmDefault( result.getString("DateRegistered")+" "+result.getString("DateRegistered_") )+"\" \n"
                            		+"CanEdit=\""+canEdit+"\"\n"
                            +
                            "UserID=\"" + result.getString("UserID")+" : "+escapeXml(session.getStaffName(result.getInt("UserID")))+"\" \n"
                            +"/>\t");
                        
                    }
                    
                    result.close();
                    
                    
                    // This count covers only the rows returned by this query, which is limited by
                    // the builder's limit clause.
                    write(out,"<Totals Currency=\"\" Name=\"Total Return Inwards\" Value=\""+formatCount(recordCount)+"\"/>"  );
                    // For each currency bucket, one Sum (Qty) and one Sum (Amount) element is
                    // written, the second with that bucket's currency code. Each bucket is cleared
                    // after it is written.
                    if(privilegedprice==1) { 
                    	 totals.forEach((wh,ct)-> {
                    		 write(out,"<Totals    Name=\"Sum (Qty)\""
 									+ " Value=\""
 									+ formatAmount(ct.getTotal(1), 2)
 									+ "\" />\n" +
                                 
                                                "<Totals    Name=\"Sum (Amount)\" "
											   +" Currency=\""+session.getCurrencyCode(ct.getCurrency()) +" \""
                                                   +" Value=\""  + formatAmount(ct.getTotal(2), 2) + "\"/> \n");
                    	 
                    	 ct.clear();
                    	 ct=null;
                    	});
                            totals.clear();
                            totals=null;
                           }
                            
                        // This closes the data element opened before the rows.
                        write(out,"        </data>\n"   );
                        break;
                    
	// Any other mode writes nothing after the page top and navigation.
	default:
		break;
	}
	
}
	@Override
    public String getServletInfo()
    {
        return "Servlet/Page Whou_View";
    }   //<!-- Information about this servlet -->
}
