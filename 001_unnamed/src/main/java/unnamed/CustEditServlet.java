/*
 * Renders an edit form for one customer record, prefilled from the database and split into four
 * tabs. The form posts as multipart data to Cust_Editexec.jsp. After setup and the access check,
 * the record lookup must find a row before anything is written, because a miss ends the request
 * with a 404. A client-side Validate function, named with the element prefix, is attached to the
 * form through its validator1 attribute. It blocks submission unless a first name or company name
 * is given, plus a mobile number. escapeHtml returns an empty string for null, so absent columns
 * render as blank fields.
 */
package unnamed;

import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The three URL patterns let the bare name and the .jsp and .php paths all reach this handler.
 */
@WebServlet(name = "Cust_Edit", urlPatterns = {"/Cust_Edit", "/Cust_Edit.jsp", "/Cust_Edit.php"})
public class CustEditServlet extends BaseServlet {
    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession session) throws Exception {
        String prefix = getElementPrefix(request);
        PrintWriter out = response.getWriter();

        initPage(request, response);

        loadUserSettings(request, response, session, conn);


        // Page access is checked with the code "3" before the record is queried.
        checkPageAccess(request, response, session, conn, "3", true);

        String vID;
        vID = getNumericParameter(request, "ID");
        // The map passed to SqlBuilder.customerSelect always holds the ID. The UserID key added
        // below narrows the same query.
        Map oSqlHash = new HashMap();
        oSqlHash.put("ID", vID);

        // without this right only the user's own customers can be edited
        if (!session.hasRight("244")) {
            // Concatenating with "" turns the numeric user id into the String the map holds.
            oSqlHash.put("UserID", session.getUserId() + "");
        }
        //select a single database record
        QueryResult rs = conn.executeQuery("SELECT " + SqlBuilder.customerSelect(oSqlHash));
        // This check runs before writePageHeader, so the 404 is sent before any page output. The
        // result set is closed before the early return.
        if (!rs.next()) {
            rs.close();
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        writePageHeader(request, response, session, conn);

        // The script's ids are built from the same prefix as the inputs, so Validate finds
        // FirstName, CompanyName and MobileNumber. Its alert wording comes from the client-side
        // UserPreferences labels.
        print(out, " <!--<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/customer.js\"></script>-->\n"
                + "<script type=\"text/javascript\">\n" +
                "function " + prefix + "Validate(){\n" +
                "\tif($$(\"" + prefix + "FirstName\").value==\"\" && $$(\"" + prefix + "CompanyName\").value==\"\")\n" +
                "\t{alert(\"Enter The \"+UserPreferences[\"CustomerLabel\"]+\"'s \"+UserPreferences[\"ContactNameLabel\"]+\" or \"+UserPreferences[\"CompanyNameLabel\"]+\" or Both\");return false}\n" +
                "\tif($$(\"" + prefix + "MobileNumber\").value==\"\"){alert(\"Enter The \"+UserPreferences[\"CustomerLabel\"]+\"'s  Mobile Number\");return false}\n" +
                "\treturn true;\n" +
                "\t}\n" +
                "</script>\n");

        print(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">"
                + session.getCustomerLabel() + "s:::</span>Edit " + session.getCustomerLabel() + "</h1>\n");

        writeErrors(request, response, session);

        writeNotices(request, response, session);

        // The multipart encoding lets the Photo file input on the fourth tab be uploaded with the
        // other fields.
        print(out, "                  <form method=\"post\" validator1=\"" + prefix + "Validate\"   responseMode=\"1\" style=\"text-align:right\" action=\"Cust_Editexec.jsp\" enctype=\"multipart/form-data\" >\n"
                + "                  \n");
        writeFormToken(request, response);
        // Each tab link points to #prefix plus tab1 through tab4, matching the div ids printed
        // below. createUITAB at the end turns them into tabs once all four divs exist.
        print(out, "<div id=\"" + prefix + "tabul\">"
                + "<ul  style=\"height: 30px;\">"
                + "<li><a href=\"#" + prefix + "tab1\"><span>Main Details</span></a></li> "
                + "<li><a href=\"#" + prefix + "tab2\"><span>Other Details</span></a></li>"
                + "<li><a href=\"#" + prefix + "tab3\"><span>Additional Info</span></a></li> "
                + "<li><a href=\"#" + prefix + "tab4\"><span>Photo/Picture</span></a></li> "
                + "</ul> ");
        print(out, "     <div id=\"" + prefix + "tab1\">\n");
        // The location field is written only when the CustomerAttachedToLocation setting equals 1.
        if (session.getIntSetting("CustomerAttachedToLocation") == 1) {
            writeLocationField(out, session, prefix, rs.getString("LocationID"), "");
        }
        print(out, "           <label>   " + session.getCustomerLabel() + " ID:<input type=\"text\" readonly=\"readonly\" name=\"ID\" value=\"" + escapeHtml(rs.getString("ID")) + "\"  />    </label>         \n" +
                "             \n" +
                "        \t<p>Status(enable/disable):<input name=\"Status\" type=\"checkbox\" value=\"1\"");
        // The checkbox posts its value 1 only when ticked; "checked" is added when the stored
        // Status equals 1.
        if (compareStringToInt((rs.getString("Status")), 1)) {
            print(out, " checked ");
        }
        print(out, "     /> </p>\n" +
                "                \n" +
                "                <label>Title:<input name=\"Title\"  type=\"text\"  maxlength=\"20\" value=\"" + escapeHtml(rs.getString("Title")) + "\" /> </label> \n" +
                "                \n" +
                "            <label>First Name:<input class=\"valid1\" name=\"FirstName\" type=\"text\" maxlength=\"20\"  value=\"" + escapeHtml(rs.getString("FirstName")) + "\" id=\"" + prefix + "FirstName\" errmsg=\"Enter The  FirstName\" /> </label>\n" +
                "            <label>Middle Name:<input class=\"valid1\" name=\"MiddleName\" type=\"text\" maxlength=\"20\"  value=\"" + escapeHtml(rs.getString("MiddleName")) + "\" id=\"" + prefix + "MiddleName\" errmsg=\"Enter The  MiddleName\" /> </label>\n" +
                "            <label>Last Name:<input class=\"valid1\" name=\"LastName\" type=\"text\" maxlength=\"20\"  value=\"" + escapeHtml(rs.getString("LastName")) + "\" id=\"" + prefix + "LastName\" errmsg=\"Enter The  LastName\" /> </label>\n" +
                "                \n" +
                "                \n" +
                "                <label>" + session.getCompanyNameLabel() + ": <input class=\"valid1\" name=\"CompanyName\" maxlength=\"50\" type=\"text\"  value=\"" + escapeHtml(rs.getString("CompanyName")) + "\" id=\"" + prefix + "CompanyName\" errmsg=\"Enter The  " + session.getCompanyNameLabel() + "\" /></label>\n" +
                "              \n" +
                "               <label>Gender:\n" +
                "               <select name=\"Sex\" >\n" +
                "                <option value=\"\" ");
        // Gender selection: an empty Sex selects "Select", and M or F selects the matching option.
        // Any other value leaves all three unmarked by these checks.
        if (isEmpty(rs.getString("Sex"))) {
            print(out, " selected");
        }
        print(out, ">Select</option>\n" +
                "                 <option value=\"M\"");
        if (textEquals(rs.getString("Sex"), "M")) {
            print(out, " selected");
        }
        print(out, " >Male</option>\n" +
                "                  <option value=\"F\"");
        if (textEquals(rs.getString("Sex"), "F")) {
            print(out, " selected");
        }
        print(out, " >Female</option>\n" +
                "               \n" +
                "               \n" +
                "               </select> </label>\n" +
                "               \n" +
                "            \t<label>Date of Birth:\n");

        // writeDateField receives "-1" in place of an empty date of birth.
        String iDateOfBirth = rs.getString("DateOfBirth");
        if (isEmpty(iDateOfBirth)) {
            iDateOfBirth = "-1";
        }

        writeDateField(request, response, "DateOfBirth", iDateOfBirth, "");
        // String.valueOf turns a null Country into the text "null" before URL encoding. The mobile
        // pattern accepts 11 or more digits, commas, hyphens or plus signs, e.g. "+2348012345678"
        // passes and "12345" fails. The UserID box is a popup picker that writes its details into
        // the userinfo span.
        print(out, "                    </label>\n" +
                "              <label>Address(Max. 150 Characters):<textarea class=\"\" maxlength=\"150\" id=\"" + prefix + "Address\" name=\"Address\" rows=\"2\"  errmsg=\"Enter The Address\">" + escapeHtml(rs.getString("Address")) + "</textarea></label>\n" +
                "                \n" +
                "                \n" +
                "               <label>State/Region: <input class=\"\" name=\"State_Region\" type=\"text\" maxlength=\"20\" value=\"" + escapeHtml(rs.getString("State_Region")) + "\" id=\"" + prefix + "State_Region\" errmsg=\"Enter The State/Region\" /></label>\n" +
                "               \n" +
                "               <label>Country: \n" +
                "               <span id=\"" + prefix + "countryLabel\" ></span>\n" +
                " <script>\n" +
                " geturl2('Country.jsp?ACountry=" + URLEncoder.encode(String.valueOf(rs.getString("Country")), "UTF-8") + "',\n" +
                " '" + prefix + "countryLabel');\n" +
                " </script>\n" +
                "\t\t\t\t   \n" +
                "               </label>\n" +
                "               \n" +
                "              \n" +
                "              \n" +
                "               <label>Mobile Number: <input class=\"valid\" name=\"MobileNumber\" maxlength=\"20\" type=\"text\"  id=\"" + prefix + "MobileNumber\"  value=\"" + escapeHtml(rs.getString("MobileNumber")) + "\" errmsg=\"Enter The MobileNumber\" minlength=\"11\" required pattern2=\"\\d{11,}\" pattern=\"[0-9,\\-,\\+]{11,}\" title=\"Enter the MobileNumber minimum of 11 digits\" /></label>\n" +
                "              \n" +
                "              <label>Registerd By:\n" +
                "        \t<input name=\"UserID\" class=\"valid PopupControl\"  popupclass=\"userpicker2\" setaltdata=\"1\" altdata=\"#" + prefix + "userinfo\" errmsg=\"Select a &lt;span class='UserLabel' /&gt;\" type=\"text\" id=\"" + prefix + "UserID\" value=\"" + escapeHtml(rs.getString("UserID")) + "\" />\n" +
                "               <br/>\n" +
                "               <span id=\"" + prefix + "userinfo\"></span>\n" +
                "                </label>\n" +
                "</div>" +
                "<div id=\"" + prefix + "tab2\">" +
                "               <label>Phone Number: <input name=\"PhoneNumber\" maxlength=\"20\" type=\"text\" value=\"" + escapeHtml(rs.getString("PhoneNumber")) + "\" /></label>\n" +
                "              \n" +
                "              <label>Email: <input name=\"Email\" type=\"text\" maxlength=\"40\" value=\"" + escapeHtml(rs.getString("Email")) + "\"  /></label>\n" +
                "        \t<label>Can Receive Email:<input name=\"CanReceiveEmail\" type=\"checkbox\" value=\"1\"");
        // Like Status, CanReceiveEmail and CanReceiveSMS are ticked only when the stored value
        // equals 1.
        if (compareStringToInt((rs.getString("CanReceiveEmail")), 1)) {
            print(out, " checked ");
        }
        print(out, "     /> </label>\n" +
                "        \t<label>Can Receive SMS:<input name=\"CanReceiveSMS\" type=\"checkbox\" value=\"1\"");
        if (compareStringToInt((rs.getString("CanReceiveSMS")), 1)) {
            print(out, " checked ");
        }
        print(out, "     /> </label>\n" +
                "              \n" +
                "               <label>" + session.getWebsiteLabel() + ": <input name=\"Website\" type=\"text\" maxlength=\"40\" value=\"" + escapeHtml(rs.getString("Website")) + "\"  /></label>\n" +
                "              \n" +
                "              \n" +
                "              \n" +
                "       </div>" +
                "<div id=\"" + prefix + "tab3\"> ");
        // The third tab is filled by writeCustomerFields from the same result row.
        writeCustomerFields(0, rs, request, response, session, conn);
        print(out, "</div><div id=\"" + prefix + "tab4\"> ");
        // A stored Photo is served through getClientRes with that value as its ID. Otherwise a
        // per-gender image such as res/images/M.gif is shown; an empty Sex gives res/images/.gif.
        if (hasText(rs.getString("Photo"))) {
            print(out, "          <img  class=\"userimage\" src=\"getClientRes?ID=" + escapeHtml(rs.getString("Photo")) + "\"  alt=\"Select The Image\"  />  ");
        } else {
            print(out, "<img  class=\"userimage\" src=\"res/images/" + escapeHtml(rs.getString("Sex")) + ".gif" + "\"  alt=\"Select The Image\"  /> ");
        }
        print(out, "              <label>Photo: <input name=\"Photo\" type=\"file\"    /></label>\n" +
                "</div></div>" +
                "                <div class=\"right\"  >\n" +
                "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"     />\n" +
                "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n" +
                "                </div>\n" +
                "            </form>\n");
        // This runs after the form is printed, so the tab list and its four divs already exist
        // when createUITAB looks them up.
        print(out, "<script type=\"text/javascript\">\n" +
                "createUITAB('#" + prefix + "tabul');\n"
                + "\n"
                + " \n"
                + "\t\t\t\t\n"
                + "</script>\n");

        // The result set stays open until here because the tab3 fields also read from it.
        rs.close();
        writePageFooter(request, response, session, conn);
    }

    // HTML-escapes the five markup characters, e.g. a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
    // A null input returns an empty string.
    protected String escapeHtml(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public String getServletInfo() {
        // This returns a fixed label that identifies the page.
        return "Servlet/Page Cust_Edit";
    }

}
