package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Customers' walk-in list, points history and sales targets; suppliers' ledger and credit limit (modules 03, 04). */
class CustSuppExtrasPagesTest {

    static PageTestSupport t;
    static final String TODAY = LocalDate.now().toString();

    @BeforeAll
    static void company() throws Exception {
        t = new PageTestSupport("prod2_y");
        t.db.executeUpdate("INSERT INTO `customers` (`ID`,`FirstName`,`LastName`,`CompanyName`) VALUES (1,'Ada','Obi','Obi Stores')");
        t.db.executeUpdate("INSERT INTO `suppliers` (`ID`,`CompanyName`) VALUES (1,'Mill Ltd')");
    }

    @Test
    void walkInCustomersAreListedBySearch() throws Exception {
        t.db.executeUpdate("INSERT INTO `customers1` (`Name`,`Address`,`Mobile`,`LocationID`,`DateTime`) VALUES ('Musa Bello','Kano','0809',1,NOW())");
        String out = t.run(new CustViewWalkinServlet(), "save", "1", "Name", "Musa");
        assertTrue(out.contains("Name=\"Musa Bello\"") && out.contains("Mobile=\"0809\""), out);
        assertFalse(t.run(new CustViewWalkinServlet(), "save", "1", "Name", "Nobody").contains("<Result"));
    }

    @Test
    void pointsHistoryTotalsTheAdditionsAndSubtractions() throws Exception {
        t.db.executeUpdate("INSERT INTO `pointslog` (`ID`,`CustomerID`,`PType`,`Points`,`Balance`,`Rate1`,`Rate2`,`InvoiceID`,`DateTime`,`DateTime_`) VALUES "
                + "(1,1,1,40,40,1,10,7,CURDATE(),'09:00:00'),(2,1,-1,15,25,1,10,8,CURDATE(),'10:00:00')");
        assertTrue(t.run(new PointHistoryServlet(), "ID", "1").contains("Cust_PointHistorygeter.jsp"));
        String out = t.run(new PointHistoryDataServlet(), "getdata", "1", "CustomerID", "1", "startDate", TODAY, "stopDate", TODAY);
        assertTrue(out.contains("TotalCredit=\"40") && out.contains("TotalDebit=\"15") && out.contains("BalanceC_O=\"25"), out);
    }

    @Test
    void aSalesTargetIsSetFromTheWeeklyFigureAndViewed() throws Exception {
        String out = t.run(new CustomerTargetManage(), "AddTarget", "1", "MID", "1", "Weekly", "70");
        assertTrue(out.contains("successfully updated"), out);
        assertEquals("10,70,280", t.value("select `SalesTargets` from `customers` where `ID`=1"));
        out = t.run(new CustomerTargetView(), "getdata", "1", "Year", TODAY.substring(0, 4), "Month", TODAY.substring(5, 7), "CustomerID", "1");
        assertTrue(out.contains("<td>280</td>\n<td>70</td>\n<td>10</td>"), out);
    }

    @Test
    void theSupplierLedgerShowsAJournalAndTheCreditLimitIsChanged() throws Exception {
        String out = t.run(new SuppJournalWriteExecServlet(), "SupplierID", "1", "Amount", "150", "Type", "0", "Currency", "0", "Remarks", "bags short", "LastUpdate", "", "Date", TODAY);
        assertTrue(out.contains("<JournalID val=\""), out);
        assertTrue(t.run(new SuppLedgerServlet()).contains("Supp_Ledgergeter.jsp"));
        out = t.run(new SupplierLedgerServlet2(), "getdata", "1", "SupplierID", "1", "startDate", TODAY, "stopDate", TODAY);
        assertTrue(out.contains("bags short") && out.contains("TotalTransactions=\"1\"") && out.contains("BalanceC_O=\"-150"), out);

        out = t.run(new SupplierEditCreditLimitServlet(), "ID", "1", "save", "1", "NewLimit", "500");
        assertTrue(out.contains("has been changed to :500"), out);
        assertEquals(500.0, Double.parseDouble(t.value("select `CreditLimit` from `suppliers` where `ID`=1")));
        out = t.run(new SupplierEditCreditLimitServlet(), "ID", "1", "save", "1", "NewLimit", "");
        assertTrue(out.contains("not provided"), out);
    }
}
