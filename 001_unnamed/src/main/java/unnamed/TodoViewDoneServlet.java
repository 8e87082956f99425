package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "User_TodoViewDone", urlPatterns = {"/User_TodoViewDone", "/User_TodoViewDone.jsp", "/User_TodoViewDone.php"})
public class TodoViewDoneServlet extends BaseServlet {
	@Override
	public void render(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
		QueryResult viewResult;
		String startDate, stopDate, query;
		String startDate2, stopDate2;
		String prefix = createIdPrefix(request);
		String Todo = "";
		String Comment = "";
		PrintWriter writer = response.getWriter();
		writePageStart(request, response);
		writeNavigation(request, response, session, db);
		requirePermission(request, response, session, db, "48", true);
		// outputMode must be set as a request attribute, since toString is called on it directly
		// and a missing attribute throws a NullPointerException.
		switch (parseOutputMode(request.getAttribute("outputMode").toString())) {
			case 0:
				writeTitleBlock(request, response);
				writePageHeader(request, response, session, db);
				write(writer, "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">" + escapeXml(session.getDisplayName()) + ":::</span> View Done Todos</h1>\n");
				writeMenuBar(request, response, session);
				writeSidebar(request, response, session);
				write(writer, " \n <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + prefix + "searchid','" + prefix + "minusa')\"><span >SEARCH </span><img  id=\"" + prefix + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>" + " <div id=\"" + prefix + "searchid\" class=\"searchdivs\" style=\" display:block; margin:0\">" + " <form  method=\"post\" action=\"User_TodoViewDone.jsp\" class=\"hideonprint\" target=\"" + prefix + "datatarget\" xslt=\"User_TodoViewDone.xsl\">\n" + " \n" +
						" <table  border=\"1\">\n" + " <tr>\n" + " <td>Specify Todo Date:  \n");
				writeDateRangeLayout(request, response, "", "", "", "", "", "", 1, "");
				write(writer, "  <label >Search Todo: <input name=\"Todo\" type=\"text\" size=\"50\"  value=\"");
				// The search box is refilled with the submitted value, escaped for XML.
				if (isPresent(findParameter(request, "Todo")))
					write(writer, escapeXml(getParameter(request, "Todo")));
				write(writer, "\" />  </label>\n" + "  </td>\n" + " <td>Specify Done Date: \n");
				writeDateRangeInputs(request, response, "startDate2", "stopDate2");
				write(writer, " <label >Search Comment: <input name=\"Comment\" type=\"text\" size=\"50\"  value=\"");
				if (isPresent(findParameter(request, "Comment")))
					write(writer, escapeXml(getParameter(request, "Comment")));
				write(writer, "\" />  </label></td>\n" + " </tr>\n" + " </table>\n" + " \n" +
						"  \n" + "   \n" + " \n" + " \n" + " <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n" + " \n" + " </form>\n" + " </div>\n" + " <div id=\"" + prefix + "datatarget\" class=\"datatarget\"> </div> \n");
				writeFooter(request, response, session, db);
				break;
			case 1:
				// ValuesParsed from the HttpRequest for creating the QUERY
				startDate = getStartDate(request);
				stopDate = getStopDate(request);
				startDate2 = getDateParameter(request, "startDate2");
				stopDate2 = getDateParameter(request, "stopDate2");
				// Set Search Parms
				if (isPresent(findParameter(request, "Todo")))
					Todo = getParameter(request, "Todo");
				if (isPresent(findParameter(request, "Comment")))
					Comment = getParameter(request, "Comment");
				// opts supplies extra leading select columns and the limit clause, and the same
				// query is handed to buildRecordNavigation.
				QueryBuilder opts = buildQueryOptions(request, session);
				// Only rows with a DateDone are listed, and both date ranges must match, each
				// upper bound extended past the start of the stop day.
				query = "SELECT " + opts.getSelectColumns() + " `ID`, DATE_FORMAT(`Date`,'%a, %b %d %Y  %r') as `TodoDateTime`, " + "DATE_FORMAT(`EndDate`,'%a, %b %d %Y  %r') as `EndDateTime`, " + "DATE_FORMAT(`DateDone`,'%a, %b %d %Y  %r') as `DoneDateTime`, " + "`Todo`,`Comment`  FROM `todo`" + " where  `UserID`='" + session.getUserId() + "' and `DateDone` is  not null" +
				// Todo Date Search Against the Todo Date Data
						" and   `Date` BETWEEN '" + escapeSql(startDate) + "' and '" + escapeSql(stopDate) + " 23:59;59'" +
						// Done Date Search Against the Done Date Data
						" and    `DateDone` BETWEEN '" + escapeSql(startDate2) + "' and '" + escapeSql(stopDate2) + " 23:59;59'";
				if (hasText(Todo))
					query = query + " and  `Todo` LIKE '%" + escapeSql(Todo) + "%'";
				if (hasText(Comment))
					query = query + " and  `Comment` LIKE '%" + escapeSql(Comment) + "%'";
				query = query + " order by   `Date` DESC";
				// The limit from opts is appended after the ordering clause.
				query = query + " " + opts.limit;
				//Execute the Query 
				viewResult = db.executeQuery(query);
				int x = 0; //Counter 
				int y = 0;
				String theClass = "";
				// The record navigation is written inside data before any Result rows.
				write(writer, "<data>" + buildRecordNavigation(session, db, opts, query));
				while (viewResult.next()) {
					if (y == 1)
						y = 0;
					else
						y = 1;
					// x numbers each row from 1 and ends as the total; three rows give SN 1, 2, 3
					// and a Totals value of formatNumber(3).
					x++;
					write(writer, "<Result SN=\"" + x + "\"\n" + " \t\t\t\t\tID=\"" + viewResult.getString("ID") + "\" \n" + " \t\t\t\t\tTodoDateTime=\"" + viewResult.getString("TodoDateTime") + "\" \n" + " \t\t\t\t\tEndDateTime=\"" + viewResult.getString("EndDateTime") + "\" \n" + " \t\t\t\t\tDoneDateTime=\"" + viewResult.getString("DoneDateTime") + "\" \n" + " \t\t\t\t\tTodo=\"" + escapeStoredText(viewResult.getString("Todo")) + "\" \n" + " \t\t\t\t\tComment=\"" + escapeXml(viewResult.getString("Comment")) + "\" \n" + " " + "\t\t\t\t/>\t");
				}
				viewResult.close();
				write(writer, " <Totals   Name=\"Total Done Todo(s)\" Value=\"" + formatNumber(x) + "\"/>\n" + " \t\t\t \n" + "    \n" + "     \n" + "  </data>\n");
				break;
			default:
				break;
		}
	}

	// Backslashes are doubled first, then each single quote gets a backslash, so the backslashes
	// added for quotes are not doubled again: a'b\c becomes a\'b\\c. Null input returns null.
	protected String escapeSql(String value) {
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	@Override
	public String getServletInfo() {
		return "Servlet/Page User_TodoViewDone";
	}
}
