/*
 * Renders a department drop-down: a label from the session, an Any option, then one option per row
 * of the depts table, with the requested DeptID marked as selected. Output goes out in pieces
 * through writeText while the rows are read.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Dept", urlPatterns ={"/Dept", "/Dept.jsp", "/Dept.php"})
public class DeptServlet extends BaseServlet
{
	@Override
	public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession userSession) throws IOException
	{
		String DeptID = "";
	    String sql = "";
	    
		String Prefix = getScriptName(request);
		
	    PrintWriter out = response.getWriter();
	    setCacheHeaders(request,response);
	    initPage(request, response, userSession, db);
	    
	    // The scriptname request parameter replaces the script name, and Prefix is read again
	    // afterwards so the select's id uses the new value.
	    setScriptName(request, getHtmlParamRaw(request, "scriptname"));
	    
	    Prefix = getScriptName(request);
	    
	    DeptID = "";
		
		if(isValidString(getParamRaw(request, "DeptID"))) 
			{ DeptID = getHtmlParamRaw(request, "DeptID"); }
		else if(isBlank(DeptID)) 
			{ DeptID = ""; }
		
		String DeptSelected = "";
		// With no DeptID given, the Any option is the selected one.
		if(isBlank(DeptID)) { DeptSelected = " selected"; }
	    
		String html = "";
		html += userSession.getDeptLabel()+ "  : <select name=\"DeptID\" id=\"" + Prefix + "DeptID\">\n"
    			+ "              \t\t\t<option value=\"\" "+ DeptSelected +">Any</option>\n";
		
		writeText(out, html);
		
	    sql = "SELECT `ID`, `Name` FROM `depts` ";
	    QueryResult rs = db.executeTable(sql);
	    		    
	    while(rs.next())
	    {
	    	String DeptData = "";
      		// A row whose ID matches DeptID through equalsIgnoreCaseSafe is marked selected.
      		if(equalsIgnoreCaseSafe(rs.getString("ID"), DeptID)) DeptData = " selected";
      		
      		html = "<option value=\"" + rs.getString("ID") + "\" " + DeptData + ">"+rs.getString("Name")+"</option>";
      		writeText(out, html);
	    }
	    
	    rs.close();
	    
	    html = " </select> ";
	    
	    writeText(out, html);
	}
	
	@Override public String getServletInfo()
	{
		return "Servlet/Page Dept";
	}
}
