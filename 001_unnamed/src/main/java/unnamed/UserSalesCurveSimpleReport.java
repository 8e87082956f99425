/*
 * Builds an XML document of one user's invoice totals, Total plus Vat, per stored date value or
 * per DateUtil period, with a commission percentage applied to each amount. The request flow
 * matches the other sales-curve servlet in this package: permission code "71", t choosing the
 * headers, and the same CURDATE() marker for missing dates. Only the invoice table is read, the
 * date column is always DateTime and numbers go through formatNumber. Without Grouping one grouped
 * query yields the rows; with Grouping one aggregate query runs per period.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_UserSalesCurvegeter1", urlPatterns = {"/Fin_UserSalesCurvegeter1", "/Fin_UserSalesCurvegeter1.jsp", "/Fin_UserSalesCurvegeter1.php"})
public class UserSalesCurveSimpleReport extends BaseServlet {

    @Override
    public void generate(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession userSession) throws Exception {

        String table = "";
        // One variable holds whichever result set the chosen branch opens; each branch closes its
        // own.
        QueryResult rs;

        getPrefix(request);
        PrintWriter out = null;
        out = response.getWriter();

        setup(request, response);
        checkAccess(request, response, userSession, db);
        checkPermission(request, response, userSession, db, "71", true);
        int t = 0;
        if (isPresent(getParam(request, "t"))) {
            t = getIntParam(request, "t");
        } else if (isOutOfRange(t)) {
            t = 0;
        }
        switch (t) {
            case 0:
                writeHeader(response, "content-type: application/x-javascript");
                String QueryString = "?t=1&" + request.getQueryString();
                // no break: continues with the XML data of case 1
            case 1:
                writeHeader(response, "Content-type: text/xml");
                
                String startDate = getStartDate(request);
                String stopDate = getStopDate(request);
                int CurrencyOption = 1;
                if (isPresent(getParam(request, "CurrencyOption"))) {
                    CurrencyOption = getCurrencyOption(request);
                }
                setScriptName(request, getSafeParam(request, "scriptname"));
                getPrefix(request);

                String VatSql = "";
                VatSql = getVatSql(CurrencyOption);

                // A percentage: Commission=2 and an Amount of 1500 give 1500 * (2 / 100) = 30.00
                // in the Commission element.
                double commission = 0;
                if (isPresent(getParam(request, "Commission"))) {
                    commission = getDoubleParam(request, "Commission");
                }

                int j = 0;
                String UserID = getParam(request, "UserID");
                // escape the value before it is placed in the SQL text
                if (UserID != null) {
                    UserID = UserID.replace("\\", "\\\\").replace("'", "''");
                }

                // A startDate request value overrides getStartDate; an empty value becomes the
                // text CURDATE(), swapped for currentDate() in the ungrouped branch and handed
                // unchanged to DateUtil in the grouped one.
                if (isPresent(getParam(request, "startDate"))) {
                    startDate = getSafeParam(request, "startDate");
                }
                if (isEmpty(startDate)) {
                    startDate = "CURDATE()";
                }
                if (isPresent(getParam(request, "stopDate"))) {
                    stopDate = getSafeParam(request, "stopDate");
                }
                if (isEmpty(stopDate)) {
                    stopDate = "CURDATE()";
                }
                // Fixed to DateTime; this servlet does not read DateObject.
                String DateColumn = "DateTime";

                if (isPresent(getParam(request, "Currency"))) {
                    getIntParam(request, "Currency");
                }
                int CurrencyID = userSession.getCurrencyId();
                String LocationID = null;

                if (isEmpty(getParam(request, "Grouping"))) {
                    String fs = "";
                    String fe = "";
                    // fs and fe go inside quotes in the SQL, where the marker text would not be
                    // evaluated, so it is replaced by today's date first.
                    if (isSameAs(startDate, "CURDATE()")) {
                        fs = currentDate();
                    } else {
                        fs = startDate;
                    }

                    if (isSameAs(stopDate, "CURDATE()")) {
                        fe = currentDate();
                    } else {
                        fe = stopDate;
                    }
                    // Unlike the DATE() filter of the other sales-curve servlet, BETWEEN here
                    // compares the raw DateTime value against fs and fe.
                    String conditions = " and `UserID`='" + UserID + "' and `" + DateColumn + "` BETWEEN '" + fs + "' and '" + fe + "'";

                    // Grouping is by the raw column value while Date() is only the reported value,
                    // so each distinct stored value gives its own row, and two values falling on
                    // the same day produce two Report elements with the same Date.
                    rs = db.executeQuery("\t\t\t"
                            + " select  ifnull(sum((`Total`+`Vat`)" + VatSql + "),0) AS `Amount`,"
                            + " Date( `" + DateColumn + "` ) AS `Date` "
                            + " FROM `invoice`"
                            + " where 1 >0 " + conditions + ""
                            + " GROUP BY `" + DateColumn + "`"
                            + " ORDER BY `" + DateColumn + "` ASC\t ");
                    table += "<Reports>";
                    table += "<InvoiceLabel>" + userSession.getInvoiceLabel() + "</InvoiceLabel>";
                    table += "<Scriptname>" + escapeXml(getParam(request, "scriptname")) + "</Scriptname>";
                    table += "<Currency>" + userSession.getCurrencySymbol(CurrencyID) + "</Currency>";
                    while (rs.next()) {
                        // Rows with a zero sum are dropped, leaving only dates with invoiced
                        // amounts.
                        if (rs.getDouble("Amount") == 0) {
                            continue;
                        }

                        table += "<Report>";
                        table += "<Date>";
                        table += rs.getString("Date");
                        table += "</Date>";
                        table += "<Amount>";
                        // formatNumber with two digits formats both the amount and the commission,
                        // which is computed from the unformatted double.
                        table += formatNumber(rs.getDouble("Amount"),2);
                        table += "</Amount>";
                        table += "<Commission>";
                        table += formatNumber(rs.getDouble("Amount") * (commission / 100),2);
                        table += "</Commission>";
                        table += "</Report>";

                    }
                    table += "</Reports>";
                    write(out, table);

                    rs.close();

                } else {
                    String dstart = startDate;
                    String dend = stopDate;
                    String Grouping = getParam(request, "Grouping");
                    DateUtil dates = new DateUtil(dstart, dend, Grouping, db);
                    String[] start = dates.getStartDates();
                    String[] end = dates.getEndDates();
                    String[] label3 = dates.getLabels();
                    dates.calculate();

                    // No Currency element is written in the grouped output.
                    table += "<Reports>";
                    table += "<InvoiceLabel>" + userSession.getInvoiceLabel() + "</InvoiceLabel>";
                    table += "<Scriptname>" + escapeXml(getParam(request, "scriptname")) + "</Scriptname>";
                    int maxSize = length(start);
                    // The loop count comes from start alone; end and label3 are read at the same
                    // index, so each must be at least as long.
                    for (int i = 0; i < maxSize; i++) {
                        String conditions = " and `UserID`='" + UserID  + "' and `" + DateColumn + "` BETWEEN '" + start[i]+ "'" + " and '" + end[i] + "'";

                        // Without GROUP BY the sum collapses every matching invoice of the period
                        // into one row, and ifnull makes an empty period 0 rather than NULL.
                        rs = db.executeQuery("\t\t\t"
                                + " select  ifnull(sum((`Total`+`Vat`)" + VatSql + "),0) AS `Amount`"
                                + "  "
                                + " FROM `invoice`"
                                + " where 1 >0 " + conditions + "");

                        // That single aggregate row always exists, so next() is called once
                        // without checking its result.
                        rs.next();
                        if (rs.getDouble("Amount") == 0) {
                            // Closed here because the close at the end of the loop body is skipped
                            // for periods with no amount.
                            rs.close();
                            continue;
                        }

                        table += "<Report>";
                        table += "<Date>";
                        // Each Report is labelled with the DateUtil label for its period.
                        table += label3[i];
                        table += "</Date>";
                        table += "<Amount>";
                        table += formatNumber(rs.getDouble("Amount"),2);
                        table += "</Amount>";
                        table += "<Commission>";
                        table += formatNumber(rs.getDouble("Amount") * (commission / 100),2);
                        table += "</Commission>";
                        table += "</Report>";

                        rs.close();
                    }
                    table += "</Reports>";
                    write(out, table);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_UserSalesCurvegeter";
    }
}
