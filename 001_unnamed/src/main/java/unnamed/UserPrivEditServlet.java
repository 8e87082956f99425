/*
 * Edits a pre-defined privilege group owned by the current user. On a save request it updates the
 * group's description and Modules list, and can optionally copy the new access list to every user
 * mapped to the group. It then reloads the row and draws the edit form filled with the stored
 * values. Because the save runs before the row is read, the form shows what is in the table after
 * the update. Submitted access is narrowed by the session's intersectAccess, and success or error
 * text is left on the session buffers. When no row matches, a not-found message replaces the form.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_UserPriv_Edit", urlPatterns = {
    "/Admin_UserPriv_Edit",
    "/Admin_UserPriv_Edit.jsp",
    "/Admin_UserPriv_Edit.php"
})
public class UserPrivEditServlet extends BaseServlet {
   
    @Override
    @lombok.SneakyThrows
    public void writePage(HttpServletRequest request,
                          HttpServletResponse response,
                          DatabaseConnection db,
                          UserSession session) {
        String operation = "";
        String scriptName = getScriptName(request);
        PrintWriter out = response.getWriter();
        writeStart(request, response);
        writeHeader(request, response, session, db);
        // The second check, with its last flag set to true, runs only when the first check fails.
        if (!checkAccess(request, response, session, db, "20", false)) {
            checkAccess(request, response, session, db, "22", true);
        }
        QueryResult result;
        // The same raw ID is used twice: as a parsed integer in the update, and as a quoted string
        // in the reload query below.
        String fId = getHtmlParamRaw(request, "ID");
        if (isValidString(getParamRaw(request, "save") )) {
            try {
                initRequest(request, response);
                String fDescription = getHtmlParamText(request, "Description");
                String fAccess = getHtmlParamText(request, "Access");
                String fUpdateUsers = getHtmlParamText(request, "UpdateUsers");
                //start required fields validation
                if ( isBlank( fUpdateUsers )) {
                    fUpdateUsers = "0";
                }
                if (isBlank( fDescription )) {
                    throw new Exception( "Name or Description not provided");
                }
                // Only privileges the session itself holds are kept. The same narrowed list is
                // stored on the group and, if requested, on its users.
                fAccess = session.intersectAccess(fAccess);
                StringBuilder sb = new StringBuilder();
                int nAffected;
                sb.append(" update `prepriv` set     `Description`='").append(fDescription).append("'");
                sb.append("  ,`Modules` ='").append(fAccess).append("'");
                int nId = parseIntSafe(fId);
                // Matching on both the numeric ID and the owning UserID means a group belonging to
                // another user updates nothing and is reported as not found.
                sb.append("  where `ID`=").append(nId).append(" and `UserID` =").append(session.getUid()).append("");
                nAffected = db.executeUpdate(sb.toString());
                if (nAffected == 0) {
                    throw new Exception("Pre-defined Set of Privileges with ID: " + fId + " not found");
                }

                // Zero affected rows has already thrown above, so this branch depends only on
                // UpdateUsers being "1", compared case-insensitively.
                if (equalsIgnoreCaseSafe(fUpdateUsers, "1") && nAffected > 0)
                {
                    //update the Access
                    String sQuery = "update `users` set `Access`='" + fAccess + "' where `UID`!=1 and `AccessGroupID`=" + nId;
                    // Every user row with this AccessGroupID, except UID 1, gets the narrowed
                    // access list written into Access.
                    db.executeUpdate(sQuery);
                }

                session.setHtmlBuffer("Pre-defined Set of Privileges  with ID: " + fId + " Successfully Saved");
            } catch (Exception e) {
                session.setCssBuffer(e.getMessage());
            }
            // Runs whether the save succeeded or failed.
            writeAccountFilter(out, session, db, null);
        }
        // Read after any update, so the form reflects the stored values rather than the submitted
        // ones.
        result = db.executeQuery("SELECT * FROM `prepriv` where `ID`='" + fId + "' and `UserID` =" + session.getUid() + "");
        if (!result.next()) {
            // The message is put on the session before writeStatusMessages is called so that it
            // shows. The form is then skipped.
            session.setCssBuffer("Pre-defined Set of Privileges not found");
            writeMenu(request, response, session, db);
            writeStatusMessages(request, response, session);
            writeFooterIfBhtml(request, response, session, db);
            return;
        }
        writeMenu(request, response, session, db);
        write(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span>Edit Pre-defined Privilege Group</h1>\n");
        writeStatusMessages(request, response, session);
        writeTopBar(request, response, session);
        write(out, " <form method=\"post\" responseMode=\"2\"    style=\"text-align:right\"  >\n");
        writeBodyStart(request, response);
        // The hidden Access field is prefilled with the stored Modules value. The UpdateUsers
        // checkbox always loads unchecked, so copying access to users must be chosen again on each
        // save.
        write(out, "<label>    ID:<input type=\"text\" readonly=\"readonly\" name=\"ID\" value=\"  " + result.getString("ID") + "\"  />             </label>\n"
                + "\n"
                + "                   \n"
                + "\n"
                + "            \t<label>Name or Description:<input name=\"Description\" value=\"   " + result.getString("Description") + "\" class=\"valid\" errmsg=\"Enter a description/name for this pre-defined modules\" type=\"text\"  /> </label>\n"
                + "\n"
                + "                    \n"
                + "        <p><br/> Update all " + session.getUserLabel() + "'s that are  mapped to this pre-defined privilege group:<input name=\"UpdateUsers\" type=\"checkbox\"    value=\"1\"  />  </p>\n"
                + "                    \n"
                + "\n"
                + "                    <input name=\"Access\" id=\"" + scriptName + "Access\" type=\"hidden\" value=\"   " + result.getString("Modules") + "\" />\n"
                + "\n"
                + "                   \n"
                + "\n"
                + "                        <div class=\"scrolldiv removeifmobile\" id=\"" + scriptName + "garntedpri\">\n"
                + "\n"
                + "                  \n"
                + "                            <h2 class=\"header left\">Select Privileges </h2>\n");
        // The privilege popup is drawn with the admin database selected, and the client database
        // is restored right after.
        db.selectDatabase(session.adminDbName);
        PrivilegeRenderer.writeAccessPopup(out, session, scriptName, db);
        db.selectDatabase(session.clientDbName);
        write(out, " </div>\n\n\n\n                \n\n                      <div class=\"center\"  >\n\n                    <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"     />\n\n                    <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n\n                    </div>\n\n                   \n\n                </form>\n");
        writeFooterIfBhtml(request, response, session, db);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_UserPriv_Edit";
    }
}
