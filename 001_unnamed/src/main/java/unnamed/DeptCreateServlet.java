/*
 * Renders the form for registering a new department. After setup and the module "27" access check,
 * it writes the page start, the menu, a heading built from the session's department label, and the
 * admin bar. It then writes a post form aimed at Admin_DeptCreateexec.php, which performs the
 * insert. The Name and Functions inputs written here are the two parameters that handler reads and
 * requires to be non-blank.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet/Page Admin_DeptCreate
 */
@WebServlet(name = "Admin_DeptCreate" , urlPatterns = { "/Admin_DeptCreate","/Admin_DeptCreate.jsp","/Admin_DeptCreate.php" } )
public class DeptCreateServlet extends BaseServlet {

  @Override
  public String getServletInfo() {
    return "Short description";
  }

@Override
  @lombok.SneakyThrows
  public void writePage( HttpServletRequest request, HttpServletResponse response, DatabaseConnection db,
      UserSession session ) {
    String script = "";
    this.getScriptName( request );
    PrintWriter out = response.getWriter();
    this.setCacheHeaders( request, response );

this.initPage(request, response, session, db);
    // The access check runs before beginPage, so it comes ahead of any page output.
    this.checkModuleAccess(request, response, session, db, "27", true);  this.beginPage(request, response);
    this.writeMenu(request, response, session, db);

    this.writeHtml( out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span>Register " + session.getDeptLabel() + "s</h1>" );
    this.writeAdminBar( request, response, session ) ;

    // the import link is only offered when getUid() is 1
    this.writeHtml( out, " <div >"
            + ((session.getUid() == 1)
            ? "            <p class=\"left\">  <a    href=\"Admin_DeptCreate_Import.php\" title=\" Import Data from an Excel or CSV document\"><img   src=\"res/images/ico_import.gif\" alt=\"\"/>       Import Data </a>        </p>              \n"
            : "")+ "<form method=\"post\"   responseMode=\"2\" style=\"text-align:right\" action=\"Admin_DeptCreateexec.php\"  >" );
    // writeFormHeader runs after the opening form tag is written, so whatever it emits lands
    // inside the form.
    this.writeFormHeader( request, response );
// The 200-character limit on Functions exists only as the textarea's maxlength. The handler checks
// just that both fields are non-blank.
this.writeHtml( out, " <label> Name:<input name=\"Name\" type=\"text\"  class=\"valid\" errmsg=\"Enter the name \" /> </label> <label>Functions(Max. 200 Characters): <textarea maxlength=\"200\" name=\"Functions\" class=\"valid\" errmsg=\"Enter the functions/duties \" cols=\"25\" rows=\"2\"></textarea></label><div class=\"center\"  > <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    /> <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" /> </div> </form> </div>" );
this.writeFooterIfBhtml(request, response, session, db);
  }

}
