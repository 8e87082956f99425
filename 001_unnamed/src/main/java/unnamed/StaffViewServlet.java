/*
 * Serves the admin staff listing in two modes chosen by the outputMode request attribute. Mode 0
 * writes the full HTML search page, mode 1 answers its post with an XML document of matching
 * staff, and any other mode writes nothing. Both run after the response is prepared, the session
 * checked and right 173 required. Request parameters flow both ways: the search page echoes them
 * back as input values, and the XML mode turns the non-empty ones into a filter map for
 * SqlBuilder.staffQuery. The row count and per-request edit flags go out with each result.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_StaffView", urlPatterns = { "/Admin_StaffView", "/Admin_StaffView.jsp", "/Admin_StaffView.php" })
public class StaffViewServlet extends BaseServlet {

	@Override
	@SneakyThrows
	public void render(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db,
			UserSession userSession) {
		String srt = "";

		String UniqueID = uniqueId(request);

		PrintWriter out = response.getWriter();

		prepareResponse(request, response);

		checkSession(request, response, userSession, db);

		requirePermission(request, response, userSession, db, "173", true);

		// outputMode must already be set as a request attribute; getAttribute returns null when it
		// is absent, and toString would then throw.
		switch (parseOutputMode(request.getAttribute("outputMode").toString())) {
		case 0:
			// search page
			writeHeader(request, response);
			writePageStart(request, response, userSession, db);
			srt = "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span> View  "
					+ userSession.staffLabel() + "(s)</h1>\n";
			print(out, srt);

			writeNavigation(request, response, userSession);
			writeMessages(request, response, userSession);

			// Each id here is prefixed with UniqueID, tying the toggle link, search div and data
			// target to this page. The form has no action, so it posts back to this servlet's URL,
			// and its target names the result div printed at the end.
			srt = "  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + UniqueID
					+ "searchid','" + UniqueID + "minusa')\"><span >SEARCH</span><img  id=\"" + UniqueID
					+ "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n" + "            <div id=\"" + UniqueID
					+ "searchid\" class=\"searchdivs\" style=\" \">\n" + "  \n" + " \n"
					+ "  <form  method=\"post\"  class=\"right\"  xslt=\"Admin_StaffView.xsl\" target=\"" + UniqueID
					+ "datatarget\">\n" + " \n";
			print(out, srt);
			// When staff custom fields exist, the built-in inputs go into a left 45% column and
			// the custom field editors into a right one; otherwise the inputs print with no column
			// wrappers.
			boolean RevealSearchFields = hasCustomerFields("staff", 22, null,
					request,
					response,
					userSession
					,
					db
					);

			if (RevealSearchFields) {
				print(out,
						"<div class='addfieldsearchdivs' style=\" float: left; width: 45%; clear: none; margin: 0;\">");
			}
			// Each text input echoes the submitted value, escaped, so the form keeps its state
			// after a post; an unset parameter leaves the value empty.
			print(out, "  <label>" + userSession.staffLabel() + " ID: <input name=\"ID\" type=\"text\"  value=\"");
			if (isSet(param(request, "ID"))) {
				print(out, escapeAttribute(paramValue(request, "ID")));
			}

			// The Status select offers Any (empty), Enabled (1) and Disabled (0), and the option
			// matching the submitted value is marked selected. For example, Status=0 selects
			// Disabled; with no match, the browser shows the first option, Any.
			print(out,
					"\" />  </label>\n  \n  <label>Status: <select name=\"Status\">\n"
							+ "                         <option value=\"\">Any</option>\n"
							+ "                     <option value=\"1\"");
			if (isSet(param(request, "Status"))) {
				if (sameValue(paramValue(request, "Status"), "1")) {
					print(out, " selected=\" selected\"");
				}
			}
			print(out,
					"  >Enabled</option>\n"
							+ "                     <option value=\"0\"   ");
			if (isSet(param(request, "Status"))) {
				if (sameValue(paramValue(request, "Status"), "0")) {
					print(out, " selected=\" selected\"");
				}
			}

			print(out,
					"  >Disabled</option>\n" + "                   </select>\n" + "                    </label>\n \n"

			);
			// Location, department and level inputs come from inherited helpers; the location
			// helper gets an empty suffix.
			writeLocationSelectWithId(out, userSession, UniqueID, "");

			writeDeptSelect(out, userSession, UniqueID);

			writeLevelField(out, userSession, UniqueID);

			print(out,

					"                       \n" +

							"  <label>Mobile Number: <input name=\"MobileNumber\" type=\"text\"  value=\"");
			if (isSet(param(request, "MobileNumber"))) {
				print(out, escapeAttribute(paramValue(request, "MobileNumber")));
			}

			print(out, "\" />  </label>\n  \n  \n    <label>First Name: <input name=\"FirstName\" type=\"text\"  value=\"");
			if (isSet(param(request, "FirstName"))) {
				print(out, escapeAttribute(paramValue(request, "FirstName")));
			}

			print(out, "\" />  </label>\n  \n  \n  \n       <label>Last Name: <input name=\"LastName\" type=\"text\"  value=\"");
			if (isSet(param(request, "LastName"))) {
				print(out, escapeAttribute(paramValue(request, "LastName")));
			}

			print(out, "\" />  </label>\n  \n  \n    <label>EMail: <input name=\"ExMail\" type=\"text\"  value=\"");
			if (isSet(param(request, "ExMail"))) {
				print(out, escapeAttribute(paramValue(request, "ExMail")));
			}

			print(out, "\" />  </label>\n");

			// Closes the left column and opens the right one before the custom field editors, then
			// closes it, matching the wrapper opened earlier.
			if (RevealSearchFields) {
				print(out, "           </div><div class='addfieldsearchdivs' style=\" float: right; width: 45%; clear: none; margin: 0;\">");

				writeCustomerFieldEditors("staff", 2, null,
						request,
						response,
						userSession
						,
						db
						);

				print(out, "</div>");
			}
			// The result div id matches the form's target, so it is the element the form aims its
			// results at.
			print(out, "\n" + "<p>    <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n"
					+ " </p> \n  \n  </form>\n  </div>\n                     \n<div id=\"" + UniqueID + "datatarget\" class=\"datatarget\"> </div>    \n");

			writePageEnd(request,
					response,
					userSession
					,
					db
					);
			break;

		case 1:
			// search results as XML
			if (hasText(param(request, "save"))) {
				// The location filter comes from resolveLocationId, not from reading a LocationID
				// parameter here.
				String LocationID = resolveLocationId(request, response, userSession, db);

				String ID, Status, DeptID, Level, MobileNumber, FirstName, LastName, ExMail;

				// Each filter defaults to an empty string when its parameter is unset.
				if (isSet(param(request, "ID"))) {
					ID = paramValue(request, "ID");
				} else {
					ID = "";
				}
				if (isSet(param(request, "Status"))) {
					Status = paramValue(request, "Status");
				} else {
					Status = "";
				}

				if (isSet(param(request, "DeptID"))) {
					DeptID = paramValue(request, "DeptID");
				} else {
					DeptID = "";
				}

				if (isSet(param(request, "Level"))) {
					Level = paramValue(request, "Level");
				} else {
					Level = "";
				}

				if (isSet(param(request, "MobileNumber"))) {
					MobileNumber = paramValue(request, "MobileNumber");
				} else {
					MobileNumber = "";
				}

				if (isSet(param(request, "FirstName"))) {
					FirstName = paramValue(request, "FirstName");
				} else {
					FirstName = "";
				}

				if (isSet(param(request, "LastName"))) {
					LastName = paramValue(request, "LastName");
				} else {
					LastName = "";
				}

				if (isSet(param(request, "ExMail"))) {
					ExMail = paramValue(request, "ExMail");
				} else {
					ExMail = "";
				}

				// Only filters with text enter wheremap, so blank form fields add no condition.
				// For example, FirstName=Ann with every other field blank and no resolved location
				// passes a single FirstName entry.
				Map<String, Object> wheremap = new HashMap<>();
				if (hasText(ID)) {
					wheremap.put("ID", ID);
				}
				if (hasText(Status)) {
					wheremap.put("Status", Status);
				}
				if (hasText(LocationID)) {
					wheremap.put("LocationID", LocationID);
				}
				if (hasText(DeptID)) {
					wheremap.put("DeptID", DeptID);
				}
				if (hasText(Level)) {
					wheremap.put("Level", Level);
				}
				if (hasText(FirstName)) {
					wheremap.put("FirstName", FirstName);
				}
				if (hasText(LastName)) {
					wheremap.put("LastName", LastName);
				}
				if (hasText(ExMail)) {
					wheremap.put("ExMail", ExMail);
				}
				if (hasText(MobileNumber)) {
					wheremap.put("MobileNumber", MobileNumber);
				}

				// qb supplies a prefix placed right after SELECT and a limit clause appended last.
				// The custom-field clause sits between the staff query and the ORDER BY on ID.
				QueryBuilder qb = queryBuilder(request,
						userSession);
				String query = "SELECT " + qb.selectPrefix() + SqlBuilder.staffQuery(wheremap);
				query += buildCustomerFieldSearch("staff", 4, null,
						request,
						response,
						userSession
						,
						db, null
						);
				query += " order by `ID` ASC";
				query += " " + qb.limit;
				QueryResult rs = db.query(query);
				int Count = 0;

				// Record navigation built from the same query and the MO element come first inside
				// the data root, ahead of the Result rows.
				print(out, " <data>\n" + buildRecordNavigation(userSession, db, qb, query)

						+ "<MO>" + userSession.getMultiOfficeLocation() + "</MO>");

				String FieldName[] = null, FieldDateType[] = null;
				// Custom field names and type codes come back as parallel arrays, CF[0] and CF[1],
				// indexed together in the row loop.
				boolean RevealCustomFields = hasCustomerFields("staff", 55, null,
						request,
						response,
						userSession
						 ,
						db
						);

				if (RevealCustomFields) {
					String CF[][] = getCustomerFieldTable("staff", 51, null,
							request,
							response,
							userSession
							 ,
							db
							);
					FieldName = CF[0];
					FieldDateType = CF[1];
				}

				// The edit and detail flags are worked out once per request and written as 0 or 1
				// on every row. Codes 172,174 decide CanEdit and code 175 decides CanViewDetails.
				String CanEdit = "0";
				String CanViewDetails = "0";
				if (checkAnyAccessCode(request, response, userSession, db, "172,174", false)) {
					CanEdit = "1";
				}

				if (checkAnyAccessCode(request, response, userSession, db, "175", false)) {
					CanViewDetails = "1";
				}

				// Count starts at 0 in each request, so SN numbers this response's rows from 1.
				// Its final value is the total reported in Totals, regardless of the limit clause.
				while (rs.next()) {
					Count++;
					print(out, "<Result SN=\"" + Count + "\"\n" + "ID=\"" + escapeAttribute(rs.getString("ID")) + "\" \n" + "Status=\""
							+ escapeAttribute(rs.getString("Status")) + "\" \n" + "Location=\"" + escapeAttribute(rs.getString("OfficeLocation"))
							+ "\" \n" + "Dept=\"" + escapeAttribute(rs.getString("Depts")) + "\" \n" + "Level=\""
							+ escapeAttribute(rs.getString("LevelDescription")) + "\" \n" + "Designation=\""
							+ escapeAttribute(rs.getString("Designation")) + "\" \n" + "MobileNumber=\"" + escapeAttribute(rs.getString("MobileNumber"))
							+ "\" \n" + "Title=\"" + escapeAttribute(rs.getString("Title")) + "\" \n" + "FirstName=\""
							+ escapeAttribute(rs.getString("FirstName")) + "\" \n" + "LastName=\"" + escapeAttribute(rs.getString("LastName")) + "\" \n"
							+ "ExMail=\"" + escapeAttribute(rs.getString("ExMail")) + "\" \n" + "CanEdit=\"" + CanEdit + "\"\n"
							+ "CanViewDetails=\"" + CanViewDetails + "\"\n" + ""
									+ "\t\t\t\t>" + "\t");

					// custom field values, formatted by their data type
					if (RevealCustomFields) {
						int fieldCount = arrayLength(FieldName);
						for (int k = 0; k < fieldCount; k++) {
							String fieldValue = "";
							// Type code 1 goes through formatNumber with 2, code 3 through
							// formatDateTime, and code 4 becomes Yes or No via isTrue. Codes 2, 5
							// and any other print as stored; each value is escaped inside an AFD
							// element whose dt attribute repeats the code.
							switch (FieldDateType[k]) {
							case "1":
								fieldValue = formatNumber(rs.getString(FieldName[k]), 2);
								break;
							case "2":
								fieldValue = rs.getString(FieldName[k]);
								break;
							case "3":
								fieldValue = formatDateTime(rs.getString(FieldName[k]));
								break;
							case "4":
								fieldValue = (isTrue(rs.getString(FieldName[k])) ? "Yes" : "No");
								break;
							case "5":
								fieldValue = rs.getString(FieldName[k]);
								break;
							default:
								fieldValue = rs.getString(FieldName[k]);
								break;
							}

							print(out, " <AFD dt=\"" + FieldDateType[k] + "\">" + escapeAttribute(fieldValue) + "</AFD>");
						}

					}

					print(out, "</Result>\t");
				}

				// Totals reports this response's row count through formatCount, after which the
				// result set is closed.
				print(out, " <Totals TotalUsers=\"" + formatCount(Count) + "\"/>\n" + "        </data>\n");
				rs.close();
			}

			break;

		default:
			break;
		}

	}

	// Replaces &, <, >, the double quote and the single quote with entities and copies every other
	// character, so values fit inside quoted HTML or XML attributes and text. For example, Tom &
	// "Jo" becomes Tom &amp; &quot;Jo&quot;. A null input returns null.
	protected String escapeAttribute(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
				break;
			}
		}
		return sb.toString();
	}

	// Returns the same info string as StaffViewQueryServlet.
	@Override
	public String getServletInfo() {
		return "Servlet/Page Admin_UserView";
	}
}
