/*
 * Renders the change-password form, which posts to User_Cpassexec.jsp. It builds the validator
 * function's name and the field ids from framePrefix, so copies of this page in several frames
 * don't share names. Before submit, the inline script blocks a new password whose password_score
 * is below 50 or whose confirmation differs. Output goes in document order: header and menu,
 * script, heading, sidebar and toolbar, form, footer.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "User_Cpass", urlPatterns = {"/User_Cpass", "/User_Cpass.jsp", "/User_Cpass.php"})
public class ChangePasswordPageServlet extends BaseServlet
    {
    @Override
    protected boolean permitAccess(final UserSession session)
        {
        // Open to every session; no permission code is checked for this page.
        return true;
        }

    @Override
    public String getServletInfo()
        {
        return "Servlet/Page User_Cpass";
        }

    @Override
    public void process(
                    final HttpServletRequest request,
                    final HttpServletResponse response,
                    final DatabaseConnection db,
                    final UserSession session) throws Exception
        {
         String message = ""; 
         // The prefix is joined onto generated names: with a prefix of f1 the script defines
         // f1Validate and the inputs get ids f1NPassword and f1CNPassword. The form's validator
         // attribute and the jQuery selector must use the same value.
         final String _p = framePrefix(request);
         final PrintWriter out = response.getWriter();
        beginPage(request,response); //html serv begin
loadContext(request,response,session,db);

//==============Start:PageCodeContent================
writeHeader(request,response);
writeMenu(request,response,session,db);
write(out, "  <script type=\"text/javascript\">\n");
write(out, " function  ");
write(out, _p);
write(out, "Validate()\n");
write(out, " {\n");
// password_score is an attribute on the new-password input. checkPasswordVal, wired to that
// input's onkeyup and onblur below, is expected to set it. A score under 50 stops the submit.
write(out, "                if($('#");
write(out, _p);
write(out, "NPassword').attr('password_score')<50)  {alert('The password is not strong enough');return false;}\n");
// Compares the confirmation field with the new-password field by their prefixed ids. Any
// difference alerts and returns false, so the form is not sent.
write(out, " \t\tif($$$('");
write(out, _p);
write(out, "CNPassword')!=$$$('");
write(out, _p);
write(out, "NPassword') ) {alert('Confirmed Password is Different');return false;}\n");
write(out, " \n");
// These hashing lines reach the browser only as JavaScript comments. The passwords are posted as
// typed, and the exec servlet hashes them inside its SQL.
write(out, " \t//\t$$('Password').value=hex_md5($$$('Password'));//hatch the pword\n");
write(out, " \t\t//$$('NPassword').value=hex_md5($$$('NPassword'));//hatch the pword\n");
write(out, " \t\t//$$('CNPassword').value=hex_md5($$$('CNPassword'));//hatch the pword\n");
write(out, " \t\t//formit($$('passchange'));\n");
write(out, " \t\treturn true;\n");
write(out, " }\n");
write(out, " </script>\n");
write(out, " \n");
write(out, " \t\t\t\t\t  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">");
// The display name comes from the session and is placed inside HTML, so it is XML-escaped first.
write(out, escapeXml(session.getDisplayName()));
write(out, ":::</span>Change Password</h1>\n");
writeSidebar(request,response,session);
writeToolbar(request,response,session);
write(out, "  <div >\n");
write(out, "<div class='info redcolor center'>Your password should be at least 6 characters long. It should contain at least one CAPITAL letter, one small letter, one NUMBER, and  one special character. Special characters such as , . [ ] { } ! @ # $ % ^ * ( ) - _ + ; : can be used</div>\n");
write(out, "                         \n");
// The validator attribute names the prefixed Validate function written above, which lets the
// form's handling call it before posting.
write(out, "                   <form method=\"post\"   style=\"text-align:right\" validator=\"");
write(out, _p);
write(out, "Validate\"  responseMode=\"2\" action=\"User_Cpassexec.jsp\" ");
write(out, disableAutocomplete());
write(out, " >\n");
write(out, "                   \n");
writeFormEnd(request,response);
// The names OPassword and NPassword must match the getStringParam keys read by the exec servlet.
// CNPassword is never read on the server and is only compared in the browser.
write(out, " <label>Current Password:<input name=\"OPassword\" type=\"password\"  class=\"valid\" errmsg=\"Enter your Current Password\" ");
write(out, disableAutocomplete());
write(out, " /> </label>\n");
write(out, "                 \n");
write(out, "                 \n");
// Both key and blur events rerun checkPasswordVal, which updates the password_complexity span next
// to the field. The Validate check reads the password_score it leaves on this input.
write(out, "                 <label>New Password: <input onblur=\"checkPasswordVal(this,'span.password_complexity')\" onkeyup=\"checkPasswordVal(this,'span.password_complexity')\"  class=\"valid\" errmsg=\"Enter your new Password\" name=\"NPassword\" type=\"password\" id=\"");
write(out, _p);
write(out, "NPassword\" ");
write(out, disableAutocomplete());
write(out, " /> <span class=\"password_complexity default\"></span></label>\n");
write(out, "               \n");
write(out, "               \n");
write(out, "               <label>Confirm New Password:<input class=\"valid\" errmsg=\"Confirm The new Password\" id=\"");
write(out, _p);
write(out, "CNPassword\" name=\"CNPassword\" type=\"password\" ");
write(out, disableAutocomplete());
write(out, "  ></label>\n");
write(out, "                \n");
write(out, "                   <div class=\"center\"  >\n");
write(out, "                 <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n");
write(out, "                 <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n");
write(out, "                 </div>\n");
write(out, "             </form>\n");
write(out, "                         </div>\n");
writeFooter(request,response,session,db);

//==============End:PageCodeContent=================   

        }
    }
