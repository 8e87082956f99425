/*
 * Renders an admin page for one staff record and lets users with the right permission append
 * rich-text notes to it. A request first sets up the response and page and checks permissions. If
 * a note was posted and permission "188" is held, the note gets a header with the poster's name
 * and id and is concatenated onto the record's notes column. The record is then read through
 * SqlBuilder.staffQuery, its location, department and level names are looked up by id, and the
 * page writes details, an optional payroll block, custom fields, existing notes and the note form
 * to the response writer, in that order. The form posts back here with save2=1, which is what
 * triggers the append on the next request.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * All three paths reach this one servlet; the note form below posts to the .jsp path.
 */
@WebServlet(name = "Admin_StaffDetails", urlPatterns = {"/Admin_StaffDetails", "/Admin_StaffDetails.jsp", "/Admin_StaffDetails.php"})
public class StaffDetailsServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection connection, UserSession userSession) {
        PrintWriter out;
        String WhereformID;
        // The same formId prefixes the textarea and iframe ids and names the client-side
        // validator, so the markup and the script written later refer to each other.
        String formId = getFormId(request);
        out = response.getWriter();
        initResponse(request, response);
        initPage(request, response, userSession, connection);
        // The whole page is gated on permission "175" before any parameter is read.
        requirePermission(request, response, userSession, connection, "175", true);
        boolean c = false;
        String StaffID = getParam(request, "ID");
        // The error is queued on the session before showErrorPage is called, so that page has a
        // message to list.
        if (isEmpty(StaffID)) {
            userSession.addError("Staff Record not provided");
            showErrorPage(request, response, userSession);
            stop();
        }

        // The flag is reset to false before each hasPermission call and passed in as an argument.
        c = false;
        if (hasPermission(request, response, userSession, connection, "188", false, c)) {

            // save2 comes from the hidden field of the note form written near the end of this
            // method, so only that form's submissions reach the append.
            if (isTrue(getValue(request, "save2"))) {
                try {

                    // The body is read raw because it holds HTML from the composer iframe, and it
                    // passes through sanitizeRichHtml before use; if nothing remains after
                    // sanitizing, no update is made.
                    String MessageBody = getRawParam(request, "body");
                    MessageBody = sanitizeRichHtml(MessageBody);
                    if (isNotEmpty(MessageBody)) {
                        String DateTime = getDateTime();
                        // The header records the current date-time and the acting user's escaped
                        // full name and id, and it is placed before the note inside the same div.
                        String NotesBy = "<span class='cdd'>On " + DateTime + " " + escapeXml(userSession.getFullName()) + "ID:" + userSession.getUserId() + " Added:</span>";
                        String body = "";
                        // SQL escaping is applied once, to the finished HTML block, because the
                        // whole block is spliced into a single-quoted literal in the UPDATE.
                        body = escapeSql("<div class='cdiv'>"
                                + NotesBy
                                + MessageBody
                                + "</div>");
                        // LIMIT 1 keeps the update to a single matching row.
                        WhereformID = " WHERE `ID` ='" + escapeSql(StaffID) + "' LIMIT 1 ";
                        // Appends the new note to any existing notes
                        String sql = "UPDATE `staff` SET  `EmployeeNotes` =concat(if(`EmployeeNotes` is Null ,'',`EmployeeNotes`),' " + body + "')"
                                + WhereformID;
                        // If EmployeeNotes is NULL it becomes a space followed by the new div. If
                        // it already holds notes X, it becomes X, a space, then the div, so
                        // earlier notes are kept and new ones are added after them.
                        connection.executeUpdate(sql);
                        // Logging and the success message come only after executeUpdate returns.
                        // If it throws, both are skipped.
                        logActivity(request, userSession, connection, "Added Special Notes/Comments for " + userSession.getStaffLabel() + " with ID:" + StaffID);
                        userSession.addMessage("Special Notes/Comments Added");
                    }
                } catch (Exception ex) {
                    // Any exception from the save becomes a session error, which printErrors shows
                    // further down the same page.
                    userSession.addError(ex.getMessage());
                }
            }
        }

        Map<String, String> keyvalues = new HashMap<String, String>();
        WhereformID = "";
        // The ID key is added only when non-empty, so staffQuery receives an empty map for a
        // missing ID.
        if (isNotEmpty(StaffID)) {
            keyvalues.put("ID", StaffID);
        }
        // staffQuery returns everything that follows the SELECT keyword, which is prepended on the
        // next line.
        WhereformID = SqlBuilder.staffQuery(keyvalues);

        String sql = "SELECT " + WhereformID;
        QueryResult Tmp = connection.executeQuery(sql);

        // Both an empty result and a row with a blank ID lead to the same not-found message.
        if (!Tmp.next() || isBlank(Tmp.getString("ID"))) {
            userSession.addError("" + userSession.getStaffLabel() + " Record Not Found, Or you Dont have the privilage to view " + userSession.getStaffLabel() + " Details");
            showErrorPage(request, response, userSession);
            stop();
        }
        // The header, title, messages and errors are written only after the record is confirmed,
        // so the save outcome from above appears at the top of the details page.
        printHeader(request, response, userSession, connection);
        write(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span>View " + userSession.getStaffLabel() + " Details</h1>\n");
        printMessages(request, response, userSession);

        printErrors(request, response, userSession);

        // These default to empty strings, so any name whose lookup fails is shown blank.
        String Location = "";
        String Department = "";
        String Level = "";
        QueryResult lookup = null;
        // All three lookups share one try. A failure in an earlier one skips the later ones, and
        // because sql is reassigned each time, the catch prints the statement that was last
        // attempted.
        try {
            sql = "SELECT `ID`, `Name` FROM `off_locations` where `ID`= " + Tmp.getString("LocationID");
            lookup = connection.executeQuery(sql);
            lookup.next();
            Location = lookup.getString("Name");

            sql = "SELECT `ID`, `Name` FROM `depts` where `ID`=" + Tmp.getString("DeptID");
            lookup = connection.executeQuery(sql);
            lookup.next();
            Department = lookup.getString("Name");

            sql = "SELECT `ID`, `Description` FROM `level`  where `ID`= " + Tmp.getString("Level");
            lookup = connection.executeQuery(sql);
            lookup.next();
            Level = lookup.getString("Description");
        } catch (Exception ex) {
            // The error goes only to standard output, and the page keeps rendering with whatever
            // names were found.
            System.out.println("SQL Exception:\n " + ex.getMessage() + sql);
        }
        lookup.dispose();

        write(out, " <table class=\"oddeven\">\n"
                + "                   <tr >\n"
                + "                    <td colspan=\"2\" class=\"center\">                        \n");
        // A non-empty Photo value is used as the id for getClientRes. Otherwise the image falls
        // back to a file named after the Sex column, so a Sex of "Female" gives
        // res/images/Female.gif.
        if (isNotEmpty(Tmp.getString("Photo"))) {
            write(out, "                        <img  class=\"userimage\" src=\"getClientRes?ID=" + Tmp.getString("Photo") + "\"  alt=\"User Image\"  /> ");
        } else {
            write(out, " <img  class=\"userimage\" src=\"res/images/" + escapeXml(Tmp.getString("Sex")) + ".gif\"  alt=\"User Image\"  />");
        }


        // The Edit link passes the record ID to Admin_StaffEdit.jsp.
        write(out, "                         </td>\n"
                + "                    \n"
                + "                  </tr>\n"
                + "                   <tr >\n"
                + "                    <td>" + userSession.getStaffLabel() + " ID:</td>\n"
                + "                    <td><span class=\"username\">   " + Tmp.getString("ID") + " </span> &nbsp;<a href=\"Admin_StaffEdit.jsp?ID=   " + Tmp.getString("ID") + "\">Edit</a></td>\n"
                + "                  </tr>\n"
                + "                  <tr ><td>Employee ID: </td><td>  <span class=\"username\">" + escapeXml(Tmp.getString("EmployeeID")) + " </span>     </td> </tr>\n"
                + "                   <tr >\n"
                + "                    <td>Status: </td>\n"
                + "                    <td>  <span class=\"username\">");

        // Only a Status of exactly 1 reads Enabled. Any other value, such as 0 or 2, reads
        // Disabled.
        if (Tmp.getInt("Status") == 1) {
            write(out, "Enabled");
        } else {
            write(out, "Disabled");
        }

        // The looked-up names go through escapeStoredText while the staff columns use escapeXml.
        // Mobile number and email are shown as SMS and mail links only when the column is
        // non-empty.
        write(out, "  </span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Location Base:</td>\n"
                + "                    <td><span class=\"username\">   " + escapeStoredText(Location) + " </span> </td>\n"
                + "                  </tr>\n"
                + "                 <tr >\n"
                + "                    <td>Designation:</td>\n"
                + "                    <td><span class=\"username\">   " + escapeXml(Tmp.getString("Designation")) + " </span> </td>\n"
                + "                </tr>\n"
                + "                 <tr >\n"
                + "                    <td>" + userSession.getDepartmentLabel() + ":</td>\n"
                + "                    <td><span class=\"username\">   " + escapeStoredText(Department) + " </span> </td>\n"
                + "                </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Level:</td>\n"
                + "                    <td> <span class=\"username\">   " + escapeStoredText(Level) + " </span> </td>\n"
                + "                  </tr>\n"
                + "                   <tr >\n"
                + "                    <td>Gender:</td>\n"
                + "                    <td><span class=\"username\">   " + escapeXml(Tmp.getString("Sex")) + " </span> </td>\n"
                + "                  </tr>\n"
                + "                    <tr >\n"
                + "                     <td>Date Of Birth::</td>\n"
                + "                     <td><span class=\"username\">   " + Tmp.getString("DateOfBirth") + " </span> </td>\n"
                + "                   </tr>\n"
                + "                   <tr >\n"
                + "                    <td>Title:</td>\n"
                + "                    <td><span class=\"username\">   " + escapeXml(Tmp.getString("Title")) + " </span> </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>First Name:</td>\n"
                + "                    <td><span class=\"username\">   " + escapeXml(Tmp.getString("FirstName")) + " </span> </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Middle Name:</td>\n"
                + "                    <td><span class=\"username\">   " + escapeXml(Tmp.getString("MiddleName")) + " </span> </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Last Name:</td>\n"
                + "                    <td> <span class=\"username\">  " + escapeXml(Tmp.getString("LastName")) + "  </span> </td>\n"
                + "                  </tr>\n"
                + "\t\t\t\t      <tr >\n"
                + "                    <td>Mobile Number: </td>\n"
                + "                    <td>  <span class=\"username\">  " + (Tmp.getString("MobileNumber").isEmpty() ? "" : "<a href=\"User_SMS.jsp?To=" + escapeXml(Tmp.getString("MobileNumber")) + "\" title=\"Send SMS\">" + escapeXml(Tmp.getString("MobileNumber")) + "</a>") + " </span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Email: </td>\n"
                + "                    <td>  <span class=\"username\">  " + (Tmp.getString("ExMail").isEmpty() ? "" : "<a href=\"User_Mail.jsp?To=" + escapeXml(Tmp.getString("ExMail")) + "\" title=\"Send Email\">" + escapeXml(Tmp.getString("ExMail")) + "</a>") + "</span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Address: </td>\n"
                + "                    <td>  <span class=\"username\">   " + escapeXml(Tmp.getString("Address")) + " </span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Date Registered: </td>\n"
                + "                    <td>  <span class=\"username\">   " + Tmp.getString("DateTime") + " </span>     </td>\n"
                + "                  </tr>\n"
                + "                  <tr >\n"
                + "                    <td>Registered By: </td>\n"
                + "                    <td>   <span class=\"username\" >  " + Tmp.getString("RegisteredBy") + "  \n"
                + " </span>   </td>\n"
                + "                  </tr>\n"
                + "          </table>\n"
                + "              \n"
                + "  \n");

        // The payroll table is written only when the context value appkeylevel is above zero;
        // otherwise an empty string is written. Salaries are shown after the session currency and
        // formatted to two decimals, so 50000 would print with two decimals after that currency
        // prefix.
        write(out, userSession.context.getInt("appkeylevel") > 0 ? ("<h2 class=\"redcolor underline\">Payroll Information</h2>"
                + "              <table class=\"oddeven\">"
                + "                  <tr ><td>DateEmployed: </td><td>  <span class=\"username\">" + Tmp.getString("DateEmployed") + " </span>     </td> </tr>\n"
                + "                  <tr ><td>Gross Annual Salary: </td><td>  <span class=\"username\">" + userSession.getCurrency() + " " + formatNumber(Tmp.getString("GrossAnnualSalary"), 2) + " </span>     </td> </tr>\n"
                + "                  <tr ><td>Basic Periodic Salary: </td><td>  <span class=\"username\">" + userSession.getCurrency() + " " + formatNumber(Tmp.getString("BasicSalary"), 2) + " </span>     </td> </tr>\n"
                + "                  <tr ><td>Bank Name: </td><td>  <span class=\"username\">" + escapeXml(Tmp.getString("BankName")) + " </span>     </td> </tr>\n"
                + "                  <tr ><td>Bank Account: </td><td>  <span class=\"username\">" + escapeXml(Tmp.getString("BankAccount")) + " </span>     </td> </tr>\n"
                + "                  <tr ><td>Bank Sort Code: </td><td>  <span class=\"username\">" + escapeXml(Tmp.getString("SortCode")) + " </span>     </td> </tr>\n"
                + "                  <tr ><td>Pension Funds Administrator(PFA): </td><td>  <span class=\"username\">" + escapeXml(Tmp.getString("PFA")) + " </span>     </td> </tr>\n"
                + "                  <tr ><td>Pension Scheme Account(PSA): </td><td>  <span class=\"username\">" + escapeXml(Tmp.getString("PSA")) + " </span>     </td> </tr>\n"
                + "              <table>") : "");

        write(out, "<h2 class=\"redcolor underline\">Additional Information</h2>"
                + "              <table>");
        // The custom fields for the staff entity are written between the table open and close tags
        // written around this call.
        writeCustomerFieldEditors("staff", 3, Tmp, request, response, userSession, connection);
        write(out, "              </table>        ");

        c = false;
        // Viewing notes needs permission "187", which is separate from "188" for adding them.
        // nullToEmpty turns a NULL column into an empty div.
        if (hasPermission(request, response, userSession, connection, "187", false, c)) {
            write(out, "  <h2 class=\"redcolor underline\">Special Notes/Comments</h2>\n"
                    + "<div class=\"messageview\">" + nullToEmpty(Tmp.getString("EmployeeNotes")) + "</div>");
        }


        c = false;

        // This is the same permission that guards the append near the top, so users shown the form
        // are the ones whose submissions get saved.
        if (hasPermission(request, response, userSession, connection, "188", false, c)) {
            // The action carries a random diy value, and the record ID goes back in a hidden field
            // escaped by escapeAttribute. On submit, the validator copies the iframe editor's
            // content, URI-encoded, into the hidden textarea. It returns false if reading the
            // iframe throws or if the result is empty, and the empty case also shows an alert.
            // When the session's sdiInterface is set, the form gets the noformitevent class.
            write(out,
                    "  <h2 class=\"redcolor underline\">Add Special Notes/Comments</h2>\n"
                    + " <form method=\"post\" class=\"" + (userSession.sdiInterface ? "noformitevent" : "") + "\" dataType=\"html\" submitStatus=\"0\"   action=\"Admin_StaffDetails.jsp?diy=" + randomValue() + "\"  validator=\"" + formId + "Validate\" >\n"
                    + "      <input type=\"hidden\" name=\"ID\" value=\"" + escapeAttribute(StaffID) + "\" />"
                    + "      <textarea id=\"" + formId + "body\" name=\"body\"  style=\"display:none\"></textarea>\n"
                    + "      <iframe  id=\"" + formId + "bodyiframe\" name=\"" + formId + "bodyiframe\"  src=\"composeriframe.php\" width=\"100%\"  style=\"border: 0px none ;\" frameborder=\"0\" height=\"300\"  scrolling=\"auto\" >        </iframe> \n"
                    + "      <label> <input class=\"Button\" name=\"\" type=\"submit\" value=\"Add Special Notes/Comments\" /></label>\n"
                    + "      <input name=\"save2\" type=\"hidden\" value=\"1\" />\n"
                    + "  </form>\n"
                    + " <script type=\"text/javascript\">\n"
                    + " \n"
                    + " \n"
                    + " \n"
                    + " function " + formId + "Validate()\n"
                    + " {\n"
                    + " \ttry{\n"
                    + " \t$$('" + formId + "body').value=encodeURIComponent(window.frames." + formId + "bodyiframe.getContent());\n"
                    + " \t}catch (exception){\n"
                    + " \treturn false;\n"
                    + " \t}\n"
                    + " \t//alert($$$('" + formId + "body'))\n"
                    + "  if ($$('" + formId + "body').value==\"\") {alert('Please Enter Message');return false;}\n"
                    + " \t//$$('mailcomposer').submit();\n"
                    + " \treturn true;\n"
                    + " }\n"
                    + " </script>\n");

        }

        // The record result is released only after its last column has been read, before the
        // footer is written.
        Tmp.dispose();
        printFooter(request, response, userSession, connection);
    }

    // Returns an empty string for null. Otherwise it replaces each of the five characters one at a
    // time, so 12"3 becomes 12&quot;3 and an input of &lt; becomes &amp;lt;, because every
    // ampersand is encoded again.
    protected String escapeAttribute(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    @Override
    public String getServletInfo() {
        // Returns a fixed description string, whatever the request.
        return "Servlet/Page Admin_UserDetails";
    }
}
