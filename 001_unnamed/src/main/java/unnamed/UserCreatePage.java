/*
 * Renders the user registration form that posts to Admin_UserCreateexec.jsp, behind the same
 * "20"-then-"22" permission check the handler uses. The form has a read-only staff picker and,
 * when time-restricted access is on, start and end times plus day checkboxes. A
 * predefined-privilege select fills a hidden Access field, and a granted-privileges section is
 * drawn from the admin database. The prefix keeps every element id and script function unique to
 * this rendering.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_UserCreate", urlPatterns = {"/Admin_UserCreate", "/Admin_UserCreate.jsp", "/Admin_UserCreate.php"})
public class UserCreatePage extends BaseServlet {

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {

        final String $pagestate = "";
        final String $prefix = newPrefix(request);

        PrintWriter out = response.getWriter();


        writeHeader(request, response);

        initPage(request, response, session, db);

        // This gate matches the one in the create handler, so anyone who can open the form can
        // also submit it.
        if (!checkPermission(request, response, session, db, "20", false)) {
            checkPermission(request, response, session, db, "22", true);
        }

        writeMenu(request, response);
        writeBreadcrumb(request, response, session);
        write(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span>Register " + session.getUserTerm() + "</h1>" + "\n");
        writeTitleBar(request, response, session);
        writeSubHeader(request, response, session);
        // The validator attribute names the prefixed validate function written at the end of the
        // page.
        write(out, new StringBuilder().append("                        ").append("\n").append("                        ").append("\n").append("                  <form method=\"post\" responseMode=\"2\"  validator=\"").append($prefix).append("validate\"  style=\"text-align:right\" action=\"Admin_UserCreateexec.jsp\"  ").append(autoCompleteOff()).append(" >").append("\n").append("").append("\n").append("                     ").append("\n").toString());
        writeFormOpen(request, response);
        // The StaffID input is read-only and filled by the staff picker popup. The picker's extra
        // details go into the prefixed staffinfo span through altdata.
        write(out, new StringBuilder().append("                       ").append("\n").append("        \t<label>Default Password: admin</label>").append("\n").append("                 <label>").append(session.getStaffTerm()).append("ID:").append("  <input class=\"valid PopupControl\" errmsg=\"Select The ").append(session.getStaffTerm()).append(" by clicking on the select button\" name=\"StaffID\"  popupclass=\"staffpicker\" setaltdata=\"1\" altdata=\"#").append($prefix).append("staffinfo\"  type=\"text\" id=\"").append($prefix).append("StaffID\"  readonly=\"readonly\"/> ").append("\n").append("                                          ").append("\n").append("                                           <br/>").append("\n").append("").append("               <span id=\"").append($prefix).append("staffinfo\"></span>").append("\n").append("").append("</label>").append("\n").toString());

        // The time and day inputs appear only when the setting equals 1, the same test the handler
        // uses before reading them.
        if (session.getSettingInt("TimeRestrictedAccess") == 1) {
            write(out, "<br/><p>System Access Time: FROM ");
            writeTimeInput(request, response, "AccessStartTime");
            write(out, " TO ");
            writeTimeInput(request, response, "AccessEndTime");
            write(out, "</p>");
            // Monday to Sunday map to the values 0 to 6. Each change collects the checked boxes
            // inside the same parent, joins them with commas and stores the result in the hidden
            // AccessDays field. Ticking Monday and Wednesday gives "0,2".
            write(out, new StringBuilder().append("<br/><p>System Access Days: <br/>Mondays<input onchange='").append($prefix).append("AccessDays_changed(this)' class='acd_c' type='checkbox' value='0'><br/>").append("Tuesdays<input onchange='").append($prefix).append("AccessDays_changed(this)' class='acd_c' type='checkbox' value='1'><br/>").append("Wednessdays<input onchange='").append($prefix).append("AccessDays_changed(this)' class='acd_c' type='checkbox' value='2'><br/>").append("Thursdays<input onchange='").append($prefix).append("AccessDays_changed(this)' class='acd_c' type='checkbox' value='3'><br/>").append("Fridays<input onchange='").append($prefix).append("AccessDays_changed(this)' class='acd_c' type='checkbox' value='4'><br/>").append("Saturdays<input onchange='").append($prefix).append("AccessDays_changed(this)' class='acd_c' type='checkbox' value='5'><br/>").append("Sundays<input onchange='").append($prefix).append("AccessDays_changed(this)' class='acd_c' type='checkbox' value='6'><br/>").append("<input id='").append($prefix).append("AccessDays' name=\"AccessDays\" type='hidden' />").append("<script> function ").append($prefix).append("AccessDays_changed(caller){var accessdata=''; $('.acd_c:checked',$(caller).parent()).each(function(){ if(accessdata=='') accessdata=this.value; else accessdata+=','+this.value;  }); $$('").append($prefix).append("AccessDays').value=accessdata;}</script>").append("</p>").toString());
        }

        // Changing the select calls the prefixed denyall('acc'), copies the chosen option's code
        // attribute into the hidden Access field, then calls the prefixed init. Either of the
        // first two options sets Access to an empty string and posts PreDefinedPriv as 0.
        write(out, new StringBuilder().append("               ").append("\n").append("                <input name=\"Access\" id=\"").append($prefix).append("Access\" type=\"hidden\" value=\" \" />").append("\n").append("             <br/>   ").append("\n").append("              <label>You may select Pre-Defined Privileges:").append("\n").append("                            <select name=\"PreDefinedPriv\" onchange=\"").append($prefix).append("denyall('acc');$$('").append($prefix).append("Access').value=getcomboattr(this,'code');").append($prefix).append("init();\" >").append("\n").append("                        <option value=\"0\" code=\"\">Select</option>").append("\n").append("                        <option value=\"0\" code=\"\">No Privilege</option>").append("\n").toString());


        {
            QueryResult $rs3 = null;

            // Only privilege sets owned by the current user are listed. Each row's Modules becomes
            // the option's code, and its ID is the value the handler stores as AccessGroupID.
            $rs3 = db.executeQuery("SELECT * FROM `prepriv` where `UserID`=" + session.getUserId());
            while ($rs3.next()) {
                write(out, "<option code=\"" + $rs3.getString("Modules") + "\" value=\"" + $rs3.getString("ID") + "\" >" + $rs3.getString("Description") + "</option>");
            }
        }

        write(out, new StringBuilder().append("                     </select>").append("\n").append("                      </label>").append("\n").append("                     <div class=\"scrolldiv\" id=\"").append($prefix).append("garntedpri\">").append("\n").append("                 <h2 class=\"header left\">Granted Privileges  </h2>").toString());

        // render the granted privileges section
        db.selectDatabase(session.adminDbName);

        // The popup is rendered while the admin database is selected. The switch back to the
        // client database right after it makes the later queries, such as those in the footer, run
        // against the client data again.
        PrivilegeRenderer.writeAccessPopup(out, session, $prefix, db);


        db.selectDatabase(session.clientDbName);


        // The prefixed validate function defined here is the one named in the form's validator
        // attribute.
        write(out, new StringBuilder().append("   ").append("\n").append("                  </div>").append("\n").append("                <div class=\"center\"  >").append("\n").append("                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"     />").append("\n").append("                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />").append("\n").append("                </div>").append("\n").append("            </form>").append("\n").append("<script>").append("\n").append("function ").append($prefix).append("validate()").append("\n").append("{").append("\n").append("}").append("\n").append("</script>").append("\n").toString());
        writeFooter(request, response, session, db);



    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_UserCreate";
    }
}
