/*
 * Works out the first day of the current month and today's date, both from the database, and
 * stores them as the request attributes startDate and stopDate before including a finance summary
 * page. The only guard in this method is validateSessionAt; no access code is checked here.
 */
package unnamed;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet/Page Dash_MnthlyFinSummary.
 */
@WebServlet(name = "Dash_MnthlyFinSummary", urlPatterns = {"/Dash_MnthlyFinSummary", "/Dash_MnthlyFinSummary.jsp",
                                                                                                        "/Dash_MnthlyFinSummary.php"})
public class DashMonthlyFinSummary extends BaseServlet {

    /**
     * Includes the finance summary page for the current month.
     *
     * @param g_oDatabase the database connection
     * @param g_oSession the user session
     */
    @Override
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection g_oDatabase, UserSession g_oSession) throws Exception {
        String l_sFileDataSource = "";

        getElementPrefix(request);

        response.getWriter();

        g_Start(request, response);

    // Dashboard header
    // --------------------------------------------------------------------------------------------------------------
        validateSessionAt(request, response, g_oSession, g_oDatabase, 2);

    // - Work out the first day of the current month and today
    // --------------------------------------------------------------------------------------------------------------
        QueryResult l_oResults;
        String l_sStartDate = "";
        String l_sEndDate = "";

        // Both values come from the database clock, so the range follows the database server's
        // date, not the JVM's.
        l_oResults = g_oDatabase.query("SELECT DAYOFMONTH(CURDATE()) as `data2`, CURDATE() as `data`");
        l_oResults.next();

        l_sEndDate = l_oResults.getString("data");
        l_sStartDate = l_sEndDate;

        // data2 is today's day of the month, 1 to 31.
        int l_iDays = l_oResults.getInt("data2");

        // On the 1st, the start is left equal to today. Otherwise, subtracting day minus 1 reaches
        // the 1st: on day 17, 16 days are subtracted.
        if(l_iDays != 1) {
            // The date string read back from the database is quoted into the SQL text as the base
            // date.
            l_oResults = g_oDatabase.query("SELECT DATE_SUB('" + l_sStartDate + "', INTERVAL " + (l_iDays - 1) + " DAY) as `Data`");
            l_oResults.next();

            l_sStartDate = l_oResults.getString("Data");
        }

        // Both attributes are set before includePage is called, so they are already on the request
        // at the include.
        request.setAttribute("startDate", l_sStartDate);
        request.setAttribute("stopDate", l_sEndDate);

        includePage(request, response, g_oDatabase, "/Dash_PFinSummary.jsp" );
    }

    /**
     * Returns servlet information.
     *
     * @return the servlet information
     */
    @Override
    public String getServletInfo() {
        return "Servlet/Page Dash_MnthlyFinSummary";
    }
}
