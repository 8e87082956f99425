/*
 * Lists bank-to-bank transfers. Output mode 0 draws a search form whose submit goes to a target
 * div with an XSLT name attached. Mode 1 turns request parameters into a filter map and runs the
 * query built by SqlBuilder.bankTransferQuery, using the query builder's columns and limit. It
 * then writes XML: one Result element per row, a record count, and one total per currency.
 * Permission "244" decides whether users see others' transfers, and "204" drives the revert flags.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_BankTransferView", urlPatterns =
	{
		"/Fin_BankTransferView",
		"/Fin_BankTransferView.jsp",
		"/Fin_BankTransferView.php"

	})

public class BankTransferViewServlet extends BaseServlet
{

  
   // The request attribute "outputMode" must be set, since toString is called on it directly.
   // Modes other than 0 and 1 write nothing after the access check for "119".
   @Override
   @SneakyThrows
   public void handleRequest(HttpServletRequest request,  HttpServletResponse response,  DatabaseConnection mydat, UserSession usersession)
   {
            String output="";
		

		PrintWriter out=response.getWriter();
		final String scriptName=getScriptName(request);
		initPage(request,response);
		loadSession(request,response,usersession,mydat);
checkAccess(request ,response,usersession,mydat,"119",true);
		switch(getOutputMode(request.getAttribute("outputMode").toString()))
		{
			case 0:
			{
				startOutput(request,response);
				
					beginContent(request,response,usersession,mydat);
			print(out," <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span> View Bank To Bank Fund Transfers</h1>\n");
		showNotices(request,response,usersession);
			showAlerts(request,response,usersession);
			// The form's target names the datatarget div written at the end of this branch, and
			// its xslt attribute names the stylesheet.
			print(out,"  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('"+scriptName+"searchid','"+scriptName+"minusa')\"><span >SEARCH/SPECIFY DURATION</span><img  id=\""+scriptName+"minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"+"                        <div id=\""+scriptName+"searchid\" class=\"searchdivs\" style=\" \">\n"+"            \n"+"             \n"+"            <form  method=\"post\" class=\"right\" target=\""+scriptName+"datatarget\" xslt=\"Fin_BankTransferView.xsl\" >\n");
			writeLocationSelectWithId(out,usersession,scriptName,"");
			writeDateRangeEmpty(request,response);
            // DateObject chooses which column the date range filters on: value date (the default),
            // written date, or "-1" to ignore dates.
            print(out,  "    <p><span>Date Parameter To Use:</span>            \n       \n <input type=\"radio\" name=\"DateObject\" value=\"DateTransfered\"  checked    />\nValue Date  &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"DateTime\"  />\nDate Written \n &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"-1\"  /> None/Ignore Date\n\t\t\n      </p>\n");
            print(out, " <label>ID: <input name=\"ID\" type=\"text\"  value=\"");
            		// Each search field is pre-filled with the matching request parameter when one
            		// was sent.
            		if(isPresent(getParam(request,"ID"))){print(out,getRequestString(request,"ID"));};
			print(out,"\" />  </label>\n              <label>"+usersession.getUserLabel()+" ID: <input name=\"UserID\" class=\"PopupControl\" popupclass=\"userpicker2\"  type=\"text\"  value=\"");
            		if(isPresent(getParam(request,"UserID"))){print(out,getRequestString(request,"UserID"));};
			// The currency label is filled by a script call that passes the current Currency
			// parameter.
			print(out,"\" />  </label>\n              \n               \n             \n             \n            \n                \n              <label>Currency: <span id=\""+scriptName+"CurrencyLabel\" ></span><script>geturl2('Currency2.jsp?ACurrency=  ");
            		if(isPresent(getParam(request,"Currency"))){print(out,getRequestString(request,"Currency"));};
			print(out," ','"+scriptName+"CurrencyLabel');</script>\n"+" </label>\n"+"            \n"+"              \n"+"              <label>Amount: <input name=\"Amount\" type=\"text\"  value=\"");
            		if(isPresent(getParam(request,"Amount"))){print(out,getRequestString(request,"Amount"));};
			print(out,"\" />  </label>\n                \n              \n              \n                <label>Bank Account ID: <input name=\"BankAccID\" class=\" PopupControl\"  popupclass=\"bankaccountpicker\" type=\"text\"  value=\"");
            		if(isPresent(getParam(request,"BankAccID"))){print(out,getRequestString(request,"BankAccID"));};
			print(out,"\" />  </label>\n              \n             \n              \n                 \n            \n            \n                <label>Ref. No: <input name=\"RefNo\" type=\"text\"  value=\"");
            		if(isPresent(getParam(request,"RefNo"))){print(out,getRequestString(request,"RefNo"));};
			print(out,"\" />  </label>\n              \n                <input type=\"submit\" name=\"button\" id=\"button\" class=\"Button\" value=\"Fetch Data\" />\n              \n            </form>\n            </div>       \n<div id=\""+scriptName+"datatarget\" class=\"datatarget\"> </div>                       \n");
            	endContent(request,response,usersession,mydat);
			}
			break;
			case 1:
			{
				String output2="";
				String fromdate=getStartDate(request);
				String todate=getEndDate(request);
String DisplayTransID=null;
	String DisplaySingleChangeInProdRecords=null;
	// DateTransfered is the default. "-1" blanks both dates, so startDate and stopDate are left
	// out of the filter below, while DateObject is still passed as "-1".
	String DateObject="DateTransfered";
	if(isNotEmpty(getParam(request,"DateObject")))
	 DateObject=getRequestString(request,"DateObject");
	 if(DateObject.equalsIgnoreCase("-1"))
	 {
	 	fromdate="";
		todate="";
	 }
	String searchid="";String searchuserid="";String searchcurrency="";String searchamount="";String searchnotes="";String searchbankaccid="";String searchrefno="";
	String searchlocationid="";
	if(isPresent(getParam(request,"ID")))
	searchid=getRequestString(request,"ID");
	if(isPresent(getParam(request,"UserID")))
	searchuserid=getRequestString(request,"UserID");
	if(isPresent(getParam(request,"Currency")))
	searchcurrency=getRequestString(request,"Currency");
	if(isPresent(getParam(request,"Amount")))
	searchamount=getRequestString(request,"Amount");
	if(isPresent(getParam(request,"Notes")))
	searchnotes=getRequestString(request,"Notes");
	if(isPresent(getParam(request,"BankAccID")))
	searchbankaccid=getRequestString(request,"BankAccID");
	
	if(isPresent(getParam(request,"RefNo")))
	searchrefno=getRequestString(request,"RefNo");
	if(isPresent(getParam(request,"LocationID")))
	searchlocationid=getRequestString(request,"LocationID");

			// The LocationID filter that is used comes from getLocationFilter, which replaces
			// whatever the parameter supplied.
			searchlocationid=getLocationFilter(request,response,usersession,mydat);

QueryBuilder qb=getQueryBuilder(request, usersession);
// The keys of this map are what SqlBuilder.bankTransferQuery reads to build its WHERE clause;
// empty fields are simply left out.
Map wherevalues=new HashMap();


				
				if(isNotEmpty(searchid))
				wherevalues.put("ID", searchid);
				 
				if(isNotEmpty(searchbankaccid))
				wherevalues.put("BankAccID", searchbankaccid);


				if(isNotEmpty(searchlocationid))
				wherevalues.put("LocationID", searchlocationid);

				
				if(isNotEmpty(searchamount))
				wherevalues.put("Amount", searchamount );
				
				
				
				
				if(isNotEmpty(searchuserid))
				wherevalues.put("UserID", searchuserid);
				
				
				if(isNotEmpty(searchnotes))
				wherevalues.put("Notes", searchnotes);

				if(isNotEmpty(searchrefno))
				wherevalues.put("RefNo", searchrefno);
				
				
				if(isNotEmpty(searchcurrency))
				wherevalues.put("Currency", searchcurrency+"");
				
				if(isNotEmpty(fromdate))
				wherevalues.put("startDate", fromdate); 
				if(isNotEmpty(todate))
				wherevalues.put("stopDate", todate);
				if(isNotEmpty(DateObject))
				wherevalues.put("DateObject", DateObject);


// Without permission "244", UserID is overwritten with the session user, replacing any UserID the
// search gave.
if(!usersession.hasPermission("244"))
wherevalues.put("UserID",usersession.getUserId()+"");
				wherevalues.put("orderby", "1");

				// The column list comes from the query builder; the FROM/WHERE part uses the
				// BankTransRevertionLimit setting and the filters; the builder's limit is appended
				// last.
				String sql="SELECT "+qb.getColumns()+SqlBuilder.bankTransferQuery(usersession.getSetting("BankTransRevertionLimit"),wherevalues);
				sql+=" "+qb.limit;
				
				QueryResult q=mydat.query(sql);
				
				int j=0;
				int shade=0;
				boolean canRevertTransactions=usersession.hasPermission("204");
				int canRevertTransactionsFlag=0;
				if(canRevertTransactions)
				canRevertTransactionsFlag=1;
								// The header carries the revert permission as 0 or 1, the
								// multi-office flag, and navigation built from the full SQL.
								print(out,"<data>"+buildRecordNavigation(usersession, mydat, qb, sql)+"<CanRevertTransactions>"+canRevertTransactionsFlag+"</CanRevertTransactions>"+"<MO>"+usersession.getMultiOfficeLocation()+"</MO>");

				Map<Integer,CurrencyTotals> gcurrencytotals = new java.util.HashMap<Integer,CurrencyTotals>();
				while(q.next())
				{
				{
					if(shade==1)shade=0;else shade=1;
				 j++;
				 boolean CanRevert=false;
				 // A row can be reverted only with permission "204" and Editable=1 on the row, and
				 // only when the row's location matches the session's or the user id is 1.
				 // Editable in the output further requires that the current user wrote the row.
				 if(canRevertTransactions && (q.getInt("LocationID") ==usersession.getLocationId() || usersession.getUserId()==1) && q.getInt("Editable")==1) CanRevert=true;
				 boolean Editable=false;
				 if(q.getInt("Editable")==1 && q.getInt("UserID")==usersession.getUserId())
				 Editable=true;
				 // Type 0 is shown as IN and any other value as OUT.
				 print(out,"<Result SN=\""+j+"\"\n"+"ID=\""+q.getString("ID")+"\"\n"+"DateTransfered=\""+formatDate(q.getString("DateTransfered"))+"\"\n"+"DateTime=\""+formatDateTime(q.getString("DateTime")+" "+q.getString("DateTime_"))+"\" \n"+"Currency=\""+usersession.getCurrencyName(q.getInt("Currency"))+"\" \n"+"Amount=\""+formatAmount(q.getDouble("Amount"))+"\"\n"+"BankAccID=\""+q.getString("BankAccID")+"\"\n"+"BankName=\""+q.getString("BankName")+"\"\n"+"AccName=\""+q.getString("AccName")+"\"\n"+"AccNumber=\""+q.getString("AccNumber")+"\"\n"+"AccType=\""+q.getString("AccType")+"\"\n"+"RefNo=\""+q.getString("RefNo")+"\"\n"+"Type=\""+((q.getInt("Type")==0)?"IN":"OUT")+"\"\n"+"INOUTID=\""+q.getString("INOUTID")+"\"\n"+"UserID=\""+q.getString("UserID")+" : "+escapeStoredText(usersession.getStaffName(q.getInt("UserID")))+"\"\n"+"LocationID=\""+q.getString("LocationID")+"\"\n"+"Notes=\""+q.getString("Notes")+"\"\n"+"Editable=\""+((Editable)?1:0)+"\"\n"+"CanRevert=\""+((CanRevert)?1:0)+"\" \n"+"\n"+"/>"+"	");
				
				 // Rate stays 1.0, so amounts are summed as stored, grouped by currency code in
				 // slot 2 of each CurrencyTotals.
				 float rate=1.0F;
				 int Currency=q.getInt("Currency");
				// A currency's totals object is created the first time a row in that currency
				// appears.
				CurrencyTotals ctotals = gcurrencytotals.get(Currency);if(ctotals==null) { ctotals = new CurrencyTotals(Currency); gcurrencytotals.put(Currency,ctotals); }

				 ctotals.add(2,q.getDouble("Amount")*rate);
				}
}

q.close();
// The record count is j, the number of rows written.
print(out,"<Totals Currency=\"\" Name=\"Total Records\" Value=\""+formatCount(j)+"\"/>");
// One Totals element is written per currency seen; HashMap order decides the order they appear in.
gcurrencytotals.forEach( (k,c) ->{
				print(out,"<Totals    Name=\"Total\"  Currency=\""+usersession.getCurrencyName(c.getCurrency())+" \""+" Value=\""+formatDecimal(c.get(2),2)+"\"/> \n");
				c.clear();
				c=null;
});
gcurrencytotals.clear();
	gcurrencytotals=null;
// Closes the XML document opened by the header.
print(out,"</data>");
			}
			break;
			
		}
		
	
   }
	
  
  
   

	@Override
	public String getServletInfo()
	{
		return "Servlet/Page Fin_BankTransferView";
	}
}
