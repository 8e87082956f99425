/*
 * Serves one shared database table, chosen by the TableID request parameter, both as an HTML page
 * with search, add, edit and delete consoles and as an XML data feed for that page. Each request
 * first looks up the table's row in `shareddatabase`, narrowed by location and user list unless
 * the user holds wider permissions, then reads the physical table's columns with SHOW COLUMNS into
 * a ColumnMetaData that later steps index by 1-based column position. Flag parameters
 * deleterecord, editrecord, addrecord and getdata switch on the mutation and data branches, and
 * the page markup is rendered after them. The generated forms post back here with numbered field
 * names (cond_n, input_n, add_input_n, edit_input_n) plus numfields, so the column numbering used
 * to render the page and the numbering used to read a request must stay in step.
 */
package unnamed;

import java.io.PrintWriter;
import java.sql.SQLException;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The search, add, edit and delete forms rendered below all post to the .php pattern, so that
 * mapping has to stay registered alongside the plain and .jsp paths.
 */
@WebServlet(name = "SharedDatabase_ViewTable", urlPatterns = {"/SharedDatabase_ViewTable", "/SharedDatabase_ViewTable.jsp", "/SharedDatabase_ViewTable.php"})
/**
 * Servlet implementation class SharedDatabase_ViewTable
 */
public class SharedDatabaseViewTableServlet extends BaseServlet {

	// One pass per request: resolve and authorise the table, run each flag branch whose parameter
	// is set (delete, then edit, then add, then getdata), then render the page. Several flags in
	// one request would run several branches in that order.
	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConn, UserSession context) throws Exception
	{
		// Three result handles: the table lookup, the column listing and the data query of the
		// getdata branch, which is closed in that branch's finally block.
		QueryResult dbResult = null;
		QueryResult dbResult2 = null;
		QueryResult queryResultSet = null;
		
		QueryBuilder builder = null;
		
		// temp2, replaceable, i and temp are scratch variables reused by several branches with
		// unrelated meanings, such as an operator id, an inserted ID or a row count in
		// replaceable, so read each use from its latest assignment.
		String temp2 = "";
		int replaceable = 0;
		int i = 0;
		int temp = 0;
		String Scriptname = "";
		
		ColumnMetaData colmedata = null;		
		// Scriptname prefixes every element id and generated JavaScript function name on the page,
		// and it is echoed into the XML feed and the hidden scriptname inputs.
		Scriptname = getScriptName(request);
		
		PrintWriter out = response.getWriter();
		
		// Initialise the HTML page
		initPage(request, response);

		// Check access to this page
		checkAccess(request, response, context, dbConn);
				
		// Requires permission "44" to view the table
		requirePermission(request, response, context, dbConn, "44", true);
						
		// A posted scriptname overrides the default; the replaceAll keeps only letters, digits and
		// underscore, so "my-view 1" becomes "myview1" before it is written into ids and function
		// names.
		if(isPresent(getParam(request,"scriptname"))){
			Scriptname = getParam(request,"scriptname").replaceAll("[^A-Za-z0-9_]", "");
		}

		// Info1 keeps the raw column name for the hidden type_n inputs and Info2 the same name
		// with underscores shown as spaces.
		String Info1 = "";
		String Info2 = "";
		// name and description of the shared table
		String TableName = "";
		// TableDescription is the human-readable title used in the heading and in logged actions,
		// while TableName is the physical table every later query targets.
		String TableDescription = "";

		// id of the shared table in the database
		String TableID = getIntParam(request,"TableID") + "";

		// CompletesSQLQueryString first holds the table lookup, later the limited data query and,
		// in the render loops, the upper-cased column type.
		String CompletesSQLQueryString = "";
		String queryString = "";

		// fetch the details for this table based on the request passed
		CompletesSQLQueryString = "SELECT * FROM `shareddatabase` where `ID`=" + TableID;

		// without permission "35" only tables of the user's location (or of all locations) are visible
		if (!context.hasPermission("35"))
		{
			// LocationID 0 marks a table available to every location, so the user sees tables of
			// their own location plus those.
			CompletesSQLQueryString += " and (`LocationID`=" + context.getLocationId() + " OR `LocationID`=0)";
		}

		// without permission "43" only tables open to everyone or listing the user are visible
		if (!context.hasPermission("43"))
		{
			// Wrapping UserIDS in commas makes the like test match whole IDs only: "17,3" becomes
			// ",17,3,", which matches user 3 through '%,3,%' but not user 7 through '%,7,%'. A
			// null UserIDS leaves the table open to everyone.
			CompletesSQLQueryString += "" + " and (`UserIDS` is null or concat(',',`UserIDS`,',') like '%," + context.getUserId() + ",%')";
		}

		// A missing table and a table hidden by the location or user filters look the same here,
		// since both return no row.
		dbResult = dbConn.executeQuery(CompletesSQLQueryString);
		// With no row the error is written and the method returns before any page, form or XML
		// output.
		if (!dbResult.next())
		{
			dbResult.closeResult();
			context.setErrorMessage("Specified table could not be found");
			writeAccountFilter(out,context, dbConn, null);
			return;
		}

		// TableName comes from the lookup row and is placed between backticks in all later queries
		// on the table.
		TableName = dbResult.getString("TableName");
		TableDescription = dbResult.getString("Description");
		dbResult.closeResult();

		// read the column model of the table
		queryString = "SHOW COLUMNS FROM `" + TableName + "`";
		// SHOW COLUMNS lists the columns in table order, and that order is what the positional
		// INSERT statements and the numbered form fields rely on; column 1 is handled as the
		// record ID throughout.
		dbResult2 = dbConn.executeQuery(queryString);

		// populate columns
		colmedata = new ColumnMetaData(dbResult2);
		dbResult2.closeResult();

		colmedata.getColumnCount();

		//########### Delete  record #######################
		if (isNotEmpty(getOptionalParam(request,"deleterecord")) && getOptionalParam(request,"deleterecord").equals("1"))
		{
			// Without permission 143 the branch does nothing at all, not even an error message.
			if (context.hasPermission("143"))
			{
				try
				{
					String queryResponse = "";

					// The record ID is kept as text, escaped, and compared as a quoted string in
					// the WHERE clause.
					queryResponse = getInputParam(request,"recordid");

					// An empty recordid is turned into an exception so the shared catch block
					// reports it as the error message.
					if (queryResponse.isEmpty())
					{
						throw new Exception("Record not provided");
					}

					// perform the deletion of the record
					if (dbConn.executeUpdate("delete from `" + TableName + "` where `ID`='" + escapeSqlString(queryResponse) + "'  limit 1 ") == -1)
					{
						// Only -1 counts as failure; any other return value, including a count of
						// zero, is reported as a successful deletion.
						throw new Exception("Record could not be deleteed");
					}

					// The log entry names the table by its description rather than its physical
					// name.
					logAction(request,context, dbConn, "Deleted record with ID: " + queryResponse + " in shared database table:" + TableDescription);

					// display delete confirmation message
					context.addMessage("Specified record with ID: " + queryResponse + " in the specified database table has been deleted");

				}
				catch (Exception ex)
				{
					context.setErrorMessage(ex.getMessage());
				}

				// writeAccountFilter writes the message or error set above as this branch's
				// response.
				writeAccountFilter(out,context, dbConn, null);

			}

		}


		//########### Edit  record #######################
		if (isNotEmpty(getOptionalParam(request,"editrecord")) && getOptionalParam(request,"editrecord").equals("1"))
		{
			// Editing needs permission 59, the same permission that sets AllowEdit in the XML
			// feed.
			if (context.hasPermission("59"))
			{
				try
				{
					// numfields comes from the hidden input of the edit form and is the column
					// count of the table when the page was rendered.
					i = getIntParam(request,"numfields");

					// fieldValues collects a list with a leading comma that is appended after the
					// ID in an INSERT with no column list, so the values have to follow the
					// table's column order exactly.
					String fieldValues = "";
					int recordid = 0;
					String fieldresponse = "";

					// the first editor field is the record ID, the rest follow the table's columns
					recordid = getIntParam(request,"edit_input_0");

					// An ID of 0 stops the edit before the transaction begins, so nothing is
					// deleted.
					if (recordid == 0)
					{
						throw new Exception("Record ID not provided");
					}

					// START A NEW TRANSACTION
					dbConn.begin();
					// delete the record so it can be saved again
					if (dbConn.executeUpdate("delete from `" + TableName + "` where `ID`='" + recordid + "'  limit 1 ") == -1)
					{
						// The edit is done as a delete followed by a re-insert under the same ID,
						// both inside the transaction begun above, so a failed insert can be
						// rolled back together with the delete.
						throw new Exception("Could not save record");
					}

					// concatenate the values of all fields
					for (temp = 2; temp <= i; temp++)
					{
						// Fields start at 2 because position 1 is the ID, written first into the
						// INSERT; with numfields 3, ID 42, a title "a" and an empty third field,
						// the values become (42 ,'a', NULL).
						fieldresponse = getInputParam(request,"edit_input_" + temp);

						if (fieldresponse != null && fieldresponse.isEmpty() == false)
						{
							// The column type is read at the same position as the field number, so
							// edit_input_n must belong to column n.
							if (colmedata.getColumnTypeName(temp).toUpperCase().equals("DATETIME"))
							{
								// format the date time value for the database
								fieldValues += "," + toDbDateTime(fieldresponse) + "";

							}
							else
							{
								fieldValues += ",'" + escapeSqlString(fieldresponse) + "'";
							}

						}
						else
						{
							// Missing and empty inputs are both stored as NULL, whatever the
							// column type.
							fieldValues += ", NULL";
						}
					}

					// save the record again with its old ID
					if (dbConn.executeUpdate("INSERT INTO `" + TableName + "`  VALUES (" + recordid + " " + fieldValues + ")") == -1)
					{
						throw new Exception("Could not save data");
					}

					// When the commit does not succeed, reportError receives the last database
					// error, and the code then goes on to the log entry and message below.
					if (!dbConn.commitOrRollback()) 
					{
						reportError(dbConn.getLastError());
					}

					logAction(request,context, dbConn, "Edited record with ID: " + recordid + " in shared database table:" + TableDescription);
					context.addMessage("Record with ID: '" + recordid + "'  Updated");

				}
				catch (Exception ex)
				{
					// rollbackIfActive undoes the delete when any step after begin() threw, so the
					// record is not left missing.
					dbConn.rollbackIfActive();
					context.setErrorMessage(ex.getMessage());
				}

				writeAccountFilter(out,context, dbConn, null);

			}

		}


		//########### Add  record #######################
		if (isNotEmpty(getOptionalParam(request,"addrecord")) && getOptionalParam(request,"addrecord").equals("1"))
		{
			// Adding needs permission 55, the same permission that shows the Add Records link on
			// the page.
			if (context.hasPermission("55"))
			{
				try
				{
					// The add loop mirrors the edit loop but reads add_input_n and runs outside a
					// transaction, since it has only one statement.
					i = getIntParam(request,"numfields");

					String fieldValues = "";
					String fieldresponse = "";

					// concatenate the values of all fields
					for (temp = 2; temp <= i; temp++)
					{
						fieldresponse = getInputParam(request,"add_input_" + temp);
						if (fieldresponse != null && !fieldresponse.isEmpty())
						{
							if (colmedata.getColumnTypeName(temp).toUpperCase().equals("DATETIME"))
							{
								// format the date time value for the database
								fieldValues += "," + toDbDateTime(fieldresponse) + "";

							}
							else
							{
								fieldValues += ",'" + escapeSqlString(fieldresponse) + "'";
							}

						}
						else
						{
							fieldValues += ", NULL";
						}
					}

					// NULL in the first position leaves the ID for the database to assign,
					// matching the read-only "AUTO ASSIGNED" field on the add form.
					if (dbConn.executeUpdate("INSERT INTO `" + TableName + "`  VALUES (NULL " + fieldValues + ")") == -1)
					{
						throw new Exception("Could not save record");
					}

					// ID of the new record
					replaceable = dbConn.getLastInsertId();

					// replaceable holds the ID from getLastInsertId here, used only for the log
					// and the message.
					logAction(request,context, dbConn, "Added record with ID: " + replaceable + " to shared database table:" + TableDescription);
					context.addMessage("Record with ID: '" + replaceable + "'  Added");

				}
				catch (Exception ex)
				{
					context.setErrorMessage(ex.getMessage());
				}

				writeAccountFilter(out,context, dbConn, null);

			}

		}


		//########### Retrieve the Xml Data For Display
		if (isNotEmpty(getOptionalParam(request,"getdata")))
		{
			// The getdata branch answers the search form with an XML document instead of the HTML
			// page.
			try
			{
				// setupXmlResponse runs before any XML is written, so the response is set up for
				// XML output first.
				setupXmlResponse(request, response);

				// conditionid and index start as scratch values; conditionid later serves as the
				// header loop counter and then as the row counter.
				int conditionid = 1;
				int index = 0;

				// maps the condition id to its SQL operator
				String[] operatormap =
				{
					"","=","!=",">",">=","<","<="," like "," not like "," like "," not like "," like "," not like "," between "
				};

				// The cond_n value indexes operatormap: 1 to 6 are comparisons, the odd values 7,
				// 9 and 11 are like, the even values 8, 10 and 12 are not like, 13 is between, and
				// 0 maps to an empty operator. A value outside 0 to 13 throws an index exception,
				// which the generic catch reports as the error.
				i = getIntParam(request,"numfields");

				String searchValue = "";
				// Starting the condition at "1" lets each column append " and ..."
				// unconditionally, and a search with every input empty becomes WHERE 1, which
				// returns every row.
				String wherecondition = "1";
				String columnName = "";

				// build the where condition from the search form fields
				for (int condindex = 1; condindex <= i; condindex++)
				{
					// value to search for
					searchValue = getInputParam(request,"input_" + condindex);
					// condition operator id
					replaceable = getIntParam(request,"cond_" + condindex);
					// column name
					columnName = getStringParam(request,"type_" + condindex);
					temp2 = getStringParam(request,"dtype_" + condindex);

					// An empty input skips its column whatever operator was chosen, so only filled
					// fields narrow the result.
					if (!searchValue.isEmpty())
					{
						// conditions 7 to 12 are like / not like with wildcards
						switch (replaceable)
						{
							// Only the pattern is set here; the negation comes from operatormap.
							// Contains and does-not-contain wrap both sides, starts-with appends
							// and ends-with prepends, so "ab" with condition 9 becomes "`Name`
							// like 'ab%'" and with condition 11 becomes "%ab".
							case 7:

								searchValue = "%" + searchValue + "%";

								break;
							case 8:

								searchValue = "%" + searchValue + "%";

								break;
							case 9:

								searchValue = searchValue + "%";

								break;
							case 10:

								searchValue = searchValue + "%";
					
								break;
							case 11:

								searchValue = "%" + searchValue;

								break;
							case 12:

								searchValue = "%" + searchValue;

								break;
						}

						// The between case reads a second input, input_n_2, rendered next to the
						// first for DATE and DATETIME columns.
						if (replaceable == 13)
						{
							// between: the second date defaults to the first one, up to the end of that day
							temp2 = getInputParam(request,"input_" + condindex + "_2");

							// With the second date empty, the range runs from the first date to
							// the end of that same day: a single date D gives between 'D' and 'D
							// 23:59:59'.
							if (temp2.isEmpty())
							{
								temp2 = searchValue;
							}

							// The column name is quoted by doubling backticks and both range ends
							// are escaped as string literals.
							wherecondition += " and `" + escapeSqlIdentifier(columnName) + "`  " + operatormap[replaceable] + " '" + escapeSqlString(searchValue) + "' and '" + escapeSqlString(temp2) + " 23:59:59'";

						}
						else
						{
							wherecondition += " and `" + escapeSqlIdentifier(columnName) + "`  " + operatormap[replaceable] + " '" + escapeSqlString(searchValue) + "'";
						}

					}
				}

				// Build the main selection query
				builder = buildQuery(request,context);

				// getSelectPrefix is placed before the star, and builder.limit is appended in the
				// next step to page the rows.
				queryString = "SELECT " + builder.getSelectPrefix() + "* FROM `" + TableName + "` where " + wherecondition;
				// The limited query is also passed to buildRecordNavigation, which writes the
				// paging part of the XML.
				CompletesSQLQueryString = queryString + " " + builder.limit;

				// edit and delete permissions, 1 means allowed
				int allowEdit = 1;
				// allowEdit and allowDelete are written into the XML as 1 or 0 to match
				// permissions 59 and 143, the ones the edit and delete branches check.
				int allowDelete = 1;

				queryResultSet = dbConn.executeQuery(CompletesSQLQueryString);

				if (!context.hasPermission("59"))
				{
					allowEdit = 0;
				}
				if (!context.hasPermission("143"))
				{
					allowDelete = 0;
				}

				// The <data> root opens here and is closed only by the Totals element at the end,
				// so everything written in between belongs to it.
				write(out,"<data>" + buildRecordNavigation(context, dbConn, builder, CompletesSQLQueryString) + "<Scriptname>" + Scriptname + "</Scriptname>" + "<AllowEdit>" + allowEdit + "</AllowEdit>" + "<AllowDelete>" + allowDelete + "</AllowDelete>");

				// display type of each column
				int[] columnDisplayTypes = new int[i + 1];
				temp2 = "";

				// output the headers with their sort type
				for (conditionid = 1; conditionid <= i; conditionid++)
				{
					// The header loop runs up to numfields from the request, not up to the column
					// count, so the search form's numfields decides how many columns are listed.
					temp2 = colmedata.getColumnTypeName(conditionid).toUpperCase();
					index = 0;
					// columnName is reused here as the header's st attribute: "4" for DATETIME,
					// "3" for DATE, "1" for number types and "0" for everything else, including
					// the yes/no and three-state types, whose display types 2 and 5 are kept in
					// columnDisplayTypes.
					switch (temp2)
					{
						case "DATETIME":
							columnName = "4";

							// Native date time
							index = 4;
							columnDisplayTypes[conditionid] = 4;
							break;
						case "DATE":
							columnName = "3";

							// Native date
							index = 3;
							columnDisplayTypes[conditionid] = 3;
							break;
						case "INT":
							columnName = "1";

							// number field
							index = 1;
							columnDisplayTypes[conditionid] = 1;
							break;
						case "INTEGER":
							columnName = "1";

							// number field
							index = 1;
							columnDisplayTypes[conditionid] = 1;
							break;
						case "INTEGER UNSIGNED":
							columnName = "1";

							// number field
							index = 1;
							columnDisplayTypes[conditionid] = 1;
							break;
						case "REAL":
							columnName = "1";

							// number field
							index = 1;
							columnDisplayTypes[conditionid] = 1;
							break;
						case "DECIMAL":
							columnName = "1";

							// number field
							index = 1;
							columnDisplayTypes[conditionid] = 1;
							break;
						case "TINYINT":
							columnName = "0";

							// yes/no field
							index = 2;
							columnDisplayTypes[conditionid] = 2;
							break;
						case "BOOL":
							columnName = "0";

							// yes/no field
							index = 2;
							columnDisplayTypes[conditionid] = 2;
							break;
						case "SMALLINT":
							columnName = "0";

							// three states field
							index = 5;
							columnDisplayTypes[conditionid] = 5;
							break;
						default:
							columnName = "0";


							break;
					}

					// The header text is the column name with underscores shown as spaces, escaped
					// for XML.
					write(out,"<Header st=\"" + columnName + "\">" + escapeXml(colmedata.getColumnName(conditionid).replace('_', ' ')) + "</Header>");
				}

				// output the rows
				replaceable = 0;
				// conditionid is reset to count the rows written, which becomes the Totals value.
				conditionid = 0;
				temp2 = "";
				while (queryResultSet.next())
				{
					// count the records
					conditionid++;

					// replaceable flips between 1 and 0 on every row.
					if (replaceable == 1)
					{
						replaceable = 0;
					}
					else
					{
						replaceable = 1;
					}

					// The Row ID attribute is the value of column 1, the record ID that the edit
					// and delete consoles use.
					write(out,"<Row ID=\"" + escapeXml(queryResultSet.getString(1)) + "\" >");

					for (temp = 1; temp <= i; temp++)
					{
						// Each cell carries two values: the displayed text in columnName and the
						// raw database string in temp2, written to the rv attribute, which the
						// edit script copies into the editor fields.
						index = columnDisplayTypes[temp];
						columnName = "";
						temp2 = "";
						// displayed value and raw value of the column
						switch (index)
						{
							case 4:
								columnName = formatDateTime(queryResultSet.getString(temp));
								temp2 = queryResultSet.getString(temp);
								break;
							case 3:
								columnName = formatDate(queryResultSet.getString(temp));
								temp2 = queryResultSet.getString(temp);
								break;
							case 1:
								// Number columns are shown through formatDecimal with 2 as its
								// second argument, while rv keeps the string as read from the
								// database.
								columnName = formatDecimal(queryResultSet.getString(temp), 2);
								temp2 = queryResultSet.getString(temp);
								break;
							case 5:
							case 2:
								// Yes/no and three-state cells pass the stored value through
								// unchanged, like the default case.
								columnName = queryResultSet.getString(temp);
								temp2 = queryResultSet.getString(temp);
								break;
							default:
								columnName = queryResultSet.getString(temp);
								temp2 = queryResultSet.getString(temp);
								break;
						}

						// dt repeats the display type so the stylesheet side can tell columns
						// apart per cell.
						write(out,"<Col dt=\"" + columnDisplayTypes[temp] + "\" rv=\"" + escapeStoredText(temp2) + "\">" + escapeStoredText(columnName) + "</Col>");
					}

					// end list row
					write(out," </Row>");
				}

				// Closing here and setting the handle to null keeps the finally block from closing
				// the same result a second time.
				queryResultSet.closeAll();
				queryResultSet = null;

				// print out the total number of records
				write(out,"<Totals Records=\"" + formatNumber((double) conditionid) + "\"/>" + "</data>");

			}
			catch (SQLException ex)
			{
				// Database errors are replaced with a general hint about the search entries, while
				// other exceptions show their own message.
				context.setErrorMessage("Error in constructing query. Please check your entries");

				writeAccountFilter(out,context, dbConn, null);
			}
			catch (Exception ex)
			{
				context.setErrorMessage(ex.getMessage());

				writeAccountFilter(out,context, dbConn, null);
			}
			finally
			{
				// Closes the data query only when an exception left it open.
				if (queryResultSet != null)
				{
					queryResultSet.closeAll();
				}
			}

			// finishRequest runs after the XML branch whether it succeeded or failed.
			finishRequest(request, response, dbConn);
		}



		// Page rendering starts here and also runs after the mutation branches above, after their
		// messages have been written.
		renderHeader(request, response, context, dbConn);
		
		// The heading shows the table description without escaping.
		write(out," <h1  class=\"redcolor underline\">" + TableDescription + "</h1>\n");
		
		renderMenu(request, response, context);
		
		renderToolbar(request, response, context);
		
		// The View and Add links need permission 55, and the Import link inside them needs 144 as
		// well; each link shows one of the console divs and hides the others through the
		// datasourcedivs class.
		if (context.hasPermission("55"))
		{
			write(out, "" + "<p class=\"hideonprint\">\n" +
			"                           <a class=\"p5 nline\" href=\"#\" onclick=\"$('.datasourcedivs').hide(); $('#" + Scriptname + "datasourceview').show(); \" title=\"View  Records\"><img src=\"res/images/ico_views.gif\" alt=\" \" />View Records</a>\n" +
			
			"                           <a class=\"p5 nline\" href=\"#\" onclick=\"$('.datasourcedivs').hide(); $('#" + Scriptname + "datasourceadd').show();\"><img src=\"res/images/ico_new.gif\" alt=\" \" />Add Records</a>\n" + 
			
			((context.hasPermission("144"))?"<a class=\"p5 nline\" href=\"SharedDatabase_ImportData.jsp?TableID=" + TableID + "\" ><img src=\"res/images/ico_import.gif\" alt=\" \" />Import Records</a>\n":"") + 
					
			"                           </p>");
		}
		
	// The view console is visible unless action2 is set, and the add console is visible only when
	// it is, so one of the two always starts open.
	write(out, "" + "<div id=\"" + Scriptname + "datasourceholder\">"
		
		//##########################################################################
		// SEARCH CONSOLE
		//##########################################################################
	+
			"     <div id=\"" + Scriptname + "datasourceview\" class=\"datasourcedivs\" style=\"" + ((!isNotEmpty(getParam(request,"action2"))) ? "" : "display:none") + "\" >\n" +
			"              \n" +
			
			"         \n" +
			
			"         \n" +
								
			"                              <h3  class=\"link right name hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + Scriptname + "searchid3','" + Scriptname + "minusa3')\"><span > SEARCH</span><img  id=\"" + Scriptname + "minusa3\" src=\"res/images/minus.gif\" alt=\" \" /> </h3>\n" +
			
			"                    <div id=\"" + Scriptname + "searchid3\" class=\"searchdivs hideonprint\" style=\"  margin:0\">\n" +
							
			"        \n" +
			
			"         \n" +
			
			"                    <form    method=\"post\" class=\"right bhtml_xslt\" action=\"SharedDatabase_ViewTable.php\"  xslt=\"TableView.xsl\" target=\"" + Scriptname + "datatarget\">\n" +
			
			"                     <input type=\"hidden\" name=\"scriptname\" value=\"" + Scriptname + "\" />\n" +
			
			"                     <input type=\"hidden\" name=\"TableID\" value=\"" + TableID + "\" />\n" +
			
			
			"                      <input type=\"hidden\" name=\"getdata\" value=\"1\" />\n" +
			
			"                       <input type=\"hidden\" name=\"advsearch\" value=\"1\" />\n" +
			
			"                       \n" +
			
			"");



		// condition options for text fields, for choice fields and for dates
		queryString = "        <option value=\"\" ></option> " +
			"            <option value=\"1\"  >Equal to</option> " +
			"            <option value=\"2\">Not Equal to</option> " +
			"            <option value=\"3\">Greater Than</option> " +
			"            <option value=\"4\">Greater Than or Equal to</option> " +
			"            <option value=\"5\">Less Than</option> " +
			"            <option value=\"6\">Less Than or Equal to</option> " +
			"            <option value=\"7\" selected >Contains</option> " +
			"            <option value=\"8\">Does Not Contain</option> " +
			"            <option value=\"9\">Starts With</option> " +
			"            <option value=\"10\">Does Not Start With</option> " +
			"            <option value=\"11\">Ends With</option> " +
			"            <option value=\"12\">Does Not End With</option>";
		// SQLQueryString2 offers only equality, used for choice columns, and SQLQueryString3
		// offers only between (13), used for date columns; the text-field list above preselects
		// Contains (7).
		String SQLQueryString2 = "        <option value=\"\" ></option> " +
			"            <option value=\"1\" selected >=</option>";
		String SQLQueryString3 = "        <option value=\"\" ></option> " +
			"            <option value=\"13\" selected >Between</option>";


		// i becomes the real column count and is written into each form's numfields, which is how
		// the next request knows how many numbered fields to read.
		i = colmedata.getColumnCount();

		CompletesSQLQueryString = "";

		// one search field for each column
		for (temp = 1; temp <= i; temp++)
		{
			// Unlike the add and edit consoles, the search form starts at column 1 so the ID can
			// be searched too.
			Info1 = colmedata.getColumnName(temp);
			Info2 = Info1.replace('_', ' ');

			// The upper-cased type name picks the kind of search control and is also posted back
			// as dtype_n.
			CompletesSQLQueryString = colmedata.getColumnTypeName(temp).toUpperCase();
			String enumValues = colmedata.getEnumValues(temp);

			// ENUM field types list their values
			if (CompletesSQLQueryString.equals("ENUM") || CompletesSQLQueryString.equals("LIST"))
			{
				// Enum values are split on commas into options; an empty first option lets the
				// user leave the column out of the search.
				String[] mysqlArray = enumValues.split(",");

				write(out, "<p class=\"editor\" >" + Info2 + ": <select style=\"width:50px\" name=\"cond_" + temp + "\">" + SQLQueryString2 + "</select>" + "<select  style=\"width:100px\"  name=\"input_" + temp + "\" >" + "<option value=''></option>");

				for (String option : mysqlArray)
				{
					write(out,"<option value='" + option + "'>" + option + "</option>");
				}

				write(out,"</select><input  name=\"dtype_" + temp + "\" type=\"hidden\" value=\"" + CompletesSQLQueryString + "\" />" + "<input  name=\"type_" + temp + "\" type=\"hidden\" value=\"" + Info1 + "\" />" + "</p>");

			}
			else if (CompletesSQLQueryString.equals("DATE"))
			{
				write(out,"<p class=\"edit_" + temp + "\">" + Info2 + ":");

				write(out,"<select style=\"width:100px\" name=\"cond_" + temp + "\">" + SQLQueryString3 + "</select>");

				// The first date input is input_n and the second is input_n_2, the names the
				// between case reads.
				renderInput(request, response,  "input_" + temp, "-1", "");

				write(out,"<span style='margin-left:10px;margin-right:10px;'>and</span>");

				renderInput(request, response,  "input_" + temp + "_2", "-1", "");

				write(out, "" +
					"<input  name=\"dtype_" + temp + "\" type=\"hidden\" value=\"" + CompletesSQLQueryString + "\" />" +
					"<input  name=\"type_" + temp + "\" type=\"hidden\" value=\"" + Info1 + "\" />"
				);

				write(out,"</p>");

			}
			else if (CompletesSQLQueryString.equals("DATETIME"))
			{
				write(out,"<p class=\"edit_" + temp + "\">" + Info2 + ":");

				write(out,"<select style=\"width:100px\" name=\"cond_" + temp + "\">" + SQLQueryString3 + "</select>");

				renderInput(request, response,  "input_" + temp, "-1", "");

				write(out,"<span style='margin-left:10px;margin-right:10px;'>and</span>");

				renderInput(request, response,  "input_" + temp + "_2", "-1", "");

				write(out, "" +
					"<input  name=\"dtype_" + temp + "\" type=\"hidden\" value=\"" + CompletesSQLQueryString + "\" />" +
					"<input  name=\"type_" + temp + "\" type=\"hidden\" value=\"" + Info1 + "\" />"
				);

				write(out,"</p>");

			}
			else if (CompletesSQLQueryString.equals("BOOL") || CompletesSQLQueryString.equals("TINYINT"))
			{
				// Yes/no columns search with equality on 1 or 0.
				write(out, "" + "<p >" + Info2 + ":" + " <select style=\"width:50px\" name=\"cond_" + temp + "\">" + SQLQueryString2 + "</select>" + "<select style=\"width:50px\" name=\"input_" + temp + "\" >" + "<option value=''></option>" + "<option value='1'>YES</option>" + "<option value='0'>NO</option>" + "</select>" + "<input  name=\"dtype_" + temp + "\" type=\"hidden\" value=\"" + CompletesSQLQueryString + "\" />" + "<input  name=\"type_" + temp + "\" type=\"hidden\" value=\"" + Info1 + "\" />" + "</p>");

			}
			else if (CompletesSQLQueryString.equals("SMALLINT") || CompletesSQLQueryString.equals("THREESTATES"))
			{
				// Three-state columns search with equality on -1, 0 or 1, labelled NOT-YET,
				// IN-PROGRESS and COMPLETED.
				write(out, "" + "<p >" + Info2 + ":" + " <select style=\"width:50px\" name=\"cond_" + temp + "\">" + SQLQueryString2 + "</select>" + "<select style=\"width:100px\"  name=\"input_" + temp + "\" >" + "<option value=''></option>" + "<option value='-1'>NOT-YET</option>" + "<option value='0'>IN-PROGRESS</option>" + "<option value='1'>COMPLETED</option>" + "</select>" + "<input  name=\"dtype_" + temp + "\" type=\"hidden\" value=\"" + CompletesSQLQueryString + "\" />" + "<input  name=\"type_" + temp + "\" type=\"hidden\" value=\"" + Info1 + "\" />" + "</p>");

			}
			else
			{
				// Any other type gets a free text input with the full comparison list.
				write(out, "" + "<p >" + Info2 + ": <select style=\"width:100px\" name=\"cond_" + temp + "\">" + queryString + "</select>" + "<input  name=\"input_" + temp + "\" type=\"text\" />" + "<input  name=\"dtype_" + temp + "\" type=\"hidden\" value=\"" + CompletesSQLQueryString + "\" />" + "<input  name=\"type_" + temp + "\" type=\"hidden\" value=\"" + Info1 + "\" />" + "</p>");

			}
		}

		// numfields closes the search form so the getdata branch loops over the same number of
		// columns this form numbered.
		write(out, "" + "                     \n" +
			"                      <input type=\"hidden\" name=\"numfields\" value=\"" + i + "\" />\n" +
			
			"                    \n" +
					
			"                       \n" +
			
			"                        <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n" +
			
			"                      \n" +
													
			"                    </form>\n" +
			
			"                    </div>\n" +
			
			" \n");



		//##########################################################################
		// DISPLAY CONSOLE LOADED INTO THIS DIV
		//##########################################################################
	write(out, "" + "        <div class=\"clear\"></div>\n" +
			"        <div id=\"" + Scriptname + "datatarget\" class=\"datatarget\"></div>\n" +
			"    \n" +
			"    </div>\n" +
			"    \n" +
			
			"    \n" +
				
		//##########################################################################
		// RECORD ADDITION CONSOLE
		//##########################################################################
	"    <div id=\"" + Scriptname + "datasourceadd\" class=\"datasourcedivs hideonprint\" style=\"" + ((isNotEmpty(getParam(request,"action2"))) ? "" : "display:none") + "\">\n" +
			
			"        \n" +
			
			"         \n" +
										
			"                    <form   responseMode=\"2\"  method=\"post\" class=\"right\" action=\"SharedDatabase_ViewTable.php\" >\n" +
			
			"                     <input type=\"hidden\" name=\"scriptname\" value=\"" + Scriptname + "\" />\n" +
			
			"                     <input type=\"hidden\" name=\"TableID\" value=\"" + TableID + "\" />\n" +
			
			
			"                      <input type=\"hidden\" name=\"addrecord\" value=\"1\" />\n" +
			
			"                    <label>ID :<input   type=\"text\"  readonly=\"readonly\" value=\"AUTO ASSIGNED\"/></label>\n" +
			
			"                      \n" +
			
			"");


		// Info14 holds the display label, with underscores shown as spaces, for the add and edit
		// consoles.
		String Info14 = "";

		// one input for each column after the ID
		for (temp = 2; temp <= i; temp++)
		{
			Info14 = colmedata.getColumnName(temp);

			Info14 = Info14.replace('_', ' ');

			CompletesSQLQueryString = colmedata.getColumnTypeName(temp).toUpperCase();
			String enumValues = colmedata.getEnumValues(temp);

			// ENUM field types list their values
			if (CompletesSQLQueryString.equals("ENUM") || CompletesSQLQueryString.equals("LIST"))
			{
				String[] enumOptions = enumValues.split(",");

				// With no empty option, an enum field always submits one of its values.
				write(out,"<p class=\"editor\" >" + Info14 + ":" + "<select   name=\"add_input_" + temp + "\" >");

				for (String option : enumOptions)
				{
					write(out,"<option value='" + option + "'>" + option + "</option>");
				}

				write(out,"</select></p>");

			}
			else if (CompletesSQLQueryString.equals("DATE"))
			{
				write(out,"<label class=\"editor edit_" + temp + "\">" + Info14 + ":");

				// Date inputs for the add form are produced by renderInput under the add_input_n
				// name the add branch reads.
				renderInput(request, response,  "add_input_" + temp, "-1", "");

				write(out,"</label>");

			}
			else if (CompletesSQLQueryString.equals("DATETIME"))
			{
				write(out,"<p class=\"editor edit_" + temp + "\">");

				// TableName is reused here as the label for writeDateTimeField2; no query uses the
				// table name after this point.
				TableName = Info14 + ":";
				writeDateTimeField2(request, response,  "add_input_" + temp, "-1", "", TableName);

				write(out,"</p>");

			}
			else if (CompletesSQLQueryString.equals("BOOL") || CompletesSQLQueryString.equals("TINYINT"))
			{
				// No is preselected, so a yes/no field always submits 0 or 1 and is never stored
				// as NULL.
				write(out,"<p class=\"editor\" >" + Info14 + ": <input  name=\"add_input_" + temp + "\" type=\"radio\" value=\"1\"/>Yes &nbsp&nbsp&nbsp&nbsp <input  name=\"add_input_" + temp + "\" type=\"radio\" checked value=\"0\"/>No </p>");

			}
			else if (CompletesSQLQueryString.equals("SMALLINT") || CompletesSQLQueryString.equals("THREESTATES"))
			{
				// IN-PROGRESS (0) is preselected, so a three-state field always submits -1, 0 or
				// 1.
				write(out,"<p class=\"editor\" >" + Info14 + ": <input  name=\"add_input_" + temp + "\" type=\"radio\" value=\"-1\"/>NOT-YET &nbsp&nbsp&nbsp&nbsp <input  name=\"add_input_" + temp + "\" type=\"radio\" checked value=\"0\"/>IN-PROGRESS &nbsp&nbsp&nbsp&nbsp <input  name=\"add_input_" + temp + "\" type=\"radio\" value=\"1\"/>COMPLETED </p>");

			}
			else if (CompletesSQLQueryString.equals("TEXT"))
			{
				// TEXT columns get a textarea, which may be left empty and is then stored as NULL.
				write(out,"<label class=\"editor\" >" + Info14 + ": <textarea  name=\"add_input_" + temp + "\" ></textarea></label>");

			}
			else if (CompletesSQLQueryString.equals("INT") || CompletesSQLQueryString.equals("INTEGER") || CompletesSQLQueryString.equals("INTEGER UNSIGNED") || CompletesSQLQueryString.equals("REAL") || CompletesSQLQueryString.equals("DECIMAL"))
			{
				// Number types get the numeric2 class on an otherwise plain text input.
				write(out,"<label class=\"editor\" >" + Info14 + ": <input class=\"numeric2\"  name=\"add_input_" + temp + "\" type=\"text\" /></label>");

			}
			else
			{
				write(out,"<label  class=\"editor\" >" + Info14 + ": <input  name=\"add_input_" + temp + "\" type=\"text\" /></label>");

			}

		}



		// end form
		write(out, "" + "                        <input type=\"hidden\" name=\"numfields\" value=\"" + i + "\" />\n" +
			"                        <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Add\" />\n" +
			
			"                      \n" +
			
			"                    </form>\n" +
			
			"                  \n" +
									"        </div>\n" +
			"        \n" +
			"    \n" +
				
		//##########################################################################
		// RECORD EDITING CONSOLE
		//##########################################################################
			"    <div id=\"" + Scriptname + "datasourceedit\" class=\"datasourcedivs hideonprint\" style=\"display:none\">\n" +
			
			"        \n" +
			
			"         \n" +
										
			"                    <form   responseMode=\"2\" id=\"" + Scriptname + "Editorform\" resetHandler=\"" + Scriptname + "Editupdate\"  method=\"post\" class=\"right\" action=\"SharedDatabase_ViewTable.php\" >\n" +
			
			"                     <input type=\"hidden\" name=\"scriptname\" value=\"" + Scriptname + "\" />\n" +
			
			"                     <input type=\"hidden\" name=\"TableID\" value=\"" + TableID + "\" />\n" +
			
			
			"                      <input type=\"hidden\" name=\"editrecord\" value=\"1\" />\n" +
			
			"                    <label class=\"editor\">ID :<input   type=\"text\"  name=\"edit_input_0\" class=\"editcontrol\" readonly=\"readonly\" value=\"\"/></label>\n" +
					
			"");


		// one editor input for each column after the ID
		for (temp = 2; temp <= i; temp++)
		{
			// Editor controls are written in column order after edit_input_0, because the page
			// script collects them with one selector and pairs control k with cell k + 1 of the
			// clicked row; adding or reordering a control here shifts that pairing.
			Info14 = colmedata.getColumnName(temp);
			Info14 = Info14.replace('_', ' ');

			CompletesSQLQueryString = colmedata.getColumnTypeName(temp).toUpperCase();
			String enumValues = colmedata.getEnumValues(temp);

			// ENUM field types list their values
			if (CompletesSQLQueryString.equals("ENUM") || CompletesSQLQueryString.equals("LIST"))
			{
				String[] enumOptions = enumValues.split(",");

				// Each edit control carries an rv attribute kept equal to its value on change, and
				// the script copies rv back into the table row after saving.
				write(out,"<p class=\"editor\" >" + Info14 + ":" + "<select  class=\"editcontrol\" name=\"edit_input_" + temp + "\" rv=\"\"  onchange=\"$(this).attr('rv',this.value)\">");

				for (String option : enumOptions)
				{
					write(out,"<option value='" + option + "'>" + option + "</option>");
				}

				write(out,"</select></p>");

			}
			else if (CompletesSQLQueryString.equals("DATE"))
			{
				write(out,"<label class=\"editor\">" + Info14 + ":");

				// Date editors are plain inputs with the DateControl class, and that class is also
				// part of the script's selector.
				write(out,"<input class=\"editcontrol DateControl\" rv=\"\" name=\"edit_input_" + temp + "\" onchange=\"$(this).attr('rv',this.value)\" />");
				write(out,"</label>");

			}
			else if (CompletesSQLQueryString.equals("DATETIME"))
			{
				write(out,"<label class=\"editor\">" + Info14 + ":");

				TableName = "edit_input_" + temp;

				SQLQueryString2 = "-1";
				// Date-time editors are plain inputs with the DateTimeControl2 class, also matched
				// by the script's selector.
				write(out,"<input class=\"editcontrol DateTimeControl2\" rv=\"\" name=\"edit_input_" + temp + "\" onchange=\"$(this).attr('rv',this.value)\"  />");
				write(out,"</label>");

			}
			else if (CompletesSQLQueryString.equals("BOOL") || CompletesSQLQueryString.equals("TINYINT"))
			{
				// A hidden control carries the editcontrol class and rv for the yes/no pair: when
				// the script sets its value and fires change, it checks the matching radio, and
				// each radio in turn writes its value into the hidden control's rv and label.
				queryString = "" + "<p class=\"editor\" >" + Info14 + ":" + " <input id=\"" + Scriptname + "edit_input_group" + temp + "\" class=\"editcontrol\" rv=\"\"  onchange=\"if(this.value==1) $$('" + Scriptname + "edit_input_t" + temp + "').checked=true; else $$('" + Scriptname + "edit_input_f" + temp + "').checked=true;\" type=\"hidden\" />" + "<input id=\"" + Scriptname + "edit_input_t" + temp + "\" name=\"edit_input_" + temp + "\" type=\"radio\" value=\"1\" onchange=\"$('#" + Scriptname + "edit_input_group" + temp + "').attr('rv',this.value).val('Yes');\"/>Yes &nbsp&nbsp&nbsp&nbsp" + " <input id=\"" + Scriptname + "edit_input_f" + temp + "\"  name=\"edit_input_" + temp + "\" type=\"radio\" value=\"0\" onchange=\"$('#" + Scriptname + "edit_input_group" + temp + "').attr('rv',this.value).val('No');\" />No </p>";

				write(out,queryString);

			}
			else if (CompletesSQLQueryString.equals("SMALLINT") || CompletesSQLQueryString.equals("THREESTATES"))
			{
				// The three-state editor uses the same hidden-control scheme with three radios,
				// mapping -1, 0 and 1 to NOT-YET, IN-PROGRESS and COMPLETED.
				queryString = "" + "<p class=\"editor\" >" + Info14 + ":" + " <input id=\"" + Scriptname + "edit_input_group" + temp + "\" class=\"editcontrol\" rv=\"\"  onchange=\"if(this.value==-1) $$('" + Scriptname + "edit_input_s1" + temp + "').checked=true; else if(this.value==0) $$('" + Scriptname + "edit_input_s2" + temp + "').checked=true; else $$('" + Scriptname + "edit_input_s3" + temp + "').checked=true;\" type=\"hidden\" />" +
					"<input id=\"" + Scriptname + "edit_input_s1" + temp + "\" name=\"edit_input_" + temp + "\" type=\"radio\" value=\"-1\" onchange=\"$('#" + Scriptname + "edit_input_group" + temp + "').attr('rv',this.value).val('NOT-YET');\"/>NOT-YET &nbsp&nbsp&nbsp&nbsp" +
					" <input id=\"" + Scriptname + "edit_input_s2" + temp + "\"  name=\"edit_input_" + temp + "\" type=\"radio\" value=\"0\" onchange=\"$('#" + Scriptname + "edit_input_group" + temp + "').attr('rv',this.value).val('IN-PROGRESS');\"/>IN-PROGRESS" +
					" <input id=\"" + Scriptname + "edit_input_s3" + temp + "\"  name=\"edit_input_" + temp + "\" type=\"radio\" value=\"1\" onchange=\"$('#" + Scriptname + "edit_input_group" + temp + "').attr('rv',this.value).val('COMPLETED');\"/>COMPLETED" +
					" </p>";

				write(out,queryString);

			}
			else if (CompletesSQLQueryString.equals("TEXT"))
			{
				// TEXT columns get a textarea editor that keeps rv in step through onchange, like
				// the other editors.
				write(out,"<label class=\"editor\" >" + Info14 + ": <textarea class=\"editcontrol\" rv=\"\"  name=\"edit_input_" + temp + "\" onchange=\"$(this).attr('rv',this.value)\" ></textarea></label>");

			}
			else if (CompletesSQLQueryString.equals("INT") || CompletesSQLQueryString.equals("INTEGER") || CompletesSQLQueryString.equals("INTEGER UNSIGNED") || CompletesSQLQueryString.equals("REAL") || CompletesSQLQueryString.equals("DECIMAL"))
			{
				// Number editors add the numeric2 class and otherwise match the text editor.
				write(out,"<label class=\"editor\"  >" + Info14 + ": " + "<input class=\"editcontrol numeric2\" rv=\"\"  name=\"edit_input_" + temp + "\" type=\"text\" onchange=\"$(this).attr('rv',this.value)\" /></label>");

			}
			else
			{
				// Other types get a plain text editor under the edit_input_n name the edit branch
				// reads.
				write(out,"<label class=\"editor\" >" + Info14 + ": " + "<input class=\"editcontrol\" rv=\"\"  name=\"edit_input_" + temp + "\" type=\"text\" onchange=\"$(this).attr('rv',this.value)\" /></label>");

			}

		}



		// end form
		write(out, "" + "                      <input type=\"hidden\" name=\"numfields\" value=\"" + i + "\" />\n" +
			"                        <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Save Edited\" />\n" +
			
			"                      \n" +
			
			"                    </form>\n" +
			
			"                  \n" +
									"        </div>    \n" +
			
		//#####################################################################
		// record deletion confirmation console
		//#####################################################################
										"<div id=\"" + Scriptname + "datasourcedeleterecord\" class=\"datasourcedivs\" style=\"display:none\">\n" +
			"        \n" +
			
			"         \n" +
													"                    <form  id=\"" + Scriptname + "datasourcedeleterecordform\"  responseMode=\"1\"  method=\"post\" class=\"right\" action=\"SharedDatabase_ViewTable.php\" >\n" +
			
			"                     <input type=\"hidden\" name=\"scriptname\" value=\"" + Scriptname + "\" />\n" +
			
			"                     <input type=\"hidden\" name=\"TableID\" value=\"" + TableID + "\" />\n" +
			
			
			"                      <input type=\"hidden\" name=\"deleterecord\" value=\"1\" />\n" +
			
			"                      \t<h2>Delete specied record</h2>\n" +
			
			"                        <p>NOTE: this action cannot be reverted</p>\n" +
			
			"                       <label>Record: <input type=\"text\" name=\"recordid\" value=\"\" id=\"" + Scriptname + "deleterecordid\"  /></label>\n" +
			
			"                       \n" +
			
			"                   \n" +
			
			"                       \n" +
			
			"                        <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Delete Record\" />\n" +
			
			"                      \n" +
													
			"                    </form>\n" +
			
			"                  \n" +
																			"        </div>" +
																			
			"</div>" +
			"        \n" +
			"       <script>\n" +
			
			"function " + Scriptname + "cleardataview()\n" +
			"{\n" +
			
			"$('#" + Scriptname + "datatarget').empty();\n" +
			
			"}\n" +
			
			"function " + Scriptname + "Delete(obj,id)\n" +
			"{\n" +
			
			"if(!confirm('are you sure you want to delete specified record with id: '+id)) return false;\n" +
			"$(obj).parent().parent().remove();\n" +
			"$$('" + Scriptname + "deleterecordid').value=id;\n" +
			"formit('" + Scriptname + "datasourcedeleterecordform');\n" +
			
			"}\n" +
			
			"function " + Scriptname + "Edit(obj,id)\n" +
			"{\n" +
			
			"editor=$('.editor > .editcontrol,.DateTimeControl2,.DateControl',$('#" + Scriptname + "Editorform'));\n" +
			
			"tds=$(obj).parent().parent().children();\n" +
			"tdslen=tds.length;\n" +
			"for (ii=0;ii<tdslen;ii++)\n" +
			"{\n" +
			
			"$(editor[ii]).attr('rv',$(tds[ii+1]).attr('rv')).val($(tds[ii+1]).attr('rv')).change();\n" +
			"}\n" +
			"$('.datasourcedivs',$('#" + Scriptname + "datasourceholder')).hide(); $('#" + Scriptname + "datasourceedit').show();\n" +
			
			"}\n" +
			
			"function " + Scriptname + "Editupdate()\n" +
			"{\n" +
			"//update the display table row with the new data\n" +
			"editor=$('.editor > .editcontrol,.DateTimeControl2,.DateControl',$('#" + Scriptname + "Editorform'));\n" +
			
			"id=$(editor[0]).val();\n" +
			
			"//alert(id);\n" +
			"tds=$('tr.'+id,$('#" + Scriptname + "datatarget')).eq(0).children();\n" +
			
			"tdslen=tds.length;\n" +
			"for (ii=1;ii<tdslen;ii++)\n" +
			"{\n" +
			
			"//alert($(editor[ii-1]).val());\n" +						
			"$(tds[ii]).text($(editor[ii-1]).val()).attr('rv',$(editor[ii-1]).attr('rv'));\n" +
			"}\n" +
			"//show the table\n" +
			
			"$('.datasourcedivs',$('#" + Scriptname + "datasourceholder')).hide(); $('#" + Scriptname + "datasourceview').show();\n" +
			
			"}\n" +
											
			"</script> " +

	"");

		// The footer follows the script block, whose Delete function removes the row from the
		// display, copies its ID into the delete form's recordid field and submits it, while
		// Editupdate copies the editor values back into the row whose class equals the saved ID.
		renderFooter(request, response, context, dbConn);
	}

	// Escapes a value for a single-quoted SQL literal: backslashes are doubled first so the \0
	// written afterwards is not doubled again, quotes are doubled, and NUL becomes \0, so
	// O'Brien\x becomes O''Brien\\x. A null input gives null back.
	private static String escapeSqlString(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''").replace("\0", "\\0");
	}

	// Doubles backticks so a name can sit between backtick quotes, turning a`b into a``b; null is
	// passed through as null.
	private static String escapeSqlIdentifier(String name) {
		if (name == null) {
			return null;
		}
		return name.replace("`", "``");
	}

	// Returns the short description string that the servlet reports about itself.
	@Override
	public String getServletInfo() {
		return "Servlet/Page SharedDatabase_ViewTable";
	}

}
