/*
 * Lists the logged-in user's scheduled SMS rows, newest first, and deletes one when asked. Access
 * requires permission 212. A delete runs before the page is drawn, so the table already reflects
 * it. Each row's delete link points back to this page with del=1 and that row's ID.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "User_SMS_ViewSchedules", urlPatterns = {"/User_SMS_ViewSchedules", "/User_SMS_ViewSchedules.jsp", "/User_SMS_ViewSchedules.php"})
public class ViewScheduledSmsServlet extends BaseServlet {

    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
        String p = "";

        p = getPagePrefix(request);

        PrintWriter out = response.getWriter();
        initPage(request, response);
        checkLogin(request, response, session, db);

        requireAnyPermission(request,response,session,db,"212",true);
               
         // A delete request first passes verifyForm; a failure, like a database error, becomes a
         // session error and the listing still renders.
         if(isSet(readParam(request,"del")))
             {
                 try {
                    
                verifyForm(request, response);
                
                 String ID =getSqlParam(request,"ID");
                  // The delete matches the session's UserID as well as the ID, so only the
                  // caller's own schedules can be removed.
                  db.execute(" delete from `smsschedules` where `UserID`=" + session.getUserId() + " and `ID` ='" + ID + "'");
                                        session.addMessage("Scheduled SMS with id:"+ID+" deleted");
                                   
                 
                 } catch (Exception ex) {
              session.addError(ex.getMessage());
                
                }
                 
                 
                 
                
                }
      
        // Rendering starts after any delete, so messages from it appear under the heading.
        writeHeader(request, response, session, db);      
        print(out, " <h1  class=\"redcolor underline\">SMS Center:: View Scheduled SMS </h1>\n");
        printMessages(request, response, session);
        printErrors(request, response, session);

        // Ordering by ID descending puts the most recently created schedules first.
        QueryResult smsschedulesrs = db.query("select * from `smsschedules` where `UserID`=" + session.getUserId() + " order by `ID` desc  ");
        print(out, "<table class=\"oddeven\"><thead><tr><th>S/N</th><th>Description</th><th>Schedule DateTime</th><th>Frequency</th><th>Message</th><th>Reciever</th><th>Last Executed</th></tr></thead><tbody>");
        // A 1-based running count shown as the serial number; it is independent of the row's ID.
        int c = 0;

        while (smsschedulesrs.next()) {
            c += 1;

         
              // Only time fields with text are shown as Frequency lines. Recurring rows saved by
              // the SMS page store '*' for unset fields, so all five lines appear; one-time rows
              // store NULL there. The receiver cell shows ToField when present, otherwise the
              // stored To list.
              print(out,"<tr><td>"+c+" <a title=\"Delete Schedule Record\" href=\"User_SMS_ViewSchedules.jsp?del=1&ID="+smsschedulesrs.getString("ID")+"\">"
                                     +"<img alt=\"Del\" src=\"res/images/no.gif\" class=\"taskicon\"></a></td>"
                    + "<td>"
                    + smsschedulesrs.getString("Description")
                    + "</td>"
                    + "<td>"
                    + formatDateTime(smsschedulesrs.getString("ScheduleDateTime")) + "</td>"
                    + "<td>" + (hasText(smsschedulesrs.getString("Min")) ? " <br/>Minutes: " + smsschedulesrs.getString("Min") : "")
                    + (hasText(smsschedulesrs.getString("Hou")) ? " <br/>Hours: " + smsschedulesrs.getString("Hou") : "")
                    + (hasText(smsschedulesrs.getString("Day")) ? " <br/>Days: " + smsschedulesrs.getString("Day") : "")
                    + (hasText(smsschedulesrs.getString("WeD")) ? " <br/>Week Days: " + smsschedulesrs.getString("WeD") : "")
                    + (hasText(smsschedulesrs.getString("Mon")) ? " <br/>Months: " + smsschedulesrs.getString("Mon") : "") + "</td>"
                    + "<td>" + smsschedulesrs.getString("Message") + "</td>"
                    + "<td>" + (hasText(smsschedulesrs.getString("ToField")) ? "Field: {" + smsschedulesrs.getString("ToField") + "}" : smsschedulesrs.getString("To")) + "</td>"
                    + "<td>" + formatDateTime(smsschedulesrs.getString("DateTimeLastExecuted")) + "</td>"
                    + "</tr>");

        }

        // Closes the table even when no rows matched.
        print(out, "</tbody></table>");
        writeFooter(request, response, session, db);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page User_SMS_ViewSchedules";
    }
}
