/*
 * Serves a one-line plain-text version string at three URL aliases, built from the inherited
 * appName, version and buildNumber. The redirect hook is emptied for this page.
 */
package unnamed;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "appversion", urlPatterns = {
    "/appversion",
    "/appversion.jsp",
    "/appversion.php"
})
public class AppVersionServlet extends BaseServlet {

    @Override
    @lombok.SneakyThrows
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection datasource, UserSession user) {

        // The three values are joined as name:version.build; for example name X, version 2 and
        // build 15 give "X:2.15".
        writeText(response.getWriter(), appName + ":" + version + "." + buildNumber);
    }

    // This override has an empty body, so the inherited redirect handling does nothing for this
    // page.
    @Override
    protected void handleRedirect(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection datasource, int type, boolean mobile) {
    }

    @Override
    public String getServletInfo() {
        return "appversion Page for the applcation";
    }
}
