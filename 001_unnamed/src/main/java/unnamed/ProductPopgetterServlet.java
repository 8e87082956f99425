/*
 * Answers the product popup search forms with an XML data block of active products. Each of ID,
 * Price, Name and BarcodePID that arrives non-empty narrows the query with another AND clause. The
 * QueryBuilder from buildPageNavigation supplies a column prefix and a limit clause around the
 * SQL, and results are sorted by name. Each row becomes a Result element numbered from 1, with
 * cost fields added only for users who have the access right. A Totals element closes the list.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(
        name = "Prod_Popgetter",
        urlPatterns = {"/Prod_Popgetter", "/Prod_Popgetter.jsp", "/Prod_Popgetter.php"}
)
public class ProductPopgetterServlet extends BaseServlet {

    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session)  throws java.io.IOException {
        // This first value is replaced further down, once the posted scriptname has been stored.
        String scriptName = this.getScriptName(request);
        PrintWriter out = response.getWriter();
        setCacheHeaders(request, response);
        writeFooterIfBhtml(request, response, session, db);
        // The posted scriptname is stored and then read back, so each Result row echoes the prefix
        // the calling popup sent.
        setScriptName(request, this.getParam(request, "scriptname"));
        scriptName = getScriptName(request);
        String storestatus = "";
        String ID = "";
        String Price = "";
        String Name = "";
        String BarcodePID = "";
        // Each filter is taken only when its raw parameter passes isValidString. Otherwise it
        // stays empty and its clause is skipped.
        if (this.isValidString(this.getParamRaw(request, "ID"))) {
            ID = this.getParam(request, "ID");
        }
        if (this.isValidString(this.getParamRaw(request, "Price"))) {
            Price = this.getParam(request, "Price");
        }
        if (this.isValidString(this.getParamRaw(request, "Name"))) {
            Name = this.getParam(request, "Name");
        }
        if (this.isValidString(this.getParamRaw(request, "BarcodePID"))) {
            BarcodePID = this.getParam(request, "BarcodePID");
        }
        QueryBuilder qb = this.buildPageNavigation(request, session);
        // qb.getColumns() is written directly before *, so whatever it adds goes at the front of
        // the select list.
        String coresql = "SELECT " + qb.getColumns() + "* FROM `products` where   `Status`=1";

        // Products whose CategoryID or ClassID is 0 are left out, as are those whose Status is not
        // 1.
        coresql += " and  `CategoryID`!=0  and `ClassID`!=0";
        if (isNotBlank(ID)) {
            coresql += " and   `ID` = '" + ID + "' ";
        }
        if (isNotBlank(Price)) {
            // Price is matched as text with LIKE, so entering 5 also finds 15 or 50.00.
            coresql += " and   `Price` LIKE '%" + Price + "%' ";
        }
        if (isNotBlank(Name)) {
            coresql += " and   `Name` LIKE '%" + Name + "%' ";
        }
        if (isNotBlank(BarcodePID)) {
            // BarcodePID matches either ID or Barcode exactly. For example, a scanned 123 finds ID
            // 123 or Barcode 123.
            coresql += " and (`ID`='" + BarcodePID + "' OR `Barcode` = '" + BarcodePID + "' )";
        }
        coresql += " order by `Name`" + " asc ";
        String sql = coresql;
        // The limit goes after ORDER BY, and the same limited SQL is passed to
        // buildRecordNavigation.
        sql += " " + qb.limit;
        QueryResult rs = db.executeTable(sql);
        int count = 0;
        int costAccess = 0;
        // cost price and markup are only listed for users with access right 243
        if (session.hasAccess("243")) {
            costAccess = 1;
        }

        // The navigation markup and ProductLabel come before any Result so that they lead the data
        // block.
        writeText(out, "   <data>" + this.buildRecordNavigation(session, db, qb, sql) + "  <ProductLabel>Product</ProductLabel>");

        while (rs.next()) {
            count++;
            // Name and Measure pass through escapeStoredText, a null Barcode becomes empty through
            // nullToEmptyValue, and ID and Price are written as the database returns them.
            writeText(out, "<Result SN=\"" + count + "\"\n"
                    + "Scriptname=\"" + scriptName + "\"\n"
                    + "ID=\"" + rs.getString("ID") + "\" \n"
                    + "Currency=\" " + session.getCurrencyHtmlEntity() + "  \" \n"
                    + "Price=\"" + rs.getString("Price") + "\" \n"
                    + (costAccess == 1 ? "CPrice=\"" + rs.getString("CPrice") + "\" \n"
                    + "PMarkup=\"" + rs.getString("PMarkup") + "\" \n" : "")
                    + "Name=\"" + escapeStoredText(rs.getString("Name")) + "\" \n"
                    + "Measure=\"" + escapeStoredText(rs.getString("Measure")) + "\" \n"
                    + "Barcode=\"" + nullToEmptyValue(rs.getString("Barcode")) + "\" \n"
                    + "/>\t");

        }
        rs.close();
        // count holds only the rows returned by the limited query, so TotalProducts is the size of
        // the current page.
        writeText(out, "  <Totals TotalProducts=\" " + formatLong(count) + "\"/>\n");

        writeText(out, "         </data>\n");

    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Prod_Popgetter";
    }
}
