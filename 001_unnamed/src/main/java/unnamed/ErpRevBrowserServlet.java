package unnamed;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the desktop browser's server check (client.BrowserWindow.verifyServer): the posted
 * "at" and "sn" values with the browser's constant, hashed. The session is only touched, as a
 * keep-alive ping; no login or licence is needed.
 */
@WebServlet(name = "erprevbrowser", urlPatterns = {"/erprevbrowser"})
public class ErpRevBrowserServlet extends HttpServlet {

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        request.getSession(false);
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
