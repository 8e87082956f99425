package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import javax.servlet.ReadListener;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Base behaviour the pages rest on: the session check stops the page, multipart forms, query and import pages. */
class BasePagesTest {

    static PageTestSupport t;

    @BeforeAll
    static void company() throws Exception {
        t = new PageTestSupport("base2_t_pages");
    }

    @Test
    void aRequestWithoutALoginSessionWritesNothing() throws Exception {
        UserSession admin = t.user;
        try {
            t.user = new UserSession();
            String out = t.run(new WarehouseCreate(), "save", "1", "Name", "Intruder Room");
            assertTrue(out.contains("Login Session Expired"), out);
            assertEquals("0", t.value("select count(*) from `warehouses` where `Name`='Intruder Room'"));
        } finally {
            t.user = admin;
        }
    }

    @Test
    void theDebugModeParameterOfAUserOtherThanTheAdministratorTurnsNoDebugOn() throws Exception {
        t.db.executeUpdate("INSERT IGNORE INTO `users` (`UID`,`Password`,`StaffID`,`Access`,`Enabled`) VALUES (2,sha1('x'),1,'0:1:',1)");
        t.db.executeUpdate("INSERT IGNORE INTO `users_cust` (`ID`) VALUES (2)");
        ColumnMap config = (ColumnMap) t.ctxAttrs.get("config"); // the desktop's config, shared by every session
        UserSession admin = t.user;
        try {
            t.user = t.login(2);
            t.run(new DeptViewServlet(), "debugmode", "true");
            assertFalse(t.user.debugMode);
            assertEquals("false", config.getString("debugmode"));
            config.setString("debugmode", "true"); // as the manager's debug setting gives it
            t.user = t.login(1);
            t.run(new DeptViewServlet(), "debugmode", "false");
            assertEquals("false", config.getString("debugmode"), "the administrator's own live debug switch");
        } finally {
            config.setString("debugmode", "false");
            t.user = admin;
            t.login(1);
        }
    }

    /** Sets the next request up as a multipart/form-data post of the given parts (name, value, ...; a value "file:x.csv:text" is a file). */
    static void multipart(String... parts) {
        String b = "----b2boundary";
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < parts.length; i += 2) {
            body.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"").append(parts[i]).append('"');
            String v = parts[i + 1];
            if (v.startsWith("file:")) {
                String[] f = v.split(":", 3);
                body.append("; filename=\"").append(f[1]).append("\"\r\nContent-Type: text/csv");
                v = f[2];
            }
            body.append("\r\n\r\n").append(v).append("\r\n");
        }
        byte[] bytes = body.append("--").append(b).append("--\r\n").toString().getBytes(StandardCharsets.UTF_8);
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        t.requestAnswers.put("getContentType", "multipart/form-data; boundary=" + b);
        t.requestAnswers.put("getContentLength", bytes.length);
        t.requestAnswers.put("getInputStream", new ServletInputStream() {
            public int read() { return in.read(); }
            public boolean isFinished() { return in.available() == 0; }
            public boolean isReady() { return true; }
            public void setReadListener(ReadListener l) { }
        });
    }

    @Test
    void aMultipartProductFormIsReadThroughTheUploadHelper() throws Exception {
        multipart("Name", "Palm Oil 5L", "Description", "red", "Measure", "tin", "Price", "45", "CPrice", "30", "PMarkup", "0",
                "ReOderLevel", "2", "Barcode", "", "Taxable", "1");
        try {
            String out = t.run(new ProductCreateExecPage());
            assertTrue(out.contains("Successfully Registered"), out);
        } finally {
            t.requestAnswers.clear();
        }
        assertEquals("45.0000|TIN", t.value("select concat(`Price`,'|',`Measure`) from `products` where `Name`='Palm Oil 5L'"));
    }

    @Test
    void anUploadNamedNotesJspIsKeptWhereTheContainerServesNoFile() throws Exception {
        multipart("action", "1", "attach[]", "file:notes.jsp:Stock count notes for Monday");
        ServletContext ctx = PageTestSupport.fake(ServletContext.class, (m, a) -> m.equals("getRealPath") ? t.realPath.apply((String) a[0]) : null);
        BaseServlet page = new BaseServlet();
        page.init(PageTestSupport.fake(ServletConfig.class, (m, a) -> m.equals("getServletContext") ? ctx : null));
        HttpServletRequest request = t.request("POST", new HashMap<>());
        request.setAttribute("SessionID", "pages-sess"); // as process() sets it
        FileUploadServlet upload = new FileUploadServlet();
        upload.init(request, page);
        try {
            File saved = new File(upload.getFileLocation(request, "attach[]"));
            assertEquals("notes.jsp", upload.getFileName(request, "attach[]"));
            assertEquals("Stock count notes for Monday", Files.readString(saved.toPath()));
            assertTrue(saved.getName().endsWith(".jsp"), saved.getName()); // the mail pages attach it under its name
            // Tomcat serves (and runs, as a .jsp) every file of the web root but those under WEB-INF
            assertTrue(saved.toPath().normalize().startsWith(Path.of(t.realPath.apply("WEB-INF"))), saved.toString());
        } finally {
            upload.cleanup();
            t.requestAnswers.clear();
        }
    }

    @Test
    void aQueryPageRunsTheBuiltQueryAndListsTheRows() throws Exception {
        t.db.executeUpdate("INSERT INTO `customers` (`FirstName`,`LastName`,`MobileNumber`,`UserID`,`LocationID`) VALUES ('Ada','Obi','08030000001',1,1)");
        t.db.executeUpdate("INSERT INTO `customers_cust` (`__ID`) SELECT `ID` FROM `customers` WHERE `MobileNumber`='08030000001'");
        String out = t.run(new CustomerViewQueryServlet(), "action", "1", "F[]", "4", "FF[]", "0");
        assertTrue(out.contains("<td>Ada</td>"), out);
        assertTrue(out.contains(">First Name<"), out);
    }

    @Test
    void aQueryConditionAmongTextValuesListsTheMatchingRows() throws Exception {
        t.db.executeUpdate("INSERT INTO `customers` (`FirstName`,`LastName`,`MobileNumber`,`UserID`,`LocationID`) VALUES ('Uche','Eze','08030000002',1,1)");
        t.db.executeUpdate("INSERT INTO `customers_cust` (`__ID`) SELECT `ID` FROM `customers` WHERE `MobileNumber`='08030000002'");
        // a condition: AND, First Name (field 4), Among (14), plain value (value-field 0)
        String out = t.run(new CustomerViewQueryServlet(), "action", "1", "F[]", "4", "FF[]", "0", "CL[]", "1", "CF[]", "4", "CO[]", "14", "CV[]", "Uche,Ngozi",
                "CVF[]", "0", "CFV[]", "");
        assertTrue(out.contains("<td>Uche</td>") && !out.contains("<td>Ada</td>"), out);
    }

    @Test
    void anImportPageLoadsAnUploadedCsvAndImportsTheMappedColumns() throws Exception {
        multipart("action", "1", "rowheader", "1", "file_csv", "file:depts.csv:Name,Functions\r\nQuality,Checks goods\r\nLogistics,Moves goods\r\n");
        String out;
        try {
            out = t.run(new DeptImportServlet());
        } finally {
            t.requestAnswers.clear();
        }
        assertTrue(out.contains("Total records of : 2"), out);
        out = t.run(new DeptImportServlet(), "action", "2", "Name", "Name", "Functions", "Functions");
        assertTrue(out.contains("Total records of 2  successfully imported"), out);
        assertEquals("Moves goods", t.value("select `Functions` from `depts` where `Name`='Logistics'"));
    }

    @Test
    void anImportPageTakesAnUpperCaseCsvNameAndAShortRow() throws Exception {
        multipart("action", "1", "rowheader", "1", "file_csv", "file:DEPTS.CSV:Name,Functions\r\nSecurity,Guards the gate\r\nStores\r\n");
        try {
            String out = t.run(new DeptImportServlet());
            assertTrue(out.contains("Total records of : 2"), out);
        } finally {
            t.requestAnswers.clear();
        }
    }

    @Test
    void aMailMergeUploadTakesAShortRowAndKeepsAnApostrophe() throws Exception {
        t.db.executeUpdate("UPDATE `companypref` SET `MailEnabled`=1");
        QueryResult prefs = t.db.executeQuery("SELECT * FROM `companypref` LIMIT 1");
        prefs.first();
        t.user.loadSettings(prefs);
        multipart("action", "1", "DataSourceOption", "1", "rowheader", "1", "file_csv", "file:list.csv:Name,Email,Note\r\nBen,ben@localhost,O'Brien\r\nAda,ada@localhost\r\n");
        String out;
        try {
            out = t.run(new MailMergeServlet());
        } finally {
            t.requestAnswers.clear();
        }
        assertTrue(out.contains("Total records of : 2") && out.contains("<td>O'Brien</td>"), out);
    }

    @Test
    void anImportedNameWithAnAmpersandKeepsTheDepartmentListWellFormed() throws Exception {
        multipart("action", "1", "rowheader", "1", "file_csv", "file:depts.csv:Name,Functions\r\nR&D,Tests <new> goods\r\n");
        try {
            t.run(new DeptImportServlet());
        } finally {
            t.requestAnswers.clear();
        }
        t.run(new DeptImportServlet(), "action", "2", "Name", "Name", "Functions", "Functions"); // stored as in the file
        t.run(new DeptCreateExecServlet(), "Name", "Sales & Marketing", "Functions", "Sells"); // stored HTML-encoded
        String list = t.run(new DeptViewServlet(), "save", "1");
        assertTrue(list.contains("Name=\"R&amp;D\"\nFunctions=\"Tests &lt;new&gt; goods\"") && list.contains("Name=\"Sales &#38; Marketing\""), list);
    }

    @Test
    void aSharedTableWithAnAmpersandInAFieldAndInItsCellsListsWellFormed() throws Exception {
        t.db.executeUpdate("CREATE TABLE `ds_amp` (`ID` int unsigned NOT NULL AUTO_INCREMENT PRIMARY KEY,`Price&Tax` decimal(11,2),`Item` varchar(50))");
        t.db.executeUpdate("INSERT INTO `shareddatabase` (`ID`,`Description`,`TableName`,`LocationID`) VALUES (9,'Stock list','ds_amp',0)");
        t.db.executeUpdate("INSERT INTO `ds_amp` VALUES (1,2.5,'Ben & Sons')"); // as the table's import stores it
        t.run(new SharedDatabaseViewTableServlet(), "addrecord", "1", "TableID", "9", "numfields", "3", "add_input_2", "3", "add_input_3", "Tea & Co"); // stored HTML-encoded
        String out = t.run(new SharedDatabaseStructureEdit(), "getfields", "1", "save", "1", "TableID", "9");
        assertTrue(XsltViewTest.transform("SharedDatabase_existingfields.xsl", out).contains("Price&amp;Tax"), out);
        out = t.run(new SharedDatabaseViewTableServlet(), "getdata", "1", "TableID", "9", "numfields", "3", "input_1", "", "input_2", "", "input_3", "");
        String html = XsltViewTest.transform("TableView.xsl", out);
        assertTrue(html.contains("<th>Price&amp;Tax</th>") && html.contains(">Ben &amp; Sons</td>") && html.contains(">Tea &amp; Co</td>"), html);
    }

    /** The basic interface (SDI) writes the layout into the page once and nothing around a data reply. */
    @Test
    void theBasicInterfacesDataReplyIsTheBareXml() throws Exception {
        t.sessionAttrs.put("Interface", "0");
        try {
            String out = t.run(new SalesInvoiceView(), "getdata", "1");
            assertTrue(out.trim().startsWith("<data>") && out.trim().endsWith("</data>"), out);
            out = t.run(new ProductPopgetterServlet(), "BarcodePID", "1");
            assertTrue(out.trim().startsWith("<data>") && out.trim().endsWith("</data>"), out);
            out = t.run(new SalesInvoiceView());
            assertEquals(1, out.split("id=\"headerhtml\"", -1).length - 1, out);
            int h1 = out.indexOf("Sales:::</span> View");
            assertTrue(out.indexOf("id=\"headerhtml\"") < h1 && h1 < out.indexOf("id=\"footertoolbar\""), out);
        } finally {
            t.sessionAttrs.remove("Interface");
        }
    }

    /** The page's reply in the basic interface (SDI). */
    static String basic(BaseServlet page, String... nameValues) throws Exception {
        t.sessionAttrs.put("Interface", "0");
        try {
            return t.run(page, nameValues);
        } finally {
            t.sessionAttrs.remove("Interface");
        }
    }

    static int count(String out, String what) {
        return out.split(what, -1).length - 1;
    }

    /** In order, each once: the layout, the given texts, the footer. */
    static void framed(String out, String... texts) {
        assertEquals(1, count(out, "id=\"headerhtml\""), out);
        assertEquals(1, count(out, "id=\"footertoolbar\""), out);
        int at = out.indexOf("id=\"headerhtml\"");
        for (String text : texts) {
            assertTrue(out.indexOf(text, at) > at, text + " after the layout and the texts before it: " + out);
            at = out.indexOf(text, at);
        }
        assertTrue(out.indexOf("id=\"footertoolbar\"") > at, out);
    }

    @Test
    void theFooterClosesThePageHoweverEarlyThePageCallsIt() throws Exception {
        framed(basic(new SalesInvoiceViewServlet()), "View Quotations</h1>", "value=\"Fetch Data\"");
    }

    @Test
    void aFooterRightAfterTheSessionCheckStandsForTheLayout() throws Exception {
        framed(basic(new PrintersAuthenticateServlet()), "Authenticity Verification</h1>", "value=\"Authenticate\"");
    }

    @Test
    void theHeaderLinksWhereAPageOpensItsLayoutAreTheLayout() throws Exception {
        String out = basic(new PayRollAddScheduleItemServlet());
        framed(out, "Add Manual Payroll Scheduled Item</h1>", "value=\"Submit\"");
        assertFalse(out.contains("otherlinksinheader"), out); // the header script brings the links
    }

    @Test
    void aFormsReplyThatThePagesScriptPostsHasNoLayoutOrFooter() throws Exception {
        String out = basic(new PayRollDelScheduleItemServlet(), "deleteitem", "1", "ID", "99");
        assertTrue(out.contains("id=\"headerhtml\"") && out.contains("Successfully Deleted"), out); // posted by the browser: a page
        t.headers.put("X-Requested-With", "XMLHttpRequest");
        try {
            out = basic(new PayRollDelScheduleItemServlet(), "deleteitem", "1", "ID", "99");
        } finally {
            t.headers.clear();
        }
        assertTrue(out.contains("Successfully Deleted") && !out.contains("headerhtml") && !out.contains("footertoolbar"), out);
    }

    @Test
    void aPageThatThePagesScriptLoadsHasNoLayoutOrFooter() throws Exception {
        t.sessionAttrs.put("Interface", "0");
        t.sessionAttrs.put("user", t.user);
        try {
            framed(t.request(new LocationPreferencesServlet(), "GET"), "Specific Preferences</h1>"); // opened by the browser: a page
            t.headers.put("X-Requested-With", "XMLHttpRequest"); // loadcustomurl: the Office Location select reloads the form
            String out = t.request(new LocationPreferencesServlet(), "GET");
            assertTrue(out.contains("Specific Preferences</h1>") && !out.contains("headerhtml") && !out.contains("footertoolbar"), out);
        } finally {
            t.headers.clear();
            t.sessionAttrs.remove("Interface");
        }
    }

    @Test
    void aPageForwardedToHasAFrameOfItsOwn() throws Exception {
        boolean[] checked = {false};
        SharedDatabaseStructureEdit edit = new SharedDatabaseStructureEdit() {
            @Override
            protected void validateSession(HttpServletRequest q, HttpServletResponse s, UserSession u, DatabaseConnection c, int action, boolean log) {
                checked[0] = true;
                super.validateSession(q, s, u, c, action, log);
            }
        };
        t.request(edit, "GET"); // initialised as the container does before the first forward
        checked[0] = false;
        t.includes.put("/SharedDatabase_StructureEdit", edit);
        String out = basic(new SharedDatabaseCreateServlet(), "createtable", "1", "Description", "Visitors");
        assertEquals("/SharedDatabase_StructureEdit", t.forwardedTo);
        out = out.substring(0, out.indexOf("id=\"footertoolbar\"") + 20); // the container drops what the forwarding page writes after
        framed(out, "Modify Table Structure</h1>");
        assertTrue(checked[0], "the page checks the session itself");
        assertEquals("1", t.value("select count(*) from `shareddatabase` where `Description`='Visitors'"));
    }

    @Test
    void aPageInAWindowOfTheWindowedInterfaceHasNoFooter() throws Exception {
        String out = t.run(new StocksViewServlet());
        assertTrue(out.contains("value=\"Fetch Data\"") && !out.contains("footertoolbar") && !out.contains("pdfform"), out);
        framed(basic(new StocksViewServlet()), "value=\"Fetch Data\"");
        assertEquals(1, count(t.run(new IndexServlet()), "id=\"footertoolbar\""), "the main page keeps it");
    }

    @Test
    void theReportCentreIsAPageOfItsOwnInTheBasicInterface() throws Exception {
        framed(basic(new ReportCenterServlet()), "Custom Report Center</h1>", "value=\"Send Email\"", "Add editable text");
    }

    @Test
    void theBasicHeaderIsWrittenForAUserStillOnTheDefaultPassword() throws Exception {
        t.user.usingDefaultPassword = true;
        try {
            String out = t.run(new HeaderHtmlServlet());
            assertTrue(out.contains("class=\"logout\"") && !out.contains("relogin"), out);
        } finally {
            t.user.usingDefaultPassword = false;
        }
    }
}
