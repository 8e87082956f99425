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

        out = t.run(new ExpenseTransRevertServlet(), "ID", id, "revertjournal", "1", "save", "1");
        assertEquals("0", t.value("select count(*) from `expensies` where `ID`=" + id), out);
        assertFalse(out.contains("footertoolbar"), out); // the form's XML reply alone
    }

    @Test
    void aRevertWithoutAnIdRevertsNothing() throws Exception { // the page must not pick any editable expense and announce its revert
        t.run(new ExpenseRegExecServlet(), "CategoryID", "1", "SubCategoryID", "1", "DateTime", "2024-02-10", "Amount", "80", "Currency", "0", "FundFrom", "0", "Purpose", "Fuel");
        String out = t.run(new ExpenseTransRevertServlet(), "revertjournal", "1", "save", "1");
        assertTrue(out.contains("Status=\"0\"") && !out.contains("Reverted"), out);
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
    void aTransferToItsOwnAccountIsRefused() throws Exception {
        t.run(new BankAccountCreateServlet(), "BankName", "Own Bank", "AccNumber", "777", "AccName", "Till", "AccType", "0", "Currency", "0", "CurrentBal", "500");
        String a = t.value("select `ID` from `bankacc` where `AccNumber`='777'");
        String out = t.run(new BankTransferRegServlet(), "save", "1", "SBankAccID", a, "BankAccID", a, "Amount", "100", "RefNo", "TR-7", "DateTransfered", "2024-03-02");
        assertEquals("500.0000|0", t.value("select concat(`CurrentBal`,'|',(select count(*) from `banktransfers` where `RefNo`='TR-7')) from `bankacc` where `ID`=" + a), out);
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
        String out = t.run(new AdminStaffCreateExecPage(), "Title", "Mrs", "FirstName", "Ada", "LastName", "Obi", "MobileNumber", "0801", "EmployeeID", "E-7",
                "LocationID", "1", "DeptID", "1", "Level", "1", "Sex", "F");
        assertEquals("Ada|E-7", t.value("select concat(`FirstName`,'|',`EmployeeID`) from `staff` where `LastName`='Obi' limit 1"), out);
        out = t.run(new StaffViewServlet(), "save", "1", "LastName", "Obi");
        assertTrue(out.contains("Ada"), out);
        String id = t.value("select `ID` from `staff` where `LastName`='Obi' limit 1");
        t.run(new StaffDetailsServlet(), "ID", id, "save2", "1", "body", "%3Cb%3EVIP%3C%2Fb%3E");
        assertTrue(t.value("select `EmployeeNotes` from `staff` where `ID`=" + id).contains("<b>VIP</b>"));
        out = t.run(new AdminStaffCreateImportPage()); // its column list names the location and department columns
        assertTrue(out.contains("<td>1</td><td>" + t.user.getOfficeLocationLabel() + "</td>") && out.contains("<td>2</td><td>" + t.user.getDeptLabel() + "</td>"), out);
    }

    @Test
    void staffDetailsOpenedWithoutAStaffIdShowTheErrorAndNoStaffRecord() throws Exception {
        String page = t.run(new StaffDetailsServlet());
        assertTrue(page.contains("Staff Record not provided") && !page.contains("Employee ID:"), page);
    }

    @Test
    void staffDetailsShowTheRecordAsTyped() throws Exception { // the staff pages store the fields as typed
        t.run(new AdminStaffCreateExecPage(), "Title", "Mr", "FirstName", "Sean", "LastName", "O'Brien & Sons", "Designation", "Main & Annex <north>",
                "Address", "2 \"Bud\" Close", "LocationID", "1", "DeptID", "1", "Level", "1", "Sex", "M");
        String id = t.value("select `ID` from `staff` where `FirstName`='Sean'");
        String page = t.run(new StaffDetailsServlet(), "ID", id);
        assertTrue(page.contains(">   Main &amp; Annex &lt;north&gt; </span>") && page.contains(">  O&#39;Brien &amp; Sons  </span>")
                && page.contains(">   2 &quot;Bud&quot; Close </span>"), page);
        String picker = t.run(new AdminStaffPopupGetter(), "ID", id); // the staff picker's reply
        assertTrue(picker.contains("Designation=\"Main &amp; Annex &lt;north&gt;\"") && picker.contains("Name=\"Mr O&#39;Brien &amp; Sons Sean\""), picker);
    }

    @Test
    void aNoteShowsItsAuthorAsTyped() throws Exception { // the author's staff name, stored as typed
        t.run(new AdminStaffCreateExecPage(), "FirstName", "Femi", "LastName", "Noted", "LocationID", "1", "DeptID", "1", "Level", "1");
        String id = t.value("select `ID` from `staff` where `LastName`='Noted'");
        String lastName = t.user.lastName;
        t.user.lastName = "O'Brien & Sons \"Bud\" <north>";
        try {
            t.run(new StaffDetailsServlet(), "ID", id, "save2", "1", "body", "Paid");
        } finally {
            t.user.lastName = lastName;
        }
        String page = t.run(new StaffDetailsServlet(), "ID", id);
        assertTrue(page.contains(" O&#39;Brien &amp; Sons &quot;Bud&quot; &lt;north&gt;ID:1 Added:</span>Paid</div>"), page);
    }

    @Test
    void anImportedStaffOpensInTheEditPage() throws Exception {
        // the upload's temp table (Admin_StaffCreate_Import's first step) with only the names mapped to staff columns
        t.db.executeUpdate("create table `temp_staffimport` (`__ID` BIGINT NOT NULL AUTO_INCREMENT,`First` text,`Last` text,PRIMARY KEY (`__ID`))");
        t.db.executeUpdate("insert into `temp_staffimport` (`First`,`Last`) values ('Igor','Imported')");
        t.sessionAttrs.put("tempimporttable", "`temp_staffimport`");
        String out = t.run(new AdminStaffCreateImportPage(), "action", "2", "FirstName", "First", "LastName", "Last");
        assertTrue(out.contains("Total records of 1"), out);
        out = t.run(new StaffEditServlet(), "ID", t.value("select `ID` from `staff` where `LastName`='Imported'"));
        assertTrue(out.contains("name=\"PayrollItems[]\" value=\"1\"") && out.contains("value=\"Submit\"") && !out.contains("value=\"null\""), out);
    }

    @Test
    void anEditedBudgetKeepsItsType() throws Exception { // a company (Global) budget stays Global, a location's keeps its location
        t.run(new BudgetWriteServlet(), "SaveBudget", "1", "Currency", "0", "Description", "Whole year", "TargetIncome", "10", "TargetExpense", "0",
                "StartDate", "2024-01-01", "StopDate", "2024-12-31", "Items", "1", "ItemsData", "1\n1\n1\n10");
        t.run(new BudgetWriteServlet(), "SaveBudget", "1", "LocationID", "1", "Currency", "0", "Description", "Head office year", "TargetIncome", "10",
                "TargetExpense", "0", "StartDate", "2024-01-01", "StopDate", "2024-12-31", "Items", "1", "ItemsData", "1\n1\n1\n10");
        for (String name : new String[]{"Whole year", "Head office year"}) {
            String id = t.value("select `ID` from `company_budget` where `Description`='" + name + "'"), was = t.value("select concat(`Type`,'|',`LocationID`) from `company_budget` where `ID`=" + id);
            java.util.regex.Matcher loc = java.util.regex.Pattern.compile("name=\"LocationID\" type=\"hidden\" value=\"([^\"]*)\"").matcher(t.run(new BudgetEditServlet(), "ID", id));
            assertTrue(loc.find(), name); // the edit form sends the budget's LocationID back
            String out = t.run(new BudgetEditServlet(), "SaveBudget", "1", "BudgetID", id, "LocationID", loc.group(1), "Currency", "0", "Description", name, "TargetIncome", "20",
                    "TargetExpense", "0", "StartDate", "2024-01-01", "StopDate", "2024-12-31", "Items", "1", "ItemsData", "1\n1\n1\n20");
            assertTrue(out.contains("Status=\"1\""), out);
            assertEquals(was, t.value("select concat(`Type`,'|',`LocationID`) from `company_budget` where `ID`=" + id), name);
        }
    }

    @Test
    void aBudgetWithAnApostropheIsEdited() throws Exception {
        t.run(new BudgetWriteServlet(), "SaveBudget", "1", "Currency", "0", "Description", "Ada's year", "TargetIncome", "10", "TargetExpense", "0",
                "StartDate", "2024-01-01", "StopDate", "2024-12-31", "Items", "1", "ItemsData", "1\n1\n1\n10");
        String id = t.value("select `ID` from `company_budget` where `Description`='Ada''s year'");
        String out = t.run(new BudgetEditServlet(), "SaveBudget", "1", "BudgetID", id, "LocationID", "", "Currency", "0", "Description", "Ada's year", "TargetIncome", "20",
                "TargetExpense", "0", "StartDate", "2024-01-01", "StopDate", "2024-12-31", "Items", "1", "ItemsData", "1\n1\n1\n20");
        assertEquals("Ada's year|20.0000", t.value("select concat(`Description`,'|',`TargetIncome`) from `company_budget` where `ID`=" + id), out);
    }

    @Test
    void budgetPrintComparesTheTargetsWithTheApprovedExpenses() throws Exception {
        String out = t.run(new BudgetWriteServlet(), "SaveBudget", "1", "LocationID", "1", "Currency", "0", "Description", "Q1 plan", "TargetIncome", "1000",
                "TargetExpense", "400", "StartDate", "2023-01-01", "StopDate", "2023-03-31", "Items", "2", "ItemsData", "1\n1\n1\n1000\n0\n1\n1\n400");
        String id = t.value("select `ID` from `company_budget` where `Description`='Q1 plan'");
        assertEquals("2", t.value("select count(*) from `company_budgetitem` where `BID`=" + id), out);
        t.run(new ExpenseRegExecServlet(), "CategoryID", "1", "SubCategoryID", "1", "DateTime", "2023-02-01", "Amount", "250", "Currency", "0", "FundFrom", "0",
                "Beneficiary", "Printer", "Purpose", "Toner");
        out = t.run(new BudgetViewServlet(), "getdata", "1", "Description", "Q1", "startDate", "2023-01-01", "stopDate", "2023-03-31");
        assertTrue(out.contains("Difference=\"600\""), out);
        out = t.run(new BudgetPrinterServlet(), "ID", id);
        assertTrue(out.matches("(?s).*ACTUAL: </td>.*&#8358; 0 </td>.*&#8358; 250 </td>.*&#8358; -250</span>.*"), out);
        assertTrue(out.matches("(?s).*Expenditure Details.*Sub-Total:.*&#8358; 400 </td>.*&#8358; 250 </td>.*&#8358; 150</span>.*"), out);

        // a company budget (no office location chosen) is listed too
        t.run(new BudgetWriteServlet(), "SaveBudget", "1", "Currency", "0", "Description", "Company plan", "TargetIncome", "10", "TargetExpense", "0",
                "StartDate", "2023-01-01", "StopDate", "2023-12-31", "Items", "1", "ItemsData", "1\n1\n1\n10");
        out = t.run(new BudgetViewServlet(), "getdata", "1", "Description", "Company plan", "startDate", "2023-01-01", "stopDate", "2023-12-31");
        assertTrue(out.contains("Description=\"Company plan\"") && out.contains("LocationID=\"0\"") && out.contains("Location=\"\""), out);
        out = t.run(new BudgetViewServlet(), "getdata", "1", "Description", "plan", "startDate", "2025-01-01", "stopDate", "2025-12-31"); // the 2023 plans lie outside 2025
        assertFalse(out.contains("<Result"), out);

        out = t.run(new BudgetWriteServlet(), "SaveBudget", "1", "Description", "Empty", "Items", "", "ItemsData", "");
        assertTrue(out.contains("No items in the budget"), out);
    }

    @Test
    void fixedAssetDepreciatesByStraightLine() throws Exception {
        String bought = java.time.LocalDate.now().minusDays(365).toString();
        String out = t.run(new FixedAssetsRegisterExecPage(), "DatePurchased", bought, "Amount", "3650", "SalvageValue", "0", "UsefullLIfeSpanYears", "10",
                "ApprDepr", "-1", "Method", "0", "AssetClass", "Vehicles", "MakeModel", "Toyota Hiace", "Vendor", "Motors", "CatalogNo", "", "ManufacturerSN", "", "Remarks", "");
        assertTrue(out.contains("Status=\"1\""), out);
        String id = t.value("select `ID` from `fixedassets` where `MakeModel`='Toyota Hiace'");
        assertEquals("My Co/1/Admin/Vehic/" + id, t.value("select `CatalogNo` from `fixedassets` where `ID`=" + id));
        out = t.run(new FixedAssetsViewPage(), "getdata", "1", "save", "1", "MakeModel", "Hiace");
        assertTrue(out.contains("CurrentValue=\"&#8358;3,285\"") && out.contains("Value=\"&#8358; 3,285\" Name=\"Sum Current Value\""), out);
        out = t.run(new FixedAssetDetailsServlet(), "ID", id);
        assertTrue(out.contains("&#8358;3,285"), out);

        out = t.run(new FixedAssetsRegisterExecPage(), "DatePurchased", bought, "Amount", "", "SalvageValue", "0", "UsefullLIfeSpanYears", "10", "CatalogNo", "");
        assertTrue(out.contains("Cost not provided"), out);
    }

    @Test
    void anAssetEditedWithAnAmpersandStillListsAndTheDetailsPageNeedsItsId() throws Exception {
        t.run(new FixedAssetsRegisterExecPage(), "DatePurchased", "2024-01-10", "Amount", "900", "SalvageValue", "0", "UsefullLIfeSpanYears", "3",
                "AssetClass", "Furniture", "MakeModel", "Oak desk", "Vendor", "Ade", "CatalogNo", "OAK-1", "ManufacturerSN", "", "Remarks", "");
        String id = t.value("select `ID` from `fixedassets` where `MakeModel`='Oak desk'");
        String out = t.run(new FixedAssetEditExecServlet(), "SUID", id, "DatePurchased", "2024-01-10", "Amount", "900", "SalvageValue", "0",
                "UsefullLIfeSpanYears", "3", "AssetClass", "Furniture", "MakeModel", "Oak desk", "Vendor", "Ben & Sons", "CatalogNo", "OAK-1", "Status", "1");
        assertEquals("Ben & Sons", t.value("select `Vendor` from `fixedassets` where `ID`=" + id), out);
        out = t.run(new FixedAssetsViewPage(), "getdata", "1", "save", "1", "MakeModel", "Oak");
        assertTrue(out.contains("Vendor=\"Ben &amp; Sons\""), out);
        assertFalse(t.run(new FixedAssetDetailsServlet()).contains("Fixed Asset ID:"));
    }

    @Test
    void requisitionsAreApprovedInABatchAndTotalled() throws Exception {
        t.run(new RequisitionWriteServlet(), "save", "1", "DeadLine", "2024-04-30", "Priority", "3", "Description", "Toner", "Currency", "0", "Qty", "3", "UnitPrice", "40", "DeptID", "1");
        t.run(new RequisitionWriteServlet(), "save", "1", "DeadLine", "2024-04-30", "Priority", "3", "Description", "Chairs", "Currency", "0", "Qty", "2", "UnitPrice", "100", "DeptID", "1");
        String ids = t.value("select group_concat(`ID`) from `requisition` where `Priority`=3");
        String out = t.run(new FinRequisitionBatchUpdate(), "RequisitionIDS", ids, "Type", "1", "Comment", "ok");
        assertEquals("2", t.value("select count(*) from `requisition` where `Status`=1 and `ApprovedBy`=1 and `ID` in (" + ids + ")"), out);
        out = t.run(new RequisitionViewServlet2(), "getdata", "1", "Priority", "3", "Status", "1", "startDate", java.time.LocalDate.now().toString(),
                "stopDate", java.time.LocalDate.now().toString());
        assertTrue(out.contains("Amount=\"120\"") && out.contains("Name=\"Total\"  Currency=\"Naira \" Value=\"320\""), out);
    }

    @Test
    void withdrawalAndLodgmentMoveTheBalanceAndRevertBack() throws Exception {
        t.run(new BankAccountCreateServlet(), "BankName", "Third Bank", "AccNumber", "333", "AccName", "Sales", "AccType", "0", "Currency", "0", "CurrentBal", "1000");
        String acc = t.value("select `ID` from `bankacc` where `AccNumber`='333'");
        String today = java.time.LocalDate.now().toString();
        String out = t.run(new BankWithdrawRegServlet(), "save", "1", "DateWithDrawn", today, "BankAccID", acc, "RefNo", "CHQ-9", "Amount", "300", "Notes", "cash",
                "Beneficiary", "Petty float");
        assertEquals(700.0, Double.parseDouble(t.value("select `CurrentBal` from `bankacc` where `ID`=" + acc)), out);
        String w = t.value("select `ID` from `bankwithdraws` where `RefNo`='CHQ-9'");
        out = t.run(new BankedCashRegExec(), "DateDeposited", today, "BankAccID", acc, "RefNo", "TLR-5", "Amount", "500", "Depositor", "Ada", "Notes", "sales");
        assertEquals(1200.0, Double.parseDouble(t.value("select `CurrentBal` from `bankacc` where `ID`=" + acc)), out);
        String b = t.value("select `ID` from `bankedcash` where `RefNo`='TLR-5'");
        // the lodgment is the account's last transaction, chained to the withdrawal before it
        assertEquals(b + "|5", t.value("select concat(`BLTID`,'|',`BLTType`) from `bankacc` where `ID`=" + acc));
        assertEquals(w + "|6|1200.0000", t.value("select concat(`BLTID`,'|',`BLTType`,'|',`BCurrentBal`) from `bankedcash` where `ID`=" + b));
        out = t.run(new BankWithdrawViewServlet(), "getdata", "1", "DateObject", "-1", "RefNo", "CHQ-9");
        assertTrue(out.contains("Beneficiary=\"Petty float\"") && out.contains("Value=\"300\""), out);
        out = t.run(new BankedCashViewServlet(), "getdata", "1", "DateObject", "-1", "BankAccID", acc);
        assertTrue(out.contains("Depositor=\"Ada\" ") && out.contains("Value=\"500\""), out);

        t.run(new BankWithdrawDelServlet(), "ID", w, "reverttrans", "1");
        assertEquals(1500.0, Double.parseDouble(t.value("select `CurrentBal` from `bankacc` where `ID`=" + acc)));
        out = t.run(new BankedCashDelServlet(), "ID", b, "reverttrans", "1", "save", "1");
        assertFalse(out.contains("footertoolbar"), out);
        assertEquals("1000.0000|0", t.value("select concat(`CurrentBal`,'|',`BLTID`) from `bankacc` where `ID`=" + acc));
    }

    @Test
    void revertsWithoutAnIdChangeNothing() throws Exception {
        t.run(new BankAccountCreateServlet(), "BankName", "Eighth Bank", "AccNumber", "888", "AccName", "Ops", "AccType", "0", "Currency", "0", "CurrentBal", "1000");
        t.run(new BankAccountCreateServlet(), "BankName", "Ninth Bank", "AccNumber", "999", "AccName", "Reserve", "AccType", "0", "Currency", "0", "CurrentBal", "0");
        String a = t.value("select `ID` from `bankacc` where `AccNumber`='888'"), b = t.value("select `ID` from `bankacc` where `AccNumber`='999'");
        String today = java.time.LocalDate.now().toString();
        t.run(new BankWithdrawRegServlet(), "save", "1", "DateWithDrawn", today, "BankAccID", a, "RefNo", "W-8", "Amount", "100", "Notes", "cash", "Beneficiary", "Float");
        t.run(new BankedCashRegExec(), "DateDeposited", today, "BankAccID", a, "RefNo", "L-8", "Amount", "50", "Depositor", "Ada", "Notes", "sales");
        t.run(new BankTransferRegServlet(), "save", "1", "SBankAccID", a, "BankAccID", b, "Amount", "200", "RefNo", "T-8", "DateTransfered", today);
        String state = "select concat(group_concat(`CurrentBal` order by `ID`),'|',(select count(*) from `banktransfers`)) from `bankacc`", was = t.value(state);
        t.run(new BankWithdrawDelServlet(), "reverttrans", "1");
        t.run(new BankedCashDelServlet(), "reverttrans", "1", "save", "1");
        t.run(new BankTransferDeleteServlet(), "reverttrans", "1");
        assertEquals(was, t.value(state));
    }

    @Test
    void aWithdrawalEditSentTwiceMovesTheBalanceOnce() throws Exception {
        t.run(new BankAccountCreateServlet(), "BankName", "Tenth Bank", "AccNumber", "1010", "AccName", "Sales", "AccType", "0", "Currency", "0", "CurrentBal", "1000");
        String acc = t.value("select `ID` from `bankacc` where `AccNumber`='1010'");
        String today = java.time.LocalDate.now().toString();
        t.run(new BankWithdrawRegServlet(), "save", "1", "DateWithDrawn", today, "BankAccID", acc, "RefNo", "W-10", "Amount", "300", "Notes", "cash", "Beneficiary", "Float");
        String w = t.value("select `ID` from `bankwithdraws` where `RefNo`='W-10'");
        for (int i = 0; i < 2; i++) { // the edit form (old amount 300) sent again
            t.run(new BankWithdrawEditServlet(), "save", "1", "BID", w, "DateWithDrawn", today, "BankAccID", acc, "RefNo", "W-10", "Amount", "400", "AmountOld", "300",
                    "BankCurrency", "0", "Notes", "cash", "Beneficiary", "Float");
        }
        assertEquals("600.0000|400.0000", t.value("select concat(`CurrentBal`,'|',(select `Amount` from `bankwithdraws` where `ID`=" + w + ")) from `bankacc` where `ID`=" + acc));
    }

    @Test
    void aLodgmentEditedTwiceFromOneFormMovesTheBalanceByTheStoredAmount() throws Exception { // the form's AmountOld is stale on the second submit
        t.run(new BankAccountCreateServlet(), "BankName", "Sixth Bank", "AccNumber", "666", "AccName", "Till", "AccType", "0", "Currency", "0", "CurrentBal", "1000");
        String acc = t.value("select `ID` from `bankacc` where `AccNumber`='666'"), today = java.time.LocalDate.now().toString();
        t.run(new BankedCashRegExec(), "DateDeposited", today, "BankAccID", acc, "RefNo", "TLR-6", "Amount", "500", "Depositor", "Ada", "Notes", "sales");
        String b = t.value("select `ID` from `bankedcash` where `RefNo`='TLR-6'");
        for (String amount : new String[]{"600", "700"}) {
            t.run(new BankedCashEditExec(), "BID", b, "DateDeposited", today, "DateDepositedOld", today, "BankAccID", acc, "RefNo", "TLR-6", "Amount", amount,
                    "AmountOld", "500", "Depositor", "Ada", "Notes", "sales", "BankCurrency", "0");
        }
        assertEquals("1700.0000|700.0000|1700.0000", t.value("select concat(`bankacc`.`CurrentBal`,'|',`Amount`,'|',`BCurrentBal`) from `bankacc`,`bankedcash` where `bankacc`.`ID`=" + acc + " and `bankedcash`.`ID`=" + b));
    }

    /** User 2, staff Sean "Bud" O'Brien & Sons (the staff form stores names as typed), with the administrator's rights; made once. */
    static UserSession clerk() throws Exception {
        if (t.value("select `UID` from `users` where `UID`=2") == null) {
            t.run(new AdminStaffCreateExecPage(), "FirstName", "Sean \"Bud\"", "LastName", "O'Brien & Sons", "LocationID", "1", "DeptID", "1", "Level", "1");
            t.db.executeUpdate("INSERT INTO `users` (`UID`,`Password`,`StaffID`,`Access`,`Enabled`) SELECT 2,sha1('x'),(SELECT max(`ID`) FROM `staff` WHERE `LastName`='O''Brien & Sons'),`Access`,1 FROM `users` WHERE `UID`=1");
            t.db.executeUpdate("INSERT INTO `users_cust` (`ID`) VALUES (2)");
        }
        return t.login(2);
    }

    static org.w3c.dom.Element firstRow(String xml) throws Exception {
        return (org.w3c.dom.Element) javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new org.xml.sax.InputSource(new java.io.StringReader(xml.trim()))).getElementsByTagName("Result").item(0);
    }

    @Test
    void transfersLodgmentsAndWithdrawalsOfStaffNamedWithQuotesAreListed() throws Exception {
        UserSession admin = t.user;
        try {
            t.user = clerk();
            t.run(new BankAccountCreateServlet(), "BankName", "Twelfth Bank", "AccNumber", "1212", "AccName", "Ops", "AccType", "0", "Currency", "0", "CurrentBal", "1000");
            t.run(new BankAccountCreateServlet(), "BankName", "Thirteenth Bank", "AccNumber", "1313", "AccName", "Reserve", "AccType", "0", "Currency", "0", "CurrentBal", "0");
            String a = t.value("select `ID` from `bankacc` where `AccNumber`='1212'"), b = t.value("select `ID` from `bankacc` where `AccNumber`='1313'");
            String today = java.time.LocalDate.now().toString(), by = "2 : Sean \"Bud\""; // the lists name the staff by his first name
            t.run(new BankTransferRegServlet(), "save", "1", "SBankAccID", a, "BankAccID", b, "Amount", "100", "RefNo", "T-12", "DateTransfered", today, "BankCurrency", "0");
            t.run(new BankedCashRegExec(), "DateDeposited", today, "BankAccID", a, "RefNo", "L-12", "Amount", "50", "Depositor", "Ada", "Notes", "sales");
            t.run(new BankWithdrawRegServlet(), "save", "1", "DateWithDrawn", today, "BankAccID", a, "RefNo", "W-12", "Amount", "30", "Notes", "cash", "Beneficiary", "Float");
            String out = t.run(new BankTransferViewServlet(), "getdata", "1", "RefNo", "T-12", "DateObject", "-1");
            assertEquals(by, firstRow(out).getAttribute("UserID"), out);
            out = t.run(new BankedCashViewServlet(), "getdata", "1", "RefNo", "L-12", "DateObject", "-1");
            assertEquals(by, firstRow(out).getAttribute("UserID"), out);
            out = t.run(new BankWithdrawViewServlet(), "getdata", "1", "RefNo", "W-12", "DateObject", "-1");
            assertEquals(by, firstRow(out).getAttribute("UserID"), out);
        } finally {
            t.user = admin;
            t.login(1);
        }
    }

    @Test
    void aLodgmentIsEditedOnlyByItsRegistrarWithinTheEditTimeLimit() throws Exception { // as the edit form allows
        t.run(new BankAccountCreateServlet(), "BankName", "Fourteenth Bank", "AccNumber", "1414", "AccName", "Till", "AccType", "0", "Currency", "0", "CurrentBal", "1000");
        String acc = t.value("select `ID` from `bankacc` where `AccNumber`='1414'"), today = java.time.LocalDate.now().toString();
        t.run(new BankedCashRegExec(), "DateDeposited", today, "BankAccID", acc, "RefNo", "TLR-14", "Amount", "500", "Depositor", "Ada O'Brien", "Notes", "sales");
        assertEquals("Ada O'Brien", t.value("select `Depositor` from `bankedcash` where `RefNo`='TLR-14'")); // stored as typed, no backslash
        String b = t.value("select `ID` from `bankedcash` where `RefNo`='TLR-14'"), state = "select concat(`CurrentBal`,'|',(select `Amount` from `bankedcash` where `ID`=" + b + ")) from `bankacc` where `ID`=" + acc;
        String[] edit = {"BID", b, "DateDeposited", today, "DateDepositedOld", today, "BankAccID", acc, "RefNo", "TLR-14", "Amount", "900", "AmountOld", "500",
                "Depositor", "Ada", "Notes", "sales", "BankCurrency", "0"};
        UserSession admin = t.user;
        try {
            t.user = clerk(); // another user with the same finance rights
            String out = t.run(new BankedCashEditExec(), edit);
            assertTrue(out.contains("that registered it"), out);
            assertEquals("1500.0000|500.0000", t.value(state), out);
        } finally {
            t.user = admin;
            t.login(1);
        }
        t.db.executeUpdate("update `bankedcash` set `DateTime`=`DateTime` - interval 10 day where `ID`=" + b); // past the 3 days' limit
        String out = t.run(new BankedCashEditExec(), edit);
        assertTrue(out.contains("that registered it"), out);
        assertEquals("1500.0000|500.0000", t.value(state), out);
    }

    @Test
    void bankAccountDetailsNeedTheBankAccountModule() throws Exception {
        t.run(new BankAccountCreateServlet(), "BankName", "Fifteenth Bank", "AccNumber", "1515", "AccName", "Payroll", "AccType", "0", "Currency", "0", "CurrentBal", "0");
        String acc = t.value("select `ID` from `bankacc` where `AccNumber`='1515'");
        UserSession clerk = t.user;
        String access = clerk.access;
        try {
            clerk.access = ":1:7:"; // Bank Acc View opens the details from its list
            clerk.accessList = new String[]{"1", "7"};
            String out = t.run(new BankAccountDetailsServlet(), "ID", acc);
            assertTrue(out.contains("Fifteenth Bank"), out);
            clerk.access = ":1:";
            clerk.accessList = new String[]{"1"};
            out = t.run(new BankAccountDetailsServlet(), "ID", acc);
            assertTrue(out.contains("privilege") && !out.contains("Fifteenth Bank"), out);
        } finally {
            clerk.access = access;
            clerk.accessList = access.replaceAll("^:|:$", "").split(":");
        }
    }

    @Test
    void bankStatementRunsTheBalanceThroughAWithdrawalAndATransferOut() throws Exception {
        assertTrue(t.run(new IndexServlet(), "__ui", "1").contains("MenuURL.push('Fin_BankAccCreate?__ui=1')")); // the menu opens the form
        assertTrue(t.run(new BankAccountCreatePage()).contains("action=\"Fin_BankAccCreateexec.jsp\""));
        t.run(new BankAccountCreateServlet(), "BankName", "Fourth Bank", "AccNumber", "444", "AccName", "Ops", "AccType", "Current", "Currency", "0", "CurrentBal", "1000");
        t.run(new BankAccountCreateServlet(), "BankName", "Fifth Bank", "AccNumber", "555", "AccName", "Reserve", "AccType", "Savings", "Currency", "0", "CurrentBal", "0");
        String a = t.value("select `ID` from `bankacc` where `AccNumber`='444'");
        String b = t.value("select `ID` from `bankacc` where `AccNumber`='555'");
        assertEquals("Current", t.value("select `AccType` from `bankacc` where `ID`=" + a));
        String today = java.time.LocalDate.now().toString();
        t.run(new BankWithdrawRegServlet(), "save", "1", "DateWithDrawn", today, "BankAccID", a, "RefNo", "W-4", "Amount", "100", "Notes", "rent", "Beneficiary", "Landlord");
        Thread.sleep(1100); // the statement orders by time of day
        t.run(new BankTransferRegServlet(), "save", "1", "SBankAccID", a, "BankAccID", b, "Amount", "200", "RefNo", "T-4", "DateTransfered", today, "BankCurrency", "0", "Notes", "move");
        String out = t.run(new BankStatementServlet(), "save", "1", "BankAccID", a, "startDate", today, "stopDate", today);
        assertTrue(out.matches("(?s).*Balance=\"1,000\".*Withdrawal.*Balance=\"900\".*Transfer OUT.*Balance=\"700\".*BalanceC_O=\"700\".*"), out);
    }

    @Test
    void bankStatementBringsAnOverdrawnBalanceForward() throws Exception {
        t.run(new BankAccountCreateServlet(), "BankName", "Eleventh Bank", "AccNumber", "1111", "AccName", "Ops", "AccType", "0", "Currency", "0", "CurrentBal", "100");
        String a = t.value("select `ID` from `bankacc` where `AccNumber`='1111'");
        String today = java.time.LocalDate.now().toString();
        t.run(new BankWithdrawRegServlet(), "save", "1", "DateWithDrawn", today, "BankAccID", a, "RefNo", "OD-1", "Amount", "300", "Notes", "rent", "Beneficiary", "Landlord");
        t.db.executeUpdate("update `bankwithdraws` set `DateTime`=`DateTime` - interval 1 day where `RefNo`='OD-1'"); // registered yesterday
        t.run(new BankWithdrawRegServlet(), "save", "1", "DateWithDrawn", today, "BankAccID", a, "RefNo", "OD-2", "Amount", "50", "Notes", "fuel", "Beneficiary", "Station");
        String out = t.run(new BankStatementServlet(), "save", "1", "BankAccID", a, "startDate", today, "stopDate", today);
        assertTrue(out.matches("(?s).*Opening Balance.*Balance=\"-200\".*Balance=\"-250\".*"), out);
    }

    @Test
    void searchFormsWriteTheDateRangeTheirListingsRead() throws Exception {
        for (BaseServlet page : new BaseServlet[]{new BankStatementServlet2(), new BankTransferViewServlet(), new BankedCashViewServlet(), new PettyCashViewEntriesServlet(),
                new BudgetWriteServlet(), new AchievementViewServlet(), new FinPayRollViewScheduleItemsServlet(), new FinPayRollViewSchedulesServlet(), new PayrollViewSchedulesSheet()}) {
            String out = t.run(page);
            assertTrue(out.contains("name=\"startDate\"") && out.contains("name=\"stopDate\""), page.getClass().getSimpleName());
        }
        String out = t.run(new ExpenseRegFormServlet()); // one date input, its error message as such
        assertTrue(out.contains("errmsg=\"Select the date of expenditure\" name=\"DateTime\""), out);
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

    @Test
    void staffOfMainAndAnnexIsListedAndKeepsHisEmploymentDate() throws Exception {
        t.run(new AdminStaffCreateExecPage(), "FirstName", "Kemi", "LastName", "O'Brien", "Designation", "Main & Annex", "LocationID", "1", "DeptID", "1", "Level", "1");
        String out = t.run(new StaffViewServlet(), "save", "1", "FirstName", "Kemi");
        assertTrue(out.contains("Designation=\"Main &amp; Annex\"") && out.contains("LastName=\"O&#39;Brien\""), out);
        String id = t.value("select `ID` from `staff` where `FirstName`='Kemi'");
        t.db.executeUpdate("update `staff` set `DateEmployed`='2020-03-04' where `ID`=" + id);
        out = t.run(new StaffEditServlet(), "ID", id);
        assertTrue(out.contains("name=\"DateEmployed\" value=\"2020-03-04") && out.contains("value=\"Main &amp; Annex\""), out);
    }
}
