/*
 * Applies the user edit form posted by the edit page. It verifies the form token, then reads the
 * user ID, staff ID, privilege string, predefined group, enabled flag and, when time restriction
 * is on, access times and days. These build one UPDATE on users. Callers without privilege 20 are
 * checked for privilege 22 and limited to users and staff at their own location. Every exception
 * caught here becomes the session error, and writeResult reports the outcome in both cases.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_UserEditexec", urlPatterns = {"/Admin_UserEditexec", "/Admin_UserEditexec.jsp", "/Admin_UserEditexec.php"})
public class AdminUserEditExecServlet extends BaseServlet {
    
    @Override
    @lombok.SneakyThrows
    public void process(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
        String txt="";

        getPagePrefix(request);
        PrintWriter out = response.getWriter();
        initResponse(request, response);
        verifySession(request, response, session, db);
         // With false, checkPrivilege is used as a test; privilege 22 is checked only when the
         // test for 20 fails.
         if ( ! checkPrivilege(request,response,session,db,"20",false))  {
            // without privilege 20, privilege 22 is required
            checkPrivilege(request, response, session,db,"22", true);
        }
        
        
        try {
            verifyFormToken(request, response);
            String uid = getParam(request, "SUID"),
            sid = getParam(request, "StaffID"),
            access = getParam(request, "Access");
            int pre = getIntParam(request, "PreDefinedPriv");
            // Parsing and reprinting normalises the user ID, e.g. "007" becomes "7". A non-numeric
            // SUID throws NumberFormatException, which the catch turns into the error message.
            uid = String.valueOf(Long.parseLong(uid));
            String stime="NULL",etime="NULL", daystime="NULL";
             if (session.getSettingInt("TimeRestrictedAccess")==1) {
             stime = toSqlTime(getParam(request, "AccessStartTime"));
              etime = toSqlTime(getParam(request, "AccessEndTime"));
              // The day list is quoted as an SQL string, e.g. "0,4" becomes '0,4'.
              daystime = "'"+getParam(request, "AccessDays")+"'";
              }
             String stat;
             // An unchecked box is not posted, so a missing Enabled value stores "0"; the edit
             // page posts the value 1 when the box is ticked.
             if(hasValue(getRawParam(request,"Enabled")))
                 stat=getParam(request,"Enabled");
             else
                 stat="0";
               
            if (isEmpty(access)) {
                throw new Exception("Privileges not specified");
            }
            // Without privilege 20, the user must join to a staff row at the caller's location,
            // and exactly one such row is required.
            if ( ! checkPrivilege(request,response,session,db,"20",false)
                    && db.countRows(db.query("select u.`UID` from `users` u join `staff` s on s.`ID`=u.`StaffID` where u.`UID`=" + uid + " and s.`LocationID`=" + session.getLocationId()))!=1)
                fail(session.getUserLabel()+" ID: " + uid + " not found or not in your "+session.getLocationLabel());
            QueryResult qt = db.query("select `StaffID` from `users` where `UID`=" + uid);
            qt.next();
            // The staff record is checked only when StaffID changes; callers without privilege 20
            // must pick staff at their own location.
            if (!qt.getString("StaffID").equals(sid)) {
                String sql2 = "select `MobileNumber` from `staff` where `ID`=" + sid;
                if ( ! checkPrivilege(request,response,session,db,"20",false)) {
                    sql2 += " and `LocationID`=" + session.getLocationId();
                }
                if (db.countRows(db.query(sql2))!=1)
                    fail(session.getStaffLabel()+"ID: " + sid + " not found or not in your "+session.getLocationLabel());
                
            }
              
            String predefstr;
                
            // Editing another user stores the posted access intersected with the caller's own,
            // wrapped as "0:" + list + ":". Editing one's own account keeps the current access, so
            // the posted Access is ignored.
            if (!compareStringToInt(uid,session.getUserId())) {
                
                predefstr = session.intersectAccess(access);
                predefstr="0:"+predefstr+":";
            } else {
                
                predefstr = session.getAccess() + ":";
            }
           
            String sql = "update `users`  set";
             // The account with UID 1 never has its Access or AccessGroupID changed here.
             if (!isEqual(uid, "1")) {
                
               sql += " `Access`= '" +predefstr + "',"; 
               sql +=" `AccessGroupID`= '"+pre+"'," ;
                }
                if (session.getSettingInt("TimeRestrictedAccess")==1) {
                 sql += " `AccessStartTime`= " + stime + ","; 
               sql += " `AccessEndTime`= " + etime + ",";
               sql += " `AccessDays`= " + daystime + ",";
                } 
            // Each optional clause ends in a comma, and Enabled comes last without one, so the SET
            // list stays valid whichever clauses are included.
            sql +=" `StaffID`= '" + sid + "',"; 
            sql +="`Enabled`='"+stat+"'  ";
            sql += " where `UID`=" + uid;
            db.execute(sql);
            logAction(request, session, db,  "Updated "+session.getUserLabel()+" with ID:" + uid);
            session.setSuccess(""+session.getUserLabel()+" account with ID: " + uid + "  Successfully Updated ");

        } catch (Exception e) {
            session.setError(e.getMessage());
        }
        writeResult(out, session,db,null);
  }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_UserEditexec";
    }

}
