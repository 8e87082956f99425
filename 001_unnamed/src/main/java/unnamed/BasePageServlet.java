/*
 * Builds one payslip as an HTML fragment for a single payroll schedule row. It reads the schedule
 * with its derived period and net pay, then the staff member's name and bank details, then two
 * lists of scheduled items: earnings on the left and deductions on the right, each closed by a
 * total taken from the schedule row. The schedule result set stays open until the end because the
 * gross, deduction and net figures are read from it after the item queries. Any exception stops
 * the build, and the HTML appended so far is returned.
 */
package unnamed;

public class BasePageServlet extends BaseServlet {

    public String buildPayslip(DatabaseConnection adb, UserSession asession, String aschedulesid) {
        StringBuilder sb = new StringBuilder();
        QueryResult rsschedule = null;
        QueryResult rsstaff = null;
        QueryResult rsitems = null;

        try {

            sb.append("<hr/>");
            // The id text is trimmed and parsed before any query runs; a non-numeric value throws
            // here, so the result is just the leading rule.
            long scheduleid = Long.parseLong(aschedulesid.trim());
            // NetPay is worked out in SQL, e.g. GrossPay 1000 and TotalDeductions 150 give NetPay
            // 850. Month, Year and Date are split from DateTime for the period cell.
            rsschedule = adb.executeQuery("select *,Date(`DateTime`) as `Date`,MONTHNAME(`DateTime`) as `Month`,YEAR(`DateTime`) as `Year`, `GrossPay`-`TotalDeductions` as `NetPay` from `payrollschedules` where `ID` = '" + (scheduleid) + "'");

            rsschedule.next();
            int staffid = rsschedule.getInt("StaffID");
            // FullName joins Title, an optional FirstName and LastName; IFNULL drops a missing
            // first name together with the space before it.
            rsstaff = adb.executeQuery("select `BankName` ,`BankAccount` , concat(`staff`.`Title`,IFNULL(concat(' ',`staff`.`FirstName`),''),' ',`staff`.`LastName`  ) as `FullName` from `staff` where `ID`=" + (staffid));
            rsstaff.next();

            String fullname = rsstaff.getString("FullName");
            String bankname = rsstaff.getString("BankName");
            String bankaccount = rsstaff.getString("BankAccount");
            // The staff values are copied into locals so this result set can be closed before the
            // item queries.
            rsstaff.close();

            sb.append("<h2>" + (asession.getDisplayCompanyName()) + "</h2>");

            sb.append("<table><tr><td>Period</td><td class=\"b\">" + (rsschedule.getString("Month")) + " " + (rsschedule.getString("Year")) + "(" + (rsschedule.getString("Date")) + ")" + "</td>" + "<td>" + (asession.getStaffLabel()) + " Name:</td><td>" + (fullname) + "</td></tr>" + "<tr><td>" + (asession.getStaffLabel()) + " ID:</td><td>" + (staffid) + "</td>" + "<td>Bank Account:</td><td>" + (bankaccount) + " " + (bankname) + "</td></tr>" + "</table>" + "<table>" + "<tr>" + "<td>" + "<table>");


            // Type 1 rows fill the earnings column, in ItemID order. MainAmount is Qty times
            // Amount, e.g. Qty 2 at 50 gives 100.
            rsitems = adb.executeQuery("select `payrollscheduleditems`.`Mode`,`payrollscheduleditems`.`Percent`,`payrollscheduleditems`.`Qty`*`payrollscheduleditems`.`Amount` as `MainAmount` ,`payrollitems`.`Name` from `payrollscheduleditems`,`payrollitems` where `payrollscheduleditems`.`Type`=1  and `payrollscheduleditems`.`ItemID`=`payrollitems`.`ID`  and `payrollscheduleditems`.`ScheduleID`=" + (scheduleid) + " order by `payrollscheduleditems`.`ItemID` asc");
            while (rsitems.next()) {
                // Rows with Mode 1 also show their percent in brackets after the item name.
                sb.append("<tr><td>" + (rsitems.getString("Name")) + (((rsitems.getInt("Mode") == 1) ? " (" + (formatDoubleWithDigits(rsitems.getFloat("Percent"), 2)) + "%)" : "") + ":</td><td>" + (asession.getCurrencyHtmlEntity()) + " " + (formatDoubleWithDigits(rsitems.getDouble("MainAmount"), 2))) + "</td></tr>");
            }
            rsitems.close();
            // The gross total is read from the schedule row, not summed from the rows above.
            sb.append("<tr><td class=\"b\">GROSS PAY:</td><td class=\"b\">" + (asession.getCurrencyHtmlEntity()) + " " + (formatDoubleWithDigits(rsschedule.getDouble("GrossPay"), 2)) + "</td></tr>"); //GROSS PAY

            sb.append("</table></td><td><table>");

            // This is the same query as the earnings list but with Type -1, and it fills the
            // deductions column.
            rsitems = adb.executeQuery("select `payrollscheduleditems`.`Mode`,`payrollscheduleditems`.`Percent`,`payrollscheduleditems`.`Qty`*`payrollscheduleditems`.`Amount` as `MainAmount` ,`payrollitems`.`Name` from `payrollscheduleditems`,`payrollitems` where `payrollscheduleditems`.`Type`=-1  and `payrollscheduleditems`.`ItemID`=`payrollitems`.`ID`  and `payrollscheduleditems`.`ScheduleID`=" + (scheduleid) + " order by `payrollscheduleditems`.`ItemID` asc");
            while (rsitems.next()) {
                sb.append("<tr><td>" + (rsitems.getString("Name")) + (((rsitems.getInt("Mode") == 1) ? " (" + (formatDoubleWithDigits(rsitems.getFloat("Percent"), 2)) + "%)" : "") + ":</td><td>" + (asession.getCurrencyHtmlEntity()) + " " + (formatDoubleWithDigits(rsitems.getDouble("MainAmount"), 2))) + "</td></tr>");

            }
            rsitems.close();
            sb.append("<tr><td class=\"b\" >TOTAL DEDUCTIONS:</td><td class=\"b\">" + (asession.getCurrencyHtmlEntity()) + " " + (formatDoubleWithDigits(rsschedule.getDouble("TotalDeductions"), 2)) + "</td></tr>"); // TOTAL DEDUCTIONS:
            // These closing tags end the outer two-column table before the net pay heading.
            sb.append("</table></td></tr></table><h3>NET PAY: " + (asession.getCurrencyHtmlEntity()) + " " + (formatDoubleValue(rsschedule.getDouble("NetPay"))) + "</h3>");// NET PAY:

            sb.append("<hr/><br/>");

            rsschedule.close();

        } catch (Exception e) {
        } finally {
            // All three handles go through closeResultSet here, including those already closed in
            // the try, so a failure part-way through still reaches them.
            closeResultSet(rsschedule);
            closeResultSet(rsstaff);
            closeResultSet(rsitems);
        }

        return sb.toString();

    }
}
