/*
 * Plugs the activity log into the generic CustomQueryPage flow. dispatchAction checks access code
 * "23", then hands control to the base class with this page's own module id, token and title. The
 * base class calls back into buildCoreSql for the base statement and into defaultFields for the
 * column definitions.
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

@WebServlet(name = "Admin_UserActivitylog_Query", urlPatterns = {"/Admin_UserActivitylog_Query", "/Admin_UserActivitylog_Query.jsp", "/Admin_UserActivitylog_Query.php"})
public class UserActivityLogQueryPage extends CustomQueryPage {


    @Override
    @SneakyThrows
    public void dispatchAction(HttpServletRequest req, HttpServletResponse resp, DatabaseConnection db,
            UserSession session, int moduleId, String modulePath, String title, String scriptName, String rawData) {


        // The moduleId, modulePath and title passed in by the caller are ignored. The fixed module
        // id 3, this page's token and a title built from the session's user term are passed up
        // instead.
        int pageModuleId = 3;
        String idToken = "Admin_UserActivitylog_Query",
                customTitle = session.getUserTerm() + " Activity Log";

        checkPermission(req, resp, session, db, "23", true);

        super.dispatchAction(req, resp, db, session, pageModuleId, idToken, customTitle, scriptName, rawData);
    }


    @Override
    public String buildCoreSql(HttpServletRequest req, HttpServletResponse resp, DatabaseConnection db, UserSession session, String parameter) {
        String $locationid;

        // Only the location filter is applied here. The user, event, IP, system and date filters
        // of the page view are not part of this base statement.
        $locationid = getLocationId(req, resp, session, db);
        Map<String, String> tmp = new HashMap<String, String>();
        if (isPresent($locationid)) {
            tmp.put("LocationID", $locationid);
        }

        return "SELECT " + SqlBuilder.buildActLogQuery(tmp);
    }


    @Override
    public List<ColumnDef> defaultFields(DatabaseConnection db, UserSession session, String parameter) {

        // The list order is the default column order. Each key matches a column name read from the
        // activity-log rows, and the label is built from session terms where one applies.
        List<ColumnDef> $entries = new ArrayList<ColumnDef>();
        $entries.add(new ColumnDef("ID", "ID", "N"));
        $entries.add(new ColumnDef("LocationID", session.getLocationTerm() + " ID", "N"));
        $entries.add(new ColumnDef("UserID", session.getUserTerm() + " ID", "N"));
        $entries.add(new ColumnDef("DateTime", "Date", "D"));
        $entries.add(new ColumnDef("StartTime", "Start Time", "DT"));
        $entries.add(new ColumnDef("FinishTime", "Finish Time", "DT"));
        $entries.add(new ColumnDef("Duration", "Duration", "N"));
        // The staff term is joined without a space, so the term "Staff" gives the label
        // "StaffName".
        $entries.add(new ColumnDef("StaffName", session.getStaffTerm() + "Name", "T"));
        $entries.add(new ColumnDef("IP", "IP Address", "T"));
        $entries.add(new ColumnDef("SystemName", "Browser/System", "T"));
        $entries.add(new ColumnDef("Event", "Event", "T"));

        return $entries;
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_UserView";
    }
}
