package unnamed;

import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The user pickers' search (Admin_UserpopJS, Admin_UserpopJS2, UserPopupRenderer post here): the system users matching
 * the form's ID, location, department, level and names, as the XML rows their XSLT views list (Admin_Staffpopgeter's
 * counterpart for users).
 */
@WebServlet(name = "Admin_Userpopgeter", urlPatterns = {"/Admin_Userpopgeter", "/Admin_Userpopgeter.jsp", "/Admin_Userpopgeter.php"})
public class AdminUserPopupGetter extends BaseServlet {

    static final String[][] FILTERS = {{"ID", " and `users`.`UID`=?"}, {"LocationID", " and `staff`.`LocationID`=?"},
        {"DeptID", " and `staff`.`DeptID`=?"}, {"Level", " and `staff`.`Level`=?"}, {"MobileNumber", " and `staff`.`MobileNumber` LIKE ?"},
        {"FirstName", " and `staff`.`FirstName` LIKE ?"}, {"LastName", " and `staff`.`LastName` LIKE ?"}};

    @Override
    @lombok.SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession su) {
        PrintWriter out = response.getWriter();
        initResponse(request, response);
        verifySession(request, response, su, db);
        QueryBuilder qb = queryBuilder(request, su);
        String sql = "SELECT " + qb.columns() + SqlBuilder.userDetailsQuery(null);
        List<String> values = new ArrayList<>();
        for (String[] f : FILTERS) {
            String v = getParamRaw(request, f[0]);
            if (isNotBlank(v)) {
                sql += f[1];
                values.add(f[1].contains("LIKE") ? "%" + v.trim() + "%" : v.trim());
            }
        }
        sql += " order by `UID` asc " + qb.limit;
        PreparedStatement st = db.getConnection().prepareStatement(sql);
        for (int i = 0; i < values.size(); i++) {
            st.setString(i + 1, values.get(i));
        }
        QueryResult rs = new QueryResult(st.executeQuery());
        int count = 0;
        write(out, "  <data>\n" + buildRecordNavigation(su, db, qb, sql) + "<MO>" + su.getMultiOfficeLocation() + "</MO>");
        while (rs.next()) {
            count++;
            write(out, "<Result SN=\"" + count + "\" ID=\"" + rs.getString("UID") + "\" Title=\"" + escapeHtml(rs.getString("Title"))
                    + "\" FirstName=\"" + escapeHtml(rs.getString("FirstName")) + "\" LastName=\"" + escapeHtml(rs.getString("LastName"))
                    + "\" Designation=\"" + escapeHtml(rs.getString("Designation")) + "\" Dept=\"" + escapeHtml(rs.getString("Depts"))
                    + "\" OfficeLocation=\"" + escapeHtml(rs.getString("OfficeLocation")) + "\" />\n");
        }
        write(out, " <Totals TotalUsers=\"" + formatCount(count) + "\"/>\n</data>\n");
        rs.close();
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_Userpopgeter";
    }
}
