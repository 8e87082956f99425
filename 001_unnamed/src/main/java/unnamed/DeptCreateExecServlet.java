/*
 * Handles the post from the department registration form. After page setup and the access check
 * for module "27", it reads Name and Functions and inserts one `depts` row. It then logs the new
 * ID and puts a success message in the session's HTML buffer. A blank field, an insert that
 * reports no rows, or any other exception sends the message to the session's CSS buffer instead.
 * writeAccountFilter writes the response in either case.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet/Page Admin_DeptCreateexec
 */
@WebServlet(name = "Admin_DeptCreateexec" , urlPatterns = { "/Admin_DeptCreateexec","/Admin_DeptCreateexec.jsp","/Admin_DeptCreateexec.php" } )
public class DeptCreateExecServlet extends BaseServlet {

  /** 
   * Returns a short description of the servlet.
   */
  @Override
  public String getServletInfo() {
    return "Servlet/Page Admin_DeptCreateexec";
  }

@Override
  @lombok.SneakyThrows
  public void writePage( HttpServletRequest request, HttpServletResponse response, DatabaseConnection db,UserSession session ) {
    String script = "";
    this.getScriptName( request );
    PrintWriter out = response.getWriter();
    this.setCacheHeaders( request, response );
    this.initPage(request, response, session, db);this.checkModuleAccess(request, response, session, db, "27", true);
    try {
      //collect all confirmed post parameters
      this.setRequestEncoding( request, response );
        String Name=  getHtmlParam(request, "Name");
        String Functions=  getHtmlParam(request, "Functions");
      // Both fields must be non-blank. Throwing here skips the insert and the catch below routes
      // the message to the CSS buffer.
      if (this.isBlank(Name)  || this.isBlank(Functions)) { throw new Exception("Either Name, OR Functions  not provided"); }            ;
      int i=    db.executeUpdate(  "INSERT INTO `depts` (`ID` ,`Name` ,`Functions`) VALUES ( NULL , '"+Name+"', '"+Functions+"')" );
      // executeUpdate returns the affected-row count. A count of zero or less counts as a failure,
      // so no ID is read for a row that was not written.
      if(i <= 0){throw new Exception("Database Transaction failed");}
    int ID=    db.getLastInsertId();
logActivity(  request, session, db,"Registered "+session.getDeptLabel()+" with ID:"+ID );
    session.setHtmlBuffer(  session.getDeptLabel() +  " with ID: '"+ID+"'  Successfully Registered" );
    } catch ( Exception e ) {
      session.setCssBuffer( e.getMessage() );
    }
    this.writeAccountFilter( out, session, db, null );
  }
}
