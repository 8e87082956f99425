/*
 * Renders the admin page for replacing the company logo: a preview of the current logo and a
 * multipart form that posts a "Photo" file to Admin_Sett_Logocexec.jsp. The id prefix from
 * generateId namespaces the script function, the preview image and a hidden "scriptname" field.
 * That field lets the upload handler address this page's image as "<prefix>image" after saving.
 * The session and access checks run right after the header and before the page body is written.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_Sett_Logoc", urlPatterns = { "/Admin_Sett_Logoc", "/Admin_Sett_Logoc.jsp",
    "/Admin_Sett_Logoc.php" })
public class LogoPageServlet extends BaseServlet {

    @Override
    @lombok.SneakyThrows
    public void processRequest(final HttpServletRequest request, final HttpServletResponse response, final DatabaseConnection dbc,
	    final UserSession usession) {
	String query = "";
	final String idp = generateId(request);

	final PrintWriter out = response.getWriter();

	writeHeader(request, response);

	checkSession(request, response, usession, dbc);
	// Access code "31" is the same code the upload handler checks.
	checkAccess(request, response, usession, dbc, "31", true);
	writeMenu(request, response, usession, dbc);
	writeHtml(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin" + ":::</span> Change "
		+ usession.getCompanyName() + " Logo</h1>\n");
	writeTopBar(request, response, usession);
	writeSidebar(request, response, usession);
	// The form's resetHandler attribute names the prefixed reloadInload function, so each rendered
	// page instance has its own distinct function name.
	writeHtml(out, " <script>                        \n" + "function    " + (idp) + "reloadInload()\n" + "{\n"
		+ "//alert('resetHandler called');\n" + "//MDI.get($$(\"" + (idp) + "image\")).refresh();\n" + "}        \n"
		+ "</script>    \n" + "                     \n"
		+ "                  <table width=\"100%\" cellspacing=\"10\" cellpadding=\"10\">\n"
		+ "                      <tr>\n" + "                        <td width=\"80%\" >\n"
		+ "                        \n" + "                        \n"
		+ "                  <form method=\"post\"    responseMode=\"2\" style=\"text-align:right\"  enctype=\"multipart/form-data\"" + "  action=\""
		+ "Admin_Sett_Logocexec.jsp" + "\" resetHandler=\"" + (idp) + "reloadInload\" >\n");
	writeFooterStart(request, response);

	// The preview is served through getClientRes with the session's logo path as ID, and the
	// hidden scriptname carries the prefix that the handler uses to rebuild this image's id.
	writeHtml(out, " <div class=\"center clear\">\n" + "              <img  class=\"comppic img\" id=\""
		+ (idp) + "image\"   src=\"" + "getClientRes?ID="
		+ (usession.getLogoPath()) + "\"   alt=\"" + (usession.getCompanyName()) + " Logo"
		+ "\"  /> \n" + "              </div>\n"
		+ "              \n" + "              \n"
		+ "              <p>Picture:\n"
		+ "              <input name=\"Photo\" type=\"file\"  />\n"
		+ "             \n" + "              <input type=\"hidden\"  name=\"scriptname\" value=\"" + (idp)
		+ "\"    /><input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n"
		+ "              </p>\n" + "              \n" + "              \n"
		+ "                                \n" + "               \n" + "            </form>"
		+ "                            </td>\n"
		+ "                        <td  width=\"20%\">&nbsp;     </td>\n" + "                    </tr>\n"
		+ "                    </table>\n");
	writeFooter(request, response, usession, dbc);

    }

    @Override
    public String getServletInfo() {
	return "Servlet/Page Admin_Sett_Logoc";
    }
}
