package unnamed;

import java.io.PrintWriter;
import java.sql.PreparedStatement;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet/Page User_MailTemplate_Edit: renames one of the user's e-mail templates and rewrites its body (the Edit
 * link of User_MailTemplate_Details; the form and editor frame as on User_MailTemplate_Create).
 */
@WebServlet(name = "User_MailTemplate_Edit", urlPatterns = {"/User_MailTemplate_Edit", "/User_MailTemplate_Edit.jsp", "/User_MailTemplate_Edit.php"})
public class UserMailTemplateEditServlet extends BaseServlet {

    @Override
    public void renderPage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConnection, UserSession session) throws Exception {

        String myURL = getPageId(request);
        PrintWriter out = response.getWriter();

        prepareResponse(request, response);
        verifyLogin(request, response, session, dbConnection);
        checkPrivilege(request, response, session, dbConnection, "82", true);

        setScriptName(request, myURL + getTimestamp());

        String iframeID = getPageId(request);
        int ID = getIntParam(request, "ID");
        QueryResult template = dbConnection.query("SELECT * FROM `mailtemplate` where `SenderID`=" + session.getUserId() + "  and `ID`=" + ID);
        if (!template.next()) {
            session.setError("Email Template not found");
            writeResult(out, session, dbConnection, null);
            return;
        }
        String path = template.getString("Path");
        String Name = template.getString("Name");
        template.closeCursor();
        if (isNotEmpty(getRawParameter(request, "save"))) {
            try {
                verifyFormToken(request, response);
                String Subject = getFormValue(request, "Name");
                String Message = urlDecode(getParameterValue(request, "body"));
                if (isEmpty(Subject) ||
                        isEmpty(Message)) {//neither name nor message may be blank
                    throw new Exception("Either  Body, or Name not provided");
                }
                writeTextFile(session.context.getValue("ClientResPath") + "/ClientRes/" + path, Message);
                try (PreparedStatement update = dbConnection.getConnection().prepareStatement("UPDATE `mailtemplate` SET `Name`=? WHERE `ID`=?")) {
                    update.setString(1, Subject);
                    update.setInt(2, ID);
                    update.executeUpdate();
                }
                session.setSuccess("Email Template with name:  '" + Subject + "'<br/> Successfully Saved");
            } catch (Exception ex) {
                session.setError(ex.getMessage());
            }
            writeResult(out, session, dbConnection, null);
            return;
        }

        writePageHeader(request, response, session, dbConnection);
        print(out, " <h1  class=\"redcolor underline\">Email Center:: Edit E-Mail Template </h1>\n");
        writeErrorMessages(request, response, session);
        writeInfoMessages(request, response, session);

        print(out, " <script type=\"text/javascript\">\n"
                + " function " + iframeID + "Validate()\n"
                + " {\n"
                + " \ttry{\n"
                + " \t$$('" + iframeID + "body').value=encodeURIComponent(window.frames." + iframeID + "bodyiframe.getContent());\n"
                + " \t}catch (exception){\n"
                + " \treturn false;\n"
                + " \t}\n"
                + "  if ($$('" + iframeID + "body').value==\"\") {alert('Please Enter Message');return false;}\n"
                + " \treturn true;\n"
                + " }\n"
                + " </script>\n"
                + "             <form method=\"post\" responseMode=\"2\"  validator=\"" + iframeID + "Validate\"   action=\"User_MailTemplate_Edit.jsp\"  >\n");
        writeFormToken(request, response);
        print(out, "               <input type=\"hidden\" name=\"ID\" value=\"" + ID + "\"/>\n"
                + "               <p>Template Name:\n"
                + "                  <input name=\"Name\"  class=\"valid\" errmsg=\"Please Enter the Name\" type=\"text\"  style=\"width:90%;\"  value=\"" + escapeHtml(Name) + "\"/>\n"
                + "                 </p>\n"
                + "                 <div>\n"
                + "                 <textarea id=\"" + iframeID + "body\" name=\"body\"  style=\"display:none\"></textarea>\n"
                + "     \t\t<iframe id=\"" + iframeID + "bodyiframe\" name=\"" + iframeID + "bodyiframe\" src=\"Imail_compose_frames.jsp?Path=" + urlEncode(path)
                + "\" width=\"100%\"  style=\"border: 0px none ;\" frameborder=\"0\" height=\"350\"  scrolling=\"auto\" >\n"
                + " </iframe>\n"
                + "                 <div class=\"right\"  >\n"
                + "                 <input type=\"submit\" class=\"Button\"  value=\"Save\"   />\n"
                + "                 <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "                 </div>\n"
                + "             </form>\n");
        writePageFooter(request, response, session, dbConnection);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page User_MailTemplate_Edit";
    }
}
