/*
 * Makes sure the session user has a users_cust row and loads its preferences into the session.
 * When no row exists, it inserts one holding only the user id, and the session preferences are not
 * loaded on that request.
 */
package unnamed;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "User_Settings_Aply", urlPatterns = {"/User_Settings_Aply", "/User_Settings_Aply.jsp", "/User_Settings_Aply.php"})
public class UserSettingsApplyServlet extends BaseServlet {

    @Override
    @lombok.SneakyThrows
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
        String p = "";
        p = getPagePrefix(request);

        response.getWriter();
        initPage(request, response);

        // One row per user is expected, keyed by the session's user id.
        QueryResult rsO = db.query("SELECT * FROM `users_cust` where `ID`='" + session.getUserId() + "'");

        rsO.next();
        // A blank ID means no row was found. The new empty row lets later updates, such as the
        // colour save, match a row.
        if( isBlank(rsO.getString("ID")))
         db.execute("insert into  `users_cust`  (`ID`) values('"+session.getUserId()+"')" );
            else
            session.loadUserPreferences(rsO);

    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page User_Settings_Aply";
    }
}
