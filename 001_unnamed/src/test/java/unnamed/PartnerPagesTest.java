package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Customers/suppliers/services pages as the browser reaches them: replies in the plain-HTML interface, list links, upload forms. */
class PartnerPagesTest {

    static PageTestSupport t;

    @BeforeAll
    static void install() throws Exception {
        t = new PageTestSupport("pages11_partners");
        t.run(new SuppViewServlet(), "__ui", "0"); // the plain-HTML interface: pages write the whole layout around their forms
    }

    @Test
    void repliesCarryNoLayoutAndFormsDo() throws Exception {
        t.run(new CreateSupplierServlet(), "CompanyName", "Benue Yams", "ContactName", "Ada", "Address", "1 Rd", "State_Region", "Benue");
        String id = t.value("select `ID` from `suppliers` where `CompanyName`='Benue Yams'");
        t.run(new SuppJournalWriteExecServlet(), "SupplierID", id, "Amount", "40", "Type", "1", "Currency", "0", "Remarks", "bonus", "LastUpdate", "", "Date", java.time.LocalDate.now().toString());
        String data = t.run(new SupplierJournalViewServlet(), "save", "1", "SupplierID", id);
        assertTrue(data.startsWith("<data>") && data.contains("CanRevert=\"1\""), data);
        assertTrue(t.run(new SupplierJournalViewServlet()).contains("<!DOCTYPE"));

        String out = t.run(new ServiceCreateExecPage(), "Name", "Fitting", "Price", "300", "save", "1");
        assertTrue(out.startsWith("<root>") && out.contains("Successfully Registered"), out);
        String sid = t.value("select `ID` from `services` where `Name`='Fitting'");
        out = t.run(new ServiceEditExecServlet(), "ID", sid, "Name", "Fitting", "Price", "350", "save", "1");
        assertTrue(out.startsWith("<root>"), out);
        assertEquals(350.0, Double.parseDouble(t.value("select `Price` from `services` where `ID`=" + sid)));

        t.run(new CustomerCreateExec(), "CustName", "Uche Obi", "MobileNumber", "08030000001");
        String cid = t.value("select `ID` from `customers` where `MobileNumber`='08030000001'");
        out = t.run(new CustomPriceRateServlet(), "ID", cid, "save2", "1", "SDiscount", "s" + sid + ":-5", "IADiscount", "");
        assertTrue(out.contains("<!DOCTYPE") && out.contains("Discount Rates Saved") && out.contains("Fitting"), out);
        assertEquals("s" + sid + ":-5", t.value("select `SDiscount` from `customers` where `ID`=" + cid));
        out = t.run(new CustomPriceRateServlet()); // from the menu: the first customer (not the walk-in one, ID 0), whose ID the form posts back
        assertTrue(out.contains("name=\"ID\" value=\"" + t.value("select min(`ID`) from `customers` where `ID`>0") + "\""), out);
    }

    @Test
    void uploadFormPostsToThePage() throws Exception {
        String out = t.run(new CustomerCreateImport());
        assertTrue(out.contains("action=\"/page\""), out);
    }

    @Test
    void listRowsLinkTheirRecordPages() throws Exception {
        String row = "<Result SN=\"1\" ID=\"7\" CompanyName=\"Kogi Salt\" CanRevert=\"1\"/>";
        String html = XsltViewTest.transform("Supp_View.xsl", "<data><CanSetLimit>1</CanSetLimit>" + row + "</data>");
        assertTrue(html.contains("Supp_Details.jsp?ID=") && html.contains("Supp_Edit.jsp?ID=7") && html.contains("Supp_EditCreditLimit.jsp?ID=7"), html);
        assertFalse(XsltViewTest.transform("Supp_View.xsl", "<data><CanSetLimit>0</CanSetLimit>" + row + "</data>").contains("CreditLimit.jsp"));
        html = XsltViewTest.transform("Cust_View.xsl", "<data><CanEdit>1</CanEdit><CanSetLimit>1</CanSetLimit>" + row + "</data>");
        assertTrue(html.contains("Cust_Details.jsp?ID=") && html.contains("Cust_Edit.jsp?ID=7") && html.contains("Cust_EditCreditLimit.jsp?ID=7"), html);
        assertTrue(XsltViewTest.transform("Supp_JournalView.xsl", "<data>" + row + "</data>").contains("Supp_TransRevert6.jsp?ID=7"));
        assertTrue(XsltViewTest.transform("Cust_Ledger.xsl", "<data><Result SN=\"1\" Details=\"Sales_JournalPrinter.jsp\" RefNo=\"4\"/></data>").contains("loadPrintPop(this.getAttribute('Details')+'?ID='+this.getAttribute('RefNo')"));
    }
    @Test
    void formPagesHaveOneLayoutAndItsEnd() throws Exception {
        t.db.executeUpdate("INSERT INTO `customers` (`FirstName`,`CompanyName`,`LocationID`,`DateReg`,`LTID`,`LTType`) VALUES ('Ngozi','Ngozi Stores',1,CURDATE(),7,3)"); // as an import leaves it: no phone, mobile, email or registering user
        String cid = t.value("select `ID` from `customers` where `CompanyName`='Ngozi Stores'");
        t.db.executeUpdate("INSERT INTO `customers_cust` (`__ID`) VALUES (" + cid + ")");
        t.db.executeUpdate("INSERT INTO `journals` (`ID`,`CustomerID`,`Type`,`Amount`,`ToGCRate`,`Currency`,`DateTime`,`DateTime_`,`CurrentBal`,`Remarks`,`Issuedby`,`LocationID`) VALUES (7," + cid + ",0,25,1,0,CURDATE(),CURTIME(),-25,'opening',1,1)");
        t.run(new ProductCreateExecPage(), "Name", "Sugar 1kg", "Measure", "PKT", "Price", "900");
        String pid = t.value("select `ID` from `products` where `Name`='Sugar 1kg'");
        BaseServlet[] pages = {new CustViewServlet(), new CustomerLedgerServlet(), new PointHistoryServlet(), new SupplierLedgerServlet(), new ProductEditPage(), new CustomerDetailsServlet()};
        for (BaseServlet page : pages) {
            String out = t.run(page, "ID", page instanceof ProductEditPage ? pid : cid);
            assertEquals(1, out.split("<!DOCTYPE", -1).length - 1, page.getServletInfo());
            assertTrue(out.trim().endsWith("</html>"), page.getServletInfo() + ": " + out.substring(Math.max(0, out.length() - 300)));
            if (page instanceof CustomerDetailsServlet) assertTrue(out.contains("Last Transaction Details") && out.contains("opening"), out);
        }
    }

    @Test
    void aProductWithoutCategoryOrClassIsListed() throws Exception {
        t.db.executeUpdate("INSERT INTO `products` (`Name`,`Measure`,`Price`,`Status`) VALUES ('Iodised Salt','PKT',100,1)"); // as Prod_Create_Import writes it
        assertTrue(t.run(new ProductViewServlet(), "save", "1").contains("Name=\"Iodised Salt\""));
    }

    @Test
    void queryPagesRunOverTheRegistrationDateTime() throws Exception {
        t.run(new CreateSupplierServlet(), "CompanyName", "Edo Palm", "ContactName", "Osa", "Address", "2 Rd", "State_Region", "Edo");
        String out = t.run(new SuppViewQueryServlet(), "qid0", "0", "Type", "0", "Description", "reg", "F[]", "2", "FF[]", "0", "action", "1");
        assertTrue(out.contains("Date/Time") && out.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*"), out);
    }

    @Test
    void aNewCustomersNotesAreKeptAsTheEditorWroteThem() throws Exception {
        // the form sends the rich-text editor's HTML URL-encoded (encodeURIComponent), as Cust_Details' notes form does
        t.run(new CustomerCreateExec(), "CustName", "Tola Ade", "MobileNumber", "08030000009", "body", "%3Cb%3EPays%20on%20time%3C%2Fb%3E%3Cscript%3Ex()%3C%2Fscript%3E");
        assertEquals("<b>Pays on time</b>", t.value("select `Notes` from `customers` where `MobileNumber`='08030000009'"));
    }
}
