/*
 * Sends one HTML e-mail from a posted multipart form, optionally with uploaded attachments. The To
 * field is either a keyword naming a group of customers, users or staff, which a database query
 * turns into a comma-separated address list, or addresses typed with commas or line breaks. Once
 * the address list and subject are checked, the body is rendered, optionally prefixed with inline
 * styles, and passed to sendEmailFull. The success text or the message of any exception is left in
 * the session buffers, and the page then ends with the account filter.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends a composed e-mail to the given addresses or to the selected group of
 * customers, users or staff.
 */
@WebServlet(name = "User_Mailexec", urlPatterns = {"/User_Mailexec", "/User_Mailexec.jsp", "/User_Mailexec.php"})
public class MailExecServlet extends BaseServlet {

    // Steps run in a fixed order: response setup and top bar, the module check, the mail-enabled
    // check, and only then reading the form through the upload helper. Every form value is read
    // through that helper, and the finally block releases it on both success and failure.
    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response,
            DatabaseConnection database, UserSession session) throws Exception {
        String filter = "";

        String scriptName = this.getScriptName(request);
        PrintWriter out = response.getWriter();

        this.prepareResponse(request, response);
        writeTopBar(request, response, session, database);
        /*check access to the required modules*/
        this.checkModules(request, response, session, database, "82,210,213,216,218", true);
        if (session.getMailEnabled() == 0) {
            session.setCssBuffer("Email sending not enabled");
            writeErrorPage(request, response, session);
            this.stopExecution();
        }
        FileUploadServlet upload = new FileUploadServlet();
        upload.init(request, this);
        try {

            initRequest(request, response);
            int sendUsing = 0;
            String To = "";
            // SendUsing stays 0 unless its raw parameter is a valid string; only then is it parsed
            // as an integer.
            if (isValidString(upload.getRawParam(request, "SendUsing"))) {
                sendUsing = upload.getIntParam(request, "SendUsing");
            }
            To = upload.getStringParam(request, "To");
            // eto keeps To as submitted, so the activity log records the group keyword or the raw
            // typed list rather than the expanded or comma-normalised addresses.
            String eto = To;
            String Subject = upload.getStringParam(request, "Subject");
            final String Body = sanitizeRichHtml(upload.getHtmlParam(request, "body"));
            String gotTo = "";
            // Each group branch first requires its own access code (213 customers, 216 users, 218
            // staff) and rejects a SELECTED keyword with blank IDS. An ALL keyword that arrives
            // with IDS still applies the ID filter.
            if (equalsIgnoreCaseSafe(To, "ALLCUSTOMERSGLOBALLY") || equalsIgnoreCaseSafe(To, "ALLCUSTOMERS") || equalsIgnoreCaseSafe(To, "SELECTEDCUSTOMERS")) {
                requireAccess(request, response, session, database, "213", true);
                String IDS = upload.getStringParam(request, "IDS");
                if (equalsIgnoreCaseSafe(To, "SELECTEDCUSTOMERS") && isBlank(IDS)) {
                    throw new Exception("No records was specified");
                }
                String query = "select distinct `Email` from `customers` where `CanReceiveEmail`=1";
                if (isNotBlank(IDS)) {
                    // only a list of numeric IDs may go into the query
                    if (!IDS.matches("[0-9,\\s]+")) {
                        throw new Exception("Invalid records specified");
                    }
                    // With IDS "3, 7,12" the query gains and `ID` in (3, 7,12); a value such as
                    // "3;x" fails the pattern above and throws.
                    query += " and `ID` in (" + IDS + ")";
                }
                // && binds tighter than ||, so the location filter is always added for
                // ALLCUSTOMERS and for ALLCUSTOMERSGLOBALLY only when the session lacks access
                // 210. SELECTEDCUSTOMERS never gets it.
                if (equalsIgnoreCaseSafe(To, "ALLCUSTOMERS") || equalsIgnoreCaseSafe(To, "ALLCUSTOMERSGLOBALLY") && !session.hasAccess("210")) {
                    query += " and `LocationID`=" + session.getLocationId();
                }
                QueryResult aquery = database.query(query);
                String THEIRMAILS = "";
                // Blank addresses are skipped and the rest joined with commas, so rows a@x, blank,
                // b@x give a@x,b@x. An empty result leaves gotTo blank, which the Subject/To check
                // below rejects.
                while (aquery.next()) {
                    if (isBlank(aquery.getString("Email")))
                        continue;
                    if (THEIRMAILS.isEmpty()) {
                        THEIRMAILS = aquery.getString("Email");
                    } else {
                        THEIRMAILS += "," + aquery.getString("Email");
                    }
                }
                aquery.close();
                gotTo = removeTrailingChar(THEIRMAILS, ',');
            } else if (equalsIgnoreCaseSafe(To, "ALLWALKIN")) {
                gotTo = "";
                //TODO:get emails
            } else if (equalsIgnoreCaseSafe(To, "ALLUSERS") || equalsIgnoreCaseSafe(To, "SELECTEDUSERS")) {
                requireAccess(request, response, session, database, "216", true);
                String IDS = upload.getStringParam(request, "IDS");
                if (equalsIgnoreCaseSafe(To, "SELECTEDUSERS") && isBlank(IDS)) {
                    throw new Exception("No records was specified");
                }
                // Users are mapped to staff rows: the subquery selects the UserID of enabled
                // users, and any IDS filter goes on `UID` inside that subquery. That is why the
                // closing parenthesis is appended only after the optional clause.
                String query = "select distinct `Email` from `staff` where `ID` in ( select `UserID` from `users` where `Enabled`=1";
                if (isNotBlank(IDS)) {
                    // only a list of numeric IDs may go into the query
                    if (!IDS.matches("[0-9,\\s]+")) {
                        throw new Exception("Invalid records specified");
                    }
                    query += " and `UID` in (" + IDS + ")";
                }
                query += ")";
                QueryResult aquery = database.query(query);
                String THEIRMAILS = "";
                while (aquery.next()) {
                    if (isBlank(aquery.getString("Email")))
                        continue;
                    if (THEIRMAILS.isEmpty()) {
                        THEIRMAILS = aquery.getString("Email");
                    } else {
                        THEIRMAILS += "," + aquery.getString("Email");
                    }
                }
                aquery.close();
                gotTo = removeTrailingChar(THEIRMAILS, ',');
            } else if (equalsIgnoreCaseSafe(To, "ALLSTAFF") || equalsIgnoreCaseSafe(To, "SELECTEDSTAFF")) {
                requireAccess(request, response, session, database, "218", true);
                String IDS = upload.getStringParam(request, "IDS");
                if (equalsIgnoreCaseSafe(To, "SELECTEDSTAFF") && isBlank(IDS)) {
                    throw new Exception("No records was specified");
                }
                // Staff are limited to rows with `Status`=1, and here IDS filters on the staff
                // `ID` itself.
                String query = "select distinct `Email` from `staff` where `Status`=1 ";
                if (isNotBlank(IDS)) {
                    // only a list of numeric IDs may go into the query
                    if (!IDS.matches("[0-9,\\s]+")) {
                        throw new Exception("Invalid records specified");
                    }
                    query += " and `ID` in (" + IDS + ")";
                }
                QueryResult aquery = database.query(query);
                String THEIRMAILS = "";
                while (aquery.next()) {
                    if (isBlank(aquery.getString("Email")))
                        continue;
                    if (THEIRMAILS.isEmpty()) {
                        THEIRMAILS = aquery.getString("Email");
                    } else {
                        THEIRMAILS += "," + aquery.getString("Email");
                    }
                }
                aquery.close();
                gotTo = removeTrailingChar(THEIRMAILS, ',');
            } else {
                // A typed list is normalised: newlines become commas, two passes shrink runs of
                // commas, and leading and trailing commas are trimmed. For example, "a@x\n\nb@x\n"
                // becomes "a@x,,b@x,", then "a@x,b@x,", and finally "a@x,b@x". Each pass roughly
                // halves a run, so runs of up to four commas end as one.
                To = To.replace('\n', ',');
                To = To.replace(",,", ",");
                To = To.replace(",,", ",");
                To = trimChar(To, ',');
                gotTo = To;
            }
            // Both checks share one message, so a group that yields no addresses reports the same
            // error as an empty To field.
            if (isBlank(gotTo) || isBlank(Subject)) {
                throw new Exception("Either Subject or To not provided");
            }
            String content = "";
            // An empty body becomes a placeholder div; otherwise the body, already passed through
            // sanitizeRichHtml, is rendered with the session.
            if (isBlank(Body))
                content = "<div>EMPTY</div>";
            else {
                content = renderHtml(Body, session, ".taskicon", null, null);
            }
            if (upload.getIntParam(request, "CSSfiles") == 1) {
                content = ((getInlineStyles())) + content; //use inliner
            }
            // Attachments are passed only when the attach[] field has a file location; otherwise
            // null is passed. A false return is reported through throwError with a connection and
            // credentials message.
            if (!sendEmailFull(session, sendUsing, gotTo, Subject, content,
                    isValidString(upload.getFileLocation(request, "attach[]")) ? upload.getUploadedFiles(request, "attach[]") : null, true, false, out)) {
                throwError("Error Sending Mail! Please ensure your Internet Connection "
                        + "or Mail Server is reachable"
                        + " and  Mail Login Credentials valid");
            }
            // Only the subject is echoed back, and it is HTML-escaped because it goes into an HTML
            // buffer.
            session.setHtmlBuffer("Email with Subject:  '" + escapeHtmlText(Subject) + "'<br/> Successfully Sent");
            logActivity(request, session, database,
                    "Sent Emal with Subject:" + Subject + " to " + eto);
        } catch (Exception ex) {
            // Any exception from the try block, including the validation throws above, ends here:
            // its message goes to the CSS buffer and the page still ends with the account filter.
            session.setCssBuffer(ex.getMessage());
        } finally {
            upload.cleanup();
        }
        this.writeAccountFilter(out, session, database, null);
        return;

    }

    // Escapes the five HTML-special characters and maps null to "". For example, Tom & "Jerry"
    // becomes Tom &amp; &quot;Jerry&quot;.
    private static String escapeHtmlText(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page IMail_composeexec";
    }
}
