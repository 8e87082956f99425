/*
 * Fills the frame that the report centre inserts with a rich-text editor: after the base header,
 * access check and header rendering with code "39", it writes a textarea, loads the FCKeditor
 * scripts, and replaces the textarea with an editor using a custom configuration, a height of 150
 * and the SimpleToolBar set.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  Servlet/Page reportcenteriframe
 */
@WebServlet(name = "reportcenteriframe",
         urlPatterns = { "/reportcenteriframe", "/reportcenteriframe.jsp", "/reportcenteriframe.php" } )
public class ReportCenterIframeServlet extends BaseServlet {

    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConn, UserSession session) throws Exception {
        String onLoad="";
        getFormId(request);

        PrintWriter out=response.getWriter();
        writeHeader(request,response);
        checkAccess(request, response, session, dbConn);
        renderHeader(request,response,session,dbConn,"39",true);

         // The timer fires once after 2*1000 = 2000 ms. mamimizeview then clears it and runs the
         // editor's FitWindow command so the editor fills the frame.
         write(out," <script type=\"text/javascript\" src=\"res/js/fckeditor/fckeditor.js\"></script>\n"+
            "  <script type=\"text/javascript\" src=\"res/js/fckeditor_commonscripts.js\"></script>\n"+
            "<script type=\"text/javascript\" >oFCKeditor.Config['CustomConfigurationsPath'] = sBasePath + 'customeditor1.js' ;oFCKeditor.Height = '150' ;oFCKeditor.ToolbarSet=\"SimpleToolBar\";</script>"+
            "  <textarea  id=\"FCKeditor1\"   style=\"width: 96%; height:96%\" rows=\"10\" >                      </textarea>\n"+
            " \n"+
            "                 <script type=\"text/javascript\">\n"+
            " oFCKeditor.ReplaceTextarea() ;\n"+
            "var heartbeattimeout=setTimeout('mamimizeview()',2*1000);function mamimizeview(){        window.clearTimeout(heartbeattimeout);    executeCommand('FitWindow');} "+
            "\t\t</script>\n");

    }


    @Override
    public String getServletInfo() {
        return "Servlet/Page reportcenteriframe";
    }


}
