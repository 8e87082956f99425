/*
 * Handles the multipart post from the logo page. It stores the uploaded photo, writes the returned
 * file name into companyinfo.LogoPath and updates the session copy. It then queues a script that
 * points the page preview and the companylogo1 and companylogo2 images at the new file. Apart from
 * the header, it writes only the flushed messages and that script.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_Sett_Logocexec", urlPatterns = { "/Admin_Sett_Logocexec", "/Admin_Sett_Logocexec.jsp",
    "/Admin_Sett_Logocexec.php" })
public class LogoUploadServlet extends BaseServlet {

    @Override
    @lombok.SneakyThrows
    public void processRequest(final HttpServletRequest request, final HttpServletResponse response, final DatabaseConnection dbc,
	    final UserSession usession) {
	String query = "";
	generateId(request);

	final PrintWriter out = response.getWriter();

	writeHeader(request, response);

	checkSession(request, response, usession, dbc);
	checkAccess(request, response, usession, dbc, "31", true);
	// The form is multipart, so parameters are read through this helper after init rather than
	// from the request directly.
	final FileUploadServlet fpage = new FileUploadServlet();
	fpage.init(request, this);

	if (isSet(fpage.getParameterValue(request, "save"))) {
	    try {
		preProcess(request, response);
		final String fname = fpage.savePhoto(request, usession, true);
		// With no where clause, "limit 1" updates a single companyinfo row.
		dbc.executeUpdate("update `companyinfo`  set " + "`LogoPath`='" + escapeSql(fname) + "' limit 1");
		usession.setLogoPath(fname);

		logAction(request, usession, dbc, "Changed " + usession.getCompanyName() + " Logo");
		usession.setSuccessMessage("Logo Successfully Saved");
		// jsIdentifier reduces scriptname to letters, digits, underscore and hyphen before it is
		// placed in the script, e.g. ab'c; becomes abc.
		usession.appendHtml("<script>$$('" + jsIdentifier(fpage.getOptionalParam(request, "scriptname")) + "image').src=\""
			+ "getClientRes?ID=" + usession.getLogoPath()
			+ "\";$$('companylogo1').src=\"" + "getClientRes?ID="
			+ usession.getLogoPath() + "\";$$('companylogo2').src=\""
			+ "getClientRes?ID="
			+ usession.getLogoPath() + "\";</script>");
	    } catch (final Exception ex) {
		usession.setErrorMessage(ex.getMessage());
		ex.printStackTrace(System.out);
	    } finally {
		// Cleanup runs in finally, so upload resources are released whether the save succeeds or
		// fails.
		fpage.cleanup();
	    }
	    flushMessages(out, usession, dbc, null);
	}

    }

    // String.valueOf turns a null input into "null", which then passes the filter unchanged.
    private static String jsIdentifier(final String value) {
	return String.valueOf(value).replaceAll("[^A-Za-z0-9_\\-]", "");
    }

    protected String escapeSql(final String value) {
	if (value == null) {
	    return null;
	}
	return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
	return "Servlet/Page Admin_Sett_Logoc";
    }
}
