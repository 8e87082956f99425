/*
 * Shows an admin form for one currency record and, when the form posts back with "save", inserts
 * or updates that record before drawing the form again. An "add" parameter selects insert mode;
 * otherwise the posted ID picks the row to update. After any save, the ID is read from the request
 * again, and if it is non-empty and the row exists, the stored columns replace the posted values
 * in the form. Output follows a fixed order of base-class writers: header, session and access
 * checks, menu, heading, bars, form start, fields, footer.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_Sett_CurrencyEdit", urlPatterns = { "/Admin_Sett_CurrencyEdit", "/Admin_Sett_CurrencyEdit.jsp",
    "/Admin_Sett_CurrencyEdit.php" })
public class CurrencyEditServlet extends BaseServlet {

    @Override
    @lombok.SneakyThrows
    public void processRequest(final HttpServletRequest request, final HttpServletResponse response,
	    final DatabaseConnection dbc, final UserSession usession) {
	String query = "";
	final String idp = generateId(request);

	final PrintWriter out = response.getWriter();

	writeHeader(request, response);
	checkSession(request, response, usession, dbc);
	// Access code "77" is checked with the flag true, and together with checkSession this runs
	// before the save branch reads any parameter or writes anything.
	checkAccess(request, response, usession, dbc, "77", true);
	boolean add = false;
	// The hidden "add" input written into the form sends this flag back, so a post from an add
	// form stays in insert mode.
	if (isSet(getParameter(request, "add"))) {
	    add = true;
	}

	String id = "";
	String Name = "";
	String Word = "";
	String HtmlEntity = "";
	String Country = "";
	String ToGCRate = "";
	// Only a request carrying a "save" value writes to the database; any other request just shows
	// the form.
	if (isSet(getParameterValue(request, "save"))) {
	    try {
		preProcess(request, response);

		id = getParam(request, "ID");
		Name = getParam(request, "Name");
		Word = getParam(request, "Word");
		HtmlEntity = getParam(request, "HtmlEntity");
		Country = getParam(request, "Country");
		ToGCRate = getParam(request, "ToGCRate");

		// Both statements use the MySQL "insert ... set" / "update ... set" form, so one column
		// list serves either mode.
		if (add) {
		    query = "insert into `currency`  set";
		} else {
		    query = "update `currency`  set";
		}

		// Each value goes through escapeSql before it is quoted, e.g. Name O'Neil becomes
		// 'O''Neil'.
		query = query + "`Name`='" + escapeSql(Name) + "' ";
		query = query + ",`Word`='" + escapeSql(Word) + "' ";
		query = query + ",`HtmlEntity`='" + escapeSql(HtmlEntity) + "' ";
		query = query + ",`Country`='" + escapeSql(Country) + "' ";
		query = query + ",`ToGCRate`='" + escapeSql(ToGCRate) + "' ";
		// Only an update gets a where clause; an insert takes its new ID from the connection
		// afterwards.
		if (!add) {
		    query = query + " where `ID`='" + escapeSql(id) + "' ";
		}
		dbc.executeUpdate(query);
		if (add) {
		    // Concatenating with "" turns the generated key into the string used in the log entry
		    // and the message.
		    id = dbc.getLastInsertId() + "";
		}

		logAction(request, usession, dbc, ((add) ? "Registered" : "Updated") + " Currency Record with ID:" + id);
		usession.setSuccessMessage("Specified " + " Currency Record with ID:" + id + ((add) ? "Saved" : " Updated"));

	    } catch (final Exception ex) {
		// Any failure in preProcess, the parameter reads or the statement becomes the session's
		// error message instead of leaving the method.
		usession.setErrorMessage(ex.getMessage());

	    }
	    // Writes whichever success or error message the save branch set.
	    flushMessages(out, usession, dbc, null);
	}
	// This replaces the insert ID computed above; in add mode with a blank ID field, no row is
	// loaded and the form keeps the posted values.
	id = getOptionalParam(request, "ID");
	// Initialization
	if (id != null && !id.isEmpty()) {
	    final QueryResult result = dbc.executeQuery("SELECT * FROM `currency` where  `ID`='" + escapeSql(id) + "'");
	    // If no row matches, the fields keep their posted or empty values.
	    if (result.next()) {
		Name = result.getString("Name");
		Word = result.getString("Word");
		HtmlEntity = result.getString("HtmlEntity");
		Country = result.getString("Country");
		ToGCRate = result.getString("ToGCRate");
	    }
	    result.close();
	}
	writeMenu(request, response, usession, dbc);
	writeHtml(out,
		" <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin"
			+ ":::</span>" + ((add) ? "Register"
				: "Edit")
			+ "  Currency and Convertion Rate</h1>\n");
	writeTopBar(request, response, usession);
	writeSidebar(request, response, usession);
	writeHtml(out, " <form method=\"post\" responseMode=\"1\" style=\"text-align:right\"" + " action=\""
		+ "Admin_Sett_CurrencyEdit" + ".jsp\" >\n");
	writeFooterStart(request, response);

	// The ID input is escaped and readonly; the Name input's onblur copies the typed code into the
	// idp-prefixed span, so the rate line reads e.g. "1 NGN = 0.5 <session currency>".
	writeHtml(out, "" + ((add) ? "<input type='hidden' name='add' value='1'/>" : "") + " <label class=\"hide\">ID:  \n"
		+ "              <input name=\"ID\"  type=\"text\"  value=\"" + escapeXml(id) + "\"   readonly=\"readonly\"/>\n"
		+ " </label>\n" + "              <label>ISO-Name(e.g NGN):  \n"
		+ "                  <input name=\"Name\" class='valid'  type=\"text\" size=\"4\" value=\"" + (Name)
		+ "\"  maxlength=\"3\" onblur=\"$('#" + (idp) + "Curname').text(this.value)\"/>\n"
		+ "              </label>\n" + "              <label>Word( eg Naira):  \n"
		+ "                  <input name=\"Word\" class='valid'  type=\"text\"  value=\"" + (Word) + "\"  />\n"
		+ "              </label>\n" + "              <label>Symbol( eg N):  \n"
		+ "                  <input name=\"HtmlEntity\" class='valid'  type=\"text\"  value=\"" + (HtmlEntity) + "\"  />\n"
		+ "              </label>\n" + "              <label>Country/Territory( eg Nigeria):  \n"
		+ "                  <input name=\"Country\" class='valid'  type=\"text\"  value=\"" + (Country) + "\"  />\n"
		+ "              </label>\n" + "              <label>Conversion Rate:  \n"
		+ "                1  <span id=\"" + (idp) + "Curname\">" + (Name) + "</span> = <input name=\"ToGCRate\" class='valid'  type=\"text\"  value=\"" + (ToGCRate)
		+ "\"  />  " + usession.getCurrencyName() + "\n"
		+ "              </label>\n" + "                <div class=\"center\"  >\n"
		+ "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n"
		+ "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
		+ "                </div>\n" + "            </form>\n");
	writeFooter(request, response, usession, dbc);

    }

    // Backslashes are doubled and then single quotes are doubled, e.g. a\'b becomes a\\''b; a null
    // input returns null, which string concatenation writes as the text null.
    protected String escapeSql(final String value) {
	if (value == null) {
	    return null;
	}
	return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
	return "Servlet/Page Admin_Sett_CurrencyEdit";
    }
}
