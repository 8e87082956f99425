/*
 * Renders the petty cash panel for the session's user: a balance summary when one is found, two
 * links that reload the panel for today or the current week, and a placeholder with a script that
 * loads the ledger for a date range. The range runs from getCurrentDate() to itself. When the wk
 * parameter is true, the start moves back to the Monday of the current week, found with a
 * DAYOFWEEK query. All markup is collected in a StringBuilder and written once at the end.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet/Page Dash_PettyCash.
 */
@WebServlet(name = "Dash_PettyCash", urlPatterns = {"/Dash_PettyCash", "/Dash_PettyCash.jsp", "/Dash_PettyCash.php"})
public class DashPettyCash extends BaseServlet {

    /**
     * Renders the petty cash dashboard panel.
     *
     * @param g_oDatabase the database connection
     * @param g_oSession the user session
     */
    @Override
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection g_oDatabase, UserSession g_oSession) throws Exception {
        String l_sFileDataSource = "";
        String l_sElementPrefix = getElementPrefix(request);

        PrintWriter l_oOutput = response.getWriter();

        g_Start(request, response);

    // Dashboard header
    // --------------------------------------------------------------------------------------------------------------
        validateSessionAt(request, response, g_oSession, g_oDatabase, 2);

        checkAnyAccessCode(request, response, g_oSession, g_oDatabase, "502", false, true);

    // - Get The Latest Date
    // --------------------------------------------------------------------------------------------------------------
        QueryResult l_oResults;
        String l_sStartDate = getCurrentDate();
        String l_sStopDate = l_sStartDate;
        // This is the wk parameter that the "This Week" link sends as 1; the "Today" link omits
        // it.
        boolean l_bGetWeek = isTrue(getRequestParameter(request, "wk"));


        if(l_bGetWeek) { // ASK FOR THE CURRENT WEEK
                // MySQL DAYOFWEEK returns 1 for Sunday through 7 for Saturday.
                l_oResults = g_oDatabase.query("SELECT DAYOFWEEK('" + l_sStopDate + "') as `data`");
                l_oResults.next();
                int l_iWeekDay = l_oResults.getInt("data");
            // Remember that, in SQL, weeks start on Sundays
                switch(l_iWeekDay) {
                    // The switch converts that into days since Monday: Sunday 1 becomes 6, Monday
                    // 2 becomes 0, Saturday 7 becomes 5. DAYOFWEEK gives no other values, so no
                    // default is needed.
                    case 1:
                        l_iWeekDay = 6;
                        break;
                    case 2:
                        l_iWeekDay = 0;
                        break;
                    case 3:
                        l_iWeekDay = 1;
                        break;
                    case 4:
                        l_iWeekDay = 2;
                        break;
                    case 5:
                        l_iWeekDay = 3;
                        break;
                    case 6:
                        l_iWeekDay = 4;
                        break;
                    case 7:
                        l_iWeekDay = 5;
                        break;
                }
                // Example: on a Thursday DAYOFWEEK is 5, mapped to 3, and subtracting 3 days gives
                // Monday; on a Monday, 0 days are subtracted and start equals stop.
                l_oResults = g_oDatabase.query("SELECT DATE_SUB('" + l_sStopDate + "', INTERVAL " + l_iWeekDay + " DAY) as `data`");
                l_oResults.next();

                l_sStartDate = l_oResults.getString("data");
        } // END CURRENT WEEK

        StringBuilder l_oContent = new StringBuilder();

        // Both links empty the dash_pettycashledger element and reload this page into it, with
        // wk=1 or without, then return false so the "#" href is not followed.
        l_oContent.append("<p class=\"right\"><a  href=\"#\" onclick=\"$('#dash_pettycashledger').empty();getData('Dash_PettyCash.jsp?wk=1','dash_pettycashledger','');return false;\" class=\"noaclickevent\" >This Week</a><a  href=\"#\" onclick=\"$('#dash_pettycashledger').empty();getData('Dash_PettyCash.jsp','dash_pettycashledger','');return false;\" class=\"noaclickevent\" style=\"margin-left:20px; margin-right:10px;\">Today</a></p>");


        Map<String, String> l_sWhereClause = new HashMap<String,String>();

        // The session's user ID, as a string under key UID, is the only entry passed to
        // SqlBuilder; its result is appended after "SELECT ".
        l_sWhereClause.put("UID",g_oSession.getUserId()+"");

        l_oResults = g_oDatabase.query("SELECT " + SqlBuilder.buildPettyCashQuery(l_sWhereClause));
        // The summary table is added only when a row comes back; otherwise the panel holds just
        // the links and the ledger placeholder.
        if (l_oResults.next())
            l_oContent.append(" <table class=\"oddeven\">\n "
                                    + "<tbody>\n   <tr  ><td>Last Transaction Date:</td> <td> <span class=\"username\">   " + formatDate(l_oResults.getString("LastTransDate")) + "  </span> </td> </tr>     \n"
                                    + "   <tr  ><td>Current Balance:</td> <td> <span class=\"username\">  " + g_oSession.getCurrencyHtmlEntity() + " " + formatNumber(l_oResults.getString("CurrentBal"), 2) + "  </span> </td> </tr>     \n"
                                    + " </tbody>\n"
                            + " </table>\n");

        // The div ID and the script's selector use the same element prefix, so they must change
        // together. The ledger URL carries the user ID and the computed start and stop dates.
        l_oContent.append("                       <div id=\"" + l_sElementPrefix + "ledgercontents\" class=\"datatarget\"></div>\n"
                                        + "<script>getXML('#" + l_sElementPrefix + "ledgercontents','Fin_PettyCashLedger.jsp?getdata=1&ID=" + g_oSession.getUserId() + "&stopDate="
                                        + l_sStopDate + "&startDate=" + l_sStartDate + "','Fin_PettyCashLedger.xsl')</script>");

        // Writes the assembled content in one call through the writer obtained earlier.
        printObject(l_oOutput, l_oContent);

    }

    /**
     * Returns servlet information.
     *
     * @return the servlet information
     */
    @Override
    public String getServletInfo() {
        return "Servlet/Page Dash_PettyCash";
    }

}
