/*
 * Renders the empty form for registering an office location and posts it to
 * Admin_OffLocCreateexec.jsp. That page reads the UserID, Name, Address and PhoneNumber fields
 * written here. The location wording comes from session.getOfficeLocationLabel in the heading,
 * labels and error messages alike. Element IDs are prefixed with script_name, which lets the
 * picker's altdata attribute name the info span below.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_OffLocCreate", urlPatterns = { "/Admin_OffLocCreate",
		"/Admin_OffLocCreate.jsp", "/Admin_OffLocCreate.php" })
public class OffLocationCreateServlet extends BaseServlet {

	@Override
	@lombok.SneakyThrows
	public void writePage(HttpServletRequest request,HttpServletResponse response, DatabaseConnection db,UserSession session)
	{
		String curPage = "";
		final String script_name=getScriptName(request);
		final PrintWriter out=response.getWriter();
		
		writeDocStart(request,response);
		writeHeader(request,response,session,db);
		
		checkModuleAccess(request,response,session,db,"25",true);//check that this user can access this module
		
		setCacheHeaders(request,response);
						

		writeTopBar(request,response,session,db);			
			
		writeText(out,"<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span>Register "+session.getOfficeLocationLabel()+"</h1>");
		
		writeBreadcrumb(request,response,session);		
		writeSidebar(request,response,session);
		
		writeText(out,"    <div ><form id=\""+script_name+"locationform\"  method=\"post\"  responseMode=\"2\"  style=\"text-align:right\" action=\"Admin_OffLocCreateexec.jsp\"  >");
		writeFormOpen(request,response);
										
		// UserID is read-only, so the head is chosen through the userpicker2 popup rather than
		// typed. altdata points at the span whose ID is script_name plus userinfo. The separate
		// Select button carries the hide class.
		writeText(out,"<br/><label>Head:\t<input name=\"UserID\" " +
				"class=\"valid PopupControl\"  popupclass=\"userpicker2\" setaltdata=\"1\" altdata=\"#"+script_name+"userinfo\"  " +
				"errmsg=\"Select a &lt;span class='UserLabel' /&gt;\" " +
				"type=\"text\" id=\""+script_name+"UserID\"  readonly=\"readonly\"/>" +
						"  <input class=\"hide\" name=\"\" type=\"button\" value=\"Select\" class=\"Button\" title=\"Click to select a User\" onclick=\"showpopup(this,'userpop');\" />" +
						"   <br/>"+
						"   <span id=\""+script_name+"userinfo\"></span>"+
						"    </label>");
		
		writeText(out,"  <label>"+session.getOfficeLocationLabel()+" Name:\t<input name=\"Name\" class=\"valid\" errmsg=\"Enter the Name of this "+session.getOfficeLocationLabel()+"\" type=\"text\"  /> </label>");
		// The textarea's maxlength of 200 matches the limit stated in its label.
		writeText(out,"  <label>Address(Max. 200 Characters): <textarea maxlength=\"200\" class=\"valid\" errmsg=\"Enter the full address of this "+session.getOfficeLocationLabel()+"\" name=\"Address\"  cols=\"25\" rows=\"2\"></textarea></label>");
		// PhoneNumber has no valid class, unlike Head, Name and Address; this matches the exec
		// page, which rejects only a blank name, head or address.
		writeText(out,"  <label>PhoneNumber:<input   errmsg=\"Enter the PhoneNumber for this "+session.getOfficeLocationLabel()+"\" name=\"PhoneNumber\"  ></label>");
		
		writeText(out," <div class=\"center\"  >");
		writeText(out,"  <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />");
		writeText(out," <input type=\"reset\" name=\"reset\" onblur=\""+script_name+"resetform()\"  class=\"Button\" value=\"Cancel\" />");
		writeText(out," </div>");

		writeText(out,"</form>");
		writeText(out,"      </div>");
		
		writeFooterIfBhtml(request,response,session,db);

	}

	@Override
	public String getServletInfo()
	{
		return "Servlet/Page Admin_OffLocCreate";
	}

}
