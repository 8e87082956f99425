/*
 * Serves the query-backed view of user records. dispatchAction checks access code 21, then hands a
 * fixed page id, a title and the value 19 to CustomQueryPage. The overrides below supply the SQL
 * and the column list. The SQL can be narrowed only by the resolved location, and the column
 * headings are built from the session's labels.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

/**
 * Class representing servlet for the page, Admin_UserView_Query.jsp
 */
@WebServlet(name = "Admin_UserView_Query", urlPatterns = {"/Admin_UserView_Query", "/Admin_UserView_Query.jsp", "/Admin_UserView_Query.php"})
public class AdminUserViewQueryServlet extends CustomQueryPage {
    // Replaces the incoming action, actionName and actionValue with MID, pgid and myTitle before
    // delegating. Only request, response, connection, session, actionResult and pageMode pass
    // through unchanged.
    @Override
    @SneakyThrows
    public void dispatchAction(final HttpServletRequest request, final HttpServletResponse response, final DatabaseConnection connection, final UserSession session, final int action, final String actionName, final String actionValue, final String actionResult, final String pageMode) {
        int MID= 19;
        final String pgid = "Admin_UserView_Query";
        final String myTitle = "View "+session.getUserLabel();
        // The access check runs before the superclass does any work, and its return value is not
        // inspected here.
        checkAnyAccessCode(request, response, session, connection, "21", true);
        super.dispatchAction(request, response, connection, session, MID, pgid, myTitle, actionResult, pageMode);
    }

    @Override
    public String buildCoreSql(final HttpServletRequest request, final HttpServletResponse response, final DatabaseConnection connection, final UserSession session, final String action) {
        String sql = "", Location;
        // Location is the only filter this query applies. When resolveLocationId yields a blank
        // value the map stays empty, and userDetailsQuery receives an empty map; its text follows
        // "SELECT ".
        Location = resolveLocationId(request, response, session, connection);
        final Map<String, String> args = new HashMap<String, String>();
        if (isNotBlank(Location)) args.put("LocationID", Location);
        sql = sql + "SELECT " + SqlBuilder.userDetailsQuery(args);
        return sql;
    }

    @Override
    public List<ColumnDef> defaultFields(final DatabaseConnection connection, final UserSession session, final String field) {
        final List<ColumnDef> fields = new ArrayList<ColumnDef>();
        // Headings for ID columns join a session label with " ID". For example, a user label of
        // "Member" gives the heading "Member ID". The keys are the same column names that
        // AdminUserViewServlet reads from the userDetailsQuery result.
        fields.add(new ColumnDef("UID", session.getUserLabel() + " ID", "N"));
        fields.add(new ColumnDef("Enabled", "Status", "B"));
        fields.add(new ColumnDef("StaffID", session.getStaffLabel()+" ID", "N"));
        fields.add(new ColumnDef("Designation", "Designation", "T"));
        fields.add(new ColumnDef("Sex", "Sex/Gender", "C"));
        fields.add(new ColumnDef("Title", "Title", "T"));
        fields.add(new ColumnDef("FirstName", "First Name", "T"));
        fields.add(new ColumnDef("MiddleName", "Middle Name", "T"));
        fields.add(new ColumnDef("LastName", "Last Name", "T"));
        fields.add(new ColumnDef("FullName", "Full Name", "T"));
        fields.add(new ColumnDef("MobileNumber", "Mobile Number", "T"));
        fields.add(new ColumnDef("ExMail", "Email Address", "T"));
        fields.add(new ColumnDef("Level", "Level ID", "N"));
        fields.add(new ColumnDef("LevelDescription", "Level", "T"));
        fields.add(new ColumnDef("DeptID", session.getDeptLabel()+" ID", "N"));
        fields.add(new ColumnDef("Depts", session.getDeptLabel(), "T"));
        fields.add(new ColumnDef("LocationID", session.getOfficeLocationLabel()+" ID", "N"));
        fields.add(new ColumnDef("OfficeLocation", session.getOfficeLocationLabel(), "T"));
        return fields;
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_UserView";
    }

}
