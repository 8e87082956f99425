/*
 * Decides from the version numbers in the request whether to run the supplier journal repair page.
 * `ov` is read as a number and truncated to an integer; `ob` is read as an integer. Versions below
 * 29, or version 29 with build below 75, include `/SupplierJournalFix`. Any other pair gets a
 * "Nothing was done" message.
 */
package unnamed;

import lombok.SneakyThrows;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "RunUpgrades", urlPatterns = {"/RunUpgrades"})
public class RunUpgradesServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void writePage(HttpServletRequest req, HttpServletResponse res, DatabaseConnection dbConn, UserSession userObj) {

		try {
            // The cast truncates toward zero, so `28.9` becomes 28 and `29.5` becomes 29.
            int oversionint = (int)getFloatParam(req, "ov");
            int bversionint = getIntParam(req, "ob");
            // With `ov=28` the repair runs. With `ov=29&ob=74` it runs, but `ob=75` does not.
            // `ov=0` never matches either test, so it reports "Nothing was done for 0_<ob>".
            if ((oversionint != 0 && oversionint < 29)
                    || (oversionint == 29 && bversionint < 75)
                    )
            {
                includePage(req, res, dbConn, "/SupplierJournalFix");
            }
            else
		        printFlush(res.getWriter(), "Nothing was done for " + oversionint + "_" + bversionint + "");
        } catch (Exception ex) {
            // Any failure is reported only by its message text.
            printFlush(res.getWriter(), ex.getMessage());
        }
    }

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
        return "Servlet/Page RunUpgrades";
    }
}
