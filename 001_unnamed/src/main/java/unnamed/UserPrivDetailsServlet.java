/*
 * Shows one pre-defined privilege group owned by the current user, looked up by the ID request
 * parameter. It lists the group's privileges under their menu headings, followed by a table of the
 * users mapped to the group. The stored Modules value is turned into a comma list and used in two
 * kinds of query against the module menu subquery in the admin database: one query for the
 * distinct menu groups, then one query per group for its entries. The group's row stays open until
 * the end because its ID is reused for the Edit link.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_UserPriv_Details", urlPatterns = {
    "/Admin_UserPriv_Details",
    "/Admin_UserPriv_Details.jsp",
    "/Admin_UserPriv_Details.php"
})
public class UserPrivDetailsServlet extends BaseServlet {

    // Writes the header, the menu and the status area first. It then writes the group details only
    // if a matching row exists.
    @Override
    @lombok.SneakyThrows
    public void writePage(HttpServletRequest request,
                          HttpServletResponse response,
                          DatabaseConnection db,
                          UserSession session) {
        String operation = "";
        getScriptName(request);
        PrintWriter out = response.getWriter();
        writeStart(request, response);
        writeHeader(request, response, session, db);
        if (!checkAccess(request, response, session, db, "20", false)) {
            checkAccess(request, response, session, db, "22", true);
        }
        writeMenu(request, response, session, db);
        write(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span>Details of  Pre-defined Privilege Group</h1>\n");
        writeStatusMessages(request, response, session);
        writeTopBar(request, response, session);
        QueryResult result;
        int nRecords = 0;
        String fId = getHtmlParamRaw(request, "ID");
        // The UserID condition limits the lookup to groups owned by the session's user, so an ID
        // belonging to another user yields no row.
        result = db.executeQuery("SELECT * FROM `prepriv` where `ID`='" + fId + "' and `UserID` =" + session.getUid() + "");
        // With no matching row, the page ends with just the footer, and no form or user table is
        // drawn.
        if (!result.next()) {
            result.close();
            writeFooterIfBhtml(request, response, session, db);
            return;
        }
        write(out, "<form>\n            <label>    ID:<input type=\"text\" readonly=\"readonly\" name=\"ID\" value=\"  " + result.getString("ID") + "\" />             </label>\n"
                + "            \t<label>Name or Description:<input name=\"Description\" value=\"   " + result.getString("Description") + "\"  type=\"text\"  /> </label>\n"
                + "\n"
                + "                        <div class=\"scrolldiv \" >\n");

        String[] sRowClasses = {"odd", "even"};
        int nL = 0;
        QueryResult result2, result3;
        String sModules = result.getString("Modules");
        // Example: a Modules value of 3:7:12: becomes 3,7,12, and then 3,7,12 once the trailing
        // comma is removed, ready for the IN lists below.
        sModules = replaceText(":", ",", sModules);
        sModules = removeTrailingChar(sModules, ',');
        // Both menu queries run against the admin database, and the client database is selected
        // again only after they are closed.
        db.selectDatabase(session.adminDbName);
        // DISTINCT yields one row per menu group, ordered by GroupMenuID, and each row becomes its
        // own table.
        result2 = db.executeQuery("SELECT   DISTINCT `GroupMenuID`, `GroupMenuLabel` FROM (SELECT " + SqlBuilder.moduleMenuQuery() + ") AS `m` where `ID` in (" + sModules + " ) order by `GroupMenuID` ASC  ");
        while (result2.next()) {
            String sG = result2.getString("GroupMenuLabel");
            sG = session.replaceSpanClass(sG);
            String sID = result2.getString("GroupMenuID");
            nRecords++;
            // Reset for each table. The toggle below turns 0 into 1, so each group's first entry
            // gets the "even" class, the second "odd", and so on.
            nL = 0;
            write(out, "<table class=\"span_userpref_apply\" width=\"90%\">\n\t<tr>\n\t<th></th>\n\t<th>  " + sG + " </th>\n"
                    + "\t</tr>\n");

            // Lists only this group's entries among the same module IDs, sorted by group label,
            // name and ID.
            result3 = db.executeQuery("SELECT    `ID`,`Name` FROM (SELECT " + SqlBuilder.moduleMenuQuery() + ") AS `m` where `ID` in (" + sModules + ") and `GroupMenuID`=" + sID + " order by `GroupMenuID` ASC ,`GroupLabel` asc, `Name` asc, `ID` asc  ");
            while (result3.next()) {
                // alternate the row class
                if (nL == 1) {
                    nL = 0;
                } else {
                    nL = 1;
                }
                sG = session.replaceSpanClass(result3.getString("Name"));
                write(out, " <tr class=\"" + sRowClasses[nL] + "\"><td></td> <td >  " + sG + " </td> </tr>\n");
            }
            result3.close();
            write(out, "</table>");
        }
        result2.close();
        db.selectDatabase(session.clientDbName);

        write(out, " </div>\n                </form>\n");
        // Takes the ID from the stored row rather than from the raw request parameter.
        write(out, "<a href=\"Admin_UserPriv_Edit.jsp?ID=" + result.getString("ID") + "\">Edit</a>\n");

        // links to the user details are shown only with privilege 24
        boolean bLink = checkAnyAccessCode(request, response, session, db, "24", false, false);
        // The ID parameter is passed to userDetailsQuery under the key AccessGroupID to pick the
        // users mapped to this group.
        StringBuilder sb3 = new StringBuilder();
        Map parameterMap = new HashMap();
        parameterMap.put("AccessGroupID", fId);
        QueryResult mappedUsers = db.executeQuery("SELECT " + SqlBuilder.userDetailsQuery(parameterMap));
        sb3.append("<h3>").append(session.getUserLabel()).append("(s) currently mapped to this group</h3>");
        sb3.append("<table class=\"oddeven\">");
        sb3.append("<thead>");
        sb3.append("<tr><th>").append(session.getUserLabel()).append("-ID</th><th>Name</th><th>").append(session.getDeptLabel()).append("</th><th>").append(session.getOfficeLocationLabel()).append("</th></tr>");
        sb3.append("</thead><tbody>");
        write(out, sb3.toString());
        while (mappedUsers.next()) {
            StringBuilder sbRow = new StringBuilder();
            // Without privilege 24 the name is still wrapped in an anchor, but with an empty href.
            // FullName is the only column passed through escapeXml.
            sbRow.append("<tr><td>").append(mappedUsers.getString("UID")).append("</td><td><a href=\"").append((bLink) ? "Admin_UserDetails.jsp?ID=" + mappedUsers.getString("UID") : "").append("\" >").append(escapeXml(mappedUsers.getString("FullName"))).append("</a></td>");
            sbRow.append("<td>").append(mappedUsers.getString("Depts")).append("</td><td>").append(mappedUsers.getString("OfficeLocation")).append("</td>");
            sbRow.append("</tr>");
            write(out, sbRow.toString());
        }
        write(out, "</tbody></table>");
        mappedUsers.close();
        // The group row is closed last, after its ID has served the Edit link.
        result.close();
        writeFooterIfBhtml(request, response, session, db);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_UserPriv_Details";
    }
}
