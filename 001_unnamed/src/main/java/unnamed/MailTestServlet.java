/*
 * Sends a fixed test message to the address in the To parameter, using send option 0 and no
 * attachments. It writes either a success line or the exception message as plain text.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends a test e-mail to the given address and reports the result as plain text.
 */
@WebServlet(name = "User_Mailtest", urlPatterns = {"/User_Mailtest", "/User_Mailtest.jsp", "/User_Mailtest.php"})
public class MailTestServlet extends BaseServlet {

    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response,
            DatabaseConnection database, UserSession session) throws Exception {
        String filter = "";

        String scriptName = this.getScriptName(request);
        PrintWriter out = response.getWriter();

        // The response is set to plain text before the top bar is written.
        response.setContentType("text/plain; charset=UTF-8");
        writeTopBar(request, response, session, database);
        /*check access to the required modules*/
        this.checkModules(request, response, session, database, "82,213,216,218", true);
        if (session.getMailEnabled() == 0) {
            session.setCssBuffer("Email sending not enabled");
            writeErrorPage(request, response, session);
            this.stopExecution();
        }
        try {

            initRequest(request, response);
            int sendUsing = 0;
            String To = "";
            To = getHtmlParamText(request, "To");
            String eto = To;
            final String body = "TEST MAIL";
            // The current time goes into the subject and is also appended to the body with no
            // separator, so each test mail differs, for example TEST MAIL followed directly by the
            // time.
            final String subject = "TEST MAIL ON: " + nowTimeAmPm();
            String content = body + nowTimeAmPm();
            // The final flag is true here, where the compose servlet passes false.
            if (!sendEmailFull(session, sendUsing, To, subject, content, null, true, true, out)) {
                throwError("Error Sending Mail! Please ensure your Internet Connection "
                        + "or Mail Server is reachable"
                        + " and  Mail Login Credentials valid");
            }
            writeText(out, "MAIL SENT SUCCESSFULLY");
        } catch (Exception ex) {
            // Errors go to the same plain-text output rather than to the session buffers.
            writeText(out, ex.getMessage());
        }
        writeText(out, "");
        return;

    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page IMail_composeexec";
    }
}
