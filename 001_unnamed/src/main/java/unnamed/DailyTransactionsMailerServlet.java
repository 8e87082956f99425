/*
 * Emails each customer PDF copies of the invoices, receipts and journal credit notes recorded for
 * them today. After loading company settings and checking the email and
 * DailyTransactionsMailerEnabled switches, it configures one MailSender. It then logs in as UID 1
 * through a session row and the HTTP session, so the printer pages it renders have a user. A union
 * query returns today's documents sorted by customer. The loop treats each run of consecutive rows
 * for one customer as one mail: on a customer change it sends the previous customer's mail and
 * looks up the new customer's email consent and address. renderRecord attaches one PDF per row.
 * The last row triggers the final send.
 */
package unnamed;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebServlet(name = "DailyTransactionsMailer", urlPatterns = {"/DailyTransactionsMailer", "/DailyTransactionsMailer.jsp", "/DailyTransactionsMailer.php"})
public class DailyTransactionsMailerServlet extends MailerServletBase {

    @Override
    public void sendTransactions(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession userSession) throws Exception {
        QueryResult transactions = null;
        PrintWriter out = null;
        String curSql = "", body, blank = "";

        out = response.getWriter();

        //load backend data for later
        curSql = " select * from  `companyinfo` limit 1";
        QueryResult info = db.executeQuery(curSql);

        info.first();
        userSession.loadCompany(info);
        info.close();

        curSql = "SELECT * FROM `companypref`  limit 1";
        info = db.executeQuery(curSql);
        info.first();
        userSession.loadSettings(info);
        info.close();
        // The key must match the stored setting name exactly as spelled.
        dateFormatPattern = userSession.getConfig("DateFormart");
        HttpSession session = null;
        try {
            if (userSession.getEmailEnabled() == 0) {
                throw new Exception("Email sending not enabled");
            }
            // A zero switch throws into the catch below, so nothing is queried or sent. The
            // customer term is taken from the settings.
            if (userSession.getIntSetting("DailyTransactionsMailerEnabled") == 0) {
                throw new Exception("Daily " + userSession.getCustomerTerm() + " Transactions  sending not enabled");
            }

            MailSender mailer = new MailSender();
            if (userSession.debugMode) {
            }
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

            // A failed connection test always aborts the run here, whatever the debug setting.
            if (!mailer.testConnection()) {
                throw new Exception("No Internet Connection or Mail Server not reachable or Mail Login Credentials invalid<br/>" + mailer.lastError);
            }

            userSession.loadCurrencies(db.executeQuery("SELECT * FROM `currency` order by `ID` asc "));
            //log user in so that we can access sub pages
            //load user details
            userSession.loadStaff(db.executeQuery("select `users`.`UID`,`users`.`StaffID`, `staff`.`Title`,`staff`.`FirstName`,`staff`.`LastName`   FROM `users`,`staff` where `users`.`StaffID`=`staff`.`ID` order by `users`.`UID` asc"));
            Map params = new HashMap();
            // The worker always acts as user 1 for all customers; that user's department and
            // preferences are loaded next.
            params.put("UID","1");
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

            //load customer data
            QueryResult customer = db.executeQuery("SELECT * FROM `users_cust` where `ID`='" + userSession.getUserId() + "'");
            customer.first();
            userSession.loadUserPreferences(customer);
            customer.close();


            //remove old login records
            db.executeUpdate("delete from  `session`  where  `SessionID`='" + escapeSqlString(sessionId(request)) + "'  ");
            String brw = userAgent(request);
            String brwID = browserId(request, userSession);
            // The session row ties this request's session id to user 1, and the HTTP session
            // carries userSession, so the printer pages rendered later see a logged-in user.
            db.executeUpdate("INSERT INTO `session` (`SessionID` ,`UID`,`IP`,`BrowserID`,`Browser` ,`LastUpdated`) VALUES ('" + escapeSqlString(sessionId(request)) + "', '" + escapeSqlString(userSession.getUserId()) + "','" + escapeSqlString(request.getRemoteAddr()) + "','" + escapeSqlString(brwID) + "','" + escapeSqlString(brw) + "',NOW())");
            session = request.getSession(true);
            session.setAttribute("user", userSession);

            userSession.settings.setProperty("simplexmlclean", "true");
            // Type codes 0 to 3 select the printer page in renderRecord. The CURDATE filters keep
            // only today's rows. Sorting by CustomerID first makes each customer's rows
            // consecutive, which the grouping loop depends on.
            curSql = " select * from (select 0 as `Type`, '"+userSession.getInvoiceLabel()+"' as `Description`,`ID`,`CustomerID`,`DateTimeWritten` as `DateTime` from `invoice` "
                    + "  where `CustomerID`>0 and Date(`DateTimeWritten`)=CURDATE()"
                    + "union select 1 as `Type`, '"+userSession.getInvoicePLabel()+"' as `Description`,`ID`,`CustomerID`, `DateTime` from `invoicep` "
                    + "  where `CustomerID`>0 and Date(`DateTime`)=CURDATE()"
                    + " union "
                    + "select 2 as `Type`, 'Cash_Receipt' as `Description`,`ID`,`CustomerID`,`DateTimeWritten` as `DateTime` from `receipts` "
                    + "  where `CustomerID`>0 and Date(`DateTimeWritten`)=CURDATE()"
                    + " union "
                    + "select 3 as `Type`, 'Journal_Credit_Note' as `Description`,`ID`,`CustomerID`,`DateTime` from `journals` "
                    + "  where `CustomerID`>0 and Date(`DateTime`)=CURDATE()"
                    + ") as `datatable` order by `CustomerID` asc, `DateTime` asc";

            transactions = db.executeQuery(curSql);

            // The body text is the same for every customer; only the recipient and attachments
            // differ.
            body = "Find attached PDF copy(s) of your transaction with us for " + todayLabel() + ".<br/><br/>" + userSession.getThankYouMessage();

            int curId = 0;
            boolean hasValidEmail = true;
            String email = "";

            
            // The subject is set once and reused for every mail.
            mailer.setSubject("Your transaction(s) with us for " + todayLabel());
            printHtml(out, "<br/>Subject:Your transaction(s) with us for " + todayLabel());

            printHtml(out, "<br/>Body:" + body);


            // The row count is needed because a send otherwise happens only when the customer id
            // changes. Without it, the last customer's mail would never go out.
            int transRowCount = transactions.getRowCount();
            int rowNumber = 0;
            

            while (transactions.next()) {
                ++rowNumber;
                // Trace for customer ids 5,5,7. Row 1: curId is 0, so nothing is sent, curId
                // becomes 5 and 5 is looked up. Row 2: same id, the record is rendered. Row 3:
                // mail for 5 is sent and 7 is looked up. Row 3 is also the last row, so mail for 7
                // is sent below.
                if (curId != transactions.getInt("CustomerID") || curId <= 0) {
                    // The previous customer's accumulated mail is sent only if that customer had a
                    // valid, consenting address.
                    if (curId > 0 && hasValidEmail) {
                        printHtml(out, "<br> Sending Email to:" + email);
                        mailer.setBody(body.toString());
                        try {
                            if (!mailer.send()) {
                                printHtml(out, "<br> Error:" + mailer.lastError);
                            }
                        } catch (Exception ex) {
                            if(userSession.debugMode){
                                ex.printStackTrace(out);
                            }else{
                                printHtml(out,"<br> Error:"+ex.getMessage());
                            }
                            
                        }
                        
                    }
                    // curId is updated before the checks, so the remaining rows of a skipped
                    // customer fall into the else-if branch.
                    curId = transactions.getInt("CustomerID");
                    //reset mailer 
                    mailer.clearRecipients();

                    QueryResult customerPref = db.executeQuery("select `CanReceiveEmail`,`Email` from `customers` where `ID`=" + curId);
                    customerPref.first();


                    // A customer who cannot receive email is marked invalid and that row is
                    // skipped without rendering a PDF.
                    if (customerPref.getInt("CanReceiveEmail") == 0) {
                        hasValidEmail = false;
                        customerPref.close();
                        continue;
                    }
                    email=customerPref.getString("Email");
                    // hasValidEmail carries the result to the later rows of this customer and to
                    // the send on the next customer change.
                    hasValidEmail = MailSender.isValidEmail(email);
                    if (!hasValidEmail) {
                        customerPref.close();
                        continue;
                    }

                    //set customer email
                    mailer.setRecipient(email);
                    printHtml(out, "<br> Preparing Mail for:" + curId + " "+email );

                    customerPref.close();
                    customerPref = null;

                    //now process the record
                } else if (!hasValidEmail) {
                    printHtml(out, "<br> Invalid Email Skipping Record");
                    continue;
                }
                // Each row of a valid customer adds its own PDF to the pending mail.
                renderRecord(request, response, db, userSession, transactions, mailer);
                //check end of loop and if possible send email at end of record set
                if(rowNumber == transRowCount && hasValidEmail){
                    printHtml(out, "<br/>Processing last record");
                    printHtml(out, "<br> Sending Email to:" + email);
                        mailer.setBody(body.toString());
                        try {
                            if (!mailer.send()) {
                                printHtml(out, "<br> Error:" + mailer.lastError);
                            }
                        } catch (Exception ex) {
                            if(userSession.debugMode){
                                ex.printStackTrace(out);
                            }else{
                                printHtml(out,"<br> Error:"+ex.getMessage());
                            }
                            
                        }
                }

            }//end of loop

            //delete records for current user
            db.executeUpdate("delete from  `session`  where  `SessionID`='" + escapeSqlString(sessionId(request)) + "'    or `LastUpdated` < SUBTIME(NOW(),'00:" + userSession.getSessionTimeOut() + ":00')");
            printHtml(out, "<br/><h1>Finished Processing and Sending </h1>");
        } catch (Exception ex) {
            //render exception
            userSession.setErrorMessage(ex.getMessage());
            renderError(request, response, userSession);
            logError(ex, userSession);
        }
        // transactions stays null when the failure happened before the union query ran.
        if (transactions != null) {
            transactions.close();
        }
        //remove the simplexmlclean flag set when we included the services
        userSession.settings.setProperty("simplexmlclean", "");
        userSession.settings.removeSetting("simplexmlclean");//remove clean if it was set

        // session is null if the failure happened before the login step.
        if (session != null) {
            session.removeAttribute("user");
            session.removeAttribute("conn");
            session.removeAttribute("config");
            session.invalidate();//log off this background worker
        }
    }

    // Types 0 and 1 both use the invoice printer with type "i" or "p"; 2 uses the receipt printer
    // and 3 the journal printer. The PDF name is the Description with spaces replaced by
    // underscores plus the ID, for example Cash_Receipt_42. A type outside 0 to 3 leaves the path
    // empty and attaches nothing.
    protected void renderRecord(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession userSession, QueryResult data, MailSender mailer) {
        String printerPage, path = "", spare = "";

        switch (data.getInt("Type")) {
            case 0://invoice
                printerPage = "Sales_InvoicePrinter.jsp";
                // The ID and type are set on the shared request for the printer page to read; type
                // keeps its last value across rows.
                request.setAttribute("ID", data.getInt("ID"));
                request.setAttribute("type", "i");
                path = generatePdf(request, response, null, userSession, printerPage, data.getString("Description").replace(" ", "_") + "_" + data.getInt("ID"));
                break;
            case 1://invoice
                printerPage = "Sales_InvoicePrinter.jsp";
                request.setAttribute("ID", data.getInt("ID"));
                request.setAttribute("type", "p");
                path = generatePdf(request, response, null, userSession, printerPage, data.getString("Description").replace(" ", "_") + "_" + data.getInt("ID"));
                break;
            case 2://cash receipt   
                printerPage = "Sales_ReceiptPrinter.jsp";
                request.setAttribute("ID", data.getInt("ID"));
                path = generatePdf(request, response, null, userSession, printerPage, data.getString("Description").replace(" ", "_") + "_" + data.getInt("ID"));
                break;

            case 3://journal credit note
                printerPage = "Sales_JournalPrinter.jsp";
                request.setAttribute("ID", data.getInt("ID"));
                path = generatePdf(request, response, null, userSession, printerPage, data.getString("Description").replace(" ", "_") + "_" + data.getInt("ID"));
                break;
        }
        // The file is kept until the JVM exits, so it still exists when the mail is sent later in
        // the loop.
        if (path != null && !path.isEmpty()) {
            mailer.attach(path);
            (new File(path)).deleteOnExit();
        }

    }

    // Backslashes and apostrophes are doubled, so a value with \ and ' becomes \\ and ''. null
    // becomes the text "null".
    private static String escapeSqlString(Object value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
        return "About Page for the applcation";
    }
}
