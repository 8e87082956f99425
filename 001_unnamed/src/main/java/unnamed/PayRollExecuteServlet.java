/*
 * Builds payroll schedules for all staff rows with Status 1 when the form posts executepayroll,
 * and otherwise renders that form. For each staff member it reads item IDs and values from the
 * staff's level row or from the staff row itself, depending on the PayrollMode setting. It inserts
 * one pending scheduled item for each positive amount. It then totals every pending item dated up
 * to the run date into a new payrollschedules row, and links those items to it. New schedule IDs
 * can also be gathered into a single payslip file under tmp, and any failure ends up as the
 * session error message.
 */
package unnamed;

import java.io.File;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_PayRollExecute", urlPatterns = {"/Fin_PayRollExecute", "/Fin_PayRollExecute.jsp", "/Fin_PayRollExecute.php"})
public class PayRollExecuteServlet extends BasePageServlet {
    @Override
    public void renderPage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
String query = "";
                String pfx = prefix(request);

                PrintWriter out = response.getWriter();
                writeHeader(request, response);
                setOutputMode(request, 0);
                initPage(request, response, session, db);
                checkAccess(request, response, session, db, "505", true);
                writePageStart(request, response, session, db);
                write(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span> Prepare/Execute Payroll Schedules For All " + session.getStaffLabel() + "</h1>\n");

                if (hasValue(getParam(request, "executepayroll"))) {
                    try {
                        // TransDate1 is spliced into SQL as an expression rather than a quoted
                        // value. By default it is the database's NOW(). A supplied TransDate
                        // becomes a TimeStamp(...) call around the literal from toDateLiteral, and
                        // that same expression dates the inserted items, filters pending items and
                        // dates the schedule.
                        String TransDate1 = "NOW()";


                        if (hasValue(getParam(request, "TransDate")) && isValidString(getParam(request, "TransDate"))) {
                            TransDate1 = " TimeStamp(" + toDateLiteral(readRawParam(request, "TransDate")) + ") ";
                        }

                        // The checkbox posts 1 only when ticked. Any other value skips both
                        // collecting schedule IDs and building the payslip file.
                        int PreparePrintPaySlips = readIntOrDefault(request, "PreparePrintPaySlip");
                        // Each new schedule ID is appended with a leading comma, so two schedules
                        // 12 and 13 give ",12,13".
                        StringBuilder slipids = new StringBuilder();
                        QueryResult result, res;

                        // The per-staff PayrollItems and PayrollValues columns are fetched here so
                        // they are already at hand when PayrollMode is not 0.
                        result = db.executeQuery("select `ID`,`Level`,`BasicSalary`,`PayrollItems`,`PayrollValues` from `staff` where `Status`=1");
                        // Counts schedules created across all staff. If it is still zero after the
                        // loop, the run is turned into an error.
                        int recs = 0;
                        while (result.next()) {
                            int staffID = result.getInt("ID");
                            double bs = result.getDouble("BasicSalary");

                            String itemids = "";
                            String itemvals = "";
                            String[] itemidsx = null;
                            String[] itemsValsx = null;

                            // PayrollMode 0 takes the item lists from the row in level matching
                            // the staff's Level. Any other mode uses the lists stored on the staff
                            // row.
                            if (session.getSettingInt("PayrollMode") == 0) {
                                QueryResult res2 = db.executeQuery("select `PayrollItems`,`PayrollValues`  from `level` where `ID`=" + result.getInt("Level"));
                                res2.next();

                                itemids = res2.getString("PayrollItems");
                                itemvals = res2.getString("PayrollValues");
                                res2.close();
                            } else {
                                itemids = result.getString("PayrollItems");
                                itemvals = result.getString("PayrollValues");
                            }

                            //expand all the item ids and item vals
                            itemidsx = null;
                            itemsValsx = null;
                            // A staff member with no item list inserts nothing new, but still goes
                            // through the totalling below. Items left pending from earlier can
                            // therefore still form a schedule.
                            if (hasValue(itemids)) {
                                // The two comma lists are parallel: position i of the value list
                                // belongs to the item ID at position i. For example, IDs "1,4,7"
                                // with values "0,10,250".
                                itemidsx = itemids.split(",");
                                itemsValsx = itemvals.split(",");

                                // Item definitions come back in database order, not list order, so
                                // each value is matched by looking up the item's ID in the list
                                // rather than by row position.
                                res = db.executeQuery("select * from `payrollitems` where `ID` in (-1," + itemids + ")");
                                while (res.next()) {
                                    double val = 0;

                                    float percentval = 0;
                                    // Item ID 1 always takes the staff's BasicSalary, whatever
                                    // value the list holds for it.
                                    if (res.getInt("ID") == 1) {
                                        val = bs; //even if specified setting , ensuring basic salary always counts
                                    } else {
                                        // Finds where this item's ID sits in the ID list and takes
                                        // the value at the same position in the value list.
                                        final String currvalx = itemsValsx[indexOfObject(itemidsx, res.getString("ID"))];
                                        // Mode 1 treats the stored value as a percent of basic
                                        // salary: 10 with BasicSalary 50000 gives (10 / 100) *
                                        // 50000 = 5000. Any other mode uses the stored value
                                        // directly as the amount.
                                        if (res.getInt("Mode") == 1) {
                                            percentval = parseFloatValue(currvalx);
                                            val = (percentval / 100f) * bs;

                                        } else {
                                            val = parseDoubleValue(currvalx);
                                        }
                                    }


                                    // Zero or negative results insert nothing. Each inserted item
                                    // starts pending, with Status 0 and ScheduleID 0, is dated at
                                    // the run date, and copies Type, Mode and Qty from the item
                                    // definition.
                                    if (val > 0) { //ensure that we dont add zero values
                                        db.executeUpdate(new StringBuilder("INSERT INTO `payrollscheduleditems` SET `ID`=seq_next_val('payrollscheduleditems') ,").append("`Date`=").append(TransDate1).append(" ,").append("`Date_`=").append(TransDate1).append(" ,").append("`DateTime`=NOW()").append(" ,").append("`DateTime_`=NOW()").append(" ,").append("`Status`=0").append(" ,").append("`ScheduleID`=0").append(" ,").append("`StaffID` = '").append(staffID).append("'").append(" ,").append("`ItemID` = '").append(res.getInt("ID")).append("'").append(" ,").append("`Type` = '").append(res.getInt("Type")).append("'").append(" ,").append("`Mode` = '").append(res.getInt("Mode")).append("'").append(" ,").append("`Amount` = '").append(val).append("'").append(" ,").append("`Percent` = '").append(percentval).append("'").append(" ,").append("`Qty` = '").append(res.getInt("Qty")).append("'").append(" ,").append("`UserID` = '").append(session.getUserID()).append("'").toString());
                                    }
                                }
                                res.close();
                            }

                            //based on the run date , check if the staff is to have anything
                            //query database
                            int recs2 = 0;
                            // The totals cover every pending item for this staff member dated on
                            // or before the run date, not only the items inserted in this pass.
                            double GrossPay = 0, TotalDeduction = 0;
                            // MainAmount is Qty times Amount, so an item with Qty 2 and Amount 300
                            // contributes 600.
                            res = db.executeQuery("select `Type`,`Qty`*`Amount` as `MainAmount` from `payrollscheduleditems` where `Status`=0 and `ScheduleID`=0 and `Date`<=" + TransDate1 + " and `StaffID`=" + staffID);
                            while (res.next()) {
                                recs2++;
                                // Type -1 adds to deductions and type 1 adds to gross pay. Type 0
                                // items still count toward recs2 but change neither total.
                                if (res.getInt("Type") == -1) {
                                    TotalDeduction += res.getDouble("MainAmount");
                                }
                                if (res.getInt("Type") == 1) {
                                    GrossPay += res.getDouble("MainAmount");
                                }
                            }
                            res.close();

                            // A schedule is created whenever at least one pending item exists,
                            // even when both totals are zero.
                            if (recs2 > 0) {
                                //create a payroll record representing this
                                db.executeUpdate(new StringBuilder("INSERT INTO `payrollschedules` SET `ID`=null ,").append("`DateTime`=").append(TransDate1).append(" ,").append("`DateTime_`=").append(TransDate1).append(" ,").append("`StaffID` = '").append(staffID).append("'").append(" ,").append("`GrossPay` = '").append(GrossPay).append("'").append(" ,").append("`TotalDeductions` = '").append(TotalDeduction).append("'").append(" ,").append("`UserID` = '").append(session.getUserID()).append("'").toString());
                                // recs2 is reused to hold the new schedule's ID. The update that
                                // follows uses the same filter as the totals query, moving those
                                // items to Status 1 with this ScheduleID so later runs no longer
                                // treat them as pending.
                                recs2 = db.getLastInsertId();
                                //update the records so that they points to thsi current payroll record
                                db.executeUpdate(new StringBuilder("update `payrollscheduleditems` set `Status`=1,`ScheduleID`=").append(recs2).append("").append(" where").append(" `Status`=0 and `ScheduleID`=0 and `Date`<= ").append(TransDate1).append(" and `StaffID`=").append(staffID).toString());
                                if (PreparePrintPaySlips == 1) {
                                    slipids.append(",").append(recs2);
                                }

                                recs++;

                            }
                        }

                        // Throwing here lands in the outer catch, so this text becomes the session
                        // error and no payslip file is attempted.
                        if (recs == 0) {
                            throw(new Exception("No payroll schedules was created. Ensure the " + (session.getSettingInt("PayrollMode") == 1 ? session.getStaffLabel() : "level") + " has the proper payroll items assigned to it,and that the " + session.getStaffLabel() + " record has its Basic-Periodic-Salary entered "));
                        }
                        String output = "";

                        if (PreparePrintPaySlips == 1) {
                            try {
                                // Splits the collected IDs into an array so that one payslip is
                                // built for each schedule ID.
                                String[] slipx = trimTrailingSeparator(slipids.toString(), ',').split(",");
                                // outfile1 is a scratch XHTML file. The published name ends in
                                // .html under the sdiInterface layout and .doc otherwise. A random
                                // number from 0 to 1000000 varies the names between runs of the
                                // same user.
                                String outfile1 = getRealPath(getServletContext(), "tmp/") + "/" + "_" + session.getUserID() + "_" + Math.round(Math.random() * 1000000) + ".xhtml";
                                String outfile = "/payslip_" + session.getUserID() + "_" + Math.round(Math.random() * 1000000) + (session.sdiInterface ? ".html" : ".doc");
                                String outfile2 = getRealPath(getServletContext(), "tmp/") + outfile;
                                // The download link is added before the file is written. If
                                // preparation fails, the catch below replaces output, so the link
                                // is dropped.
                                output += "<br/>" + "<a href=\"" + "/tmp" + outfile + (session.sdiInterface ? "?forcedownload=1" : "") + "\" target=\"blank\">Download The  PaySlips " + (session.sdiInterface ? "HTML" : "MS-WORD") + " File</a> ";
                                PrintWriter outfilewriter = new PrintWriter(new File(outfile1));
                                try {

                                write(outfilewriter, "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\"  \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">");
                                write(outfilewriter, "<html><head><style> td,th{border:1px solid;padding:5px;vertical-align: bottom;text-align: right;}.b{font-weight:bold; font-size:18px;}</style></head><body>");
                                // The markup buildPayslip returns for each schedule ID is appended
                                // into one shared document.
                                for (String istr : slipx) {
                                    write(outfilewriter, buildPayslip(db, session, istr));
                                }
                                write(outfilewriter, "</body></html>");
                                outfilewriter.close();
                                // Copies the scratch content into the published file under tmp.
                                // The finally block then deletes the scratch file whether or not
                                // the copy succeeds.
                                writeFile(new File(outfile2), readFile(new File(outfile1)));
                                } finally {
                                    outfilewriter.close();
                                    new  File(outfile1).delete();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace(System.out);
                                // A payslip failure does not undo the schedules already created.
                                // The run still reports success, with this note appended to the
                                // message.
                                output = "<br/>The PaySlips file could not be prepared: " + ex.getMessage();
                            }
                        }
                        // Logged only when the run reached this point without throwing.
                        logAction(request, session, db, "Prepared/Executed PayRoll Schedules for:" + session.getStaffLabel());
                        session.setSuccessMessage("PayRoll Schedules Preparation Completed  Successfully" + output);
                    } catch (Exception e) {
                        session.setErrorMessage(e.getMessage());
                    }
                    // In this branch the menu and toolbar are written after processing, once the
                    // success or error message has been set.
                    writeMenu(request, response, session);
                    writeToolbar(request, response, session);
                } else {
                    writeMenu(request, response, session);
                    writeToolbar(request, response, session);
                    // The form posts back to this page with executepayroll=1, which selects the
                    // processing branch. TransDate feeds the run date and PreparePrintPaySlip the
                    // payslip option.
                    write(out, "<form  action=\"Fin_PayRollExecute.jsp\" method=\"post\" dataType=\"html\" class=\" hideonprint " + (session.sdiInterface ? "noformitevent" : "") + "\" style=\"text-align:right\">\n"
                            + "<input name=\"executepayroll\" type=\"hidden\" value=\"1\" />\n"
                            + "<p class=\"notice center\">PLEASE BE SURE OF YOUR ACTION BEFORE CLICKING THE PROCESS BUTTON  BELOW<br/> AND WAIT FOR THE ENTIRE PROCESS TO COMPLETE BEFORE DOING ANY THING ELSE</p>"
                            + "              <p>Payroll Month/Date/Time: \n"
                            + "              <input id=\"" + pfx + "TransDate\" title=\"Date/Time \" class=\"DateTimeControl valid\"  name=\"TransDate\" defvalue1=\"" + currentDateTimeString() + "\" value1=\"" + currentDateTimeString() + "\" type=\"text\"   />\n"
                            + "                </p>\n"
                            + "        <p><br/> Prepare Printable PaySlip  for all " + session.getStaffLabel() + "(s):<input name=\"PreparePrintPaySlip\" type=\"checkbox\"    value=\"1\"  />  </p>\n"
                            + "                    \n"
                            + "  <div class=\"center\"  >" +
                            "  <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"PROCESS\"    />" +
                            "  </div>"
                            + "</form>\n");
                }
                // Both branches reach the page end, whether the run succeeded, failed or only
                // showed the form.
                writePageEnd(request, response, session, db);
    }
    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_PayRollExecute";
    }
}
