/*
 * Renders the announcements dashboard fragment. It sets cache headers and runs a level-2 session
 * check, then queries announcements that are currently inside their ShowFrom–ShowTo window and
 * belong either to location 0 or to the user's own location. Rows are ordered by most recent
 * update and written as an HTML table with alternating row classes. If the query returns nothing,
 * the output stays empty and only the result is closed.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Dash_CoyAnnounce", urlPatterns = {"/Dash_CoyAnnounce", "/Dash_CoyAnnounce.jsp", "/Dash_CoyAnnounce.php"})
public class AnnouncementListServlet extends BaseServlet {

    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession user)
            throws IOException, ServletException {

        String title = "";

        getScriptName(request);

        // for the data that is being produced below
        PrintWriter out = response.getWriter();

        setCacheHeaders(request, response);

        // The check runs before the query is built because the query reads the user's location id
        // from the session object.
        validateSessionAt(request, response, user, conn, 2);

        String sql = "";

        // LocationID 0 matches announcements shared by every location. Both ends of the display
        // window are inclusive, so an announcement whose ShowTo equals NOW() still appears.
        sql = "SELECT `Subject`, `Body` FROM `userannouncements` where (`LocationID`=0 OR `LocationID`=" + user.getLocationId() + ") and `ShowFrom`<=NOW() and NOW()<=`ShowTo` ";


        sql += " order by   `LastUpdate` DESC";

        QueryResult qRes = conn.query(sql);

        int i = 0;

        int r = 0;

        String[] rowClasses =
        {"odd", "even"};
        int rowCount = qRes.getRowCount();

        // The table header and closing tags are written only when at least one row exists, so an
        // empty result produces no markup at all.
        if (rowCount > 0) {

            writeText(out, " <table     >\n       <thead>\n        <tr >\n\n          <th scope=\"col\" >Subject</th>\n           <th scope=\"col\"  >Message</th>\n           \n          \n          \n        </tr>\n         </thead>\n        <tbody>\n");

            while (qRes.next()) {

                // alternate the row style
                if (r == 1) {
                    r = 0;
                } else {
                    r = 1;
                }

                i++;

                writeText(out, " <tr class=\"" + rowClasses[r] + "\">\n"
                        + "                       <td>" + qRes.getString("Subject") + "</td>\n"
                        + "\t\t\t   <td>" + qRes.getString("Body") + "</td>\n"
                        + "\t\t\t \n"
                        + "\t   </tr>");
            }

            writeText(out, " </tbody>\n      </table>\n");

        }

        // Runs whether or not any rows were found.
        qRes.closeAll();

    }

    /**
     * Overriding this method allows us to return some info about this page.
     *
     * @return A String containing page info
     */
    @Override
    public String getServletInfo() {
        return "Servlet/Page Dash_SchoolAnnounce";
    }

}
