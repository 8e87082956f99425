/*
 * Approves or cancels a batch of requisitions in one request. After the access check, it turns the
 * posted RequisitionIDS list into a filter and asks SqlBuilder for the matching requisitions. For
 * each one still at Status 0, it writes the new status, approver, time and comment, queues a
 * notification for the requisition's UserID and logs the activity. Any exception inside the try
 * block ends the batch and its message becomes the session error; the navigation and menu are
 * printed either way.
 */
package unnamed;
import lombok.SneakyThrows;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_RequisitionBatchUpdate", urlPatterns = {"/Fin_RequisitionBatchUpdate", "/Fin_RequisitionBatchUpdate.jsp", "/Fin_RequisitionBatchUpdate.php"})
public class FinRequisitionBatchUpdate extends BaseServlet {

    @Override
    @SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {

        String fieldPrefix = "";
        getFieldPrefix(request);
        response.getWriter();

        printHeader(request, response);
        loadPage(request, response, session, db);
        if (!checkAnyAccessCode(request, response, session, db, "57,58", false)) {
            session.setError("You dont have the privilege to access the specified URL/MODULE.<br/> Contact your HOD to grant you that privilege if you really need it");
            redirectBack(request, response, session);
            abort();
        }

        try {
            validateInput(request, response);
            String IDs = getParam(request, "RequisitionIDS");
            // Doubled commas in the posted list are collapsed before the ends are trimmed, e.g.
            // "4,,7" becomes "4,7".
            IDs = IDs.replace(",,", ",");
            IDs = trimSeparator(IDs, ',');
            if (isEmpty(IDs)) {
                throw new Exception("No Requisition was specified");
            }

            String Comment = getParam(request, "Comment");
            String Type = getParam(request, "Type");
            Map<String, String> filters = new HashMap<String, String>();
            filters.put("IDs", IDs);
            // Without the "57,64" scope, LocationID is added to the filter map, so the builder
            // receives the user's location alongside the IDs.
            if (checkPrivilegeScope(request, response, session, db, "57,64", false) == false) {
                filters.put("LocationID", "" + session.getLocationId());
            }
            String sql = "SELECT " + SqlBuilder.buildRequisitionQuery(filters);
            String query = "";
            String status = "";

            // Type "1" labels the change Approved and any other value takes the second label,
            // while Type itself is the value stored in Status.
            if (equalsString(Type, "1")) {
                status = "Approved";
            } else {
                status = "Cancled";
            }
            QueryResult rt = db.executeQuery(sql);
            while (rt.next()) {
                // Rows already moved off Status 0 are skipped without an error.
                if (rt.getInt("Status") == 0) {
                    db.executeUpdate("UPDATE `requisition` SET `Status` = '" + escapeLiteral(Type) + "' ," + "`DateApproved` = NOW( ) ," + "`ApprovedBy` = '" + session.getUserId() + "'," + "`Comment` = '" + escapeLiteral(Comment) + "' " + " where `requisition`.`ID` ='" + escapeLiteral(rt.getString("ID")) + "' LIMIT 1 ");
                    db.executeUpdate("insert into `notificationqueue`(`UserID`,`Message`)  VALUES ('" + escapeLiteral(rt.getString("UserID")) + "','" + escapeLiteral("Requisition with ID:" + rt.getString("ID") + " has been " + status + ". Comment:" + Comment) + "')");
                    logActivity(request, session, db, status + " Requisition with ID:" + rt.getString("ID"));
                }
            }
            rt.close();
            session.setMessage("Specified Requisition updated to: " + status);
        } catch (Exception e) {
            session.setError(e.getMessage());
        }
        printNav(request, response, session);
        printMenu(request, response, session);
    }

    // Doubles backslashes and single quotes before a value is placed inside a quoted literal, e.g.
    // it's becomes it''s; null is returned as null.
    private static String escapeLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_RequisitionBatchUpdate";
    }
}
