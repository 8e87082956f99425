/*
 * A servlet page that searches invoice item rows in one of two output modes, picked from the
 * request attribute outputMode. Mode 0 writes an HTML search form that refills its fields from the
 * current request and posts to a div written just after it. Mode 1 reads the same parameters back
 * by the form's field names and puts each set one into an includes map for
 * SqlBuilder.buildProformaItemsSql. It then streams one XML Result element per row, followed by
 * Totals elements. Totals are summed per currency in CurrencyTotals groups that live only for one
 * request. Session loading and the access check run before either mode.
 */
package unnamed;

import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Sales_PInvoiceViewItems_Pro", urlPatterns ={"/Sales_PInvoiceViewItems_Pro", "/Sales_PInvoiceViewItems_Pro.jsp", "/Sales_PInvoiceViewItems_Pro.php"})
/**
 *  Class  of type Page
 	
 	@extends BaseServlet
 */ 
public class SalesInvoiceItemsPage extends BaseServlet {
	 
	// The steps run in a fixed order: writer, response setup, session load, access check, then the
	// mode switch. Both output paths therefore come after the access check with code "15".
	@Override
	@SneakyThrows
	public void renderPage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConnection, UserSession account) {


		  // irow is reused. In mode 0 it holds a form field name, and in mode 1 it is the text
		  // buffer for one XML Result element.
		  String irow="";
		     
		// divCount prefixes every element id written here (minusa, searchid, datatarget,
		// CurrencyLabel), so the toggle script, the form target and the currency label each
		// address this page's own elements.
		String divCount=getDivId(request);


    	 PrintWriter out = response.getWriter();  

      prepareResponse(request, response );



loadSession(request, response,account, dbConnection);

     	 		
       checkAccess(request, response, account , dbConnection, "15",true);


        // The outputMode attribute must be set on the request before renderPage runs, because
        // toString is called on it directly.
        final String outputMode = request.getAttribute("outputMode").toString();
           // Only modes 0 and 1 have cases, so any other value from getOutputMode writes nothing
           // after the access check.
           switch ( getOutputMode(outputMode ))
        {
		 
		 case 0: { // search form
                  writePageStart(request, response);  
          // The heading is built here but written only after the menu, so the menu comes first in
          // the page.
          final String html20f=" <h1  class=\"redcolor underline\"><span class=\"hideonprint\">"+account.getCompanyName()+":::</span> View " + account.getInvoiceLabel()+" Products</h1>\n"; 

				
				writeMenu(request,response,account,dbConnection);
				write(out,html20f);
				
	writeMessages(request,response,account);
	
	
	     writeExceptions(request, response,account);
				
				write(out," <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('"+divCount+"searchid','"+divCount+"minusa')\"><span >SEARCH </span><img  id=\""+divCount+"minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"+
				
			  "\t\t\t<div id=\""+divCount+"searchid\" class=\"searchdivs\" style=\"\">\n");
				
				// The form gets the class autosubmit only when that parameter is set in the
				// request.
				String autosubmit="";
				if (isSet(this.getRawParam(request,"autosubmit")))
					autosubmit="autosubmit";
  // The form's target attribute names the datatarget div written after the form closes, and its
  // xslt attribute names a stylesheet file.
  write(out,"<form  method=\"post\" class=\"right "+autosubmit+" \" target=\""+divCount+"datatarget\" xslt=\"Sales_PInvoiceViewItems_Pro.xsl\">\n");
				
				writeFormInit(request,response);

                    // The date choice defaults to DateTime, and the DateTime radio is pre-checked
                    // only when sameText matches it. The -1 option is always written without a
                    // checked state.
                    String dateObject="DateTime";
				   if (isSet(this.getRawParam(request,"DateObject")) )
					      dateObject=getParam(request,"DateObject");
	    String DateTime=""; 
        DateTime+="    <p><span>Date Parameter To Use:</span>            \n       \n ";
        DateTime+="<input type=\"radio\" name=\"DateObject\" value=\"DateTime\"  ";
        if (sameText(dateObject,"DateTime"))
                   DateTime+="checked"; 
        DateTime+="    />\n";              
        DateTime+="Value Date  &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"-1\"  /> None/Ignore Date\n";
        DateTime+="\t\t\n";
        DateTime+="      </p>\n";
        
            write(out,DateTime);
              
            	writeCurrencyFields(out,account,divCount);



				
				
				   
				writeLocationInputs(out,account,divCount);
				write(out,"<label>"+account.getWarehouseLabel()+":<select name=\"WareHouseID\" >");
        write(out," <option value=''>Any</option>");
          // The "where 1" base lets the optional location clause be appended with a plain " and",
          // whether or not it is needed.
          String addSql="SELECT * FROM `warehouses` where 1";
            // without rights 90/92 only the warehouses of the user's location are listed
            if(!checkAnyAccessCode(request,response,account , dbConnection,"90,92", false))
                            addSql+=" and `LocationID`='"+account.getLocationId()+"' ";
   // Each warehouse row becomes an option whose value is its ID. The empty-valued Any option
   // written above means "no warehouse filter" in mode 1.
   QueryResult rs =dbConnection.query(addSql); 
   while(rs.next()){   
    write(out,"<option value='"+rs.getString("ID")+"'>"+rs.getString("Name")+"</option>");
      }
   rs.closeResult();


    
	write(out,"</select>   </label>\n");
				
				
				
				
				// irow holds the field name, so the input's name attribute and the parameter
				// lookup below use the same key.
				irow = "CustomerID";
				  write(out," <label>"+account.getCustomerLabel()+"ID: <input name=\""+irow+"\" class=\"PopupControl\" popupclass=\"customerpicker\" type=\"text\"  value=\"");
    // Every text field follows the same pattern: check the raw parameter with isNotNull, then echo
    // getParam's value. A resubmitted form keeps the values the user entered.
    if (isNotNull(this.getRawParam(request,irow)))
        write(out,this.getParam(request,irow) );
      write(out,"\" />  </label>\n");


 	write(out,  "  <label>Walk-In "+account.getCustomerLabel()+" Name: <input name=\"AnonymousName\" type=\"text\"  value=\"");
 				if (isNotNull(this.getRawParam(request, "AnonymousName")))
				        write(out,this.getParam(request, "AnonymousName"));
	write(out,"\" />  </label>\n");			
				
	
				   write(out," <label>"+account.getInvoiceLabel()+"-ID: <input name=\"PInvoiceID\" type=\"text\"  value=\""); 
				if (isNotNull(this.getRawParam(request, "PInvoiceID"))) 
					write( out,getParam(request, "PInvoiceID"));
	
	   write(out,"\" />  </label>\n");




               //Currencies
if (account.isMultiCurrency())
{
  // The currency label is filled in by a geturl2 script call. The current Currency parameter is
  // URL-encoded into that call's query string, and the label is written only for multi-currency
  // accounts.
  write(out,"  <label>Currency: <span id=\""+divCount+"CurrencyLabel\" ></span><script>geturl2('Currency.jsp?ACurrency=  ");
    if (isNotNull(this.getRawParam(request,"Currency")))
        write(out,encodeQueryValue(this.getParam(request,"Currency")) );
  write(out," ','"+divCount+"CurrencyLabel');</script>\n");
  write(out," </label>\n");
}


				
		 		
				   write(out,"  <label>ProductID: <input name=\"ProductID\" class=\"PopupControl\" popupclass=\"productpicker\"  type=\"text\"  value=\"");
					if (isNotNull(this.getRawParam(request, "ProductID")))
						write(out,getParam(request,"ProductID"));
				write(out,"\" />  </label>\n");
				
		 		
	 		
				   write(out,"  <label>StockID: <input name=\"StockID\"    type=\"text\"  value=\"");
				if (isNotNull(this.getRawParam(request, "StockID")))
						write(out,getParam(request,"StockID") );
				write(out,"\" />  </label>\n");
				



		 		
	 				
				
				   write(out,"  \n  <label>Name/Description: <input name=\"Note\" type=\"text\"  value=\"");
				if (isNotNull(this.getRawParam(request, "Note")))
						write(out,getParam(request,"Note") );
                      write(out,"\" />  </label>\n");



		    	 		

                // The category and class inputs appear only when UseProductsAttributes is exactly
                // 1.
                if (account.getIntSetting("UseProductsAttributes")==1){

writeCategoryInput(out,divCount,account);
writeClassInput(out,divCount,account);
}

	 				
				
				   write(out,"  <label>Qty: <input name=\"Qty\" type=\"text\"  value=\"");
				if (isNotNull(this.getRawParam(request, "Qty")))
						write(out,getParam(request,"Qty") );
                      write(out,"\" />  </label>\n");
				
				
				   write(out,  "  <label>UnitPrice: <input name=\"UnitPrice\" type=\"text\"  value=\"");
				if (isNotNull(this.getRawParam(request, "UnitPrice")))
						write(out,getParam(request,"UnitPrice"));
                        write(out,"\" />  </label>\n");


				
				
				   write(out,  "  <label>Supplier ID: <input name=\"SupplierID\"  class=\"PopupControl\" popupclass=\"supplierpicker\" type=\"text\"  value=\"");
				if (isNotNull(this.getRawParam(request, "SupplierID")))
						write(out,getParam(request,"SupplierID"));
                         write(out,"\" />  </label>\n");
                         
                         

                    write(out,  "  <label>"+account.getUserLabel()+"-ID: <input name=\"UserID\" class=\"PopupControl\" popupclass=\"userpicker2\"  type=\"text\"  value=\"");
				    if (isNotNull(this.getRawParam(request, "UserID")))
							write(out,getParam(request,"UserID"));
				     write(out,"\" />  </label>\n");


		write(out,"  <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n");
				write(out,"  \n</form>\n</div>\n"); 
				 
				// This empty div is the form's target, where the mode-1 output for this page is
				// meant to land.
				write(out," <div id=\""+divCount+"datatarget\" class=\"datatarget\"> </div> \n");  


writePageEnd(request,response,account,dbConnection);
				
				
				
			break;
		 }
           case 1: { // result data as XML
			   
			   // Both dates come from the request and are cleared below when DateObject is -1, so
			   // neither startDate nor stopDate reaches the includes map.
			   String startDate=getStartDate(request);
	           String stopDate=getStopDate(request);
			   
              // LocationID comes from getLocationId, not from the raw request, and is used as a
              // filter only when it is set.
              final String LocationID=getLocationId(request,response,account,dbConnection);
                // currencyMode also picks the amount layout in the row loop, where 1 converts every
                // amount to the given currency.
                final int currencyMode = getCurrencyMode(request);
                currencyRateExpression(currencyMode);

                 // Every filter starts as an empty string, and only parameters that pass isNotNull
                 // overwrite it. isSet then decides which ones reach the includes map.
                 String WareHouseID = "";
                 String WareHouse = "";
                 String StockID = "";
                 String UserID = "";

                 String CustomerID = "";

                 String PInvoiceID = "";

                 String ProductID = "";

                 String Note = "";
                 String Currency = "";

                 String Qty= "";
                 String UnitPrice = "";
                  String Supplied ="";
                  String SupplierID = "";
                  String CategoryID = "";
                  String ClassID = "";
                  String Paid = "";
                         String AnonymousName = "";


		boolean AnonymousPInvoice=false;

              String dateObject="DateTime";

				   if (isSet(this.getRawParam(request,"DateObject")) )
					      dateObject=getParam(request,"DateObject");

        // The comparison ignores case. Any value other than -1 keeps the date range and is passed
        // on as DateObject.
        if ( dateObject.equalsIgnoreCase("-1") )
        {  // -1 means the date range is ignored

				   startDate="";
	               stopDate="";

                }


                if (isNotNull(this.getRawParam(request,"WareHouse"))  )
                    WareHouse=getParam(request,"WareHouse");

                if (isNotNull(this.getRawParam(request,"WareHouseID")) )
                    WareHouseID =this.getParam(request,"WareHouseID");
                    if (isNotNull(this.getRawParam(request,"CustomerID")))
                    CustomerID =this.getParam(request,"CustomerID");
                if (isNotNull(this.getRawParam(request,"PInvoiceID")))
                    PInvoiceID =this.getParam(request,"PInvoiceID");
                if (isNotNull(this.getRawParam(request,"Currency")))
                    Currency =this.getParam(request,"Currency");
                if (isNotNull(this.getRawParam(request,"ProductID")))
                    ProductID =this.getParam(request,"ProductID");
                if (isNotNull(this.getRawParam(request,"StockID")))
                    StockID =this.getParam(request,"StockID");
                if (isNotNull(this.getRawParam(request,"UserID")))
                    UserID =this.getParam(request,"UserID");
                if (isNotNull(this.getRawParam(request,"Note")))
                    Note =this.getParam(request,"Note");
                if (isNotNull(this.getRawParam(request,"Qty")))
                    Qty =this.getParam(request,"Qty");
                if (isNotNull(this.getRawParam(request,"UnitPrice")))
                    UnitPrice =this.getParam(request,"UnitPrice");
                if (isNotNull(this.getRawParam(request,"Paid")) )
                   Paid =this.getParam(request,"Paid");
                 if (isNotNull(this.getRawParam(request,"Supplied")) )
                    Supplied=this.getParam(request,"Supplied");
                 if (isNotNull(this.getRawParam(request,"SupplierID")) )
                    SupplierID =this.getParam(request,"SupplierID");
                 if (isNotNull(this.getRawParam(request,"CategoryID")) )
                    CategoryID =this.getParam(request,"CategoryID");
                 if (isNotNull(this.getRawParam(request,"ClassID")) )
                    ClassID =this.getParam(request,"ClassID");


                 // A walk-in name overrides the customer filter. For example, CustomerID=12 with
                 // AnonymousName set gives CustomerID "0" and AnonymousPInvoice true, and that
                 // flag is the first argument to buildProformaItemsSql.
                 if (isSet(this.getRawParam(request,"AnonymousName")))
						{
						      AnonymousName=this.getParam(request,"AnonymousName");
							  CustomerID ="0";
				    AnonymousPInvoice=true;  
				}

                //Build the includes
                final Map<String, String> includes=new HashMap<String, String>();

			 // Each filter is put in the map only when isSet accepts it, so empty fields add no
			 // condition. The map is then handed to SqlBuilder.buildProformaItemsSql.
			 if (isSet(PInvoiceID)   )
                        includes.put("PInvoiceID",PInvoiceID);

			if ( isSet(CustomerID)  )
                        includes.put("CustomerID",CustomerID);
				
				if (isSet(AnonymousName) )
				//AnonymousName - For walk-in customers
						includes.put("AnonymousName",AnonymousName);
                  
				if (isSet(Supplied ) )
                        includes.put("Supplied",Supplied);
                        
                        if (isSet(SupplierID  ) )
                        includes.put("SupplierID",SupplierID);
				  if (isSet(LocationID  ) )
                        includes.put("LocationID",LocationID);   
                        
                        if (isSet(StockID ) )
                        includes.put("StockID",StockID);
                      

                      if ( isSet(UserID ) )
                        includes.put("UserID",UserID);

                      if (isSet(ProductID ) )
                          includes.put("ProductID",ProductID);

                      if(isSet(Note ) )
                          includes.put("Note",Note);

                       if ( isSet(Currency) )
                          includes.put("Currency",Currency+"");


                      if ( isSet(Qty) )
                          includes.put("Qty",Qty);

                      if (isSet(UnitPrice) )
                          includes.put("UnitPrice",UnitPrice);

                      if ( isSet(WareHouse)   )
                          includes.put("WareHouse",WareHouse);

                      if ( isSet(WareHouseID) )
                          includes.put("WareHouseID",WareHouseID );

                      if ( isSet(startDate)  )
                          includes.put("startDate",startDate);

                      if (  isSet(stopDate) )
                          includes.put("stopDate",stopDate);


                      if ( isSet(dateObject))
                          includes.put("DateObject",dateObject);
                        
                        if ( isSet(CategoryID)  )
                          includes.put("CategoryID",CategoryID);
                          
                         if (  isSet(ClassID) )
                          includes.put("ClassID",ClassID);

                        if (  isSet(Paid) )
                          includes.put("Paid",Paid);
                          
                
			// without right 244 only the user's own entries are listed
			if (!account.hasRight("244"))
  				includes.put("UserID",account.getUserId()+"");

            // Sql statements
            //
            final QueryBuilder o= getQueryOptions(request, account);

        // The column list and the limit both come from the QueryBuilder. The limit is appended
        // after the generated SQL, so it applies to the whole item query.
        String sourceSQL="SELECT "+o.getColumns()+SqlBuilder.buildProformaItemsSql(AnonymousPInvoice,false,includes);	
        sourceSQL+=" "+o.limit; 
        QueryResult rs =dbConnection.query(sourceSQL); 
		


				// buildRecordNavigation gets the same limited SQL string. Its text opens the data
				// element before any Result rows.
				final String sdtext=(buildRecordNavigation(account,dbConnection,o,sourceSQL));
		
      // SD and PA carry the discount and product-attribute settings as raw setting values next to
      // the rows.
      write(out,"<data>"+sdtext+"<SD>"+account.getSetting("CustomersCanGetDiscountDuringInvoicing")+"</SD>"+"<PA>"+account.getSetting("UseProductsAttributes")+"</PA>"); 

		// counter supplies each row's serial number SN and the final Total Records value. It is 0
		// when the query returns no rows.
		int counter=0;
		int  rowColor=0;
  
		Map<Integer,CurrencyTotals> totals = new HashMap<Integer,CurrencyTotals>();
       
    // Begin iterations
       while (rs.next())
            { 
                  

			if (rowColor==1) 
				rowColor=0;
			else
				rowColor=1;  
				
                 counter++; 


                // Each row becomes one self-closing Result element. Free-text columns such as
                // names, notes, category, class and warehouse go through escapeStoredText.
                irow="<Result SN=\""+counter+"\"\n";

				
    irow+="ID=\""+rs.getString("PIID")+"\" \n";  //ItemID
	irow+="CustomerID=\""+rs.getString("CustomerID")+"\" \n";
	
irow+="CustomerName=\""+escapeStoredText(rs.getString("CustomerName"))+"\" \n";

irow+="PInvoiceID=\""+rs.getString("PInvoiceID")+"\" \n";
irow+="StockID=\""+rs.getString("StockID")+"\" \n";
// The date and time columns are joined with a space before formatDateTime formats them as one
// value.
irow+="DateTime=\""+formatDateTime(rs.getString("DateTime")+" "+rs.getString("DateTime_"))+"\" \n";
irow+="ProductID=\""+rs.getString("ProductID")+"\" \n";
irow+="Measure=\" "+escapeStoredText(rs.getString("Measure"))+"\" \n";
irow+="Note=\""+escapeStoredText(rs.getString("Note"))+"\" \n";
irow+="Qty=\""+formatNumber(rs.getString("Qty"),2)+"\" \n";
irow+="WareHouse=\""+escapeStoredText(rs.getString("WareHouse"))+"\" \n";
// UserID is written as the id, then " : ", then the staff name that account.getStaffName looks up
// for that id.
irow+="UserID=\""+rs.getString("UserID")+" : "+escapeStoredText(account.getStaffName(rs.getInt("UserID")))+"\" \n";
irow+="CategoryID=\""+rs.getString("CategoryID")+"\" \n";
irow+="ClassID=\""+rs.getString("ClassID")+"\" \n";
irow+="Category=\""+escapeStoredText(rs.getString("Category"))+"\" \n";
irow+="Class=\""+escapeStoredText(rs.getString("Class"))+"\" \n";
irow+="SupplierID=\""+rs.getString("SupplierID")+"\" \n";


                // rate stays 1 unless currencyMode is 1, so in the default layout the totals add the
                // stored amounts unchanged.
                float rate=1;
                 // currency the totals of this row are grouped under, 0 when converted to the given currency
                 int currencyKey=0;
	switch (currencyMode)
	{
    	case 1: // amounts converted to the given currency
	       irow+="Currency=\""+account.getGivenCurrencyName()+" \" \n";
	       // In the converted layout, every amount is multiplied by ToGCRate. For example,
	       // DPercent 10, UnitPrice 50, ToGCRate 2 and Qty 3 give Discount 10.00, UnitPrice 100.00
	       // and Amount 300.00.
	       irow+="Discount=\""+formatDecimal(rs.getDouble("DPercent")/100*rs.getDoubleValue("UnitPrice")*rs.getFloatValue("ToGCRate"),2)+"\" \n";
			irow+="UnitPrice=\""+formatDecimal((rs.getDoubleValue("UnitPrice")*rs.getFloatValue("ToGCRate")) ,2)+"\" \n";
			irow+="Amount=\""+formatDecimal((rs.getDoubleValue("UnitPrice") * rs.getDoubleValue("Qty") * rs.getFloatValue("ToGCRate") ),2)+"\" \n";
	        rate =rs.getFloatValue("ToGCRate");
   		break;
		default:
	                 // In the default layout, the row keeps its own currency name, amounts are not
	                 // converted, and currencyKey groups the totals under the row's Currency.
	                 irow+="Currency=\""+account.getCurrencyName(rs.getInt("Currency"))+" \" \n";
        irow+="Discount=\""+formatDecimal(rs.getDouble("DPercent")/100*rs.getDoubleValue("UnitPrice"),2)+"\" \n";
		irow+="UnitPrice=\""+formatNumber(rs.getString("UnitPrice"),2)+"\" \n";
		irow+="Amount=\""+formatDecimal((rs.getDoubleValue("UnitPrice") * rs.getDoubleValue("Qty") ),2)+"\" \n";
         currencyKey=rs.getInt("Currency");
	  		}

irow+="\n/>\t";

  write(out,irow);
    // One totals group is created per currency key on first use. With currencyMode 1 every row shares
    // key 0, so there is a single group.
    CurrencyTotals group = totals.get(currencyKey);
    if(group ==null )
    {
            group =new CurrencyTotals(currencyKey);
            totals.put(currencyKey,group );

    }

    // Slot 1 sums Qty. Slot 2 adds the row's Amount column times rate. Slot 3 adds the discount
    // over the full quantity, so DPercent 10, UnitPrice 50, Qty 3 and rate 1 add 15.
    group.add(1,rs.getDoubleValue("Qty") );
    group.add(2,rs.getDoubleValue("Amount") * rate);
    group.add(3, rs.getDouble("DPercent")/100*rs.getDoubleValue("UnitPrice") * rs.getDoubleValue("Qty") * rate);

}


rs.closeResult();

 // Total Records is written once for the whole result, before the per-currency groups.
 write(out,"<Totals Currency=\"\" Name=\"Total Records\" Value=\""+formatCount((long) counter)+"\"/>");  



         // Each currency group writes its Qty and Amount sums, named by getCurrencyName of the
         // group's key. In currencyMode 1 there is one group, with key 0.
         totals.forEach((k, group) -> {

                write(out,"<Totals    Name=\"Sum (Qty)\" Value=\""+formatDecimal(group.get(1),2)+"\" />\n"+
                   "<Totals    Name=\"Sum (Amount)\" "+ " Currency=\""+account.getCurrencyName(group.getCurrency())+" \""+" Value=\""+formatDecimal(group.get(2),2)+"\"/> \n");


                // The discount sum is written only when CustomersCanGetDiscountDuringInvoicing is
                // exactly 1. Slot 3 is summed for every row regardless.
                if(account.getIntSetting("CustomersCanGetDiscountDuringInvoicing")==1)
                        write(out,"<Totals    Name=\"Sum (Discount)\"  Currency=\""+account.getCurrencyName(group.getCurrency())+" \""+" Value=\""+formatDecimal(group.get(3),2)+"\"/> \n");


                // Each group is reset after it is written and the map is cleared afterwards, so no
                // sums are kept between requests.
                group.reset();
         });
        totals.clear();


  // This closes the data element opened before the rows.
  write(out,"</data>");
			  
			break;
           }
		}
		
    }

	@Override
	public String getServletInfo(){
		return "Servlet/Page Sales_PInvoiceViewItems";	
	}

	// The Java platform guarantees UTF-8 support, so the checked exception is only wrapped to
	// satisfy the compiler and is not expected at runtime.
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
