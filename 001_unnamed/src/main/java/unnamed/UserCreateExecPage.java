/*
 * Handles the post from the user registration form. It checks permissions, enforces the licensed
 * user cap, reads and checks the fields, and confirms the staff record exists. It then inserts the
 * users row and its users_cust row, copying each into the demo database when applicable. Any
 * exception in that sequence is caught and becomes the session error message, and writeResult runs
 * afterwards on both paths.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_UserCreateexec", urlPatterns = {"/Admin_UserCreateexec", "/Admin_UserCreateexec.jsp", "/Admin_UserCreateexec.php"})
public class UserCreateExecPage extends BaseServlet {

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {

        final String $pagestate = "";
        final String $prefix = newPrefix(request);

        PrintWriter out = response.getWriter();


        writeHeader(request, response);

        initPage(request, response, session, db);



        // Code "20" is tested silently first, and "22" is checked with the true flag only when
        // "20" is absent. Holders of "20" skip the second check.
        if (!checkPermission(request, response, session, db, "20", false)) {
            checkPermission(request, response, session, db, "22", true);
        }



        try {

            String $staffid, $password, $access;
            int $pre;
            //Time and Days
            String $STime, $ETime, AccessDays;
            openConnection(request, response);



            // This counts every row in users, not only those in the caller's location.
            QueryResult $rs0 = db.executeQuery(" select count(*) as `data` from `users` ");
            $rs0.next();

            // With a cap of 10 and 10 existing rows, the comparison 10 >= 10 is true and
            // registration is refused.
            int $maxallowed = toInt(session.context.getString("maxallowedusers"));

            if ($maxallowed > 0) {
                if ($rs0.getInt("data") >= $maxallowed) {// a limit of 0 or less means no limit
                    throwError("New " + session.getUserTerm() + " cannot be registered because you have reached the Maximum Allowed " + session.getUserTerm() + "(s) for your account, which is: " + $maxallowed + " <br/> You can order for a license that allows  more " + session.getUserTerm() + " account creation");
                }
            }

            $staffid = stringParam(request, "StaffID");
            // The password starts as the fixed default that the registration form shows as its
            // label. It is replaced below only in web-app mode for the listed sessions.
            $password = "admin";
            $access = stringParam(request, "Access");
            $pre = intParam(request, "PreDefinedPriv");
            // The unquoted NULL literals are pasted straight into the INSERT, so these columns
            // stay SQL NULL unless the TimeRestrictedAccess setting is 1.
            $STime = "NULL";
            $ETime = "NULL";
            AccessDays = "NULL";

            if (session.getSettingInt("TimeRestrictedAccess") == 1) {
                $STime = toSqlTime(stringParam(request, "AccessStartTime"));
                $ETime = toSqlTime(stringParam(request, "AccessEndTime"));
                // The days string is escaped and wrapped in quotes here, while the times come from
                // toSqlTime ready to paste.
                AccessDays = "'" + escapeSqlString(stringParam(request, "AccessDays")) + "'";

            }


            if (isEmpty($access)) {
                throw new Exception("Privileges not specified");
            }


            if (isEmpty($password)) {
                throw new Exception("Password not provided");
            }

            if (isEmpty($staffid)) {
                throw new Exception(session.getStaffTerm() + "ID not provided");
            }

            if (isWebApp) {
                // && binds tighter than ||, so this reads as (the _OID key is present and equals
                // "0") or the session is a super user.
                if (session.context.containsKey("_OID") && session.context.getString("_OID").equalsIgnoreCase("0") || session.isSuperUser()) {

                    $password = randomNumber() + "";

                }
            }

            // Callers without code "20" only find staff in their own location, and the lookup must
            // return exactly one row to go on.
            String $query = "select `MobileNumber` from `staff` where `ID`='" + escapeSqlString($staffid) + "'";
            if (!checkPermission(request, response, session, db, "20", false)) {
                $query += " and `LocationID`=" + session.getLocationId();
            }

            QueryResult $rs1 = db.executeQuery($query);

            if (db.countRows($rs1) != 1) {
                throwError(session.getStaffTerm() + "ID: " + $staffid + " not found or not in your " + session.getLocationTerm());
            }




            // The result of intersectAccess is wrapped in "0:" and ":". A result of "3:5" is
            // stored as "0:3:5:".
            String accesscode = session.intersectAccess($access);
            accesscode = "0:" + accesscode + ":";

            // The password is hashed twice with SQL sha1. AccessGroupID receives the chosen
            // predefined privilege id, and UACreatedBy the current user id.
            String $ins = " INSERT INTO `users` (`UID` ,`Password` ,`StaffID` ,`Access`,`AccessGroupID`, `DateUACreated`,`UACreatedBy`,`AccessStartTime`,`AccessEndTime`,`AccessDays` )"
                    + "VALUES (NULL , sha1(sha1('" + escapeSqlString($password) + "')) , '" + escapeSqlString($staffid) + "', '" + escapeSqlString(accesscode) + "','" + $pre + "',NOW(),'" + session.getUserId() + "'," + $STime + "," + $ETime + "," + AccessDays + ")";
            db.executeUpdate($ins);

            // The id is read before the demo copy runs, so it refers to the row in the main
            // database.
            int $id = db.lastInsertId();
            if (!session.isDemo() && !isWebApp) {
                // A failed demo copy is ignored. The finally block always switches back to DBName
                // so the following statements run against the main database.
                try {
                    db.selectDatabase(session.context.getString("DBDemo"));
                    db.executeUpdate($ins);
                } catch (Exception ex) {
                } finally {
                    db.selectDatabase(session.context.getString("DBName"));
                }
            }


            // The users_cust row is keyed by the new users id and is copied to the demo database
            // under the same conditions.
            $ins = "INSERT INTO `users_cust` (`ID`) VALUES ('" + $id + "' )";
            db.executeUpdate($ins);
            if (!session.isDemo() && !isWebApp) {
                try {
                    db.selectDatabase(session.context.getString("DBDemo"));
                    db.executeUpdate($ins);
                } catch (Exception ex) {
                } finally {
                    db.selectDatabase(session.context.getString("DBName"));
                }
            }

            logAction(request, session, db, "Registered " + session.getUserTerm() + " with ID:" + $id);
            // The message includes the password, so the admin sees the default or generated value.
            session.setMessage("" + session.getUserTerm() + " account with ID: " + $id + "  Successfully Registered. Password: " + $password);

        } catch (Exception e) {
            session.setErrorMessage(e.getMessage());

        }

        // The result is written whether registration succeeded or an error message was set.
        writeResult(out, session, db, null);



    }

    // Backslashes are doubled, then single quotes are doubled, and null passes through as null.
    // For example, O'Brien becomes O''Brien.
    private static String escapeSqlString(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_UserCreateexec";
    }
}
