package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/** Pages of module 12: internal mail, e-mail (through a local SMTP server), SMS (through the gateway stand-in), to-do. */
class CommunicationPagesTest {

    static PageTestSupport t;
    static GreenMail smtp;
    @TempDir
    static Path files;

    @BeforeAll
    static void company() throws Exception {
        t = new PageTestSupport("p15_comm");
        ((ColumnMap) t.ctxAttrs.get("config")).setString("ClientResPath", files.toString());
        Files.createDirectories(files.resolve("ClientRes"));
        smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp")).withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        smtp.start();
        t.db.executeUpdate("UPDATE `companypref` SET `MailEnabled`=1, `MailProvider`=0, `MailHost`='127.0.0.1', `MailPort`=" + smtp.getSmtp().getPort()
                + ", `MailUseSSL`=0, `MailUserName`='shop@localhost', `MailPassword`='any'");
        QueryResult prefs = t.db.executeQuery("SELECT * FROM `companypref` LIMIT 1");
        prefs.first();
        t.user.loadSettings(prefs);
    }

    @AfterAll
    static void stop() {
        smtp.stop();
    }

    @Test
    void memoIsSentToEachReceiverAndMarkedReadWhenOpened() throws Exception {
        String reply = t.run(new IMailComposeExec(), "RID", "1", "Subject", "Stock count", "body", "%3Cp%3ECount%20on%20Friday%3C%2Fp%3E");
        assertTrue(reply.contains("Status=\"1\""), reply);
        String id = t.value("SELECT `ID` FROM `message` WHERE `Subject`='Stock count' AND `ReceiverID`=1 AND `Status`=0");
        assertNotNull(id);
        assertEquals("1", t.value("SELECT `ReceiverIDS` FROM `messagesent` WHERE `Subject`='Stock count'"));
        String path = t.value("SELECT `Path` FROM `message` WHERE `ID`=" + id);
        assertTrue(Files.readString(files.resolve("ClientRes").resolve(path)).contains("<p>Count on Friday</p>"));

        String page = t.run(new IMailInboxDetails(), "ID", id);
        assertTrue(page.contains("Stock count"), page);
        assertEquals("1", t.value("SELECT `Status` FROM `message` WHERE `ID`=" + id));
        assertTrue(t.run(new IMailInboxDetails(), "ID", id, "getbody", "1").contains("<p>Count on Friday</p>"));

        // the inbox filters by its date range unless Ignore Date is ticked
        assertTrue(t.run(new MailViewServlet()).contains("name=\"startDate\""));
        assertFalse(t.run(new MailViewServlet(), "getdata", "1", "startDate", "2000-01-01", "stopDate", "2000-01-02").contains("Stock count"));
        assertTrue(t.run(new MailViewServlet(), "getdata", "1", "startDate", "2000-01-01", "stopDate", "2000-01-02", "nodate", "1").contains("Stock count"));
    }

    @Test
    void memoWithoutSubjectIsRefused() throws Exception {
        String reply = t.run(new IMailComposeExec(), "RID", "1", "body", "x");
        assertTrue(reply.contains("Status=\"0\"") && reply.contains("Subject"), reply);
        assertNull(t.value("SELECT `ID` FROM `messagesent` WHERE `Subject`=''"));
    }

    @Test
    void memoWithAnApostropheAndAnAmpersandInItsSubjectIsSentAndListed() throws Exception {
        String reply = t.run(new IMailComposeExec(), "RID", "1", "Subject", "Ben & Sons' order", "body", "x");
        assertTrue(reply.contains("Status=\"1\""), reply);
        String sent = t.run(new IMailSent(), "getdata", "1", "nodate", "1");
        assertTrue(sent.contains("Subject=\"Ben &amp; Sons&#39; order\""), sent);
    }

    @Test
    void mailTestPageSendsThroughTheCompanyMailServer() throws Exception {
        String reply = t.run(new MailTestServlet(), "To", "buyer@localhost");
        assertTrue(reply.contains("MAIL SENT SUCCESSFULLY"), reply);
        MimeMessage mail = smtp.getReceivedMessagesForDomain("buyer@localhost")[0];
        assertTrue(mail.getSubject().startsWith("TEST MAIL ON: "));
        assertTrue(GreenMailUtil.getBody(mail).contains("TEST MAIL"));
        assertEquals("shop@localhost", mail.getFrom()[0].toString().replaceAll(".*<|>", ""));
    }

    @Test
    void mailToTwoAddressesSendsEachOneItsOwnCopy() throws Exception {
        String reply = t.run(new MailExecServlet(), "To", "alice@localhost\nbob@localhost", "Subject", "Price list", "body", "%3Cp%3EPrices%3C%2Fp%3E");
        assertTrue(reply.contains("Successfully Sent"), reply);
        for (String to : new String[]{"alice@localhost", "bob@localhost"}) {
            MimeMessage[] got = smtp.getReceivedMessagesForDomain(to);
            assertEquals(1, got.length, to);
            assertEquals(to, got[0].getHeader("To", ","));
        }
    }

    @Test
    void aMailedReportKeepsTheNairaSign() throws Exception {
        // the Report Centre posts its content as encodeURIComponent writes it (UTF-8)
        String reply = t.run(new MailExecServlet(), "To", "naira@localhost", "Subject", "Balances", "body", "%3Cp%3EOwed%20%E2%82%A63%2C200%3C%2Fp%3E");
        assertTrue(reply.contains("Successfully Sent"), reply);
        MimeMessage mail = smtp.getReceivedMessagesForDomain("naira@localhost")[0];
        assertEquals("Owed \u20a63,200", org.jsoup.Jsoup.parse(GreenMailUtil.getBody(mail)).text());
    }

    @Test
    void calendarFeedListsTheTodosOfTheRangeItAsksInEpochSeconds() throws Exception {
        t.run(new TodoNewServlet(), "save", "1", "startDate", "2024-05-02 10:00 AM", "stopDate", "2024-05-02 11:30 AM", "Todo", "Count the rice bags");
        java.time.ZoneId zone = java.time.ZoneId.systemDefault();
        String feed = t.run(new TodoViewServlet2(), "json", "1", "startDate", java.time.LocalDate.of(2024, 4, 28).atStartOfDay(zone).toEpochSecond() + "",
                "stopDate", java.time.LocalDate.of(2024, 6, 9).atStartOfDay(zone).toEpochSecond() + ""); // as the month view's fullcalendar asks
        assertTrue(feed.contains("\"start\":\"2024-05-02 10:00:00\"") && feed.contains("\"title\":\"Count the rice bags\""), feed);
    }

    @Test
    void mailServerDialogueShownByOneSendDoesNotRunIntoTheNextSendsOutput() throws Exception {
        java.io.ByteArrayOutputStream testPage = new java.io.ByteArrayOutputStream();
        assertTrue(mailTo("first@localhost", true, testPage)); // the mail test page shows the dialogue on its own page
        int shown = testPage.size();
        assertTrue(shown > 0 && testPage.toString().contains("RCPT TO:<first@localhost>"));
        assertTrue(mailTo("second@localhost", false, null)); // a later mail of another page or a background job
        assertEquals(shown, testPage.size(), testPage.toString());
    }

    static boolean mailTo(String to, boolean debug, java.io.OutputStream dialogue) throws Exception {
        MailSender mailer = new MailSender();
        mailer.debug = debug;
        if (dialogue != null) {
            mailer.debugOut = new java.io.PrintStream(dialogue, true);
        }
        mailer.setHost("127.0.0.1");
        mailer.setPort(smtp.getSmtp().getPort());
        mailer.setUsername("shop@localhost");
        mailer.setPassword("any");
        mailer.setFrom("shop@localhost");
        mailer.setTo(to);
        mailer.setSubject("Hello");
        mailer.setBody("<b>hello</b>");
        return mailer.testConnection() && mailer.send();
    }

    @Test
    void aWrittenReceiptIsMailedToTheCustomerAsPdfWithoutAnInternetCheck() throws Exception {
        t.db.executeUpdate("UPDATE `companypref` SET `EmailCustomerTransaction`=1");
        t.user.loadSettings(prefsWithPort(smtp.getSmtp().getPort()));
        t.db.executeUpdate("INSERT INTO `customers` (`ID`,`CompanyName`,`Email`,`CanReceiveEmail`,`CurrentBal`,`Status`) VALUES (78,'Kano Oils','kano@localhost',1,0,1)");
        t.db.executeUpdate("INSERT INTO `customers_cust` (`__ID`) VALUES (78)"); // as the customer page writes it (the printouts join it)
        t.ctxAttrs.put("BGTASK_EXECUTOR", java.util.concurrent.Executors.newSingleThreadExecutor());
        BaseServlet mailer = new MailerServletBase(), printer = new SalesReceiptPrinter();
        t.request(mailer, "GET"); // initialised as the container does before the first include
        t.request(printer, "GET");
        for (String url : new String[] {"/Sales_PrintersPDF", "/Sales_PrintersPDF.jsp"}) t.includes.put(url, mailer);
        t.includes.put("/Sales_ReceiptPrinter.jsp", printer);
        new File("src/main/webapp/tmp").mkdirs();
        t.run(new ReceiptWriteServlet2(), "CustomerID", "78", "Amount", "250", "Currency", "1", "Poption", "0", "Purpose", "cash", "LastUpdate", "");
        String receipt = t.value("SELECT `ID` FROM `receipts` WHERE `CustomerID`=78");
        assertTrue(smtp.waitForIncomingEmail(10000, smtp.getReceivedMessages().length + 1));
        MimeMessage mail = smtp.getReceivedMessagesForDomain("kano@localhost")[0];
        assertEquals("Your Payment Receipt Transaction with ID " + receipt, mail.getSubject());
        assertTrue(new String(((Multipart) mail.getContent()).getBodyPart(1).getInputStream().readAllBytes(), "ISO-8859-1").startsWith("%PDF"));
        for (File work : new File("src/main/webapp/tmp").listFiles((d, n) -> n.endsWith(".xhtml"))) work.delete(); // the page's work files
    }

    @Test
    void transactionPdfIsMailedAsAnAttachment() throws Exception {
        File pdf = files.resolve("statement.pdf").toFile();
        Files.writeString(pdf.toPath(), "%PDF-1.4 statement");
        assertTrue(new BaseServlet().sendEmail(t.user, 0, "customer@localhost", "Your statement", "<b>Balance: 1,200.00</b>", pdf.getPath(), true));

        MimeMessage mail = smtp.getReceivedMessagesForDomain("customer@localhost")[0];
        assertEquals("Your statement", mail.getSubject());
        Multipart parts = (Multipart) mail.getContent();
        assertTrue(GreenMailUtil.getBody(parts.getBodyPart(0)).contains("Balance: 1,200.00"));
        assertEquals("statement.pdf", parts.getBodyPart(1).getFileName());
        assertTrue(GreenMailUtil.getBody(parts.getBodyPart(1)).contains("%PDF-1.4 statement"));
    }

    /** The SMS gateway stand-in (stubs/sms) on a free port, keeping the messages in files/sms; the company's SMS settings point at it. */
    static Path startGateway() throws Exception {
        int port;
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            port = s.getLocalPort();
        }
        gateway = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "../stubs/sms/SmsGateway.java", port + "", files.resolve("sms").toString())
                .redirectErrorStream(true).redirectOutput(files.resolve("gateway.log").toFile()).start();
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        t.db.executeUpdate("UPDATE `companypref` SET `SMSEnabled`=1, `SMSMultiple`=0, `SMSSender`='MyShop', `DailyTransactionsSMSEnabled`=1,"
                + " `SMSAPIURL`='http://127.0.0.1:" + port + "/send?to=[MOBILE]&from=[SENDER]&text=[MESSAGE]'");
        QueryResult prefs = t.db.executeQuery("SELECT * FROM `companypref` LIMIT 1");
        prefs.first();
        t.user.loadSettings(prefs);
        return files.resolve("sms");
    }

    static Process gateway;

    static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    void smsPageAndDailyTransactionsSmsReachTheGateway() throws Exception {
        Path inbox = startGateway();
        try {
            String reply = t.run(new SmsExecServlet(), "To", "08031234567\n08039876543", "body", "Shop opens at 9");
            assertTrue(reply.contains("SMS Successfully Sent"), reply);
            String sms = Files.readString(inbox.resolve("1.txt"));
            assertTrue(sms.startsWith("POST /send"), sms);
            assertTrue(sms.contains("to=08031234567\n") && sms.contains("from=MyShop\n") && sms.contains("text=Shop opens at 9\n"), sms);
            assertTrue(Files.readString(inbox.resolve("2.txt")).contains("to=08039876543\n"));

            t.db.executeUpdate("INSERT INTO `customers` (`ID`,`CompanyName`,`MobileNumber`,`CanReceiveSMS`,`CurrentBal`) VALUES (77,'Ade Stores','08051112222',1,-1500)");
            t.db.executeUpdate("INSERT INTO `invoice` (`ID`,`CustomerID`,`DateTimeWritten`,`Currency`,`Total`,`Vat`,`CurrentBal`) VALUES (501,77,NOW(),1,2000,150,-1500)");
            t.run(new DailyTransactionsSmsServlet());
            t.user = t.login(1); // the sender logs its own session out
            String daily = Files.readString(inbox.resolve("3.txt"));
            assertTrue(daily.contains("to=08051112222\n") && daily.contains("Dear Ade Stores") && daily.contains("Invoice with ID:501 of amount:&#8358;2,150.") && daily.contains("Your balance is &#8358;-1,500."), daily);
        } finally {
            gateway.destroy();
        }
    }

    @Test
    void scheduledSmsIsListedSentByTheScheduleTaskAndDeleted() throws Exception {
        Path inbox = startGateway();
        try {
            t.db.executeUpdate("UPDATE `companypref` SET `SMSScheduleEnabled`=1");
            t.user.putSetting("SMSScheduleEnabled", "1");
            String reply = t.run(new SmsExecServlet(), "To", "08031234567", "body", "Stock count at 4", "scheduled", "2", "SF_Description", "Hourly reminder",
                    "Minute[]", "*", "Hour[]", "*", "Day[]", "*", "Weekday[]", "*", "Month[]", "*");
            assertTrue(reply.contains("SMS Scheduled"), reply);
            String id = t.value("SELECT `ID` FROM `smsschedules` WHERE `Description`='Hourly reminder' AND `DateTimeLastExecuted` IS NULL");
            assertTrue(t.run(new ViewScheduledSmsServlet()).contains("Stock count at 4"));

            ColumnMap config = new ColumnMap();
            for (String k : new String[] {"DBHost", "DBPort", "DBName"}) config.setString(k, ((ColumnMap) t.ctxAttrs.get("config")).getString(k));
            new context.SmsScheduleTask(config, 20, false).run();
            try (var sent = Files.list(inbox)) {
                assertTrue(sent.anyMatch(f -> read(f).contains("to=08031234567\n") && read(f).contains("text=Stock count at 4\n")));
            }
            assertNotNull(t.value("SELECT `DateTimeLastExecuted` FROM `smsschedules` WHERE `ID`=" + id));

            t.run(new ViewScheduledSmsServlet(), "del", "1", "ID", id);
            assertNull(t.value("SELECT `ID` FROM `smsschedules` WHERE `ID`=" + id));
        } finally {
            gateway.destroy();
            try (var sent = Files.list(inbox)) { // the other SMS test numbers its messages from 1
                sent.forEach(f -> f.toFile().delete());
            }
        }
    }

    @Test
    void preferencesSavedAsShownKeepTheDailyTransactionsSmsSwitch() throws Exception {
        t.db.executeUpdate("UPDATE `companypref` SET `DailyTransactionsSMSEnabled`=1");
        String form = t.run(new LocationPreferencesServlet());
        assertTrue(form.contains("name=\"DailyTransactionsSMSEnabled\" type=\"checkbox\"    value=\"1\" checked=\"checked\""), form);
        String limit = form.replaceAll("(?s).*name=\"InvoiceRevertionLimit\" type=\"text\"  maxlength=\"3\"  value=\"([^\"]*)\".*", "$1");
        String reply = t.run(new LocationPreferencesServlet(), "save", "1", "LocationID", "1", "InvoiceRevertionLimit", limit, "DailyTransactionsSMSEnabled", "1", "MailEnabled", "1");
        assertTrue(reply.contains("Status=\"1\""), reply);
        assertEquals("1|1", t.value("SELECT concat(`DailyTransactionsSMSEnabled`,'|',`MailEnabled`) FROM `companypref`"));
        t.user.loadSettings(prefsWithPort(smtp.getSmtp().getPort()));
    }

    static QueryResult prefsWithPort(int port) throws Exception {
        t.db.executeUpdate("UPDATE `companypref` SET `MailPort`=" + port);
        QueryResult prefs = t.db.executeQuery("SELECT * FROM `companypref` LIMIT 1");
        prefs.first();
        return prefs;
    }

    @Test
    void newTodoPageDefinesTheSetTimeItsFormResetAndCancelCall() throws Exception {
        String page = t.run(new TodoNewServlet());
        String p = page.replaceAll("(?s).*resetHandler=\"(\\w*)formreset\".*", "$1");
        assertTrue(page.contains("function " + p + "setTime()") && page.contains("id=\"" + p + "startDate\"") && page.contains("id=\"" + p + "stopDate\""), page);
    }

    @Test
    void todoIsCreatedEditedAndMarkedDone() throws Exception {
        t.run(new TodoNewServlet(), "save", "1", "startDate", "2030-05-02 09:00:00", "stopDate", "2030-05-02 10:00:00", "Todo", "Call supplier");
        assertTrue(t.run(new TodoViewServlet2()).contains("name=\"startDate\"")); // the list's search has its date range
        String id = t.value("SELECT `ID` FROM `todo` WHERE `Todo`='Call supplier' AND `DateDone` IS NULL");
        assertNotNull(id);
        t.run(new TodoEditServlet(), "save", "1", "ID", id, "startDate", "2030-05-03 11:00:00", "stopDate", "2030-05-03 12:00:00", "Todo", "Call supplier again");
        assertEquals("2030-05-03 11:00:00|Call supplier again", t.value("SELECT concat(`Date`,'|',`Todo`) FROM `todo` WHERE `ID`=" + id));
        // the edit form shows the record's dates in the form the save reads back (not the company's dd/MM/yyyy)
        String form = t.run(new TodoEditServlet(), "ID", id);
        assertTrue(form.contains("value=\"2030-05-03 11:00 AM\""), form);
        assertTrue(t.run(new TodoDoneServlet(), "ID", id).contains("name=\"Date\""));
        t.run(new TodoDoneServlet(), "save", "1", "ID", id, "Date", "2030-05-03 12:30:00", "Comment", "Done by phone");
        assertNotNull(t.value("SELECT `DateDone` FROM `todo` WHERE `ID`=" + id + " AND `Comment` LIKE '%Done by phone%'"));
    }

    @Test
    void announcementIsPostedListedAndEdited() throws Exception {
        t.run(new CoyEditAnnounceServlet(), "save", "1", "ID", "0", "ShowFrom", "2030-05-01", "ShowTo", "2030-05-31", "Subject", "Stock count", "Body", "Friday");
        String id = t.value("SELECT `ID` FROM `userannouncements` WHERE `Subject`='Stock count'");
        assertEquals("2030-05-01 00:00:00", t.value("SELECT concat(`ShowFrom`) FROM `userannouncements` WHERE `ID`=" + id));
        t.run(new CoyEditAnnounceServlet(), "save", "1", "ID", id, "ShowFrom", "2030-05-01 00:00:00.0", "ShowTo", "2030-06-30", "Subject", "Stock count moved", "Body", "Monday");
        assertEquals("2030-06-30 00:00:00|Monday", t.value("SELECT concat(`ShowTo`,'|',`Body`) FROM `userannouncements` WHERE `ID`=" + id));
        assertTrue(t.run(new CoyManAnnounceServlet()).contains("Stock count moved"));
    }

    @Test
    void mailTemplateIsCreatedEditedAndShownInTheComposer() throws Exception {
        t.run(new UserMailTemplateCreateServlet(), "save", "1", "Name", "Promo", "body", "%3Cp%3EJune%20promo%3C%2Fp%3E");
        String id = t.value("SELECT `ID` FROM `mailtemplate` WHERE `Name`='Promo'");
        assertNotNull(id);
        t.run(new UserMailTemplateEditServlet(), "save", "1", "ID", id, "Name", "July promo", "body", "%3Cp%3EJuly%20promo%3C%2Fp%3E");
        assertEquals("July promo", t.value("SELECT `Name` FROM `mailtemplate` WHERE `ID`=" + id));
        assertTrue(t.run(new UserMailTemplateDetailsServlet(), "ID", id, "getbody", "1").contains("<p>July promo</p>"));
        String path = t.value("SELECT `Path` FROM `mailtemplate` WHERE `ID`=" + id);
        String frame = t.run(new ComposeFramesServlet(), "Path", path);
        assertTrue(frame.contains("&lt;p&gt;July promo&lt;/p&gt;"), frame);
    }

    @Test
    void pageWithoutItsModuleIsRefused() throws Exception {
        String[] all = t.user.accessList;
        t.user.accessList = new String[]{"67"};
        try {
            String reply = t.run(new IMailComposeExec(), "RID", "1", "Subject", "Denied memo", "body", "x");
            assertTrue(reply.contains("You dont have the privilege to access the specified URL/MODULE."), reply);
            assertNull(t.value("SELECT `ID` FROM `message` WHERE `Subject`='Denied memo'"));
        } finally {
            t.user.accessList = all;
        }
    }

    @Test
    void mergedSmsPageOpenedAgainAfterACsvUploadPreviewsTheUploadedRowsAndSendsThem() throws Exception {
        Path inbox = startGateway();
        try {
            t.db.executeUpdate("CREATE TABLE `temp_reload7` (`__ID` BIGINT NOT NULL AUTO_INCREMENT, `Name` TEXT NULL, `Phone` TEXT NULL, PRIMARY KEY (`__ID`)) ENGINE=MYISAM");
            t.db.executeUpdate("INSERT INTO `temp_reload7` (`Name`,`Phone`) VALUES ('Ada','08055555555')");
            t.sessionAttrs.put("tempmergetable", "`temp_reload7`"); // left by the upload
            t.ctxAttrs.put("BGTASK_EXECUTOR", java.util.concurrent.Executors.newSingleThreadExecutor());
            String preview = t.run(new SmsMergedServlet()); // the page opened again, with no action
            assertTrue(preview.contains("<td>Ada</td>") && preview.contains("<option value='Phone'>"), preview);
            String reply = t.run(new SmsMergedServlet(), "action", "2", "DataSourceOption", "1", "ToType", "0", "ToField", "Phone", "body", "Hello {Name}");
            assertTrue(reply.contains("Total of: 1 merged sms"), reply);
            assertNull(t.sessionAttrs.get("tempmergetable"));
        } finally {
            gateway.destroy();
        }
    }

    @Test
    void todoWithAnAmpersandIsListedAsTyped() throws Exception {
        t.run(new TodoNewServlet(), "save", "1", "startDate", "2030-08-01 09:00:00", "stopDate", "2030-08-01 10:00:00", "Todo", "Call O'Brien & Sons");
        String list = t.run(new TodoViewServlet2(), "save", "1", "startDate", "2030-08-01", "stopDate", "2030-08-01");
        assertTrue(list.contains("Todo=\"Call O&#39;Brien &amp; Sons\""), list);
        String id = t.value("SELECT `ID` FROM `todo` WHERE `Todo`='Call O\\'Brien & Sons'");
        t.run(new TodoEditServlet(), "save", "1", "ID", id, "startDate", "2030-08-01 09:00:00", "stopDate", "2030-08-01 10:00:00", "Todo", "Visit Main & Annex");
        list = t.run(new TodoViewServlet2(), "save", "1", "startDate", "2030-08-01", "stopDate", "2030-08-01");
        assertTrue(list.contains("Todo=\"Visit Main &#38; Annex\""), list); // the edit stores it HTML-encoded
        t.run(new TodoDoneServlet(), "save", "1", "ID", id, "Date", "2030-08-01 12:00:00", "Comment", "Met O'Brien & Sons");
        list = t.run(new TodoViewDoneServlet(), "save", "1", "startDate", "2030-08-01", "stopDate", "2030-08-01", "startDate2", "2030-08-01", "stopDate2", "2030-08-01");
        assertTrue(list.contains("Todo=\"Visit Main &#38; Annex\"") && list.contains("Comment=\"Met O&#39;Brien &amp; Sons\""), list);
    }

    @Test
    void aTodoShowsInItsEditFormAsTyped() throws Exception { // the new to-do page stores the task as typed
        t.run(new TodoNewServlet(), "save", "1", "startDate", "2030-09-01 09:00:00", "stopDate", "2030-09-01 10:00:00", "Todo", "Ask O'Brien & Sons \"Bud\" <north>");
        String id = t.value("SELECT `ID` FROM `todo` WHERE `Todo` LIKE 'Ask O%Bud%'");
        String form = t.run(new TodoEditServlet(), "ID", id);
        assertTrue(form.contains(">  Ask O&#39;Brien &amp; Sons &quot;Bud&quot; &lt;north&gt; </textarea>"), form);
    }

    @Test
    void anEditedTodoKeepsItsApostrophe() throws Exception {
        t.run(new TodoNewServlet(), "save", "1", "startDate", "2030-09-02 09:00:00", "stopDate", "2030-09-02 10:00:00", "Todo", "Pay Kemi");
        String id = t.value("SELECT `ID` FROM `todo` WHERE `Todo`='Pay Kemi'");
        t.run(new TodoEditServlet(), "save", "1", "ID", id, "startDate", "2030-09-02 09:00:00", "stopDate", "2030-09-02 10:00:00", "Todo", "Pay O'Brien & Sons");
        assertEquals("Pay O'Brien &#38; Sons", t.value("SELECT `Todo` FROM `todo` WHERE `ID`=" + id)); // HTML-encoded as the edit stores it
        String form = t.run(new TodoEditServlet(), "ID", id);
        assertTrue(form.contains(">  Pay O&#39;Brien &#38; Sons </textarea>"), form);
    }

    @Test
    void todaysEditedTodoShowsOnTheDashboardAsTyped() throws Exception {
        t.db.executeUpdate("INSERT INTO `todo` (`UserID`,`Date`,`EndDate`,`Todo`) VALUES (1,NOW(),NOW(),'Count Main &#38; Annex shelves')"); // as the edit stores it
        String dash = t.run(new TodoViewServlet());
        assertTrue(dash.contains("<td>Count Main &#38; Annex shelves</td>"), dash);
    }
}
