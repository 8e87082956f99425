/*
 * Renders the plain staff search popup as an HTML fragment: a callback script, a dialog div, a
 * collapsible search form and an empty results div. The form posts to Admin_Staffpopgeter.jsp with
 * the Admin_StaffpopJS.xsl sheet and targets staffpopcontents. staffpopcallback, named by the
 * form's callback attribute, hides the search section through toggleHide. Unlike the
 * Admin_StaffpopJS2 popup, it has no select-all links and passes the suffix staffpop to the
 * location, department and level helpers.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_StaffpopJS", urlPatterns = { "/Admin_StaffpopJS", "/Admin_StaffpopJS.jsp",
		"/Admin_StaffpopJS.php" })
public class StaffPopServlet extends BaseServlet {

	@Override
	@SneakyThrows
	public void render(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession userSession) {
		String srt = "";

		String UniqueID = uniqueId(request);

		PrintWriter out = response.getWriter();

		// The response is prepared and the session checked before printing begins.
		prepareResponse(request, response);
		checkSession(request, response, userSession, db);
		// The ids staffsearchid, staffsearchminusus and staffpopcontents differ from those in the
		// Admin_StaffpopJS2 fragment, so both popups can share a page without their toggle and
		// target lookups clashing.
		print(out, " <script>\n" + "function staffpopcallback()\n" + "{\n" + "toggleHide('staffsearchid','staffsearchminusus');\n"
				+ "}\n" + "</script>\n" + "<div id=\"staffpop\" title=\" Search/Select "
				+ userSession.staffLabel() + "\"    class=\"popups staffpop\">\n" + " <div class=\"scrolltable\">                "
						+ "\n" + "             " + "\n" + "       " + "\n" + " " + "\n" + "          " + "\n"
						+ "    <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('"
						+ "staffsearchid" + "','" + "staffsearchminusus" + "')\"><span >SEARCH/LOAD from Server </span><img  id=\""
						+ "staffsearchminusus"
						+ "\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
						+ "\t<div id=\""
						+ "staffsearchid"
						+ "\" class=\"searchdivs\" style=\" \">\n"
						+ "         <form  callback=\"staffpopcallback\" method=\"post\" class=\"right\" xslt=\"Admin_StaffpopJS.xsl\" action=\"Admin_Staffpopgeter.jsp\" target=\""
						+ "staffpopcontents\" >\n" + "          " + "\n"
						+ "           <label>Staff ID: <input name=\"ID\"  type=\"text\"   />  </label>\n"
						+ "           " + "\n" + "           " + "\n");
		// Each helper gets the suffix staffpop along with UniqueID. They run between the two
		// prints, so their inputs fall inside the open form, after Staff ID and before FirstName.
		writeLocation2SelectWithId(out, userSession, UniqueID, "staffpop");
		writeDeptSelectWithId(out, userSession, UniqueID, "staffpop");
		writeLevelSelectBodyFirst(out, userSession, UniqueID, "staffpop");
		// The submit is named staffsubmit, and the results div id matches the form's target
		// attribute.
		print(out, "" + "              " + "\n"
				+ "             <label>FirstName: <input name=\"FirstName\" type=\"text\"  />  </label>\n"
				+ "           " + "\n" + "        " + "\n" + "   " + "\n"
				+ "                <label>LastName: <input name=\"LastName\" type=\"text\"    />  </label>\n"
				+ "                            " + "\n"
				+ "         <label>MobileNumber: <input name=\"MobileNumber\" type=\"text\"   />  </label>\n"
				+ "        " + "\n"
				+ "             <input type=\"submit\" name=\"staffsubmit\"  class=\"Button\" value=\"Fetch Data\"  />\n"
				+ "         </form>\n" + "</div>\n" + "       " + "\n"
				+ "         <div id=\"staffpopcontents\" class=\"loading popdatatarget\"></div>\n"
				+ "             " + "\n" + " </div>\n" + " \n" + " </div>\n");

	}

	// Returns the same info string as the Admin_StaffpopJS2 servlet.
	@Override
	public String getServletInfo() {
		return "Servlet/Page Cust_Pop";
	}
}
