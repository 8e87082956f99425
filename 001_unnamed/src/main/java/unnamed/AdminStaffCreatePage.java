/*
 * Renders the staff registration form, which posts multipart data to Admin_StaffCreateexec.jsp.
 * The form has tabs for main info, payroll info, additional custom fields, and an optional
 * special-notes editor. The payroll tab lists every `payrollitems` row as a checkbox whose value
 * is the item ID, next to a value input named "<ID>_V". The exec page reads these names back as
 * pairs. All element ids and the client-side validator name are built from the prefix returned by
 * getElementPrefix. The page is written in order: header, permission load and access check, page
 * start, form and tabs, footer.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_StaffCreate", urlPatterns = {"/Admin_StaffCreate",
    "/Admin_StaffCreate.jsp","/Admin_StaffCreate.php"})
public class AdminStaffCreatePage extends BaseServlet {

    @Override
    @SneakyThrows
    public void writePage(HttpServletRequest request,
            HttpServletResponse response, DatabaseConnection databaseConnection,
            UserSession userSession) {
        String out = "", qry = "";
        // The prefix p appears in every element id and in the Validate function name. The form's
        // validator attribute refers to that prefixed name.
        String p = getElementPrefix(request);
        PrintWriter o = response.getWriter();
        writeHeader(request, response);
        loadPermissions(request, response, userSession, databaseConnection);
        // The access rule matches the exec page: a quiet check for code 172, then code 174 with
        // the true flag if that fails.
        if (!this.checkAccess(request, response, userSession, databaseConnection, "172", false)) {
            this.checkAccess(request, response, userSession, databaseConnection, "174", true);
        }
        beginPage(request, response);
        writeLayoutIfBhtml(request, response, userSession, databaseConnection);
        writeHtml(o,
                "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">"
                + "Admin:::</span>Register " + userSession.getStaffLabel() + "</h1>\n");
        writeFormStart(request, response, userSession);
        writeScripts(request, response, userSession);
        // Validate copies the editor's content from the iframe into the hidden body textarea,
        // URI-encoded, and then resets the editor. Errors are caught so that it still returns true
        // when feature 188 is off and no iframe exists. Only user ID 1 sees the import link. The
        // multipart enctype is needed for the Photo file input.
        writeHtml(o,
                ("  <script>\n"
                + "\tfunction " + p + "Validate(){\n"
                + " \ttry{\n"
                + " \t$$('" + p + "body').value=encodeURIComponent(window.frames."
                + p + "bodyiframe.getContent());\n"
                + " window.frames." + p + "bodyiframe.resetEditor();\n"
                + " \t}catch (exception){}\n"
                + "\treturn true;\n"
                + "\t}\n"
                + "\t</script> ") + "                        \n"
                + "                        \n"
                + (userSession.getUserId() == 1 ? "            "
                + "<p class=\"left\">  <a    href=\"Admin_StaffCreate_Import.php\" "
                + "title=\" Import Data from an Excel or CSV document\">"
                + "<img   src=\"res/images/ico_import.gif\" alt=\"\"/>       "
                + "Import Data </a>        </p>              \n" : "")
                + "                  <form method=\"post\" responseMode=\"2\" "
                + "validator=\"" + p + "Validate\"    style=\"text-align:right\" "
                + "action=\"Admin_StaffCreateexec.jsp\" enctype=\"multipart/form-data\"  >\n"
                + "\n"
                + "                     \n");
        writeValidators(request, response);
        // The payroll tab is hidden when appkeylevel is above 0, but it is still rendered, so its
        // inputs are still submitted. The Special Notes tab appears only with feature 188.
        writeHtml(o,
                "<div id=\"" + p + "tabul\">"
                + "<ul  style=\"height: 30px;\">"
                + "<li><a href=\"#" + p + "tab1\"><span>Main Info</span></a></li>"
                + "<li style=\"" + (userSession.context.getInt("appkeylevel") > 0 ? "display:none" : "") + "\"><a href=\"#" + p + "tab4\"><span>Payroll Info</span></a></li>"
                + "<li><a href=\"#" + p + "tab3\"><span>Additional Info</span></a></li> "
                + (userSession.hasFeature("188")
                ? ("<li><a href=\"#" + p + "tab2\"><span>Special Notes</span></a></li>")
                : "") + "</ul> ");
        writeHtml(o, "     <div id=\"" + p + "tab1\">\n");
        // The location select uses code 172, the same code the exec page checks before it accepts
        // a posted LocationID.
        writeLocationSelectWithId(o, userSession, p, "172");
        writeDeptSelect(o, userSession, p);
        writeHtml(o, "                       \n"
                + "               \n"
                + "                 <label>Employee ID: <input name=\"EmployeeID\"   type=\"text\"  maxlength=\"15\" /></label>\n"
                + "                 <label>Designation: <input name=\"Designation\"  errmsg=\"Enter The &lt;span class='StaffLabel' /&gt;s Designation\" type=\"text\"  maxlength=\"100\" /></label>\n"
                + "            \t<label>Date Employed:\n");
        writeDateField(request, response, "DateEmployed", "-1", "");
        writeHtml(o, "                    </label>\n"
                + "                 <label>Gender:\n"
                + "               <select name=\"Sex\" >\n"
                + "                <option value=\"\">Select</option>\n"
                + "                 <option value=\"M\">Male</option>\n"
                + "                  <option value=\"F\">Female</option>\n"
                + "               \n"
                + "               \n"
                + "               </select> </label>\n"
                + "               \n"
                + "            \t<label>Date of Birth:\n");
        writeDateField(request, response, "DateOfBirth", "-1", "");
        // The "valid" class with errmsg marks first name, last name and address as required on the
        // client. Of these three, the exec page checks only the two names on the server.
        writeHtml(o, "                    </label>\n"
                + "                <label>Title: <input name=\"Title\"  type=\"text\"  maxlength=\"15\" /></label>\n"
                + "                <label>First Name: <input name=\"FirstName\" class=\"valid\" errmsg=\"Enter The &lt;span class='StaffLabel' /&gt;s FirstName\" type=\"text\"  maxlength=\"30\" /></label>\n"
                + "                <label>Middle Name: <input name=\"MiddleName\"    type=\"text\"   maxlength=\"30\"  /></label>\n"
                + "\n"
                + "                <label>Last Name: <input name=\"LastName\" class=\"valid\" errmsg=\"Enter The &lt;span class='StaffLabel' /&gt;s LastName\" type=\"text\"    maxlength=\"30\" /></label>\n"
                + "              \n"
                + "               <label>Mobile Number: <input name=\"MobileNumber\"  type=\"text\"   maxlength=\"20\" /></label>\n"
                + "              \n"
                + "                <label>E-Mail Address: <input name=\"ExMail\" type=\"text\"   maxlength=\"50\" /></label>\n"
                + "              \n"
                + "               <label>Address(Max. 200 Characters) :<textarea maxlength=\"200\"  class=\"valid\" errmsg=\"Enter The &lt;span class='StaffLabel' "
                + "/&gt;'s  Address\" name=\"Address\" rows=\"2\"  ></textarea></label>\n"
                + "                \n"
                + "                \n"
                + "               \n"
                + "              <label>Photo: <input name=\"Photo\" type=\"file\"      /></label>\n"
                + "              \n"
                + "              \n"
                + "                                \n"
                + "                          \n"
                + "       </div>"
                + (userSession.hasFeature("188")
                ? ("<div id=\"" + p + "tab2\">"
                + "      <textarea id=\"" + p + "body\" name=\"body\"  style=\"display:none\"></textarea>\n"
                + "      <iframe  id=\"" + p + "bodyiframe\" name=\"" + p + "bodyiframe\"  src=\"composeriframe.php\" width=\"100%\"  style=\"border: 0px none ;\" frameborder=\"0\" height=\"300\"  scrolling=\"auto\" >"
                + "        </iframe> \n"
                + "              \n"
                + "       </div>") : "")
                + "<div id=\"" + p + "tab4\"  style=\"" + (userSession.context.getInt("appkeylevel") > 0 ? "display:none" : "") + "\"> ");
        // Choosing a grade copies the chosen option's gs and bs attributes into the two salary
        // inputs. This prefills them while leaving them editable.
        writeLevelSelectBody(o, userSession, p, "", "",
                "$$('" + p + "gs').value=getcomboattr(this,'gs');"
                + "$$('" + p + "bs').value=getcomboattr(this,'bs');");
        // The heading and table are hidden when the PayrollMode setting is 0, but they stay inside
        // the form.
        writeHtml(o, "                 <label>Gross Annual Salary: "
                + userSession.getCurrencySymbol() + "<input id=\"" + p + "gs\" name=\"GrossAnnualSalary\" class=\"numeric\"  type=\"text\"  maxlength=\"15\" /></label>\n"
                + "                 <label>Basic Periodic Salary:" + userSession.getCurrencySymbol() + " <input id=\"" + p + "bs\" name=\"BasicSalary\" class=\"numeric\"  type=\"text\"  maxlength=\"15\" /></label>\n"
                + "                 <label>Bank Name: <input name=\"BankName\"   type=\"text\"  maxlength=\"40\" /></label>\n"
                + "                 <label>Bank Account: <input name=\"BankAccount\"   type=\"text\"  maxlength=\"12\" /></label>\n"
                + "                 <label>Bank Sort Code: <input name=\"SortCode\"   type=\"text\"  maxlength=\"12\" /></label>\n"
                + "                 <label>Pension Funds Administrator(PFA): <input name=\"PFA\"   type=\"text\"  maxlength=\"40\" /></label>\n"
                + "                 <label>Pension Scheme Account(PSA): <input name=\"PSA\"   type=\"text\"  maxlength=\"20\" /></label>\n"
                + "<script>\n"
                + "</script>\n"
                + "<h2 class=\"redcolor left underline\" style=\"" + (userSession.getIntSetting("PayrollMode") == 0 ? "display:none" : "") + "\">"
                + "PayRoll Items</h2>"
                + "      <div class=\"scrolldiv\" style=\"" + (userSession.getIntSetting("PayrollMode") == 0 ? "display:none" : "") + "\">\n"
                + "      \n"
                + "        <table id=\"" + p + "itemtable\" class=\"notabletransform oddeven\"  width=\"100%\"  >\n"
                + "       <thead>\n"
                + "        <tr >\n"
                + "          <th scope=\"col\" >ID</th>\n"
                + "          <th scope=\"col\" >Type</th>\n"
                + "          <th scope=\"col\" >Mode</th>\n"
                + "          <th scope=\"col\" >Amount or Percent</th>\n"
                + "          <th scope=\"col\" >Name</th>\n"
                + "          <th scope=\"col\" >Description</th>\n"
                + "        </tr>\n"
                + "         </thead>\n"
                + "        <tbody>\n");
        // All payroll items are listed, with no filter or ordering.
        qry = "SELECT * FROM `payrollitems` ";
        QueryResult rs = databaseConnection.executeQuery(qry);
        int i = 0;
        int n = 0;
        while (rs.next()) {
            if (n == 1) {
                n = 0;
            } else {
                n = 1;
            }
            i++;
            String v = "";
            // item 1 takes no value of its own
            if (rs.getInt("ID") == 1) {
                v = "0";
            }
            else if (rs.getInt("Mode") == 1) {
                v = rs.getString("Percent");
            } else {
                v =  rs.getString("Amount") ;
            }

            // The checkbox value is the item ID, and the matching value input is named ID+"_V".
            // The exec page uses these to build PayrollItems and PayrollValues. Item 1's input is
            // hidden but is still posted with "0". A Type of -1 shows as deductions, 1 as
            // additions, and any other value as Neutral.
            writeHtml(o,
                    (" <tr >\n"
                    + "         <td><input type=\"checkbox\" name=\"PayrollItems[]\" value=\""
                    + rs.getString("ID") + "\"  />" + rs.getString("ID")
                    + "</td>\n"
                    + "          <td value=\"" + rs.getInt("Type") + "\">"
                    + (rs.getInt("Type") == -1 ? "Tax/ Deductions"
                    : (rs.getInt("Type") == 1 ? "Allowances/ Additions" : "Neutral"))
                    + "</td>\n"
                    + "          <td value=\"" + rs.getInt("Mode") + "\">"
                    + (rs.getInt("Mode") == 1 ? "Percent Based" : "Direct Amount")
                    + "</td>\n"
                    + "          <td><input class='numeric' style=\""+(rs.getInt("ID") == 1 ? "display:none" : "")+"\" size='5' name=\"" + rs.getString("ID") + "_V\" value=\""+v+"\" /></td>\n"
                    + "          <td>"
                    + rs.getString("Name") + "</td>\n"
                    + "          <td>"
                    + rs.getString("Description") + "</td>\n"
                    + "\t\t\t \n"
                    + "\t\t\t </tr>")
            );
        }
        rs.close();
        writeHtml(o,
                " </tbody>\n"
                + "        </table>\n"
                + "       </div>"
                + "       </div>                        \n"
                + "<div id=\"" + p + "tab3\"> ");
        // Writes the custom-field editors for staff into the Additional Info tab. The exec page
        // reads them back through buildCustomerFieldSearch.
        writeCustomerFieldEditors("staff", 1, null, request, response, userSession, databaseConnection);
        writeHtml(o, "</div></div>                "
                + "<div class=\"right\"  >\n"
                + "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"     />\n"
                + "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "                </div>\n"
                + "            </form>\n");
        // createUITAB turns the list and the prefixed divs into tabs. It runs after the form
        // markup has been written, so every tab element already exists.
        writeHtml(o,
                "<script type=\"text/javascript\">\n"
                + "createUITAB('#" + p + "tabul');\n"
                + "\n"
                + " \n"
                + "\t\t\t\t\n"
                + "</script>\n");
        writeFooter(request, response, userSession, databaseConnection);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_UserCreate";
    }
}
