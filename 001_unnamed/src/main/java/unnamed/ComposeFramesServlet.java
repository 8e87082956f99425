/*
 * Builds a standalone HTML page whose FCKeditor textarea is prefilled for composing a message.
 * checkAccess runs before any markup is written. The text comes from the body parameter, or else
 * from a stored file named by Path, which can be preceded by a forward or reply header. Every
 * piece passes through quoteForTextarea, so the editor receives the message HTML as text. Trailing
 * scripts swap the textarea for the editor and, after five seconds, fit it to the window.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Imail_compose_frames", urlPatterns = {"/Imail_compose_frames", "/Imail_compose_frames.jsp", "/Imail_compose_frames.php"})
public class ComposeFramesServlet extends BaseServlet
    {
    @Override
    public String getServletInfo()
        {
        return "Servlet/Page Imail_compose_frames";
        }

    @Override
    public void process(
                    final HttpServletRequest request,
                    final HttpServletResponse response,
                    final DatabaseConnection db,
                    final UserSession session) throws Exception
        {
         String message = ""; 
         final String _p = framePrefix(request);
         final PrintWriter out = response.getWriter();
        beginPage(request,response); //html serv begin
loadContext(request,response,session,db);
//=============Start:ParamChecks=======================
checkAccess(request,response,session,db,"46",true);
//=============End:ParamChecks=======================

//==============Start:PageCodeContent================
 write(out, " <!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n");
write(out, " <html xmlns=\"http://www.w3.org/1999/xhtml\">\n");
write(out, " <head>\n");
write(out, " \n");
write(out, " \n");
write(out, " <script type=\"text/javascript\" src=\"res/js/fckeditor/fckeditor.js\"></script>\n");
write(out, "  <script type=\"text/javascript\" src=\"res/js/fckeditor_commonscripts.js\"></script>\n");
write(out, " \n");
write(out, " \n");
write(out, " \n");
write(out, " <script type=\"text/javascript\">\n");
write(out, " \t\n");
write(out, " \t/*\t\texternal_link_list_url : \"+./sharedreslist.jsp\",\n");
write(out, " \t\t\texternal_image_list_url : \"+./sharedreslist.jsp\",\n");
write(out, " \t\t\tmedia_external_list_url : \"+./sharedreslist.jsp\"\n");
write(out, " */\n");
write(out, " \t\n");
write(out, " </script>\n");
write(out, " \t\n");
write(out, "  \n");
write(out, " </head>\n");
write(out, " <body>\n");
write(out, " \n");
// onsubmit always alerts and returns false, so this form is never sent; sending is left to the
// Send button the alert points to.
write(out, " <form  onsubmit=\"javascript:alert('Please Use the Send button above');return false;\" method=\"get\" style=\"\">\n");
write(out, "  <textarea  id=\"FCKeditor1\"   style=\"width: 96%; height:96%\" >  ");
// body takes priority over Path. If neither has a value, the textarea is left empty apart from
// surrounding spaces.
if( hasValue( getParam(request, "body") ) ){
write(out, quoteForTextarea(getParam(request, "body") ) );
}else if( hasValue( getParam(request, "Path") ) ){
// From is tested before Reply, so a request carrying both gets the forward header. Both headers
// show the Date parameter. With only Path, just the file text is inserted.
if( hasValue( getParam(request, "From") ) ){
write(out, quoteForTextarea("<b>Forwarded Message</b> <br/> <b>From:</b> "+getParamText(request, "From")+"<br/><b>Date/Time Sent:</b> "+getParamText(request, "Date")+"<br/>"));
}else if( hasValue( getParam(request, "Reply") ) ){
write(out, quoteForTextarea("<b>From:</b> "+getParamText(request, "Reply")+" <br/><b>Date/Time Sent:</b> "+getParamText(request, "Date")+" <br/>" ));
}

// The file is resolved from the session and the Path parameter through DownloadServlet.clientFile,
// and its whole text is placed after any header.
write(out, quoteForTextarea(readFileText(DownloadServlet.clientFile(session, getParamText(request, "Path")).getPath())));
}
write(out, "                    </textarea>\n");
write(out, " \n");
write(out, "                 <script type=\"text/javascript\">\n");
write(out, " \n");
write(out, " \n");
write(out, " //oFCKeditor.Create() ;\n");
write(out, " oFCKeditor.ReplaceTextarea() ;\n");
// The timer fires once after 5*1000 = 5000 ms and runs the editor's FitWindow command;
// mamimizeview clears the timer first.
write(out, " var heartbeattimeout=setTimeout('mamimizeview()',5*1000);function mamimizeview(){        window.clearTimeout(heartbeattimeout);    executeCommand('FitWindow');} \t\t</script>\n");
write(out, "              </form>\n");
write(out, "                 \n");
write(out, " </body>\n");
write(out, " </html>\n");

//==============End:PageCodeContent=================   

        }
    
    /** The text inside the editor's textarea: the browser turns the entities back into the message's HTML. */
    private static String quoteForTextarea(String text) {
        // & is replaced before < and >, because entities made by the later replacements would
        // otherwise be re-escaped. For example, <b>A&B</b> becomes &lt;b&gt;A&amp;B&lt;/b&gt;.
        // Null gives an empty string.
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
