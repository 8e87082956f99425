/*
 * Shows one achievement record in a table and lets users who pass module code 178 append a comment
 * to it. writePage redirects callers for whom checkAnyAccessCode rejects codes 176,177, and
 * otherwise acts only when the outputMode request attribute parses to 0. A save2 post appends a
 * timestamped, user-labelled comment to the record's Comments column and queues a notification to
 * the record's owner. The page then reloads the record through SqlBuilder.buildAchievementQuery
 * and writes it together with the comment form. sqlText escapes text placed in quoted SQL
 * literals.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Achievement_ViewDetails", urlPatterns = {"/Achievement_ViewDetails", "/Achievement_ViewDetails.jsp", "/Achievement_ViewDetails.php"})
public class AchievementViewDetailsServlet extends BaseServlet {

    @Override
    public void writePage(final HttpServletRequest req, final HttpServletResponse resp, DatabaseConnection con, UserSession session) throws Exception {
        final String url = "";
        final String scriptName = getScriptName(req);

        PrintWriter out = resp.getWriter();
        writeHeader(req, resp);
        verifySession(req, resp, session, con);
        // On failure the denial message is stored in the CSS buffer before redirecting, and
        // stopExecution is called right after the redirect.
        if (!checkAnyAccessCode(req, resp, session, con, "176,177", false)) {
            session.setCssBuffer("You dont have the privilege to access the specified URL/MODULE.<br/> Contact your HOD to grant you that privilege if you really need it");
            redirectDenied(req, resp, session);
            stopExecution();
        }

        // An outputMode other than 0 matches no case, so nothing beyond the header is written. The
        // attribute must be present, because toString is called on it directly.
        switch (parseIntSafe(req.getAttribute("outputMode").toString())) {
            case 0:
                if (isValidString(getParamRaw(req, "save2"))) {
                    try {
                        setupRequest(req, resp);

                        String ID = getHtmlParamText(req, "ID");
                        String Comment = getHtmlParamText(req, "Comment");
                        // The prefix starts with two line breaks and records the current time, the
                        // commenter's label and their uid. Each appended comment therefore forms
                        // its own block inside the stored Comments HTML.
                        String ex = "<br/><br/>On " + nowDateTimeAmPm() + " " + session.getUserLabel() + "ID:" + session.getUid() + " Commented:<br/>";
                        Comment = ex + Comment;
                        String StrSQL = "SELECT * FROM `achievements` where  ID='" + sqlText(ID) + "'";
                        // Without module code 35 the lookup is also limited to the caller's own
                        // location, so only a record there can be commented on.
                        if (!checkModuleAccess(req, resp, session, con, "35", false)) {
                            StrSQL += " and   `LocationID` = '" + session.getLocationId() + "' ";
                        }
                        QueryResult res = con.executeQuery(StrSQL);
                        try {
                        // Only the first matching row is used for the update and the notification.
                        res.next();

                        // Commenting needs code 178; without it the record is read but nothing is
                        // written and no message is set.
                        if (checkModuleAccess(req, resp, session, con, "178", false)) {
                            // The IF on NULL keeps an empty Comments column from turning the whole
                            // CONCAT result NULL, so the first comment is stored as well. The new
                            // text is appended after the existing text behind a leading space. The
                            // WHERE uses the ID read back from the row, not the raw parameter.
                            con.executeUpdate("UPDATE `achievements` SET  `Comments` =concat(if(`Comments` is Null ,'',`Comments`),' " + sqlText(Comment) + "')" + " WHERE `ID` ='" + sqlText(res.getString("ID")) + "' LIMIT 1 ");
                            String link = "Achievement_ViewDetails.jsp?ID=" + ID + "";
                            // The notification goes to the record's owner, taken from its UserID
                            // column. It carries the full comment and a link back to this page for
                            // the same ID.
                            con.executeUpdate("insert into `notificationqueue`(`UserID`,`Message`,`DetailsLink`)  VALUES ('" + sqlText(res.getString("UserID")) + "','" + sqlText(session.getFullName() + " Commented on your achievement entry with ID:" + ID + " <br/>" + Comment) + "','" + sqlText(link) + "')");
                            logActivity(req, session, con, "Commented on Achievement Log with ID:" + ID);
                            session.setHtmlBuffer("Comment on Achievement Log with id:" + ID + " Saved");
                        }
                        } finally {
                            // Closes the lookup result whether the update path completed, was
                            // skipped or threw.
                            res.close();
                        }

                    } catch (Exception e) {
                        session.setCssBuffer(e.getMessage());
                    }
                }

                writeSidebar(req, resp, session, con);
                writeText(out, "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">" + session.getUserLabel() + ":::</span> View Daily Achievements Log's Details</h1>\n");
                writeOrgHeader(req, resp, session);
                writeSubHeader(req, resp, session);
                // The display query is built from a parameter map. ID is always added, UserID only
                // for callers lacking code 177 so they see just their own records, and LocationID
                // whenever resolveLocation returns a non-blank value.
                String ID = getHtmlParamRaw(req, "ID");
                String UserID = "";
                if (!checkModuleAccess(req, resp, session, con, "177", false)) {
                    UserID = session.getUid() + "";
                }
                String locationID = resolveLocation(req, resp, session, con);

                Map paramMap = new HashMap();
                paramMap.put("ID", ID);
                if (isNotBlank(UserID)) {
                    paramMap.put("UserID", UserID);
                }
                if (isNotBlank(locationID)) {
                    paramMap.put("LocationID", locationID);
                }

                // buildAchievementQuery returns the text that follows SELECT, so the keyword is
                // prefixed here. The list page uses the same builder with a column list inserted
                // between the two.
                String StrSQL = SqlBuilder.buildAchievementQuery(paramMap);

                QueryResult res = con.executeQuery("SELECT " + StrSQL);
                res.next();
                // The table is written only when the first row's ID passes isValidString, so a
                // record filtered out by user or location leaves just the headings.
                if (isValidString(res.getString("ID"))) {
                    writeText(out, "<table >\n"
                            + "                  <tr class=\"odd\">\n"
                            + "                    <td>Achievements Log ID:</td>\n"
                            + "                    <td>  " + res.getString("ID") + "</td>\n"
                            + "                  </tr>\n"
                            + "                   <tr class=\"even\">\n"
                            + "                    <td><span class=\"UserLabel\"/>ID:</td>\n"
                            + "                    <td>  " + res.getString("UserID") + "</td>\n"
                            + "                  </tr>\n"
                            + "                  \n"
                            + "                   <tr class=\"odd\" >\n"
                            + "                    <td>DateTime Registered</td>\n"
                            + "                    <td>   " + formatDateTimeAmPmDefault(res.getString("DateTime")) + " </td>\n"
                            + "                  </tr>\n"
                            + "                   <tr class=\"even\" >\n"
                            + "                    <td>Date</td>\n"
                            + "                    <td>  " + res.getString("Date") + "</td>\n"
                            + "                  </tr>\n"
                            + "                   <tr class=\"odd\" >\n"
                            + "                    <td>Achievements:</td>\n"
                            + "                    <td>   " + res.getString("Achievements") + "</td>\n"
                            + "                  </tr>\n"
                            + "                   <tr class=\"even\" >\n"
                            + "                    <td>Challenges:</td>\n"
                            + "                    <td>   " + res.getString("Challenges") + "</td>\n"
                            + "                  </tr>\n"
                            + "                   <tr class=\"odd\" >\n"
                            + "                    <td>Proposed Solutions:</td>\n"
                            + "                    <td>   " + res.getString("ProposedSolutions") + "</td>\n"
                            + "                  </tr>\n"
                            + "                   \n"
                            + "                   <tr class=\"odd\" >\n"
                            + "                    <td>Comments</td>\n"
                            + "                  <td>   " + res.getString("Comments") + "</td>\n"
                            + "                   </tr>\n");

                    // The comment form uses the same code 178 that the save2 branch checks. Its
                    // empty action posts to the current URL with save2=1 and the record ID as
                    // hidden fields, and the noformitevent class is added when the session uses
                    // the SDI interface.
                    if (checkModuleAccess(req, resp, session, con, "178", false)) {
                        writeText(out, "                 <tr class=\"even\" >\n"
                                + "                    <td>Add a Comment</td>\n"
                                + "                    <td>\n"
                                + "                                <form action=\"\" class=\""
                                + ((session.sdiInterface) ? "noformitevent" : "")
                                + "\" method=\"post\" dataType=\"html\" submitStatus=\"0\">\n"
                                + "                                <input name=\"ID\" type=\"hidden\" value=\"  " + res.getString("ID") + "\" />\n"
                                + "                                <input name=\"save2\" type=\"hidden\" value=\"1\" />\n"
                                + "                               \n"
                                + "                                <label>\n"
                                + "                                <textarea name=\"Comment\" style=\"width:80%;\" rows=\"3\"></textarea> </label>\n"
                                + "                               <label> <input class=\"Button\" name=\"\" type=\"submit\" value=\"Submit\" /></label>\n"
                                + "                                \n"
                                + "                                </form>\n"
                                + "                                    </td>\n"
                                + "                              </tr>\n"
                                + "                                \n"
                                + "\t\t   \n");
                    }
                    writeText(out, "                </table>\n");
                }
                res.close();

                writeFooterIfBhtml(req, resp, session, con);
                break;
        }
    }

    // Doubles each backslash and then each single quote so a value can sit inside a single-quoted
    // SQL literal. For example, a\'b becomes a\\''b, and null passes through as null.
    private static String sqlText(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Achievement_ViewDetails";
    }

}
