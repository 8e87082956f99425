/*
 * Creates mail templates. A form holding a template name and an iframe editor posts back to this
 * same page. When the request carries a non-empty save parameter, the form token is verified and
 * the URL-decoded body is written to a text file under ClientResPath/ClientRes/. A mailtemplate
 * row is then inserted that records the name and the bare file name. A failure in any of these
 * steps is caught and stored as the session error, and writeResult runs whichever way the save
 * went, before the form is rendered again.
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
@WebServlet(name = "User_MailTemplate_Create", urlPatterns = {"/User_MailTemplate_Create", "/User_MailTemplate_Create.jsp", "/User_MailTemplate_Create.php"})
public class UserMailTemplateCreateServlet extends BaseServlet {

    @Override
    public void renderPage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConnection, UserSession session) throws Exception {

        String ID = "";

        String myURL = getPageId(request);
        PrintWriter out = response.getWriter();

        prepareResponse(request, response);
        verifyLogin(request, response, session, dbConnection);
        // The single privilege 82 is required, the same id the template details page checks.
        checkPrivilege(request, response, session, dbConnection, "82", true);

        setScriptName(request, myURL + getTimestamp());

        String iframeID = getPageId(request);
        // Saving is triggered by any non-empty save parameter. The blank-field exception and any
        // failure from token verification, file writing or the insert all end in the same catch
        // block.
        if (isNotEmpty(getRawParameter(request, "save"))) {
            try {
                verifyFormToken(request, response);
                String Subject = getFormValue(request, "Name");
                // The client validator sends the body through encodeURIComponent, so urlDecode
                // turns it back into the text that is saved.
                String Message = urlDecode(getParameterValue(request, "body"));
                if (isEmpty(Subject) ||
                        isEmpty(Message)) {//neither name nor message may be blank
                    throw new Exception("Either  Body, or Name not provided");
                }
                //save the template body to a file
                String templateFolder = session.context.getValue("ClientResPath") + "/ClientRes/";
                // The file name joins the user id, an underscore, a timestamp, a rounded random
                // number from 0 to 10000, and .txt. For example, user 12 with a random part of 347
                // gives 12_ followed by the timestamp, then 347.txt.
                String FileName = session.getUserId() + "_" + getTimestamp() + Math.round(Math.random() * 10000) + ".txt";
                // The file is written before the row is inserted. Path stores only the file name,
                // and readers put the same ClientRes folder in front of it.
                writeTextFile(templateFolder + FileName, Message);
                //record the template
                dbConnection.execute("INSERT INTO `mailtemplate` (`DateTime`,`SenderID`,  `Name`, `Path`) VALUES (NOW(),'"
                        + session.getUserId() + "', '" + quoteSqlText(Subject) + "','" + FileName + "')");
                session.setSuccess("Email Template with name:  '" + Subject + "'<br/> Successfully Created");
            } catch (Exception ex) {
                session.setError(ex.getMessage());
            }
            writeResult(out, session, dbConnection, null);
        }

        writePageHeader(request, response, session, dbConnection);
        print(out, " <h1  class=\"redcolor underline\">Email Center:: Create E-Mail Templates </h1>\n");
        writeErrorMessages(request, response, session);
        writeInfoMessages(request, response, session);

        print(out, " <script type=\"text/javascript\">\n"
                + " \n"
                + " \n"
                + " \n"
                + " function " + iframeID + "Validate()\n"
                + " {\n"
                + " \ttry{\n"
                + " \t$$('" + iframeID + "body').value=encodeURIComponent(window.frames." + iframeID + "bodyiframe.getContent());\n"
                + " \t}catch (exception){\n"
                + " \treturn false;\n"
                + " \t}\n"
                + " \t//alert($$$('" + iframeID + "body'))\n"
                + "  if ($$('" + iframeID + "body').value==\"\") {alert('Please Enter Message');return false;}\n"
                + " \t//$$('mailcomposer').submit();\n"
                + " \treturn true;\n"
                + " }\n"
                + " \n"
                + " \n"
                + " \n"
                + " \n"
                + " </script>\n"
                + " \n"
                + " \n"
                + " \n"
                + "                      \n"
                + "             <form method=\"post\" responseMode=\"2\"  validator=\"" + iframeID + "Validate\"   action=\"User_MailTemplate_Create.jsp\"  >\n");
        // The token is written inside the form, so verifyFormToken can read it on the next save.
        writeFormToken(request, response);

        print(out, " \n"
                + "               \n"
                + "               <p>Template Name:\n"
                + "                  <input name=\"Name\"  class=\"valid\" errmsg=\"Please Enter the Name\" type=\"text\"  style=\"width:90%;\"  value=\"");
        // The name field is refilled from the request, using getSafeParameter for the printed
        // value.
        if (isNotEmpty(getRawParameter(request, "Name"))) {
            print(out, getSafeParameter(request, "Name"));
        }
        print(out, "\"/>\n"
                + "                  \n"
                + "                 </p>\n"
                + "                 <div>\n"
                + "     \n"
                + "                 <textarea id=\"" + iframeID + "body\" name=\"body\"  style=\"display:none\"></textarea>\n"
                + "     \t\t<iframe id=\"" + iframeID + "bodyiframe\" name=\"" + iframeID + "bodyiframe\" src=\"Imail_compose_frames.jsp?"
                + buildQueryString(request) + "\" width=\"100%\"  style=\"border: 0px none ;\" frameborder=\"0\" height=\"350\"  scrolling=\"auto\" >\n"
                + " </iframe>\n"
                + "                 \n"
                + "                 <div class=\"right\"  >\n"
                + "                 <input type=\"submit\" class=\"Button\"  value=\"Save\"   />\n"
                + "                 <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "              \n"
                + "                 </div>\n"
                + "             </form>\n");
        writePageFooter(request, response, session, dbConnection);
    }

    // Backslashes are doubled first, then single quotes. For example, O'Neil\A becomes O''Neil\\A.
    private static String quoteSqlText(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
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
