/*
 * Serves the index2 URLs by preparing the response, initialising the session and then writing the
 * dashboard through inherited helpers, in that order.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Index2",
        urlPatterns = {"/index2", "/index2.jsp", "/index2.php"
        })
public class Index2Servlet extends BaseServlet {

    public Index2Servlet() {
        super();
    }

    @Override
    @lombok.SneakyThrows
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection con, UserSession session) {

        String i = "";
        getScriptName(request);

        PrintWriter out = response.getWriter();

        // Response preparation runs before any output is written through the writer obtained
        // above.
        prepareResponse(request, response);

        // The session is initialised before writeDashboard, so the dashboard is drawn from a
        // set-up session and the same connection.
        initSession(request, response, session, con);

        writeDashboard(out, session, con);

    }

    /**
     * Get servlet info
     *
     * @return description of this page.
     */
    @Override
    public String getServletInfo() {
        return "Short description";
    }

}
