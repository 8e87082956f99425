/*
 * Registers a servlet at `/RunUpgrades2` whose page-writing and preparation steps both do nothing.
 */
package unnamed;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "RunUpgrades2", urlPatterns = {"/RunUpgrades2"})
public class RunUpgrades2Servlet extends BaseServlet {

    // Produces no body of its own.
    @Override
    public void writePage(HttpServletRequest req, HttpServletResponse res, DatabaseConnection dbConn, UserSession userObj) {
    }

    // Overrides the base preparation step with no action.
    @Override
    protected void prepare(HttpServletRequest req, HttpServletResponse res, DatabaseConnection dbConn, UserSession userObj) {
    }

    /**
     * Returns a short description of the servlet.
     *
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        return "Servlet/Page RunUpgrades2";
    }
}
