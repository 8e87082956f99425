/*
 * Shows one expense record as an HTML detail table. When the request carries a true save2
 * parameter, it first applies an approve or cancel decision to that record. Both the save and the
 * display load the row through SqlBuilder.expensesQuery, using a condition map that holds the ID
 * and, without right "244", the current user's ID. The update runs only if access code "200"
 * passes and the row is still pending (Approved 0). It runs inside a transaction that can also
 * adjust the daily balance, and any exception becomes a session error while the page still
 * renders. The approval section, including the submit form, appears only when expense
 * auto-approval is off.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_ExpenseViewDetails",
	urlPatterns =
	{
		"/Fin_ExpenseViewDetails",
		"/Fin_ExpenseViewDetails.jsp",
		"/Fin_ExpenseViewDetails.php"
	}

)

public class ExpenseDetailsServlet extends BaseServlet
{

	// The save runs before writeHeader so that the messages and errors it adds are printed by
	// printMessages and printErrors in this same response.
	@Override
	public void processPage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session)
		throws ServletException, IOException
	{
		String prefix = "";
		scriptPrefix(request);
		PrintWriter out = response.getWriter();
		prepareResponse(request, response);
		initSession(request, response, session, db) ;
		// check if the user is permitted for this action
		checkPermission(request, response, session, db, "11", true);

		// approval form was submitted
		if (isTrue(param(request, "save2")))
		{
			try
			{
				prepareSave(request, response);

				String ID = formParam(request, "ID");
				String Comment = formParam(request, "Comment");
				// Type holds the select value from the form rendered below, "1" to approve or "-1"
				// to cancel; a non-numeric value makes the parse below throw, and the catch
				// reports it.
				String Approved = formParam(request, "Type");
				Map<String, String> condmap = new HashMap<String, String>();
				condmap.put("ID", ID);
				// Without right "244" the lookup matches only rows whose UserID is the current
				// user, so another user's expense yields no row.
				if (!session.hasRight("244"))
					condmap.put("UserID", session.userId() + "");
				// Unless access code "35" passes, the save lookup is also limited to the session's
				// location.
				if (!checkAnyAccessCode(request, response, session, db, "35", false))
					condmap.put("LocationID", session.locationId() + "");
				QueryResult qr = db.query("SELECT " + SqlBuilder.expensesQuery(session.getSetting("ExpenseEditLimit"), condmap));

				qr.next();
				if (checkAnyAccessCode(request, response, session, db, "200", false))
				{
					// Only pending rows change, so resubmitting the form for an already approved
					// or cancelled expense updates nothing and adds no message.
					if (qr.getInt("Approved") == 0)
					{

						// begin and commitOrRollback bracket the status update and the balance
						// adjustment so both are applied together.
						db.begin();

						// The value is trimmed before parsing, so " -1 " becomes -1.
						int approvedValue = Integer.parseInt(Approved.trim());
						// The WHERE clause uses the ID read back from the query result rather than
						// the form, so only a row that passed the condition map is updated; LIMIT
						// 1 caps it at one row.
						db.execute("UPDATE `expensies` SET `Approved` = '" + approvedValue + "' ,"
								+ "`DateApproved` = NOW( ) ,"
								+ "`ApprovedBy` = '" + session.userId() + "',"
								+ "`Comment` = '" + escapeSqlString(Comment) + "' "
								+ " where `expensies`.`ID` ='"
								+ qr.getString("ID") + "' LIMIT 1 ");
						// When the session allows it, the daily balance is adjusted with direction
						// -1 using the expense's amount, currency and date, but at the session's
						// location rather than the expense's.
						if (session.isBBFBCDAllowed())
							updateDailyBalance(request, response, db, session, -1
									, qr.getDecimal("Amount")
									, qr.getInt("Currency")
									, qr.getString("DateTime")
									, session.locationId()
							);
						// A failed commit is reported, but execution continues, so the activity
						// log and the user message below are still written.
						if (!db.commitOrRollback())
						{
							reportError(db.getLastError());
						}

						logActivity(request, session, db, "Approved Expense with ID:" + ID);
						// The wording is chosen by comparing the raw, untrimmed Type to "1"; any
						// other value gets the cancellation text.
						session.addMessage("Expense with id:" + ID + " " + (isEqual(Approved, "1") ? "Approved" : "Cancled"));

					}
				}
				qr.close();


			}
			catch (Exception ex)
			{

				// Any exception, such as a parse or database failure, becomes a session error; the
				// page then renders normally with that error shown.
				session.addError(ex.getMessage());
			}
		}
		writeHeader(request, response, session, db);
		write(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span> View Selected Expense Details</h1>\n");
		printMessages(request, response, session);
		printErrors(request, response, session);


		// The display reads ID from the query string, while the save reads the posted form field.
		String ID = queryParam(request, "ID");

		// The display lookup applies only the user restriction, not the location restriction used
		// for saving, so a record can be viewable here while the save lookup finds nothing.
		Map<String, String> condmap = new HashMap<String, String>();
		condmap.put("ID", ID);
		if (!session.hasRight("244"))
			condmap.put("UserID", session.userId() + "");

		QueryResult qr = db.query("SELECT " + SqlBuilder.expensesQuery(session.getSetting("ExpenseEditLimit"), condmap));
		qr.next();

		boolean autoApproved = session.getExpenseAutoApproved() == 1;
		write(out, " <table class=\"oddeven\" >\n"
				+ " \n"
				+ "\n"
				+ "\n"
				+ "        \t\n"
				+ "                \n"
				+ "                <tr >\n"
				+ "                    <td>Expense ID:</td>\n"
				+ "                    <td><span class=\"username\">   "
				+ qr.getString("ID") + "  </span>");
		// The Edit link needs all four conditions: the row is editable, the current user
		// registered it, auto-approval is off, and it is still pending. For example, an approved
		// editable expense of one's own shows only Cancel/Revert.
		if (qr.getInt("Editable") == 1 && qr.getInt("UserID") == session.userId() && !autoApproved && qr.getInt("Approved") == 0)
		{
			write(out, " <a href=\"Fin_ExpensesEdit.jsp?ID=" + qr.getString("ID") + "\">    Edit Expense data</a>");
		}
		// Cancel/Revert needs only Editable; its onclick hands the link to loadChild and returns
		// false to stop normal navigation.
		if (qr.getInt("Editable") == 1) write(out, " <a href=\"Fin_ExpenseTransRevert.jsp?ID=" + qr.getString("ID") + "\" onclick=\"loadChild(this); return false\">Cancel/Revert</a>");
		// FundFrom 0 prints CASH, and any other value prints BANK.
		write(out, ""
				+ "                        </td>\n"
				+ "                  </tr>    \n"
				+ "              \n"
				+ "                <tr  >\n"
				+ "                <td>Amount:  </td>\n"
				+ "                <td><span class=\"username\">   " + session.getCurrencySymbol(qr.getInt("Currency")) + " " + formatNumber(qr.getDecimal("Amount"), 2) + "  </span></td>\n"
				+ "                </tr>\n"
				+ "                <tr  >\n"
				+ "                <td>Source of fund:</td>\n"
				+ "                <td> <span class=\"username\">" + (qr.getInt("FundFrom") == 0 ? "CASH" : "BANK") + "</span></td>\n"
				+ "              </tr>    \n"
				+ " \t\t\t       \n"
				+ "                <tr  >\n"
				+ "                <td>Date of Expense:</td>\n"
				+ "                <td> <span class=\"username\">   " + qr.getString("DateTime") + " </span></td>\n"
				+ "              </tr>    \n"
				+ "                \n"
				+ "                 <tr  >\n"
				+ "                <td>Date/Time Registered:</td>\n"
				+ "                <td> <span class=\"username\">   " + qr.getString("DateTimeRegistered") + " " + qr.getString("DateTimeRegistered_") + "  </span>\n"
				+ "                </td>\n"
				+ "              </tr>     \n"
				+ "\t\t\t     \n"
				+ "    \n"
				+ "      <tr  >\n"
				+ "        <td>Location ID:\n"
				+ "        </td>\n"
				+ "        <td>\n"
				+ "         <span class=\"username\" >  " + qr.getString("OfficeLocation") + " </span>   \n"
				+ "        </td>\n"
				+ "      </tr>\n"
				+ "\n"
				+ "                   \n"
				+ "              <tr  >\n"
				+ "            <td>Category:\n"
				+ "            </td><td> <span class=\"username\">   " + qr.getString("Category") + "  </span>\n"
				+ "            <td>\n"
				+ "            </td>\n"
				+ "            </tr>     \n"
				+ "           \n"
				+ "             <tr  >\n"
				+ "                <td>SubCategory:\n"
				+ "                </td>\n"
				+ "                <td><span class=\"username\">   " + qr.getString("SubCategory") + "  </span>\n"
				+ "                </td>\n"
				+ "              </tr>\n"
				+ "                   \n"
				+ "  \n"
				+ "     \t      \n"
				+ "                <tr  >\n"
				+ "                <td>Registered By:\n"
				+ "                </td>\n"
				+ "                <td><span class=\"username\" > \n");

		// The staff name is XML-escaped, and the numeric user ID is printed as returned.
		write(out, qr.getString("UserID") + "::" + escapeXml(session.getStaffName(qr.getInt("UserID"))));
		write(out, "  </span> \n"
				+ "                </td>\n"
				+ "              </tr>\n"
				+ "                <tr  >\n"
				+ "                <td>Beneficiary:\n"
				+ "                </td>\n"
				+ "                <td><span>   " + qr.getString("Beneficiary") + "  </span>\n"
				+ "                </td>\n"
				+ "              </tr>\n"
				+ "           \n"
				+ "                <tr  >\n"
				+ "                <td>Purpose:\n"
				+ "                </td>\n"
				+ "                <td><span>   " + qr.getString("Purpose") + "  </span>\n"
				+ "                </td>\n"
				+ "              </tr>\n"
		);

		// With auto-approval on (anything but 0), the table ends after Purpose and no approval
		// rows or form are written.
		if (session.getExpenseAutoApproved() == 0)
		{

			write(out, "                <tr  ><td>Approval Status:</td> <td>\n");
			// Approved 1 shows the approved icon, -1 the cancelled icon, and any other value the
			// pending icon.
			if (qr.getInt("Approved") == 1)
			{
				write(out, "<img  title=\"Approved\" src=\"res/images/yes.gif\" alt=\"Approved\" />");
			}
			else if (qr.getInt("Approved") == -1)
			{
				write(out, "<img title=\"Cancled\" src=\"res/images/no.gif\" alt=\"Cancled\" />");
			}
			else
			{
				write(out, " <img title=\"Pending\" src=\"res/images/pending.png\" alt=\"Pending\" />");
			}
			write(out, "\t\t</td> </tr>\n"
					+ "                <tr  ><td>ApprovedBy:</td> <td>\n");
			// When ApprovedBy is 0 or negative, the cell is left empty.
			if (qr.getInt("ApprovedBy") > 0)
			{

				write(out, qr.getString("ApprovedBy") + "::" + escapeXml(session.getStaffName(qr.getInt("ApprovedBy"))));
			}
			write(out, "</td> </tr>\n"
					+ "                <tr  ><td>\n");
			// A pending row gets an empty label cell, but formatDate of DateApproved is still
			// printed beside it.
			if (qr.getInt("Approved") == -1)
			{

				write(out, "Date Canceled:");
			}
			else if (qr.getInt("Approved") == 1)
			{

				write(out, "Date Approved:");
			}
			write(out, ""
					+ "                    \n               </td> <td>" + (formatDate(qr.getString("DateApproved"))) + "</td> </tr>\n"
					+ "                <tr  ><td>Comment:</td><td> \n");

			// The same access code "200" that gates the save decides whether a pending row offers
			// the approval form.
			if (checkAnyAccessCode(request, response, session, db, "200", false, false))
			{
				// The form posts to the current URL with hidden ID and save2=1, which drives the
				// save branch at the top of processPage.
				if (qr.getInt("Approved") == 0)
					write(out, "\t<form action=\"\" class=\"" + (session.sdiInterface ? "noformitevent" : "") + "\"  method=\"post\" "
							+ "dataType=\"html\" submitStatus=\"0\">\n"
							+ "                            \t<input name=\"ID\" type=\"hidden\" value=\"" + qr.getString("ID") + "\" />\n"
							+ "                                <input name=\"save2\" type=\"hidden\" value=\"1\" />\n"
							+ "                              \n"
							+ "                                <label>Approve/Cancel\n"
							+ "                                <select name=\"Type\">\n"
							+ "                                <option value=\"1\">Approve</option>\n"
							+ "                                <option value=\"-1\">Cancel</option>\n"
							+ "                                </select></label>\n"
							+ "                                \n"
							+ "                            <label>Write your Comment(Max. 150 Chars.)</label>\n"
							+ "                            <label>\n"
							+ "                            <textarea  maxlength=\"150\" name=\"Comment\" cols=\"30\" rows=\"3\"></textarea> </label>\n"
							+ "                           <label> <input name=\"\" class=\"Button\" type=\"submit\" value=\"Submit\" /></label>\n"
							+ "                            \n"
							+ "                            </form>\n"
							+ "                            \n"
							+ "\t\t   \n"
					);
				else
					write(out, qr.getString("Comment"));
			}
			else
			{
				write(out, qr.getString("Comment"));
			}
			write(out, ""
					+ "\t</td> </tr>\n");
		}



		write(out, "            </table> \n");


		qr.close();


		writeFooter(request, response, session, db);
		return;
	}//end processPage()

	/** Escapes a value for use inside a single-quoted SQL string literal. */
	private static String escapeSqlString(String value)
	{
		// String.valueOf turns a null argument into the text "null", so a missing Comment is
		// stored as that word.
		String s = String.valueOf(value);
		// The 16 extra characters leave room for escape sequences before the builder has to grow.
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				// A backslash is doubled; for example O'Brien\ becomes O''Brien\\ once the quote
				// rule below also applies.
				case '\\': sb.append("\\\\"); break;
				// A single quote is doubled so it stays inside the quoted literal.
				case '\'': sb.append("''"); break;
				// NUL and the Ctrl-Z character (next line) are written as the backslash escapes \0
				// and \Z.
				case '\0': sb.append("\\0"); break;
				case '\u001a': sb.append("\\Z"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Returns a short description of the servlet.
	 * @return a String containing servlet description
	 */
	@Override
	public String getServletInfo()
	{
		return "Servlet/Page Fin_ExpenseViewDetails";
	}
}
