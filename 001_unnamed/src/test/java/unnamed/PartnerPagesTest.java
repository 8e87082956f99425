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
    }
}
