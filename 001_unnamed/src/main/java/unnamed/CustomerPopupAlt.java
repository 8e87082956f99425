/*
 * Writes a second customer popup variant that has only the search panel. It uses the same
 * Cust_Popgeter.jsp query but renders the results through Cust_PopJS2.xsl. Every id carries a 2
 * suffix (customerpop2, custsearchid2, custpopcontents2), so it can sit on the same page as the
 * first popup. The customerpicker2 object is notified after each search and after the select-all
 * or unselect-all links change the checkboxes.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Cust_PopJS2", urlPatterns = { "/Cust_PopJS2", "/Cust_PopJS2.jsp", "/Cust_PopJS2.php" })
public class CustomerPopupAlt extends BaseServlet {

	@Override
	public void processRequest(HttpServletRequest inRequest, HttpServletResponse response, DatabaseConnection db,
			UserSession session) throws Exception {
		String html = "";
		String scriptName = getScriptName(inRequest);
		PrintWriter out = response.getWriter();
		initResponse(inRequest, response);
		checkSession(inRequest, response, session, db);
		write(out,
				  "<div title=\"Search/Select A     " + session.getCustomerLabel() + "\" id=\"" + "customerpop2"
						+ "\"    class=\"popups customerpop2\">\n" + " <div class=\"scrolltable\">                \n"
						+ "             \n" + "          <div>    \n");
		// The search form calls minimizecustomersearchforms2 when it completes, which asks
		// customerpicker2 to re-tick customers already chosen in the freshly loaded list.
		write(out,
				  "  <script>\n"
						+ "function minimizecustomersearchforms2()\n" + "{\n" + "//alert('calld')\n"
						+ " $.customerpicker2.tickAlreadySelected();\n" + "}\n" + "\t</script>                        \n");
		// The form posts to Cust_Popgeter.jsp, the same endpoint as the other popup. Only the xslt
		// and target differ, so the same XML is rendered into custpopcontents2.
		write(out,
				  "          <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('custsearchid2','minuscc12')\"><span >SEARCH/LOAD from Server </span><img  id=\"minuscc12\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
						+ "\t<div  id=\"custsearchid2\" class=\"searchdivs\" style=\" \">\n" + " <form  callback=\""
						+ "minimizecustomersearchforms2" + "\" class=\"right \"   xslt=\"Cust_PopJS2.xsl\"  method=\"post\" target=\""
						+ "custpopcontents2" + "\"   id=\"" + "custsearchform2" + "\" action=\"Cust_Popgeter.jsp\">\n"
						+ "              \t\n" + "              \t\n");
		// The location field is added only when customers are tied to locations, matching the
		// getter's own location filter condition.
		if (session.getIntSetting("CustomerAttachedToLocation") == 1) {
			writeLocationField(out, session, scriptName, session.getLocationId() + "", "");
		}
		// Input names must stay equal to the parameters CustomerPopGetter reads. Any field renamed
		// here would stop filtering.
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
		writeExtraFields(2, null, inRequest, response, session, db);
		// Select All and Un-select All toggle the 'acc' checkboxes inside custpopcontents2, then
		// call customerpicker2.update so the picker's selection follows the checkbox state.
		write(out,
				 "         <input type=\"submit\" name=\"custsubmit\"  class=\"Button\" value=\"Fetch Data\"  />\n"
						+ "               \n" + "       </form>\n" + "</div>\n"
						
						
						+"       <a href=\"#\"  onclick=\"checkall('acc','#custpopcontents2');$.customerpicker2.update();\" title=\"Select all\"><input  type=\"checkbox\"  checked=\"checked\" disabled=\"disabled\" />Select All</a> ::: <a href=\"#\" onclick=\"uncheckall('acc','#custpopcontents2');$.customerpicker2.update();\" title=\"Un-select all\"><input  type=\"checkbox\"   disabled=\"disabled\" /> Un-select All</a>\n"

						+ " <div  class=\"popdatatarget\" id=\""+ "custpopcontents2" + "\" ></div>\n"
						+ "             \n" + " \n" + " </div>\n" + " \n" + " \n" + " </div>\n" + " \n");
	}

	@Override
	public String getServletInfo() {
		return "Servlet/Page Cust_Pop";
	}

}
