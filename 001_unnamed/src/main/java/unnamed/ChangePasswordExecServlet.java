/*
 * Handles the change-password form post for the logged-in user. It first looks for a users row
 * with the session's UID whose stored password equals sha1(sha1(current password)). Only when that
 * row exists does it overwrite the hash with sha1(sha1(new password)), clear the session's
 * default-password flag and log the change. Any exception, including the deliberate one for a
 * missing row, becomes a session error message plus a script that sends the browser to login.jsp.
 * The page is finished the same way on success and on failure.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "User_Cpassexec", urlPatterns = {"/User_Cpassexec", "/User_Cpassexec.jsp", "/User_Cpassexec.php"})
public class ChangePasswordExecServlet extends BaseServlet
    {
    @Override
    protected boolean permitAccess(final UserSession session)
        {
        // Any session reaches process here, because no checkAccess call follows as it does on the
        // mail pages.
        return true;
        }

    @Override
    public String getServletInfo()
        {
        return "Servlet/Page User_Cpassexec";
        }

    // Backslashes are doubled and single quotes are doubled, so a\b'c becomes a\\b''c. A null
    // value throws NullPointerException.
    private static String quoteSql(final String value)
        {
        return value.replace("\\", "\\\\").replace("'", "''");
        }

    @Override
    public void process(
                    final HttpServletRequest request,
                    final HttpServletResponse response,
                    final DatabaseConnection db,
                    final UserSession session) throws Exception
        {
         String message = ""; 
         final String _p = framePrefix(request);
         final PrintWriter out = response.getWriter();
        beginPage(request,response); //html serv begin
loadContext(request,response,session,db);

//==============Start:PageCodeContent================
try{	
validateRequest(request,response);
final  String Password = getStringParam(request,"OPassword") ;
final  String NPassword = getStringParam(request,"NPassword") ;
Map filters = new HashMap();
filters.put("UID",session.getUserId()+"");
// The condition appended here starts with "and", so the fragment from SqlBuilder.usersQuery is
// expected to end inside a WHERE clause already limited to this UID. A row therefore comes back
// only when both the UID and the double hash match.
QueryResult match = db.query("SELECT "+SqlBuilder.usersQuery(filters)+" and `Password`=sha1(sha1('"+quoteSql(Password)+"')) "); //check current password
try{
// An empty result throws a blank exception. The catch below replaces it, and any error from
// first() itself, with the user-facing denial text that the outer catch stores.
if(!match.first()){throw new Exception("");}
}catch(Exception e){
throw new Exception("Invalid Password <br/> Change Denied <br/> You have been logged out of the system.") ;
}
//change password
db.execute("update `users` set `Password`=sha1(sha1('"+quoteSql(NPassword)+"')) where `UID`= '"+session.getUserId()+"'");
session.usingDefaultPassword = false ;
logChange(request,session,db,"Changed Password");
session.setMessage("Password Successfully changed");
}catch(Exception e){
// This also catches failures from validateRequest, getStringParam, the update and logChange, so a
// failed update shows its own message with the same redirect script.
session.setErrorMessage(e.getMessage());
session.setScript("<script type='text/javascript'> alert('Reloading Page'); window.location='login.jsp';</script>");
}
// This sits outside the try, so the page is always completed with whichever message or script the
// session now holds.
finishPage(out,session,db,null);
//==============End:PageCodeContent=================   

        }
    }
