/*
 * Lists the other users whose sessions were updated within the session timeout, so that staff can
 * message them. It runs the session and access checks first, then joins session, users, staff and
 * depts. Each row is written as it is read, with alternating row classes and a link to compose a
 * memo to that user.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Dash_WhoIsOnline", urlPatterns = {
    "/Dash_WhoIsOnline"
    , "/Dash_WhoIsOnline.jsp"
    , "/Dash_WhoIsOnline.php"})

public class DashWhoIsOnlineServlet extends BaseServlet {

    @Override
    public void renderContent(HttpServletRequest request, HttpServletResponse response, DatabaseConnection con, UserSession us) throws IOException {
        String action = "";
        getHtmlId(request);

        PrintWriter out = response.getWriter();
        QueryResult dbrs = null;
        prepareResponse(request, response);
        // Both checks run before the table is written.
        validateSessionAt(request, response, us, con, 2);
        checkAccess(request, response, us, con, "21", false, true);

        write(out, "  <table class=\" advtablesorter notabletransform removeifemptybody\"  >\n"
                + "    \t<thead>\n"
                + "        <tr >\n"
                + "            <th scope=\"col\" ></th>\n"
                + "               <th scope=\"col\" >" + us.getStaffLabel() + "-ID</th>\n"
                + "               <th scope=\"col\" >Name</th>\n"
                + "              <th scope=\"col\" >Designation</th>\n"
                + "              <th scope=\"col\" >Dept</th>\n"
                + "        </tr>\n"
                + "        </thead>\n"
                + "        <tbody>\n");

        // The timeout in minutes is put into an 'HH:MM:SS' value. A timeout of 20 gives
        // '00:20:00', so only sessions updated in the last 20 minutes are listed. DISTINCT merges
        // several sessions of one user into a single row. The current user is left out.
        dbrs = con.executeQuery("SELECT DISTINCT `session`.`UID`,`staff`.`Title`,`staff`.`FirstName`,`staff`.`LastName`,`staff`.`Designation`,`depts`.`Name` as `Depts`"
                + "FROM `session`,`users`,`staff`,`depts` where  `session`.`UID`!='" + us.getUserId() + "' "
                + " and `users`.`StaffID`=`staff`.`ID` "
                + " and `users`.`UID`=`session`.`UID` "
                + " and `staff`.`DeptID`=`depts`.`ID` "
                + "  and `session`.`LastUpdated` > SUBTIME(NOW(),'00:" + us.getSessionTimeOut() + ":00')");
        int cnt = 0;
        // The toggle flips before each row is written, so rows 1, 2 and 3 get "even", "odd",
        // "even".
        int toggle = 0;
        String alternaterowcss[] = {"odd", "even"};
        while (dbrs.next()) {
            if (toggle != 1) {
                toggle = 1;//alternate
            } else {
                toggle = 0;
            }

            cnt = cnt + 1;
            write(out, "<tr class=\"" + alternaterowcss[toggle] + "\">");
            write(out, "   <td>");
            // Each database value goes through escapeAttribute, including the UID in the memo
            // link.
            write(out, "<a href=\"IMail_compose.jsp?RID=" + escapeAttribute(dbrs.getString("UID")) + "\" title=\"Send Memo\"><img class=\"taskicon\" src=\"res/images/imail.gif\" alt=\"Memo\"></a>"
                    + "</td>"
                    + "<td>" + escapeAttribute(dbrs.getString("UID")) + "</td>"
                    + "<td>"
                    + escapeAttribute(dbrs.getString("Title")) + " "
                    + escapeAttribute(dbrs.getString("FirstName")) + " "
                    + escapeAttribute(dbrs.getString("LastName"))
                    + "</td>"
                    + "<td>" + escapeAttribute(dbrs.getString("Designation")) + "</td>"
                    + " <td>" + escapeAttribute(dbrs.getString("Depts")) + "</td>");
            write(out, "</tr>");

        }
        // Closes the result once all rows are written, before the table is closed.
        dbrs.close();
        write(out, "  </tbody>\n"
                + "      </table>\n");

    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Dash_BankAccView";
    }
}
