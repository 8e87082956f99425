/*
 * Renders a staff search popup as an HTML fragment: a callback script, a dialog div titled with
 * the session's staff label, a collapsible search form, select-all and un-select-all links, and an
 * empty results div. The form posts to Admin_Staffpopgeter.jsp, names the Admin_StaffpopJS2.xsl
 * sheet and targets staffpopcontents1. Its callback attribute names staffpopcallback, which has
 * $.staffpicker2 re-tick the staff already chosen. Location, department and level inputs come from
 * inherited helpers, written between the ID field and the name fields.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Three URL patterns map to this one servlet, so the .jsp and .php paths serve the same fragment.
 */
@WebServlet(name = "Admin_StaffpopJS2", urlPatterns = { "/Admin_StaffpopJS2", "/Admin_StaffpopJS2.jsp",
		"/Admin_StaffpopJS2.php" })
public class StaffPopAltServlet extends BaseServlet {

	@Override
	@SneakyThrows
	public void render(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession userSession) {
		String srt = "";

		// UniqueID is handed to each of the three field helpers below.
		String UniqueID = uniqueId(request);

		PrintWriter out = response.getWriter();

		// The response is prepared and the session checked before any markup is printed.
		prepareResponse(request, response);
		checkSession(request, response, userSession, db);
		// The ids staffsearch2id, staffsearch2minusus and staffpopcontents1 differ from those of
		// the Admin_StaffpopJS fragment, so the toggle and target lookups of the two popups cannot
		// clash if both sit on one page.
		print(out, "<script>\n" + "function staffpopcallback()\n" + "{\n" + " $.staffpicker2.tickAlreadySelected();\n"

				+ "}\n"

				+ "</script>\n" + "<div id=\"staffpop1\"  title=\"Search/Select " + userSession.staffLabel()
				+ "\" class=\"popups staffpop1\">\n" + " " + "\n" + " <div class=\"scrolltable\">\n" + " " + "\n" + " "
				+ "\n" + "          " + "\n"
				+ "    <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + "staffsearch2id"
				+ "','" + "staffsearch2minusus" + "')\"><span >SEARCH/LOAD from Server </span><img  id=\"" + "staffsearch2minusus"
				+ "\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n" + "\t<div id=\"" + "staffsearch2id"
				+ "\" class=\"searchdivs\" style=\" \">\n"
				+ "         <form callback=\"staffpopcallback\" method=\"post\" action=\"Admin_Staffpopgeter.jsp\" xslt=\"Admin_StaffpopJS2.xsl\" " + " target=\""
				+ "staffpopcontents1\" class=\"right\">\n" + "          " + "\n"
				+ "           <label>" + userSession.staffLabel() + " ID: <input name=\"ID\"  type=\"text\"   />  </label>\n" + "           "
				+ "\n");
		// The helpers run between the two print calls, so their inputs land inside the still-open
		// form, after the ID input and before FirstName.
		writeLocationField(out, userSession, UniqueID);

		writeDeptSelect(out, userSession, UniqueID);

		writeLevelField(out, userSession, UniqueID);

		// The select-all links call checkall or uncheckall on the acc inputs inside
		// #staffpopcontents1 and then $.staffpicker2.update(), so the picker follows the checkbox
		// state. The checkboxes inside the links are disabled, so a click works through the
		// anchor's onclick.
		print(out, "" + "              " + "\n" + "           " + "\n"
				+ "           " + "\n"
				+ "             <label>FirstName: <input name=\"FirstName\" type=\"text\"   />  </label>\n"
				+ "           " + "\n" + "        " + "\n" + "   " + "\n"
				+ "                <label>LastName: <input name=\"LastName\" type=\"text\"    />  </label>\n"
				+ "                            " + "\n"
				+ "         <label>MobileNumber: <input name=\"MobileNumber\" type=\"text\"   />  </label>\n"
				+ "        " + "\n"
				+ "             <input type=\"submit\" name=\"usersubmit\"  class=\"Button\" value=\"Fetch Data\"   />\n"
				+ "         </form>\n" + "</div>\n" + "         " + "\n" + "         "
				+ "\n"
				+ "          <a href=\"#\"  onclick=\"checkall('acc','#"
				+ "staffpopcontents1',$.staffpicker2.update());$.staffpicker2.update();\" title=\"Select all\"><input  type=\"checkbox\"  checked=\"checked\" disabled=\"disabled\" />Select All</a> ::: <a href=\"#\" onclick=\"uncheckall('acc','#"
				+ "staffpopcontents1',$.staffpicker2.update());$.staffpicker2.update();\" title=\"Un-select all\"><input  type=\"checkbox\"   disabled=\"disabled\" /> Un-select All</a>\n" + "          "
				+ "\n"
				+ "       " + "\n"
				+ "         <div id=\"staffpopcontents1\" class=\"loading popdatatarget\"></div>\n"
				+ " </div>                " + "\n" + " " + "\n" + " " + "\n" + " "
				+ "\n" + " </div>\n");

	}

	@Override
	public String getServletInfo() {
		return "Servlet/Page Cust_Pop";
	}
}
