package unnamed;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The header of the basic interface: the layout writes an empty "headerhtml" block there and its loader
 * (loadcachedmenu in res/js/utils_bhtml.js) fills it from this page once a session: the top header with
 * the company, the header links (Settings, Home, Logout) and the user's menu, as the windowed layout writes it.
 */
@WebServlet(name = "HeaderHtml", urlPatterns = {"/headerhtml", "/headerhtml.jsp", "/headerhtml.php"})
public class HeaderHtmlServlet extends BaseServlet {

    /** The header is a part of every page, the change-password page of a user on the default password too. */
    @Override
    protected boolean permitAccess(UserSession user) {
        return true;
    }

    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession user) {
        verifySession(request, response, user, conn);
        setPageStep(request, 3); //the header is the layout's: its links are written (writeOtherLinks)
        writeTopHeader(request, response, user, conn);
    }
}
