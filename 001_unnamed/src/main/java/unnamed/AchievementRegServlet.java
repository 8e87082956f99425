/*
 * Serves a form for registering one daily achievement record. When the request carries a save
 * parameter, it inserts that record into the achievements table and then redraws the form.
 * writePage first runs the inherited header, session, module-access and cache steps, then handles
 * the save, then writes the sidebar, headings and form. Validation and database failures become
 * exceptions whose message is stored in the session's CSS buffer, while a successful save stores a
 * confirmation in the HTML buffer. sqlText escapes the text values placed in the INSERT.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Achievement_Reg", urlPatterns = {"/Achievement_Reg", "/Achievement_Reg.jsp", "/Achievement_Reg.php"})
public class AchievementRegServlet extends BaseServlet {

    @Override
    public void writePage(final HttpServletRequest req, final HttpServletResponse resp, DatabaseConnection con, UserSession session) throws Exception {
        final String url = "";
        final String scriptName = getScriptName(req);

        PrintWriter out = resp.getWriter();
        writeHeader(req, resp);
        verifySession(req, resp, session, con);
        // Module code 176 gates this page, and the check runs before the save branch, so a record
        // is only written after it.
        verifyModuleAccess(req, resp, session, con, "176", true);
        setCacheHeaders(req, resp);

        // The insert runs only when the save parameter passes isValidString; a plain page load
        // skips straight to drawing the form.
        if (isValidString(getParamRaw(req, "save"))) {
            try {

                setupRequest(req, resp);

                String Date = getHtmlParamText(req, "Date");
                String Achievements = getHtmlParamText(req, "Achievements");
                String Challenges = getHtmlParamText(req, "Challenges");
                String ProposedSolutions = getHtmlParamText(req, "ProposedSolutions");

                // Date and Achievements are required, while Challenges and ProposedSolutions may
                // be left blank.
                if (isBlank(Date)) {
                    throw new Exception("No Date Specified ");
                }
                if (isBlank(Achievements)) {
                    throw new Exception("No Achievements Specified ");
                }

                // The owner and location come from the session, not the form, and the database
                // sets DateTime with NOW(). Passing ID=NULL lets the auto-increment column assign
                // the key that getLastInsertId reads next.
                con.executeUpdate("INSERT INTO `achievements` set `ID`=NULL, `UserID`=" + session.getUid() + ", `LocationID`=" + session.getLocationId() + ", `Date`='" + sqlText(Date) + "'" + ", `DateTime`=NOW()" + ", `Achievements`='" + sqlText(Achievements) + "'" + ", `Challenges`='" + sqlText(Challenges) + "'" + ", `ProposedSolutions`='" + sqlText(ProposedSolutions) + "'" + "");
                int AchievementsID = con.getLastInsertId();
                // A zero insert id is treated as a failed save and is reported through throwError.
                if (AchievementsID == 0) {
                    throwError("Could Not Save Record");
                }

                logActivity(req, session, con, "Registered Achievement Log with ID:" + AchievementsID);
                session.setHtmlBuffer("Achievement Log with ID:" + AchievementsID + " Registered");

            } catch (Exception e) {
                // Any failure in the save branch, including the validation exceptions above, is
                // reported as its message instead of aborting the page, so the form is still
                // written.
                session.setCssBuffer(e.getMessage());
            }

            // Runs after every save attempt, whether it succeeded or failed.
            writeAccountFilter(out, session, con, null);
        }

        writeSidebar(req, resp, session, con);

        writeText(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">" + session.getUserLabel() + ":::</span>Register Daily Achievements</h1>\n");
        writeOrgHeader(req, resp, session);
        writeSubHeader(req, resp, session);
        // The form posts back to Achievement_Reg.jsp, which is one of this servlet's own URL
        // patterns.
        writeText(out, " <form method=\"post\" responseMode=\"2\" style=\"text-align:right\" action=\"Achievement_Reg.jsp\" >\n");
        writeFormStart(req, resp);

        writeText(out, "\t<label>Date:\n");
        writeDateInput(req, resp, "Date", "", "Enter the Date");
        writeText(out, "                </label>\n"
                + "                 <label>\n"
                + "                Achievements\n"
                + "                <textarea  name=\"Achievements\" rows=\"3\" style=\"width:80%;\"  class=\"valid\" errmsg=\"Enter a the Achievements\" ></textarea>\n"
                + "              </label>\n"
                + "                 <label>\n"
                + "                Challenges\n"
                + "                <textarea  name=\"Challenges\" rows=\"3\" style=\"width:80%;\"   errmsg=\"Enter a the Challenges\" ></textarea>\n"
                + "              </label>\n"
                + "                 <label>\n"
                + "                ProposedSolutions\n"
                + "                <textarea  name=\"ProposedSolutions\" rows=\"3\" style=\"width:80%;\"   errmsg=\"Enter a the Proposed Solutions\" ></textarea>\n"
                + "              </label>\n");
        writeText(out, "                <div class=\"center\"  >\n"
                + "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n"
                + "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "                </div>\n"
                + "            </form>\n");
        writeFooterIfBhtml(req, resp, session, con);

    }

    // Makes a value fit inside a single-quoted SQL literal by doubling each backslash and then
    // each single quote. For example, it's a\b becomes it''s a\\b, and null is returned as null.
    private static String sqlText(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Achievement_Reg";

    }
}
