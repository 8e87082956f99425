/*
 * Shows the shared-files page after checkAccess passes for its permission code. It writes the
 * menu, heading, toolbar and sidebar, then an iframe that loads FileBrowser.jsp with this
 * request's parameters passed on, then the footer. The iframe's id and name are built from
 * framePrefix, read after setScriptName has given this render a unique script name.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "SharedFileServer", urlPatterns = {"/SharedFileServer", "/SharedFileServer.jsp", "/SharedFileServer.php"})
public class SharedFileServerServlet extends BaseServlet
    {
    @Override
    public String getServletInfo()
        {
        return "Servlet/Page SharedFileServer";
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
checkAccess(request,response,session,db,"79",true);
//=============End:ParamChecks=======================

//==============Start:PageCodeContent================
setScriptName(request,_p+uniqueId(request));
// framePrefix is called again after setScriptName instead of reusing _p, and the iframe id and
// name use this second value.
final String targetID =framePrefix(request);
writeMenu(request,response,session,db);
write(out, " <h1  class=\"redcolor underline\">File Server:: Shared Files </h1>\n");
writeToolbar(request,response,session);
writeSidebar(request,response,session);
write(out, " \n");
write(out, "     \t\t<iframe id=\"");
write(out, targetID );
write(out, "bodyiframe\" name=\"");
write(out, targetID );
write(out, "bodyiframe\" src=\"FileBrowser.jsp?");
// buildQueryString passes this request's parameters into the FileBrowser.jsp URL, so the iframe
// receives the same parameters this page was given.
write(out, buildQueryString(request));
write(out, "\" width=\"100%\"  style=\"border: 0px none ;min-height:400px\" frameborder=\"0\"   scrolling=\"auto\" >\n");
write(out, " </iframe>\n");
writeFooter(request,response,session,db);

//==============End:PageCodeContent=================   

        }
    }
