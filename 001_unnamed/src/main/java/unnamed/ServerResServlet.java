package unnamed;

import java.io.File;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet/Page getServerRes: the content of a file on the shared file server (ClientRes/SharedFiles/), which the
 * mail composer (IMailCompose loadtemplate) loads as a message template with getServerRes.jsp?FileServer=..&path=..
 */
@WebServlet(name = "getServerRes", urlPatterns = {"/getServerRes", "/getServerRes.jsp", "/getServerRes.php"})
public class ServerResServlet extends BaseServlet {

    @Override
    public void process(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
        PrintWriter out = response.getWriter();
        verifySession(request, response, session, db);
        File file = DownloadServlet.clientFile(session, FileBrowserServlet.FOLDER + "/" + getParam(request, "path"));
        if (!file.isFile()) {
            write(out, "File not found");
            return;
        }
        writeFileContent(out, file.getPath());
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page getServerRes";
    }
}
