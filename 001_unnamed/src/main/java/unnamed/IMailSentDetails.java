/*
 * Shows one sent memo to its sender, using the same two modes as the received-memo page. The full
 * page lists date, receivers and subject with an Edit/Resend link and an iframe that re-requests
 * this page with getbody=1. That request streams only the stored body file and a getContent()
 * script. Both queries read messagesent filtered on SenderID = current user and the numeric ID.
 * Unlike the inbox view, there is no status update or notification.
 */
package unnamed;

import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Web servlet IMail_sentdetails
 */
@WebServlet(name = "IMail_sentdetails", urlPatterns = {"/IMail_sentdetails", "/IMail_sentdetails.jsp", "/IMail_sentdetails.php"})
public class IMailSentDetails extends unnamed.BaseServlet {

	@Override
	public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbCon, UserSession us) throws Exception {

		//Necessary variables
		String pageName = "";

		//Page Initialization
		pageName = getPageId(request);PrintWriter out = response.getWriter();prepareResponse(request, response);loadSession(request, response,us,dbCon);checkAccess(request, response,us,dbCon,"46",true);
		//without "getbody" the full page is rendered, with it only the stored memo body for the iframe
		if(isEmpty(rawParameter(request, "getbody")))
		{
			//Page Initialization
			writePageStart(request, response,us,dbCon);
			//End of Page Initialization

			write(out,"  <h1  class=\"redcolor underline\">Memo ::: Sent Memo Details</h1>\n");writeMenu(request, response,us);
			writeMessages(request, response,us);
			//Page Proper

			String id = String.valueOf(toInt(readParameter(request, "ID")));

			// Because of the SenderID filter, an ID belonging to another user's sent memo returns
			// no row.
			QueryResult rs= dbCon.query("SELECT * FROM `messagesent` where `SenderID`="+us.getUserId()+"  and `ID`="+id+"");
			// With no row, the page is ended early with a not-found note, and no table or iframe
			// is written.
			if(!rs.next())
			{
				rs.close();
				write(out,"<p>Memo not found.</p>\n");
				writePageEnd(request, response,us,dbCon);
				return;
			}

			// Edit/Resend reopens the compose page prefilled with the stored receivers, subject
			// and Path. String.valueOf turns a null column into "null" rather than letting
			// URLEncoder.encode throw. UTF-8 encoding turns "a b&c" into "a+b%26c". The &amp;
			// separators decode to & when the browser reads the href.
			write(out," <table width=\"100%\"   class=\"borderless\">\n"+
					"           \n"+
					"           <tr class=\"even\">\n"+
					"             <td>Date/Time Sent:</td>\n"+
					"             <td> <span class=\"username\">   "+ rs.getString("DateTime")+" "+rs.getString("DateTime_")+"  </span>   <a href=\"IMail_compose.jsp?RID="+URLEncoder.encode(String.valueOf(rs.getString("ReceiverIDS")), "UTF-8")+"&amp;Subject="+URLEncoder.encode(String.valueOf(rs.getString("Subject")), "UTF-8")+"&amp;Path="+rs.getString("Path")+"  \" title=\"Edit This Message\">Edit/Resend</a>       </td>\n"+
					"           </tr>\n"+
					"           <tr class=\"odd\">\n"+
					"             <td>Receiver ID(S):</td>\n"+
					"             <td> <span class=\"username\" >   "+ escapeXml(rs.getString("ReceiverIDS"))+"  </span>\n"+
					"                  </td>\n"+
					"           </tr>\n"+
					"         \n"+
					"        \n"+
					"           <tr class=\"od\">\n"+
					"             <td>Subject:</td>\n"+
					"             <td>\n"+
					"                  <span  class=\"username\">   "+ escapeXml(rs.getString("Subject"))+"  </span>\n"+
					"                 </td>\n"+
					"           </tr>\n"+
					"           <tr class=\"even\">\n"+
			"           <td colspan='2'>\n"+
			"            <div  class=\"messageview\">\n"+
			"             <iframe printable=\"1\"  name=\""+hashText(getRequestUri(request)+queryParameters(request))+"\" src=\""+getFileName(getRequestUri(request))+"?getbody=1&"+queryParameters(request)+"\" width=\"100%\"  style=\"border: 0px none ;\" frameborder=\"0\" height=\"400\"  scrolling=\"auto\" >\n"+
			" </iframe>\n"+
			"                 </div>\n"+
			"           </td>\n"+
			"           </tr>\n"+
			"         </table>\n");
			//End of Page Proper
			rs.close();
			//Page Ending
			writePageEnd(request, response,us,dbCon);
			//End of Page Ending
		}

		else
		{
			// The body mode writes no page frame; it repeats the owner-filtered query only to find
			// the Path file name.
			String id = String.valueOf(toInt(readParameter(request, "ID")));
			QueryResult rs= dbCon.query("SELECT * FROM `messagesent` where `SenderID`="+us.getUserId()+"  and `ID`="+id+"");rs.next();
			// The folder is rebuilt from the ClientResPath setting in the same way
			// IMailComposeExec built it when writing the file.
			writeFileContent(out,us.settings.getValue("ClientResPath")+"/ClientRes/"+ rs.getString("Path"));
			rs.close();
			// getContent() returns the frame's rendered body HTML, under the same function name
			// the compose page's validator calls on its own frame.
			write(out,"<script>function getContent()\n{\nreturn document.body.innerHTML;\n}\n</script>");

		}
	} //end of processRequest

	// Returns a fixed description string naming this page.
	@Override
	public String getServletInfo() {
		return "Servlet/Page IMail_sentdetails";
	}
}
