/*
 * Renders the edit form for one supplier, prefilled from its `suppliers` row and posting to
 * Supp_Editexec.jsp. The row is read by ID before the header is written. A small script defines a
 * validation function, named with the page prefix and linked through the form's validator1
 * attribute; it mirrors the server's required-field rule. The location selector appears only when
 * the location setting is 1, and the country field is filled in by a script call to Country.jsp
 * with the current country.
 */
package unnamed;

import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Supp_Edit", urlPatterns =
{
    "/Supp_Edit", "/Supp_Edit.jsp", "/Supp_Edit.php"
})
public class SupplierEditServlet extends BaseServlet {

    @Override
    public void renderPage(HttpServletRequest request, final HttpServletResponse response, DatabaseConnection connection, UserSession session) throws Exception {

        String text = "";
        String prefix = getIdPrefix(request);
        PrintWriter out = response.getWriter();
        prepareResponse(request, response);
        checkLogin(request, response, session, connection);
        // Access code 107 matches the code that the form's target page requires.
        requireAccess(request, response, session, connection, "107", true);
        String ID = "" + getIdParam(request, "ID");
        QueryResult rs;
        rs = connection.query("SELECT * FROM `suppliers` where `ID`=" + ID);
        rs.next();

        writeHeader(request, response, session, connection);

        write(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">" + session.getSupplierLabel() + "s:::</span>Edit " + session.getSupplierLabel() + "</h1>\n");

        
        showMessages(request, response, session);
        showErrors(request, response, session);
        // The validation function's name and the element ids it looks up all carry the prefix, so
        // they match the ids written on the inputs below. It requires a contact or company name,
        // an address and a region, which is the same rule the target page applies.
        write(out, " <!--<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/Supplier.js\"></script>-->\n" +
                "<script type=\"text/javascript\">\n" +
                "function "+prefix+"Validate(){\n" +
                "\tif($$(\""+prefix+"ContactName\").value==\"\"&&$$(\""+prefix+"CompanyName\").value==\"\")\n" +
                "\t{alert(\"Enter The Supplier's Contact Name or Company Name or Both\");return false}\n" +
                "\tif($$(\""+prefix+"Address\").value==\"\"){alert(\"Enter The Supplier's  Address\");return false}\n" +
                "\tif($$(\""+prefix+"State_Region\").value==\"\"){alert(\"Enter The Supplier's State/Region\");return false}\n" +
                "\treturn true;\n" +
                "\t}\n" +
                "</script>\n"
        );
        // validator1 names the prefixed validation function above, and action sends the post to
        // the page that applies the update.
        write(out, "                  <form method=\"post\" validator1=\""+prefix+"Validate\"   responseMode=\"1\" style=\"text-align:right\" action=\"Supp_Editexec.jsp\"  >\n"
                + "                  \n");
        writeFormToken(request, response);
        // The selector is preselected with the row's LocationID and is shown under the same
        // setting for which the target page reads a location parameter.
        if (session.getIntSetting("SupplierAttachedToLocation") == 1) {
            writeLocationSelectFull(out, session, prefix, rs.getString("LocationID"),"");
        }
        // The checkbox sends 1 only when it is checked, and it starts checked when the stored
        // status matches 1. Text values pass through escapeXml before going into value attributes
        // and the textarea. The country is URL-encoded as UTF-8 before being put in the
        // Country.jsp query string; String.valueOf turns a null country into the text null rather
        // than passing null to encode.
        write(out, " <input type=\"hidden\" name=\"ID\" value=\"" + escapeXml(rs.getString("ID")) + "\"  />             \n"
                + "             \n"
                + "        \t<p>Status(enable/disable):<input name=\"Status\" type=\"checkbox\" value=\"1\""
                + ((compareStringToInt(rs.getString("Status"), 1)) ? " checked " : "")
                + "     /> </p>\n"
                + "                \n"
                + "                \n"
                + "            <label>Contact Name:<input class=\"valid\" name=\"ContactName\" type=\"text\" maxlength=\"50\"  value=\"" + escapeXml(rs.getString("ContactName")) + "\" id=\""+prefix+"ContactName\" errmsg=\"Enter The Contact Name\" /> </label>\n"
                + "                \n"
                + "                \n"
                + "                <label>Company Name: <input class=\"valid\" name=\"CompanyName\" maxlength=\"50\" type=\"text\"  value=\"" + escapeXml(rs.getString("CompanyName")) + "\" id=\""+prefix+"CompanyName\" errmsg=\"Enter The Company Name\" /></label>\n"
                + "              \n"
                + "              <label>Address(Max. 150 Characters):<textarea class=\"valid\" maxlength=\"150\" id=\""+prefix+"Address\" name=\"Address\" rows=\"2\" errmsg=\"Enter The Address\" >" + escapeXml(rs.getString("Address")) + "</textarea></label>\n"
                + "                \n"
                + "                \n"
                + "               <label>State/Region: <input class=\"valid\" name=\"State_Region\" type=\"text\" maxlength=\"20\" value=\"" + escapeXml(rs.getString("State_Region")) + "\" id=\""+prefix+"State_Region\" errmsg=\"Enter The State/Region\" /></label>\n"
                + "               \n"
                + "               <label>Country: \n"
                + "               <span id=\""+prefix+"countryLabel\" ></span>\n"
                + " <script>\n"
                + " geturl2('Country.jsp?ACountry=" + URLEncoder.encode(String.valueOf(rs.getString("Country")), "UTF-8") + "',\n"
                + " '"+prefix+"countryLabel');\n"
                + " </script>\n"
                + "\t\t\t\t   \n"
                + "               </label>\n"
                + "               \n"
                + "              \n"
                + "               <label>Phone Number: <input name=\"PhoneNumber\" maxlength=\"20\" type=\"text\" value=\"" + escapeXml(rs.getString("PhoneNumber")) + "\" /></label>\n"
                + "              \n"
                + "              \n"
                + "               <label>Mobile Number: <input name=\"MobileNumber\" maxlength=\"20\" type=\"text\" value=\"" + escapeXml(rs.getString("MobileNumber")) + "\"  /></label>\n"
                + "              \n"
                + "              \n"
                + "              <label>Email: <input name=\"Email\" type=\"text\" maxlength=\"40\" value=\"" + escapeXml(rs.getString("Email")) + "\"  /></label>\n"
                + "              \n"
                + "              \n"
                + "               <label>Website: <input name=\"Website\" type=\"text\" maxlength=\"40\" value=\"" + escapeXml(rs.getString("Website")) + "\"  /></label>\n"
                + "              \n"
                + "              \n"
                + "              \n"
                + "                <div class=\"center\"  >\n"
                + "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n"
                + "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "                </div>\n"
                + "            </form>\n");
        // The result set is closed once every column has been read for the form.
        rs.close();
        writeFooter(request, response, session, connection);
    }

    // Returns the short identifier of this page.
    @Override
    public String getServletInfo() {
        return "Servlet/Page Supp_Edit";
    }

}
