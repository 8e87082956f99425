/*
 * Lists warehouses in two modes chosen by the request's outputMode attribute. Mode 0 writes the
 * full search page; mode 1 returns the matching rows as XML for that page's form. The search form
 * names Whou_View.xsl and targets a div whose id includes uniquetag, so a mode-1 response is meant
 * to fill the empty div left by mode 0. Viewing needs right 100 or, failing that, 101, and the
 * location filter is derived under right 100. Each XML row carries a CanEdit flag, and the
 * document carries the UsersAttachedToWareHouse setting as UAW.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Whou_View", urlPatterns = { "/Whou_View", "/Whou_View.jsp", "/Whou_View.php" })
public class WarehouseView extends BaseServlet {

    @Override
    public void render(HttpServletRequest q, HttpServletResponse r, DatabaseConnection db, UserSession u)
            throws Exception {

        String ids = "";
        String uniquetag = getUniqueTag(q);
        PrintWriter out = r.getWriter();

        initResponse(q, r);
        verifySession(q, r, u, db);
        if (!checkAccess(q, r, u, db, "100", false)) {
            checkAccess(q, r, u, db, "101", true);
        }
        // The attribute must be set before render runs; calling toString() on a missing attribute
        // throws a NullPointerException.
        String mo = q.getAttribute("outputMode").toString();
        // 0 renders the search page, 1 returns the matching rows as XML
        switch (parseOutputMode(mo)) {
            case 0:
                beginPage(q, r);
                writeHeader(q, r, u, db);
                write(out, ""
                        + "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span> View  "
                        + u.warehouseLabel() + "s</h1>\n"
                        + "");
                printErrors(q, r, u);
                printNotices(q, r, u);
                // uniquetag prefixes the search div, the toggle icon and the data target ids,
                // tying them to this request's tag.
                write(out, ""
                        + "  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('"
                        + uniquetag + "searchid','"
                        + uniquetag + "minusa')\"><span >SEARCH</span><img  id=\""
                        + uniquetag + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
                        + "            <div id=\""
                        + uniquetag + "searchid\" class=\"searchdivs\" style=\" \">\n"
                        + "  \n"
                        + " \n"
                        + "  <form  method=\"post\"  class=\"right\"  xslt=\"Whou_View.xsl\" target=\"" + uniquetag
                        + "datatarget\">\n" + "  \n" + " \n"
                        + "  <label>WareHouse ID: <input name=\"ID\" type=\"text\"  value=\"");
                // Previously sent ID and Name values are echoed back into the inputs so the form
                // keeps them.
                if (isSet(getParam(q, "ID"))) {
                    write(out, getParamValue(q, "ID"));
                }
                write(out, "" + "\" />  </label>\n \n");
                writeLocationSelect(out, u, uniquetag, "100");
                write(out, "" + "                       \n"
                        + "  <label>Name: <input name=\"Name\" type=\"text\"  value=\"");

                if (isSet(getParam(q, "Name"))) {
                    write(out, getParamValue(q, "Name"));
                }
                write(out, "" + "\" />  </label>\n" + "  <label>Status: <select name=\"Enabled\">\n"
                        + "                         <option value=\"\">Any</option>\n"
                        + "                     <option value=\"1\"");
                // The Enabled select marks whichever of 1 or 0 was sent. Any other value,
                // including empty, selects neither option, which leaves Any as the first option.
                if (isSet(getParam(q, "Enabled"))) {
                    if (valueEquals(getParamValue(q, "Enabled"), "1")) {
                        write(out, " selected=\" selected\"");
                    }
                }
                write(out, "  >Enabled</option>\n" + "                     <option value=\"0\"   ");
                if (isSet(getParam(q, "Enabled"))) {
                    if (valueEquals(getParamValue(q, "Enabled"), "0")) {
                        write(out, " selected=\" selected\"");
                    }
                }
                write(out, "  >Disabled</option>\n" + "                   </select>\n"
                        + "                    </label>\n"
                        + "    <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n  </form>\n  </div>\n                     \n"
                        + "<div id=\"" + uniquetag + "datatarget\" class=\"datatarget\"> </div>    \n");
                writeFooter(q, r, u, db);
                break;
            case 1: {
                // Each filter becomes an empty string when absent, and hasValue below decides
                // whether it enters the map.
                String id = isSet(getParam(q, "ID")) ? getParamValue(q, "ID") : "";
                String name = isSet(getParam(q, "Name")) ? getParamValue(q, "Name") : "";
                String enabled = isSet(getParam(q, "Enabled")) ? getParamValue(q, "Enabled") : "";

                String location_id = "";
                location_id = getLocationFilter(q, r, u, db, "100");

                Map<String, Object> columnvalue = new HashMap();

                if (hasValue(id)) {
                    columnvalue.put("WareHouseID", id);
                }
                // Enabled is added only when given, so choosing Any adds no enabled condition to
                // the map.
                if (hasValue(enabled)) {
                    columnvalue.put("WareHouseEnabled", enabled);
                }
                if (hasValue(location_id)) {
                    columnvalue.put("LocationID", location_id);
                }
                if (hasValue(name)) {
                    columnvalue.put("WareHouse", name);
                }

                // Columns and paging come from the QueryBuilder, while the filter clauses come
                // from SqlBuilder.buildWarehouseQuery.
                QueryBuilder qb = createQueryBuilder(q, u);

                String Query = "SELECT " + qb.columns();
                Query += SqlBuilder.buildWarehouseQuery(columnvalue);

                Query += " " + qb.limit;
                QueryResult rs = db.executeQuery(Query);

                int RowNumber = 0;

                // UAW carries the raw setting value next to the navigation block and the mode,
                // ahead of the rows.
                write(out, " <data>\n" + buildRecordNavigation(u, db, qb, Query) + "" + "<MO>" + u.getMode() + "</MO>" + "<UAW>"
                        + u.getSetting("UsersAttachedToWareHouse") + "</UAW>");

                while (rs.next()) {
                    // CanEdit depends only on rights 98 and 99, not on the row, so it has the same
                    // value on every row even though it is recomputed on each pass.
                    int CanEdit = checkAccess(q, r, u, db, "98,99", false) ? 1 : 0;

                    RowNumber++;
                    // SN counts from 1 within this page, and UserIDS is written as stored.
                    write(out, "" + "<Result SN=\"" + RowNumber + "\"\n" + "ID=\"" + rs.getString("ID") + "\" \n"
                            + "Enabled=\"" + rs.getString("Enabled") + "\" \n" + "OfficeLocation=\""
                            + rs.getString("OfficeLocation") + "\" \n" + "Name=\"" + rs.getString("Name") + "\" \n"
                            + "LocationID=\"" + rs.getString("LocationID") + "\" \n"
                            + "UserIDS=\"" + rs.getString("UserIDS") + "\" \n"
                            + "CanEdit=\"" + CanEdit + "\"\n" + "/>\t");
                }

                rs.dispose();
                // The total is the number of Result rows written on this page, not the full match
                // count.
                write(out, "" + " <Totals " + "TotalWareHouses" + "=\""
                        + formatNumber(RowNumber) + "\"/>\n        </data>\n");
            }
            break;

        }
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Whou_View";
    }
}
