/*
 * Shows one received memo to its recipient. The same URL serves two modes. Without getbody it
 * renders a table of sender, name, subject and date, with Reply and Forward links and an iframe
 * pointing back at this page with getbody=1. With getbody it streams only the stored body file
 * plus a getContent() script. Both queries filter on ReceiverID = current user and the given ID,
 * and the first full view of an unread memo marks it read and notifies the sender.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Web servlet IMail_inboxdetails
 */
@WebServlet(name = "IMail_inboxdetails", urlPatterns = {"/IMail_inboxdetails", "/IMail_inboxdetails.jsp", "/IMail_inboxdetails.php"})
public class IMailInboxDetails extends unnamed.BaseServlet {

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

			write(out," <h1  class=\"redcolor underline\">Memo ::: Received Memo Details</h1>\n");writeMenu(request, response,us);
			writeMessages(request, response,us);
			//Page Proper

			String id = String.valueOf(toInt(readParameter(request, "ID")));

			// ID goes through toInt before it is put into the query. Because of the ReceiverID
			// filter, another user's memo ID finds no row.
			QueryResult rsm = dbCon.query("SELECT * FROM `message` where `ReceiverID`="+us.getUserId()+"  and `ID`="+id);
			// With no row, the result is closed, the page is finished and the method returns
			// early, skipping the status update and notification.
			if(!rsm.next())
			{
				rsm.close();
				write(out,"<p>Memo not found.</p>\n");
				writePageEnd(request, response,us,dbCon);
				return;
			}

			// Status 0 is updated to 1 here, so this branch and the "has read" notification (type
			// 25 to SenderID, empty link) run only on the first full view.
			if(rsm.getInt("Status")==0)
			{
				dbCon.execute("UPDATE `message` SET `Status` = '1' where `ReceiverID`="+us.getUserId()+"  and `ID`="+id);
				sendNotifications(us, dbCon,25,0,rsm.getString("SenderID"),us.getDisplayName()+" has read MEMO: "+rsm.getString("Subject"),"",false);
			}

			// Reply prefills RID with the sender and Subject with "RE:" plus the URL-encoded
			// subject. Forward passes the sender as From instead of RID, leaving recipients empty.
			// Both pass Date and Path, which the compose page forwards to its frame page. The
			// iframe name is a hash of the URI plus the query, and its src is this page's file
			// name with getbody=1 and the same query.
			write(out,
					"  <table width=\"100%\"   class=\"borderless\">\n"+
							"           \n"+
							"           <tr class=\"even\">\n"+
							"             <td>Date/Time Sent:</td>\n"+
							"             <td> <span class=\"username\">   "+ rsm.getString("DateTime")+" "+rsm.getString("DateTime_")+" </span>          </td>\n"+
							"           </tr>\n"+
							"           <tr class=\"odd\">\n"+
							"             <td>Sender's ID:</td>\n"+
							"             <td> <span class=\"username\" >   "+ rsm.getString("SenderID")+" </span> <a href=\"IMail_compose.jsp?RID="+rsm.getString("SenderID")+"&Subject=RE:"+urlEncode(rsm.getString("Subject"))+"&Reply="+rsm.getString("SenderID")+"&Date="+rsm.getString("DateTime")+"&Path="+rsm.getString("Path")+"\" title=\"Reply To This Message\">Reply</a>&nbsp;&nbsp;&nbsp; <a href=\"IMail_compose.jsp?From="+rsm.getString("SenderID")+"&Date="+rsm.getString("DateTime")+"&Path="+rsm.getString("Path")+"&Subject=FWD:"+urlEncode(rsm.getString("Subject"))+"\" title=\"Forward This Message\">Forward</a>\n"+
							"                  </td>\n"+
							"           </tr>\n"+
							"         \n"+
							"         <tr class=\"even\">\n"+
							"             <td>Name:</td>\n"+
							"             <td>\n"+
							"                  <span  class=\"username\">   "+ escapeXml(rsm.getString("Name"))+" </span>\n"+
							"                 </td>\n"+
							"           </tr>\n"+
							"           <tr class=\"od\">\n"+
							"             <td>Subject:</td>\n"+
							"             <td>\n"+
							"                  <span  class=\"username\">   "+ escapeXml(rsm.getString("Subject"))+" </span>\n"+
							"                 </td>\n"+
							"           </tr>\n"+
							"           <tr class=\"even\">\n"+
					"           <td colspan='2'>\n"+
					"            <div  class=\"messageview\">\n"+
					"             <iframe printable=\"1\" name=\"" +hashText(getRequestUri(request)+queryParameters(request))+"\" src=\""+getFileName(getRequestUri(request))+"?getbody=1&"+queryParameters(request)+"\" width=\"100%\"  style=\"border: 0px none ;\" frameborder=\"0\" height=\"400\"  scrolling=\"auto\" >\n"+
					" </iframe>\n"+
					"                 </div>\n"+
					"           </td>\n"+
					"           </tr>\n"+
					"         </table>\n");
			//End of Page Proper
			rsm.close();
			//Page Ending
			writePageEnd(request, response,us,dbCon);
			//End of Page Ending
		}

		else
		{
			// The body mode writes no page frame and does not touch Status; it repeats the same
			// owner-filtered query to find Path.
			String id = String.valueOf(toInt(readParameter(request, "ID")));
			QueryResult rsm = dbCon.query("SELECT * FROM `message` where `ReceiverID`="+us.getUserId()+"  and `ID`="+id);rsm.next();
			// Path holds only the file name written by IMailComposeExec; the folder is rebuilt
			// from the same ClientResPath setting.
			writeFileContent(out,us.settings.getValue("ClientResPath")+"/ClientRes/"+ rsm.getString("Path"));
			rsm.close();
			// getContent() returns the frame's rendered body HTML, under the same function name
			// the compose page's validator calls on its own frame.
			write(out,"<script>function getContent()\n{\nreturn document.body.innerHTML;\n}\n</script>");

		}
	} //end of processRequest

	// Returns a fixed description string naming this page.
	@Override
	public String getServletInfo() {
		return "Servlet/Page IMail_inboxdetails";
	}
}
