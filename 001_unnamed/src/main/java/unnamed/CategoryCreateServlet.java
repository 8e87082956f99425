/*
 * Renders the category registration form and, when the request carries a non-empty save parameter,
 * inserts a new category first. The save path reads Name, rejects a blank value, runs an INSERT
 * with the name passed through escapeSqlText, logs the new id and puts a success message in the
 * session's HTML buffer. Any exception's message goes to the CSS buffer instead. The headers,
 * sidebar, title, menus and the form that posts back to Prod_CatCreate.php are written after that.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet/Page Implementation class CategoryCreateServlet
 */
@WebServlet(name = "Prod_CatCreate", urlPatterns = { "/Prod_CatCreate", "/Prod_CatCreate.jsp", "/Prod_CatCreate.php" })

public class CategoryCreateServlet extends BaseServlet {
	@Override
	public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection c, UserSession s) throws java.io.IOException
			 {

		String sql = null;
		PrintWriter out = response.getWriter();
		this.getScriptName(request);
		writeHeaderBlock(request, response);
		writeNavigation(request, response, s, c);
		// The module 207 access check runs before any insert is attempted.
		this.checkModuleAccess(request, response, s, c, "207", true);
		if (isValidString(this.getParamRaw(request, "save"))) {
			try {
				// processForm is called before the Name field is read.
				this.processForm(request, response);
				String name = this.getHtmlParamText(request, "Name");
				// A blank name aborts the save through the catch below, so no row is inserted and
				// the message "Name  not provided" goes to the CSS buffer.
				if (isBlank(name)) {
					throw new Exception("Name  not provided");
				}
				// CategoryID is passed as NULL and the id that is assigned is read back with
				// getLastInsertId immediately afterwards, on the same connection.
				sql = "INSERT INTO `categories` (`CategoryID` ,`Name` ) VALUES ( NULL , '" + escapeSqlText(name) + "')";
				c.executeUpdate(sql);
				int nid = c.getLastInsertId();
				this.logActivity(request, s, c, "Registered " + s.getCategoryLabel() + " with ID:" + nid);
				s.setHtmlBuffer(s.getCategoryLabel() + " with ID: '" + nid + "'  Successfully Registered");
			} catch (Exception ex) {
				// Each failure, whether validation or database, ends here, and only its message is
				// kept for display.
				s.setCssBuffer(ex.getMessage());
			}
			// Runs after the save attempt whether it succeeded or failed.
			this.writeAccountFilter(out, s, c, null);
		}
		this.setCacheHeaders(request, response);
		this.writeSidebar(request, response, s, c);
		// The Import Data link is only included when the session uid is 1.
		this.writeText(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span>Register Product "
				+ s.getCategoryLabel() + "</h1>"
				+ (s.getUid() == 1 ? "            <p class=\"left\">  <a    href=\"Prod_CatCreate_Import.php\" title=\" Import Data from an Excel or CSV document\"><img   src=\"res/images/ico_import.gif\" alt=\"\"/>       Import Data </a>        </p>              \n" : ""));
		this.writeTopMenu(request, response, s);
		this.writeSideMenu(request, response, s);
		this.writeText(out, "" + "<div >");
		this.writeText(out, "" + " <form method=\"post\"  responseMode=\"2\" style=\"text-align:right\" action=\"Prod_CatCreate.php\"  >");
		this.writeFormHeader(request, response);
		this.writeText(out, "" + " <label> Name:<input name=\"Name\" maxlength=\"50\"  class=\"valid\" errmsg=\"Enter the Name\" type=\"text\"  /> </label>  <div class=\"center\"  >  <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />  <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />  </div></form>        </div>");
		this.writeFooterIfBhtml(request, response, s, c);
	}

// Backslashes are doubled first, then single quotes are doubled, so the quotes added by the second
// replace are not changed again. For example, a\'b becomes a\\''b. A null value gives an empty
// string.
private static String escapeSqlText(String value) {
	if (value == null) {
		return "";
	}
	return value.replace("\\", "\\\\").replace("'", "''");
}

@Override
public String getServletInfo() { return "Servlet/Page Prod_CatCreate"; }
}
