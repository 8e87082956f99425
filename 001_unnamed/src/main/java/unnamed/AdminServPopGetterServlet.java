/*
 * Answers the service search popup with an XML <data> fragment of services whose Status is 1,
 * narrowed by whichever of ID, Price, Name and Description were sent, and paged by the
 * QueryBuilder from buildPageNavigation. The scriptname parameter, which the popup form written by
 * ServicePopupRenderer posts as a hidden field, is stored and echoed on every <Result> so the
 * caller can reach its own elements. Headers and the session check run before any parameter is
 * read.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(
        name = "Admin_ServPopgetter",
        urlPatterns = {"/Admin_ServPopgetter",
                "/Admin_ServPopgetter.jsp", "/Admin_ServPopgetter.php"})
public class AdminServPopGetterServlet extends BaseServlet {

    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession s)  throws java.io.IOException {
        String sql = "";
        String scriptname = getScriptName(request);
        final PrintWriter out = response.getWriter();

        setHeaders(request, response);
        verifySession(request, response, s, db);
        // Replaces the script name read at entry with the posted value, so the value re-read next
        // is the one echoed in each row.
        setScriptName(request, getHtmlParamRaw(request, "scriptname"));
        scriptname = getScriptName(request);

        // Begin declaration of page variables
        String ID;
        // A missing or invalid parameter becomes the empty string, which the isNotBlank checks
        // below treat as no filter.
        if (isValidString(getParamRaw(request, "ID"))) {
            ID = getHtmlParamRaw(request, "ID");
        } else {
            ID = "";
        }
        String Price;
        if (isValidString(getParamRaw(request, "Price"))) {
            Price = getHtmlParamRaw(request, "Price");
        } else {
            Price = "";
        }
        String Name;
        if (isValidString(getParamRaw(request, "Name"))) {
            Name = getHtmlParamRaw(request, "Name");
        } else {
            Name = "";
        }
        String Description;
        if (isValidString(getParamRaw(request, "Description"))) {
            Description = getHtmlParamRaw(request, "Description");
        } else {
            Description = "";
        }

        // begin scripting code
        final QueryBuilder qp = buildPageNavigation(request, s);

        // Status=1 is always present, so each added filter can start with and. ID must match
        // exactly, while the other three match anywhere in the column; for example, Name oil
        // matches Boiler.
        sql = "SELECT " + qp.getSelectPrefix() + "* FROM `services` where   `Status`=1";

        if (isNotBlank(ID)) {
            sql = sql + " and   `ID` = '" + escapeSqlLiteral(ID) + "' ";
        }
        if (isNotBlank(Price)) {
            sql = sql + " and   `Price` LIKE '%" + escapeSqlLiteral(Price) + "%' ";
        }
        if (isNotBlank(Name)) {
            sql = sql + " and   `Name` LIKE '%" + escapeSqlLiteral(Name) + "%' ";
        }
        if (isNotBlank(Description)) {
            sql = sql + " and   `Description` LIKE '%" + escapeSqlLiteral(Description) + "%' ";
        }

        // The page limit goes after every WHERE term, and buildRecordNavigation receives this full
        // statement.
        sql += " " + qp.limit;

        final QueryResult rs = db.executeQuery(sql);

        int counter = 0;

        writeText(out, "   <data>" + buildRecordNavigation(s, db, qp, sql));

        while (rs.next()) {
            // SN counts from 1 within this page only.
            writeText(out, new StringBuilder(1024).append("<Result SN=\"").append(++counter).append("\"\n")
                    .append(" \t\t\t\t\t\n")
                    .append(" \t\t\t\t\tScriptname=\"").append(scriptname).append("\"\n")
                    .append(" \t\t\t\t\tID=\"").append(rs.getString("ID")).append("\" \n")
                    .append(" \t\t\t\t\tCurrency=\" ").append(s.getCurrencyHtmlEntity()).append("  \" \n")
                    .append(" \t\t\t\t\tPrice=\"").append(rs.getString("Price")).append("\" \n")
                    .append(" \t\t\t\t\tName=\"").append(rs.getString("Name")).append("\" \n")
                    .append(" \t\t\t\t\tDescription=\"").append(rs.getString("Description")).append("\" \n")
                    .append(" \t\t\t\t/>\t").toString());
        }
        // TotalServices is the number of rows on this page, not of all matching rows, and an empty
        // result gives formatLong(0).
        writeText(out, new StringBuilder(1024).append("  <Totals TotalServices=\" ").append(formatLong(counter)).append("\"/>\n")
                .append("         </data>\n").toString());

        //end scripting code
        rs.close();
    }

    /** Escapes a value for use inside a single-quoted SQL literal. */
    private static String escapeSqlLiteral(String value) {
        // A null passes through unchanged; the callers here pass only non-blank values.
        if (value == null) {
            return null;
        }
        // For example, O'Brien becomes O''Brien and a\b becomes a\\b, so neither character can end
        // the quoted literal early.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_ServPopgetter";
    }
}
