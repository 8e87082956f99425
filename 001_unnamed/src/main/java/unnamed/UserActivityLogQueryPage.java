package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_UserActivitylog_Query", urlPatterns = {"/Admin_UserActivitylog_Query", "/Admin_UserActivitylog_Query.jsp", "/Admin_UserActivitylog_Query.php"})
public class UserActivityLogQueryPage extends CustomQueryPage {


    @Override
    public void dispatchAction(HttpServletRequest req, HttpServletResponse resp, DbConnection db,
            UserSession session, int operation, String prefix, String sqlString, String fields, String values) {


        int performanceindicator = 3;
        String idToken = "Admin_UserActivitylog_Query",
                customTitle = session.getUserTerm() + " Activity Log";

        checkPermission(req, resp, session, db, "23", true);

        super.dispatchAction(req, resp, db, session, performanceindicator, idToken, customTitle, fields, values);
    }


    @Override
    public String buildCoreSql(HttpServletRequest req, HttpServletResponse resp, DbConnection db, UserSession session, String parameter) {
        String $locationid;

        $locationid = getLocationId(req, resp, session, db);
        Map<String, String> tmp = new HashMap<String, String>();
        if (isPresent($locationid)) {
            tmp.put("LocationID", $locationid);
        }

        return "SELECT " + SqlBuilder.buildWhere(tmp);
    }


    @Override
    public List<FieldValue> defaultFields(DbConnection db, UserSession session, String parameter) {

        List<FieldValue> $entries = new ArrayList<FieldValue>();
        $entries.add(new FieldValue("ID", "ID", "N"));
        $entries.add(new FieldValue("LocationID", session.getLocationTerm() + " ID", "N"));
        $entries.add(new FieldValue("UserID", session.getUserTerm() + " ID", "N"));
        $entries.add(new FieldValue("DateTime", "Date", "D"));
        $entries.add(new FieldValue("StartTime", "Start Time", "DT"));
        $entries.add(new FieldValue("FinishTime", "Finish Time", "DT"));
        $entries.add(new FieldValue("Duration", "Duration", "N"));
        $entries.add(new FieldValue("StaffName", session.getStaffTerm() + "Name", "T"));
        $entries.add(new FieldValue("IP", "IP Address", "T"));
        $entries.add(new FieldValue("SystemName", "Browser/System", "T"));
        $entries.add(new FieldValue("Event", "Event", "T"));

        return $entries;
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_UserView";
    }
}
