/*
 * Handles the post from the level registration form. After setup and the module "29" access check,
 * it reads Description, Grade, the two salary fields and the checked payroll items. It builds a
 * comma-separated item list and a matching value list, then inserts one `level` row. A blank
 * Description, or any exception, leaves the message in the session's CSS buffer. On success it
 * logs the new ID and sets the HTML buffer. writeAccountFilter writes the response in both cases.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet/Page Admin_LevelCreateexec
 */
@WebServlet(name = "Admin_LevelCreateexec" , urlPatterns = { "/Admin_LevelCreateexec","/Admin_LevelCreateexec.jsp","/Admin_LevelCreateexec.php" } )
public class LevelCreateExecServlet extends BaseServlet {

  @Override
  public String getServletInfo() {
    return "Servlet/Page Admin_LevelCreateexec";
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
    this.checkModuleAccess(request, response, session, db, "29", true);
    try {
  this.setRequestEncoding( request, response );
      String Description = this.getHtmlParamText( request, "Description");
      String Grade = this.getHtmlParamText(request, "Grade");
      String GrossAnnualSalary = this.getHtmlParamText(request, "GrossAnnualSalary");
      String BasicSalary = this.getHtmlParamText(request, "BasicSalary");
       // PayrollItems[] holds the IDs of the checked boxes, and unchecked boxes are not submitted.
       // A missing or empty array therefore leaves both lists empty.
       String[] arr = this.getParamValues(request, "PayrollItems[]");
      String PayrollItems ="";      if (arr != null && arr.length > 0) {        PayrollItems = this.joinWith(",", arr);      }
    
      // one value per selected payroll item, "0" where none was entered
      String PayrollValues = "";      if (arr != null && arr.length > 0) {
        // Each value is read from "<id>_V" in the same order as the IDs, so position n in
        // PayrollValues pairs with position n in PayrollItems. For example, items 2 and 5 with
        // 2_V=10 and 5_V empty give "2,5" and "10,0".
        int len = arr.length;
        for (int pos = 0; pos < len; pos++) {
          String value = this.getHtmlParamText(request, arr[pos] + "_V");
          if (value.isEmpty()) {
            value = "0";
          }
          if (PayrollValues.isEmpty()) {
            PayrollValues = value;
          } else {
            PayrollValues += "," + value;
          }
        }
      }
 // Description is the only required field. Grade and the salary fields are inserted as they
 // arrive, blank or not.
 if (this.isBlank(Description)) {
    throw new Exception("Description  not provided");
    }else{
    db.executeUpdate("INSERT INTO `level` set  `ID`=null ,`Description`='" + Description + "'" +
      " ,`Grade`='" + Grade + "'" +
       ",`GrossAnnualSalary`='" + GrossAnnualSalary + "'" +
         ",`BasicSalary`='" + BasicSalary + "'" +
       ",`PayrollItems`='" + escapeSql(PayrollItems) + "'" +
         ",`PayrollValues`='" + PayrollValues + "'");
    int ID = db.getLastInsertId();
    logActivity(request, session, db,"Registered Level with ID:" + ID);
    session.setHtmlBuffer( "Level with ID: '" + ID + "'  Successfully Registered");
    }
    } catch (Exception e) {
      session.setCssBuffer(e.getMessage());
    }
    this.writeAccountFilter(out, session, db, null);
  }

}
