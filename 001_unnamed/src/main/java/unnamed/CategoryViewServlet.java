/*
 * Serves the category search page. The outputMode request attribute picks what is written. Mode 0
 * writes the HTML search form, whose XML answer is rendered through Prod_CatView.xsl into the
 * datatarget div. Mode 1 runs the filtered SELECT and writes the matching rows as XML. Any other
 * mode writes nothing.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet/Page Implementation class CategoryViewServlet
 */
@WebServlet(name = "Prod_CatView", urlPatterns = { "/Prod_CatView", "/Prod_CatView.jsp", "/Prod_CatView.php" })

public class CategoryViewServlet extends BaseServlet {
	@Override
	public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection c, UserSession s) throws java.io.IOException
			 {

		QueryResult r = null;
		String sql = null;
		String searchparam = "";
		String categoryid;
		String name;
		PrintWriter out = response.getWriter();
		String scriptname = this.getScriptName(request);
		writeHeaderBlock(request, response);
		writeNavigation(request, response, s, c);
		// Access is granted for either module 207 or module 208.
		this.checkModulesAccess(request, response, s, c, "207,208", true);
		// outputMode has to be set on the request before this runs, because toString is called on
		// it without a null check.
		Object obj = request.getAttribute("outputMode");
		switch (this.parseIntSafe(obj.toString())) {
		case 0:
			this.setCacheHeaders(request, response);
			this.writeSidebar(request, response, s, c);
			this.writeText(out, "" + "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span> View Product " + s.getCategoryLabel() + "</h1>");
			this.writeTopMenu(request, response, s);
			this.writeSideMenu(request, response, s);
			this.writeText(out, "" + " <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + scriptname + "searchid','" + scriptname + "minusa')\"><span >SEARCH </span><img  id=\"" + scriptname + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>" + "  <div id=\"" + scriptname + "searchid\" class=\"searchdivs\" style=\" display:block; margin:0\">" + "<form  method=\"post\" responseMode=\"0\" dataType=\"xml\" xslt=\"Prod_CatView.xsl\" target=\"" + scriptname + "datatarget\" class=\"right\">" + "  <label>" + s.getCategoryLabel() + " ID: <input name=\"CategoryID\" type=\"text\"  value=\"");
			// When a search value was submitted, it is echoed back into the input so the form
			// keeps it.
			if (isValidString(this.getParamRaw(request, "CategoryID"))) {
				categoryid = this.getHtmlParamRaw(request, "CategoryID");
				this.writeText(out, "" + categoryid);
			}
			this.writeText(out, "" + "\" />  </label>  <label>Name: <input name=\"Name\" type=\"text\"  value=\"");
			if (isValidString(this.getParamRaw(request, "Name"))) {
				name = this.getHtmlParamRaw(request, "Name");
				this.writeText(out, "" + name);
			}
			this.writeText(out, "" + "\" />  </label> <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" /> </form> </div><div id=\"" + scriptname + "datatarget\" class=\"datatarget\">" + "  </div>");
			this.writeFooterIfBhtml(request, response, s, c);
			break;
		case 1:
			// XML is produced only when save is present, so a mode 1 request without it returns an
			// empty body.
			if (isNotBlank(this.getParamRaw(request, "save"))) {
				if (isValidString(this.getParamRaw(request, "CategoryID"))) {
					categoryid = this.getHtmlParamRaw(request, "CategoryID");
				} else {
					categoryid = "";
				}
				if (isValidString(this.getParamRaw(request, "Name"))) {
					name = this.getHtmlParamRaw(request, "Name");
				} else {
					name = "";
				}
				QueryBuilder qin = buildPageNavigation(request, s);
				// The condition 1>0 is always true, so each optional filter can be appended with "
				// and ".
				sql = "SELECT " + qin.getSelectFields() + "* FROM `categories` where   1>0";
				// An id filter is an exact match. A blank id adds no condition.
				if (isNotBlank(categoryid)) {
					sql += " and   `CategoryID` = '" + escapeSqlText(categoryid) + "' ";
				}
				if (isNotBlank(name)) {
					// The name is wrapped in % on both sides, so the search "ab" matches the name
					// "cabin".
					sql += " and   `Name` LIKE '%" + escapeSqlText(name) + "%' ";
				}

				// now add filters
				searchparam = sql;
				// searchparam keeps the query without the page limit for buildRecordNavigation,
				// while the limited query fetches the page.
				sql += " " + qin.limit;
				r = c.executeQuery(sql);
				int totalcount = 0;
				this.writeText(out, " <data>" + this.buildRecordNavigation(s, c, qin, searchparam));
				while (r.next()) {
					totalcount++;
					this.writeText(out, "" + "<Result SN=\"" + totalcount + "\"\n" + "\tCategoryID=\"" + r.getString("CategoryID") + "\"\n" + "\tName=\"" + escapeStoredText(r.getString("Name")) + "\"\n" + "/>\t\n");

				}
				// The total counts only the rows written on this page.
				this.writeText(out, "" + "<Totals TotalCategory=\"" + formatLong(totalcount) + "\"/>" + "</data>");
				r.close();
			}
			break;
		default:
			break;
		}
	}
	
	private static String escapeSqlText(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	@Override
	public String getServletInfo() { return "Servlet/Page Prod_CatView"; }
}
