package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Class representing servlet for the page, Admin_UserView_Query.jsp
 */
@WebServlet(name = "Admin_UserView_Query", urlPatterns = {"/Admin_UserView_Query", "/Admin_UserView_Query.jsp", "/Admin_UserView_Query.php"})
public class AdminUserViewQueryServlet extends CustomQueryPage {
    @Override
    public void dispatchAction(final HttpServletRequest request, final HttpServletResponse response, final DbConnection connection, final UserSession session, final int action, final String actionName, final String actionValue, final String actionResult, final String pageMode) {
        int MID= 19;
        final String pgid = "Admin_UserView_Query";
        final String myTitle = "View "+session.getUserLabel();
        requireModuleAccess(request, response, session, connection, "21", true);
        super.dispatchAction(request, response, connection, session, MID, pgid, myTitle, actionResult, pageMode);
    }

    @Override
    public String buildCoreSql(final HttpServletRequest request, final HttpServletResponse response, final DbConnection connection, final UserSession session, final String action) {
        String sql = "", Location;
        Location = resolveLocationId(request, response, session, connection);
        final Map<String, String> args = new HashMap<String, String>();
        if (isNotBlank(Location)) args.put("LocationID", Location);
        sql = sql + "SELECT " + SqlBuilder.userDetailsQuery(args);
        return sql;
    }

    @Override
    public List<FieldValue> defaultFields(final DbConnection connection, final UserSession session, final String field) {
        final List<FieldValue> excludes = new ArrayList<FieldValue>();
        excludes.add(new FieldValue("UID", session.getUserLabel() + " ID", "N"));
        excludes.add(new FieldValue("Enabled", "Status", "B"));
        excludes.add(new FieldValue("StaffID", session.getStaffLabel()+" ID", "N"));
        excludes.add(new FieldValue("Designation", "Designation", "T"));
        excludes.add(new FieldValue("Sex", "Sex/Gender", "C"));
        excludes.add(new FieldValue("Title", "Title", "T"));
        excludes.add(new FieldValue("FirstName", "First Name", "T"));
        excludes.add(new FieldValue("MiddleName", "Middle Name", "T"));
        excludes.add(new FieldValue("LastName", "Last Name", "T"));
        excludes.add(new FieldValue("FullName", "Full Name", "T"));
        excludes.add(new FieldValue("MobileNumber", "Mobile Number", "T"));
        excludes.add(new FieldValue("ExMail", "Email Address", "T"));
        excludes.add(new FieldValue("Level", "Level ID", "N"));
        excludes.add(new FieldValue("LevelDescription", "Level", "T"));
        excludes.add(new FieldValue("DeptID", session.getDeptLabel()+" ID", "N"));
        excludes.add(new FieldValue("Depts", session.getDeptLabel(), "T"));
        excludes.add(new FieldValue("LocationID", session.getOfficeLocationLabel()+" ID", "N"));
        excludes.add(new FieldValue("OfficeLocation", session.getOfficeLocationLabel(), "T"));
        return excludes;
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_UserView";
    }

}
