/*
 * Serves the stock transfer search page in two modes picked from the outputMode request attribute.
 * Mode 0 writes a search form with transfer, stock, product and warehouse filters, the two
 * warehouse lists both built from one query of enabled warehouses. Mode 1 gathers the filled
 * filters and the date range into a map, has SqlBuilder.stockTransferQuery produce the query, and
 * writes one page of rows as XML with a per-row edit flag and totals for count and quantity. The
 * form's field names must match the parameters read in mode 1.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "StockTransferView", urlPatterns = {"/StockTransferView", "/StockTransferView.jsp", "/StockTransferView.php"})
public class StockTransferViewServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection c, UserSession s) {

        String a = "";
        String g = idPrefix(request);

        PrintWriter o = response.getWriter();
        startPage(request, response);
        writeHeader(request, response, s, c);
        requireAccess(request, response, s, c, "106", true);
        QueryResult q = null;
        QueryBuilder qb = null;
        switch (parseOutputMode(request.getAttribute("outputMode").toString())) {
            case 0: // search form
                beginBody(request, response);
                writeMenu(request, response, s, c);
                write(o, "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span> View Stock Transfers</h1>\n");
                writeTitle(request, response, s);
                writeStatus(request, response, s);
                // A non-empty autosubmit parameter adds the autosubmit class to the form;
                // otherwise that class slot is left blank.
                write(o, "  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + g + "searchid','" + g + "minusa')\"><span >SEARCH</span><img  id=\"" + g + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n" + "            <div id=\"" + g + "searchid\" class=\"searchdivs\" style=\" \">\n" + "  \n" + " \n" + "  <form  method=\"post\"  class=\"right " + ((isNotEmpty(getParam(request, "autosubmit"))) ? "autosubmit" : "") + " \"  xslt=\"StockTransferView.xsl\" target=\"" + g + "datatarget\">\n");
                writeSearchFormStart(request, response);
                write(o, "  <label>Transfer ID: <input name=\"ID\" type=\"text\"  value=\"");
                if (hasValue(getParam(request, "ID"))) {
                    write(o, getEscapedParam(request, "ID"));
                }
                write(o, "\" />  </label>\n  \n  <label>Source Stock ID: <input name=\"SSID\" type=\"text\"  value=\"");
                if (hasValue(getParam(request, "SSID"))) {
                    write(o, getEscapedParam(request, "SSID"));
                }
                write(o, "\" />  </label>\n  <label>Destination Stock ID: <input name=\"DSID\" type=\"text\"  value=\"");
                if (hasValue(getParam(request, "DSID"))) {
                    write(o, getEscapedParam(request, "DSID"));
                }
                // The product ID box carries the popup picker attributes; the product name box
                // below is a plain text filter.
                write(o, "\" />  </label>\n  \n  <label>Product ID: <input name=\"ProductID\" class=\"PopupControl\" popupclass=\"productpicker\"  type=\"text\"  value=\"");
                if (hasValue(getParam(request, "ProductID"))) {
                    write(o, getEscapedParam(request, "ProductID"));
                }
                write(o, "\" />  </label>\n"
                        + "  <label>Product: <input name=\"Product\" type=\"text\"  value=\"");
                if (hasValue(getParam(request, "Product"))) {
                    write(o, getEscapedParam(request, "Product"));
                }
                // Both selects start with an empty Any option; in mode 1 an empty value fails the
                // isNotEmpty check and adds no warehouse filter.
                write(o, "\" />  </label>\n"
                        + "<label>Source " + s.getWarehouseLabel() + ":<select name=\"SourceWareHouseID\" >" + " <option value=''>Any</option>");
                q = c.executeQuery("SELECT * FROM `warehouses` where `Enabled`=1 ");
                while (q.next()) {
                    write(o, "<option value='" + q.getString("ID") + "'>" + q.getString("Name") + "</option>");
                }
                write(o, "</select>   </label>\n"
                        + "<label>Destination " + s.getWarehouseLabel() + ":<select name=\"DestWareHouseID\" >" + " <option value=''>Any</option>");
                // The cursor is rewound so the same warehouse rows fill the destination list
                // without a second query; release waits until both loops are done.
                q.beforeFirst();
                while (q.next()) {
                    write(o, "<option value='" + q.getString("ID") + "'>" + q.getString("Name") + "</option>");
                }
                q.release();
                write(o, "</select>   </label>\n"
                        + "  \n "
                        + "\n                       \n"
                        + "    <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n"
                        + "  \n"
                        + "  </form>\n"
                        + "  </div>\n                     \n"
                        + "<div id=\"" + g + "datatarget\" class=\"datatarget\"> </div>    \n");
                endBody(request, response, s, c);
                break;
            case 1: // XML data
                // Dates come from the startDate and endDate helpers; each is passed on only when
                // non-empty.
                String StartDate = startDate(request), StopDate = endDate(request);
                String ID = (hasValue(getParam(request, "ID")) ? getEscapedParam(request, "ID") : "");
                String SSID = (hasValue(getParam(request, "SSID")) ? getEscapedParam(request, "SSID") : "");
                String DSID = (hasValue(getParam(request, "DSID")) ? getEscapedParam(request, "DSID") : "");
                String ProductName = (hasValue(getParam(request, "Product")) ? getEscapedParam(request, "Product") : "");
                String ProductID = (hasValue(getParam(request, "ProductID")) ? getEscapedParam(request, "ProductID") : "");
                String SourceWareHouse = (hasValue(getParam(request, "SourceWareHouseID")) ? getEscapedParam(request, "SourceWareHouseID") : "");
                String DestWareHouseID = (hasValue(getParam(request, "DestWareHouseID")) ? getEscapedParam(request, "DestWareHouseID") : "");
                // Only filled filters get a key, so a blank filter adds nothing; some keys differ
                // from the form names, with ID stored as TransferID and ProductID as PID.
                Map<String, String> searchKeyonterm = new HashMap<String, String>();
                if (isNotEmpty(ID)) {
                    searchKeyonterm.put("TransferID", ID);
                }
                if (isNotEmpty(SSID)) {
                    searchKeyonterm.put("SSID", SSID);
                }
                if (isNotEmpty(DSID)) {
                    searchKeyonterm.put("DSID", DSID);
                }
                if (isNotEmpty(SourceWareHouse)) {
                    searchKeyonterm.put("SourceWareHouseID", SourceWareHouse);
                }
                if (isNotEmpty(DestWareHouseID)) {
                    searchKeyonterm.put("DestWareHouseID", DestWareHouseID);
                }
                if (isNotEmpty(ProductID)) {
                    searchKeyonterm.put("PID", ProductID);
                }
                if (isNotEmpty(ProductName)) {
                    searchKeyonterm.put("Product", ProductName);
                }
                if (isNotEmpty(StartDate)) {
                    searchKeyonterm.put("startDate", StartDate);
                }
                if (isNotEmpty(StopDate)) {
                    searchKeyonterm.put("stopDate", StopDate);
                }
                qb = buildQuery(request, s);
                // The query body comes from SqlBuilder.stockTransferQuery, given the
                // StockIntakeEditLimit setting and the filter map, after the builder's select
                // prefix; the page limit is appended next and the navigation uses the limited
                // statement.
                String statement = "SELECT " + qb.getSelectPrefix() + SqlBuilder.stockTransferQuery(s.getSetting("StockIntakeEditLimit"), searchKeyonterm);
                statement += " " + qb.limit;
                q = c.executeQuery(statement);
                int SN = 0;
                double TotQty = 0;
                // MO carries the session mode into the XML alongside the navigation block.
                write(o, " <data>\n" + buildRecordNavigation(s, c, qb, statement) + "<MO>" + s.getMode() + "</MO>");

                int TotalRec = 0;
                // Access 104 is checked once per request and reused for every row.
                int ACESCond = (s.hasAccess("104") ? 1 : 0);
                while (q.next()) {
                    SN++;
                    int CanEdit = 0;
                    // A row is editable only when the user has access 104, the row's Editable
                    // column is 1, and the transfer left the user's own location or the user is a
                    // superuser; for example, a user at location 3 with access 104 gets CanEdit 0
                    // on an editable row from location 5 unless a superuser.
                    if ((ACESCond == 1) && (q.getInt("Editable") == 1) && ((q.getInt("SourceLocationID") == s.getLocationId()) || s.isSuperUser())) {
                        CanEdit = 1;
                    }
                    // TotQty sums the raw Qty of rows on this page only, before any formatting.
                    TotQty += q.getDoubleValue("Qty");

                    // DateTime joins the DateTime and DateTime_ columns with a space before
                    // formatting, and UserID shows the ID then the staff name looked up through
                    // the session.
                    write(o, "<Result SN=\"" + SN + "\"\n"
                            + "ID=\"" + q.getString("ID") + "\" \n"
                            + "DateTime=\"" + formatDateTime(q.getString("DateTime") + " " + q.getString("DateTime_")) + "\" \n"
                            + "Product=\"" + escapeStoredText(q.getString("Product")) + "\" \n"
                            + "Qty=\"" + formatAmount(q.getString("Qty"), 2) + "\" \n"
                            + "SSID=\"" + q.getString("SSID") + "\" \n"
                            + "SourceWareHouse=\"" + escapeStoredText(q.getString("SourceWareHouse")) + "\" \n"
                            + "SourceOfficeLocation=\"" + escapeStoredText(q.getString("SourceOfficeLocation")) + "\" \n"
                            + "DSID=\"" + q.getString("DSID") + "\" \n"
                            + "DestWareHouse=\"" + escapeStoredText(q.getString("DestWareHouse")) + "\" \n"
                            + "DestOfficeLocation=\"" + escapeStoredText(q.getString("DestOfficeLocation")) + "\" \n"
                            + "Remarks=\"" + escapeStoredText(q.getString("Remarks")) + "\" \n"
                            + "UserID=\"" + q.getString("UserID") + " : " + escapeXml(s.getStaffName(q.getInt("UserID"))) + "\" \n"
                            + "CanEdit=\"" + CanEdit + "\"\n"
                            + "/>\t");
                }
                // Both totals cover the current page: the row count and the quantity sum to two
                // decimals, each with an empty Currency attribute.
                write(o, "<Totals Currency=\"\" Name=\"Total Transfers\" "
                        + "Value=\"" + formatCount(SN) + "\"/>");
                write(o, "<Totals Currency=\"\" Name=\"Total Qty\" Value=\"" + formatDecimal(TotQty, 2) + "\"/>");
                q.release();
                write(o, "        </data>\n");
                break;
        }
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Whou_View";
    }

}
