/*
 * Emits an HTML fragment for a warehouse search popup: a small script, a collapsible search form
 * and an empty results div. The form posts to Whou_popgeter.jsp, names Whou_popJS2.xsl in its xslt
 * attribute and targets warehousepopcontents, so the XML from that servlet pairs with the div at
 * the end. No page header or footer is written, and the only check in this method is
 * verifySession.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Whou_PopJS2", urlPatterns = { "/Whou_PopJS2", "/Whou_PopJS2.jsp", "/Whou_PopJS2.php" })
public class WarehousePopJs2 extends BaseServlet {

	@Override
	public void render(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session)
			throws Exception {

		PrintWriter out;
		String ids = "";
		String uniquetag = getUniqueTag(request);

		out = response.getWriter();

		initResponse(request, response);
		verifySession(request, response, session, db);

		// The script function is the form's callback. It collapses the search area by toggling
		// whousearchid2 and its icon warehminuswh2; these ids are fixed strings, not built from
		// uniquetag.
		write(out, "" + "  <script>\n" + "function minimizewarehousesearchforms()\n" + "{\n" + "//alert('calld')\n"
				+ "toggleHide('whousearchid2','warehminuswh2');\n" + "}\n" + "\t</script>" + ""
				+ "                        \n<div id=\"warehousepop\" title=\" Search/Select " + session.warehouseLabel()
				+ "\"    class=\"popups warehousepop\">\n" + "" + "" + ""
				+ " <div class=\"scrolltable\">                \n" + "             \n" + "       \n" + " \n"
				+ "    <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + ""
				+ "whousearchid2" + "','" + "" + "warehminuswh2"
				+ "')\"><span >SEARCH/LOAD from Server </span><img  id=\""
				+ "warehminuswh2" + "\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n" + "\t<div id=\""
				+ "whousearchid2"
				+ "\" class=\"searchdivs\" style=\" \">\n" + "          \n" + "         <form  callback=\""
				+ "minimizewarehousesearchforms"
				+ "\"  method=\"post\" class=\"right\" xslt=\"Whou_popJS2.xsl\" action=\"Whou_popgeter.jsp\" target=\""
				+ "warehousepopcontents" + "\" >\n" + "          \n" + "           <label>" + session.warehouseLabel()
				+ " ID: <input name=\"ID\"  type=\"text\"   />  </label>\n" + "           \n" + "");

		// Location choice is offered for rights 90 and 92, passed as one comma-separated string.
		writeLocationSelect(out, session, uniquetag, "90,92");
		// The empty warehousepopcontents div starts with the loading class and is the form's
		// target for fetched results.
		write(out, ""
				+ "              \n             <label>Name: <input name=\"Name\" type=\"text\"  />  </label>\n             <input type=\"submit\" name=\"warehousesubmit\"  class=\"Button\" value=\"Fetch Data\"  />\n         </form>\n"
				+ "</div>\n" + "" + ""
				+ "       \n         <div id=\"warehousepopcontents\" class=\"loading popdatatarget\"></div>\n             \n"
				+ " </div>\n" + " \n" + " </div>\n");

	}

	@Override
	public String getServletInfo() {
		return "Servlet/Page Whou_PopJS2";
	}
}
