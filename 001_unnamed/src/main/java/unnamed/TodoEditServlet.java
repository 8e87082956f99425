package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "User_TodoPPone", urlPatterns = {"/User_TodoPPone", "/User_TodoPPone.jsp", "/User_TodoPPone.php"})
public class TodoEditServlet extends BaseServlet {
	@Override
	public void render(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
		String id, startDate, stopDate, todo;
		String prefix = createIdPrefix(request);
		QueryResult result;
		PrintWriter writer = response.getWriter();
		writePageStart(request, response);
		writeNavigation(request, response, session, db);
		requirePermission(request, response, session, db, "48", true);
		// The save runs before the item is reloaded below, so the form shows the values just
		// written.
		if (isPresent(findParameter(request, "save"))) {
			try {
				validateRequest(request, response);
				id = getParameter(request, "ID");
				// The query matches only the current user's rows that have no DateDone, so an item
				// that is done or belongs to someone else counts as not found.
				result = db.executeQuery("SELECT * FROM `todo` where `ID`='" + escapeSql(id) + "' and `UserID`='" + session.getUserId() + "' and `DateDone` is null limit 1");
				result.next();
				// A missing row shows up as a null ID column; the result is closed before fail so
				// it is not left open.
				if (isNull(result.getString("ID"))) {
					result.close();
					fail("Item Not Found or Has been marked as Done");
				}
				result.close();
				startDate = clean(getParam(request, "startDate"));
				stopDate = clean(getParam(request, "stopDate"));
				todo = getTextParameter(request, "Todo");
				// The update is keyed by ID alone and depends on the ownership check above; LIMIT
				// 1 caps it at one row, and both dates go through quoteDateTime inside TimeStamp.
				db.executeUpdate("UPDATE `todo` SET  `Date` = TimeStamp(" + quoteDateTime(startDate) + ") ," + " `EndDate` = TimeStamp(" + quoteDateTime(stopDate) + ") ," + " `Todo`='" + escapeSql(todo) + "'" + " WHERE `ID` ='" + escapeSql(id) + "' LIMIT 1 ;");
				session.setSuccessMessage("Specified TODO for: " + startDate + "  Saved ");
			}
			catch (Exception e) {
				// Any failure in validation, lookup or update becomes the session error message
				// instead of stopping the page.
				session.setErrorMessage(e.getMessage());
			}
			// Written whether the save succeeded or failed.
			writeResult(writer, session, db, null);
		}
		result = null;
		// Without an ID parameter there is no item to show, so the request goes to the done view.
		if (isPresent(findParameter(request, "ID"))) {
			id = getParameter(request, "ID");
			result = db.executeQuery("SELECT * FROM `todo` where `ID`='" + escapeSql(id) + "' and `UserID`='" + session.getUserId() + "' and `DateDone` is null limit 1");
			result.next();
			if (isNull(result.getString("ID"))) {
				session.setErrorMessage("Item Not Found or Has been marked as Done");
				result.close();
				forward(request, response, "/User_TodoViewDone.jsp");
				// abort follows the forward so this page does not go on to write a form for a
				// missing row.
				abort();
			}
		} else {
			session.setErrorMessage("Item Not Found or Has been marked as Done");
			forward(request, response, "/User_TodoViewDone.jsp");
			abort();
		}
		writePageHeader(request, response, session, db);
		write(writer, "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">" + session.getDisplayName() + ":::</span>Edit Specified TODO </h1>\n");
		writeMenuBar(request, response, session);
		writeSidebar(request, response, session);
		write(writer, " <div >\n" + "                         \n" + "                         \n" + "                   <form method=\"post\"  responseMode=\"1\"  style=\"text-align:right\" action=\"User_TodoPPone.jsp\"  >\n" + "                   \n");
		writeFormStart(request, response);
		// The ID field is read-only so the next post sends back the ID of the row loaded here.
		write(writer, " <p>   TODO ID:<input type=\"input\"  readonly=\"readonly\"name=\"ID\" value=\"" + result.getString("ID") + "  \" id=\"ID\" />             </p>\n" + "              \n");
		writeDateTimeRange(request, response, result.getString("Date"), result.getString("EndDate"));
		write(writer, " <label>\n" + "                 *Task(Max. 200 characters)\n" + "                 <textarea maxlength=\"200\" class=\"valid\" errmsg=\"Enter the Proposed TODO Task\" id=\"Todo\" name=\"Todo\" rows=\"3\" style=\"width:80%;\" >  " + escapeStoredText(result.getString("Todo")) + " </textarea>\n" + "               </label>\n" + "                 <div class=\"center\"  >\n" + "                 <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"   />\n" + "                 <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n" +
					"                 </div>\n" + "             </form>\n" + "                         </div>\n");
		// The result is closed only now because its columns are read while the form is written.
		result.close();
		writeFooter(request, response, session, db);
	}

	@Override
	public String getServletInfo() {
		return "Servlet/Page User_TodoPPone";
	}
}
