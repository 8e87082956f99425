/*
 * Outputs a bare page that embeds an FCKeditor rich-text editor. The inline scripts use
 * oFCKeditor, sBasePath and executeCommand, and none of these is defined in this markup, so the
 * two script includes must stay ahead of them. The editor replaces the FCKeditor1 textarea with a
 * 150 px high SimpleToolBar instance. Five seconds later, mamimizeview clears its own timer and
 * runs the FitWindow command.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "composeriframe", urlPatterns = {"/composeriframe", "/composeriframe.jsp", "/composeriframe.php"})
public class ComposerIframeServlet
        extends BaseServlet {

    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws IOException {
        String fldurl = "";
        String appname = getScriptName(request);

        PrintWriter out = response.getWriter();
        prepareResponse(request, response);

        // Configuration has to be set before ReplaceTextarea runs, which is why the config script
        // comes before the textarea and the replace call comes after it. The timer is cleared
        // inside its callback so that mamimizeview runs FitWindow only once.
        writeText(out, ""
                + " <script type=\"text/javascript\" src=\"res/js/fckeditor/fckeditor.js\"></script>\n"
                + "  <script type=\"text/javascript\" src=\"res/js/fckeditor_commonscripts.js\"></script>\n"
                + "<script type=\"text/javascript\" >"
                + "oFCKeditor.Config['CustomConfigurationsPath'] = sBasePath + 'customeditor1.js' ;"
                + "oFCKeditor.Height = '150' ;"
                + "oFCKeditor.ToolbarSet=\"SimpleToolBar\";"
                + "</script>"
                + "  <textarea  id=\"FCKeditor1\"   style=\"width: 96%; height:96%\" rows=\"10\" >"
                + "                     "
                + " </textarea>\n"
                + " \n"
                + "                "
                + " <script type=\"text/javascript\">\n"
                + " oFCKeditor.ReplaceTextarea() ;\n"
                + "var heartbeattimeout=setTimeout('mamimizeview()',5*1000);"
                + "function mamimizeview(){ "
                + "       window.clearTimeout(heartbeattimeout);"
                + " "
                + "   executeCommand('FitWindow');"
                + "}"
                + " \t\t</script>\n"
                + "");
    }

    @Override
    public String getServletInfo() {
        // This short description is what the container reports for the servlet.
        return "Servlet/Page composeriframe";
    }
}
