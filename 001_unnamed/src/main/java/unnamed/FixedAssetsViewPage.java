/*
 * Serves the fixed-asset listing in two modes chosen by the request attribute outputMode. Mode 0
 * writes the HTML search page: a toggleable form whose inputs echo the last submitted values and
 * whose results, transformed with Fin_FixedAssetsView.xsl, go to a data div named after the
 * script. Mode 1, when the save parameter is present, turns the non-blank filters into a
 * column-to-value map and builds a paged SELECT from SqlBuilder and QueryBuilder. It then computes
 * each asset's current value and writes Result elements plus three Totals inside a data element.
 * Any other mode writes nothing after the navigation.
 */
package unnamed;
import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = { "/Fin_FixedAssetsView", "/Fin_FixedAssetsView.jsp",
    "/Fin_FixedAssetsView.php" },
    name = "Fin_FixedAssetsView")
public class FixedAssetsViewPage extends BaseServlet {
    @Override
    @SneakyThrows
    public void writePage(final HttpServletRequest request, final HttpServletResponse response,
        final DatabaseConnection connection, final UserSession session) {
        String scriptName = getScriptName(request);
        final PrintWriter writer = response.getWriter();

        setCacheHeaders(request, response);
        writeNavigation(request, response, session, connection);
        // Viewing needs access code 224, while the edit flag further down uses 223.
        checkAccess(request, response, session, connection, "224", true);

        // The mode comes from a request attribute rather than a parameter. Values other than 0 and
        // 1 fall to default and output nothing more.
        switch (parseIntSafe(request.getAttribute("outputMode").toString())) {
            case 0:
                setCacheHeaders(request, response);
                writeSidebar(request, response, session, connection);
                writeText(writer,
                    "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span> View  Fixed Assets</h1>\n");
                // The sidebar, heading, title bar and menu are written only in mode 0, so mode 1
                // output carries no page chrome.
                writeTitleBar(request, response, session);
                writeMenu(request, response, session);

                // Form
                writeText(writer,
                    new StringBuilder()
                        .append("  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('")
                        .append(scriptName).append("searchid','").append(scriptName)
                        .append("minusa')\"><span >SEARCH</span><img  id=\"").append(scriptName)
                        .append("minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n")
                        .append("            <div id=\"").append(scriptName)
                        .append("searchid\" class=\"searchdivs\" style=\" \">\n")
                        .append("  \n")
                        .append(" \n")
                        .append("  <form  method=\"post\"  class=\"right\"  xslt=\"Fin_FixedAssetsView.xsl\" target=\"")
                        .append(scriptName)
                        .append("datatarget\">\n")

                        .append("  <label>Fixed Asset ID: <input name=\"ID\" type=\"text\"  value=\"").toString());
                // Each search input is refilled with its last submitted value. The raw parameter
                // decides whether anything is written, and the getHtmlParamRaw form of it goes
                // into the value attribute.
                if (isValidString(getParamRaw(request, "ID"))) {
                    writeText(writer, getHtmlParamRaw(request, "ID"));
                }

                writeText(writer,
                    "\" />  </label>\n  \n  "
                        + "<label>Status: <select name=\"Status\">\n"
                        + "                         <option value=\"\">Any</option>\n"
                        + "                     <option value=\"1\"");
                // Status offers Any (empty), Enabled (1) and Disabled (0). The previous choice is
                // re-selected, so a repeated search keeps it.
                if (isValidString(getParamRaw(request, "Status"))
                    && equalsIgnoreCaseSafe(getHtmlParamRaw(request, "Status"), "1")) {
                    writeText(writer, " selected=\" selected\"");
                }
                writeText(writer, "  >Enabled</option>\n"
                    + "                     <option value=\"0\"   ");
                if (isValidString(getParamRaw(request, "Status"))
                    && equalsIgnoreCaseSafe(getHtmlParamRaw(request, "Status"), "0")) {
                    writeText(writer, " selected=\" selected\"");
                }
                writeText(writer, "  >Disabled</option>\n"
                    + "                   </select>\n"
                    + "                    </label>\n \n");
                // In mode 1 the location filter is not read from this select directly but through
                // resolveLocation.
                writeLocationSelectWithId(writer, session, scriptName, "");
                writeDeptSelect(writer, session, scriptName);
                writeText(writer, "                       \n"
                    + "  <label>Catalog No: <input name=\"CatalogNo\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(request, "CatalogNo"))) {
                    writeText(writer, getHtmlParamRaw(request, "CatalogNo"));
                }

                writeText(writer, "\" />  </label>\n  \n  \n"
                    + "    <label>Make Model: <input name=\"MakeModel\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(request, "MakeModel"))) {
                    writeText(writer, getHtmlParamRaw(request, "MakeModel"));
                }

                writeText(writer, "\" />  </label>\n  \n  \n  \n");

                // Date Purchased is typed as free text in YYYY-MM-DD form, unlike the date widget
                // on the register page.
                writeText(writer, "       <label>Date Purchased (eg YYYY-MM-DD): <input name=\"DatePurchased\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(request, "DatePurchased"))) {
                    writeText(writer, getHtmlParamRaw(request, "DatePurchased"));
                }

                writeText(writer, "\" />  </label>\n  \n  \n"
                    + "    <label>Life Span in Years: <input name=\"UsefullLIfeSpanYears\" type=\"text\"  value=\"");
                if (isValidString(getParamRaw(request, "UsefullLIfeSpanYears"))) {
                    writeText(writer, getHtmlParamRaw(request, "UsefullLIfeSpanYears"));
                }

                writeText(writer, "\" />  </label>\n\n"
                    + "<p>  \n   \n    <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n </p> \n  \n  </form>\n  </div>\n");

                // The div id matches the form's target attribute, scriptName plus datatarget,
                // which is where the fetched results are shown.
                writeText(writer, "                     \n"
                    + "<div id=\"" + scriptName + "datatarget\" class=\"datatarget\"> </div>    \n");
                writeFooterIfBhtml(request, response, session, connection);
                break;

            case 1:

                // Without a non-blank save parameter, mode 1 writes no data at all.
                if (isNotBlank(getParamRaw(request, "save"))) {
                    String myLocation = resolveLocation(request, response, session, connection);

                    String registrationId = "";
                    // Each filter starts empty and takes the parameter only when isValidString
                    // accepts its raw value, so a rejected value acts as no filter.
                    if (isValidString(getParamRaw(request, "ID"))) {
                        registrationId = getHtmlParamRaw(request, "ID");
                    }

                    String status = "";
                    if (isValidString(getParamRaw(request, "Status"))) {
                        status = getHtmlParamRaw(request, "Status");
                    }

                    String deptId = "";
                    if (isValidString(getParamRaw(request, "DeptID"))) {
                        deptId = getHtmlParamRaw(request, "DeptID");
                    }

                    String catalogNo = "";
                    if (isValidString(getParamRaw(request, "CatalogNo"))) {
                        catalogNo = getHtmlParamRaw(request, "CatalogNo");
                    }

                    String makeModel = "";
                    if (isValidString(getParamRaw(request, "MakeModel"))) {
                        makeModel = getHtmlParamRaw(request, "MakeModel");
                    }

                    String datePurchased = "";
                    if (isValidString(getParamRaw(request, "DatePurchased"))) {
                        datePurchased = getHtmlParamRaw(request, "DatePurchased");
                    }

                    String lifespanYears = "";
                    if (isValidString(getParamRaw(request, "UsefullLIfeSpanYears"))) {
                        lifespanYears = getHtmlParamRaw(request, "UsefullLIfeSpanYears");
                    }

                    // Only non-blank filters become entries, keyed by column name. For example, ID
                    // 7 plus Status 1 gives a map with just those two keys, and blank fields add
                    // nothing.
                    Map<String, String> constraints = new HashMap<String, String>();
                    if (isNotBlank(registrationId)) {
                        constraints.put("ID", registrationId);
                    }

                    if (isNotBlank(status)) {
                        constraints.put("Status", status);
                    }

                    if (isNotBlank(myLocation)) {
                        constraints.put("LocationID", myLocation);
                    }

                    if (isNotBlank(deptId)) {
                        constraints.put("DeptID", deptId);
                    }

                    if (isNotBlank(makeModel)) {
                        constraints.put("MakeModel", makeModel);
                    }

                    if (isNotBlank(datePurchased)) {
                        constraints.put("DatePurchased", datePurchased);
                    }

                    if (isNotBlank(lifespanYears)) {
                        constraints.put("UsefullLIfeSpanYears", lifespanYears);
                    }

                    if (isNotBlank(catalogNo)) {
                        constraints.put("CatalogNo", catalogNo);
                    }

                    // The paging helper supplies both the column list and the limit clause. The
                    // query is assembled as SELECT, those columns, the text SqlBuilder builds from
                    // the map, and then the limit, in that order.
                    QueryBuilder filter = buildPageNavigation(request, session);

                    String qry = "SELECT ";
                    qry += filter.selectColumns();

                    qry += SqlBuilder.buildFixedAssetsQuery(constraints);

                    qry = qry + " " + filter.limit;

                    QueryResult rs = connection.executeQuery(qry);
                    int rowNumber = 0;

                    // The record navigation receives the full query string along with the paging
                    // helper, and the MO element carries the session's multi-office setting.
                    writeText(writer,
                        " <data>\n"
                            + buildRecordNavigation(session, connection, filter, qry)
                            + "<MO>" + session.getMultiOfficeLocation() + "</MO>");
                    boolean showActions = false;
                    // CanEdit is decided once for the whole listing: 1 for users with access code
                    // 223, otherwise 0.
                    if (checkAccessLevel(request, response, session, connection, "223", false, false)) {
                        showActions = true;
                    }

                    // Both totals cover only the rows of the current page, because the loop reads
                    // the limited query.
                    double totalcost = 0.00;
                    double totalcurrentvalue = 0.000;

                    while (rs.next()) {
                        // Life span goes in as days, years times 365, so 5 years becomes 1825
                        // days. It is passed with DaysSpent from the query and the row's ApprDepr
                        // and Method codes.
                        rowNumber++;
                        // current value after appreciation or depreciation over the days spent
                        double currentValue = depreciationValue(rs.getInt("ApprDepr"),
                            rs.getInt("Method"),
                            rs.getDoubleValue("Amount"),
                            rs.getDoubleValue("SalvageValue"),
                            rs.getInt("UsefullLIfeSpanYears") * 365,
                            rs.getInt("DaysSpent"));

                        // Cost sums the stored Amount, while the second total sums the computed
                        // current values.
                        totalcost += rs.getDoubleValue("Amount");
                        totalcurrentvalue += currentValue;
                        // Text columns go through escapeStoredText before landing in XML
                        // attributes, while IDs, codes, counts and dates are appended as read.
                        // Money values get the session's currency entity and two decimals.
                        // MethodDesc and MethodDescFull are the short and full names of the same
                        // Method code.
                        writeText(writer,
                            new StringBuilder().append("<Result SN=\"").append(rowNumber).append("\"\n")
                                .append("ID=\"").append(rs.getString("ID")).append("\" \n")
                                .append("Status=\"").append(rs.getString("Status")).append("\" \n")
                                .append("Location=\"").append(escapeStoredText(rs.getString("OfficeLocation"))).append("\" \n")
                                .append("Dept=\"").append(escapeStoredText(rs.getString("Depts"))).append("\" \n")
                                .append("CatalogNo=\"").append(escapeStoredText(rs.getString("CatalogNo"))).append("\" \n")
                                .append("Vendor=\"").append(escapeStoredText(rs.getString("Vendor"))).append("\" \n")
                                .append("AssetClass=\"").append(escapeStoredText(rs.getString("AssetClass"))).append("\" \n")
                                .append("MakeModel=\"").append(escapeStoredText(rs.getString("MakeModel"))).append("\" \n")
                                .append("ManufacturerSN=\"").append(escapeStoredText(rs.getString("ManufacturerSN"))).append("\" \n")
                                .append("UsefullLIfeSpanYears=\"")
                                .append(rs.getString("UsefullLIfeSpanYears")).append("\" \n")
                                .append("YearsSpent=\"").append(rs.getString("YearsSpent")).append("\" \n")
                                .append("DaysSpent=\"").append(rs.getString("DaysSpent")).append("\" \n")
                                .append("MonthsSpent=\"").append(rs.getString("MonthsSpent")).append("\" \n")
                                .append("Amount=\"").append(session.getCurrencyHtmlEntity())
                                .append(formatNumberWithDigits(rs.getString("Amount"), 2)).append("\" \n")
                                .append("SalvageValue=\"").append(session.getCurrencyHtmlEntity())
                                .append(formatNumberWithDigits(rs.getString("SalvageValue"), 2)).append("\" \n")
                                .append("CurrentValue=\"").append(session.getCurrencyHtmlEntity())
                                .append(formatDoubleWithDigits(currentValue, 2)).append("\" \n")
                                .append("DatePurchased=\"").append(rs.getString("DatePurchased")).append("\" \n")
                                .append("ApprDepr=\"").append(rs.getString("ApprDepr")).append("\" \n")
                                .append("Method=\"").append(rs.getString("Method")).append("\" \n")
                                .append("MethodDesc=\"").append(depreciationName(rs.getInt("Method"), false))
                                .append("\" \n").append("MethodDescFull=\"")
                                .append(depreciationName(rs.getInt("Method"), true)).append("\" \n")
                                .append("CanEdit=\"").append(showActions ? 1 : 0).append("\"\n")
                                .append("\t\t\t\t>\t")
                                .append("                      </Result>\t")
                                .toString());

                    }

                    // Three Totals follow the rows: the asset count, the summed cost and the
                    // summed current value. Then the data element opened before the loop is
                    // closed.
                    writeText(writer,
                        new StringBuilder()
                            .append(" <Totals Value=\"").append(formatLong(rowNumber)).append("\" Name=\"Total Asset(s)\"/>\n")
                            .append(" <Totals Value=\"").append(session.getCurrencyHtmlEntity()).append(" ")
                            .append(formatMoney(totalcost)).append("\" Name=\"Sum Cost\"/>\n")
                            .append(" <Totals Value=\"").append(session.getCurrencyHtmlEntity()).append(" ")
                            .append(formatMoney(totalcurrentvalue)).append("\" Name=\"Sum Current Value\"/>\n")
                            .append("        </data>\n")
                            .toString());

                    // The result set is closed only after all rows and totals have been written.
                    rs.closeQuietly();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String getServletInfo() {
        // This returns a descriptive string only; routing comes from the @WebServlet patterns
        // above.
        return "Servlet/Page Admin_UserView";
    }
}
