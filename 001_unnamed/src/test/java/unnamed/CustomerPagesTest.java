package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Customers (module 03) through their pages' process(): register, list, edit, details, ledger, and the rules they rest on. */
class CustomerPagesTest {

    static PageTestSupport t;

    @BeforeAll
    static void install() throws Exception {
        t = new PageTestSupport("pages11_cust");
    }

    String register(String name, String mobile) throws Exception {
        String out = t.run(new CustomerCreateExec(), "CustName", name, "MobileNumber", mobile, "Address", "12 Broad St", "Country", "Nigeria");
        assertTrue(out.contains("Successfully Registered"), out);
        return t.value("select `ID` from `customers` where `MobileNumber`='" + mobile + "'");
    }

    @Test
    void registerListEditAndDetails() throws Exception {
        String id = register("Ada Obi", "08031234567");
        assertEquals("Ada", t.value("select `FirstName` from `customers` where `ID`=" + id));
        assertEquals("Obi", t.value("select `LastName` from `customers` where `ID`=" + id));
        assertEquals(id, t.value("select `__ID` from `customers_cust` where `__ID`=" + id));

        String list = t.run(new CustViewServlet(), "save", "1", "CustName", "Obi");
        assertTrue(list.contains("ID=\"" + id + "\"") && list.contains("CustName=\"Ada  Obi\""), list);

        String edit = t.run(new CustomerEditServlet(), "ID", id, "FirstName", "Adaeze", "LastName", "Obi", "MobileNumber", "08031234567",
                "Status", "1", "UserID", "1");
        assertTrue(edit.contains("Saved"), edit);
        assertEquals("Adaeze", t.value("select `FirstName` from `customers` where `ID`=" + id));

        String details = t.run(new CustomerDetailsServlet(), "ID", id);
        assertTrue(details.contains("Adaeze") && details.contains("08031234567"), details);
    }

    @Test
    void anAdditionalFieldWithAnApostropheIsSaved() throws Exception {
        t.run(new CustFieldsServlet(), "addfieldstotable", "1", "field[]", "Nickname", "field_type[]", "VARCHAR", "length[]", "30",
                "ShowSearch[]", "0", "ShowView[]", "1", "ShowQuickForm[]", "0", "ShowOnPrintOut[]", "0", "ListValues[]", "");
        try {
            String id = register("Femi Ojo", "08032223333");
            String edit = t.run(new CustomerEditServlet(), "ID", id, "FirstName", "Femi", "LastName", "Ojo", "MobileNumber", "08032223333",
                    "Status", "1", "UserID", "1", "Nickname", "Mama's boy");
            assertEquals("Mama's boy", t.value("select `Nickname` from `customers_cust` where `__ID`=" + id), edit);
        } finally {
            t.run(new CustFieldsServlet(), "deletefield", "1", "Field", "Nickname");
        }
    }

    @Test
    void anImportedCustomersEditFormShowsNoNull() throws Exception {
        t.db.executeUpdate("INSERT INTO `customers` (`ID`,`FirstName`,`MobileNumber`,`UserID`) VALUES (90,'Femi','08035552222',1)"); // as an import of names and mobiles leaves it
        t.db.executeUpdate("INSERT INTO `customers_cust` (`__ID`) VALUES (90)");
        String form = t.run(new CustEditServlet(), "ID", "90");
        assertTrue(form.contains("value=\"Femi\""), form);
        assertFalse(form.contains("value=\"null\"") || form.contains(">null</textarea>"), form);
    }

    @Test
    void anEditSavesANameWithAnApostrophe() throws Exception {
        String id = register("Tade Obi", "08032223333");
        String edit = t.run(new CustomerEditServlet(), "ID", id, "FirstName", "Tade", "LastName", "O'Brien", "MobileNumber", "08032223333",
                "Status", "1", "UserID", "1");
        assertTrue(edit.contains("Saved"), edit);
        assertEquals("O'Brien", t.value("select `LastName` from `customers` where `ID`=" + id));
    }

    @Test
    void thePickerListsACompanyNameWithAnAmpersand() throws Exception {
        t.run(new CustomerCreateExec(), "CompanyName", "Ben & Sons", "MobileNumber", "08034445555");
        String out = t.run(new CustomerPopGetter(), "CompanyName", "Ben");
        assertTrue(out.contains("CompanyName=\"Ben &amp; Sons\""), out);
    }

    @Test
    void creditLimitIsStoredNegative() throws Exception {
        String id = register("Bola Ade", "08039876543");
        t.run(new CustEditCreditLimitServlet(), "ID", id, "NewLimit", "5000", "save", "1");
        assertEquals(-5000.0, Double.parseDouble(t.value("select `CreditLimit` from `customers` where `ID`=" + id)));
    }

    @Test
    void ledgerTotalsFollowTheJournals() throws Exception {
        String id = register("Chi Eze", "08035550000");
        t.db.executeUpdate("INSERT INTO `journals` (`ID`,`Date`,`DateTime`,`CustomerID`,`Type`,`Currency`,`Amount`,`Issuedby`,`Remarks`,`CurrentBal`,`LocationID`,`ToGCRate`)"
                + " VALUES (seq_next_val('journals'),CURDATE(),CURDATE()," + id + ",0,0,250,1,'opening',-250,1,1)");
        String out = t.run(new CustomerLedgerDataServlet(), "CustomerID", id, "getdata", "1");
        assertTrue(out.contains("TotalTransactions=\"1\""), out);
    }

    @Test
    void rateReportKeepsTheKoboOfEachPeriod() throws Exception {
        String id = register("Uche Ibe", "08035551111");
        t.db.executeUpdate("INSERT INTO `invoice` (`ID`,`CustomerID`,`DateTime`,`Currency`,`Total`,`Vat`,`ToGCRate`,`UserID`,`LocationID`)"
                + " VALUES (801," + id + ",'2030-05-01',0,100.25,0,1,1,1),(802," + id + ",'2030-05-02',0,50.5,0,1,1,1)");
        String out = t.run(new CustRategeterServlet(), "CustomerID", id, "t", "1", "startDate", "2030-05-01", "stopDate", "2030-05-02", "Grouping", "6", "getdata", "1");
        assertTrue(out.contains("<Amount>150.75</Amount>"), out);
        out = t.run(new CustRategeterServlet(), "CustomerID", id, "t", "1", "startDate", "2030-05-01", "stopDate", "2030-05-02", "getdata", "1"); // per invoice date
        assertTrue(out.contains("<Date>2030-05-01</Date><Amount>100.25</Amount>"), out);
    }

    @Test
    void aJournalRemarkWithAnAmpersandKeepsTheLedgerReplyWellFormed() throws Exception {
        String id = register("Dede Ani", "08036660001");
        t.run(new JournalWriteExecServlet(), "CustomerID", id, "Amount", "100", "Type", "1", "Currency", "0", "Remarks", "bags & shoes", "LastUpdate", "",
                "Date", java.time.LocalDate.now().toString());
        String out = t.run(new CustomerLedgerDataServlet(), "CustomerID", id, "getdata", "1");
        assertTrue(out.contains("bags &amp; shoes"), out);
    }

    @Test
    void aCustomerNeedsANameAndAFullMobileNumber() throws Exception {
        String out = t.run(new CustomerCreateExec(), "MobileNumber", "08030000001");
        assertTrue(out.contains("not provided"), out);
        out = t.run(new CustomerCreateExec(), "CustName", "Dayo", "MobileNumber", "0803");
        assertTrue(out.contains("Mobile Number not correctly provided"), out);
        assertNull(t.value("select `ID` from `customers` where `FirstName`='Dayo'"));
    }

    @Test
    void aUserWithoutTheModuleIsRefused() throws Exception {
        UserSession admin = t.user;
        try {
            t.user = t.login(1);
            t.user.context = admin.context;
            t.user.accessList = java.util.Arrays.stream(admin.accessList).filter(a -> !a.equals("3")).toArray(String[]::new);
            String out = t.run(new CustomerCreateExec(), "CustName", "Efe Uko", "MobileNumber", "08037770000");
            assertTrue(out.contains("You dont have the privilege"), out);
            assertNull(t.value("select `ID` from `customers` where `MobileNumber`='08037770000'"));
        } finally {
            t.user = admin;
        }
    }
}
