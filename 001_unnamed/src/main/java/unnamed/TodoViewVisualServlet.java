package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "User_TodoViewVisual", urlPatterns = {"/User_TodoViewVisual", "/User_TodoViewVisual.jsp", "/User_TodoViewVisual.php"})
public class TodoViewVisualServlet extends BaseServlet {
	@Override
	public void render(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
		String query, id, startDateTime, stopDateTime;
		String prefix = createIdPrefix(request);
		PrintWriter writer = response.getWriter();
		writePageStart(request, response);
		writeNavigation(request, response, session, db);
		requirePermission(request, response, session, db, "48", true);
		switch (parseOutputMode(request.getAttribute("outputMode").toString())) {
			case 0:
				writeTitleBlock(request, response);
				writePageHeader(request, response, session, db);
				write(writer, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">" + escapeXml(session.getDisplayName()) + ":::</span> Interactive View  of TODO List</h1>\n");
				writeMenuBar(request, response, session);
				writeSidebar(request, response, session);
				// The iframe height is 500 when session.sdiInterface is set and 90% otherwise.
				write(writer, " <iframe id=\"" + prefix + "User_TodoViewVisual\" name=\"" + prefix + "User_TodoViewVisual\" src=\"User_TodoViewVisualframe.jsp\" width=\"100%\"  style=\"border: 0px none ; \" frameborder=\"0\" height=\"" + (session.sdiInterface ? "500" : "90%") + "\"  scrolling=\"auto\" >\n" + " </iframe> \n");
				writeFooter(request, response, session, db);
				break;
			case 1:
			case 2:
				// ValuesParsed from the HttpRequest for creating the QUERY
				startDateTime = getParameter(request, "startDateTime");
				stopDateTime = getParameter(request, "stopDateTime");
				id = getParameter(request, "ID");
				// The update touches only rows owned by the session's user, so an ID belonging to
				// someone else changes no row; both times pass through escapeSql and TimeStamp.
				query = "UPDATE `todo` SET " + " `Date` = TimeStamp('" + escapeSql(startDateTime) + "') ," + " `EndDate` = TimeStamp('" + escapeSql(stopDateTime) + "') " + " WHERE `ID` ='" + escapeSql(id) + "' and `UserID`='" + session.getUserId() + "'";
				//Execute the Update 
				db.executeUpdate(query);
				// OK is written once executeUpdate returns, however many rows changed.
				write(writer, "<p>OK</p>");
				break;
			default:
				break;
		}
	}

	// Backslashes are doubled before quotes are prefixed, so a'b becomes a\'b; null returns null.
	protected String escapeSql(String value) {
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	@Override
	public String getServletInfo() {
		return "Servlet/Page User_TodoViewVisual";
	}
}
