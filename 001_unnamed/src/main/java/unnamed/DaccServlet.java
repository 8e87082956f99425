/*
 * Turns a doubly base64-encoded "dt" parameter into a login redirect. handle decodes "dt", takes
 * the second colon-separated piece, decodes that piece again and sends it to /loginexec as the
 * query string, with ns1=1 in front. writePage only sends a script that moves the browser to
 * index.jsp.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "dacc", urlPatterns = {"/dacc", "/dacc.jsp", "/dacc.php"})
public class DaccServlet extends BaseServlet {

    @Override
    protected void handle(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection db, int isGet) {
        PrintWriter out = null;
        String dacc = getRequestParam(request, "dt");
        try {
            out = response.getWriter();
            // The decoded "dt" value carries the login query string after the first ':'
            dacc = base64Decode(base64Decode(dacc).split(":")[1]);
            // LoginExecServlet sees ns1 and compares the stored password with sha1(sha1(password))
            // instead of a single sha1.
            redirect(request, response, "/loginexec?ns1=1&" + dacc);
            finish();
        } catch (Exception ex) {
            // out stays null only if getWriter itself failed, so the error text is written only
            // when a writer was obtained.
            if (out != null) {
                out.write("Error Occured Processing your data");
            }
        }
    }

    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession user) {
        writeFooter(request, response, user, db);
        try {
            Object obj = null;
            PrintWriter out = response.getWriter();
            writeText(out, "<script type=\"text/javascript\">window.location=\"index.jsp\"; </script>");
        } catch (Exception ex) {
        }
    }

    @Override
    public String getServletInfo() {
        return "dacc form";
    }

}
