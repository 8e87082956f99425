/*
 * Renders the edit form for one office location, loaded from off_locations by the ID parameter,
 * and posts it to Admin_OffLocEditexec.jsp. The row is read before the top bar and heading. Its
 * values prefill the head, name, address and phone fields, and the result is closed after the last
 * field and before the footer. Stored name, address and phone text pass through escapeStoredText
 * before going into attribute values or the textarea body.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_OffLocEdit", urlPatterns = { "/Admin_OffLocEdit",
		"/Admin_OffLocEdit.jsp", "/Admin_OffLocEdit.php" })
public class OffLocationEditServlet2 extends BaseServlet {

	@Override
	@lombok.SneakyThrows
	public void writePage(HttpServletRequest request,HttpServletResponse response, DatabaseConnection db,UserSession session)
	{
		String curPage = "";
		String script_name=getScriptName(request);
		final PrintWriter out=response.getWriter();
		
		writeDocStart(request,response);
		writeHeader(request,response,session,db);
		
		checkModuleAccess(request,response,session,db,"25",true);//check that this user can access this module
		
		String locId=getHtmlParamRaw(request,"ID");
		
		// Trimming and parsing the ID keeps the query numeric; a missing or non-numeric ID throws
		// here, before anything past the header is written.
		QueryResult resT = db.executeQuery("SELECT * FROM `off_locations` where `ID`="+Long.parseLong(locId.trim()));
		resT.next();
		
		writeTopBar(request,response,session,db);			
		
		writeText(out," <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span>Edit "+session.getOfficeLocationLabel()+"</h1>");
		
		writeBreadcrumb(request,response,session);		
		writeSidebar(request,response,session);
																						
		writeText(out,"    <div >  <form method=\"post\"  responseMode=\"1\"  style=\"text-align:right\" action=\"Admin_OffLocEditexec.jsp\"  >\n");
		
		writeFormOpen(request,response);
				
		// The location ID goes back under the name LID rather than ID, so the page that receives
		// this post reads it by that name.
		writeText(out," <input type=\"hidden\" name=\"LID\" value=\""+resT.getString("ID")+"\"  />             \n");
		writeText(out,"               \n");
		
		writeText(out,"              <br/> <label>Head:\n");
		// Head holds the user ID that the create page stored, so it goes straight back into the
		// UserID picker field, written with a leading space inside the value. altdata ties the
		// picker to the span whose ID is script_name plus userinfo.
		writeText(out,"        \t<input name=\"UserID\" class=\"valid PopupControl\"  popupclass=\"userpicker2\" setaltdata=\"1\" altdata=\"#"+script_name+"userinfo\" errmsg=\"Select a &lt;span class='UserLabel' /&gt;\" type=\"text\" id=\""+script_name+"UserID\"" +
				" value=\" "+resT.getString("Head")+"\" />\n");
		
		writeText(out,"            <input  name=\"\" type=\"button\" value=\"Select\" class=\"hide Button\" title=\"Click to select a User\" onclick=\"showpopup(this,'userpop');\" />\n");
		writeText(out,"               <br/>\n");
		writeText(out,"               <span id=\""+script_name+"userinfo\"></span>\n");
		writeText(out,"                </label>\n");
		
		writeText(out,"                \n");
		writeText(out,"        \n");
		writeText(out,"                \n");
		writeText(out,"                \n");
		writeText(out,"            <label>"+session.getOfficeLocationLabel()+" Name:\n");
		writeText(out,"        \t<input name=\"Name\" type=\"text\" class=\"valid\" errmsg=\"Enter the Name of this "+session.getOfficeLocationLabel()+"\" value=\""+escapeStoredText(resT.getString("Name"))+"\" /> </label>\n");
		
		writeText(out,"                \n");
		writeText(out,"                \n");
		
		// The stored address goes between the textarea tags rather than into a value attribute,
		// with the same 200-character maxlength as the create form.
		writeText(out,"                <label>Address(Max. 200 Characters): <textarea maxlength=\"200\" name=\"Address\"  class=\"valid\" errmsg=\"Enter the full address of this "+session.getOfficeLocationLabel()+"\"  cols=\"25\" rows=\"2\">"+escapeStoredText(resT.getString("Address"))+"</textarea></label>\n");
		writeText(out,"              \n");
		
		writeText(out,"\n");
		writeText(out,"              <label>PhoneNumber:<input  errmsg=\"Enter the PhoneNumber for this "+session.getOfficeLocationLabel()+"\"  name=\"PhoneNumber\"  value=\""+escapeStoredText(resT.getString("PhoneNumber"))+"\" ></label>\n");
		writeText(out,"              \n");
		writeText(out,"              \n");
		writeText(out,"              \n");
		writeText(out,"                                \n");
		writeText(out,"                <div class=\"center\"  >\n");
		writeText(out,"                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n");
		writeText(out,"                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n");
		writeText(out,"                </div>\n");
		writeText(out,"            </form>\n");
		writeText(out,"                        </div>\n");
		resT.close();
		
			writeFooterIfBhtml(request,response,session,db);
	}

	@Override
	public String getServletInfo()
	{
		return "Servlet/Page Admin_OffLocEdit";
	}

}
