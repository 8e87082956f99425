/*
 * Shows the logged-in user's own profile as a read-only page. The user row is loaded through
 * SqlBuilder.userSelect, keyed on the session user id. Location, department and level names are
 * then looked up from that row's foreign-key columns. The page prints a table of the row's fields,
 * then the granted privileges, grouped by menu. The privileges come from the row's Access column,
 * which becomes an IN list against the modules of the admin database. The connection stays
 * switched to the admin database from useDatabase(session.adminDbName) until
 * useDatabase(session.clientDbName), so every query between those calls reads the admin schema.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * Servlet/Page User_Details
 */
@WebServlet(name = "User_Details", urlPatterns = {"/User_Details", "/User_Details.jsp", "/User_Details.php"})
public class UserDetailsServlet extends BaseServlet {
    
    // Steps run in a fixed order. The response is prepared and the login checked before the
    // session user id is read. The user row is confirmed to exist before the header is written.
    // The privilege section is drawn last, while the connection points at the admin database.
    @Override
    @lombok.SneakyThrows
    public void renderPage(HttpServletRequest request,
            HttpServletResponse response, DatabaseConnection dbConnection, UserSession session) {

        String ID = "";

        String myURL = getPageId(request);
        PrintWriter out = response.getWriter();

        prepareResponse(request, response);
        verifyLogin(request, response, session, dbConnection);
        
        Map<String, Object> whereData = new HashMap<>();
        // The map is the only input handed to SqlBuilder.userSelect, so its UID entry is what ties
        // the select to the current user. The id is stored as a String by concatenating it with
        // "".
        whereData.put("UID", session.getUserId() + "");
        
        QueryResult Q1 = dbConnection.query("SELECT " + SqlBuilder.userSelect(whereData));
        // The boolean from next() is not tested here. A missing user is detected below by reading
        // the ID column and finding it empty.
        Q1.next();
       
        // When no row matched, the error is stored in the session and the error page is shown. The
        // cursor is closed before haltProcessing is called, and none of the page body below is
        // printed for this case.
        if (isEmptyValue((Object) Q1.getString("ID"))) {//User Record not found
            session.setError("User Record Not Found");
            showErrorPage(request, response, session);
            Q1.closeCursor();
            haltProcessing();
        }

        // Header and message blocks are written only once the user row is known to exist.
        writePageHeader(request, response, session, dbConnection);
        print(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">" + session.getUserLabel() + "s:::</span>View Profile Details</h1>\n");
        writeInfoMessages(request, response, session);
        writeErrorMessages(request, response, session);

        // Each of the three lookups reads a single row by a key taken from the user row. The same
        // Q3 variable is reused, so each cursor is closed before the next query replaces it.
        QueryResult Q3 = dbConnection.query("SELECT `ID`, `Name` FROM `off_locations` where `ID`= " + Q1.getString("LocationID"));
        //following gets the Office Location name
        Q3.next();
        String locationName = Q3.getString("Name");
        Q3.closeCursor();
        
        Q3 = dbConnection.query("SELECT `ID`, `Name` FROM `depts` where `ID`=" + Q1.getString("DeptID"));
        Q3.next();
        String departmentName = Q3.getString("Name");
        Q3.closeCursor();
        Q3 = dbConnection.query("SELECT `ID`, `Description` FROM `level`  where `ID`= " + Q1.getString("Level"));
        Q3.next();
        String levelName = Q3.getString("Description");
        Q3.closeCursor();

        print(out, " <table width=\"100%\" class='oddeven'>\n"
                + "                   <tr >\n"
                + "                    <td colspan=\"2\" class=\"center\">                        \n");
        //shows the uploaded photo, or a default image by sex
        if (hasText(Q1.getString("Photo"))) {
            print(out, "                        <img  class=\"userimage\" src=\"getClientRes?ID=" + Q1.getString("Photo") + "\"  alt=\"User Image\"  /> ");
        } else {
            print(out, " <img  class=\"userimage\" src=\"res/images/" + escapeXml(Q1.getString("Sex")) + ".gif\"  alt=\"User Image\"  />");
        }
        print(out, "                         </td>\n                    \n"
                + "                  </tr>\n"
                + "                   <tr >\n"
                + "                    <td>" + session.getUserLabel() + " ID:</td>\n"
                + "                    <td><span class=\"username\">   " + Q1.getString("ID") + " </span></td>\n"
                + "                  </tr>\n"
                + "                   <tr >\n"
                + "                    <td>" + session.getStaffLabel() + " ID:</td>\n"
                + "                    <td><span class=\"username\">   " + Q1.getString("StaffID") + " </span></td>\n"
                + "                  </tr>\n"
                + "                   <tr >\n"
                + "                    <td>Status: </td>\n"
                + "                    <td>  <span class=\"username\">");
                
                // Only an Enabled value of exactly 1 prints Enabled. Zero, or any other integer,
                // prints Disabled.
                if (Q1.getInt("Enabled") == 1) {
            print(out, "Enabled");
        } else {
            print(out, "Disabled");
        }
        // The three looked-up names pass through escapeStoredText. The user row's text columns
        // pass through escapeXml. ID, StaffID, DateOfBirth and DateTime are printed as read from
        // the row.
        print(out, "  </span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Location Base:</td>\n"
                + "                    <td><span class=\"username\">   " + escapeStoredText(locationName) + " </span> </td>\n"
                + "                  </tr>\n"
                + "                 <tr >\n"
                + "                    <td>Designation:</td>\n"
                + "                    <td><span class=\"username\">   " + escapeXml(Q1.getString("Designation")) + " </span> </td>\n"
                + "                </tr>\n"
                + "                  <tr >\n"
                + "                     <td>Dept:</td>\n"
                + "                     <td><span class=\"username\">   " + escapeStoredText(departmentName) + "  </span> </td>\n"
                + "                 </tr>\n"
                + "                   <tr >\n"
                + "                     <td>Level:</td>\n"
                + "                     <td> <span class=\"username\">   " + escapeStoredText(levelName) + " </span> </td>\n"
                + "                   </tr>\n"
                + "                    <tr >\n"
                + "                     <td>Date Of Birth::</td>\n"
                + "                     <td><span class=\"username\">   " + Q1.getString("DateOfBirth") + " </span> </td>\n"
                + "                   </tr>\n"
                + "                   <tr >\n"
                + "                    <td>Title:</td>\n"
                + "                    <td><span class=\"username\">   " + escapeXml(Q1.getString("Title")) + " </span> </td>\n"
                + "                  </tr>\n"
                + "                   <tr >\n"
                + "                     <td>First Name:</td>\n"
                + "                     <td><span class=\"username\">   " + escapeXml(Q1.getString("FirstName")) + "  </span> </td>\n"
                + "                   </tr>\n"
                + "                   <tr >\n"
                + "                     <td>Last Name:</td>\n"
                + "                     <td> <span class=\"username\">  " + escapeXml(Q1.getString("LastName")) + " </span> </td>\n"
                + "                   </tr>\n"
                + " \t\t\t<tr >\n"
                + "                     <td>Mobile Number: </td>\n"
                + "                     <td>  <span class=\"username\">   " + escapeXml(Q1.getString("MobileNumber")) + "  </span>     </td>\n"
                + "                   </tr>\n"
                + "                   <tr >\n"
                + "                     <td>Email: </td>\n"
                + "                     <td>  <span class=\"username\">   " + escapeXml(Q1.getString("ExMail")) + " </span>     </td>\n"
                + "                   </tr>\n"
                + "                   <tr >\n"
                + "                     <td>Address: </td>\n"
                + "                     <td>  <span class=\"username\">   " + escapeXml(Q1.getString("Address")) + "  </span>     </td>\n"
                + "                   </tr>\n"
                + "                   <tr >\n"
                + "                     <td>Date Registered: </td>\n"
                + "                     <td>  <span class=\"username\">   " + Q1.getString("DateTime") + "  </span>     </td>\n"
                + "                   </tr>\n"
                + "           </table>\n"
                + "               \n"
                + "                 \n"
                + " \n"
                        +" <div class=\"clear\"></div>\n"
                + "              \n"
                + "              <div>           \n"
                + "                          <h3 class=\"name underline\" >Granted Privileges</h3>\n");
        // Access holds module ids separated by colons. Replacing each colon with a comma and
        // trimming commas at the ends turns a value such as 3:7:12 into 3,7,12, ready to sit
        // inside the IN ( ) clause below.
        String requiredPrivileges = replaceText(":", ",", Q1.getString("Access"));
        requiredPrivileges = trimSeparator(requiredPrivileges, ',');
        //show his access rights
        dbConnection.useDatabase(session.adminDbName);
        // The outer query returns every menu row the user may access, ordered by menu ID. Rows of
        // the same group therefore arrive next to each other, which the skip test in the loop
        // relies on.
        Q3 = dbConnection.query("SELECT " + SqlBuilder.moduleMenuQuery() + " "
                + "and `modules`.`ID` in (" + requiredPrivileges + " ) order by `modulemenu`.`ID` ASC   ");
        int Count = 0;
        String oddeven[] = {"odd", "even"};
        String x = "";
        // x remembers the last group id seen. A row with the same GroupMenuID is skipped, so only
        // one table is drawn per group. For example, the group sequence 1,1,2 produces tables for
        // groups 1 and 2.
        while (Q3.next()) {
            if (x.equalsIgnoreCase(Q3.getString("GroupMenuID"))) {
                continue;
            }
            x = Q3.getString("GroupMenuID");// for the tables
            String groupLabel = session.replaceSpanClass(Q3.getString("GroupMenuLabel"));
            String menuID = Q3.getString("GroupMenuID");
            // Count grows by one for each group table drawn.
            Count++;
            print(out, " <table class=\"span_userpref_apply oddeven\" width=\"90%\">\n"
                    + " \t<tr>\n"
                    + " \t<th></th>\n"
                    + " \t<th>  " + groupLabel + "  </th>\n"
                    + " \t</tr>\n");

            int oddevencount = 0;
            // The inner query repeats the access filter, narrowed to this one menu ID. It is
            // ordered by GID and then Name, so items sharing a description group are printed
            // together.
            QueryResult Q2 = dbConnection.query("SELECT " + SqlBuilder.moduleMenuQuery() + " "
                    + "and `modules`.`ID` in (" + requiredPrivileges + " ) and `modulemenu`.`ID`=" + menuID + " "
                    + " order by `modulemenu`.`ID` ASC ,`GID` asc,`Name` asc");
            // GroupDescriptionT starts at -1, so the first row prints a heading unless its GID is
            // -1. Each later change of GID prints another heading. For example, GIDs 4,4,9 give
            // headings before the first and third items.
            int GroupDescriptionT=-1;
            while (Q2.next()){
                
               if(GroupDescriptionT!=Q2.getInt("GID")){
                   GroupDescriptionT=Q2.getInt("GID");
                   out.write("  <tr ><td colspan='2' class=\"center underline\">" + session.replaceSpanClass(Q2.getString("GroupDescription")) + "  </td> </tr>\n");
                   
               }

                if (oddevencount == 1) {
                    oddevencount = 0;
                } else {
                    oddevencount = 1;
                }
                print(out,"  <tr ><td></td> <td >  " + session.replaceSpanClass(Q2.getString("Name")) + "  </td> </tr>\n");
            }
            // The inner cursor is closed for every group before the outer loop advances to the
            // next row.
            Q2.closeCursor();//closing cursor
            print(out,"</table>");
        }
        // The outer result is closed only after the loop ends, because the loop keeps reading it
        // between the inner queries.
        Q3.close();
        // The connection switches back to the client database before the footer is written.
        dbConnection.useDatabase(session.clientDbName);
        print(out,"</div>   ");
        // Q1 stays open until here because its columns are read throughout the page.
        Q1.closeCursor();//closing cursor
        writePageFooter(request, response, session, dbConnection);
    }

    /**
     * Returns a short description of the servlet.
     *
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        return "Servlet/Page User_Details";
    }
}
