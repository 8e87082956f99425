package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/** Reports and dashboard gadgets of module 13 and the daily reports mailer, after a sale (payment received) and an expense. */
class ReportPagesTest {

    static PageTestSupport t;
    static String today = java.time.LocalDate.now().toString();

    @BeforeAll
    static void saleAndExpense() throws Exception {
        t = new PageTestSupport("ra_reports");
        t.run(new CustomerCreateExec(), "CustName", "Ada Obi", "MobileNumber", "08031234567", "Address", "12 Broad St", "Country", "Nigeria",
                "DateOfBirth", "1990" + today.substring(4));
        String customer = t.value("select max(`ID`) from `customers`");
        t.run(new ReceiptWriteServlet2(), "CustomerID", customer, "Purpose", "Counter sale", "Amount", "500", "Currency", "0", "Poption", "0", "LastUpdate", "");
        t.run(new ExpensesCategoryServlet(), "Addcategory", "1", "Name", "Transport");
        String cat = t.value("select `ID` from `expense_category` where `Name`='Transport'");
        String sub = t.value("select `ID` from `expense_subcategory` where `CategoryID`=" + cat);
        t.run(new ExpenseRegExecServlet(), "CategoryID", cat, "SubCategoryID", sub, "DateTime", today, "Amount", "120", "Currency", "0", "FundFrom", "0",
                "Beneficiary", "Cab driver", "Purpose", "Airport run");
        assertEquals("1", t.value("select count(*) from `receipts`"));
        assertEquals("1", t.value("select count(*) from `expensies`"));
    }

    static String text(String html) {
        return html.replaceAll("<[^>]*>", " ").replace("&#8358;", "").replaceAll("\\s+", " ");
    }

    @Test
    void incomeStatementAndBalanceSheetShowTheTotals() throws Exception {
        String out = text(t.run(new IncomeStatementServlet(), "getdata", "1", "ViewType", "3", "startDate", today, "stopDate", today, "Grouping", "0"));
        assertTrue(out.contains("TOTAL PAYMENT RECEIVED: 500 "), out);
        assertTrue(out.contains("Transport : Transport 120 ") && out.contains("TOTAL EXPENDITURE: 120 "), out);
        assertTrue(out.contains("PROFIT BEFORE TAX: 380 "), out);

        TakeBalanceSheetDailyLog log = new TakeBalanceSheetDailyLog();
        t.request(log, "GET"); // initialised as the container does before the first include
        t.includes.put("/TakeBalanceSheetDailyLog", log);
        out = text(t.run(new BalanceSheetServlet(), "getdata", "1", "ViewType", "1", "startDate", today, "stopDate", today, "Grouping", "0"));
        assertTrue(out.contains("Payment Received on Naira : 500 ") && out.contains("TOTAL ASSETS: 500 "), out);
        // the payment is not against an invoice, so the customer holds it as credit: a liability with the expense
        assertTrue(out.contains("Account Payable(Customers been owed) 500 ") && out.contains("TOTAL LIABILITIES: 620 "), out);
        assertEquals(380.0, Double.parseDouble(t.value("select `TotalCashAtHand` from `daily_balancesheetlog` where `LocationID`=0 and `Date`=CURDATE()")));

        out = text(t.run(new FinSummaryServlet(), "t", "1", "ht", "1", "startDate", today, "stopDate", today));
        assertTrue(out.contains("Naira 0 500 500 0 0 0 120 0 0 380 "), out);
    }

    @Test
    void dashboardGadgetAnswers() throws Exception {
        String out = text(t.run(new DashGenStatistics()));
        assertTrue(out.contains("Total Customer: 1 ") && out.contains("Administrator"), out);
        out = text(t.run(new CustomerBirthdayServlet()));
        assertTrue(out.contains("Today") && out.contains("Ada"), out);
    }

    @Test
    void theDashboardRanksSuppliersByTheirProductAndRawMaterialIntakesTogether() throws Exception {
        t.db.executeUpdate("INSERT INTO `suppliers` (`ID`,`CompanyName`) VALUES (11,'Alpha Supplies'),(12,'Beta Stores')");
        t.db.executeUpdate("INSERT INTO `stockintakes_b` (`ID_`,`DatePurchased`,`SupplierID`) VALUES (1,CURDATE(),11),(2,CURDATE(),12)");
        t.db.executeUpdate("INSERT INTO `stockintakes` (`ID`,`BatchID`) VALUES (1,1),(2,1),(3,2),(4,2),(5,2)"); // Alpha 2 product intakes, Beta 3
        t.db.executeUpdate("INSERT INTO `stockintakes_rawm_b` (`ID_`,`DatePurchased`,`SupplierID`) VALUES (1,CURDATE(),11)");
        t.db.executeUpdate("INSERT INTO `stockintakes_rawm` (`ID`,`BatchID`) VALUES (1,1),(2,1)"); // and Alpha 2 raw-material intakes: 4 in all
        String out = text(t.run(new DashGenStatistics()));
        assertTrue(out.contains("11 Alpha Supplies 12 Beta Stores"), out);
    }

    @Test
    void theDailySummaryXmlBalanceLeavesOutReceiptsPaidToTheBank() throws Exception {
        t.db.executeUpdate("INSERT INTO `receipts` (`ID`,`DateTime`,`CustomerID`,`Currency`,`Amount`,`PaymentMode`,`UserID`,`LocationID`) VALUES "
                + "(901,'2024-05-06',1,0,200,0,1,1),(902,'2024-05-06',1,0,300,1,1,1)");
        String out = t.run(new FinancialSummaryServlet(), "Date", "2024-05-06");
        assertTrue(out.contains("<TotalPaidToBank>300") && out.contains("<Balance>200</Balance>"), out);
    }

    @Test
    void reportWithoutItsModuleIsRefused() throws Exception {
        UserSession clerk = t.user;
        String access = clerk.access;
        clerk.access = ":1:";
        clerk.accessList = new String[]{"1"};
        try {
            String out = t.run(new BalanceSheetServlet(), "getdata", "1", "startDate", today, "stopDate", today);
            assertTrue(out.contains("privilege") && !out.contains("TOTAL ASSETS"), out);
        } finally {
            clerk.access = access;
            clerk.accessList = access.replaceAll("^:|:$", "").split(":");
        }
    }

    @Test
    void dailyReportsMailerSendsTheChosenGadgets() throws Exception {
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp")).withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        smtp.start();
        try {
            t.db.executeUpdate("UPDATE `companypref` SET `MailEnabled`=1, `MailDailyReportEnabled`=1, `MailProvider`=0, `MailHost`='127.0.0.1', `MailPort`="
                    + smtp.getSmtp().getPort() + ", `MailUseSSL`=0, `MailUserName`='shop@localhost', `MailPassword`='any'");
            t.db.executeUpdate("UPDATE `staff` SET `ExMail`='boss@localhost' WHERE `ID`=(SELECT `StaffID` FROM `users` WHERE `UID`=1)");
            t.db.executeUpdate("UPDATE `users_cust` SET `DailyReportItems`='2' WHERE `ID`=1"); // General Statistics only
            DashGenStatistics gadget = new DashGenStatistics();
            t.request(gadget, "GET");
            t.includes.put("/Dash_GenStatistics.jsp", gadget);

            String out = t.run(new DailyReportsMailerServlet(), "startDate", today, "stopDate", today);
            assertTrue(out.contains("Finished Processing"), out);
            MimeMessage mail = smtp.getReceivedMessagesForDomain("boss@localhost")[0];
            assertEquals("Daily Reports from " + today + " to " + today, mail.getSubject());
            String body = text(GreenMailUtil.getBody(mail).replace("=\r\n", ""));
            assertTrue(body.contains("General Statistics") && body.contains("Total Customer:"), body);
            assertFalse(body.contains("Daily Financial Summary"), body);
        } finally {
            smtp.stop();
            t.user = t.login(1);
        }
    }
}
