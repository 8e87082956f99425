/*
 * Serves production participation records in two modes, chosen by the outputMode request
 * attribute. Mode 0 writes an HTML search page. That page has a search form, a date-field choice,
 * filter inputs, an empty data target and a script that deletes a record by posting its ID to
 * ProdParticipants_Del.jsp. Mode 1 reads the same filter names from the request and builds the
 * query with SqlBuilder.buildProductParticipantQuery, the builder the delete servlet also uses. It
 * then pages the result with the QueryBuilder and writes XML rows. In each row, CanEdit is 1 only
 * when the user holds right 238 and the row's Editable column is 1.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name="ProdParticipants_View",urlPatterns={"/ProdParticipants_View","/ProdParticipants_View.jsp","/ProdParticipants_View.php"})
public class ProdParticipantsView extends BaseServlet 
{
    @Override
    @SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response,DatabaseConnection db,UserSession su) 
    {
		String sql="" ;                       
        
		int outmode=0;
		String idprefix="";
		idprefix =getIdPrefix(request);       	                	               
		PrintWriter out = response.getWriter();                                    
        
	 	initResponse(request, response); 
		loadSession(request, response,su,db);
	 	             		 	
		// Rights 238 and 239 are passed as one list to checkRights before either mode runs.
		checkRights(request, response,su,db, "238,239",true);   
	 	
	 	// The outputMode attribute is converted to an int. 0 writes the HTML page, 1 writes the
	 	// XML data, and any other value writes nothing.
	 	outmode= toInt(request.getAttribute("outputMode").toString());
		switch(outmode)
		{
	 		case 0:
        	 	startPage(request, response);
        		// After the header, a script is written that defines deletestockintake. It hides
        		// every link inside the data target while the delete request is pending and shows
        		// them again when the reply arrives. It reads Status from the reply element. Any
        		// value other than "1" shows the error Msg, a missing reply element shows a
        		// server-access error, and success alerts the user and resubmits the search form
        		// through formit to refresh the list.
        		writeHeader(request, response,su,db);  	   	    		 	
             	//1)The display form output screen.
		        write(out," <script type=\"text/javascript\">\n"+
		              " function deletestockintake(id)\n"+
		              "\t {\n"+
		              		"\t$('a',$('#"+idprefix+"datatarget')).each(function (){$(this).hide()}); \n"+
		              "\t\n"+
		              "\t obj={\tID:id };\n"+
		              "\t\t\t \n"+
		              "\t$.post(\"ProdParticipants_Del.jsp\", obj,\n"+
		              "\t\t  function(data)\n"+              
		              "\t\t  {\n"+	         
		              "\t\t\t\n"+
		              "\t\t\t//enable buttons controls\n"+
		              "\t\t\t$('a',$('#"+idprefix+"datatarget')).each(function (){$(this).show()}); \n"+
		              "\t\t\t  \n"+
		              "\t\t\t\n"+
		              "\t\t\t//alert(data);\n"+		    
		              "\t\t\tvar root = data.getElementsByTagName('reply').item(0);\n"+
		              "\t\t\t//OrgDetails\n"+		              
		              "\t\t\tif(root!=null)\n"+
		              "\t\t\t{\n"+ 		               
		              "\t\t\t\n"+
		              "\t\t\t\tstatus=root.getAttribute('Status');\n"+
		              "\t\t\t\tif(status!=\"1\") \n"+
		              "\t\t\t\t{\n"+		              
		              "showErrorAlert(\"Error Occured:\\n\"+root.getAttribute('Msg'));\n"+
		              "return;\n"+
		              "\t\t\t\t}\n"+
                               
                "                              else \n"+
		        "                                 {  alert(\"Specified Participant Record Deleted.\\n Refreshing the List!\");formit('"+idprefix+"ProdParticipantviewform'); \n"+
                "                                  }\n"+
		        "\t\t\t\n"+
		        "\t\t\t}\n"+		             	             	             
		              "\t\t\telse {showErrorAlert(\"Error Occured Accessing The Server\")}\n"+
		              "\t\t\t\n"+
		              "\t\t\t\n"+
		              "\t\t\t\t\n"+
		              "\t    },\"xml\"\n"+
		              "\t \n"+
		              "\t  );\n"+
		              "\t  }\n"+
		        " </script>\n"
		        );   
		      // The page title is followed by any pending messages and notices from the session.
		      write(out,  "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span> View Production Participants</h1>\n");   		      
		      writeMessages(request, response,su);    		      		      		      
		      writeNotices(request, response,su);            
		      
		      // Clicking SEARCH toggles the search div and its minus image, both named with the id
		      // prefix so that several pages can coexist.
		      write(out,"  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('"+idprefix+"searchid','"+idprefix+"minusa')\"><span >SEARCH</span><img  id=\""+idprefix+"minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n");
                 
		      write(out,"            <div id=\""+idprefix+  "searchid\" class=\"searchdivs\" style=\" \">\n");
		                     write(out,"  \n"); 
		                write(out," \n"); 
		                // The form's xslt and target attributes name the stylesheet and the data
		                // target div. The autosubmit class is added only when an autosubmit
		                // parameter is non-empty.
		                write(out,"  <form  id=\""+idprefix+"ProdParticipantviewform\" method=\"post\"  class=\"right "+(notEmpty(rawParameter(request, "autosubmit"))?"autosubmit":"")+" \"  xslt=\"ProdParticipants_View.xsl\" target=\""+idprefix+"datatarget\">\n");
		                // The form fields are written inside the form element so they are
		                // submitted with it.
		                writeFormFields(request, response);
                 
                // DateObject chooses which date the range filters on. DatePurchased, labelled Date
                // of Production, is checked by default, and the other choice is DateRegistered.
                write(out,"    <p><span>Date Parameter To Use:</span>            \n       \n <input type=\"radio\" name=\"DateObject\" value=\"DatePurchased\"  checked    />\nDate of Production &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"DateRegistered\"  />\nDate Registered \n\t\t\n      </p>\n");                
                // The date range inputs are written next and are read back in mode 1 through
                // startDate and stopDate.
                writeDateRangeEmpty(request, response);                
                
                // Single-value inputs are refilled from the current request, so a search opened
                // with StaffID=12 shows 12 already filled in. The multi-select StaffIDs input
                // always starts empty.
                write(out, "   <label>"+su.getStaffLabel()+"-ID:<input class=\" PopupControl\"  name=\"StaffID\"  popupclass=\"staffpicker\"   type=\"text\" value=\""+(isSet(rawParameter(request, "StaffID"))?parameter(request, "StaffID"):"")+"\" />  </label>\n"+
                               "   <label>"+su.getStaffLabel()+"-ID(s):<input class=\" PopupControl multiselect\"  name=\"StaffIDs\"  popupclass=\"staffpicker2\"   type=\"text\"  />  </label>\n"+
                               "  <label>StockIntake ID: <input name=\"StockIntakeID\" type=\"text\"  value=\""+(isSet(rawParameter(request, "StockIntakeID"))?parameter(request, "StockIntakeID"):"")+"\" />  </label>\n"+
  		                 "  <label>ProductID: <input name=\"ProductID\"  class=\"PopupControl\" popupclass=\"productpicker\" type=\"text\"  value=\""+(isSet(rawParameter(request, "ProductID"))?parameter(request, "ProductID"):"")+"\" />  </label>\n"+
  		                 "  <label>Product: <input name=\"Product\" type=\"text\"  value=\""+(isSet(rawParameter(request, "Product"))?parameter(request, "Product"):"")+"\" />  </label>\n"+
  		                 "  <label>Notes: <input name=\"Notes\" type=\"text\"  value=\""+(isSet(rawParameter(request, "Notes"))?parameter(request, "Notes"):"")+"\" />  </label>\n"+
  		                 "  <label>"+su.getWarehouseLabel()+": <input name=\"WareHouse\" type=\"text\"  value=\""+(isSet(rawParameter(request, "WareHouse"))?parameter(request, "WareHouse"):"")+"\" />  </label>\n"
  		                 );  		               
		                         // The Fetch Data button submits the form, and the search div is
		                         // closed after it.
		                         write(out, "                       \n"+
		                           "    <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n"+
                         "  \n"+
                         "  </form>\n"+
                         "  </div>\n"
                         );                     
                         // The data target starts empty and receives the transformed XML produced
                         // by mode 1.
                         write(out, "                     \n"+
                           "<div id=\""+idprefix+"datatarget"+   "\" class=\"datatarget\"> "+"</div>    \n");    
                            writeFooter(request, response,su,db);  
                       break;
                      // Mode 1 writes only the XML data element, with no page header or footer.
                      case 1:
                        //2)the data  
                          
            String pppdatefrom =startDate(request),              
                    pppdateto =stopDate(request),
                    LocationID=getLocationFilter(request,response,su,db),
             
                    
    FeilDpdantSql="",        	
    dateobject="DatePurchased"
    ;
     
      // Every text filter starts as "", so a parameter that is absent leaves its filter out of the
      // map.
      String StockIntakeID="",
             StaffID="",
             StaffIDs="",
             Product="",
             Notes="",
             ProductID="",
             WareHouse=""
              ; 
     
     // DateObject falls back to DatePurchased when the parameter is empty, so a DateObject filter
     // is always added below.
     if(notEmpty(rawParameter(request, "DateObject")))      dateobject=parameter(request, "DateObject");    else  dateobject="DatePurchased";         
     if(isSet(rawParameter(request, "StockIntakeID")))  StockIntakeID=parameter(request, "StockIntakeID");                   	   
	 if(isSet(rawParameter(request, "StaffID")))  StaffID=parameter(request, "StaffID");                   	   
	 if(isSet(rawParameter(request, "StaffIDs")))  StaffIDs=parameter(request, "StaffIDs");
	 
	 
	 if(isSet(rawParameter(request, "Product")))  Product=parameter(request, "Product");
     if(isSet(rawParameter(request, "ProductID")))  ProductID=parameter(request, "ProductID");
	 

	// WareHouse is read through getSqlParam, while the other filters use parameter.
	if(isSet(rawParameter(request, "WareHouse")))  WareHouse=getSqlParam(request, "WareHouse");                   	   
	if(isSet(rawParameter(request, "Notes")))  Notes=parameter(request, "Notes");                   	   
                 
           // Only non-empty values become entries, keyed by the names buildProductParticipantQuery
           // receives. The location filter comes from getLocationFilter rather than from a form
           // field.
           Map SearchFilters = new HashMap(); 
	   if(notEmpty(StockIntakeID)) SearchFilters.put("StockIntakeID",StockIntakeID);
	   if(notEmpty(StaffID)) SearchFilters.put("StaffID",StaffID);
	   if(notEmpty(StaffIDs)) SearchFilters.put("StaffIDs",StaffIDs);
    	   
	   if(notEmpty(LocationID))   SearchFilters.put("LocationID",LocationID); 	   
	    if(notEmpty(ProductID)) SearchFilters.put("ProductID",ProductID);
           if(notEmpty(Product)) SearchFilters.put("Product",Product); 

	   if(notEmpty(WareHouse)) SearchFilters.put("WareHouse",WareHouse);
	   if(notEmpty(Notes)) SearchFilters.put("Notes",Notes);	   
	   
	    // The date bounds are added under startDate and stopDate only when they are non-empty, so
	    // an open-ended range is allowed.
	    if(notEmpty(pppdatefrom))  SearchFilters.put("startDate",(pppdatefrom)); 
	   if(notEmpty(pppdateto))  SearchFilters.put("stopDate",(pppdateto));    		                                  
	   if(notEmpty(dateobject))  SearchFilters.put("DateObject",dateobject);
           // The orderby entry is always set to "1", and it is the only ordering sent to the
           // builder, since no ORDER BY is appended here.
           SearchFilters.put("orderby","1");
	   
	   QueryBuilder qb = queryBuilder(request, su);
                 
            // The StockIntakeEditLimit setting is passed to the builder as the delete servlet
            // does. The builder's Editable column is what decides CanEdit below.
            sql="SELECT " +qb.columns()+SqlBuilder.buildProductParticipantQuery(su.getSetting("StockIntakeEditLimit"),SearchFilters);
                    
        // qb.limit is appended last, so only the current page of rows is fetched.
        sql+=" "+qb.limit;
        QueryResult rs=db.query(sql);
        int count=0 ;        
             
            // The navigation uses the same SQL, so its paging matches the rows. MO here is
            // su.getMode(), not the multi-office value used by the staff picker.
            write(out," <data>\n"
                                           + buildRecordNavigation(su, db, qb, sql)+"<MO>"+su.getMode()+"</MO>");
        
                boolean showdel = false,canedit ;
                
                // Right 238 is checked once, with the non-mandatory flag, to decide whether any
                // row can offer a delete.
                if(checkRights(request, response,su,db, "238",false))showdel=true;
                              
				while (rs.next())
				{	 	 
			            count++;
			            // A user with right 238 reading a row with Editable=1 gets CanEdit="1".
			            // The same user on a row with Editable=0, or a user without right 238 on
			            // any row, gets CanEdit="0".
			            canedit =  (showdel &&  (rs.getInt("Editable")==1)   )   ;               		                  
                              write(out,"<Result SN=\""+count+"\"\n"+
                                "ID=\""+rs.getString("ID")+"\" \n"+
                                "StockIntakeID=\""+rs.getString("StockIntakeID")+"\" \n"+
                                "DatePurchased=\""+formatDate(rs.getString("DatePurchased"))+"\" \n"+
                                "Product=\""+escapeStoredText(rs.getString("Product"))+"\" \n"+
                                "Measure=\" "+escapeStoredText(rs.getString("Measure"))+"\" \n"+
                                "ProductID=\""+rs.getString("ProductID")+"\" \n"+
                                "Qty=\""+formatDecimal(rs.getString("Qty"),2)+"\" \n"+
                                "Notes=\""+escapeStoredText(rs.getString("Notes"))+"\" \n"+                                
                                "WareHouse=\""+escapeStoredText(rs.getString("WareHouse"))+"\" \n"+
                                "OfficeLocation=\""+escapeStoredText(rs.getString("OfficeLocation"))+"\" \n"+
                                
                                "DateRegistered=\""+formatDateTime(rs.getString("DateRegistered"))+"\" \n"+
                                "CanEdit=\""+(canedit?1:0)+"\"\n"+
                                "StaffID=\""+rs.getString("StaffID")+"\" \n"+
                                "StaffName=\""+escapeStoredText(rs.getString("StaffName"))+"\" \n"+
                                "RegisterdBy=\""+rs.getString("RegisterdBy")+"\" \n"+
                                
                                "/>\t");
				}  					 
               rs.close();                                           
                             // The total is the number of rows written on this page, formatted by
                             // formatCount, with an empty Currency attribute.
                             write(out,"<Totals Currency=\"\" Name=\"Total Records\" Value=\""+formatCount(count)+"\"/>");
                             write(out,"        </data>\n");                             
                       break;
        default:break;}
    }
    // <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the code.">
    /**
     * Returns a short description of the servlet.
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        return "Servlet/Page Whou_View";
    }// </editor-fold>        
}
