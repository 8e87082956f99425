/*
 * Lets an administrator set a new password for a user chosen by ID, then shows the form used to do
 * it. render prepares the response and session and checks page access with code "34". Only when
 * the request has a "save" parameter does it read ID and Pword and store a double sha1 hash in the
 * users table. It then writes an audit entry and puts a success message or the exception text on
 * the session, which writeResult prints before the form. The heading, instructions, form and page
 * end are written whether or not a save ran.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

@WebServlet(name = "Admin_UserResetPass", urlPatterns = {"/Admin_UserResetPass","/Admin_UserResetPass.jsp","/Admin_UserResetPass.php"})
public class AdminUserResetPassServlet extends BaseServlet 
{

      @Override
      @SneakyThrows
      public void render(HttpServletRequest request , HttpServletResponse response, DatabaseConnection dbc, UserSession currentSession)
      {
        String action=""; 

    String altprepend = getAltPrepend(request);
    PrintWriter out = response.getWriter();
    initResponse(request,response);    
    setupSession(request, response, currentSession, dbc);
        // This check runs before the save branch, so the update below is reached only after page
        // access has been checked.
        checkPageAccess(request, response, currentSession, dbc, "34",true);        
     // A plain request without "save" skips straight to drawing the form; only a request that
     // isSet accepts as carrying "save" changes a password.
     if (isSet(getParam(request,"save")))
      {    
          try
          {   
                // validateSubmit runs before any field is read; if it throws, the catch below
                // shows the error and nothing is written to the database.
                validateSubmit(request,response);
                //grap the data
                String uid    =getCleanParam(request,"ID");
                String pass =getCleanParam(request,"Pword");
                        
                // Both fields are required; throwing here skips the update, the audit entry and
                // the success message, and the catch turns this text into a session error.
                if ((isBlank(uid))||(isBlank(pass))) throw new Exception("Either "+ currentSession.userLabel() + "ID, OR Password  not provided");
                        
                        // In web-app mode the typed password is replaced when the settings hold
                        // _OID equal to "0" (case ignored) or the logged-in user has UID 1; the
                        // stored hash is then of randomNumber() as a decimal string.
                        if (isWebApp)
                        {
                            // replace the supplied password with a generated one
                            if (((currentSession.settings.containsKey("_OID"))&&(currentSession.settings.getString("_OID").equalsIgnoreCase("0")))||(currentSession.getUid()==1))
                            {
                                pass=randomNumber()+"";
                            }
                        }
                        
                     //prepare the save/update statement
                        action ="UPDATE `users` SET `Password` = sha1(sha1('"+pass+"')) WHERE `UID` ='"+uid+"' LIMIT 1 ;";
                     // sha1 is applied twice inside the SQL, so the column holds sha1 of the hex
                     // text of sha1(pass); LIMIT 1 caps the change at one row.
                     dbc.execute(action);
                    //leave  bio trace
        auditLog(request, currentSession, dbc, "Change Password for "+ currentSession.userLabel() + ":"+uid);
                    currentSession.addMessage("Password for "+ currentSession.userLabel() + ":"+uid+" Changed");
     
            } catch (Exception ex) {
                     // Any exception from the save path, including the missing-field one, becomes
                     // a session error, and the page still goes on to draw the form.
                     currentSession.addError(ex.getMessage());
           }
            // Called for both success and failure so the message or error added above appears
            // ahead of the form.
            writeResult(out,currentSession,dbc, null);
      }
        beginContent(request, response);
        writeLayoutIfBhtml(request,response,currentSession,dbc);
        //show page start hereby letting user know what they are in
        write(out,"  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span>Reset "+ currentSession.userLabel() + "s Password</h1>\n");
        writeInstructions(request, response,currentSession); 
        writeLocationInfo(request, response,currentSession);    
        //Now Display the page contents
        action =   "<div>\n"   ;
        // The form posts back to this same servlet through its .jsp mapping, with browser
        // autocomplete turned off for the new password.
        action += "                  <form method=\"post\"  responseMode=\"2\" style=\"text-align:right\" action=\"Admin_UserResetPass.jsp\" "+autoCompleteOff()+"  >\n"   ;
        write(out, action);
        action ="";
        // writeFormFields writes its own output here, inside the form and before the inputs, which
        // is why the buffer was flushed just above.
        writeFormFields(request, response);
        action = " <label>"+ currentSession.userLabel() + " ID: \n"   ;
        // The ID box is read-only and filled by the userpicker2 popup; the id and the altdata
        // target both carry the altprepend prefix so the input points at the userinfo span written
        // right after it.
        action += "             <input name=\"ID\" class=\"valid PopupControl\"  popupclass=\"userpicker2\" setaltdata=\"1\" altdata=\"#"+ altprepend + "userinfo\"  errmsg=\"Select a &lt;span class='UserLabel' /&gt;\" type=\"text\" id=\""+ altprepend + "UserID\"  readonly=\"readonly\"/>\n"   ;
        action += "              <br/>\n"   ;
        action += "               <span id=\""+ altprepend + "userinfo\"></span>\n"   ;
        action += "            </label>\n"   ;
        action += "              \n"; 
        action +=  "\n";
        // The field name Pword matches the parameter read in the save branch; checkPasswordVal
        // runs on blur and on every key up and reports into the prefixed complexity span.
        action += "                <label>New Password: <input onblur=\"checkPasswordVal(this,'span."+ altprepend + "complexity')\" onkeyup=\"checkPasswordVal(this,'span."+ altprepend + "complexity')\" name=\"Pword\" type=\"text\" "+autoCompleteOff()+"  /> <span class=\""+ altprepend + "complexity default\"></span></label>\n"   ;
        action += "              \n"   ; 
        action += "               \n"   ;
        action +=  "                                \n"   ;
        action +=  "                <div class=\"center\"  >\n"   ;
        action += "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"     />\n"   ;
        action +=  "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"   ;
        action +=  "                </div>\n"   ;
        action += "            </form>                        \n"   ;
        action += "                    </div>\n"   ;
        write(out, action);  
        //lastly display page end section 
        writePageEnd(request, response, currentSession, dbc);
        
      }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_UserResetPass";
    }
}
