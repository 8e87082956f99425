/*
 * Renders the form for creating a pre-defined privilege group. When the request carries a save
 * parameter, it first inserts the submitted group into the prepriv table and then draws the form
 * again. The submitted Access list is narrowed with the session's intersectAccess before it is
 * stored, and the new row is owned by the current user's UID. The outcome is not written into the
 * page directly: success text goes into the session's HTML buffer and any exception message into
 * its CSS buffer. The privilege picker is drawn while the admin database is selected, and the
 * client database is selected again afterwards.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_UserPriv_Create", urlPatterns = {
    "/Admin_UserPriv_Create",
    "/Admin_UserPriv_Create.jsp",
    "/Admin_UserPriv_Create.php"
})
public class UserPrivCreateServlet extends BaseServlet {
   
    // Builds the page in one pass. The save branch runs before the menu and heading, so any
    // message it sets is already on the session when writeStatusMessages runs.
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
        // The second check, with its last flag set to true, runs only when the first check returns
        // false.
        if (!checkAccess(request, response, session, db, "20", false)) {
            checkAccess(request, response, session, db, "22", true);
        }
        // A plain page load has no save parameter and goes straight to drawing the form.
        if (isValidString(getParamRaw(request, "save") )) {
            try {
                initRequest(request, response);
                String fDescription = getHtmlParamText(request, "Description");
                String fAccess = getHtmlParamText(request, "Access");
                //start required fields validation

                if (isBlank( fDescription )) {
                    // The catch below handles this, so a blank description ends the save with this
                    // message on the session and no row inserted.
                    throw new Exception( "Name or Description not provided");
                }
                // Only privileges the session itself allows are kept, and the narrowed list
                // becomes the Modules column.
                fAccess = session.intersectAccess(fAccess);
                StringBuilder sb = new StringBuilder();
                // ID is set to null so the database assigns the key, which getLastInsertId reads
                // back below.
                sb.append(" INSERT INTO `prepriv` set  `ID`=null ");
                sb.append(" ,`UserID` =").append(session.getUid()).append("");
                sb.append(" ,`Description`='").append(fDescription).append("'");
                sb.append(" ,`Modules` ='").append(fAccess).append("'");
                sb.append(" ,`DateTimeCreated`=now()");
                db.executeUpdate(sb.toString());
                int nNewId = db.getLastInsertId();
                // A last-insert id of 0 is taken as a failed insert and reported through
                // throwError.
                if (nNewId == 0) {
                    throwError("Could Not Save Record");
                }
                session.setHtmlBuffer("Pre-defined Set of Privileges  with ID: " + nNewId + " Successfully Registered");
            } catch (Exception e) {
                session.setCssBuffer(e.getMessage());
            }
            // Reached after both a successful and a failed save.
            writeAccountFilter(out, session, db, null);
        }
        setCacheHeaders(request, response);
        writeMenu(request, response, session, db);
        write(out, "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Admin:::</span>Create Pre-defined Privilege Group</h1>\n");
        writeStatusMessages(request, response, session);
        writeTopBar(request, response, session);
        write(out, " <form method=\"post\" responseMode=\"2\"    style=\"text-align:right\"  >\n");
        writeBodyStart(request, response);
        write(out, "                  <label>Name or Description:<input name=\"Description\" class=\"valid\" errmsg=\"Enter a description/name for this pre-defined modules\" type=\"text\"  /> </label>\n"
                + "                    <input name=\"Access\" id=\"" + scriptName + "Access\" type=\"hidden\" value=\" \" />\n"
                + "                        <div class=\"scrolldiv removeifmobile\" id=\"" + scriptName + "garntedpri\">\n"
                + "                            <h2 class=\"header left\">Select Privileges </h2>\n");
        // The privilege popup is drawn against the admin database, so that database is selected
        // only for this call. The client database is restored straight after, so any later use of
        // db sees it again.
        db.selectDatabase(session.adminDbName);
        PrivilegeRenderer.writeAccessPopup(out, session, scriptName, db);
        db.selectDatabase(session.clientDbName);
        write(out, " </div>\n\n\n\n                \n\n                      <div class=\"center\"  >\n\n                    <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"     />\n\n                    <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n\n                    </div>\n\n                   \n\n                </form>\n");
        writeFooterIfBhtml(request, response, session, db);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Admin_UserPriv_Create";
    }
}
