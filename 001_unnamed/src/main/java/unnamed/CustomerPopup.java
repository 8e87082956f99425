/*
 * Writes the HTML fragment for the customer popup. It has two side-by-side panels: one posts a new
 * customer to Cust_Createexec.jsp, and one posts search fields to Cust_Popgeter.jsp. Results are
 * turned into HTML by Cust_PopJS.xsl and placed in the custpopcontents div. The search form's
 * input names match the parameters CustomerPopGetter reads. Inline scripts link the two forms:
 * after a create, the new ID is copied into the search form, which is then submitted.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Cust_PopJS", urlPatterns = { "/Cust_PopJS", "/Cust_PopJS.jsp", "/Cust_PopJS.php" })
public class CustomerPopup extends BaseServlet {

	@Override
	public void processRequest(HttpServletRequest inRequest, HttpServletResponse response, DatabaseConnection db,
			UserSession session) throws Exception {
		String html = "";
		String scriptName = getScriptName(inRequest);
		PrintWriter out = response.getWriter();
		initResponse(inRequest, response);
		checkSession(inRequest, response, session, db);
		// The popup title and ids come from the session's customer label and fixed ids such as
		// customerpop, which the inline script and toggle handlers look up by name.
		write(out,
				 "<div title=\"Search/Select A     " + session.getCustomerLabel() + "\" id=\"" + "customerpop" + "\"    class=\"popups customerpop\">\n"
						+ " <div class=\"scrolltable\">                \n" + "             \n"
						+ "          <div style=\"width:100%;float:left;\">    \n");
		// minimizecustomersearchforms collapses both panels and is the callback of both forms. The
		// reset handler reads the create result from custpoptarget, puts the filtered number into
		// CustomerPopID, and submits the search form, so the newly created customer is loaded.
		write(out,
				 "  <script>\n"
						+ "function minimizecustomersearchforms()\n" + "{\n" + "//alert('calld')\n"
						+ "toggleHide('custcreateid','minuscc');\n" + "toggleHide('custsearchid','minuscc1');\n"
						+ "}\n" + "function customercreateresetHandler()\n"
						+ "{$('#custregform').reset();\n" + "//get the id from the msgdata \n"
						+ " nid=filter($('#custpoptarget').text());//alert(nid+' '+(nid*1));\n"
						+ "$$('custsearchform').reset();$('#CustomerPopID').val(nid);\n" + "formit('custsearchform');\n"
						+ "}\n" + "\t</script>                        \n"
						
						+ "  <div id=\"cancreatecustomerdiv\" class=\"Left\" style=\"width: 45%;\">\n"
						
						+ "    <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('custcreateid','"
						+ "minuscc" + "')\"><span >Add new " + session.getCustomerLabel()
						+ "</span><img  id=\"" + "minuscc" + "\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n" 
						
						+ "\t<div id=\"" + "custcreateid"
						+ "\" class=\"searchdivs\" style=\" \">\n"
						
						+ "       <form   callback=\"minimizecustomersearchforms\"  responseMode=\"2\" resetHandler=\"" + "customercreateresetHandler"
						+ "\" target=\"" + "custpoptarget" + "\"    method=\"post\"    id=\"" + "custregform"
						+ "\"  class=\"right\"  action=\"Cust_Createexec.jsp\">\n" 
						
						+ "              \t\n"
						+ " <div id=\"" + "custpoptarget" + "\"></div>" 
						
						+ "<input type='hidden' name='frompopJS' value='1' /> "
						
						+ "               <label>Title:<input name=\"Title\"  type=\"text\"   />    </label>\n"
						
						+ "               <label>" + session.getCustomerNameLabel()
						+ ": <input name=\"CustName\"  type=\"text\"  errmsg=\"Enter the name\" class=\"valid\" />   "
						+ " </label>\n"
						
						+ "              <label>" + session.getCompanyLabel()
						+ ": <input name=\"CompanyName\"  type=\"text\"   />  </label>\n"
						
						+ "              <label>Mobile Number: <input name=\"MobileNumber\"  errmsg=\"Enter the mobile number\" class=\"valid\" type=\"text\"  minlength=\"11\" required pattern2=\"\\d{11,}\" pattern=\"[0-9,\\-,\\+]{11,}\" title=\"Enter the MobileNumber minimum of 11 digits\" />  </label>\n"
						
						+ "               <label>Address: <input class=\"\" name=\"Address\" errmsg=\"Enter the Address\"  type=\"text\"   />  </label>\n"
						
						+ "              <label>Email: <input name=\"Email\" type=\"text\"  maxlength=\"40\" value=\"\" /></label>\n"
						
						+ "  \n");
		// Extra custom-field inputs for the create form are written here so they land inside the
		// form, before the Save button closes it.
		writeExtraFields(11, null, inRequest, response, session, db);
		// Closes the create form and both wrapping divs of the left panel; the element order must
		// match the opening tags written above.
		write(out,
				 "         <input type=\"submit\" name=\"custsubmit\"  class=\"Button\" value=\"Save\"  />\n"
						
						+ "               \n" + "       </form>\n" + "</div>\n" + "</div>\n");
		// The search form targets custpopcontents, and its xslt attribute names Cust_PopJS.xsl for
		// rendering the XML returned by Cust_Popgeter.jsp.
		write(out,
				 "          <div class=\"Right\" style=\"width: 45%;\" id=\"searchcustomerdiv\">\n"
						+ "    <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('custsearchid','minuscc1')\"><span >SEARCH/LOAD from Server </span><img  id=\"minuscc1\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
						+ "\t<div  id=\"custsearchid\" class=\"searchdivs\" style=\" \">\n"
						
						+ " <form  callback=\"minimizecustomersearchforms\" class=\"right \"   xslt=\"Cust_PopJS.xsl\"  method=\"post\" target=\"custpopcontents\"   id=\"custsearchform\" action=\"Cust_Popgeter.jsp\">\n"
						+ "              \t\n");
		// The location field is shown only when customers are attached to locations, matching the
		// condition under which CustomerPopGetter filters by location. It is prefilled with the
		// session's location id.
		if (session.getIntSetting("CustomerAttachedToLocation") == 1) {
			writeLocationField(out, session, scriptName, session.getLocationId() + "", "");
		}
		// These input names (ID, CustName, CompanyName, Address, Email, MobileNumber) are the
		// parameters CustomerPopGetter turns into filters. CustomerPopID is the id the create
		// reset handler fills in.
		write(out,
				 "               <label>" + session.getCustomerLabel() + " ID: <input id=\"CustomerPopID\"  name=\"ID\"  type=\"text\"  size=\"15\"  />     </label>\n"
						+ "               \n" + "               <label>" + session.getCustomerNameLabel() + ": \n"
						+ "               <input name=\"CustName\"  type=\"text\"   />    </label>\n"
						+ "               \n" + "         <label>" + session.getCompanyLabel()
						+ ": <input name=\"CompanyName\"  type=\"text\"   />  </label>\n" + " \n"
						+ "               <label>Address: <input name=\"Address\"  type=\"text\"   />  </label>\n"
						+ "                  \n" + "               \n" + "               \n"
						+ "               \n" + "                \n" + "  \n"
						+ "                    <label>Email: <input name=\"Email\"  type=\"text\"   />  </label>\n"
						+ "             \n" + "             \n"
						+ "                 <label>Mobile Number: <input name=\"MobileNumber\"  type=\"text\"   />  </label>\n");
		// Extra custom-field search inputs are written inside the search form so they are posted
		// with it.
		writeExtraFields(2, null, inRequest, response, session, db);
		// custpopcontents is the target named in the search form's target attribute, so it must
		// keep that id.
		write(out,
				 "         <input type=\"submit\" name=\"custsubmit\"  class=\"Button\" value=\"Fetch Data\"  />\n"
						+ "               \n" + "       </form>\n" + "</div>\n" + "</div>\n" + "      </div>"
						+ "      <div  class=\"popdatatarget\" id=\"custpopcontents\" ></div>\n"
						+ "             \n" + " \n" + " </div>\n" + " \n" + " \n" + " </div>\n" + " \n");
	}

	@Override
	public String getServletInfo() {
		return "Servlet/Page Cust_Pop";
	}

}
