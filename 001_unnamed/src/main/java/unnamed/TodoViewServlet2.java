package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@WebServlet(name = "User_TodoView", urlPatterns = {"/User_TodoView", "/User_TodoView.jsp", "/User_TodoView.php"})
public class TodoViewServlet2 extends BaseServlet {
	@Override
	public void render(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
		String startDate, stopDate, query, Todo;
		String prefix = createIdPrefix(request);
		QueryResult result = null;
		PrintWriter writer = response.getWriter();
		writePageStart(request, response);
		writeNavigation(request, response, session, db);
		requirePermission(request, response, session, db, "48", true);
		int outputMode = parseOutputMode(request.getAttribute("outputMode").toString());
		switch (outputMode) {
			case 0:
				writeTitleBlock(request, response);
				writePageHeader(request, response, session, db);
				write(writer, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">" + escapeXml(session.getDisplayName()) + ":::</span> View ToDo List</h1>\n");
				writeMenuBar(request, response, session);
				writeSidebar(request, response, session);
				write(writer, " <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + prefix + "searchid','" + prefix + "minusa')\"><span >SEARCH </span><img  id=\"" + prefix + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>" + " <div id=\"" + prefix + "searchid\" class=\"searchdivs\" style=\" display:block; margin:0\">" + " <form  method=\"post\" class=\"right\" action=\"User_TodoView.jsp\" target=\"" + prefix + "datatarget\" xslt=\"User_TodoView.xsl\">\n");
				// Empty date-range inputs let the user post without preset dates.
				writeDateRangeEmpty(request, response);
				write(writer, " <label >Search Todo: <input name=\"Todo\" type=\"text\" size=\"50\"  value=\"");
				if (isPresent(findParameter(request, "Todo")))
					write(writer, escapeXml(getParameter(request, "Todo")));
				write(writer, "\" />  </label>\n " + "\n " + "<input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n " + "\n" + " </form>\n" + " </div>\n                      \n" + " <div id=\"" + prefix + "datatarget\" class=\"datatarget\"> </div> \n");
				writeFooter(request, response, session, db);
				break;
			case 1: //XML Output for the XSLT Page
			case 2: //Data Feed for the calendar
				// ValuesParsed from the HttpRequest for creating the QUERY
				startDate = getStartDate(request);
				stopDate = getStopDate(request);
				// Only the calendar feed converts the dates; the XML mode uses them as parsed.
				if (outputMode == 2) {
					// Date Require Conversions to Mysql Format for Query
					startDate = formatDate(startDate);
					stopDate = formatDate(stopDate);
				}
				Todo = "";
				if (isPresent(findParameter(request, "Todo")))
					Todo = getParameter(request, "Todo");
				query = "SELECT `ID`, DATE_FORMAT(`Date`,'%I:%i %p %a, %b %d %Y') as `DateTime`,`Date`," + "DATE_FORMAT(`EndDate`,'%I:%i %p %a, %b %d %Y') as `EndDateTime`,`EndDate`, `Todo` FROM `todo` where " + " `UserID`='" + session.getUserId() + "' and `DateDone` is null ";
				if (outputMode == 2)
					query = query + " and   (         (`Date` >= '" + escapeSql(startDate) + "' and   `Date` <= '" + escapeSql(stopDate) + " 23:59;59')" + "    or (`EndDate` >= '" + escapeSql(startDate) + "' and   `EndDate` <= '" + escapeSql(stopDate) + " 23:59;59')" + ")";
				else
					query = query + "and   `Date` BETWEEN '" + escapeSql(startDate) + "' and '" + escapeSql(stopDate) + " 23:59;59'";
				if (hasText(Todo))
					query = query + " and  `Todo` LIKE '%" + escapeSql(Todo) + "%'";
				// Newest start date first.
				result = db.executeQuery(query + " order by   `Date` DESC");
				int x = 0; //Counter 
				int y = 0;
				String theClass = "";
				// The XML wrapper is opened only in mode 1; mode 2 collects rows into data and
				// writes them once after the loop.
				if (outputMode == 1)
					write(writer, "  <data>");
				JSONArray data = null;
				JSONObject row = null;
				if (outputMode == 2)
					data = new JSONArray();
				while (result.next()) {
					if (y == 1)
						y = 0;
					else
						y = 1;
					x++;
					if (outputMode == 1) //XML  
						write(writer, "<Result SN=\"" + x + "\"\n" + " \t\t\t\t\tID=\"" + result.getString("ID") + "\" \n" + " \t\t\t\t\tDateTime=\"" + result.getString("DateTime") + "\" \n" + " \t\t\t\t\tEndDateTime=\"" + result.getString("EndDateTime") + "\" \n" + " \t\t\t\t\tTodo=\"" + escapeStoredText(result.getString("Todo")) + "\" \n" + " " + "\t\t\t\t/>\t");
					if (outputMode == 2) { //JSON 
						// Start and end are read as timestamps so formatDateTime gets both date
						// and time; url is empty and allDay is false for every row.
						row = new JSONObject();
						row.put("id", result.getString("ID"));
						row.put("title", result.getString("Todo"));
						row.put("start", formatDateTime(result.getTimestamp("Date")));
						row.put("end", formatDateTime(result.getTimestamp("EndDate")));
						row.put("url", "");
						row.put("allDay", false);
						data.add(row);
					}
					// Runs for every row in both modes, with EndDate read through getDate.
					printDebug(session, formatDateTime(result.getDate("EndDate")));
				}
				result.close();
				// Closes the XML with the row count x, e.g. formatNumber(4) after four rows.
				if (outputMode == 1) //XML totals
					write(writer, " <Totals   Name=\"Total Todo(s)\" Value=\"" + formatNumber(x) + "\"/>';\n" + " \t\t\n" + " \t\t\t \n" + "     </data>\n");
				if (outputMode == 2)
					writeJson(writer, data);
				break;
			default:
				break;
		}
	}

	// Same escaping as the done view: backslashes doubled before quotes are prefixed; null stays
	// null.
	protected String escapeSql(String value) {
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	@Override
	public String getServletInfo() {
		return "Servlet/Page User_TodoView";
	}
}
