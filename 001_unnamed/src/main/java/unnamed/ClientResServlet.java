package unnamed;

import java.io.File;
import java.io.PrintWriter;
import java.net.URLConnection;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet/Page getClientRes: shows a file of the client's files folder (ClientResPath/ClientRes/) inline: the company
 * logo of the layout (getClientRes?ch=1&..&ID=LogoPath; a blank one while none is set), the photos the upload pages saved there (ID=Photo) and the
 * print templates (ID=PrintTemplates/Invoice.xsl&ctype=application/xml). The type is ctype, else the file name's.
 */
@WebServlet(name = "getClientRes", urlPatterns = {"/getClientRes", "/getClientRes.jsp", "/getClientRes.php"})
public class ClientResServlet extends BaseServlet {

    /** The logo is a part of every page's header, the change-password page of a user on the default password too. */
    @Override
    protected boolean permitAccess(UserSession user) {
        return true;
    }

    @Override
    public void process(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
        PrintWriter out = response.getWriter();
        verifySession(request, response, session, db);
        File file = isBlank(getParam(request, "ID")) ? new File(getRealPath(getServletContext(), "res/images/blank.gif")) : DownloadServlet.clientFile(session, getParam(request, "ID"));
        if (!file.isFile()) {
            response.setStatus(404);
            write(out, "File not found");
            return;
        }
        String name = file.getName(), ctype = getParam(request, "ctype");
        if (isBlank(ctype)) ctype = MimeTypes.getType(name.substring(name.lastIndexOf('.') + 1));
        if (isBlank(ctype)) ctype = URLConnection.guessContentTypeFromName(name);
        response.setContentType(isBlank(ctype) ? "application/octet-stream" : ctype);
        response.setHeader("Content-Security-Policy", "sandbox");
        setHeaderLine(response, "Content-Length: " + file.length());
        writeFileContent(out, file.getPath());
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page getClientRes";
    }
}
