package unnamed;

import java.io.File;
import java.io.PrintWriter;
import java.util.Arrays;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet/Page FileBrowser: the folders and files of the shared file server (ClientRes/SharedFiles/), shown in the
 * SharedFileServer page's frame; a folder opens in the frame, a file downloads through download.jsp.
 */
@WebServlet(name = "FileBrowser", urlPatterns = {"/FileBrowser", "/FileBrowser.jsp", "/FileBrowser.php"})
public class FileBrowserServlet extends BaseServlet {

    static final String FOLDER = "SharedFiles";

    @Override
    public void process(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
        PrintWriter out = response.getWriter();
        verifySession(request, response, session, db);
        checkAccess(request, response, session, db, "79", true);
        File base = DownloadServlet.clientFile(session, FOLDER);
        base.mkdirs();
        File dir = DownloadServlet.clientFile(session, FOLDER + "/" + nullToEmptyValue(getParam(request, "path")));
        if (!dir.toPath().startsWith(base.toPath()) || !dir.isDirectory()) dir = base;
        String path = base.toPath().relativize(dir.toPath()).toString().replace('\\', '/');
        write(out, "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"res/css/corecss.jsp\" /></head><body>\n"
                + "<h2 class=\"redcolor underline\">/" + escapeHtml(path) + "</h2>\n<table class=\"advtablesorter\" width=\"100%\">\n"
                + "<tr><th>Name</th><th>Size</th><th>Last Modified</th></tr>\n");
        if (!path.isEmpty()) {
            String up = path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "";
            write(out, "<tr><td><a href=\"FileBrowser.jsp?path=" + urlEncode(up) + "\">..</a></td><td></td><td></td></tr>\n");
        }
        File[] files = dir.listFiles();
        if (files == null) files = new File[0];
        Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        for (File f : files) {
            String rel = (path.isEmpty() ? "" : path + "/") + f.getName();
            String link = f.isDirectory() ? "FileBrowser.jsp?path=" + urlEncode(rel) : "download.jsp?ID=" + urlEncode(FOLDER + "/" + rel);
            write(out, "<tr><td><a href=\"" + link + "\">" + escapeHtml(f.getName()) + (f.isDirectory() ? "/" : "") + "</a></td><td>"
                    + (f.isDirectory() ? "" : f.length()) + "</td><td>" + new java.sql.Timestamp(f.lastModified()) + "</td></tr>\n");
        }
        write(out, "</table>\n</body></html>");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page FileBrowser";
    }
}
