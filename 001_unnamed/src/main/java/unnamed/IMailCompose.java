/*
 * Renders the memo compose page: after session loading and the access check for "46", it writes
 * the page start, heading, messages and menu, then inline JavaScript and a multipart form that
 * posts to IMail_composeexec.jsp. The message body is edited inside an iframe loaded from
 * Imail_compose_frames.jsp. On submit, the validator function copies that frame's content,
 * URI-encoded, into a hidden textarea named "body" and rejects an empty body. RID and Subject are
 * filled from request parameters, so the Reply, Forward and Edit/Resend links on the details pages
 * open this form already populated.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Web servlet IMail_compose
 */
@WebServlet(name = "IMail_compose", urlPatterns   = {"/IMail_compose", "/IMail_compose.jsp", "/IMail_compose.php"})
public class IMailCompose extends unnamed.BaseServlet {

	// thisForm is the page id, used as a prefix for every element id and JavaScript function name
	// the script refers to (Validate, loadtemplate, body, bodyiframe). Renaming on either the Java
	// side or the script side breaks the other. checkAccess runs before writePageStart, so a user
	// without access is handled before any page markup is written.
	@Override
	public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbCon, UserSession us) throws Exception {

		//Necessary variables
		String pageName = "",thisForm="";

		//Page Initialization
		pageName = getPageId(request);PrintWriter out = response.getWriter();prepareResponse(request, response);loadSession(request, response,us,dbCon);checkAccess(request, response,us,dbCon,"46",true);setScriptName(request,pageName+uniqueStamp());thisForm = getPageId(request);
		//End of Page Initialization
		//Page Initialization
		writePageStart(request, response,us,dbCon);
		//End of Page Initialization

		write(out," <h1  class=\"redcolor underline\">Memo ::: Compose </h1>\n");writeMessages(request, response,us);
		// The script's Validate returns false if reading the frame's getContent() throws, so the
		// form is not submitted while the editor frame is unusable. loadtemplate shows a loading
		// notice and then fetches the template. When server is "4", it fetches from the
		// mail_templates path derived from the current URL and prepends a base tag so relative
		// links in the template resolve. For any other server value, it fetches through
		// getServerRes.jsp with the server and path as parameters.
		writeMenu(request, response,us);

		//Page Proper
		write(out," <script type=\"text/javascript\">\n"
				+" \n \n \n"
				+" function "+thisForm+"Validate()\n"
				+" {\n"
				+" \ttry{\n"
				+" \t$$('"+thisForm+"body').value=encodeURIComponent(window.frames."+thisForm+"bodyiframe.getContent());\n"
				+" \t}catch (exception){\n"
				+" \treturn false;\n"
				+" \t}\n"
				+" \t//alert($$$('"+thisForm+"body'))\n"
				+"  if ($$('"+thisForm+"body').value==\"\") {alert('Please Enter Message');return false;}\n"
				+" \t//$$('mailcomposer').submit();\n"
				+" \treturn true;\n"
				+" }\n"
				+" \n"
				+" function "+thisForm+"loadtemplate(val,server)\n"
				+" \t {\n"
				+" //\t alert(server);\n"
				+" BasePathM = document.location.href.substring(0,document.location.href.indexOf('2_2/')) +'2_2/';\n"
				+" window.frames[\""+thisForm+"bodyiframe\"].setHTML('<div align=\"center\"><img src=\"res/images/2loading.gif\" /><br/>Loading Selected Template Please Wait</div>',BasePathM);\n"
				+" \n"
				+" \n"
				+" if(server==\"4\")\n"
				+" {\n"
				+"  sBasePath = val.substring(0,val.lastIndexOf('/'));\n"    + "  sBasePathM = document.location.href.substring(0,document.location.href.indexOf('mo/')) +'mo/mail_templates';\n"
				+"  //alert(sBasePath+' '+val);\n"
				+" \t \n"
				+" \t $.get(sBasePathM+val, function(data){\n"
				+" //alert(data);\n"
				+" window.frames[\""+thisForm+"bodyiframe\"].setHTML('<base href=\"'+sBasePathM.replace('https','http')+sBasePath+'/\" />'+data,sBasePathM+sBasePath+\"/\");\n"
				+" //window.frames[\""+thisForm+"bodyiframe\"].setHTML(data,\"http://localhost/moffice/mo/mail_templates\"+sBasePath+\"/\");\n"
				+" \n"
				+" });\n"
				+" \n"
				+" \n"
				+"  }\n"
				+"  else\n"
				+"  {\n"
				+"  \n"
				+"  //alert('getServerRes.jsp?FileServer='+server+'&path='+val);\n"
				+" \t \n"
				+" \t $.get('getServerRes.jsp?FileServer='+server+'&path='+val, function(data){\n"
				+" //alert(data);\n"
				+" window.frames[\""+thisForm+"bodyiframe\"].setHTML(data,\"\");\n"
				+" //window.frames.[\""+thisForm+"bodyiframe\"].setHTML(data,\"http://localhost/moffice/mo/mail_templates\"+sBasePath+\"/\");\n"
				+" \n"
				+" });\n"
				+"  \n"
				+"  }\n"
				+" \t \n"
				+" \n"
				+" \n"
				+" \t }\n"
				+" \n"
				+" \n"
				+" \n"
				+" </script>\n"
				+" \n"
				+" \n"
				+" \n"
				+"                      \n"
				+"             <form method=\"post\" responseMode=\"2\"  validator=\""+thisForm+"Validate\"   enctype=\"multipart/form-data\" action=\"IMail_composeexec.jsp\"  >\n");
		// The token is written inside the form so it is posted along with the fields.
		// IMailComposeExec checks it with checkFormToken before reading anything else.
		writeFormToken(request, response);
		// The prefill is written only when the raw parameter is non-empty. The value is passed
		// through escapeXml because it lands inside a double-quoted value attribute.
		write(out," \n"
				+" \t\t\t      <p>Recipient's ID(s):\n"

				+"                  <input name=\"RID\" class=\"valid PopupControl multiselect\" popupclass=\"userpicker\" errmsg=\"Please select/Enter Receiver's ID\" type=\"text\" id=\""+thisForm+"RID\" style=\"width:85%;\"  value=\"");if(isNotEmpty(rawParameter(request, "RID"))){write(out,escapeXml(readParameter(request, "RID")));}

				// Subject is prefilled the same way as RID. maxlength 100 limits only what the
				// browser accepts; the exec servlet does not check the length.
				write(out,"\" />\n"
						+"                 </p>                 \n"
						+"              \n"
						+"             \n"

						+" \n"
						+"               \n"
						+"               <p>Subject:\n" 
						+"                  <input name=\"Subject\"  class=\"valid\" errmsg=\"Please Enter the Subject\" type=\"text\"  style=\"width:90%;\" maxlength=\"100\" value=\"");if(isNotEmpty(rawParameter(request, "Subject"))){write(out,escapeXml(readParameter(request, "Subject")));}

						// Each "Attach File" click appends another file input named attach[],
						// which IMailComposeExec reads as a group, together with a Remove link
						// that deletes only that one input. The iframe src carries the current
						// query string, so parameters such as Path, Date or From from the details
						// pages reach the frame page.
						write(out,"\"/>\n"
								+"                  \n"
								+"                 </p>\n"
								+"                 <div>\n"
								+" \n"
								+"                 <p>Attach Files:  <span class=\"link underline redcolor\" onclick=\"$('#filaAttdiv').append('<p><input name=\\'attach[]\\' type=\\'file\\' /><span class=\\'link underline redcolor\\' onclick=\\'$(this).parent().remove()\\'>Remove</span></p>')\">Attach File</span></p>\n"
								+"                 <div id=\"filaAttdiv\" style=\" width:100%; max-height:200px; overflow:auto\"></div>\n"
								+"                </div>\n"
								+"     \n"
								+"                 <textarea id=\""+thisForm+"body\" name=\"body\"  style=\"display:none\"></textarea>\n"
								+"     \t\t<iframe id=\""+thisForm+"bodyiframe\" name=\""+thisForm+"bodyiframe\" src=\"Imail_compose_frames.jsp?"+queryParameters(request)+"\" width=\"100%\"  style=\"border: 0px none ;\" frameborder=\"0\" height=\"350\"  scrolling=\"auto\" >\n"
								+" </iframe>\n"
								+"                 \n"
								+"                 <div class=\"right\"  >\n"
								+"                 <input type=\"submit\" class=\"Button\"  value=\"Send\"   />\n"
								+"                 <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
								+"              \n"
								+"                 </div>\n"
								+"             </form>\n");

								//End of Page Proper

								//Page Ending
								writePageEnd(request, response,us,dbCon); 
								//End of Page Ending

	} //end of processRequest

	// Returns a fixed description string naming this page.
	@Override
	public String getServletInfo() {
		return "Servlet/Page IMail_compose";
	}
}
