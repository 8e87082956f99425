/*
 * Lists petty-cash entries in two modes chosen by the request's outputMode attribute. Mode 0
 * writes the HTML page with a search form whose results load into a data target div and carry an
 * XSL sheet name. Mode 1 answers a search with XML: a header with record navigation and a revert
 * flag, one Result element per entry, then totals. Submitted filters become keys for
 * SqlBuilder.buildPettyCashItemQuery, and per-currency sums build up in CurrencyTotals while rows
 * are written.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_PettyCashViewEntries", urlPatterns = {"/Fin_PettyCashViewEntries","/Fin_PettyCashViewEntries.jsp","/Fin_PettyCashViewEntries.php"})
public class PettyCashViewEntriesServlet extends BaseServlet {

@Override
public void renderPage(HttpServletRequest request,HttpServletResponse response,DatabaseConnection db,UserSession session) throws Exception{
	
	String msgStr="";
	String scriptName="";
	scriptName=idPrefix(request);
	PrintWriter out= response.getWriter();
        
	writeTop(request,response);
	initSession(request,response,session,db);
	// Both modes need permission 501 before anything past the top of the page is written.
	hasPermission(request,response,session,db,"501",true);


         
	
switch (parseOutputMode(request.getAttribute("outputMode").toString())) {


	
	 case 0:
	 writeHeader(request,response);
	 writeNavigation(request,response,session,db);
	 write(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span> View Petty Cash Entries</h1>\n");

     writeSidebar(request,response,session);


	 writeMenu(request,response,session);
	 
		
	 // The heading toggles the search section open and closed; a non-empty autosubmit parameter
	 // adds the autosubmit class to the form.
	 write(out, 
        "  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('"+scriptName+"searchid','"+scriptName+"minusa')\"><span >SEARCH/SPECIFY DURATION</span><img  id=\""+scriptName+"minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
		+"\t\t\t<div id=\""+scriptName+"searchid\" class=\"searchdivs\" style=\"\">\n"
		+"\n" 
		+" \n"
		+"<form  method=\"post\" class=\"right "
		+ ( hasValue(getParam(request,"autosubmit"))?"autosubmit":"")+" \""
		+" target=\""+scriptName+"datatarget\" xslt=\"Fin_PettyCashViewEntries.xsl\" >\n"
		);

	// Location, currency display mode and date range fields come from shared helpers; mode 1 reads
	// them back through resolveLocation, getCurrencyMode and the start and stop date getters.
	writeLocationSelect(out,session,scriptName);
	writeCurrencyOptionSelect(out,session,scriptName);
	writeDateRangeEmpty(request,response);
                
                
                
write(out,   
    "  \n  <label>"+ session.getCompanyLabel() + "ID: <input name=\"UserID\" class=\"PopupControl\" popupclass=\"userpicker2\"  type=\"text\"  value=\"");
	              // Earlier UserID and Purpose values are written back into the inputs, so a
	              // reloaded form keeps the last search.
	              if ( isPresent(getParam(request,"UserID"))){
				              write(out, getParamValue(request,"UserID"));
				                
				            }
                write(out, "\" />"
                  + "  </label>\n\n");
                  write(out, 
                   "  <label>Type: <select name=\"Type\">\n"
                    + "  \t                     <option value=\"\">Any</option>\n"
                    + "                 <option value=\"1\""
	              
	              );
	              // An option is marked selected only when the Type parameter parses to its value;
	              // with no Type the first option, Any, stays in effect.
	              if ( isPresent(getParam(request,"Type"))&& parseIntParam(request, "Type")==1){
				              write(out, " selected=\" selected\"");
				                
				            }

	              write(out,  "  >Fund Added</option>\n"
                   + "                 <option value=\"2\"   "
	              
	              );
	              if ( isPresent(getParam(request,"Type"))&& parseIntParam(request, "Type")==2){
				              write(out, " selected=\" selected\"");
				            }
                          write(out,  "  >Expense</option>\n"
                  + "               </select>\n"

                  + "                </label>\n"
                   );
                // Changing the category refetches its subcategories; unlike the edit page, no
                // combochange callback follows.
                write(out, 
                        "  <label>Category: <select name=\"CategoryID\" id=\""+scriptName+"CategoryID\"\n"
                    +"  \n"
                    +"onchange=\"getXML('#"+scriptName+"SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?scriptname="+scriptName+"&CategoryID='+this.value,'Fin_ExpensesSubCategoryCombo.xsl');\"\n"
                    +"  >\n"
                    +"                   \n"
                    +"                   \n"
                    +"                   </select>\n"
                    );
        writeComboScript(out,scriptName,1);
		write(out, 
                        "                   <script>\n"
                        +"                                         getXML('#"+scriptName+"CategoryID','Fin_ExpensesCategorygetter.jsp?scriptname="+scriptName+"','Fin_ExpensesCategoryCombo.xsl')\n"
                        +"                                         </script>\n"
                        +"                    </label>\n");
                write(out, "<label>SubCategory\n"
                    +"<select name=\"SubCategoryID\" id=\""+scriptName+"SubCategoryID\" ></select>\n"
                    +"\n"
                    );
                    
            writeComboScript(out,scriptName,2);
               write(out, "</label>\n");
        write(out, "  \n  <label>Purpose\n  <input name=\"Purpose\" type=\"text\" id=\"Purpose\" size=\"30\" value=\"");
	              if ( isPresent(getParam(request,"Purpose"))){
				              write(out, getParamValue(request,"Purpose"));
				                
				            }
                write(out, "\" />\n  </label>" );
                        
		write(out, "  <input type=\"submit\" name=\"button\" id=\"button\" class=\"Button\" value=\"Fetch Data\" />\n"
 				  +"  \n"
				  +"</form>\n"
				+"</div>\n"
				+"     <div id=\""+scriptName+"datatarget\" class=\"datatarget\"> </div>  \n"
			 
		);	
		writeFooter(request, response,session,db); 	
		 break; 	
     case 1:
{	 	

	String fromDate = getStartDate(request);
	String toDate = getStopDate(request);
	String locationID = resolveLocation(request, response, session, db);
	int currencyMode = getCurrencyMode(request);
	 currencyRateExpression(currencyMode);

	String CategoryID = null;
	String SubCategoryID = null;
	String CreatedBy = null;
	String Type = null;

     String specialNo = null;
	String UserID = null;
      String Purpose = null;
	// Each missing parameter becomes an empty string, and the hasValue checks below leave empty
	// values out of the filter map, so only the criteria supplied narrow the query.
	if ( isPresent(getParam(request,"Purpose"))){
      Purpose = getParamValue(request,"Purpose");
     }
     else{
		Purpose = "";
	    }

	if ( isPresent(getParam(request,"UserID"))){
      UserID = getParamValue(request,"UserID");
     }
     else{
		UserID = "";
	    }


	if ( isPresent(getParam(request,"CategoryID"))){
      CategoryID = getParamValue(request,"CategoryID");
     }
     else{
		CategoryID ="";
	    } if ( isPresent(getParam(request,"SubCategoryID"))){
      SubCategoryID = getParamValue(request,"SubCategoryID");
     }
     else{
		SubCategoryID = "";
	    }
            if ( isPresent(getParam(request,"Type"))){
      Type = getParamValue(request,"Type");
     }
     else{
		Type = "";
	    }

	Map<String,String> filterfields = new HashMap<>();

if (hasValue(CategoryID)){ 
filterfields.put("CategoryID", CategoryID);
}
if (hasValue(SubCategoryID)){ 
filterfields.put("SubCategoryID", SubCategoryID);
}
if (hasValue(locationID)){ 
filterfields.put("LocationID", locationID);
}

if (hasValue(Type)){ 
filterfields.put("Type", Type);
}
if (hasValue(UserID)){ 
filterfields.put("UserID", UserID);
}

if (hasValue(Purpose)){ 
filterfields.put("Purpose", Purpose);
}
// The date range travels under the keys startDate and stopDate, not under the form's field names.
if (hasValue(fromDate)){ 
filterfields.put("startDate", fromDate);
}
if (hasValue(toDate)){ 
filterfields.put("stopDate", toDate);
}
	
	filterfields.put("orderby", "1");
	QueryBuilder opts = getQueryOptions(request,session);

	// opts adds a select prefix and a trailing limit clause, and the same SQL is handed to
	// buildRecordNavigation for the paging part of the header.
	String sql = "SELECT " +opts.getSelectPrefix()+  SqlBuilder.buildPettyCashItemQuery(session.getSetting("ExpenseEditLimit"), filterfields);
        
        sql= sql+ " " + opts.limit;

	QueryResult rs = db.query(sql);

	

		int i=0;
		int row=0;
		// The CanRevertTransactions header reflects only the 501 check; rTrans is then reused for
		// each row's own flag.
		boolean allowed = checkPermission(request,response,session,db,"501",false,false);
		String rTrans ="0"; // default
		if (allowed){
			rTrans ="1";
		}
		 write(out, "<data>"+buildRecordNavigation(session,db,opts,sql) + "<CanRevertTransactions>"+rTrans+"</CanRevertTransactions>"+"<MO>"+session.getMultiOfficeLocation()+"</MO>");
                 Map<Integer, CurrencyTotals> currencyTotals = new HashMap<Integer, CurrencyTotals> ();
                 
	while(rs.next()){
		if(i==1){i=0;}else{i=1;}
		++row;

                
                // A row is marked editable and revertible only for 501 holders, only at the
                // session's location or for user ID 1, and only while it is inside the edit window
                // with Type 1; every other type gets 0.
                if( (allowed)
                        && (rs.getInt("LocationID")==session.getLocationId()
                        ||session.getUserId()==1)
                        &&(rs.getInt("Editable")==1&&rs.getInt("Type")==1 )
                        
                        
                ){
			rTrans="1";
		}
		else{
			rTrans="0";
		}
                 
                write(out, "<Result SN=\""+row+"\"\n" 
                +"ID=\""+ rs.getString("ID") +"\" \n" 
                +"DateTime=\"" + formatDateTime(rs.getString("DateTime") + " " + rs.getString("DateTime_")  )   + "\" \n"
                +"Date=\""+ formatDate(rs.getString("Date")) +"\" \n"
                );

	CurrencyTotals currencyTotal;
	double value=0.0;
	int        ccy=0;
	float      rate=1.00f;

		// Mode 1 writes amounts converted to the base currency and pools every row under key 0,
		// because ccy stays 0. Example: 10 at rate 2 and 5 at rate 4 total 40. Other modes keep
		// each row's currency code and key totals by currency ID, so 10 and 20 in currency 3 total
		// 30 under key 3.
		switch (currencyMode)
		{
		case 1:
		write(out, "Currency=\""+ session.getBaseCurrency() +"\" \n"
            +"Amount=\""+ formatAmount(rs.getDouble("Amount")*rs.getDecimal("ToGCRate")) +"\" \n"
            );
		 
		 
		 value=rs.getDouble("Amount");
		 rate=rs.getRate("ToGCRate");
		 break;
		 default:
		write(out, "Currency=\""+ session.getCurrencyCode(rs.getInt("Currency") ) +"\" \n"
            +"Amount=\""+ formatAmount(rs.getDouble("Amount")) +"\" \n"
            );
		 value=rs.getDouble("Amount");
		 ccy = rs.getInt("Currency");
		 rate = 1.00f;
		 break;
	     }


            // Each currency key gets its CurrencyTotals on first sight, and slot 1 accumulates
            // value times rate.
            currencyTotal = currencyTotals.get(ccy);
        if(currencyTotal==null){currencyTotal = new CurrencyTotals(ccy);
                currencyTotals.put(ccy,currencyTotal);
        }
        currencyTotal.add(1,value*rate);


	write(out, "LocationID=\""+ rs.getString("LocationID")  +"\" \n" 
            +"SubCategory=\""+ rs.getString("SubCategory")  +"\" \n"
            +"UserID=\""+ rs.getString("UserID") +"\" \n" 
	      + "Type=\""   +( (rs.getInt("Type")==1)?"Fund Added":"Expense"  ) +"\" \n"
            +"Purpose=\""+ rs.getString("Purpose") +"\" \n"

            +"Editable=\""+ rTrans+"\"\n"
              +"CanRevert=\""+ rTrans+"\" \n"
              +"\n"
            +"/>\t");

    }
                rs.close();

		// Total Records counts the rows of this limited page, not of the whole filtered set.
		write(out,  "<Totals Currency=\"\" Name=\"Total Records\" Value=\""+formatNumber((long)row)+"\"/>"); 	 
		for( Map.Entry<Integer, CurrencyTotals> currencyEntry: currencyTotals.entrySet()){
		CurrencyTotals currencyTotal1 = currencyEntry.getValue();
		// One Grand Total is written per currency key, rounded to two decimals, in the map's
		// iteration order.
		write(out, "<Totals    Name=\"Grand Total\"  Currency=\""+
			session.getCurrencyCode(currencyTotal1.getCurrency())+" \""+
			" Value=\""+formatDecimal(currencyTotal1.get(1),2)+"\"/> \n");
			
			// Totals are reset and the map cleared once written, so nothing carries into a later
			// use.
			currencyTotal1.reset();
			currencyTotal1=null;
		}
			currencyTotals.clear();

write(out, " </data>");

}
		break; 



	
	}
	
     
   }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_PettyCashViewEntries";
    }

}
