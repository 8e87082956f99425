/*
 * Renders a read-only admin page for one user account, chosen by the ID query parameter. After the
 * session check and privilege "24", it loads the user row through SqlBuilder.userSelect and looks
 * up the location, department and level names. It then writes an HTML table of the account fields.
 * When the row has an Access string, it switches to the admin database to list the granted
 * modules, grouped by menu and then by group. It switches back to the client database before the
 * footer is written.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One handler answers the bare path and its .jsp and .php forms.
 */
@WebServlet(name = "Admin_UserDetails", urlPatterns = {"/Admin_UserDetails", "/Admin_UserDetails.jsp", "/Admin_UserDetails.php"})
public class AdminUserDetailsServlet extends BaseServlet {
   
    // The header is written only after both ID checks, each of which ends in showError followed by
    // stop(), so error cases are reported before any page markup is printed.
    @Override
    @lombok.SneakyThrows
    public void process(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
        String txt="";
        getPagePrefix(request);
        PrintWriter out = response.getWriter();
        initResponse(request, response);
        verifySession(request, response, session, db);
        checkPrivilege(request, response, session, db, "24", true);
        String ID = getQueryParam(request, "ID");
        if (isEmpty(ID)) {
            session.setError("User Record not provided");
            showError(request, response, session);
            stop();
        }
        // ff holds the filter columns passed to SqlBuilder.userSelect; only UID is set here, and
        // it is taken from the query string as given.
        Map ff = new HashMap();
        if (notEmpty(ID)) {
            ff.put("UID", ID);
        }
        String sql = "SELECT " + SqlBuilder.userSelect(ff);
        QueryResult qr = db.query(sql);
        // Only the first row is used; the ID check below decides whether a user record was found.
        qr.next();
        if (isNullOrEmpty(qr.getString("ID"))) {
            session.setError("" + session.getUserLabel() + " Record Not Found, Or you Dont have the privilage to view "+session.getUserLabel()+" Details");
            showError(request, response, session);
            stop();
        }
//uheader
        writeHeader(request, response, session, db);
        print(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span>View "+session.getUserLabel()+" Details</h1>\n");

//inperrordiv   
        writeErrorDiv(request, response, session);

        writeInfoDiv(request, response, session);
        // The labels start empty, so if a lookup throws, the catch only logs and the table prints
        // blank labels for the lookups that did not complete.
        String label_loc = "";
        String label_dept = "";
        String label_level = "";
        QueryResult temprs = null;
        try {
            // All three lookups reuse sql and temprs, so at any moment sql holds the text of the
            // query currently running, and the catch log shows which lookup failed.
            sql = "SELECT `ID`, `Name` FROM `off_locations` where `ID`= " + qr.getString("LocationID");
            temprs = db.query(sql);
            temprs.next();
            label_loc = temprs.getString("Name");
            sql = "SELECT `ID`, `Name` FROM `depts` where `ID`=" + qr.getString("DeptID");
            temprs = db.query(sql);
            temprs.next();
            label_dept = temprs.getString("Name");
            sql = "SELECT `ID`, `Description` FROM `level`  where `ID`= " + qr.getString("Level");
            temprs = db.query(sql);
            temprs.next();
            label_level = temprs.getString("Description");
        } catch (Exception e) {
            // The failure goes to standard output together with the query text, and rendering
            // carries on with whatever labels were already filled.
            System.out.println("SQL Exception:\n " + e.getMessage() + sql);
        }
        temprs.close();
        print(out, " <table class=\"oddeven\">\n");
        print(out,"                   <tr >\n                    <td colspan=\"2\" class=\"center\">                        \n");
        // With a Photo value, the image is fetched through getClientRes by that value; otherwise a
        // placeholder named after the Sex field is used, e.g. Sex "Male" gives
        // res/images/Male.gif.
        if (notEmpty(qr.getString("Photo"))) {
            print(out, "                        <img  class=\"userimage\" src=\"getClientRes?ID=" + qr.getString("Photo") + "\"  alt=\"User Image\"  /> ");
        } else {
            print(out, " <img  class=\"userimage\" src=\"res/images/" + escapeXml(qr.getString("Sex")) + ".gif\"  alt=\"User Image\"  />");
        }
        print(out, "                         </td>\n"
                + "                    \n"
                + "                  </tr>\n"
                + "                   <tr >\n"
                +"                    <td>"+session.getUserLabel()+" ID:</td>\n"
                + "                    <td><span class=\"username\">   " + qr.getString("UID") + " </span> &nbsp;<a href=\"Admin_UserEdit.jsp?ID=   " + qr.getString("UID") + "\">Edit</a></td>\n"
                + "                  </tr>\n");
          print(out, "                   <tr >\n"
                +"                    <td>"+session.getStaffLabel()+" ID:</td>\n"
                + "                    <td><span class=\"username\">  &nbsp;<a title=\"View "+session.getStaffLabel()+" Details\" href=\"Admin_StaffDetails.jsp?ID="+qr.getString("StaffID")+"\">"+qr.getString("StaffID")+"</a> </span></td>\n"
                + "                  </tr>\n");
          print(out, "                   <tr >\n"
                +"                    <td>Status: </td>\n"
                + "                    <td>  <span class=\"username\">");
                // Only the value 1 shows Enabled; 0 or any other value shows Disabled.
                if(qr.getInt("Enabled")==1){ print(out, "Enabled");}else{print(out, "Disabled");}
                print(out, "  </span>     </td>\n"
                + "                  </tr>\n");
          //timed sessions
          if (qr.getInt("UID") != 1 && session.getSettingInt("TimeRestrictedAccess")==1) {
              String daysof=""; 
              // Index 0 is Monday through 6 for Sunday, the same values the edit page's day
              // checkboxes post. A stored AccessDays of "0,4" is split and mapped to "Mon,Fri,",
              // with the trailing comma kept in the output.
              String days[]={"Mon","Tue","Wed","Thur","Fri","Sat","Sun"};
              String accessDays=qr.getString("AccessDays");
               if(accessDays != null && !accessDays.isEmpty()){
                String _temp[]=accessDays.split(",");
               for(String day : _temp)
                 daysof+=days[parseIntSafe(day)]+",";
                }
             print(out, "                  <tr >\n"
                + "                    <td>Allowed System Access Time/Period:</td>\n"
                + "                    <td><span class=\"username\"> "+qr.getString("AccessStartTime")+" - "+qr.getString("AccessEndTime")+" </span> </td>\n"
                + "                  </tr>\n");
              print(out, "                  <tr >\n"
                + "                    <td>Allowed System Access Days:</td>\n"
                + "                    <td><span class=\"username\"> "+daysof+" </span> </td>\n"
                + "                  </tr>\n");
            }
            // Names from the three lookups go through escapeStoredText, while text fields of the
            // user row go through escapeXml.
            print(out, "                  <tr >\n"
                + "                    <td>Location Base:</td>\n"
                + "                    <td><span class=\"username\">   " + escapeStoredText(label_loc) + " </span> </td>\n"
                + "                  </tr>\n"
                + "                 <tr >\n"
                + "                    <td>Designation:</td>\n"
                + "                    <td><span class=\"username\">   " + escapeXml(qr.getString("Designation")) + " </span> </td>\n"
                + "                </tr>\n"
                + "                 <tr >\n"
                + "                    <td>" + session.getDeptLabel() + ":</td>\n"
                + "                    <td><span class=\"username\">   " + escapeStoredText(label_dept) + " </span> </td>\n"
                + "                </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Level:</td>\n"
                + "                    <td> <span class=\"username\">   " + escapeStoredText(label_level) + " </span> </td>\n"
                + "                  </tr>\n"
                + "                   <tr >\n"
                + "                    <td>Gender:</td>\n"
                + "                    <td><span class=\"username\">   " + escapeXml(qr.getString("Sex")) + " </span> </td>\n"
                + "                  </tr>\n"
                + "                    <tr >\n"
                + "                     <td>Date Of Birth::</td>\n"
                + "                     <td><span class=\"username\">   " + qr.getString("DateOfBirth") + " </span> </td>\n"
                + "                   </tr>\n"
                + "                   <tr >\n"
                + "                    <td>Title:</td>\n"
                + "                    <td><span class=\"username\">   " + escapeXml(qr.getString("Title")) + " </span> </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>First Name:</td>\n"
                + "                    <td><span class=\"username\">   " + escapeXml(qr.getString("FirstName")) + " </span> </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Last Name:</td>\n"
                + "                    <td> <span class=\"username\">  " + escapeXml(qr.getString("LastName")) + "  </span> </td>\n"
                + "                  </tr>\n"
                + "\t\t\t\t      <tr >\n"
                + "                    <td>Mobile Number: </td>\n"
                + "                    <td>  <span class=\"username\"> " + ( ! qr.getString("MobileNumber").isEmpty() ?"<a href=\"User_SMS.jsp?To="+escapeXml(qr.getString("MobileNumber"))+"\" title=\"Send SMS\">"+escapeXml(qr.getString("MobileNumber"))+"</a>": "") + " </span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Email: </td>\n"
                + "                    <td>  <span class=\"username\">  " + ( ! qr.getString("ExMail").isEmpty() ? "<a href=\"User_Mail.jsp?To="+escapeXml(qr.getString("ExMail"))+"\" title=\"Send Email\">"+escapeXml(qr.getString("ExMail"))+"</a>":"")+ "   </span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Address: </td>\n"
                + "                    <td>  <span class=\"username\">   " + escapeXml(qr.getString("Address")) + " </span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Date "+session.getUserLabel()+" was Registered: </td>\n"
                + "                    <td>  <span class=\"username\">   " + qr.getString("DateUACreated") + " </span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td> "+session.getUserLabel()+"Registered By: </td>\n"
                + "                    <td>   <span class=\"username\" >  " + qr.getString("UACreatedBy") + " \n"
                +                   " </span>   </td>\n"
                + "                  </tr>\n"
                + "          </table>\n"
                + "              \n"
                + "  \n"
                + "<div class=\"clear\"></div>\n"
                + "             \n"
                + "             <div>   \n"
                + "             <h3 class=\"name underline\">Granted Privileges</h3>\n");
             // Access is a colon-separated list of module IDs such as "0:3:7:". Colons become
             // commas and the trailing comma is trimmed, giving "0,3,7", which is placed inside
             // the SQL IN list.
             if (hasValue(qr.getString("Access"))) {
            String modids = trimTrailing(replaceText(":", ",", qr.getString("Access")), ',');
            
            // The module and menu tables are read from the admin database; the switch back below
            // keeps later queries and the footer on the client database.
            db.useDatabase(session.adminDbName);
            
            QueryResult rsp = db.query("SELECT " + SqlBuilder.moduleMenuQuery() + " and `modules`.`ID` in (" + modids + " ) order by `modulemenu`.`ID` ASC   ");
            int xgroupCtr=0;
            String rowclass[]={"odd","even"};
            String divID = "", currentgid = "";
            
            // Rows come sorted by menu ID, so repeated GroupMenuID values sit together, and
            // skipping them produces one table per menu.
            while (rsp.next()) {
                if (currentgid.equalsIgnoreCase(rsp.getString("GroupMenuID"))) {
                    continue;
                }
                currentgid = rsp.getString("GroupMenuID");
                divID = session.replaceSpanClass(rsp.getString("GroupMenuLabel"));
                String menuid = rsp.getString("GroupMenuID");
                xgroupCtr++;
              
                    print(out, "<table class=\"span_userpref_apply\" width=\"90%\">\n"
                    + "\t<tr>\n"
                    + "\t<th></th>\n"
                    + "\t<th>  " + divID + " </th>\n"
                    + "\t</tr>\n");
                
                int ctr=0;
                // For each menu, a second query fetches the same granted modules limited to that
                // menu. It is sorted by GID and then Name, so each group's entries are contiguous
                // under one heading.
                QueryResult subsql = db.query("SELECT " + SqlBuilder.moduleMenuQuery() + " and `modules`.`ID` in (" + modids + " ) and `modulemenu`.`ID`=" + menuid + "  order by `modulemenu`.`ID` ASC ,`GID` asc,`Name` asc");
                int currentgrpid=-1;
                while (subsql.next()) {
                         // currentgrpid starts at -1, so the first row prints a group heading
                         // unless its GID is -1; after that, a heading is printed each time GID
                         // changes.
                         if (currentgrpid != subsql.getInt("GID")) {
                                    currentgrpid = subsql.getInt("GID");
                                    out.write("  <tr ><td colspan='2' class=\"center underline\">" +session.replaceSpanClass( subsql.getString("GroupDescription"))+ "  </td> </tr>\n");
                                }
                          // ctr flips before each row: starting at 0, the first row becomes 1 and
                          // gets "even", the second gets "odd", and so on alternately.
                          if(ctr==1){ ctr=0;}else{ ctr=1; }
                          print(out," <tr class=\""+rowclass[ctr]+"\"><td></td> <td >  " +session.replaceSpanClass( subsql.getString("Name"))+ " </td> </tr>\n");
                    
                }
                subsql.close();
                print(out, "</table>");
            }
          
            rsp.close();
            // Returns to the client database, which the caller's session data and the footer rely
            // on.
            db.useDatabase(session.clientDbName);
             
        }
       print(out, "</div>                          ");
         qr.close();
        
        writeFooter(request, response, session, db);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_UserDetails";
    }

}
