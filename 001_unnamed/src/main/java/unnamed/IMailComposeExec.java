/*
 * Handles the compose form's post. After the access check, the multipart request is parsed by
 * FileUploadServlet and the form token is verified. Non-empty attached files are moved into the
 * ClientRes folder under generated names, and links to them are prepended to the sanitized body in
 * a new .txt file there. One messagesent row is recorded for the sender, plus one message row and
 * one notification for each comma-separated recipient. Any exception becomes the session error
 * message, the upload helper is cleaned up in finally, and writeActionResult reports the outcome.
 */
package unnamed;

import java.io.File;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Web servlet IMail_composeexec
 */
@WebServlet(name = "IMail_composeexec", urlPatterns = {"/IMail_composeexec", "/IMail_composeexec.jsp", "/IMail_composeexec.php"})
public class IMailComposeExec extends unnamed.BaseServlet {

	@Override
	public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbCon, UserSession us) throws Exception {

		//Necessary variables
		String pageName = "";

		//Page Initialization
		pageName = getPageId(request);PrintWriter out = response.getWriter();prepareResponse(request, response);loadSession(request, response,us,dbCon);checkAccess(request, response,us,dbCon,"46",true);
		//End of Page Initialization

		FileUploadServlet fu = new FileUploadServlet();
		// init parses the multipart request; every field and file read below goes through fu
		// rather than request.
		fu.init(request,this);

		try{
			// The token is checked inside the try, so a bad token becomes an error message and
			// nothing is written or inserted.
			checkFormToken(request,response);
			String 
			RIds= fu.getParameter(request, "RID"),  
			Subject = fu.getParameter(request, "Subject"),  
			body = sanitizeRichHtml(fu.getParameter(request, "body"));

			// All three values are required; the exception text reaches the user through the catch
			// block's setErrorMessage.
			if(isEmpty(RIds)||isEmpty(Subject)||isEmpty(body))throw new Exception("Either Message Body, or Subject or recievers not provided");

			// This folder is where the details pages later read the body file named in the Path
			// column, so both sides must build the same path.
			String ClientResPath = us.settings.getValue("ClientResPath")+"/ClientRes/";
			String attachedHTML = "";
			//check and do a file upload
			if(isNotEmpty(fu.getFileLocation(request, "attach[]")))
			{
				for(String filepath:fu.getUploadedFiles(request, "attach[]"))
				{
					// Zero-length files are skipped, so file inputs left empty on the form produce
					// no link.
					if(new File(filepath).length() >0)
					{
						// Math.random() is in [0,1), so Math.round(Math.random()+100) is 100 or
						// 101. For user 7 and stamp S, "my doc.pdf" is stored as
						// "7_S100my_doc.pdf" or "7_S101my_doc.pdf".
						String 	
						filename = fu.formHandler.getOriginalFileName(filepath).replace(" ", "_"),
						rawfilename = us.getUserId()+"_"+uniqueStamp()+Math.round(Math.random()+100)+filename;
						fu.renameFile(filepath, ClientResPath+rawfilename);
						// The href uses the URL-encoded stored name, while the link text shows the
						// original name escaped as XML.
						attachedHTML +="<p><a class=\"aprint\"  target=\"blank\" href=\"download.jsp?ID="+urlEncode(rawfilename)+"\">"+escapeXml(filename)+" </a></p>";
					}

				}
			}

			// The heading wrapper is added only when at least one file was kept.
			if(hasContent(attachedHTML)){attachedHTML = "<div><p class='redcolor'>Attached Files:</p>"+attachedHTML+" </div>";}

			// The name is a unique stamp plus a number from 0 to 10000, e.g. stamp S and 4821 give
			// "S4821.txt". Only this name is stored in Path, not the full folder.
			String filename = uniqueStamp()+
					Math.round(Math.random()*10000)+".txt";
			writeFileText(ClientResPath+filename,attachedHTML+body);

			//insert the sent msg
			dbCon.execute(
					"INSERT INTO `messagesent` (`DateTime`,`DateTime_`,`SenderID`, `ReceiverIDS`, `Subject`, `Path`) " +
							"VALUES (NOW(),NOW(),'"+us.getUserId()+"', '"+escapeQuotes(RIds)+"', '"+escapeQuotes(Subject)+"','"+filename+"')");
			//Send message to all the receivers
			for(String rid: split(",", RIds))
			{
				//insert the message to the other one
				dbCon.execute(
						"INSERT INTO `message` (`ID` ,`DateTime` ,`DateTime_`,`SenderID`, `Name`,`ReceiverID`, `Subject`, `Path`)" +
								"\tVALUES (NULL ,NOW() ,NOW(), '"+us.getUserId()+"', '"+escapeQuotes(us.getDisplayName())+"','"+escapeQuotes(rid)+"', '"+escapeQuotes(Subject)+"','"+filename+"')"
						);
				//Alert that message
				String link = "IMail_inboxdetails.jsp?ID="+dbCon.lastInsertId()+"";
				// lastInsertId is read right after this recipient's message insert, so the
				// notification link opens that recipient's own row. Notification type 24 goes to
				// rid with the subject in its text.
				sendNotifications(us, dbCon,24,0,rid,"MEMO from "+us.getDisplayName()+": "+Subject,link,false);
			}
			us.setSuccessMessage("Memo with Subject:  '" +escapeXml(Subject)+"'<br/> Successfully Sent");
			// Logging runs only after every insert and notification succeeded, since any exception
			// jumps to the catch first.
			logActivity(request, us, dbCon, "Wrote Memo with Subject:"+escapeQuotes(Subject)+" to "+escapeQuotes(RIds));
		}catch(Exception e){us.setErrorMessage(e.getMessage());}finally{fu.cleanup();}

		//Page Ending
		writeActionResult(out,us, dbCon,null);
		//End of Page Ending

	} //end of processRequest

	// Returns a fixed description string naming this page.
	@Override
	public String getServletInfo() {
		return "Servlet/Page IMail_composeexec";
	}
}
