package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Expenses, bank accounts and transfers, petty cash and staff through the pages' own process(). */
class FinancePagesTest {

    static PageTestSupport t;

    @BeforeAll
    static void company() throws Exception {
        t = new PageTestSupport("pages14_t_fin");
    }

    @Test
    void expenseIsRegisteredListedEditedAndReverted() throws Exception {
        t.run(new ExpensesCategoryServlet(), "Addcategory", "1", "Name", "Transport");
        String cat = t.value("select `ID` from `expense_category` where `Name`='Transport'");
        String sub = t.value("select `ID` from `expense_subcategory` where `CategoryID`=" + cat);
        assertNotNull(sub);
        String out = t.run(new ExpenseRegExecServlet(), "CategoryID", cat, "SubCategoryID", sub, "DateTime", "2024-03-01", "Amount", "250",
                "Currency", "0", "FundFrom", "0", "Beneficiary", "Cab driver", "Purpose", "Airport run");
        assertTrue(out.contains("Status=\"1\""), out);
        String id = t.value("select `ID` from `expensies` where `Purpose`='Airport run'");
        assertEquals("250.0000", t.value("select `Amount` from `expensies` where `ID`=" + id));

        out = t.run(new ExpenseViewServlet(), "getdata", "1", "Purpose", "Airport", "DateObject", "-1");
        assertTrue(out.contains("Cab driver") || out.contains("Airport run"), out);

        out = t.run(new ExpenseEditServlet(), "ID", id, "CategoryID", cat, "SubCategoryID", sub, "DateTime", "2024-03-01", "Amount", "300",
                "Currency", "0", "FundFrom", "0", "Beneficiary", "Cab driver", "Purpose", "Airport run");
        assertTrue(out.contains("Status=\"1\""), out);
        assertEquals("300.0000", t.value("select `Amount` from `expensies` where `ID`=" + id));

        out = t.run(new ExpenseTransRevertServlet(), "ID", id, "revertjournal", "1");
        assertEquals("0", t.value("select count(*) from `expensies` where `ID`=" + id), out);
    }

    @Test
    void expenseWithoutAmountIsRefused() throws Exception {
        String out = t.run(new ExpenseRegExecServlet(), "DateTime", "2024-03-01", "Amount", "", "Currency", "0", "Purpose", "x");
        assertTrue(out.contains("Amount not provided"), out);
        assertEquals("0", t.value("select count(*) from `expensies` where `Purpose`='x'"));
    }

    @Test
    void bankTransferMovesTheBalances() throws Exception {
        t.run(new BankAccountCreateServlet(), "BankName", "First Bank", "AccNumber", "111", "AccName", "Main", "AccType", "0", "Currency", "0", "CurrentBal", "1000");
        t.run(new BankAccountCreateServlet(), "BankName", "Second Bank", "AccNumber", "222", "AccName", "Payroll", "AccType", "0", "Currency", "0", "CurrentBal", "50");
        String from = t.value("select `ID` from `bankacc` where `AccNumber`='111'");
        String to = t.value("select `ID` from `bankacc` where `AccNumber`='222'");
        assertNotNull(to);
        String out = t.run(new BankTransferRegServlet(), "save", "1", "SBankAccID", from, "BankAccID", to, "Amount", "400", "RefNo", "TR-1",
                "DateTransfered", "2024-03-02", "BankCurrency", "0", "Notes", "salaries");
        assertEquals(600.0, Double.parseDouble(t.value("select `CurrentBal` from `bankacc` where `ID`=" + from)), out);
        assertEquals(450.0, Double.parseDouble(t.value("select `CurrentBal` from `bankacc` where `ID`=" + to)), out);
        out = t.run(new BankTransferViewServlet(), "getdata", "1", "RefNo", "TR-1", "DateObject", "-1");
        assertTrue(out.contains("TR-1"), out);

        out = t.run(new BankTransferRegServlet(), "save", "1", "SBankAccID", from, "BankAccID", to, "Amount", "10", "RefNo", "", "DateTransfered", "2024-03-02");
        assertTrue(out.contains("not provided"), out);
    }

    @Test
    void pettyCashFundShowsInTheLedger() throws Exception {
        ExpenseRegExecServlet reg = new ExpenseRegExecServlet();
        t.includes.put("/Fin_ExpensesRegexec.jsp", reg);
        t.request(reg, "POST"); // initialised as the container does before the first include
        String out = t.run(new PettyCashAddFund(), "save", "1", "UserID", "1", "Amount", "75", "Date", "2024-03-03", "Purpose1", "float");
        assertTrue(out.contains("Status=\"1\""), out);
        assertEquals(75.0, Double.parseDouble(t.value("select `CurrentBal` from `pettycash` where `UserID`=1")));
        out = t.run(new PettyCashLedgerServlet(), "getdata", "1", "ID", "1", "startDate", "2024-03-01", "stopDate", "2024-03-31");
        assertTrue(out.contains("Credit=\"75\"") && out.contains("Balance=\"75\""), out);
    }

    @Test
    void staffIsCreatedAndListed() throws Exception {
        String out = t.run(new AdminStaffCreateExecPage(), "Title", "Mrs", "FirstName", "Ada", "LastName", "Obi", "MobileNumber", "0801",
                "LocationID", "1", "DeptID", "1", "Level", "1", "Sex", "F");
        assertEquals("Ada", t.value("select `FirstName` from `staff` where `LastName`='Obi' limit 1"), out);
        out = t.run(new StaffViewServlet(), "save", "1", "LastName", "Obi");
        assertTrue(out.contains("Ada"), out);
    }

    @Test
    void pageWithoutItsModuleIsRefused() throws Exception {
        UserSession clerk = t.user;
        String access = clerk.access;
        clerk.access = ":1:";
        clerk.accessList = new String[]{"1"};
        try {
            String out = t.run(new ExpenseRegExecServlet(), "Amount", "10", "Currency", "0", "Purpose", "no module");
            assertTrue(out.contains("privilege"), out);
            assertEquals("0", t.value("select count(*) from `expensies` where `Purpose`='no module'"));
        } finally {
            clerk.access = access;
            clerk.accessList = access.replaceAll("^:|:$", "").split(":");
        }
    }
}
