/*
 * Renders the email compose form. It first checks login and any of several privileges, then stops
 * with an error page when mail is disabled for the session. Otherwise it prints a multipart form
 * that posts to User_Mailexec.jsp. The form holds To and Subject fields refilled from request
 * parameters, a selector listing the current user's saved templates, and an iframe editor. A
 * script validator named after the page id copies the editor content, URL-encoded, into a hidden
 * textarea before the form submits.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//<editor-fold defaultstate="collapsed" desc="Java Docs">

/**
 *
 * Servlet/Page IMail_compose
 */// </editor-fold>
@WebServlet(name = "User_Mail", urlPatterns = {"/User_Mail", "/User_Mail.jsp", "/User_Mail.php"})
public class UserMailServlet extends BaseServlet {

    @Override
    public void renderPage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConnection, UserSession session) throws Exception {

        String ID = "";

        String myURL = getPageId(request);
        PrintWriter out = response.getWriter();

        prepareResponse(request, response);
        verifyLogin(request, response, session, dbConnection);
        // The five ids are passed together as one comma-separated string.
        checkAnyPrivilege(request, response, session, dbConnection, "82,210,213,216,218", true);
        // Only a mail-enabled value of 0 stops the page. Any other value lets the form render.
        if (session.getMailEnabled() == 0) {//Mail Composing not enabled
            session.setError("Email sending not enabled");
            showErrorPage(request, response, session);
            haltProcessing();
        }

        // The script name is set to the page id with a timestamp appended.
        setScriptName(request, myURL + getTimestamp());


       // iframeID prefixes the validator function name, the hidden body textarea and the editor
       // iframe. The generated script finds those elements only when the same prefix is used
       // everywhere.
       String iframeID = getPageId(request);
        writePageHeader(request, response, session, dbConnection);
        // The internet-connection notice is added only when isWebApp is false.
        print(out, " <h1  class=\"redcolor underline\">Email Center:: Compose </h1>\n" + (isWebApp ? "" : " <p  class=\"redcolor center\">Ensure your Server is connected to the internet "
                + " before sending emails </p>\n"));
        writeErrorMessages(request, response, session);
        writeInfoMessages(request, response, session);

        // The validator calls getContent() in the editor frame and stores the encodeURIComponent
        // result in the hidden body textarea. Any exception returns false and blocks submission.
        // An empty encoded body triggers an alert and also returns false.
        print(out,  " <script type=\"text/javascript\">\n"
                + " \n"
                + " \n"
                + " \n"
                + " function "+iframeID+"Validate()\n"
                + " {\n"
                + " \ttry{\n"
                + " \t$$('"+iframeID+"body').value=encodeURIComponent(window.frames."+iframeID+"bodyiframe.getContent());\n"
                + " \t}catch (exception){\n"
                + " \treturn false;\n"
                + " \t}\n"
                + " \t//alert($$$('"+iframeID+"body'))\n"
                + "  if ($$('"+iframeID+"body').value==\"\") {alert('Please Enter Message');return false;}\n"
                + " \t//$$('mailcomposer').submit();\n"
                + " \treturn true;\n"
                + " }\n"
                + " \n"
                + " \n"
                + " \n"
                + " </script>\n"
                + " \n"
                + " \n"
                + " \n"
                + "                      \n"
                + "             <form method=\"post\" responseMode=\"2\"  validator=\""+iframeID+"Validate\"   enctype=\"multipart/form-data\" action=\"User_Mailexec.jsp\"  >\n");
        // The form token is written just inside the form, so it is posted along with the fields.
        writeFormToken(request, response);



        //This would show the option to use personal email or default site email if user personal mail option is enabled
        if (session.getIntSetting("MailByUsersAcctEnabled") == 1) {
            print(out, " \n        <p>        "
                    + " Send using: <input name=\"SendUsing\" type=\"radio\" value=\"0\"/>Default E-Mail &nbsp;&nbsp;&nbsp;&nbsp;<input name=\"SendUsing\" type=\"radio\" value=\"1\" checked />Personal E-Mail </p>");
        }
        print(out, " <input type=\"hidden\" name=\"CSSfiles\" value=\"0\"/> "
                + "\t\t\t      <p>To(separated by comma or each on its own line):\n"
                + "                 <textarea  name=\"To\" class=\"valid\" rows=\"1\" style=\"width:90%;\" >");
        // The raw parameter decides whether anything is printed, but the text printed comes from
        // getSafeParameter.
        if (isNotEmpty(getRawParameter(request, "To"))) {
            print(out, getSafeParameter(request, "To"));
        }
        print(out, "</textarea>\n"
                + "                 </p>                 \n"
                + "              \n"
                + "    <input  name=\"IDS\" type=\"hidden\" value=\"" + (hasText(getRawParameter(request, "IDS")) ?
                                getSafeParameter(request, "IDS") : "") + "\" /> "
                + " \n"
                + "               \n"
                + "               <p>Subject:\n"
                + "                  <input name=\"Subject\"  class=\"valid\" errmsg=\"Please Enter the Subject\" type=\"text\"  style=\"width:90%;\"  value=\"");
                if (isNotEmpty(getRawParameter(request, "Subject"))) {
            print(out, getSafeParameter(request, "Subject"));
        }
        print(out,"\"/>\n"
                + "                  \n"
                + "                 </p>\n"
                + "                 <div>\n"
                + " \n"
                + "                 <p>Attach Files:  <span class=\"link underline redcolor\" onclick=\"$('#filaAttdiv').append('<p><input name=\\'attach[]\\' type=\\'file\\' /><span class=\\'link underline redcolor\\' onclick=\\'$(this).parent().remove()\\'>Remove</span></p>')\">Attach File</span></p>\n"
                + "                 <div id=\"filaAttdiv\" style=\" width:100%; max-height:200px; overflow:auto\"></div>\n"
                + "                </div>\n"
                + "                <br/>\n"
                + "                <p  class=\"left \">\n"
                + "                 <span>Custom Mail Templates:</span>\n"
                + "    <select onchange=\"$$('"+iframeID+"bodyiframe').src='Imail_compose_frames.jsp?Path='+this.value;\">             \n"
                + "                <option value=\"\">You may select your custom template</option>\n");
        //Showing the mail templates of the current user
        int TID = 0;
        String templatePath="";
        // With no TID parameter, TID stays 0, and that 0 is compared against each template ID
        // below.
        if (isNotEmpty(getRawParameter(request, "TID"))) {
            TID = getIntParameter(request, "TID");
        }
        // Only templates whose SenderID is the session user are listed.
        QueryResult Q3 = dbConnection.query("SELECT * FROM `mailtemplate` where `SenderID`=" + session.getUserId() + " ");
        while (Q3.next()) {
            // A template whose ID equals TID has its Path remembered for the iframe and is marked
            // selected. Each option's value is its Path, so picking an option points the editor
            // frame at Imail_compose_frames.jsp with that Path.
            if(Q3.getInt("ID")==TID){
                templatePath=Q3.getString("Path");
            }
            print(out, "<option " + (Q3.getInt("ID") ==TID ? "selected" : "") + " value=\"" + escapeXml(Q3.getString("Path")) + "\">" + escapeXml(Q3.getString("Name")) + "</option>");
        }
        // The editor frame's source is Imail_compose_frames.jsp with the current request's query
        // string from buildQueryString. &Path= and the remembered path are appended only when a
        // template matched TID.
        print(out, "      </select>"
                + "         </p>\n"
                + "     \n"
                + "                 <textarea id=\""+iframeID+"body\" name=\"body\"  style=\"display:none\"></textarea>\n"
                + "     \t\t<iframe id=\""+iframeID+"bodyiframe\" name=\""+iframeID+"bodyiframe\" src=\"Imail_compose_frames.jsp?"
                + buildQueryString(request) + (templatePath.isEmpty()?"":"&Path="+templatePath) + "\" width=\"100%\"  style=\"border: 0px none ;\" frameborder=\"0\" height=\"350\"  scrolling=\"auto\" >\n"
                + " </iframe>\n"
                + "                 \n"
                + "                 <div class=\"right\"  >\n"
                + "                 <input type=\"submit\" class=\"Button\"  value=\"Send\"   />\n"
                + "                 <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "              \n"
                + "                 </div>\n"
                + "             </form>\n");
        writePageFooter(request, response, session, dbConnection);
    }

    /**
     * Returns a short description of the servlet.
     *
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        return "Servlet/Page IMail_compose";
    }
}
