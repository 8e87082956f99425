/*
 * When a start date is posted, this servlet builds an HTML report for each qualifying user and
 * emails it; otherwise it only renders a date-range form. It first loads company info and
 * preferences into the shared userSession, checks the email and daily-report switches, and
 * configures one MailSender. It then reads gadget definitions from the admin database and switches
 * to the client database to list users. For each user it loads that user's details into
 * userSession, writes a session row and binds userSession to the HTTP session, then runs each
 * permitted gadget page into a buffering wrapper. It joins the results, optionally through XSLT,
 * and sends the mail with a PDF copy. Cleanup after the loop removes the clean flag, the session
 * row and the HTTP session.
 */
package unnamed;

import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebServlet(name = "DailyReportsMailer", urlPatterns = {"/DailyReportsMailer", "/DailyReportsMailer.jsp", "/DailyReportsMailer.php"})
public class DailyReportsMailerServlet extends BaseServlet {

    @Override
    public void generateReports(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession userSession) throws Exception {
        QueryResult users = null;
        PrintWriter out = null;
        String content, blank = "";

        initRequest(request);

        out = response.getWriter();
        // Only startDate decides whether processing runs; stopDate may be blank and is still
        // passed to the gadgets and the subject line.
        String startDate = getParam(request, "startDate"), stopDate = getParam(request, "stopDate");

        writeHtml(out, "<h1>Daily Reports Mailer</h1>");
        // The datepicker format 'yy-mm-dd' gives a four-digit year in jQuery UI, so the posted
        // dates arrive as year-month-day strings.
        writeHtml(out, "<script language=\"JavaScript\" type=\"text/javascript\" src=\"res/js/jquery-" + componentVersion + ".min.js" + versionSuffix + "\"></script>"
                + " <link rel='stylesheet' type='text/css' href='res/js/jquery_ui_" + moduleVersion + "/" + userSession.getTheme() + "/jquery-ui.min.css" + versionSuffix + "' />\n"
                + " <script type='text/javascript' src='res/js/jquery_ui_" + moduleVersion + "/jquery-ui.min.js" + versionSuffix + "'></script>\n"
                + " <link rel='stylesheet' type='text/css' href='res/js/jquery_ui_" + moduleVersion + "/theme_patch.css" + versionSuffix + "' />\n"
                + "<script language=\"JavaScript\" type=\"text/javascript\" >"
                + "    $(document).ready(function(){"
                + "    $('.DateControl,.DateControl2').datepicker({"
                + "                    dateFormat: 'yy-mm-dd',"
                + "                showOn: 'both',"
                + "                buttonImage: 'res/images/calendar.gif',"
                + "                buttonImageOnly: true,"
                + "            changeYear:true,"
                + "            changeMonth: true"
                + "            });"
                + "            $('.DateTimeControl,.DateTimeControl2').datepicker({"
                + "                    dateFormat: 'yy-mm-dd',"
                + "                showOn: 'both',"
                + "                buttonImage: 'res/images/calendar.gif',"
                + "                buttonImageOnly: true,"
                + "                duration: '',"
                + "                showTime: true,"
                + "                constrainInput: false,"
                + "                changeYear:true,"
                + "                changeMonth: true"
                + "            });"
                + "          });"
                + "</script>");




        // The form has no action, so pressing PROCESS posts back to this same URL and re-enters
        // this method with the chosen dates.
        writeHtml(out, "<h3>Select Date Range:</h3> <form  method=\"post\" >");
        writeDateRangeEmpty(request, response);
        writeHtml(out, "  <input type=\"submit\"    value=\"PROCESS\" />\n                          \n                        </form>\n");
        // A blank start date means the form was not submitted yet: only the form is rendered and
        // no data is touched.
        if (isBlank(startDate)) {
            return;
        }
        //load backend data for later
        String curSql = " select * from  `companyinfo` limit 1";
        QueryResult info = db.executeQuery(curSql);

        // first() positions the result on its single row before loadCompany reads the columns.
        info.first();
        userSession.loadCompany(info);

        curSql = "SELECT * FROM `companypref`  limit 1";
        info = db.executeQuery(curSql);
        info.first();
        userSession.loadSettings(info);
        // The lookup key is used exactly as spelled, so it must match the stored setting name
        // character for character.
        dateFormatPattern = userSession.getConfig("DateFormart");
        HttpSession session = null;
        try {
            // A zero switch throws into the catch below, which shows the message as an error page
            // and skips all mailing.
            if (userSession.getEmailEnabled() == 0) {
                throw new Exception("Email sending not enabled");
            }
            if (userSession.getDailyReportEnabled() == 0) {
                throw new Exception("Daily Report sending not enabled");
            }

            MailSender mailer = new MailSender();
            // In debug mode the mailer's diagnostic output is written into this HTTP response
            // through a WriterOutputStream around the page writer.
            if (userSession.debugMode) {
                mailer.debug = true;
                mailer.debugOut = new PrintStream(new WriterOutputStream(out));
            }
            // A positive mail profile id loads a stored server. Otherwise the individual SMTP
            // settings are used, with authentication always on and TLS only when MailUseSSL is 1.
            if (userSession.getMailProfileId() > 0) {
                mailer.loadServer(userSession.getMailProfileId());
            } else {
                mailer.setHost(userSession.getSmtpHost());
                mailer.setPort(userSession.getMailPort());
                mailer.setUsername(userSession.getSmtpUser());
                mailer.setPassword(userSession.getMailPassword());
                mailer.setTls(userSession.getMailUseSSL() == 1);
                mailer.setAuth(true);
            }

            mailer.setFrom(userSession.senderAddress());
            mailer.setFromName(userSession.getSenderName());
            mailer.setFromDisplay(userSession.getCompanyName() + "<" + userSession.senderAddress() + ">");
            mailer.addHeader("X-Mailer", appName + " " + version + "." + this.buildNumber);

            // A failed connection test aborts the run only outside debug mode. In debug mode the
            // error is printed and processing continues.
            if (!mailer.testConnection()) {
                if (userSession.debugMode) {
                    writeHtml(out, "Exception Occured: " + mailer.lastError);
                } else {
                    throw new Exception("No Internet Connection or Mail Server not reachable or Mail Login Credentials invalid<br/>" + mailer.lastError);
                }
            }

            userSession.loadCurrencies(db.executeQuery("SELECT * FROM `currency` order by `ID` asc "));


            // The wrapper captures the output of each included gadget page so it can be appended
            // to the report instead of going to the browser.
            ResponseWrapper wrappedResponse = new ResponseWrapper(response);

            List gadgets = new ArrayList();

            //fetch a list of gadgets from company DB

            db.selectDatabase(userSession.adminDbName);
            // Each gadget becomes a String array: index 0 ID, 1 MID (matched against the user's
            // access list), 2 Title, 3 XSLT file name, 4 Contentloader path.
            QueryResult gadgetQr = db.executeQuery("SELECT * FROM `dailyreport_gadg`  order by `ID` ASC  ");
            while (gadgetQr.next()) {
                gadgets.add(new String[]{
                    gadgetQr.getString("ID"),
                    gadgetQr.getString("MID"),
                    gadgetQr.getString("Title"),
                    gadgetQr.getString("XSLT"),
                    gadgetQr.getString("Contentloader")
                });
            }
            gadgetQr.close();
            // The later user, staff, department and session queries run against the client
            // database, so the switch back must come right after the gadget read.
            db.selectDatabase(userSession.clientDbName);
            // These attributes sit on the shared request, so every gadget include in every user
            // iteration sees them.
            request.setAttribute("xml", 1);
            request.setAttribute("getdata", 1);
            request.setAttribute("startDate", startDate);
            request.setAttribute("stopDate", stopDate);
            request.setAttribute("RowLimit", -1);
            // Only users with a non-empty DailyReportItems list, a non-empty ExMail and the code
            // 191 in their colon-delimited Access string are selected.
            curSql = " select  " + SqlBuilder.usersQuery(null) + " and `DailyReportItems` is not null and `DailyReportItems` !='' and `ExMail` is not null and `ExMail` !='' and `Access` like '%:191:%' ";
            users = db.executeQuery(curSql);
            String usergadgets, xslt;
            while (users.next()) {
                StringBuilder report = new StringBuilder();
                // Each report starts with the mail stylesheet embedded inline, read again for
                // every user.
                report.append("<style>").append(readFileText(getRealPath(getServletContext(), "res/css/mail.css"))).append("</style> ");
                //loop through users
                writeHtml(out, "<br/><br/>Processing daily reports for user: " + users.getString("Title") + " " + users.getString("FirstName") + " " + users.getString("LastName"));
                
                // An invalid address skips the user before any session row is written or any
                // gadget runs.
                if (!MailSender.isValidEmail(users.getString("ExMail"))) {
                    writeHtml(out, "<br>Invalid Email Address: " + users.getString("ExMail") + " skipping this record... ");
                    continue;
                }

                userSession.loadStaff(db.executeQuery("select `users`.`UID`,`users`.`StaffID`, `staff`.`Title`,`staff`.`FirstName`,`staff`.`LastName`   FROM `users`,`staff` where `users`.`StaffID`=`staff`.`ID` order by `users`.`UID` asc"));
                Map params = new HashMap();
                params.put("UID",users.getString("UID"));
                // The user is loaded by UID through userDetailsQuery, with a constant 0 supplied
                // as the UsingDefaultPassword column.
                curSql = "SELECT 0 as `UsingDefaultPassword` , " + SqlBuilder.userDetailsQuery(params);
                QueryResult theuser = db.executeQuery(curSql);
                theuser.first();
                userSession.loadUser(theuser);
                theuser.close();

                //load dept name for the user
                QueryResult dept = db.executeQuery("SELECT * FROM `depts` where `ID`='" + userSession.getDeptId() + "'");
                dept.first();
                userSession.setDepartment(dept.getString("Name"));
                dept.close();

                //load the user's preferences
                QueryResult preferences = db.executeQuery("SELECT * FROM `users_cust` where `ID`='" + userSession.getUserId() + "'");
                preferences.first();
                userSession.loadUserPreferences(preferences);
                preferences.close();


                //log user in so that we can access sub pages

                //remove old login records
                db.executeUpdate("delete from  `session`  where  `SessionID`='" + escapeSqlString(sessionId(request)) + "'  ");
                String brw = userAgent(request);
                String brwID = browserId(request, userSession);
                db.executeUpdate("INSERT INTO `session` (`SessionID` ,`UID`,`IP`,`BrowserID`,`Browser` ,`LastUpdated`) VALUES ('" + escapeSqlString(sessionId(request)) + "', '" + escapeSqlString(userSession.getUserId()) + "','" + escapeSqlString(request.getRemoteAddr()) + "','" + escapeSqlString(brwID) + "','" + escapeSqlString(brw) + "',NOW())");
                // The same HTTP session is reused across users; its "user" attribute is
                // overwritten each time.
                session = request.getSession(true);
                session.setAttribute("user", userSession);

                //get usergadgets for current user to start filter 
                usergadgets = users.getString("DailyReportItems");
                // Colons become commas so containsCsv can test membership; for example ":12:191:"
                // becomes ",12,191,".
                String userAccess = replaceText(":", ",", users.getString("Access"));
                int reportCount = 0;
                writeHtml(out, "<br/>User Gadget IDs: " + usergadgets);
                //loop through the gadgets
                
                userSession.settings.setProperty("simplexmlclean", "true");
                for (String[] gadget : (List<String[]>) gadgets) {
                    //check if gadget ID is among the userGadgetIds
                    if (containsCsv(users.getString("DailyReportItems"), gadget[0]) && containsCsv(userAccess, gadget[1])) {
                        reportCount++;
                        report.append("<hr/><h1 class=\"moduletitle\">")
                                   .append(gadget[2].replaceAll("\\\\'", "'"))
                                   .append("</h1> ");
                        // The dates are set again before each include, so every gadget gets the
                        // posted range whatever an earlier include stored under these names.
                        request.setAttribute("startDate", startDate);
                        request.setAttribute("stopDate", stopDate);
                        includeGadget(request, wrappedResponse, null, "/" + gadget[4]);
                        // When an XSLT name is set, an XML declaration is added in front of the
                        // buffered output and it is transformed with the file under res/xslt;
                        // otherwise the raw output is appended.
                        if (isNotBlank(gadget[3])) {
                            xslt = getRealPath(getServletContext(), "res/xslt/" + gadget[3]);
                            report.append(transform("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + wrappedResponse.getContent(), xslt));
                        } else {
                            report.append(wrappedResponse.getContent());
                        }
                        // Without clearing, the next gadget's content would also contain this
                        // gadget's output.
                        wrappedResponse.clearBuffer();
                    }
                }//end of loop
                //Optimize report for email use and send
                content = cleanHtmlValue(report.toString(), userSession, ".taskicon", "a", "img");

                writeDebug2(out, userSession, content);

                // The recipient is cleared after sending, so each mail goes only to the current
                // user.
                mailer.setRecipient(users.getString("ExMail"));
                mailer.setSubject("Daily Reports from " + startDate + " to " + stopDate);
                mailer.setBody(content);
                
                // The PDF name combines the range, for example
                // Daily_Reports_from_2024-01-01_to_2024-01-07. It is attached only when a
                // non-empty path comes back.
                String saveReportPath = savePdf(content, "Daily_Reports_from_" + startDate + "_to_" + stopDate, userSession);
                if (saveReportPath != null && !saveReportPath.isEmpty()) {
                    mailer.attach(saveReportPath);
                }
                
                // A failed send is only printed; the loop continues with the next user.
                if (!mailer.send()) {
                    writeHtml(out, "<br> Error:" + mailer.lastError);
                }
                mailer.clearRecipients();
                // The temporary PDF is deleted whether or not the send succeeded, and any error
                // from the delete is ignored.
                if (saveReportPath != null && !saveReportPath.isEmpty()) {
                    try {
                        (new File(saveReportPath)).delete();
                    } catch (Exception ex) {
                    }
                }



                //delete records for current user
                db.selectDatabase(userSession.clientDbName);
                // This removes the current session row and any row older than the session timeout;
                // a timeout of 30 gives SUBTIME(NOW(),'00:30:00').
                db.executeUpdate("delete from  `session`  where  `SessionID`='" + escapeSqlString(sessionId(request)) + "'    or `LastUpdated` < SUBTIME(NOW(),'00:" + userSession.getSessionTimeOut() + ":00')");
            }
            writeHtml(out, "<br/><h1>Finished Processing and Sending of todays reports</h1>");
        } catch (Exception ex) {
            //render exception
            userSession.setErrorMessage(ex.getMessage());
            renderError(request, response, userSession);
            logError(ex, userSession);
        }
        // users stays null when the failure happened before the user query ran.
        if (users != null) {
            users.close();
        }
        userSession.settings.setProperty("simplexmlclean", "");
        userSession.settings.removeSetting("simplexmlclean");//remove clean if it was set
        // session is non-null only if at least one user reached the login step. In that case the
        // session row is removed, the attributes are dropped and the HTTP session is invalidated.
        if (session != null) {
            db.selectDatabase(userSession.clientDbName);
            db.executeUpdate("delete from  `session`  where  `SessionID`='" + escapeSqlString(sessionId(request)) + "'  ");
            session.removeAttribute("user");
            session.removeAttribute("conn");
            session.removeAttribute("config");
            session.invalidate();
        }
    }

    

   

    // Backslashes are doubled and apostrophes doubled, so O'Brien becomes O''Brien. String.valueOf
    // turns null into the text "null".
    private static String escapeSqlString(Object value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
        return "About Page for the applcation";
    }
}
