package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Suppliers (module 04) through their pages' process(): register, list, edit, journal write and revert with the balance. */
class SupplierPagesTest {

    static PageTestSupport t;

    @BeforeAll
    static void install() throws Exception {
        t = new PageTestSupport("pages11_supp");
    }

    String register(String company) throws Exception {
        String out = t.run(new CreateSupplierServlet(), "CompanyName", company, "ContactName", "Musa", "Address", "4 Wharf Rd", "State_Region", "Lagos");
        assertTrue(out.contains("Successfully Registered"), out);
        return t.value("select `ID` from `suppliers` where `CompanyName`='" + company + "'");
    }

    @Test
    void registerListAndEdit() throws Exception {
        String id = register("Delta Foods");
        String list = t.run(new SuppViewServlet(), "save", "1");
        assertTrue(list.contains("CompanyName=\"Delta Foods\""), list);
        String out = t.run(new SupplierEditExecServlet(), "ID", id, "CompanyName", "Delta Foods Ltd", "ContactName", "Musa", "Address", "4 Wharf Rd",
                "State_Region", "Lagos", "Status", "1");
        assertFalse(out.contains("Error=\""), out);
        assertEquals("Delta Foods Ltd", t.value("select `CompanyName` from `suppliers` where `ID`=" + id));
    }

    @Test
    void journalMovesTheBalanceAndItsRevertRestoresIt() throws Exception {
        String id = register("Kano Grains");
        String out = t.run(new SuppJournalWriteExecServlet(), "SupplierID", id, "Amount", "150", "Type", "0", "Currency", "0", "Remarks", "bags short", "LastUpdate", "", "Date", java.time.LocalDate.now().toString());
        assertTrue(out.contains("<JournalID val=\""), out);
        String journal = t.value("select `ID` from `supp_journals` where `SupplierID`=" + id);
        assertEquals(-150.0, Double.parseDouble(t.value("select `CurrentBal` from `suppliers` where `ID`=" + id)));

        out = t.run(new SuppTransRevertServlet(), "ID", journal, "revertjournal", "1");
        assertTrue(out.contains("Reverted"), out);
        assertEquals(0.0, Double.parseDouble(t.value("select `CurrentBal` from `suppliers` where `ID`=" + id)));
        assertNull(t.value("select `ID` from `supp_journals` where `ID`=" + journal));
    }

    @Test
    void aJournalNeedsRemarksAndASupplierNeedsAnAddress() throws Exception {
        String id = register("Oyo Farms");
        String out = t.run(new SuppJournalWriteExecServlet(), "SupplierID", id, "Amount", "10", "Type", "1", "Currency", "0", "LastUpdate", "", "Date", java.time.LocalDate.now().toString());
        assertTrue(out.contains("Remarks  not provided"), out);
        assertNull(t.value("select `ID` from `supp_journals` where `SupplierID`=" + id));
        out = t.run(new CreateSupplierServlet(), "CompanyName", "No Address Co", "State_Region", "Lagos");
        assertTrue(out.contains("not provided"), out);
    }

    @Test
    void supplyRateSumsTheSuppliersIntakes() throws Exception {
        String id = register("Jos Tin");
        t.db.executeUpdate("INSERT INTO `stockintakes_b` (`ID_`,`SupplierID`,`DatePurchased`,`ToGCRate`) VALUES (901," + id + ",CURDATE(),1)");
        t.db.executeUpdate("INSERT INTO `stockintakes` (`ID`,`BatchID`,`Qty`,`UnitCostPrice`) VALUES (901,901,3,20),(902,901,1,5)");
        String out = t.run(new SupplierRategeterServlet(), "SupplierID", id, "t", "1", "getdata", "1");
        assertTrue(out.contains("<Amount>65.0</Amount>"), out);
        assertFalse(t.run(new SupplierRategeterServlet(), "SupplierID", "0", "getdata", "1").contains("<Report>"));
    }

    @Test
    void theEditFormKeepsANameWithQuotes() throws Exception {
        String id = register("Baba Stores");
        t.db.executeUpdate("UPDATE `suppliers` SET `ContactName`='Musa \"Baba\" Ali' WHERE `ID`=" + id);
        String page = t.run(new SupplierEditServlet(), "ID", id);
        assertTrue(page.contains("value=\"Musa &quot;Baba&quot; Ali\""), page);
    }

    @Test
    void theLedgersAndThePickerParseWithAmpersandsAndQuotes() throws Exception {
        t.run(new CreateSupplierServlet(), "CompanyName", "O'Brien & Sons", "ContactName", "Sean", "Address", "4 Wharf Rd", "State_Region", "Lagos");
        String id = t.value("select max(`ID`) from `suppliers`");
        t.run(new SuppJournalWriteExecServlet(), "SupplierID", id, "Amount", "20", "Type", "0", "Currency", "0", "Remarks", "Paid \"Main & Annex\" delivery", "LastUpdate", "", "Date", java.time.LocalDate.now().toString());
        String from = java.time.LocalDate.now().toString(), to = java.time.LocalDate.now().plusDays(1).toString();
        for (String reply : new String[]{t.run(new SupplierLedgerServlet2(), "SupplierID", id, "startDate", from, "stopDate", to),
                t.run(new SupplierLedgerDataServlet(), "SupplierID", id, "CustomerID", "0", "startDate", from, "stopDate", to)}) {
            org.w3c.dom.Element row = (org.w3c.dom.Element) parse(reply).getElementsByTagName("Result").item(0);
            assertTrue(row.getAttribute("Description").endsWith("Paid \"Main & Annex\" delivery"), reply);
        }
        String picker = t.run(new SupplierPopupDataServlet(), "CompanyName", "O'Brien");
        assertEquals("O'Brien & Sons", ((org.w3c.dom.Element) parse(picker).getElementsByTagName("Result").item(0)).getAttribute("CompanyName"), picker);
    }

    @Test
    void theBroughtForwardRowNamesTheSuppliersLastDate() throws Exception {
        String id = register("Benue Yams");
        t.run(new SuppJournalWriteExecServlet(), "SupplierID", id, "Amount", "30", "Type", "0", "Currency", "0", "Remarks", "yams", "LastUpdate", "", "Date", java.time.LocalDate.now().toString());
        String reply = t.run(new SupplierLedgerDataServlet(), "SupplierID", id, "CustomerID", "0", "startDate", java.time.LocalDate.now().plusDays(1).toString(),
                "stopDate", java.time.LocalDate.now().plusDays(2).toString());
        assertTrue(reply.contains("Balance Brought Forward from " + java.time.LocalDate.now() + "\""), reply);
    }

    static org.w3c.dom.Document parse(String xml) throws Exception {
        return javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(xml.trim())));
    }

    @Test
    void theSupplierListParsesWithAnAmpersand() throws Exception {
        t.run(new CreateSupplierServlet(), "CompanyName", "Ben & Sons", "ContactName", "Ben \"Baba\" Obi", "Address", "4 Wharf Rd", "State_Region", "Lagos");
        String list = t.run(new SuppViewServlet(), "save", "1");
        assertTrue(parse(list).getElementsByTagName("Result").getLength() > 0, list);
    }

    @Test
    void thePickerFindsNamesWithAmpersandsAndQuotes() throws Exception {
        t.run(new CreateSupplierServlet(), "CompanyName", "Ade & Sons", "ContactName", "Ade \"Baba\" Bello", "Address", "4 Wharf Rd", "State_Region", "Lagos");
        for (String[] filter : new String[][]{{"CompanyName", "Ade & Sons"}, {"ContactName", "Ade \"Baba\""}}) {
            String picker = t.run(new SupplierPopupDataServlet(), filter[0], filter[1]);
            assertEquals(1, parse(picker).getElementsByTagName("Result").getLength(), picker);
        }
    }

    @Test
    void theLedgersAndTheRevertPageShowARemarkStoredEncoded() throws Exception {
        String id = register("Aba Hardware");
        t.run(new SuppJournalWriteExecServlet(), "SupplierID", id, "Amount", "40", "Type", "1", "Currency", "0", "Remarks", "intake", "LastUpdate", "", "Date", java.time.LocalDate.now().toString());
        String journal = t.value("select `ID` from `supp_journals` where `SupplierID`=" + id);
        t.db.executeUpdate("UPDATE `supp_journals` SET `Remarks`='Goods Purchased in Association with Stock Intake Batch/Ref-No:B1, Nuts &#38; Bolts' WHERE `ID`=" + journal);
        String from = java.time.LocalDate.now().toString(), to = java.time.LocalDate.now().plusDays(1).toString();
        for (String reply : new String[]{t.run(new SupplierLedgerServlet2(), "SupplierID", id, "startDate", from, "stopDate", to),
                t.run(new SupplierLedgerDataServlet(), "SupplierID", id, "CustomerID", "0", "startDate", from, "stopDate", to)}) {
            org.w3c.dom.Element row = (org.w3c.dom.Element) parse(reply).getElementsByTagName("Result").item(0);
            assertTrue(row.getAttribute("Description").endsWith("B1, Nuts & Bolts"), reply);
        }
        String page = t.run(new SuppTransRevertServlet(), "ID", journal);
        assertTrue(page.contains("B1, Nuts &#38; Bolts<"), page);
    }

    @Test
    void theSupplierViewFindsNamesWithAmpersandsAndQuotes() throws Exception {
        t.run(new CreateSupplierServlet(), "CompanyName", "Eko & Sons", "ContactName", "Eko \"Baba\" Bello", "Address", "4 Wharf Rd", "State_Region", "Lagos");
        for (String[] filter : new String[][]{{"CompanyName", "Eko & Sons"}, {"ContactName", "Eko \"Baba\""}}) {
            String list = t.run(new SuppViewServlet(), "save", "1", filter[0], filter[1]);
            assertEquals(1, parse(list).getElementsByTagName("Result").getLength(), list);
        }
    }
}
