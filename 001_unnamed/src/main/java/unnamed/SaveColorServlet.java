/*
 * Stores a colour choice for the logged-in user. It prefixes the request's Color value with "#",
 * writes it to that user's users_cust row, copies it into the session and echoes it back as the
 * response body.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "User_Settings_saveColor", urlPatterns = {"/User_Settings_saveColor", "/User_Settings_saveColor.jsp", "/User_Settings_saveColor.php"})
public class SaveColorServlet extends BaseServlet {

    @Override
    @lombok.SneakyThrows
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
        String p = "";
        p = getPagePrefix(request);
        PrintWriter out = response.getWriter();
        initPage(request, response);
        checkLogin(request, response, session, db);

        // The parameter is expected without the hash, so "ff8800" is stored as "#ff8800".
        String Color = "#" + getSafeParam(request, "Color");
        // The row is matched on the session's user id; if no users_cust row exists for that user,
        // the UPDATE changes nothing.
        db.execute("UPDATE `users_cust` SET `Color` = '" + Color + "' WHERE `ID` ='" + session.getUserId() + "' ");
        // Keeps the session's copy equal to what was just written.
        session.setColor(Color);
        print(out, Color);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page User_Settings_saveColor";
    }
}
