/*
 * Answers the stock popup search form with an XML data block that lists active products, services
 * or both. Ctype selects the tables. Each selected table gets its own SELECT of ID, Name, Price
 * and a constant Type, which is 1 for products and 0 for services, filtered by any non-empty ID
 * and Name. The parts are joined with UNION ALL and wrapped as a derived table, so paging, name
 * order and the limit apply to the combined list. Each row becomes a numbered Result element,
 * followed by a Totals element.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(
        name = "Prod_ServPopgeter",
        urlPatterns = {"/Prod_ServPopgeter", "/Prod_ServPopgeter.jsp", "/Prod_ServPopgeter.php"}
)
public class StockPopgetterServlet extends BaseServlet {

    // @SneakyThrows lets checked exceptions, such as an IOException from getWriter, propagate
    // without a throws clause.
    @Override
    @SneakyThrows
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
        String scriptName = this.getScriptName(request);
        PrintWriter out = response.getWriter();
        setCacheHeaders(request, response);
        writeFooterIfBhtml(request, response, session, db);

        String ID = "";
        String Type = "";
        String Name = "";

        if (this.isValidString(this.getParamRaw(request, "ID"))) {
            ID = this.getParam(request, "ID");
        }
        if (this.isValidString(this.getParamRaw(request, "Type"))) {
            Type = this.getParam(request, "Type");
        }
        if (this.isValidString(this.getParamRaw(request, "Name"))) {
            Name = this.getParam(request, "Name");
        }

        // Ctype 0: services only, 1: products only, 2: both
        int Ctype = this.getIntParam(request, "Ctype");
        // H_ctype is 0 only when Ctype is 0 and 1 otherwise, and it is sent as the Stock element.
        int H_ctype = 1;
        // With a service label of Services: Ctype 0 gives Services, Ctype 1 gives Stock, and Ctype
        // 2 keeps Stock/Services.
        String Title = "Stock/" + session.getServiceLabel();
        if (Ctype == 0) {
            H_ctype = 0;
            Title = session.getServiceLabel();
        }

        if (Ctype == 1) {
            Title = "Stock";
        }

        String sql2 = "";
        String sql1 = "";
        if (Ctype == 1 || Ctype == 2) {

            // The products query also requires non-zero CategoryID and ClassID, as Prod_Popgetter
            // does. The services query has no such filter.
            sql1 = "SELECT `ID`,`Name`,`Price`,1 as `Type` FROM `products` where   `Status`=1";
            sql1 += " and  `CategoryID`!=0  and `ClassID`!=0";

            if (isNotBlank(ID)) {
                sql1 += " and   `ID` = '" + ID + "' ";
            }

            if (isNotBlank(Name)) {
                sql1 += " and   `Name` LIKE '%" + Name + "%' ";
            }
        }

        if (Ctype == 0 || Ctype == 2) {

            sql2 = "SELECT `ID`,`Name`,`Price` ,0 as `Type` FROM `services` where   `Status`=1";
            if (isNotBlank(ID)) {
                sql2 += " and   `ID` = '" + ID + "' ";
            }

            if (isNotBlank(Name)) {
                sql2 += " and   `Name` LIKE '%" + Name + "%' ";
            }
        }
        String sql = "";
        // Both parts are set only when Ctype is 2. For 0 or 1, sql1 + sql2 equals the one part
        // that was built.
        if (!sql1.isEmpty() && !sql2.isEmpty()) {
            sql = sql1 + " union all " + sql2;
        } else {
            sql = sql1 + sql2;
        }

        QueryBuilder qb = this.buildPageNavigation(request, session);
        // Wrapping the union as the derived table coresql lets ORDER BY Name and the limit apply
        // across both tables instead of to one SELECT.
        String innersql = "SELECT " + qb.getColumns() + "* FROM (" + sql + ") as `coresql`";
        String coresql = innersql + " order by `Name`" + " asc ";
        String sql3 = coresql;
        sql3 += " " + qb.limit;

        db.executeTable(sql3);
        // scriptname is read raw and escaped with escapeXml here, rather than stored through
        // setScriptName as Prod_Popgetter does.
        writeText(out, " <data>"
                + this.buildRecordNavigation(session, db, qb, sql3)
                + "<Scriptname>" + escapeXml(getParamRaw(request, "scriptname")) + "</Scriptname>\n"
                + "<Stock>" + H_ctype + "</Stock>\n"
                + "<ServiceLabel>" + session.getServiceLabel() + "</ServiceLabel>\n"
                + "<ItemCoulumn>" + Title + "</ItemCoulumn>\n");

        int count = 0;
        // the rows are read from a fresh execution of the query
        QueryResult rs = db.executeTable(sql3);
        while (rs.next()) {
            count++;
            // The Type column (1 for a product, 0 for a service) goes out with each row so the
            // page can tell which table the item came from.
            writeText(out, "<Result SN=\"" + count + "\"\n"
                    + "Type=\"" + rs.getString("Type") + "\" \n"
                    + "ID=\"" + rs.getString("ID") + "\" \n"
                    + "Name=\"" + escapeStoredText(rs.getString("Name")) + "\" \n"
                    + "Price=\"" + formatNumber(rs.getDouble("Price"), 2) + "\" \n"
                    + "Currency=\"" + session.getCurrencyHtmlEntity() + " \" \n"
                    + "/>\t");
        }
        rs.close();
        // Value counts only the rows of the current limited page.
        writeText(out, "<Totals Currency=\"\" Name=\"Total Items\" Value=\"" + formatLong(count) + "\"/>");

        writeText(out, "        </data>\n");

    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page InvoiceSalesItemsgeter";
    }
}
