/*
 * Serves a fragment holding an iframe that loads login.jsp with type=relogin and the given Cpage,
 * so a user can log in again without leaving the current page. After login, LoginExecServlet
 * either closes the iframe (Cpage "-1") or loads the Cpage target in its place.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Relogin", urlPatterns = {"/relogin", "/login_relogin.jsp", "/login_relogin.php"})
public class ReloginServlet extends BaseServlet {

    @Override
    protected void handle(HttpServletRequest request, HttpServletResponse response, UserSession user, DatabaseConnection db, int isGet) {
    }

    @Override
    @lombok.SneakyThrows
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession user) {
        String reqid = "";
        getScriptName(request);
        PrintWriter out = response.getWriter();
        setCacheHeaders(request, response);
        writeText(out, "<div style=' width:400px;hieght:530px; text-align:center; margin:0 auto;' id='relogindiv' > ");
        // A blank Cpage becomes "", so the iframe URL ends in "Cpage="; any other value is put
        // into the URL as received.
        String cPage = getRequestParam(request, "Cpage");
        if (isBlank(cPage)) {
            cPage = "";
        }
        writeText(out, "<iframe id=\"loginiframe\" name=\"loginiframe\" src=\"login.jsp?type=relogin&Cpage=" + cPage + "\" width=\"100%\"  style=\"border: 0px none ; text-align:center\" frameborder=\"0\" height=\"480\"  scrolling=\"auto\" >"
                + " \t\t\t\t</iframe>"
                + " </div> ");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Relogin";
    }
}
