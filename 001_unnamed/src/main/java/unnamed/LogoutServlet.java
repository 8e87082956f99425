/*
 * Ends a login. writePage deletes session rows and logs the logout, then swaps the session's
 * "user" for a new UserSession that keeps only the client type, IP and device fields, and
 * redirects to /login.
 */
package unnamed;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebServlet(name = "Logout", urlPatterns = {"/logout", "/logout.jsp", "/logout.php"})
public class LogoutServlet extends BaseServlet {

    @Override
    protected void handle(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection db, int isGet) {
    }

    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession user) {
        String cPage = "";
        user.clientDbName = user.context.getSetting("DBName");
        db.selectDatabase(user.clientDbName);
        // A logged-in user loses this session ID, every row with the same UID, and any row older
        // than the timeout. Otherwise only this session ID and the stale rows go. With a 20-minute
        // timeout, rows idle for 20 minutes are removed.
        if (user.isLoggedIn()) {
            db.executeUpdate("delete from  `session`  where  `SessionID`='" + getSessionId(request) + "'  or `UID`=" + user.getUid() + "  or `LastUpdated` < SUBTIME(NOW(),'00:" + user.getSessionTimeOut() + ":00')");
            logActivity(request, user, db, "Logged Out");
        } else {
            db.executeUpdate("delete from  `session`  where  `SessionID`='" + getSessionId(request) + "'   or `LastUpdated` < SUBTIME(NOW(),'00:" + user.getSessionTimeOut() + ":00')");
        }
        // Keep the client-related values in a fresh session object
        boolean usingAppClient = user.usingAppClient;
        boolean appClientMobile = user.appClientMobile;
        boolean appClientDesktop = user.appClientDesktop;
        String ip = user.ipAddress;
        String dt = user.deviceType;
        String dn = user.deviceName;
        // The fresh object drops all login state, but the device and client details copied above
        // survive for the next login page.
        user = new UserSession();
        user.usingAppClient = usingAppClient;
        user.appClientMobile = appClientMobile;
        user.appClientDesktop = appClientDesktop;
        user.ipAddress = ip;
        user.deviceType = dt;
        user.deviceName = dn;
        HttpSession session = request.getSession(true);
        // Config, interface choice and connection attributes are cleared before the new user is
        // stored under "user".
        if (session != null) {
            session.removeAttribute("user");
            session.removeAttribute("config");
            session.removeAttribute("Interface");
            session.removeAttribute("conn");
            session.setAttribute("user", user);
        }
        redirect(request, response, "/login");
    }

    @Override
    public String getServletInfo() {
        return "Short description";
    }

}
