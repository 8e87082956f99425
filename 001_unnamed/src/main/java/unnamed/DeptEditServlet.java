/*
 * Shows the edit form for one department. After setup and the module "27" access check, it loads
 * the `depts` row whose ID matches the ID parameter. If there is no such row, it reports that the
 * record was not found. Otherwise it writes the menus and a post form to Admin_DeptEditexec.php.
 * The form is prefilled with the row's Name and Functions and carries the row's ID in a hidden DID
 * field, which is the key that handler updates by.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet/Page Admin_DeptEdit
 */
@WebServlet(name = "Admin_DeptEdit" , urlPatterns = { "/Admin_DeptEdit","/Admin_DeptEdit.jsp","/Admin_DeptEdit.php" } )
public class DeptEditServlet extends BaseServlet {

  @Override
  public String getServletInfo() {
    return "Servlet/Page Admin_DeptEdit";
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
    this.checkModuleAccess(request, response, session, db, "27", true);
    // The incoming parameter is named ID, but the form below passes the key on under the name DID.
    String DID = this.getHtmlParamRaw( request, "ID" );
    QueryResult rs = db.executeQuery(  "SELECT * FROM `depts` where `ID`=" + this.toInt( DID ) );
    // An empty result closes the cursor, records the error, writes the menu and the error, and
    // calls stop(). The code after this block reads columns from rs, so it depends on stop()
    // ending the page here.
    if ( !rs.next() ) {
      rs.close();
      session.setError( session.getDeptLabel() + " Record Not Found" );
      this.writeMenu(request, response, session, db);
      this.showError( request, response, session );
      this.stop();
    }

    this.writeMenu(request, response, session, db);
    this.writeHtml( out,  "\t  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span>Edit " + session.getDeptLabel() + "s</h1>" );
    this.writeTopMenu( request, response, session );
    this.writeSideMenu( request, response, session ) ;
   this.writeHtml( out,  "<div ><form method=\"post\"  responseMode=\"1\" style=\"text-align:right\" action=\"Admin_DeptEditexec.php\"  >" );
  this.writeFormHeader( request, response );
 // The hidden field takes its value from the fetched row rather than from the request parameter.
 this.writeHtml( out,  "              <input type=\"hidden\" name=\"DID\" value=\"" + rs.getString( "ID" ) + "\" id=\"LID\" />" );

 this.writeHtml( out,  "          <label> Name:<input name=\"Name\" type=\"text\" class=\"valid\" errmsg=\"Enter the name\"  value=\"" + rs.getString( "Name" ) + "\" /> </label>"+ "<label>Functions(Max. 200 Characters): <textarea maxlength=\"200\" name=\"Functions\" class=\"valid\" errmsg=\"Enter the functions/duties\"  cols=\"25\" rows=\"2\">" + rs.getString( "Functions" ) + "</textarea></label><div class=\"center\"  >"+ "           <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />"+ "           <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />"+ "           </div>"+ "       </form>"+ "                   </div>" );
    rs.close();
this.writeFooterIfBhtml(request, response, session, db);
  }

}
