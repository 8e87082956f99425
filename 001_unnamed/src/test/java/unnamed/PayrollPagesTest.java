package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Payroll items, schedules, slips and sheets; user sales targets; achievements, through the pages' own process(). */
class PayrollPagesTest {

    static PageTestSupport t;

    @BeforeAll
    static void company() throws Exception {
        t = new PageTestSupport("fin2_t_payroll");
    }

    @Test
    void payrollRunTotalsTheStaffItemsIntoSlipAndSheet() throws Exception {
        t.run(new PayRollManageItemsServlet(), "Addpayrollitem", "1", "Type", "1", "Mode", "1", "Percent", "10", "Name", "Housing", "Description", "");
        t.run(new PayRollManageItemsServlet(), "Addpayrollitem", "1", "Type", "-1", "Mode", "0", "Amount", "50", "Name", "Tax", "Description", "");
        t.run(new PayRollManageItemsServlet(), "Addpayrollitem", "1", "Type", "1", "Mode", "0", "Amount", "0", "Name", "Bonus", "Description", "");
        String bonus = t.value("select `ID` from `payrollitems` where `Name`='Bonus'");
        String items = t.value("select group_concat(`ID` order by `ID`) from `payrollitems` where `Name` in ('Basic Salary','Housing','Tax')");
        // the level's items (PayrollMode 0): basic salary, 10% housing, 50 tax
        t.db.executeUpdate("update `level` set `PayrollItems`='" + items + "',`PayrollValues`='0,10,50' where `ID`=1");
        t.db.executeUpdate("update `staff` set `BasicSalary`=1000 where `ID`=1");

        String out = t.run(new PayRollAddScheduleItemServlet(), "save", "1", "StaffID", "1", "ItemID", bonus, "Amount", "200", "Qty", "1", "Remark", "March", "TransDate", "2024-03-20 09:00:00");
        assertTrue(out.contains("Status=\"1\""), out);
        // an item entered by hand is edited and deleted from its edit page's link
        t.run(new PayRollAddScheduleItemServlet(), "save", "1", "StaffID", "1", "ItemID", bonus, "Amount", "5", "Qty", "1", "Remark", "Dropped", "TransDate", "2024-03-20 09:00:00");
        String drop = t.value("select `ID` from `payrollscheduleditems` where `Remark`='Dropped'");
        out = t.run(new PayRollEditScheduleItemServlet(), "ID", drop);
        assertTrue(out.contains("value=\"2024-03-20 09:00 AM\"") && out.contains("Fin_PayRollDelScheduleItem.jsp?ID=" + drop), out);
        t.run(new PayRollDelScheduleItemServlet(), "ID", drop, "deleteitem", "1");
        assertEquals("0", t.value("select count(*) from `payrollscheduleditems` where `ID`=" + drop));
        out = t.run(new PayRollAddScheduleItemServlet(), "save", "1", "StaffID", "0", "ItemID", bonus, "Amount", "200");
        assertTrue(out.contains("Staff was not specified"), out);

        out = t.run(new PayRollExecuteServlet(), "executepayroll", "1", "TransDate", "2024-03-31 10:00:00");
        assertTrue(out.contains("Completed  Successfully"), out);
        String id = t.value("select `ID` from `payrollschedules` where `StaffID`=1");
        assertEquals("1300.0000|50.0000", t.value("select concat(`GrossPay`,'|',`TotalDeductions`) from `payrollschedules` where `ID`=" + id));
        assertEquals("4", t.value("select count(*) from `payrollscheduleditems` where `Status`=1 and `ScheduleID`=" + id));

        out = t.run(new PayRollPrintSlipServlet(), "ID", id);
        assertTrue(out.contains("Housing (10%):</td><td>&#8358; 100") && out.contains("NET PAY: &#8358; 1,250"), out);
        out = t.run(new PayrollViewSchedulesSheet(), "getdata", "1", "startDate", "2024-03-01", "stopDate", "2024-04-01");
        assertTrue(out.contains("Name=\"Sum Bonus\" Value=\"200\"") && out.contains("Name=\"Sum NetPay\" Value=\"1,250\""), out);
        String html = XsltViewTest.transform("Fin_PayRollViewSchedulesSheet.xsl", out); // a column per item
        assertTrue(html.contains("<th>Bonus</th>") && html.contains(" 200</td>"), html);
    }

    @Test
    void schedulesListAStaffWhoseBankHasAnAmpersand() throws Exception { // the staff page stores the bank name as typed
        t.run(new AdminStaffCreateExecPage(), "Title", "Mr", "FirstName", "Musa", "LastName", "Bello", "MobileNumber", "0802", "EmployeeID", "E-9",
                "LocationID", "1", "DeptID", "1", "Level", "1", "Sex", "M", "BankName", "Union & Trust");
        String staff = t.value("select `ID` from `staff` where `LastName`='Bello'");
        t.db.executeUpdate("update `staff` set `Status`=0 where `LastName`='Bello'"); // (and its demo copy) left out of the other tests' payroll runs
        t.db.executeUpdate("INSERT INTO `payrollschedules` (`DateTime`,`DateTime_`,`GrossPay`,`StaffID`,`UserID`) VALUES ('2024-05-31','10:00:00',900," + staff + ",1)");
        String out = t.run(new FinPayRollViewSchedulesServlet(), "getdata", "1", "startDate", "2024-05-01", "stopDate", "2024-05-31", "StaffID", staff);
        assertTrue(XsltViewTest.transform("Fin_PayRollViewSchedules.xsl", out).contains("<td>Union &amp; Trust</td>"), out);
    }

    @Test
    void aPayrollItemIsSavedWithTheQuantityItsFormShows() throws Exception {
        t.run(new PayRollManageItemsServlet(), "Addpayrollitem", "1", "Type", "1", "Mode", "0", "Amount", "30", "Name", "Transport", "Description", "");
        String id = t.value("select `ID` from `payrollitems` where `Name`='Transport'");
        String qty = t.value("select `Qty` from `payrollitems` where `ID`=" + id); // the edit form's Qty field holds the stored value
        String out = t.run(new PayRollManageItemsServlet(), "updatepayrollitem", "1", "MID", id, "Type", "1", "Mode", "0", "Amount", "40", "Percent", "0",
                "Qty", qty, "Name", "Transport", "Description", "");
        assertEquals("40.0000", t.value("select `Amount` from `payrollitems` where `ID`=" + id), out);
    }

    @Test
    void anItemsCentsAndAnEditedScheduledItemsTimeAreKept() throws Exception {
        t.run(new PayRollManageItemsServlet(), "Addpayrollitem", "1", "Type", "1", "Mode", "0", "Amount", "0.5", "Name", "Meal", "Description", "");
        String item = t.value("select `ID` from `payrollitems` where `Name`='Meal'");
        assertTrue(t.run(new PayRollManageItemsServlet()).contains("<td>0.5</td>"));
        t.run(new PayRollAddScheduleItemServlet(), "save", "1", "StaffID", "1", "ItemID", item, "Qty", "1", "Remark", "Lunch", "TransDate", "2024-06-03 09:00:00");
        String id = t.value("select `ID` from `payrollscheduleditems` where `Remark`='Lunch'");
        t.run(new PayRollEditScheduleItemServlet(), "save", "1", "ID", id, "StaffID", "1", "ItemID", item, "Qty", "1", "Remark", "Lunch", "TransDate", "2024-06-04 15:30:00");
        assertEquals("2024-06-04 15:30:00", t.value("select concat(`Date`,' ',`Date_`) from `payrollscheduleditems` where `ID`=" + id));
    }

    @Test
    void aScheduledItemsRemarkKeepsItsApostrophe() throws Exception {
        t.run(new PayRollManageItemsServlet(), "Addpayrollitem", "1", "Type", "1", "Mode", "0", "Amount", "0", "Name", "Overtime", "Description", "");
        String item = t.value("select `ID` from `payrollitems` where `Name`='Overtime'");
        t.run(new PayRollAddScheduleItemServlet(), "save", "1", "StaffID", "1", "ItemID", item, "Amount", "20", "Qty", "1", "Remark", "Covered O'Brien's shift",
                "TransDate", "2024-07-01 09:00:00");
        String id = t.value("select `ID` from `payrollscheduleditems` where `ItemID`=" + item);
        assertEquals("Covered O'Brien's shift", t.value("select `Remark` from `payrollscheduleditems` where `ID`=" + id));
        t.run(new PayRollEditScheduleItemServlet(), "save", "1", "ID", id, "StaffID", "1", "ItemID", item, "Amount", "25", "Qty", "1", "Remark", "Covered O'Brien's shift",
                "TransDate", "2024-07-01 09:00:00");
        assertEquals("Covered O'Brien's shift|25.0000", t.value("select concat(`Remark`,'|',`Amount`) from `payrollscheduleditems` where `ID`=" + id));
    }

    @Test
    void payrollRunPassesOverALevelWithoutItems() throws Exception {
        t.db.executeUpdate("INSERT INTO `level` (`ID`,`Description`,`PayrollItems`,`PayrollValues`) VALUES (7,'Casual','','')");
        t.db.executeUpdate("INSERT INTO `staff` (`ID`,`FirstName`,`LastName`,`Level`,`BasicSalary`,`Status`,`PayrollItems`,`PayrollValues`) VALUES (7,'Ada','Obi',7,500,1,'','')");
        String out = t.run(new PayRollExecuteServlet(), "executepayroll", "1", "TransDate", "2024-04-30 10:00:00");
        assertTrue(out.contains("Completed  Successfully") || out.contains("No payroll schedules was created"), out);
        assertNull(t.value("select `ID` from `payrollschedules` where `StaffID`=7"));
    }

    @Test
    void userTargetIsComparedWithTheMonthsReceipts() throws Exception {
        t.run(new TargetUserManage(), "AddTarget", "1", "MID", "1", "Monthly", "28000");
        assertEquals("1000,7000,28000", t.value("select `SalesTargets` from `users` where `UID`=1"));
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        t.db.executeUpdate("INSERT INTO `receipts` (`ID`,`Amount`,`Currency`,`ToGCRate`,`UserID`,`LocationID`,`DateTime`) VALUES (1,14000,0,1,1,1,'" + first + "')");
        String out = t.run(new TargetUserView(), "getdata", "1", "Year", first.getYear() + "", "Month", String.format("%02d", first.getMonthValue()), "CompareBy", "2", "UserID", "1");
        // monthly achieved, percent, balance to go
        assertTrue(out.contains("<td class='red'>14,000</td>\n<td>50</td>\n<td>14,000</td>"), out);
    }

    @Test
    void achievementIsRegisteredAndListed() throws Exception {
        String out = t.run(new AchievementRegServlet(), "save", "1", "Date", "2024-03-05", "Achievements", "Closed 3 deals", "Challenges", "Traffic", "ProposedSolutions", "Leave early");
        assertTrue(out.contains("Status=\"1\""), out);
        out = t.run(new AchievementViewServlet(), "getdata", "1", "save", "1", "Achievements", "deals", "startDate", "2024-03-01", "stopDate", "2024-03-31");
        assertTrue(out.contains("Achievements=\"Closed 3 deals\""), out);
        out = t.run(new AchievementRegServlet(), "save", "1", "Date", "2024-03-05", "Achievements", "");
        assertTrue(out.contains("No Achievements Specified"), out);
    }

    @Test
    void userTargetCountsTodaysReceiptsByTheirDateWritten() throws Exception {
        t.run(new TargetUserManage(), "AddTarget", "1", "MID", "1", "Monthly", "28000");
        LocalDate today = LocalDate.now();
        t.db.executeUpdate("INSERT INTO `receipts` (`ID`,`Amount`,`Currency`,`ToGCRate`,`UserID`,`LocationID`,`DateTime`,`DateTimeWritten`) VALUES (2,7000,0,1,1,1,'2000-01-01','" + today + " 12:00:00')");
        try {
            String out = t.run(new TargetUserView(), "getdata", "1", "Year", today.getYear() + "", "Month", String.format("%02d", today.getMonthValue()), "CompareBy", "2", "UserID", "1", "DateObject", "DateTimeWritten");
            // monthly achieved and percent, and today's cell
            assertTrue(out.contains("<td class='red'>7,000</td>\n<td>25</td>") && out.contains("<td class='green'>7,000</td>"), out);
        } finally {
            t.db.executeUpdate("DELETE FROM `receipts` WHERE `ID`=2");
        }
    }
}
