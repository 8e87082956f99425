/*
 * Applies the post from the department edit form. After setup and the module "27" access check, it
 * reads DID, Name and Functions and updates the `depts` row whose ID matches DID. It then logs the
 * change and sets a success message in the session's HTML buffer. A blank Name or Functions, or
 * any exception from the update, puts the message in the session's CSS buffer instead.
 * writeAccountFilter writes the response either way.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet/Page Admin_DeptEditexec
 */
@WebServlet(name = "Admin_DeptEditexec" , urlPatterns = { "/Admin_DeptEditexec","/Admin_DeptEditexec.jsp","/Admin_DeptEditexec.php" } )
public class DeptEditExecServlet extends BaseServlet {

  /** 
   * Returns a short description of the servlet.
   */
  @Override
  public String getServletInfo() {
    return "Servlet/Page Admin_DeptEditexec";
  }

  @Override
  @lombok.SneakyThrows
  public void writePage( HttpServletRequest request, HttpServletResponse response, DatabaseConnection db,UserSession session ) {
    String script = "";
    this.getScriptName( request );
    PrintWriter out = response.getWriter();
    this.setCacheHeaders( request, response );
    this.initPage(request, response, session, db);
    this.checkModuleAccess(request, response, session, db, "27", true);
    try {
      //collect all confirmed post parameters
      this.setRequestEncoding( request, response );
 String DID= this.getHtmlParamText(request, "DID");
  String Name= this.getHtmlParamText(request, "Name");
  String Functions= this.getHtmlParamText(request, "Functions");
      if (this.isBlank(Name)  || this.isBlank(Functions)) { throw new Exception("Either Name, OR Functions  not provided"); }            ;
      // DID goes through toInt before it reaches the WHERE clause. The affected-row count is not
      // read, so a DID that matches no row still ends in the success message.
      db.executeUpdate(  "update  `depts` set  `Name`='"+Name+"' ," + "`Functions`='"+Functions+"'" +" where `ID`="+this.toInt(DID));
logActivity(  request, session, db,"Updated "+session.getDeptLabel()+" with ID:"+DID );
   session.setHtmlBuffer(  session.getDeptLabel() +  " with ID: '"+DID+"'  Successfully Updated" );
    } catch ( Exception e ) {
      session.setCssBuffer( e.getMessage() );
    }
    this.writeAccountFilter( out, session, db, null );
  }



}
