/*
 * Renders the level registration form, which posts to Admin_LevelCreateexec.php after setup and
 * the module "29" access check. Besides the Description, Grade and salary inputs, it lists each
 * row of `payrollitems` in a table. Each row has a checkbox named PayrollItems[] and a numeric
 * input named "<id>_V", and the handler pairs these up by ID. When the PayrollMode setting is 1,
 * the payroll heading and table are styled display:none. They stay inside the form, so their
 * inputs are still submitted.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet/Page Admin_LevelCreate
 */
@WebServlet(name = "Admin_LevelCreate" , urlPatterns = { "/Admin_LevelCreate","/Admin_LevelCreate.jsp","/Admin_LevelCreate.php" } )
public class LevelCreateServlet extends BaseServlet {

  @Override
  public String getServletInfo() {
    return "Servlet/Page Admin_LevelCreate";
  }

@Override
  @lombok.SneakyThrows
  public void writePage( HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session ) {
    String script = "";
    String scriptName = this.getScriptName( request );
    PrintWriter out = response.getWriter();
 
    this.setCacheHeaders( request, response );
   this.initPage(request, response, session, db);
    this.checkModuleAccess(request, response, session, db, "29", true);

    this.beginPage( request, response );
    this.writeMenu(request, response, session, db);

    this.writeHtml( out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Finance:::</span>Register Level</h1>");
    this.writeTopMenu( request, response, session );
    this.writeSideMenu( request, response, session );
    this.writeHtml( out, "<div >");
    this.writeHtml( out, " <form method=\"post\"  responseMode=\"2\" style=\"text-align:right\" action=\"Admin_LevelCreateexec.php\"  >");
    this.writeFormHeader( request, response );

    this.writeHtml( out, " <label> Description:<input name=\"Description\" maxlength=\"50\"  class=\"valid\" errmsg=\"Enter the Description of the level\" type=\"text\"  /> </label>"
            + " <label>Grade:<input name=\"Grade\"  errmsg=\"Enter the grade of your grading system for this level\" type=\"text\" maxlength=\"10\"  /> </label>"
            + " <label>Gross Annual Salary: " +session.getCurrencyHtmlEntity()+"<input name=\"GrossAnnualSalary\" class=\"numeric\"  type=\"text\"  maxlength=\"15\" /></label>\n"
            + " <label>Basic Periodic Salary:" +session.getCurrencyHtmlEntity()+" <input name=\"BasicSalary\" class=\"numeric\"  type=\"text\"  maxlength=\"15\" /></label>\n"
            + "<script>\n"
            +"</script>\n" 
               +"<h2 class=\"redcolor left underline\" style=\""+ ((session.getSettingInt("PayrollMode")==1)?"display:none":"")+ "\">PayRoll Items</h2>"
            + "      <div class=\"scrolldiv\" style=\""+((session.getSettingInt("PayrollMode")==1)?"display:none":"")+ "\">\n"
            + "      \n"
            + "        <table id=\"" + scriptName + "itemtable\" class=\"notabletransform oddeven\"  width=\"100%\"  >\n"
            + "       <thead>\n"
            + "        <tr >\n"
  
      + "          <th scope=\"col\" >ID</th>\n"
       
            + "          <th scope=\"col\" >Type</th>\n"
            + "          <th scope=\"col\" >Mode</th>\n"
            + "          <th scope=\"col\" >Amount or Percent</th>\n"
            + "          <th scope=\"col\" >Name</th>\n"
            + "          <th scope=\"col\" >Description</th>\n"
            + "        </tr>\n"
            + "         </thead>\n"
            + "        <tbody>\n");
    // Every payroll item is listed, with no filter or ordering clause.
    QueryResult rs = db.executeQuery("SELECT * FROM `payrollitems` ");
    int pos = 0; int nRow = 0;
   
    while (rs.next()){
    nRow =(nRow==1)?0:1;
      pos++;
      String chk= "";
      // The prefill value depends on the item. Item ID 1 gets 0, percent-based items (Mode 1) get
      // their Percent column, and all others get Amount. For example, a Mode 0 row with Amount 500
      // is prefilled with 500.
      String Percent = ((rs.getInt("ID")== 1)?"0":(rs.getInt("Mode") ==1)?rs.getString("Percent"):rs.getString("Amount"));
      this.writeHtml(  out," <tr >\n"+
         "         <td><input type=\"checkbox\" name=\"PayrollItems[]\" value=\"" + rs.getString("ID") + "\" />" + rs.getString("ID") + "</td>\n" +
     "          <td value=\""+rs.getInt("Type")+"\">"+((rs.getInt("Type") == -1) ? "Tax/ Deductions" : (rs.getInt("Type") == 1) ? "Allowances/ Additions" : "Neutral") + "</td>\n" +
     "          <td value=\""+rs.getInt("Mode")+"\">"+((rs.getInt("Mode") ==1)?"Percent Based":"Direct Amount")+"</td>\n" +
     "          <td><input class='numeric' style=\""+ ((rs.getInt("ID")== 1)?"display:none":"") + "\" size='5' name=\""+rs.getString("ID")+"_V\" value=\""+Percent+"\" /></td>\n" +
     "          <td>" + rs.getString("Name") + "</td>\n" +
     "          <td>" + rs.getString("Description") + "</td>\n" +
     "\t\t\t \n" +
     "\t\t\t </tr>");
      
    } rs.close();
    // The table and form close only after the cursor loop has finished, so every payroll row sits
    // inside the form ahead of the buttons.
    this.writeHtml(  out," </tbody>\n      "
            + "  </table>\n      \n"
            + "      </div>\n"
            + "  <div class=\"center\"  >  <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />"
            + "  <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />"
            + "  </div></form>       "
            + " </div>");

  this.writeFooterIfBhtml(request, response, session, db);
  }

}
