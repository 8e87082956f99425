/*
 * Renders the page for registering a new customer, after the session and permission checks run.
 * The page is a multipart form posted to Cust_Createexec.jsp and split into tab panels that
 * createUITAB turns into tabs on the client. The panels are Main Details, an optional
 * special-notes editor shown when feature 190 is enabled, and Additional Info, which
 * writeCustomerFields fills. Each element ID and the validator function name carry the per-request
 * htmlid prefix, and the inline script uses the same prefix to look those elements up. On submit,
 * the validator checks the required fields and copies the editor's content into a hidden field.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Cust_Create", urlPatterns = {
    "/Cust_Create"
    , "/Cust_Create.jsp"
    , "/Cust_Create.php"})
public class CustCreateServlet extends BaseServlet {

    @Override
    public void renderContent(HttpServletRequest request, HttpServletResponse response, DatabaseConnection con, UserSession us) throws IOException {
        String action = "";
        // The same prefix is used for the validator, the input IDs, the tab anchors and the script
        // calls, so they all stay consistent within one response.
        String htmlid = getHtmlId(request);
        PrintWriter out = response.getWriter();
        prepareResponse(request, response);
        verifySession(request, response, us, con);
        // The session check and the permission check for code 3 both run before any page content
        // is written.
        requirePermission(request, response, us, con, "3", true);
        openContent(request, response);
        writePageHeader(request, response, us, con);

        // The heading and labels use the customer label from the session. The import link appears
        // only for user ID 1.
        write(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">" + us.getCustomerLabel() + "s:::</span>Register " + us.getCustomerLabel() + "</h1>\n"
                + (us.getUserId() == 1 ? "            <p class=\"left\">  <a    href=\"Cust_Create_Import.php\" title=\" Import Data from an Excel or CSV document\"><img   src=\"res/images/ico_import.gif\" alt=\"\"/>       Import Data </a>        </p>              \n" : ""));

        writeNotices(request, response, us);
        writeMessages(request, response, us);

// The validator needs a contact name or a company name (one is enough) and a mobile number. After
// that, the try block copies the editor iframe's content, URL-encoded, into the hidden body field.
// When feature 190 is off there is no iframe, the error is swallowed, and the form still submits.
write(out,"  <div >\n"+
"  \n"+
"  <script>\n"+
"\tfunction "+htmlid+"Validate(){\n"+
"\tif($$(\""+htmlid+"CustName\").value==\"\"&& $$(\""+htmlid+"CompanyName\").value==\"\")\n"+
"\t{alert(\"Enter The \"+UserPreferences[\"CustomerLabel\"]+\"'s \"+UserPreferences[\"ContactNameLabel\"]+\" or \"+UserPreferences[\"CompanyNameLabel\"]+\" or Both\");return false}\n"+
"\tif($$(\""+htmlid+"MobileNumber\").value==\"\"){alert(\"Enter The \"+UserPreferences[\"CustomerLabel\"]+\"'s  Mobile Number\");return false}\n"+
" \ttry{\n"+
" \t$$('"+htmlid+"body').value=encodeURIComponent(window.frames."+htmlid+"bodyiframe.getContent());\n"+
" window.frames."+htmlid+"bodyiframe.resetEditor();\n"+
" \t}catch (exception){}\n"+
"\treturn true;\n"+
"\t}\n"+
"\t</script>                        \n"+
"                        \n"+
"                  <form method=\"post\" validator=\""+htmlid+"Validate\"  responseMode=\"2\" style=\"text-align:right\" action=\"Cust_Createexec.jsp\" enctype=\"multipart/form-data\" >\n");
// Written straight after the form opens, so whatever it emits goes inside this form.
writeFormFields(request, response);
write(out,"<div id=\"" + htmlid + "tabul\">");

 // The tab order is Main Details, Additional Info, then the notes tab. The notes tab's href is
 // tab2 and it is listed only with feature 190, using the SpecialNotesLabel setting as its title.
 write(out,"<ul  style=\"height: 30px;\">" +
                        "<li><a href=\"#"+htmlid+"tab1\"><span>Main Details</span></a></li> ");
                write(out,"<li><a href=\"#"+htmlid+"tab3\"><span>Additional Info</span></a></li> ");
                write(out,(us.hasFeature("190") ?"<li><a href=\"#"+htmlid+"tab2\"><span>"+us.getSetting("SpecialNotesLabel")+"</span></a></li>":""));
                write(out,"</ul> ");

        // The IDs of the three tab panels must match the anchors in the tab list above.
        write(out, "     <div id=\"" + htmlid + "tab1\">\n");
        
        // The CustName and CompanyName IDs must match the names the validator script looks up.
        write(out, "            <label>Title:<input name=\"Title\"  type=\"text\"  maxlength=\"20\" value=\"\" /> </label>  \n"
                + "            \n"
                + "        \t<label>" + us.getContactNameLabel() + ":<input class=\"valid\" name=\"CustName\" id=\"" + htmlid + "CustName\" type=\"text\"  maxlength=\"50\" value=\"\" errmsg=\"Enter The  " + us.getContactNameLabel() + "\" /> </label>\n"
                + "                \n"
                + "                \n"
                + "                <label>" + us.getCompanyNameLabel() + ": <input class=\"valid1\" name=\"CompanyName\" type=\"text\"  id=\"" + htmlid + "CompanyName\" maxlength=\"50\" value=\"\" errmsg=\"Enter The  " + us.getCompanyNameLabel() + "\" /></label>\n"
                + "              \n"
                + "              \n"
                + "                 <label>Gender:\n"
                + "               <select name=\"Sex\" >\n"
                + "                <option value=\"\">Select</option>\n"
                + "                 <option value=\"M\">Male</option>\n"
                + "                  <option value=\"F\">Female</option>\n"
                + "               \n"
                + "               \n"
                + "               </select> </label>\n"
                + "               \n" //end of gender
                + "            \t<label>Date of Birth:\n");
        
 // The date picker is written between the open and close of the Date of Birth label so that it
 // sits inside it.
 writeDatePicker(request, response, "DateOfBirth", "-1", "");
 
        // The Country span starts empty and is filled by geturl2 with Country.jsp output. The
        // mobile pattern accepts 11 or more digits, commas, hyphens or plus signs, so
        // "08012345678" passes and "12345" fails. The Photo file input is the reason for the
        // multipart enctype.
        write(out, "                    </label>\n"
                + "              <label>Address(Max. 150 Characters) :<textarea class=\"\" maxlength=\"150\" id=\"" + htmlid + "Address\" name=\"Address\" rows=\"2\" errmsg=\"Enter The Address\" ></textarea></label>\n"
                + "                \n"
                + "                \n"
                + "               <label>State/Region: <input class=\"\" name=\"State_Region\" id=\"" + htmlid + "State_Region\" type=\"text\"  maxlength=\"20\"  value=\"\" errmsg=\"Enter The State/Region\" /></label>\n"
                + "               \n"
                + "         \n"
                + "               <label> Country: \n"
                + "\t\t\t\t   <span id=\"" + htmlid + "countryLabel\" ></span>\n"
                + " <script>\n"
                + " geturl2('Country.jsp?ACountry=',\n"
                + " '" + htmlid + "countryLabel');\n"
                + " </script>\n"
                + "\t\t\t\t  </label>\n"
                + "               \n"
                + "              \n"
                + "              \n"
                + "               <label>Mobile Number: <input class=\"valid\" name=\"MobileNumber\" type=\"text\" id=\"" + htmlid + "MobileNumber\"  maxlength=\"20\" value=\"\" errmsg=\"Enter The MobileNumber\"   minlength=\"11\" required pattern2=\"\\d{11,}\" pattern=\"[0-9,\\-,\\+]{11,}\" title=\"Enter the MobileNumber minimum of 11 digits\" /></label>\n"
                + "               <label>Phone Number: <input name=\"PhoneNumber\" type=\"text\"   maxlength=\"20\" value=\"\"/></label>\n"
                + "              \n"
                + "              <label>Email: <input name=\"Email\" type=\"text\"  maxlength=\"40\" value=\"\" /></label>\n"
                + "              \n"
                + "              \n"
                + "               <label>" + us.getWebsiteLabel() + ": <input name=\"Website\" type=\"text\"  maxlength=\"40\" value=\"\"/></label>\n"
                + "              \n"
                + "               <label>Photo: <input name=\"Photo\" type=\"file\"      /></label>\n"
                + "</div>"
        );
        // The iframe's name must equal the window.frames key the validator uses. The hidden body
        // textarea is what actually carries the notes to the server.
        write(out,(us.hasFeature("190") ?"<div id=\""+htmlid+"tab2\">"            
+ "      <textarea id=\""+htmlid+"body\" name=\"body\"  style=\"display:none\"></textarea>\n"+
""+ "      <iframe  id=\""+htmlid+"bodyiframe\" name=\""+htmlid+"bodyiframe\"  src=\"composeriframe.php\" width=\"100%\"  style=\"border: 0px none ;\" frameborder=\"0\" height=\"300\"  scrolling=\"auto\" >        </iframe> \n"+
"              \n"+         
                "       </div>":""));
                // The Additional Info panel is opened here, and writeCustomerFields writes its
                // contents.
                write(out,"<div id=\""+htmlid+"tab3\"> ");  
                writeCustomerFields(1, null,request, response, us, con);
                
        // Closes the Additional Info panel and the tab container before the buttons, so the
        // buttons sit outside every tab.
        write(out, "</div></div>                <div class=\"right\"  >\n"
                + "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"     />\n"
                + "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "                </div>\n"
                + "            </form>\n"
                + "                       </div>\n");

        // Runs after all tab markup has been written, because it targets the tab container by ID.
        write(out,   "<script type=\"text/javascript\">\n" +
"createUITAB('#"+htmlid+"tabul');\n"+
"\n" +
" \n" +
                "\t\t\t\t\n" +
        "</script>\n");
        writePageFooter(request, response, us, con);

    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Cust_Create";
    }
}
