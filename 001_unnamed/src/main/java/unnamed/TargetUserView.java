/*
 * Reports, for each user, the sales achieved against stored targets over one chosen month, day by
 * day. A request carrying save, submit, getdata or chathtmlmode gets only the report table and
 * then stops. Any other request gets the full page, whose filter form posts into the page's data
 * target element. For each user the report parses the target string, runs one sum query for the
 * month and one per day column, and prints amounts, percentages and the balance. The header rows
 * and the body rows use the same week-boundary test, so their columns line up.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.util.Calendar;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Target_User_View", urlPatterns = {"/Target_User_View", "/Target_User_View.jsp", "/Target_User_View.php"})
public class TargetUserView extends BaseServlet {
    @Override
    @SneakyThrows
    public void render(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConnection, UserSession session) {
        String str = "";
        String prefix = getPagePrefix(request);
        PrintWriter out = response.getWriter();
        initPage(request, response);
        loadSession(request, response, session, dbConnection);
        // Either listed permission opens the page. Holding 117 also allows choosing other users,
        // as checked below.
        requireAnyPermission(request, response, session, dbConnection, "117,79", true);
        if (isSet(getRequestValue(request, "save")) || isSet(getRequestValue(request, "submit")) || isSet(getRequestValue(request, "getdata")) || isSet(getRequestValue(request, "chathtmlmode"))) {
            try {
                String query = "";
                QueryResult rs;
                String LocationID = getLocationId(request, response, session, dbConnection);
                String _YearPart = getParamText(request, "Year");
                String _MonthPart = getParamText(request, "Month");
                // year and month are numeric
                if (_YearPart != null) {
                    // Non-digits are stripped from both parts before they form the year-month-01
                    // string, which is the report's start date.
                    _YearPart = _YearPart.replaceAll("[^0-9]", "");
                }
                if (_MonthPart != null) {
                    _MonthPart = _MonthPart.replaceAll("[^0-9]", "");
                }
                String _Month = _YearPart + "-" + _MonthPart + "-01";
                String _DateFrom = _Month;
                // The range ends at the month's last day, or at today when today comes earlier, so
                // the current month is reported only up to today.
                String _DateTo = DateUtil.getLastDay(_Month, dbConnection);
                String _to_today = formatNow("Y-m-d");
                if (DateUtil.isBefore(_to_today, _DateTo)) {
                    _DateTo = _to_today;
                }

                String currency = getCurrencyExpression(1);
                int isSMSChat = 0;
                String UserID = getParam(request, "UserID");
                // Without permission 117 any requested ids are replaced, and the report covers
                // only the current user.
                if (!session.hasPermission("117")) {
                    UserID = session.getUserId() + "";
                }
                // only ids and separators go into the IN list
                if (UserID != null) {
                    // Keeps only digits and commas, because the value is placed unquoted inside an
                    // IN list. An empty result adds no user filter, since the query checks
                    // hasValue first.
                    UserID = UserID.replaceAll("[^0-9,]", "");
                }
                String DateObject = "DateTime";
                // This names the column that the date range filters on. The form offers DateTime
                // (value date) and DateTimeWritten (date written), and DateTime is the default.
                // Backticks are removed because the SQL wraps the name in backticks.
                if (hasValue(getParam(request, "DateObject"))) {
                    DateObject = getParamText(request, "DateObject");
                    // used as a quoted column name
                    if (DateObject != null) {
                        DateObject = DateObject.replace("`", "");
                    }
                }
                if (isSet(getParam(request, "Currency"))) {
                    int _Currency = getParamInt(request, "Currency");
                }
                int _CompareBy = getParamInt(request, "CompareBy");
                // CompareBy picks the amount that is summed: 1 is invoice Total plus Vat, 2 is
                // receipts Amount, and 3 is invoicep Total plus Vat. A missing or zero value falls
                // back to 1.
                if (_CompareBy == 0) {
                    _CompareBy = 1;// invoice amount
                }

                session.clearCssBuffer();

                DateUtil DateUtil1 = new DateUtil(_DateFrom, _DateTo, "0", dbConnection);
                // The four arrays are read by the same column index i below. Keys give the
                // day-name text, labels the date text, and starts and ends the bounds of each
                // column's query.
                String[] dayStrings = DateUtil1.getKeys();
                String[] dateStrings = DateUtil1.getLabels();
                String[] dates1s = DateUtil1.getStarts();
                String[] dates2s = DateUtil1.getEnds();
                DateUtil1.clear();

                Object label_index_data = null;
                // _DateDiff is the number of day columns, and every array above is indexed up to
                // it.
                int _DateDiff = countDays(dateStrings);
                print(out, "<table class='oddeven noautotabletransform '><thead><tr><th>ID</th><th>Name</th><th title='Monthly Target'>MT</th><th title='Monthly Achieved'>MA</th><th title='Percent achieved for the month'>%</th><th title='Monthly Bal To Go'>MBG</th><th title='Weekly Target'>WT</th><th title='Daily Target'>DT</th>");
                int weekno = 0;
                // Weeks are blocks of seven columns, with one header per block; only a final
                // partial block gets a smaller colspan. For 31 columns numweeks is 4 and the loop
                // runs at 0, 7, 14, 21 and 28, so week 5 spans 31 - 28 = 3. For 28 columns there
                // are four full weeks and the partial case never fires.
                int numweeks = _DateDiff / 7;
                for (int day = 0; day < _DateDiff; day += 7) {
                    weekno++;
                    int k = 7;
                    if (weekno == numweeks + 1) {
                        k = _DateDiff - 7 * numweeks;
                    }
                    print(out, "<th colspan='" + k + "' class='center'>Week " + weekno + "</th><th title='Percent achieved for week " + weekno + "'>%</th>");
                }
                // The colspan of 8 covers the fixed columns from ID to DT.
                print(out, "</tr><tr><th colspan='8'></th>");
                for (int i = 0; i < _DateDiff; i++) {
                    // Characters 8 to 10 of a year-month-day label are the day of the month.
                    print(out, "<th>" + dayStrings[i].substring(0, 3) + " " + dateStrings[i].substring(8, 10) + "</th>");
                    // A blank header cell sits above each week's percent column, after every
                    // seventh day and after the last day. For 31 days the blanks follow columns 7,
                    // 14, 21, 28 and 31, matching the five week headers.
                    if ((i + 1) % 7 == 0 && i > 0 || i == _DateDiff - 1) {
                        print(out, "<th></th>");
                    }
                }
                print(out, "</tr></thead><tbody>");
                // Each optional filter, location or user ids, is added only when its value is
                // non-empty.
                query = " select `UID` as `ID`,`SalesTargets` from `users`,`staff` where `users`.`StaffID`=`staff`.`ID` and  `SalesTargets` is not null and `SalesTargets`!=''"
                        + (hasValue(LocationID) ? " and `LocationID`=" + LocationID : "")
                        + (hasValue(UserID) ? " and `UID` in (" + UserID + ")" : "");
                rs = dbConnection.executeQuery2(query);
                // The finally releases the user list even when a per-user query throws, before the
                // outer catch reports the error.
                try {
                while (rs.next()) {
                    String _UserID = rs.getString("ID");
                    String[] dstgt = rs.getString("SalesTargets").split(",");
                    // Targets are parsed to integers for the arithmetic. The MT, WT and DT cells
                    // print the stored strings through formatNumber instead.
                    int DailyTarget = toInt(dstgt[0]);
                    int WeeklyTarget = toInt(dstgt[1]);
                    int MonthlyTarget = toInt(dstgt[2]);
                    double _MonthlyAchieved = 0;
                    print(out, "<tr><td>" + _UserID + "</td>"
                            + "<td>" + escapeXml(session.getStaffName(rs.getInt("ID"))) + "</td>"
                            + "<td>" + formatNumber(dstgt[2], 2) + "</td>\n");
                    // Limits the monthly sum to this user, the whole reported range on the chosen
                    // date column, and the location when one is set.
                    String conditions = " and `UserID`='" + _UserID + "' and DATE(`" + DateObject + "`) BETWEEN '" + _DateFrom + "'  and '" + _DateTo + "'"
                            + ((hasValue(LocationID)) ? " and `LocationID`=" + LocationID : "");
                    switch (_CompareBy) {
                        case 1:
                            query = " select ifnull(sum((`Total`+`Vat`)" + currency + "),0) AS `Amount` FROM `invoice` where 1 >0 " + conditions;
                            break;
                        case 2:
                            query = " select ifnull(sum(`Amount`" + currency + "),0) AS `Amount` FROM `receipts` where 1 >0 " + conditions;
                            break;
                        case 3:
                            query = " select ifnull(sum((`Total`+`Vat`)" + currency + "),0) AS `Amount` FROM `invoicep` where 1 >0 " + conditions;
                            break;
                    }
                    // Because of ifnull(...,0), a user with no matching rows still gets one row
                    // holding 0, and next() lands on it.
                    QueryResult rsc1 = dbConnection.executeQuery2(query);
                    rsc1.next();
                    _MonthlyAchieved = rsc1.getDoubleValue("Amount");
                    rsc1.release();
                    // The balance to go never drops below 0. With a target of 1000 and 250
                    // achieved, the percent cell shows 25 and the balance 750. Any achievement at
                    // or above the target is shown green.
                    double _RemainingM = MonthlyTarget - _MonthlyAchieved;
                    if (_RemainingM < 0) {
                        _RemainingM = 0;
                    }
                    String clr = "red";
                    if (_MonthlyAchieved >= MonthlyTarget) {
                        clr = "green";
                    }
                    // The percent cell is left blank when the monthly target is 0, so no division
                    // by zero takes place.
                    print(out, "<td class='" + clr + "'>" + formatAmount(_MonthlyAchieved, 2) + "</td>\n"
                            + "<td>" + (MonthlyTarget != 0 ? formatAmount(_MonthlyAchieved / MonthlyTarget * 100, 0) : "") + "</td>\n"
                            + "<td>" + formatAmount(_RemainingM, 2) + "</td>\n"
                            + "<td>" + formatNumber(dstgt[1], 2) + "</td>\n"
                            + "<td>" + formatNumber(dstgt[0], 2) + "</td>\n"
                            + "");
                    double _WeeklyAchieved = 0;
                    // For each user this runs one sum query per day column, using that column's
                    // own start and end.
                    for (int i = 0; i < _DateDiff; i++) {
                        conditions = " and `UserID`='" + _UserID + "' and DATE(`" + DateObject + "`) BETWEEN '" + dates1s[i] + "'  and '" + dates2s[i] + "'"
                                + ((hasValue(LocationID)) ? " and `LocationID`=" + LocationID : "");
                        switch (_CompareBy) {
                            case 1:
                                query = " select ifnull(sum((`Total`+`Vat`)" + currency + "),0) AS `Amount` FROM `invoice` where 1 >0 " + conditions;
                                break;
                            case 2:
                                query = " select ifnull(sum(`Amount`" + currency + "),0) AS `Amount` FROM `receipts` where 1 >0 " + conditions;
                                break;
                            case 3:
                                query = " select ifnull(sum((`Total`+`Vat`)" + currency + "),0) AS `Amount` FROM `invoicep` where 1 >0 " + conditions;
                                break;
                        }
                        QueryResult rsc2 = dbConnection.executeQuery2(query);
                        rsc2.next();
                        clr = "red";
                        double _DailyAchieved = rsc2.getDoubleValue("Amount");
                        // A daily cell gets no colour when nothing was achieved, green at or above
                        // the daily target, and red otherwise.
                        if (_DailyAchieved == 0) {
                            clr = "";
                        } else if (_DailyAchieved >= DailyTarget) {
                            clr = "green";
                        }

                        print(out, "<td class='" + clr + "'>" + formatAmount(_DailyAchieved, 2) + "</td>");
                        // The running week total is printed and reset at the same boundaries as
                        // the header's blank cells. A week summing to 350 with a weekly target of
                        // 700 prints 50.
                        _WeeklyAchieved += _DailyAchieved;
                        if ((i + 1) % 7 == 0 && i > 0 || i == _DateDiff - 1) {
                            print(out, "<td>" + (WeeklyTarget != 0 ? formatAmount(_WeeklyAchieved / WeeklyTarget * 100, 0) : "") + "</td>");
                            _WeeklyAchieved = 0;
                        }
                        rsc2.release();
                    }

                    print(out, "</tr>");
                }
                } finally {
                    rs.release();
                }
                print(out, "</tbody></table>");

            } catch (Exception e) {
                // The error is stored in the session and printed to standard output. App info and
                // the print menu are still written below.
                session.addError(e.getMessage());
                e.printStackTrace(System.out);
            }
            writeAppInfo(request, response, session);
            writePrintMenu(request, response, session);
            // Stopping here means a data request returns only the table, not the form page below.
            stopExecution();

        }
        writePageHeader(request, response, session, dbConnection);
        // With the self parameter the heading says My, and the form sends the current user's id in
        // a hidden field instead of showing the user picker.
        print(out, "  <h1  class=\"redcolor underline\"> <span class=\"hideonprint\">Sales:::</span>View "
                + (isSet(getParam(request, "self")) ? "My" : session.getUserTypeLabel()) + " Sales Targets</h1>\n");
        writeAppInfo(request, response, session);
        writePrintMenu(request, response, session);
        print(out, " <div   >\n"
                + "                      <form class=\"right bhtml_xslt\"  action=\"Target_User_View.jsp\" target=\"" + prefix + "datatarget\"   dataType=\"html\">\n"
                + "     \n");
        writeCurrencyTransaction(out, session, prefix);
        writeCurrencyOptionHidden(out, session, prefix);
        // Calendar.MONTH is zero-based, so 0 selects the "01" option. The year input is capped at
        // the current year.
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        print(out, "                               \n"
                + "    <p><span>Month/Year:</span>            \n"
                + "<select name=\"Month\" ><option value=\"01\" " + (currentMonth == 0 ? "selected" : "") + ">Jan</option><option value=\"02\" " + (currentMonth == 1 ? "selected" : "") + ">Feb</option><option value=\"03\" " + (currentMonth == 2 ? "selected" : "") + ">Mar</option><option value=\"04\" " + (currentMonth == 3 ? "selected" : "") + ">Apr</option><option value=\"05\" " + (currentMonth == 4 ? "selected" : "") + ">May</option><option value=\"06\" " + (currentMonth == 5 ? "selected" : "") + ">Jun</option><option value=\"07\" " + (currentMonth == 6 ? "selected" : "") + ">Jul</option><option value=\"08\" " + (currentMonth == 7 ? "selected" : "") + ">Aug</option><option value=\"09\" " + (currentMonth == 8 ? "selected" : "") + ">Sep</option><option value=\"10\" " + (currentMonth == 9 ? "selected" : "") + ">Oct</option><option value=\"11\" " + (currentMonth == 10 ? "selected" : "") + ">Nov</option><option value=\"12\" " + (currentMonth == 11 ? "selected" : "") + ">Dec</option></select>"
                + "<input type=\"number\" name=\"Year\" step=\"1\" value=\"" + currentYear + "\" max=\"" + currentYear + "\" />"
                + "      </p>\n"
                + "    <p><span>Date Parameter To Use:</span>            \n"
                + " <input type=\"radio\" name=\"DateObject\" value=\"DateTime\"  checked    />\n"
                + "Value Date  &nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"DateObject\" value=\"DateTimeWritten\"  />\n"
                + "Date Written \n"
                + "      </p>\n"
                + "<label>Compare Using:<select name=\"CompareBy\" id=\"" + prefix + "CompareBy\" label=\"" + session.getInvoiceLabel() + " Amount\">"
                + "<option value=\"1\">" + session.getInvoiceLabel() + " Amount</option>"
                + "<option value=\"2\">Payment Received</option>"
                + "<option value=\"3\">" + session.getInvoicePLabel() + " Amount</option>"
                + "</select>"
                + "</label>");
        print(out, "\n"
                + (isSet(getParam(request, "self")) ? "<input name=\"UserID\" type=\"hidden\" value=\"" + session.getUserId() + "\" />"
                        : "    <label>Prefered " + session.getUserTypeLabel() + "(s):\n"
                        + "          <input class=\" PopupControl multiselect\" name=\"UserID\"  popupclass=\"userpicker\"  type=\"text\" id=\"" + prefix + "UserID\"  readonly=\"readonly\" /></span> \n"
                        + "    </label>\n")
                + "<p> <input type=\"submit\" class=\"Button\" value=\"Fetch Data\"  />\n"
                + "      \n"
                + "                              </p>\n"
                + "                    </form>\n"
                + "                 <div class=\"datatarget\" chartwidth=\"\" chartheight=\"\" id=\"" + prefix + "charttarget\">\n"
                + "                </div> \n"
                + "                 <div class=\"clear\"></div>                 \n"
                + "               <div class=\"datatarget\" id=\"" + prefix + "datatarget\"></div>\n"
                + "\n"
                + "                  <div class=\"clear\"></div>\n"
                + "                          \n"
                + "                      \n"
                + "              </div>\n");
        writePageFooter(request, response, session, dbConnection);
    }

    @Override
    public String getServletInfo() {
        return ("Servlet/Page Target_User_View");
    }
}
