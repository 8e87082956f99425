/*
 * Serves the department search page in one of two modes chosen by the request's outputMode
 * attribute, after setup and the module "28" access check. Mode 0 writes the HTML shell: the
 * menus, a collapsible search form that refills its ID, Name and Functions inputs from the
 * request, and an empty target div. Mode 1 runs only when a save parameter is present. It queries
 * `depts` with the given filters and writes an XML data block of Result rows, with record
 * navigation and a total. The form names Admin_DeptView.xsl as its xslt.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet/Page Admin_DeptView
 */
@WebServlet(name = "Admin_DeptView" , urlPatterns = { "/Admin_DeptView","/Admin_DeptView.jsp","/Admin_DeptView.php" } )
public class DeptViewServlet extends BaseServlet {

  @Override
  public String getServletInfo() {
    return "Servlet/Page Admin_DeptView";
  }

@Override
  @lombok.SneakyThrows
  public void writePage( HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session ) {
    String script = "";
    String scriptName = this.getScriptName( request );
    PrintWriter out = response.getWriter();
    this.setCacheHeaders( request, response );
    this.initPage(request, response, session, db);
    this.checkModuleAccess(request, response, session, db, "28", true);


    // outputMode is a request attribute, not a parameter. toString() is called on it directly, so
    // it must be set before this runs. Values other than 0 and 1 match no case and produce no
    // output.
    switch (this.toInt(request.getAttribute("outputMode").toString())) {
      case 0:

    this.beginPage( request, response );
    this.writeMenu(request, response, session, db);
    this.writeHtml( out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span> View " + session.getDeptLabel() + "</h1>" );
    this.writeTopMenu( request, response, session );
    this.writeSideMenu( request, response, session );
    // The toggle paragraph, search div and data target all take ids prefixed with scriptName. This
    // ties the toggle call and the form's target to this page's elements.
    this.writeHtml( out,  " <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + scriptName + "searchid','" + scriptName + "minusa')\"><span >SEARCH </span><img  id=\"" + scriptName + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>" + " <div id=\"" + scriptName + "searchid\" class=\"searchdivs\" style=\" display:block; margin:0\">" +"  <form  method=\"post\" class=\"right\"  xslt=\"Admin_DeptView.xsl\" target=\"" + scriptName + "datatarget\">"+"  <label>" + session.getDeptLabel() + " ID: <input name=\"ID\" type=\"text\"  value=\"" );
    // Each input is refilled only when its raw parameter is a valid string. The written value
    // comes from getHtmlParamRaw.
    if ( this.isValidString( this.getParamRaw( request, "ID" ) ) ) {
      this.writeHtml( out, this.getHtmlParamRaw( request, "ID" ) );
    }
    this.writeHtml( out, " \" />  </label>" + "<label>Name: <input name=\"Name\" type=\"text\"  value=\"" );
    if ( this.isValidString( this.getParamRaw( request, "Name" ) ) ) {
      this.writeHtml( out, this.getHtmlParamRaw( request, "Name" ) );
    }
    this.writeHtml( out, "\" />  </label>" + " <label>Functions: <input name=\"Functions\" type=\"text\"  value=\"" );
    if ( this.isValidString( this.getParamRaw( request, "Functions" ) ) ) {

      this.writeHtml( out, this.getHtmlParamRaw( request, "Functions" ) );

    }
    this.writeHtml( out, "\" />  </label>"+ "  <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" /> </form></div> <div id=\"" + scriptName + "datatarget\" class=\"datatarget\"></div>   " );
    this.writeFooterIfBhtml(request, response, session, db);
    break; case 1:


    if (this.isNotBlank(this.getParamRaw(request, "save"))) {
      String ID= (isValidString(this.getParamRaw(request, "ID")))? this.getHtmlParamRaw(request, "ID"):"";
    String Name= (isValidString(this.getParamRaw(request, "Name")))? this.getHtmlParamRaw(request, "Name"):"";
    String Functions= (isValidString(this.getParamRaw(request, "Functions")))? this.getHtmlParamRaw(request, "Functions"):"";
    QueryBuilder qB = this.buildPageNavigation(request, session);
    // The always-true 1>0 lets each optional filter below be appended with a leading "and".
    String sQL = "SELECT "+qB.getSelectPrefix()+"* FROM `depts` where   1>0";
    if (this.isNotBlank(ID)) { sQL += " and   `ID` = '" + this.toInt(ID) + "%' "; }
    // Name and Functions match by substring, because the value is wrapped in % on both sides of
    // LIKE.
    if (this.isNotBlank(Name)) { sQL += " and   `Name` LIKE '%" + Name + "%' "; }
    if (this.isNotBlank(Functions)) { sQL += " and   `Functions` LIKE '%" + Functions + "%' "; }
      // The newest IDs come first. qB.limit, taken from buildPageNavigation, is appended last so
      // that the page restriction follows the ordering.
      sQL += " order by `ID` DESC";sQL += " " +qB.limit;
      QueryResult rs = db.executeQuery(sQL);
      // pos numbers the returned rows from 1 as SN and ends as the TotalDepts value. It therefore
      // counts only the rows this limited query returned. For example, three rows give SN values
      // 1, 2 and 3 and a TotalDepts of 3.
      int pos = 0;
      this.writeHtml( out, " <data>" + this.buildRecordNavigation(session, db, qB,script) + "<DepartmentLabel> " + session.getDeptLabel() + " </DepartmentLabel>");

      while (rs.next()) {
        pos++;
        this.writeHtml( out, "<Result SN=\"" + pos + "\"" + "\n" +
                "ID=\""+ escapeXml(rs.getString("ID")) + "\"" + "\n" +
                "Name=\""+ escapeStoredText(rs.getString("Name")) + "\"" + "\n" +
                "Functions=\""+ escapeStoredText(rs.getString("Functions")) + "\"" + "\n" +
                "/>" + "\t" + "\n" );
      }
      this.writeHtml( out, " <Totals TotalDepts=\"" + pos+ "\"/>" +"</data>" );
      rs.close();
    }


    break;

    }
  }

}
