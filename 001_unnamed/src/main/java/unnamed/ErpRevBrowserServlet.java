package unnamed;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Answers the desktop browser's server check (client.BrowserWindow.verifyServer): the posted
 * "at" and "sn" values with the browser's constant, hashed. It is also the client's keep-alive ping and
 * marks the session as the desktop client's; no login or licence is needed.
 */
@WebServlet(name = "erprevbrowser", urlPatterns = {"/erprevbrowser"})
public class ErpRevBrowserServlet extends HttpServlet {

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // the session the client's pages share (its cookie jar serves the web view too) is an app client's:
        // usingAppClient / AppClientDesktop, kept over a logout (LogoutServlet)
        HttpSession session = request.getSession(true);
        UserSession user = (UserSession) session.getAttribute("user");
        if (user == null) {
            user = new UserSession();
            session.setAttribute("user", user);
        }
        user.usingAppClient = true;
        user.appClientDesktop = true;
        String at = request.getParameter("at");
        String sn = request.getParameter("sn");
        response.setContentType("text/plain;charset=UTF-8");
        response.getWriter().print(String.valueOf((at + sn + "f2ed39aa2007eae5eb6ae7511ed41300").hashCode()));
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page erprevbrowser";
    }
}
