/*
 * Serves the customer listing in two modes chosen by the request's outputMode attribute: mode 0
 * writes an HTML search form, and mode 1 answers a search with an XML data block. The form posts
 * to Cust_View.jsp, names the datatarget div as its target, and carries Cust_View.xsl in its xslt
 * attribute. Both modes first require access code 4 or 80. In search mode the posted fields become
 * a map of filters. That map is turned into SQL together with the custom-field search clause and
 * the paging limit, and each row becomes a Result element, followed by count and balance totals.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Cust_View",
        urlPatterns = {"/Cust_View", "/Cust_View.jsp",  "/Cust_View.php"})
public class CustViewServlet extends BaseServlet {

@Override
public void writePage(HttpServletRequest request, HttpServletResponse response,
				  DatabaseConnection conn, UserSession session)
	throws IOException {
	String scriptname = getScriptName(request);
	PrintWriter out = response.getWriter();
	
	setResponseHeaders(request, response);
	writeHeaderLinks(request, response, session, conn);
	checkAnyAccessCode(request, response, session, conn, "4,80", true);
	// Mode 0 (form) and mode 1 (search) are the only cases. Any other value writes nothing after
	// the header links.
	switch (toInt(request.getAttribute("outputMode").toString())) {
case 0:	//Form
	setCacheHeaders(request, response);
	writeLayoutIfBhtml(request, response, session, conn);
	writeText(out,"<h1  class=\"redcolor underline\"><span class=\"hideonprint\">" +session.getCustomerLabel()+ "s:::</span> View " + session.getCustomerLabel() + "s</h1>\n");
	writeCustomerTabs(request, response, session);
	writeCustomerNav(request, response, session);
	writeText(out," <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('"+scriptname+"searchid','"+scriptname+"minusa')\"><span >SEARCH   " + toUpperCaseSafe(session.getCustomerLabel()) + "S</span><img  id=\""+scriptname+"minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n" +
"\t\t\t<div id=\""+scriptname+"searchid\" class=\"searchdivs\" style=\" \">\n" +
"\n" +
"\n" +
"<form id=\""+ scriptname +"custView\"  action=\"Cust_View.jsp\" method=\"post\" target=\""+ scriptname +"datatarget\" xslt=\"Cust_View.xsl\" class=\"right\">\n"+
" \n");

		// When custom fields exist, the standard fields go in a left half-width column and the
		// custom fields in a right one, which is opened after the date options.
		boolean sc_addfield = hasCustomerFields(22, null, request, response, session, conn);
		if (sc_addfield)
			writeText(out, "<div class='addfieldsearchdivs' style=\" float: left; width: 45%; clear: none; margin: 0;\">");

		// A location picker is shown only when the setting equals 1, and it is preselected with
		// the session's location.
		if (session.getSettingInt("CustomerAttachedToLocation") == 1) { //if customers are tied to locations
			writeLocationPicker(out, session, scriptname,  session.getLocationId()+"", "");
		}

writeText(out,"  <label>" + session.getCustomerLabel() +" ID: <input name=\"ID\" type=\"text\"  value=\"");
	// Each text input is refilled from its request parameter when that parameter is valid, so a
	// redisplayed form keeps the earlier entries.
	if (isValidString(getParamRaw(request, "ID"))) {
		writeText(out, getHtmlParamRaw(request, "ID"));
}
// The Enabled or Disabled option is marked selected only when the posted Status is exactly "1" or
// "0"; otherwise Any stays first and unmarked.
writeText(out,"\" />  </label>\n" +
"  \n" +
"  <label>Status: <select name=\"Status\">\n"+
"                         <option value=\"\">"+"Any"+"</option>\n                     <option value=\"1\""); 							  if (isValidString(getParamRaw(request, "Status")) && textEquals(getHtmlParamRaw(request, "Status"), "1")) { 
							  writeText(out, " selected=\" selected\"");
						  } 
							  writeText(out, "  >Enabled</option>\n                     <option value=\"0\"   "); if (isValidString(getParamRaw(request, "Status")) && textEquals(getHtmlParamRaw(request, "Status"), "0")) { writeText(out, " selected=\" selected\""); }  writeText(out, "  >Disabled</option>\n                   </select>\n                    </label>"+
"\n" +
"  <label >Current Balance: <select  name=\"CurrentBal\"   ><option value='0'>Any</option><option value='-1' >Debtors</option><option value='1' >Creditors</option></select>"+
"   </label>\n" +
"  <label>" + session.getContactNameLabel() + ": <input name=\"CustName\" type=\"text\"  value=\"");
	if (isValidString(getParamRaw(request, "CustName"))) {
		writeText(out, getHtmlParamRaw(request, "CustName"));
}
writeText(out,"\" />  </label>\n" +
"  \n" +
"  <label>" + session.getCompanyNameLabel() + ": <input name=\"CompanyName\" type=\"text\"  value=\"");
	if (isValidString(getParamRaw(request, "CompanyName"))) {
		writeText(out, getHtmlParamRaw(request, "CompanyName"));
}
writeText(out,"\" />  </label>\n" +
"  \n" +
"  <label>MobileNumber: <input name=\"MobileNumber\" type=\"text\"  value=\"");
	if (isValidString(getParamRaw(request, "MobileNumber"))) {
		writeText(out, getHtmlParamRaw(request, "MobileNumber"));
}
writeText(out,"\" />  </label>\n" +
"  <label>Address: <input name=\"Address\" type=\"text\"  value=\"");
	if (isValidString(getParamRaw(request, "Address"))) {
		writeText(out, getHtmlParamRaw(request, "Address"));
}
writeText(out,"\" />  </label>\n" +
"  \n" +
"  "+
"\n" +
"  <label>State/Region: <input name=\"State_Region\" type=\"text\"  value=\"");
	if (isValidString(getParamRaw(request, "State_Region"))) {
		writeText(out, getHtmlParamRaw(request, "State_Region"));
}
writeText(out,"\" />  </label>\n" +
"  \n" +
"  "+
"\n" +
"   <label>Email: <input name=\"Email\" type=\"text\"  value=\"");
	if (isValidString(getParamRaw(request, "Email"))) {
		writeText(out, getHtmlParamRaw(request, "Email"));
}
writeText(out,"\" />  </label>\n" +
""+
"\n" +
"\n" +
"  <label>" + session.getWebsiteLabel() + ": <input name=\"Website\" type=\"text\"  value=\"");
	if (isValidString(getParamRaw(request, "Website"))) {
		writeText(out, getHtmlParamRaw(request, "Website"));
}
writeText(out,"\" />  </label>\n" +
"  <label>Registered By(" + session.getUserLabel() + "-ID): <input name=\"UserID\" class=\"PopupControl\" popupclass=\"userpicker2\"  type=\"text\"  value=\"");
	if (isValidString(getParamRaw(request, "UserID"))) {
		writeText(out, getHtmlParamRaw(request, "UserID"));
}
writeText(out,"\" />  </label>\n");
    // DateObject decides which radio is checked. Empty checks None, DateReg and LastTransDate
    // check their own buttons, and any other value checks none of them.
    String DateObject = "";
    if (isValidString(getParamRaw(request, "DateObject")))
        DateObject = getHtmlParamRaw(request, "DateObject");
    writeText(out, "    <p><span>Date Parameter To Use:</span>            \n" +
"       \n" +
" <input type=\"radio\" name=\"DateObject\" value=\"\" onclick=\"$('#" + scriptname + "dateparameter').hide('slow')\" ");
    if (textEquals(DateObject, "")) {
        writeText(out, "checked");
    }
    writeText(out, "     />\n" +
"None &nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"DateReg\" onclick=\"$('#" + scriptname + "dateparameter').show('slow')\" ");
    if (textEquals(DateObject, "DateReg")) {
        writeText(out, "checked");
    }
    writeText(out, "     />\n" +
"Date Registered &nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"LastTransDate\" onclick=\"$('#" + scriptname + "dateparameter').show('slow')\" ");
    if (textEquals(DateObject, "LastTransDate")) {
        writeText(out, "checked");
    }
    writeText(out, "   />\n" +
"Last Transaction Date \n" +
"\t\t\n" +
"      </p>\n" +
"      <div id=\"" + scriptname + "dateparameter\" style=\"");
    // The date range div starts hidden only when no date parameter is chosen. The radio buttons'
    // onclick handlers show or hide it afterwards.
    if (isBlank(DateObject))
        writeText(out, "display:none");
    writeText(out, "\">   \n");
   writeDateOptions(request, response);
    writeText(out, " </div>\n");
    if (sc_addfield) {
        writeText(out, "           </div><div class='addfieldsearchdivs' style=\" float: right; width: 45%; clear: none; margin: 0;\">");
        writeCustomerFields(2, null, request, response, session, conn);
        writeText(out, "</div>");
    }
    
writeText(out,"\n" +
"<p>  <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\"   />\n"+
" </p> \n" +
"</form>\n" +
"</div>       \n" +
"\n" +
"<div id=\""+scriptname+"datatarget\" class=\"datatarget\"> </div> \n");
	writeFooterIfBhtml(request, response, session, conn);
	
	break;
case 1:	//Search
String LocationID = "";
if (session.getSettingInt("CustomerAttachedToLocation") == 1) { //if customers are tied to locations
	// Without the location setting, LocationID stays empty and no location filter is added below.
	LocationID = resolveLocation(request, response, session, conn);
}

	// The search runs only when save is present; without it, mode 1 writes nothing.
	if (isNotBlank(getParamRaw(request, "save"))) {
		// This is the DateObject declared under case 0, because all cases share one switch block.
		// It has to be assigned here since that declaration's initializer only runs on the case 0
		// path.
		DateObject = "";
		if (isValidString(getParamRaw(request, "DateObject")))
			DateObject = getHtmlParamRaw(request,"DateObject");
		String startDate = getDefaultStartDate(request);
		String stopDate = getDefaultStopDate(request);
		// With no date parameter chosen, both dates are cleared so neither enters the filter map.
		if (DateObject.isEmpty()) {
			startDate = stopDate = "";
		}
		int CurrentBal = 0;
		String ID = "", CustName = "", CompanyName = "", Address = "", State_Region = "", Country = "", Email = "", Website = "", regBy = "", Status = "", MobileNumber = "";
		if (isValidString(getParamRaw(request, "CurrentBal")))
			CurrentBal = getIntParam(request, "CurrentBal");
		if (isValidString(getParamRaw(request, "ID")))
			ID = getHtmlParamRaw(request ,"ID");
		if (isValidString(getParamRaw(request, "CustName")))
			CustName = getHtmlParamRaw(request,"CustName");
		if (isValidString(getParamRaw(request, "CompanyName")))
			CompanyName = getHtmlParamRaw(request,"CompanyName");
		if (isValidString(getParamRaw(request, "Address")))
			Address = getHtmlParamRaw(request,"Address");
		if (isValidString(getParamRaw(request, "State_Region")))
			State_Region = getHtmlParamRaw(request,"State_Region");
		if (isValidString(getParamRaw(request, "Country")))
			Country = getHtmlParamRaw(request,"Country");
		if (isValidString(getParamRaw(request, "Email")))
			Email = getHtmlParamRaw(request,"Email");
		if (isValidString(getParamRaw(request, "Website")))
			Website = getHtmlParamRaw(request,"Website");
		if (isValidString(getParamRaw(request, "Status")))
			Status = getHtmlParamRaw(request,"Status");
		if (isValidString(getParamRaw(request, "MobileNumber")))
			MobileNumber = getHtmlParamRaw(request,"MobileNumber");
		if (isValidString(getParamRaw(request, "UserID")))
			regBy = getHtmlParamRaw(request,"UserID");
		// Without code 80, the registered-by filter is forced to the caller's own user ID,
		// replacing any posted UserID.
		if (!checkAccessCode(request, response, session, conn, "80", false, false))
			regBy = session.getUid() + "";

		Map<String, String> values = new HashMap<String, String>();
		// Only non-blank values enter the map, so an empty form produces an empty map.
		if (isNotBlank(ID)) { values.put("ID", ID); }
		// Only the sign of CurrentBal matters: -1 (Debtors) adds "<0", 1 (Creditors) or any
		// positive number adds ">0", and 0 (Any) adds nothing.
		if (CurrentBal > 0) { values.put("CurrentBal", ">" + 0); }
		if (CurrentBal < 0) { values.put("CurrentBal", "<" + 0); }
		if (isNotBlank(CustName)) { values.put("CustName", CustName); }
		if (isNotBlank(CompanyName)) { values.put("CompanyName", CompanyName); }
		if (isNotBlank(Address)) { values.put("Address", Address); }
		if (isNotBlank(State_Region)) { values.put("State_Region", State_Region); }
		if (isNotBlank(Country)) { values.put("Country", Country); }
		if (isNotBlank(Email)) { values.put("Email", Email); }
		if (isNotBlank(Website)) { values.put("Website", Website); }
		if (isNotBlank(MobileNumber)) { values.put("MobileNumber", MobileNumber); }
		if (isNotBlank(startDate)) { values.put("startDate", startDate); }
		if (isNotBlank(stopDate)) { values.put("stopDate", stopDate); }
		if (isNotBlank(DateObject)) { values.put("DateObject", DateObject); }
		if (isNotBlank(Status)) { values.put("Status", Status); }
		if (isNotBlank(regBy)) { values.put("UserID", regBy); }
		if (isNotBlank(LocationID)) { values.put("LocationID", LocationID); }
		
		QueryBuilder qo = buildPageNavigation(request, session);
		// The statement is the paging builder's select columns, then the customer filter SQL, the
		// custom-field search clause and the paging limit. The same SQL string is also passed to
		// buildRecordNavigation.
		String SQL = "SELECT " + qo.getSelectColumns() + SqlBuilder.customerQuery(values) + buildCustomerFieldSearch(4, null, request, response, session, conn, null);
		SQL += " " + qo.limit + "";
		QueryResult qry = null;
		qry = conn.query(SQL);
int cnt=0;
int flipFlop=0;

boolean CanEdit = checkAccessCode(request, response, session, conn, "3", false, false);
boolean CanRate = checkAccessCode(request, response, session, conn, "67", false, false);
boolean CanSetLimit = checkAccessCode(request, response, session, conn, "205", false, false);
// Product discount editing needs code 209 plus either customer product-specific discounts or the
// invoice amount discount setting turned on.
boolean CanSetProdDisc  = checkAccessCode(request, response, session, conn, "209", false, false)
	&& (session.getCustomersProdSpecDisc() == 1 || session.getSettingInt("CustomersCanInvoiceAmountDiscRate") == 1);
boolean CanInvoice = false;
boolean CanViewFinInfo = checkAccessCode(request, response, session, conn, "5", false, false);
// Each permission is written as 1 or 0, and CanInvoice is always 0 because it is fixed to false
// above.
writeText(out," <data>\n" +
"" + buildRecordNavigation(session, conn, qo, SQL) + "" + 
"<CanEdit>" + ((CanEdit)?"1":"0") + "</CanEdit>"+
"<CanRate>" + ((CanRate)?"1":"0") + "</CanRate>"+
"<CanSetLimit>" + ((CanSetLimit)?"1":"0") + "</CanSetLimit>"+
"<CanSetProdDisc>" + ((CanSetProdDisc)?"1":"0") + "</CanSetProdDisc>"+
"<CanInvoice>" + ((CanInvoice)?"1":"0") + "</CanInvoice>"+
"<CanViewFinInfo>" + ((CanViewFinInfo)?"1":"0") + "</CanViewFinInfo>"+
"<PoinAccu>"+session.getSettingInt("PointAccuSystem")+"</PoinAccu>"+
"<CAL>"+session.getSettingInt("CustomerAttachedToLocation")+"</CAL>");
// Desc holds the custom-field column names read from each row and Label their type codes. Both
// stay null when there are no custom fields, and fd guards every use of them.
String[] Desc = null, Label = null;
		boolean fd = hasCustomerFields(55, null, request, response, session, conn);
		if (fd) {
			String[][] FCD = getCustomerFieldTable(51, null, request, response, session, conn);
			Desc = FCD[0];
			Label = FCD[1];
		}
		double  TotalDebit = 0;
		double  TotalCredit = 0;
String bg_class[] = {"odd","even"};
			while (qry.next()) {
			if (flipFlop== 1) { flipFlop=0; } else {flipFlop=1; }
				double customerBalance = qry.getDouble("CurrentBal");
				
			String classname = "green";
					// Negative balances are shown in red and summed into TotalDebit, while all
					// others, including zero, go to TotalCredit. Example: balances -50, 20 and 0
					// give TotalDebit -50.00, TotalCredit 20.00 and cnt 3.
					if (customerBalance < 0) {
				classname = "red";
					}
				if (customerBalance < 0) { //debit
					TotalDebit += customerBalance;
				} else TotalCredit += customerBalance;
		cnt++;
// LastTransDate, CurrentBal and CreditLimit are emitted only with code 5. SDiscount is "0" only
// when both SDiscount and IADiscount are blank, and "1" otherwise.
writeText(out,
"<Result SN=\"" + cnt + "\"\n" +
"ID=\"" + qry.getString("ID") + "\" \n"+
"LocationID=\"" + qry.getString("LocationID") + "\" \n"+
"Status=\"" + qry.getString("Status") + "\" \n" + 
"CustName=\"" + (qry.getString("CustName"))  + "\" \n" +
"CompanyName=\"" +  (qry.getString("CompanyName")) + "\" \n" +
"MobileNumber=\"" +  (qry.getString("MobileNumber")) + "\" \n" +
"Email=\"" +  (qry.getString("Email")) + "\" \n" +
"Address=\"" +  (qry.getString("Address")) + " " + (qry.getString("State_Region")) + " " + (qry.getString("Country")) + "\" \n" +
(CanViewFinInfo?("LastTransDate=\"" +      formatDateDefault(qry.getString("LastTransDate")) + "\" \n" +
"CurrentBal=\"" + formatNumberDigits(qry.getString("CurrentBal"), 2) + "\" \n" +
"CreditLimit=\"" + formatNumberString((qry.getString("CreditLimit")))  + "\" \n"):"") +
"DateReg=\"" + (formatDateTimeAmPmDefault(qry.getString("DateReg")))+ "\" \n" +
"UserID=\"" + qry.getString("UserID") + "\" \n" +
"PointBal=\"" + formatNumberDigits(qry.getString("PointBal"), 2) + "\" \n" +
"SDiscount=\"" + (isBlank(qry.getString("SDiscount")) && isBlank(qry.getString("IADiscount"))?"0":"1") + "\" \n" +
" \t\t\t\t\tCurrency=\" "+session.getCurrencyHtmlEntity()+"  \" \n" +
"class=\""+classname + "\"\n" +
"\t\t\t\t>\t");
						 if (fd) {
							 int fc = arrayLength(Desc);
								for (int ch = 0; ch < fc; ch++)  {
								String extd = "";
								// Type "1" is formatted as a number with two digits, "3" as a date
								// and "4" as a time; every other code is written unformatted.
								switch (Label[ch]) {
										case "1": extd = formatNumberWithDigits(qry.getString(Desc[ch]), 2); break;
										case "3": extd = formatDateDefault(qry.getString(Desc[ch])); break;
										case "4": extd = formatTimeDefault(qry.getString(Desc[ch])); break;
										case "2": extd = qry.getString(Desc[ch]); break;
										case "5": extd = qry.getString(Desc[ch]); break;
										default : extd = qry.getString(Desc[ch]); break;
								}
								
								writeText(out, " <AFD dt=\"" + Label[ch] + "\">"+extd   +  "</AFD>");
								}
							}
						writeText(out,"</Result>\t");
			}
			 // cnt counts only the rows on this page, since the query carries the paging limit.
			 // The debit and credit totals appear only with code 5.
			 writeText(out,  "  <Totals Name=\"Total " +session.getCustomerLabel()+"s\" Value=\"" + formatLong(cnt) + "\"/>\n" +
								 (CanViewFinInfo?("  <Totals Name=\"Total Debit\" Value=\"" + session.getCurrencyHtmlEntity() + " " +
									formatDoubleDigits(TotalDebit, 2) + "\"/>\n" + 
			"  <Totals Name=\"Total Credit\" Value=\"" + session.getCurrencyHtmlEntity() + " " +
									""+ formatDoubleDigits(TotalCredit, 2) + "\"/>\n"):"") +
			"        </data>\n");
		qry.close();
	}
	break;
	}
}
@Override
public String getServletInfo() {
	return "Servlet/Page Cust_View";
}
}
