package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Analyzers, demand curves and custom queries through the pages' own process(), on two invoices of March 2024. */
class ReportAnalyzerPagesTest {

    static PageTestSupport t;
    static final String[] MARCH = {"startDate", "2024-03-01", "stopDate", "2024-03-31", "getdata", "1"};

    @BeforeAll
    static void company() throws Exception {
        t = new PageTestSupport("reportsb_t");
        t.db.executeUpdate("INSERT INTO `customers` (`ID`,`FirstName`,`LastName`) VALUES (7,'Ada','Obi')");
        t.db.executeUpdate("INSERT INTO `services` (`ID`,`Name`,`Price`) VALUES (5,'Haircut',100)");
        t.db.executeUpdate("INSERT INTO `invoice` (`ID`,`CustomerID`,`DateTime`,`Currency`,`Total`,`Vat`,`ToGCRate`,`UserID`,`LocationID`)"
                + " VALUES (901,7,'2024-03-01',0,1000,75,1,1,1),(902,7,'2024-03-02',0,500,25,1,1,1)");
        t.db.executeUpdate("INSERT INTO `servicesitems` (`ID`,`InvoiceID`,`ServiceID`,`Qty`,`UnitPrice`) VALUES (1,901,5,2,100),(2,902,5,3,100)");
    }

    static String[] with(String... more) {
        String[] all = java.util.Arrays.copyOf(MARCH, MARCH.length + more.length);
        System.arraycopy(more, 0, all, MARCH.length, more.length);
        return all;
    }

    @Test
    void invoiceAnalyzerTotalsEachPeriod() throws Exception {
        String days = t.run(new InvoiceDataServlet(), with("Grouping", "0"));
        assertTrue(days.contains("<td >2024-03-01 </td> <td >1,075 </td>") && days.contains("<td >2024-03-02 </td> <td >525 </td>"), days);
        assertFalse(days.contains("2024-03-03"), days); // days without invoices are left out
        String month = t.run(new CashInInvoiceAnalyzerServlet(), with("Grouping", "2"));
        assertTrue(month.contains("<td >1,600 </td> <td >0 </td>"), month);
    }

    @Test
    void aWeeklyAnalysisFromASundayKeepsItsFirstWeek() throws Exception {
        String weeks = t.run(new InvoiceDataServlet(), "startDate", "2024-03-03", "stopDate", "2024-03-31", "getdata", "1", "Grouping", "1"); // 3 March 2024 is a Sunday
        assertTrue(weeks.contains("<td >Week 9 - Mar 2024 </td> <td >1,600 </td>"), weeks); // its week runs from Monday 26 February
    }

    @Test
    void vatAnalyzerSumsTheVatOfEachPeriod() throws Exception {
        String month = t.run(new VatAnalyzerGetterReport(), with("Grouping", "2"));
        assertTrue(month.contains("<td >100 </td>"), month);
        String days = t.run(new VatAnalyzerGetterReport(), with("Grouping", "0"));
        assertTrue(days.contains("<td >2024-03-01 </td> <td >75 </td>") && days.contains("<td >2024-03-02 </td> <td >25 </td>"), days);
    }

    @Test
    void expenseAndReceiptAnalyzersAnswerACategoryGroupingWithNoneChosen() throws Exception {
        for (BaseServlet page : new BaseServlet[]{new ExpensesAnalyzerServlet2(), new FinCashInAnalyzerGetter()}) {
            String out = t.run(page, with("Grouping", "2", "Category_SubCategoryName", "CategoryID")); // no CategoryIDs[] selected
            assertTrue(out.contains("<th>Dates </th>"), page.getServletInfo() + ": " + out);
        }
    }

    @Test
    void userSalesCurveAnswersEachDay() throws Exception {
        String xml = t.run(new UserSalesCurveReport(), with("t", "1", "UserID", "1"));
        assertTrue(xml.contains("<Date>2024-03-01</Date><Amount>1,075</Amount>") && xml.contains("<Date>2024-03-02</Date><Amount>525</Amount>"), xml);
        xml = t.run(new UserSalesCurveSimpleReport(), with("t", "1", "UserID", "1", "Grouping", "2"));
        assertTrue(xml.contains("<Date>Mar 2024</Date><Amount>1,600</Amount>"), xml);
    }

    @Test
    void serviceDemandCurveAnswersItsData() throws Exception {
        String xml = t.run(new DemandCurveServlet2(), with("t", "1", "ServiceID", "5"));
        assertTrue(xml.contains("<Date>2024-03-01</Date><Qty>2") && xml.contains("<Date>2024-03-02</Date><Qty>3"), xml);
        xml = t.run(new DemandCurveServlet2(), with("t", "1", "ServiceID", "5", "Grouping", "2"));
        assertTrue(xml.contains("<Qty>5</Qty>"), xml);
    }

    @Test
    void productSalesAndPurchasesOfTodayAreCounted() throws Exception {
        t.db.executeUpdate("INSERT INTO `products` (`ID`,`Name`,`Price`,`CPrice`,`CategoryID`,`ClassID`) VALUES (1,'Rice 50kg',120,100,1,1)");
        t.db.executeUpdate("INSERT INTO `suppliers` (`ID`,`CompanyName`) VALUES (1,'Agro Ltd')");
        t.run(new StockIntakeRegServlet(), "save", "1", "isProduction", "1", "SupplierID", "1", "WareHouseID", "1", "DatePurchased", "2024-01-10",
                "Currency", "0", "ToGCRate", "1", "ANotes", "", "BatchRefNo", "B-1", "ItemsData", "1\n40\n100\n120\nfresh_");
        String stock = t.value("select `ID` from `stocks` where `PID`=1");
        t.run(new SalesInvoiceWriteServlet(), "CustomerID", "7", "customertype", "1", "Currency", "0", "Total", "360", "Vat", "0", "Paid", "0", "Poption", "0",
                "ItemsData", java.net.URLEncoder.encode("1\n" + stock + "\n3\n120\n0\n-", "UTF-8"), "Notes", "", "Supplied", "1", "LastUpdate", "" + System.currentTimeMillis() / 1000);
        String today = java.time.LocalDate.now().toString();
        // the report forms send an empty LocationID (all locations)
        String out = ReportPagesTest.text(t.run(new IncomeStatementSalesServlet(), "getdata", "1", "startDate", today, "stopDate", today, "LocationID", "", "ViewType", "1"));
        assertTrue(out.contains("PURCHASES 4,000 ") && out.contains("CLOSING STOCK 3,700 ") && out.contains("COST OF GOODS SOLD 300 ") && out.contains("SALES MADE 360 "), out);
        out = t.run(new ProductDemandCompareDataPage(), "getdata", "1", "startDate", today, "stopDate", today, "LocationID", "", "ProductID", "1", "Grouping", "6");
        assertTrue(out.contains("<td >3 </td>"), out);
    }

    @Test
    void rateAndActivityFormsHaveTheirDateRange() throws Exception {
        assertTrue(t.run(new SupplierRateServlet()).contains("name=\"startDate\""));
        assertTrue(t.run(new UserActivityCompareServlet()).contains("name=\"stopDate\""));
    }

    @Test
    void anAnalyzerNeedsItsModule() throws Exception {
        UserSession admin = t.user;
        try {
            t.user = t.login(1);
            t.user.context = admin.context;
            t.user.accessList = java.util.Arrays.stream(admin.accessList).filter(a -> !a.equals("73")).toArray(String[]::new);
            String out = t.run(new VatAnalyzerGetterReport(), with("Grouping", "2"));
            assertTrue(out.contains("You dont have the privilege") && !out.contains("<td >100 </td>"), out);
        } finally {
            t.user = admin;
        }
    }

    @Test
    void customQueriesAreListedOpenedAndDeleted() throws Exception {
        String out = t.run(new QueryAddServlet());
        assertTrue(out.contains("<option value=\"Cust_View_Query\">"), out);
        CustomerViewQueryServlet customers = new CustomerViewQueryServlet();
        t.includes.put("/Cust_View_Query", customers);
        t.request(customers, "POST"); // initialised as the container does before the first forward
        out = t.run(new QueryAddServlet(), "ModulePath", "Cust_View_Query"); // the chosen datasource opens its query builder
        assertEquals("/Cust_View_Query", t.forwardedTo);
        assertTrue(out.contains("Custom  Query ::: View") && !out.contains("Create Query/Report"), out);
        assertTrue(out.contains("action=\"/page\""), out); // Run/Save post back to the page's own path

        t.db.executeUpdate("INSERT INTO `customquery` (`ID`,`Description`,`DS`,`ModulePath`,`Query`,`UID`) VALUES (3,'Debtors list',1,'Cust_View_Query','{}',1)");
        out = t.run(new QueryViewServlet());
        assertTrue(out.contains("Debtors list") && out.contains("href=\"Cust_View_Query?qid0=3\""), out);
        t.run(new QueryViewServlet(), "del", "1", "Mode", "0", "ID", "3");
        assertEquals("0", t.value("select count(*) from `customquery` where `ID`=3"));
    }

    @Test
    void aMultipleDatasourceQueryFiltersOnAPlainValue() throws Exception {
        CustomerViewQueryServlet customers = new CustomerViewQueryServlet() {
            @Override
            public String getParam(javax.servlet.http.HttpServletRequest r, String n) { // the include's query string: ?action=5
                return n.equals("action") ? "5" : super.getParam(r, n);
            }
        };
        t.includes.put("/Cust_View_Query?action=5", customers);
        t.request(customers, "POST");
        t.db.executeUpdate("INSERT INTO `customers` (`ID`,`FirstName`,`LastName`) VALUES (8,'Bola','Ade')");
        t.db.executeUpdate("INSERT IGNORE INTO `customers_cust` (`__ID`) VALUES (7),(8)"); // the datasource lists customers with their custom fields
        String out = t.run(new DataQueryBaseServlet(), "DSIDS", "4", "action", "1", "F[]", "0", "FF[]", "0",
                "CL[]", "1", "CF[]", "0", "CO[]", "1", "CV[]", "7", "CVF[]", "0", "CFV[]", ""); // customer ID equal to 7
        assertTrue(out.contains("<td>7</td>") && !out.contains("<td>8</td>") && out.contains("Total Records: 1"), out);
    }

    @Test
    void userSalesCurveShowsADayWithReceiptsOnlyAndTheActivityCurveToday() throws Exception {
        t.db.executeUpdate("INSERT INTO `receipts` (`ID`,`Amount`,`Currency`,`ToGCRate`,`UserID`,`LocationID`,`DateTime`) VALUES (951,300,0,1,1,1,'2024-04-05')");
        try {
            String xml = t.run(new UserSalesCurveReport(), with("t", "1", "UserID", "1", "startDate", "2024-04-01", "stopDate", "2024-04-30"));
            assertTrue(xml.contains("<Date>2024-04-05</Date>") && xml.contains("<Amount2>300</Amount2>"), xml);
            xml = t.run(new UserSalesCurveReport(), with("t", "1", "UserID", "1", "startDate", "2024-04-01", "stopDate", "2024-04-30", "Grouping", "2"));
            assertTrue(xml.contains("<Amount2>300</Amount2>"), xml);
        } finally {
            t.db.executeUpdate("DELETE FROM `receipts` WHERE `ID`=951");
        }
        t.db.executeUpdate("INSERT INTO `act_log` (`DateTime`,`UserID`,`LocationID`,`Event`) VALUES (CURDATE(),1,1,'Logged In')");
        String xml = t.run(new UserActivityCurveDataServlet(), "t", "1", "UserID", "1", "startDate", "", "stopDate", ""); // the form's dates left empty
        assertTrue(xml.contains("<Date>" + java.time.LocalDate.now() + "</Date>"), xml);
    }
}
