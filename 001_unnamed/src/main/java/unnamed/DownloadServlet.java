package unnamed;

import java.io.File;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet/Page download: sends a file of the client's files folder (ClientResPath/ClientRes/) as an attachment,
 * e.g. the mail attachments IMailComposeExec links as download.jsp?ID=name and the shared files FileBrowser lists.
 */
@WebServlet(name = "download", urlPatterns = {"/download", "/download.jsp", "/download.php"})
public class DownloadServlet extends BaseServlet {

    @Override
    public void process(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
        PrintWriter out = response.getWriter();
        verifySession(request, response, session, db);
        File file = clientFile(session, getParam(request, "ID"));
        if (!file.isFile()) {
            response.setStatus(404);
            write(out, "File not found");
            return;
        }
        setHeaderLine(response, "Content-Type: application/octet-stream");
        setHeaderLine(response, "Content-Length: " + file.length());
        setHeaderLine(response, "Content-Disposition: attachment; filename=" + file.getName());
        writeFileContent(out, file.getPath());
    }

    /** The file named by a path under ClientResPath/ClientRes/ (a path leading out of that folder names nothing). */
    static File clientFile(UserSession session, String name) throws Exception {
        File base = new File(session.getSetting("ClientResPath") + "/ClientRes/").getCanonicalFile();
        File file = new File(base, name == null ? "" : name).getCanonicalFile();
        return file.toPath().startsWith(base.toPath()) ? file : base;
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page download";
    }
}
