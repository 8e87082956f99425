/*
 * Writes every category as XML Result elements for a picker, one page at a time. The page limit
 * and navigation come from buildPageNavigation. A row whose id matches the selected parameter is
 * flagged with Selected="1". The response is marked as text/xml and closes with a Totals element.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet/Page Implementation class CategoryGetterServlet
 */
@WebServlet(name = "Prod_Categorygetter", urlPatterns = { "/Prod_Categorygetter", "/Prod_Categorygetter.jsp", "/Prod_Categorygetter.php" })

public class CategoryGetterServlet extends BaseServlet {
	@Override
	public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection c, UserSession s) throws java.io.IOException
			 {

		QueryResult r = null;
		String sql = null;
		PrintWriter out = response.getWriter();
		String scriptname = this.getScriptName(request);
		writeHeaderBlock(request, response);
		writeNavigation(request, response, s, c);
		this.setCacheHeaders(false, request, response, 7, 24, 60);
		this.setHeaderLine(response, "Content-type: text/xml");
		// The scriptname parameter replaces the request's script name and is then read back, so
		// each Result carries the caller's script name.
		this.setScriptName(request, getHtmlParamRaw(request, "scriptname"));
		scriptname = this.getScriptName(request);
		String selected = this.getHtmlParamRaw(request, "selected");
		QueryBuilder qin = buildPageNavigation(request, s);
		// getSelectFields is placed directly before "*", so whatever it returns has to end with a
		// separator or be empty.
		sql = "SELECT " + qin.getSelectFields() + "* FROM `categories` ";
		// now add filters
		String query = sql + " " + qin.limit;
		// No filter is added, so the query pages through the whole table using qin.limit.
		r = c.executeQuery(query);
		int totalcount = 0;

		this.writeText(out, "<data>" + this.buildRecordNavigation(s, c, qin, query));
		String select = null;
		while (r.next()) {
			totalcount++;
			
			// Compared without regard to case. For example, with selected=5 only the row with
			// CategoryID 5 gets Selected="1".
			if (equalsIgnoreCaseSafe(r.getString("CategoryID"), selected)) {
				select = "1";
			} else {
				select = "0";
			}
			this.writeText(out, "" + "<Result SN=\"" + totalcount + "\"\n" + "ID=\"" + r.getString("CategoryID") + "\" \n" + "Name=\"" + escapeStoredText(r.getString("Name")) + "\" \n" + "Status=\"1\" \n" + "scriptname=\"" + scriptname + "\"\n" + "Selected=\"" + select + "\"\n" + "\n" + "/>\t");
		}
		// totalcount counts only the rows on this page, not the whole table.
		this.writeText(out, "" + " <Totals Categories=\"" + formatLong(totalcount) + "\"/>\n" + "      \n" + "        </data>\n" + "    \n");
		r.close();
	}
		
	@Override
	public String getServletInfo() { return "Servlet/Page Prod_Categorygetter"; }

}
