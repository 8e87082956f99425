/*
 * Sets and lists per-user sales targets behind a permission check. A post from either the add form
 * or the edit form runs the same branch. That branch reads a user id and three targets, fills in
 * any zero targets from the others, and writes them as one comma-joined string into the user's
 * row. The page then prints both forms, a script that copies a table row into the edit form, and a
 * table of every user whose stored targets string is non-empty. The order of the row cells and the
 * script's cell indexes must stay the same.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Target_User_Manage", urlPatterns = {"/Target_User_Manage", "/Target_User_Manage.jsp", "/Target_User_Manage.php"})
public class TargetUserManage extends BaseServlet {
    @Override
    @SneakyThrows
    public void render(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConnection, UserSession session) {
        String str = "";
        String prefix = getPagePrefix(request);
        PrintWriter out = response.getWriter();
        initPage(request, response);
        setOutputMode(request, 0);
        // The permission check below is handed the session, so it comes after loadSession.
        loadSession(request, response, session, dbConnection);
        requirePermission(request, response, session, dbConnection, "116", true);
        // Both hidden fields lead here: AddTarget comes from the add form and updateTarget from
        // the edit form. Either way the action is an UPDATE of an existing user row, so an id with
        // no matching row affects zero rows.
        if (isSet(getParam(request, "AddTarget")) || isSet(getParam(request, "updateTarget"))) {
            try {

                String UID = getParamText(request, "MID");
                // user ids are numeric
                if (UID != null) {
                    // Any non-digit characters are dropped, so "12a3" becomes "123". An id made
                    // only of other characters ends as an empty string.
                    UID = UID.replaceAll("[^0-9]", "");
                }
                int DailyTarget = getParamInt(request, "Daily");
                int WeeklyTarget = getParamInt(request, "Weekly");
                int MonthlyTarget = getParamInt(request, "Monthly");
                // Zero targets are filled in a fixed order: daily from weekly (divide by 7), else
                // daily from monthly (divide by 28), then weekly from daily (times 7), then
                // monthly from weekly (times 4). Integer division truncates, so Weekly 70 alone
                // gives Daily 10 and Monthly 280.
                if (DailyTarget == 0 && WeeklyTarget > 0) {
                    DailyTarget = WeeklyTarget / 7;

                }
                // Reached with a zero daily target when no weekly was given, or when a weekly
                // under 7 truncated to 0. Monthly 300 alone gives 300 / 28 = 10.
                if (DailyTarget == 0 && MonthlyTarget > 0) {
                    DailyTarget = MonthlyTarget / 28;

                }

                // Runs after daily is settled, so it can use a daily that was just derived:
                // Monthly 300 leads to Daily 10 and then Weekly 70, while Monthly stays 300.
                if (WeeklyTarget == 0 && DailyTarget > 0) {
                    WeeklyTarget = DailyTarget * 7;
                }
                // Uses the possibly derived weekly value, so Daily 5 alone ends as 5, 35 and 140.
                if (MonthlyTarget == 0 && WeeklyTarget > 0) {
                    MonthlyTarget = WeeklyTarget * 4;
                }
                // The stored order is daily, weekly, monthly. The listing below and the edit
                // script read the parts back by position 0, 1 and 2.
                String _SalesTargets = DailyTarget + "," + WeeklyTarget + "," + MonthlyTarget;
                // When all three are zero an empty string is stored. The listing query excludes
                // it, so clearing a user's targets removes that user from the table.
                if (DailyTarget == 0 && WeeklyTarget == 0 && MonthlyTarget == 0) {
                    _SalesTargets = "";
                }
                dbConnection.executeUpdate2("UPDATE `users` SET  `SalesTargets` = '" + _SalesTargets + "'"
                        + "  WHERE `UID` ='" + UID + "'");
                logActivity(request, session, dbConnection, "updated sales target for " + session.getUserTypeLabel() + "-ID:" + UID + "");
                session.setSuccess("Sales target for " + session.getUserTypeLabel() + " with ID: " + UID + "  successfully updated");
            } catch (Exception e) {
                // A failure is reported through the session's error list, and the page still
                // renders with its forms and table.
                session.addError(e.getMessage());
            }
        }
        writePageHeader(request, response, session, dbConnection);
        print(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Sales:::</span> Manage " + session.getUserTypeLabel() + " Sales Targets</h1>\n");
        writeAppInfo(request, response, session);
        writePrintMenu(request, response, session);
        // Both forms post MID, Daily, Weekly and Monthly to this page. The edit form starts
        // hidden. Target_edit shows it, hides the add form, and copies row cells 0 to 4 into the
        // id, the name label and the three target fields. A two second timer then adds the sorting
        // class and calls tablesorter_fn.
        print(out, "<form  id=\"" + prefix + "Targeteadder\" action=\"Target_User_Manage.jsp\" method=\"post\" class=\"tright hideonprint " + (session.sdiInterface ? "noformitevent" : "") + "\" dataType=\"html\">\n"
                + "<h3 class=\"redcolor\">Set " + session.getUserTypeLabel() + " Target :</h3>\n"
                + "<input name=\"AddTarget\" type=\"hidden\" value=\"1\" />\n"
                + "  <label >" + session.getUserTypeLabel() + " ID: <input name=\"MID\"   class=\"valid PopupControl\" setaltdata=\"1\" altdata=\"#"
                + prefix + "userinfo\"  popupclass=\"userpicker2\" errmsg=\"" + "Select The   " + session.getUserTypeLabel() + "'s ID by clicking on the select button\" type=\"text\" id=\""
                + prefix + "UserID\"  readonly=\"readonly\" />\n"
                + "               <br/>\n"
                + " <span id=\"" + prefix + "userinfo\">"
                + "</label>"
                + "<label>Daily Target:<input name=\"Daily\" type=\"text\" class=\"numeric\"  maxlength=\"12\"/></label>\n"
                + "<label>Weekly Target:<input name=\"Weekly\"  type=\"text\"  class=\"numeric\" maxlength=\"12\"/></label>\n"
                + "<label>Monthly Target:<input name=\"Monthly\"  type=\"text\" class=\"numeric\"  maxlength=\"12\"/></label>\n"
                + "<p> <input name=\"\" class=\"Button\" type=\"submit\" value=\"Add\" /></p>\n"
                + "</form>\n"
                + "\n"
                + "<form  dataType=\"html\" id=\"" + prefix + "Targeteditor\" action=\"Target_User_Manage.jsp\" method=\"post\" class=\"hide tright hideonprint "
                + (session.sdiInterface ? "noformitevent" : "") + "\">\n"
                + "\n"
                + "<input name=\"updateTarget\" type=\"hidden\" value=\"1\" />\n"
                + "\n"
                + "\n"
                + "<h3 class=\"redcolor\" id=\"" + prefix + "editheader\">Edit Specified ".concat(session.getUserTypeLabel()).concat(" Target</h3>\n")
                + "<label> ID<input name=\"MID\"  id=\"" + prefix + "MID\" type=\"text\" readonly=\"readonly\"  /></label>\n"
                + "<label id=\"" + prefix + "Desc\"></label>\n"
                + "<label>Daily Target:<input name=\"Daily\" id=\"" + prefix + "Daily\" type=\"text\" class=\"numeric\"  maxlength=\"12\"/></label>\n"
                + "<label>Weekly Target:<input name=\"Weekly\" id=\"" + prefix + "Weekly\" type=\"text\"  class=\"numeric\" maxlength=\"12\"/></label>\n"
                + "<label>Monthly Target:<input name=\"Monthly\" id=\"" + prefix + "Monthly\" type=\"text\" class=\"numeric\"  maxlength=\"12\"/></label>\n"
                + "</label>\n"
                + "  <p > <input name=\"\" class=\"Button\" type=\"submit\" value=\"Update\" /></p>\n"
                + "</form>\n"
                + "<script>\n"
                + "function " + prefix + "Target_edit(obj)\n"
                + "{\n"
                + "$('#" + prefix + "Targeteditor').removeClass('hide');\n"
                + "$('#" + prefix + "Targeteadder').addClass('hide');\n"
                + "//$$('" + prefix + "Status').value=cstatus;\n"
                + "//alert(obj.tagName+\" \"+$(obj).parents('tr').length);\n"
                + "\n"
                + "objs= $( $(obj).parents('tr')[0] ).children('td');\n"
                + "\n"
                + "$$('" + prefix + "MID').value=objs[0].innerHTML;\n"
                + "$$('" + prefix + "Desc').innerHTML=objs[1].innerHTML+\"\";\n"
                + "$$('" + prefix + "Daily').value=objs[2].innerHTML;\n"
                + "$$('" + prefix + "Weekly').value=objs[3].innerHTML;\n"
                + "$$('" + prefix + "Monthly').value=objs[4].innerHTML;\n"
                + "$$('" + prefix + "Daily').focus();\n"
                + "$$('" + prefix + "editheader').scrollIntoView(true);\n"
                + "\n"
                + "}\n"
                + "\n"
                + " setTimeout( function () {$('#" + prefix + "itemtable').addClass('advtablesorter'); tablesorter_fn($('#" + prefix + "itemtable').parent());}, 2000 );"
                + "</script>\n"
                + "\n"
                + "      <div class=\"scrolldiv\">\n"
                + "      \n"
                + "        <table  id=\"" + prefix + "itemtable\"  width=\"100%\" align=\"left\" class=\"noautotabletransform\" >\n"
                + "       <thead>\n"
                + "        <tr >\n"
                + "          <th scope=\"col\" >ID</th>\n"
                + "          <th scope=\"col\" >Name</th>\n"
                + "          <th scope=\"col\" >Daily Target</th>\n"
                + "          <th scope=\"col\" >Weekly Target</th>\n"
                + "          <th scope=\"col\" >Monthly Target</th>\n"
                + "         \n"
                + "            <th class=\"hideonprint\" scope=\"col\"    ></th>\n"
                + "          \n"
                + "          \n"
                + "        </tr>\n"
                + "         </thead>\n"
                + "        <tbody>\n");
        // Only users with a non-empty targets string are listed, in whatever row order the
        // database returns.
        QueryResult rs = dbConnection.executeQuery2("SELECT `UID` as `ID`,`SalesTargets` FROM `users` where `SalesTargets` is not null and `SalesTargets`!='' ");
        int _main_row_color = 0;
        int _main_global_num_rows = 0;
        while (rs.next()) {
            if (_main_row_color == 1) {
                _main_row_color = 0;
            } else {
                _main_row_color = 1;
            }
            _main_global_num_rows++;
            // Expects the three comma-separated parts written by the update branch. Cells 2 to 4
            // keep that daily, weekly, monthly order, which Target_edit relies on.
            String[] dstgt = rs.getString("SalesTargets").split(",");
            // Only the staff name is XML-escaped. The edit cell passes itself to Target_edit,
            // which finds its parent row and reads that row's cells.
            print(out, " <tr >\n"
                    + "         <td>" + rs.getString("ID") + "</td>\n"
                    + "          <td>" + escapeXml(session.getStaffName(rs.getInt("ID"))) + "</td>\n"
                    + "         <td>" + dstgt[0] + "</td>\n"
                    + "         <td>" + dstgt[1] + "</td>\n"
                    + "         <td>" + dstgt[2] + "</td>\n"
                    + "\t\t\t \n"
                    + "          \n"
                    + "\t\t\t   <td class=\"hideonprint link\"  onclick=\"" + prefix + "Target_edit(this)\"> <img class=\"taskicon\" src=\"res/images/saveedit.gif\" alt=\"Edit\" /> </td>\n"
                    + "\t\t\t \n"
                    + "\t\t\t </tr>");

        }
        // The result is released once the loop ends, before the table is closed and the footer is
        // written.
        rs.release();
        print(out, " </tbody>\n"
                + "        </table>\n"
                + "      \n"
                + "      </div>\n");
        writePageFooter(request, response, session, dbConnection);
    }

    @Override
    public String getServletInfo() {
        return ("Servlet/Page Target_User_Manage");
    }
}
