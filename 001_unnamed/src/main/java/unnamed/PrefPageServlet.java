/*
 * Lets an admin view and change company-wide preference flags stored in companypref. On a post
 * carrying "save", each field is read and blanks become defaults; an update is then built and run,
 * the settings are reloaded into the session, and every other session row is deleted, which logs
 * other users out. The page then draws a checkbox form from the first companypref row.
 * Synchronization, online backup, demo database, forced SSL and backup frequency are written and
 * shown only when isWebApp is false.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_Sett_Pref", urlPatterns = { "/Admin_Sett_Pref", "/Admin_Sett_Pref.jsp", "/Admin_Sett_Pref.php" })
public class PrefPageServlet extends BaseServlet {

    @Override
    @lombok.SneakyThrows
    public void processRequest(final HttpServletRequest request, final HttpServletResponse response, final DatabaseConnection dbc,
	    final UserSession usession) {
	String query = "";
	final String idp = generateId(request);

	final PrintWriter out = response.getWriter();

	writeHeader(request, response);
	checkSession(request, response, usession, dbc);
	checkAccess(request, response, usession, dbc, "179", true);

	if (isSet(getParameterValue(request, "save"))) {
	    try {
		preProcess(request, response);

		// An unchecked checkbox is not posted, so an empty value means off and is stored as "0";
		// the same rule applies to each flag below.
		String MultiOfficeLocation = getParam(request, "MultiOfficeLocation");
		if (isEmpty(MultiOfficeLocation)) {
		    MultiOfficeLocation = "0";
		}

		String MultiCurrency = getParam(request, "MultiCurrency");
		if (isEmpty(MultiCurrency)) {
		    MultiCurrency = "0";
		}

		String AllowBBFBCD = getParam(request, "AllowBBFBCD");
		if (isEmpty(AllowBBFBCD)) {
		    AllowBBFBCD = "0";
		}

		String PayrollMode = getParam(request, "PayrollMode");
		if (isEmpty(PayrollMode)) {
		    PayrollMode = "0";
		}

		String CanUseDemoDB = getParam(request, "CanUseDemoDB");
		if (isEmpty(CanUseDemoDB)) {
		    CanUseDemoDB = "0";
		}

		String forcessl = getParam(request, "forcessl");
		if (isEmpty(forcessl)) {
		    forcessl = "0";
		}

		// A blank backup frequency defaults to 120 minutes; the form itself offers 30 to 720 in
		// steps of 30.
		String BackupFrequency = getParam(request, "BackupFrequency");
		if (isEmpty(BackupFrequency)) {
		    BackupFrequency = "120";
		}

		// A blank timeout defaults to 30 minutes; the form input allows 5 to 45 in steps of 5.
		String SessionTimeOut = getParam(request, "SessionTimeOut");
		if (isEmpty(SessionTimeOut)) {
		    SessionTimeOut = "30";
		}

		String TimeRestrictedAccess = getParam(request, "TimeRestrictedAccess");
		if (isEmpty(TimeRestrictedAccess)) {
		    TimeRestrictedAccess = "0";
		}

		String UsersAttachedToWareHouse = getParam(request, "UsersAttachedToWareHouse");
		if (isEmpty(UsersAttachedToWareHouse)) {
		    UsersAttachedToWareHouse = "0";
		}

		String SupplierAttachedToLocation = getParam(request, "SupplierAttachedToLocation");
		if (isEmpty(SupplierAttachedToLocation)) {
		    SupplierAttachedToLocation = "0";
		}

		String CustomerAttachedToLocation = getParam(request, "CustomerAttachedToLocation");
		if (isEmpty(CustomerAttachedToLocation)) {
		    CustomerAttachedToLocation = "0";
		}

		String UseProductsAttributes = getParam(request, "UseProductsAttributes");
		if (isEmpty(UseProductsAttributes)) {
		    UseProductsAttributes = "0";
		}

		String SMSScheduleEnabled = getParam(request, "SMSScheduleEnabled");
		if (isEmpty(SMSScheduleEnabled)) {
		    SMSScheduleEnabled = "0";
		}

		// In web-app mode these two stay "0" and are also left out of the update.
		String DoAutoOnlineSynch = "0";
		String DoAutoOnlineBackup = "0";

		if (!isWebApp) {
		    DoAutoOnlineSynch = getParam(request, "DoAutoOnlineSynch");
		    if (isEmpty(DoAutoOnlineSynch)) {
			DoAutoOnlineSynch = "0";
		    }

		    DoAutoOnlineBackup = getParam(request, "DoAutoOnlineBackup");
		    if (isEmpty(DoAutoOnlineBackup)) {
			DoAutoOnlineBackup = "0";
		    }
		}

		// The prefix is kept apart so the emptiness checks below look only at the assignment list.
		final String updatePrefix = "update `companypref`  set";
		query = " `MultiOfficeLocation`= '" + escapeSql(MultiOfficeLocation) + "',";
		query = query + " `MultiCurrency`= '" + escapeSql(MultiCurrency) + "',";
		if (!isWebApp) {
		    query = query + " `DoAutoOnlineSynch`= '" + escapeSql(DoAutoOnlineSynch) + "',";
		    query = query + " `DoAutoOnlineBackup`= '" + escapeSql(DoAutoOnlineBackup) + "',";
		}
		query = query + " `AllowBBFBCD`= '" + escapeSql(AllowBBFBCD) + "',";
		query = query + " `PayrollMode`= '" + escapeSql(PayrollMode) + "',";
		if (!isWebApp) {
		    query = query + " `CanUseDemoDB`= '" + escapeSql(CanUseDemoDB) + "',";
		    query = query + " `forcessl`= '" + escapeSql(forcessl) + "',";
		    query = query + " `BackupFrequency`= '" + escapeSql(BackupFrequency) + "',";
		}
		query = query + " `SessionTimeOut`= '" + escapeSql(SessionTimeOut) + "',";
		query = query + " `TimeRestrictedAccess`= '" + escapeSql(TimeRestrictedAccess) + "',";
		query = query + " `SMSScheduleEnabled`= '" + escapeSql(SMSScheduleEnabled) + "',";
		query = query + " `UsersAttachedToWareHouse`= '" + escapeSql(UsersAttachedToWareHouse) + "',";
		query = query + " `SupplierAttachedToLocation`= '" + escapeSql(SupplierAttachedToLocation) + "',";
		query = query + " `CustomerAttachedToLocation`= '" + escapeSql(CustomerAttachedToLocation) + "',";
		query = query + " `UseProductsAttributes`= '" + escapeSql(UseProductsAttributes) + "',";
		// Every assignment ends with a comma, and trimTrailing drops the last one, e.g. "...
		// `UseProductsAttributes`= '1'," ends as "'1'".
		if (hasValue(query)) {
		    query = trimTrailing(query, ',');
		}

		if (hasValue(query)) {
		    // The update has no where clause, so every companypref row receives these values.
		    dbc.executeUpdate(updatePrefix + " " + query + " ");
		}
		// Picks the row whose ConfigID equals the session's location, or else row 1, because the
		// higher ConfigID sorts first; e.g. location 3 with its own row loads row 3, and without
		// one loads row 1.
		final QueryResult result = dbc.executeQuery(" select * from  `companypref` where `ConfigID`=" + usession.getLocationId()
			+ " OR `ConfigID`=1 order by `ConfigID` desc limit 1");
		// Moves onto the chosen row before loadSettings reads from it.
		result.next();
		usession.loadSettings(result);
		result.close();
		logAction(request, usession, dbc, "Edited General " + usession.getCompanyName() + " Preference");
		usession.setSuccessMessage(
			"General " + usession.getCompanyName()
				+ " Preferences successfully Saved <br/>");
		// Deletes every session row except the current one, so all other logged-in users must sign
		// in again; the confirm prompt in the form warns about this.
		dbc.executeUpdate("delete from  `session`  where  `SessionID`!='" + escapeSql(getSessionId(request)) + "'  ");
	    } catch (final Exception ex) {
		// Because the session delete comes last, a failure at any earlier step leaves other users
		// logged in and shows only the error message.
		usession.setErrorMessage(ex.getMessage());

	    }
	    flushMessages(out, usession, dbc, null);
	}

	// The form is filled from the first companypref row with no ordering, which need not be the
	// location row loaded into the session.
	final QueryResult result = dbc.executeQuery("SELECT * FROM `companypref`  limit 1");
	result.next();
	writeMenu(request, response, usession, dbc);
	writeHtml(out,
		" <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin" + ":::</span>Edit General " + usession.getCompanyName()
			+ " Preferences</h1>\n");
	writeTopBar(request, response, usession);
	writeSidebar(request, response, usession);
	// The form's validator attribute names config_edit_confirm, so cancelling the confirm dialog
	// stops the submit.
	writeHtml(out, "<script> function config_edit_confirm(){"
		+ "return confirm('Should changes be saved? This will logout all logged-in " + usession.getUserLabel() + " except you');}</script>"
		+ "                  <form method=\"post\" validator=\"config_edit_confirm\" responseMode=\"1\" style=\"text-align:right\""
		+ " action=\"Admin_Sett_Pref.jsp\"   >\n");
	writeFooterStart(request, response);
	// sel is reset before each checkbox so one checked state does not carry over to the next; a
	// stored 1 means checked, and any other value means unchecked.
	String sel = "";
	if (result.getInt("MultiOfficeLocation") == 1) {
	    sel = "checked=\"checked\"";
	}
	writeHtml(out, "\n        <p><br/> Allow Multi-" + usession.getOfficeLabel()
		+ " System(check to enable):<input name=\"MultiOfficeLocation\" type=\"checkbox\"    value=\"1\" " + (sel) + " /> \n"
		+ " </p>\n");
	sel = "";
	if (result.getInt("MultiCurrency") == 1) {
	    sel = "checked=\"checked\"";
	}
	writeHtml(out, "\n        <p><br/> Allow Multi-Currency System(check to enable):<input name=\"MultiCurrency\" type=\"checkbox\"    value=\"1\" "
		+ (sel) + " /> \n" + " </p>\n");
	sel = "";
	if (result.getInt("PayrollMode") == 1) {
	    sel = "checked=\"checked\"";
	}
	writeHtml(out, "\n        <p><br/>Payroll Items are attached to " + usession.getStaffLabel()
		+ " directly (check to enable):<input name=\"PayrollMode\" type=\"checkbox\"    value=\"1\" " + (sel) + " /> \n"
		+ " </p>\n");
	sel = "";
	if (result.getInt("AllowBBFBCD") == 1) {
	    sel = "checked=\"checked\"";
	}
	writeHtml(out,
		"\n        <p><br/>Allow Calculations of daily cash balance-brought-forward (check to enable):<input name=\"AllowBBFBCD\" type=\"checkbox\"    value=\"1\" "
			+ (sel) + " /> \n" + " </p>\n");
	sel = "";
	if (result.getInt("SupplierAttachedToLocation") == 1) {
	    sel = "checked=\"checked\"";
	}
	writeHtml(out, "\n        <p><br/> " + usession.getSupplierLabel() + "(s) are  attached to specific " + usession.getOfficeLabel()
		+ " (check to enable):<input name=\"SupplierAttachedToLocation\" type=\"checkbox\"    value=\"1\" " + (sel) + " /> \n"
		+ " </p>\n");
	sel = "";
	if (result.getInt("CustomerAttachedToLocation") == 1) {
	    sel = "checked=\"checked\"";
	}
	writeHtml(out, "\n        <p><br/> " + usession.getCustomerLabel() + "(s) are  attached to specific " + usession.getOfficeLabel()
		+ " (check to enable):<input name=\"CustomerAttachedToLocation\" type=\"checkbox\"    value=\"1\" " + (sel) + " /> \n"
		+ " </p>\n");

	// This option appears only when the warehouses table has at least one row; when it is hidden,
	// nothing is posted for it and the save stores "0".
	if (dbc.countRows(dbc.executeQuery("select `ID` from `warehouses`")) > 0) {
	    sel = "";
	    if (result.getInt("UsersAttachedToWareHouse") == 1) {
		sel = "checked=\"checked\"";
	    }
	    writeHtml(out, "\n        <p><br/> " + usession.getUserLabel() + "(s) can be attached to specific " + usession.getWarehouseLabel()
		    + "(s) (check to enable):<input name=\"UsersAttachedToWareHouse\" type=\"checkbox\"    value=\"1\" " + (sel) + " /> \n"
		    + " </p>\n");
	}

	sel = "";
	if (result.getInt("UseProductsAttributes") == 1) {
	    sel = "checked=\"checked\"";
	}
	writeHtml(out, "\n        <p><br/> Use the additional products/" + usession.getServiceLabel()
		+ " attributes (check to enable):<input name=\"UseProductsAttributes\" type=\"checkbox\"    value=\"1\" " + (sel) + " /> \n"
		+ " </p>\n");

	sel = "";
	if (result.getInt("SMSScheduleEnabled") == 1) {
	    sel = "checked=\"checked\"";
	}
	writeHtml(out,
		"\n                  <p><br/> Allow Scheduling of SMS(check to enable):<input name=\"SMSScheduleEnabled\" type=\"checkbox\"    value=\"1\" "
			+ (sel) + " /></p> \n");
	// The stored timeout is written as raw text into a number input bounded 5 to 45.
	writeHtml(out, "<br/><label>Logged-in " + usession.getUserLabel() + "'s session timeout in minutes(max 45): <input type=\"number\" value=\""
		+ result.getString("SessionTimeOut")
		+ "\"  name=\"SessionTimeOut\"  max=\"45\" min=\"5\" step=\"5\"/></label>");

	sel = "";
	if (result.getInt("TimeRestrictedAccess") == 1) {
	    sel = "checked=\"checked\"";
	}
	writeHtml(out,
		"\n        <p><br/> System Users Time Restricted Access(check to enable):<input name=\"TimeRestrictedAccess\" type=\"checkbox\"    value=\"1\" "
			+ (sel) + " /> \n" + " </p>\n");

	// Server-only settings; they match the fields that the save branch writes only when isWebApp
	// is false.
	if (!isWebApp) {
	    writeHtml(out, "<hr class=\"clear\" width=\"100%\"/>");
	    sel = "";
	    if (result.getInt("forcessl") == 1) {
		sel = "checked=\"checked\"";
	    }
	    writeHtml(out,
		    "\n        <p><br/>Access over network should be via secured connection(check to enable):<input name=\"forcessl\" type=\"checkbox\"    value=\"1\" "
			    + (sel) + " /> \n" + " </p>\n");
	    sel = "";
	    if (result.getInt("CanUseDemoDB") == 1) {
		sel = "checked=\"checked\"";
	    }
	    writeHtml(out,
		    "\n        <p><br/>Allow use of DEMO Database (check to enable):<input name=\"CanUseDemoDB\" type=\"checkbox\"    value=\"1\" "
			    + (sel) + " /> \n" + " </p>\n");
	    // getInt renders the frequency as a whole number of minutes.
	    writeHtml(out,
		    "\n        <p>Offline Backup Frequency(in Minutes):<input name=\"BackupFrequency\" type=\"number\"    value=\""
			    + (result.getInt("BackupFrequency")) + "\" max=\"720\" min=\"30\" step=\"30\"  /> \n"
			    + " </p>\n");

	    writeHtml(out, "<br/> ");

	    sel = "";
	    if (result.getInt("DoAutoOnlineBackup") == 1) {
		sel = "checked=\"checked\"";
	    }
	    writeHtml(out,
		    "\n        <p>Allow the app-manager to take online backups regularly(check to enable):<input name=\"DoAutoOnlineBackup\" type=\"checkbox\"    value=\"1\" "
			    + (sel) + " /> \n" + " </p>\n");
	    sel = "";
	    if (result.getInt("DoAutoOnlineSynch") == 1) {
		sel = "checked=\"checked\"";
	    }
	    writeHtml(out,
		    "\n        <p>Allow the app-manager to do online database synchronization regularly(check to enable):<input name=\"DoAutoOnlineSynch\" type=\"checkbox\"    value=\"1\" "
			    + (sel) + " /> \n" + " </p>\n");

	}

	writeHtml(out, "\n <div class=\"right\"  >\n" + "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"     />\n"
		+ "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
		+ "        </div>\n" + "            </form>             ");

	writeHtml(out, "<script type=\"text/javascript\">\n" + "createUITAB('#" + (idp) + "tabul');\n" + "</script>\n");

	// The result stays open until here because each rendered checkbox reads a column from it.
	result.close();

	writeFooter(request, response, usession, dbc);

    }

    // Same escaping as the other admin pages: backslashes doubled, then single quotes doubled, and
    // null passes through as null.
    protected String escapeSql(final String value) {
	if (value == null) {
	    return null;
	}
	return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
	return "Servlet/Page Admin_Sett_Pref";
    }
}
