/*
 * Renders an HTML page of license details, allowed only for user id 1 when isWebApp is set. After
 * the permission check it writes the cache headers, page header, navigation, banner and sidebar.
 * It then reads the clients2 row whose ID is the context's _OID and shows the company name, the
 * allowed user count, and the registration and expiry dates in a table. Any throwable, including a
 * permission failure, is rethrown unchanged.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "OnlineLicenseDetails", urlPatterns = {
    "/OnlineLicenseDetails",
    "/OnlineLicenseDetails.jsp",
    "/OnlineLicenseDetails.php"
})
public class LicenseDetailsServlet extends BaseServlet {

    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection datasource, UserSession user) {
        try {
            // The check runs before anything is written, so a rejected request produces no page
            // output here.
            if (!isWebApp || user.getUid() != 1) {
                throw new Exception("Usage not allowed");
            }

            String tableFile = "";
            String scriptFile = getScriptName(request);

            PrintWriter out = response.getWriter();
            setCacheHeaders(request, response);
            writeHeader(request, response, user, datasource);
            writeNavigation(request, response, user, datasource);
            writeText(out, " <h1  class=\"redcolor underline\">Software License Details</h1>\n");

            writeBanner(request, response, user);
            writeSidebar(request, response, user);

            QueryResult datasourceRS;

            datasourceRS = datasource.executeQuery("select * from `erprev_posrev`.`clients2` where  `ID`=" + user.context.getString("_OID"));
            // The return value of next() is not checked; the getString calls below read the first
            // matching row.
            datasourceRS.next();

            writeText(out, "<table class='oddeven'>");
            writeText(out, "<tr><td>Licensed to:</td><td>" + datasourceRS.getString("CompanyName") + "</td></tr>");
            writeText(out, "<tr><td>System users allowed:</td><td>" + datasourceRS.getString("Users") + "</td></tr>");
            writeText(out, "<tr><td>Account creation date:</td><td>" + formatDateTimeAmPmDefault(datasourceRS.getString("DateReg")) + "</td></tr>");
            writeText(out, "<tr><td>Renewal due Date:</td><td>" + formatDateTimeAmPmDefault(datasourceRS.getString("LicenseExpires")) + "</td></tr>");
            writeText(out, "</table>");

            // The result is closed before the footer is written.
            closeResultSet(datasourceRS);
            writeFooterIfBhtml(request, response, user, datasource);

            return;
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page getClientRes";
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable propagates without a throws clause.
        throw (T) thrown;
    }
}
