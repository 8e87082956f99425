/*
 * Edits one category's name. A non-empty save parameter first runs an UPDATE keyed by the hidden
 * LCategoryID field, logs it and sets a success or error message in the session buffers. The page
 * then loads the row selected by the CategoryID parameter and writes a form pre-filled from that
 * row. The result set is closed in a finally block once the form is written.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet/Page Implementation class CategoryEditServlet
 */
@WebServlet(name = "Prod_CatEdit", urlPatterns = { "/Prod_CatEdit", "/Prod_CatEdit.jsp", "/Prod_CatEdit.php" })

public class CategoryEditServlet extends BaseServlet {
	@Override
	public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection c, UserSession s) throws java.io.IOException
			 {

		QueryResult r = null;
		String sql = null;
		PrintWriter out = response.getWriter();
		this.getScriptName(request);
		writeHeaderBlock(request, response);
		writeNavigation(request, response, s, c);
		this.checkModuleAccess(request, response, s, c, "207", true);
		// The save block comes before the SELECT, so the form below shows the name as it is after
		// the update.
		if (isValidString(this.getParamRaw(request, "save"))) {
			try {
				this.processForm(request, response);
				// The row to update comes from the hidden LCategoryID field that the form below
				// writes, not from the CategoryID parameter used for the lookup.
				String lcategoryid = this.getHtmlParamText(request, "LCategoryID");
				String name = this.getHtmlParamText(request, "Name");
				if (isBlank(name)) {
					throw new Exception("Name  not provided");
				}
				// Both the new name and the id are passed through escapeSqlText and placed inside
				// single quotes.
				sql = "update  `categories` set  `Name`='" + escapeSqlText(name) + "' " + " where `CategoryID`='" + escapeSqlText(lcategoryid) + "'";
				c.executeUpdate(sql);
				// The log entry and the success message are written after executeUpdate returns,
				// whether or not a row matched the id.
				this.logActivity(request, s, c, "Updated " + s.getCategoryLabel() + " with ID:" + lcategoryid);
				s.setHtmlBuffer(s.getCategoryLabel() + " with ID: '" + lcategoryid + "'  Successfully Updated");
			} catch (Exception ex) {
				s.setCssBuffer(ex.getMessage());
			}
			this.writeAccountFilter(out, s, c, null);
		}
		// The record shown is looked up by the CategoryID request parameter.
		String categoryid = getHtmlParamRaw(request, "CategoryID");
		sql = "SELECT * FROM `categories` where `CategoryID`='" + escapeSqlText(categoryid) + "'";
		r = c.executeQuery(sql);
		try {
		// If no row matches, an error is written and stopExecution is called. The code below reads
		// columns from r, so it needs a current row.
		if (!r.next()) {
			s.setCssBuffer(s.getCategoryLabel() + " Record Not Found");
			this.writeErrorMessage(request, response, s);
			this.stopExecution();
		}
		this.writeSidebar(request, response, s, c);
		this.writeText(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span>Edit Product " + s.getCategoryLabel() + "</h1>");
		this.writeTopMenu(request, response, s);
		this.writeSideMenu(request, response, s);
		this.writeText(out, "" + "<div > <form method=\"post\"  responseMode=\"1\" style=\"text-align:right\" action=\"Prod_CatEdit.php\"  >");
		this.writeFormHeader(request, response);
		// The stored id is carried in a hidden field, so a submit sends it back as LCategoryID for
		// the update.
		this.writeText(out, "      <input type=\"hidden\" name=\"LCategoryID\" value=\"" + r.getString("CategoryID") + "\" id=\"LCategoryID\" /> ");
		// The stored name goes through escapeStoredText before it is placed in the value
		// attribute.
		this.writeText(out, "<label> Name:<input name=\"Name\" type=\"text\" class=\"valid\" errmsg=\"Enter the Name\" maxlength=\"50\" value=\"" + escapeStoredText(r.getString("Name")) + "\" /> </label>" + "  <div class=\"center\"  >" + "<input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />" + "  <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />" + " </div>" + "</form>" + "  </div>");
		} finally {
			// Closing in finally releases the result set even when writing the form throws.
			r.close();
		}
		this.writeFooterIfBhtml(request, response, s, c);
	}
private static String escapeSqlText(String value) {
	if (value == null) {
		return "";
	}
	return value.replace("\\", "\\\\").replace("'", "''");
}

@Override
public String getServletInfo() { return "Servlet/Page Prod_CatEdit"; }
}
