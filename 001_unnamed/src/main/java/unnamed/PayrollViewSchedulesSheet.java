/*
 * Serves a payroll schedules wide sheet in two output modes, chosen by the request's outputMode
 * attribute. Mode 0 writes an HTML page with a collapsible search form. The form posts into an
 * empty data div and names an XSLT stylesheet. Mode 1 answers that post with an XML document: it
 * filters schedules by location, registering user, staff and date range, and writes every payroll
 * item as a header column. It then writes one Result per schedule, with one cell per item,
 * followed by running totals. Any other mode writes nothing after the privilege check.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(
	name = "Fin_PayRollViewSchedulesSheet",
	urlPatterns = { "/Fin_PayRollViewSchedulesSheet", "/Fin_PayRollViewSchedulesSheet.jsp", "/Fin_PayRollViewSchedulesSheet.php" }
)
public class PayrollViewSchedulesSheet extends BaseServlet {
    @Override
    @SneakyThrows
    public void renderPage(HttpServletRequest req, HttpServletResponse res, DatabaseConnection db, UserSession session) {
        String empty = "";
        // The prefix is joined onto every element id written below, so the toggle link, the search
        // div, the image and the form target must all use the same value to find each other.
        String prefix = requestPrefix(req);
        PrintWriter writer = res.getWriter();
        setupPage(req, res);
        loadSettings(req, res, session, db);
        // This runs before the mode switch, so the form page and the XML data path both go through
        // the same privilege check.
        checkPrivilege(req, res, session, db, "506", true);
        // The outputMode attribute must be set on the request before this runs, because toString
        // is called on it without a null check. 0 selects the form, 1 selects the data, and
        // anything else falls to default.
        switch (parseOutputMode(req.getAttribute("outputMode").toString())) {
            case 0: {
                writeNavigation(req, res);
                writeHeader(req, res, session, db);
                writeText(
                    writer,
                    "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span> View Payroll Schedules Wide Sheet </h1>\n"
                );
                writeSubHeader(req, res, session);
                writeFooterInfo(req, res, session);
                // Clicking the link toggles the prefixed search div and its minus image. When the
                // autosubmit parameter has a value, the form gets the autosubmit class. The form's
                // target names the prefixed datatarget div, which receives the XML rendered
                // through the named stylesheet.
                writeText(
                    writer,
                    "  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" +
                    prefix +
                    "searchid','" +
                    prefix +
                    "minusa')\"><span >SEARCH/SPECIFY " +
                    "DURATION" +
                    "</span><img  id=\"" +
                    prefix +
                    "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n" +
                    "\t\t\t<div id=\"" +
                    prefix +
                    "searchid\" class=\"searchdivs\" style=\"\">\n" +
                    "\n" +
                    " \n" +
                    "<form  method=\"post\" class=\"right " +
                    (hasValue(getParam(req, "autosubmit")) ? "autosubmit" : "") +
                    " \" target=\"" +
                    prefix +
                    "datatarget\" xslt=\"Fin_PayRollViewSchedulesSheet.xsl\" >\n"
                );
                // The hidden currency fields and the date range inputs are written while the form
                // is open, so they are posted together with the ID fields below.
                writeCurrencyHiddenInputs(writer, session, prefix);
                writeDateRangeEmpty(req, res);
                writeText(
                    writer,
                    "  \n   <label>" +
                    session.getStaffLabel() +
                    "-ID:<input class=\" PopupControl\"  name=\"StaffID\"  popupclass=\"staffpicker\"   type=\"text\" value=\""
                );
                // The previous StaffID is echoed back, attribute-escaped, so the field keeps its
                // value after a search; with no parameter the value attribute stays empty.
                if (isPresent(getParam(req, "StaffID"))) {
                    writeText(writer, escapeAttribute(getParamValue(req, "StaffID")));
                }
                writeText(
                    writer,
                    "\" />  </label>\n  <label>Registered By(" +
                    session.getUserLabel() +
                    "ID): <input name=\"UserID\" class=\"PopupControl\" popupclass=\"userpicker2\"  type=\"text\"  value=\""
                );
                if (isPresent(getParam(req, "UserID"))) {
                    writeText(writer, escapeAttribute(getParamValue(req, "UserID")));
                }
                // Closes the form and writes the empty prefixed datatarget div that the form's
                // target attribute points at.
                writeText(
                    writer,
                    "\" />  </label>\n  <input type=\"submit\" name=\"button\" id=\"button\" class=\"Button\" value=\"Fetch Data\" " +
                    "/>\n  \n" +
                    "</form>\n" +
                    "</div>\n" +
                    "     <div id=\"" +
                    prefix +
                    "datatarget\" class=\"datatarget\"> </div>  \n"
                );
                finishPage(req, res, session, db);
                break;
            }
            case 1: {
                String startdate = getStartDate(req);
                String stopdate = getStopDate(req);
                String locid = resolveLocation(req, res, session, db);
                Object waterlvl = null;
                Object lastupdate = null;
                String registeredby;
                // A missing UserID becomes an empty string, so the hasValue test below leaves it
                // out of the filter map; StaffID is handled the same way.
                if (isPresent(getParam(req, "UserID"))) {
                    registeredby = getParamValue(req, "UserID");
                } else {
                    registeredby = "";
                }
                String staffid;
                if (isPresent(getParam(req, "StaffID"))) {
                    staffid = getParamValue(req, "StaffID");
                } else {
                    staffid = "";
                }
                // Only filters with a value go into the map, so SqlBuilder receives just the
                // active ones. For example, with only StaffID 12 posted and no location or dates
                // resolved, the map holds the single entry StaffID to 12.
                Map fieldsToCheck = new HashMap();
                if (hasValue(locid)) {
                    fieldsToCheck.put("LocationID", locid);
                }
                if (hasValue(registeredby)) {
                    fieldsToCheck.put("UserID", registeredby);
                }
                if (hasValue(staffid)) {
                    fieldsToCheck.put("StaffID", staffid);
                }
                if (hasValue(startdate)) {
                    fieldsToCheck.put("startDate", startdate);
                }
                if (hasValue(stopdate)) {
                    fieldsToCheck.put("stopDate", stopdate);
                }
                // The query builder supplies the column list and the limit clause. Despite its
                // name, whereClause holds the whole SELECT without the limit, and record
                // navigation receives the text with the limit appended.
                QueryBuilder qb = buildQuery(req, session);
                String whereClause =
                    "SELECT " +
                    qb.columns() +
                    SqlBuilder.buildPayrollSchedulesQuery(fieldsToCheck);
                String sql = whereClause + " " + qb.limit;
                QueryResult qrdat = db.executeQuery2(sql);
                int sn = 0;
                int bgcolor = 0;
                writeText(writer, "<data>" + buildRecordNavigation(session, db, qb, sql));
                // Payroll items are read in ascending id order into three parallel arrays sized by
                // the row count. itemIndex starts at -1 and is raised before each store, so the
                // first item lands at 0. Each item's PIFH header is written in the same order,
                // which is the column order every Result below must follow.
                QueryResult qritems =
                    db.executeQuery2("SELECT * FROM `payrollitems` order by id asc");
                int itcnt = qritems.getRowCount();
                String[] itemids = new String[itcnt];
                String[] itemnames = new String[itcnt];
                double[] additemstotal = new double[itcnt];
                int itemIndex = -1;
                while (qritems.next()) {
                    itemIndex++;
                    itemids[itemIndex] = qritems.getString("ID");
                    itemnames[itemIndex] = qritems.getString("Name");
                    additemstotal[itemIndex] = 0;
                    writeText(
                        writer,
                        "<PIFH>" +
                        qritems.getString("Name") +
                        "</PIFH>"
                    );
                }
                qritems.close();
                double totalpayroll = 0;
                double totaldeductions = 0;
                double totalnetpay = 0;
                while (qrdat.next()) {
                    if (bgcolor == 1) {
                        bgcolor = 0;
                    } else {
                        bgcolor = 1;
                    }
                    // sn is the 1-based row number written on each Result; after the loop it also
                    // serves as the record count in the totals.
                    sn++;
                    totalpayroll += qrdat.getDouble("GrossPay");
                    totaldeductions += qrdat.getDouble("TotalDeductions");
                    // Net pay is derived rather than read. A row with GrossPay 1500 and
                    // TotalDeductions 200 adds 1500, 200 and 1300 to the three running totals, and
                    // its NetPay is shown as 1300 with two decimals.
                    totalnetpay += qrdat.getDouble("GrossPay") - qrdat.getDouble("TotalDeductions");
                    // Names and bank fields pass through escapeXml because they are free text,
                    // while the IDs and formatted amounts are written as they come.
                    writeText(
                        writer,
                        "<Result SN=\"" +
                        sn +
                        "\"\n" +
                        "ID=\"" +
                        qrdat.getString("ID") +
                        "\" \n" +
                        "DateTime=\"" +
                        formatDateTime(qrdat.getString("DateTime") + " " + qrdat.getString("DateTime_")) +
                        "\" \n" +
                        "GrossPay=\"" +
                        session.getCurrencySymbol() +
                        " " +
                        formatNumber(qrdat.getDouble("GrossPay"), 2) +
                        "\" \n" +
                        "TotalDeductions=\"" +
                        session.getCurrencySymbol() +
                        " " +
                        formatNumber(qrdat.getDouble("TotalDeductions"), 2) +
                        "\" \n" +
                        "NetPay=\"" +
                        session.getCurrencySymbol() +
                        " " +
                        formatNumber(
                            qrdat.getDouble("GrossPay") -
                            qrdat.getDouble("TotalDeductions"),
                            2
                        ) +
                        "\" \n" +
                        "StaffID=\"" +
                        qrdat.getString("StaffID") +
                        "\" \n" +
                        "FullName=\"" +
                        escapeXml(qrdat.getString("FullName")) +
                        "\" \n" +
                        "UserID=\"" +
                        qrdat.getString("UserID") +
                        "\" \n" +
                        "BankName=\"" +
                        escapeXml(qrdat.getString("BankName")) +
                        "\" \n" +
                        "BankAccount=\"" +
                        escapeXml(qrdat.getString("BankAccount")) +
                        "\" \n" +
                        "SortCode=\"" +
                        escapeXml(qrdat.getString("SortCode")) +
                        "\" \n" +
                        ">"
                    );
                    // One extra query per schedule fetches that schedule's items. MainAmount is
                    // computed in SQL as Qty times Amount, so Qty 2 and Amount 50 give 100.
                    QueryResult additemdat =
                        db.executeQuery2(
                            "select `payrollscheduleditems`.`ItemID`,`payrollscheduleditems`.`Mode`,`payrollscheduleditems`.`Percent`,`payrollscheduleditems`.`Qty`*`payrollscheduleditems`.`Amount` as `MainAmount`  from `payrollscheduleditems` where  `payrollscheduleditems`.`ScheduleID`=" +
                            qrdat.getString("ID") +
                            " order by `payrollscheduleditems`.`ItemID` asc"
                        );
                    // Amounts are keyed by ItemID text so they can be matched against the itemids
                    // array; if one schedule lists the same ItemID twice, the later row replaces
                    // the earlier one.
                    Map itemmainamt = new HashMap();
                    while (additemdat.next()) {
                        itemmainamt.put(
                            additemdat.getString("ItemID"),
                            additemdat.getDouble("MainAmount")
                        );
                    }
                    additemdat.close();
                    // Walks every payroll item in header order and writes an empty PIFD wherever
                    // the schedule has no amount. This gives each Result exactly itcnt cells,
                    // aligned with the PIFH headers.
                    for (int c = 0; c < itcnt; c++) {
                        if (itemmainamt.containsKey(itemids[c])) {
                            writeText(
                                writer,
                                " <PIFD>" +
                                session.getCurrencySymbol() +
                                " " +
                                formatAmount(
                                    itemmainamt.get(itemids[c]).toString(),
                                    2
                                ) +
                                "</PIFD>"
                            );
                            // The per-item column total is built from the same value shown in the
                            // cell, parsed back from the Double's string form.
                            additemstotal[c] +=
                            parseDoubleSafe(itemmainamt.get(itemids[c]).toString());
                        } else {
                            writeText(writer, " <PIFD ></PIFD>");
                        }
                    }
                    writeText(writer, "</Result>\t");
                }
                qrdat.close();
                // The record count is written even when no schedule matched and sn is 0.
                writeText(
                    writer,
                    "<Totals Currency=\"\" Name=\"Total Records\" Value=\"" +
                    formatCount(sn) +
                    "\"/>"
                );
                // Item sums are written only when positive. An item column that no schedule used,
                // or whose total is zero or negative, gets no Totals line.
                for (int c = 0; c < itcnt; c++) {
                    if (additemstotal[c] > 0) {
                        writeText(
                            writer,
                            "<Totals Currency=\"" +
                            session.getCurrencySymbol() +
                            "\" Name=\"Sum " +
                            itemnames[c] +
                            "\" Value=\"" +
                            formatNumber(additemstotal[c], 2) +
                            "\"/>"
                        );
                    }
                }
                // The gross, deduction and net sums are written on every data request, with the
                // session currency symbol in its own attribute.
                writeText(
                    writer,
                    "<Totals Currency=\"" +
                    session.getCurrencySymbol() +
                    "\" Name=\"Sum Gross Pay\" Value=\"" +
                    formatNumber(totalpayroll, 2) +
                    "\"/>"
                );
                writeText(
                    writer,
                    "<Totals Currency=\"" +
                    session.getCurrencySymbol() +
                    "\" Name=\"Sum Deductions\" Value=\"" +
                    formatNumber(totaldeductions, 2) +
                    "\"/>"
                );
                writeText(
                    writer,
                    "<Totals Currency=\"" +
                    session.getCurrencySymbol() +
                    "\" Name=\"Sum NetPay\" Value=\"" +
                    formatNumber(totalnetpay, 2) +
                    "\"/>"
                );
                writeText(writer, " </data>");
                break;
            }
            // Unknown output modes write nothing beyond what the setup calls before the switch
            // produced.
            default:
                break;
        }
    }
    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_PayRollViewSchedulesSheet";
    }
}
