/*
 * Lists stock-adjustment records, either as a search page or as XML data for that page. Access
 * needs permission 197 or, failing that, 198. Output mode 0 writes a search form that is
 * pre-filled from the request, names StockAdjView.xsl and targets a result div. Mode 1 turns the
 * same filters into a where map and runs the limited query, with its columns and limit taken from
 * buildQuery. It then writes one Result element per row, followed by a total, and each row's
 * CanEdit flag follows the conditions the delete page puts on a record.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "StockAdjView", urlPatterns = {"/StockAdjView", "/StockAdjView.jsp", "/StockAdjView.php"})
public class StockAdjustViewServlet extends BaseServlet{

    @Override
    @SneakyThrows
    public void render(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
        String sql = "";
        String prefix = newPrefix(request);
        PrintWriter out = response.getWriter();
        writeHeader(request, response);


        initPage(request, response, session, db);
        // Holding 197 is enough; otherwise the outcome rests on the 198 check, made with the flag
        // set to true as in the required checks of the other pages.
        if (!hasPermission(request, response, session, db, "197", false)) {
            hasPermission(request, response, session, db, "198", true);
        }

        // The switch has no default, so an output mode other than 0 or 1 writes nothing after the
        // header.
        switch (parseOutputMode(request.getAttribute("outputMode").toString())) {

            case 0:

                writePageStart(request, response);
                writePageHeader(request, response, session, db);


                write(out, "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span> View Stock Adjustments</h1>\n");
                writeMenu(request, response, session);
                writeFooter(request, response, session, db);

                write(out, "  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + prefix + "searchid','" + prefix + "minusa')\"><span >SEARCH</span><img  id=\"" + prefix + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
                        + "            <div id=\"" + prefix + "searchid\" class=\"searchdivs\" style=\" \">\n"
                        + "  \n" + " \n" + "  <form  method=\"post\"  class=\"right ");
                // The autosubmit class is added to the form only when the request carries an
                // autosubmit value.
                write(out, isNotBlank(getParam(request, "autosubmit")) ? "autosubmit" : "");
                write(out, " \"  xslt=\"StockAdjView.xsl\" target=\"" + prefix + "datatarget\">\n");

                writeSearchFields(request, response);
                writeDateRangeEmpty(request, response);


                // The location field is tied to permission 102, the same permission mode 1 passes
                // to getPermittedLocation.
                writeLocationField(out, session, prefix, "102");


                // Each filter is echoed back into its field through escapeXml, so a new search
                // starts from the values just used.
                write(out, "  <label>ID: <input name=\"ID\" type=\"text\"  value=\"");
                if (hasValue(getParam(request, "ID"))) {
                    write(out, escapeXml(getRawParam(request, "ID")));
                }
                write(out, "\" />  </label>\n"
                        + "  \n"
                        + "  <label>Stock  ID: <input name=\"StockID\" type=\"text\"  value=\"");
                if (hasValue(getParam(request, "StockID"))) {
                    write(out, escapeXml(getRawParam(request, "StockID")));
                }
                write(out, "\" />  </label>\n  \n");

                write(out, "  <label>" + session.getWarehouseLabel() + ": <input name=\"WareHouse\" type=\"text\"  value=\"");
                if (hasValue(getParam(request, "WareHouse"))) {
                    write(out, escapeXml(getRawParam(request, "WareHouse")));
                }
                write(out, "\" />  </label>\n  <label>ProductID: <input name=\"ProductID\" class=\"PopupControl\" popupclass=\"productpicker\"  type=\"text\"  value=\"");
                if (hasValue(getParam(request, "ProductID"))) {
                    write(out, escapeXml(getRawParam(request, "ProductID")));
                }
                write(out, "\" />  </label>\n"
                        + "  <label>Product: <input name=\"Product\" type=\"text\"  value=\"");
                if (hasValue(getParam(request, "Product"))) {
                    write(out, escapeXml(getRawParam(request, "Product")));
                }
                write(out, "\" />  </label>\n");


                // The empty datatarget div, named with the same prefix, is the element the form's
                // target attribute points to.
                write(out, "                       \n"
                        + "    <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n"
                        + "  \n"
                        + "  </form>\n  </div>\n                     \n<div id=\"" + prefix + "datatarget\" class=\"datatarget\"> </div>    \n");



                writePageEnd(request, response, session, db);

                break;

            case 1:

                String sdate = getStartDate(request);
                String edate = getStopDate(request);

                // The location filter comes from getPermittedLocation with permission 102 rather
                // than straight from the request, and a blank result adds no location filter.
                String locationId = getPermittedLocation(request, response, session, db, "102");
                String id = "";
                if (hasValue(getParam(request, "ID"))) {
                    id = getRawParam(request, "ID");
                }
                String stockid = "";
                if (hasValue(getParam(request, "StockID"))) {
                    stockid = getRawParam(request, "StockID");
                }
                String productName = "";
                if (hasValue(getParam(request, "Product"))) {
                    productName = getRawParam(request, "Product");
                }
                String productId = "";
                if (hasValue(getParam(request, "ProductID"))) {
                    productId = getRawParam(request, "ProductID");
                }

                String warehouse = "";
                if (hasValue(getParam(request, "WareHouse"))) {
                    warehouse = getRawParam(request, "WareHouse");
                }
                // Only non-blank filters enter the map, so an empty search field does not narrow
                // the result; ProductID is stored under the key PID.
                Map wheres = new HashMap();
                if (isNotBlank(id)) {
                    wheres.put("ID", id);
                }
                if (isNotBlank(locationId)) {
                    wheres.put("LocationID", locationId);
                }
                if (isNotBlank(stockid)) {
                    wheres.put("StockID", stockid);
                }
                if (isNotBlank(productId)) {
                    wheres.put("PID", productId);
                }


                if (isNotBlank(productName)) {
                    wheres.put("Product", productName);
                }

                if (isNotBlank(warehouse)) {
                    wheres.put("WareHouse", warehouse);
                }

                if (isNotBlank(sdate)) {
                    wheres.put("startDate", sdate);
                }

                if (isNotBlank(edate)) {
                    wheres.put("stopDate", edate);

                }

                // orderby travels in the same map as the filters and is passed to
                // buildLimitedWhere along with them.
                wheres.put("orderby", "1");

                QueryBuilder query = buildQuery(request, session);

                // The statement is SELECT, then the column list from the query builder, then the
                // body built from the filters under the StockIntakeEditLimit setting, then the
                // paging clause from query.limit.
                sql = "SELECT " + query.getSelectColumns() + SqlBuilder.buildLimitedWhere(session.getSetting("StockIntakeEditLimit"), wheres);
                sql += " " + query.limit;
                QueryResult rs = db.executeQuery(sql);


                int count = 0;
                String xml = "";
                // Record navigation is built from the same query and SQL as the rows, and MO
                // carries the session mode alongside the data.
                write(out, " <data>\n"
                        + buildRecordNavigation(session, db, query, sql)
                        + "<MO>" + session.getMode() + "</MO>");
                // Permission 197 is tested once here instead of for every row.
                int showActLinks = 0;
                if (hasPermissionWithOptions(request, response, session, db, "197", false, false)) {
                    showActLinks = 1;
                }


                while (rs.next()) {
                    count++;

                    int canEdit = 0;

                    // A row is editable when the user holds 197, the record is still Editable, and
                    // it belongs to the user's location or the user ID is 1. These are the filters
                    // the delete page applies, so the delete page will find any row marked
                    // CanEdit. For example, a user at location 3 who holds 197 sees CanEdit 1 only
                    // on editable rows with LocationID 3.
                    if (showActLinks == 1 && rs.getInt("Editable") == 1 && (rs.getInt("LocationID") == session.getLocationId() || session.getUserId() == 1)) {
                        canEdit = 1;
                    }
                    // DateTime joins the DateTime and DateTime_ columns with a space before
                    // formatting; the adjustment page fills both with NOW().
                    xml = "<Result SN=\"" + count + "\"\n"
                            + " \t\t\t\t\tscriptname=\"" + escapeXml(getRawParam(request, "scriptname")) + "\"\n"
                            + "ID=\"" + rs.getString("ID") + "\" \n"
                            + "DateTime=\"" + formatDateTime(rs.getString("DateTime") + " " + rs.getString("DateTime_")) + "\" \n"
                            + "StockID=\"" + rs.getString("StockID") + "\" \n"
                            + "Product=\"" + escapeStoredText(rs.getString("Product")) + "\" \n"
                            + "ProductID=\"" + rs.getString("PID") + "\" \n"
                            + "Qty=\"" + formatAmount(rs.getString("Qty"), 2) + "\" \n"
                            + "Type=\"" + rs.getString("Type") + "\" \n"
                            + "Remarks=\"" + escapeStoredText(rs.getString("Remarks")) + "\" \n";
                    // UserID shows the stored ID followed by the staff name the session returns
                    // for it.
                    xml += "WareHouse=\"" + escapeStoredText(rs.getString("WareHouse")) + "\" \n"
                            + "OfficeLocation=\"" + escapeStoredText(rs.getString("OfficeLocation")) + "\" \n"
                            + "CanEdit=\"" + canEdit + "\"\n"
                            + "UserID=\"" + rs.getString("UserID") + " : " + escapeXml(session.getStaffName(rs.getInt("UserID"))) + "\" \n"
                            + "/>\t";
                    write(out, xml);
                }
                rs.close();
                // count is the number of rows written in this response, so when query.limit pages
                // the result, the total covers the current page rather than every matching record.
                write(out, "<Totals Currency=\"\" Name=\"Total Stock-Adjustment Records\" Value=\"" + formatNumber(count) + "\"/>");
                rs.close();
                write(out, "        </data>\n");


                break;
        }




    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page StockAdjView";
    }
}
