/*
 * Edits one warehouse. A posted save updates its name, enabled flag and, optionally, its users;
 * the page then reloads the row and renders it in a prefilled form. The warehouse ID arrives as ID
 * on first load and as the read-only SUID field on submit, which is why both are tried. Users
 * without right 98 are limited to warehouses of their own location, both in the update and in the
 * load that fills the form. If the loaded row has a blank ID, an error is stored, redirectBack is
 * called and abort() is called before any form output.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Whou_Edit", urlPatterns = { "/Whou_Edit", "/Whou_Edit.jsp", "/Whou_Edit.php" })
public class WarehouseEdit extends BaseServlet {

    @Override
    public void render(HttpServletRequest q, HttpServletResponse r, DatabaseConnection db, UserSession u)
            throws Exception {
        String ids = "";
        String uniquetag = getUniqueTag(q);

        PrintWriter out = r.getWriter();

        initResponse(q, r);
        verifySession(q, r, u, db);
        if (!checkPermission(q, r, u, db, "98", false)) {
            checkPermission(q, r, u, db, "99", true);
        }
        String submitpass = getParam(q, "save");

        if (isSet(submitpass)) {
            do {
                String name = null, Query, id;
                String uids = "";

                try {
                    validateSubmission(q, r);

                    // On submit, the ID comes from the form's read-only SUID input.
                    id = readParam(q, "SUID");
                    name = readParam(q, "Name");
                    // An unticked checkbox posts nothing, so the flag defaults to 0. It becomes
                    // the posted value only when Enabled is present; the form's checkbox posts 1
                    // when ticked.
                    String enabled = "0";

                    if (isSet(getRawParam(q, "Enabled"))) {
                        enabled = readParam(q, "Enabled");
                    }

                    if (u.getSettingInt("UsersAttachedToWareHouse") == 1) {
                        uids = readParam(q, "UserIDS");
                    }

                    if (isBlank(name)) {
                        throw new Exception("Name not provided");
                    }

                    // The update is built in pieces: name, enabled flag, UserIDS, the ID
                    // condition, and finally an optional location condition. That condition is
                    // appended last so it joins the WHERE clause with "and".
                    Query = "update `warehouses` " + " set" + " `Name`='" + name + "'";

                    Query += " ,`Enabled`='" + enabled + "'";

                    // As on create, UserIDS keeps the posted list only when the setting is 1 and
                    // the list is non-empty; otherwise it is set to NULL.
                    Query += (u.getSettingInt("UsersAttachedToWareHouse") == 1 && !uids.isEmpty()
                            ? ",`UserIDS`= '" + uids + "' " : ",`UserIDS`= NULL ") + " where `ID`=" + id + "";

                    // without right 98 only warehouses of the user's own location can be changed
                    if (!checkPermission(q, r, u, db, "98", false)) {
                        Query += " and  `LocationID`='" + u.getLocationId() + "'";
                    }
                    // Any exception from reading input or running the update falls to the catch
                    // below and becomes a session error.
                    db.executeUpdate(Query);

                    logActivity(q, u, db, "Updated " + u.warehouseLabel() + " with ID:" + id);

                    u.addSuccessMessage(" " + u.warehouseLabel() + " with ID: '" + id + "'  Successfully Updated ");
                } catch (Exception ex) {

                    u.addError(ex.getMessage());
                }
                writeMessages(out, u, db, null);
            } while (false);
        }

        // ID from the request is preferred. After a submit, the form's SUID field supplies it
        // instead, so the row just saved is shown again.
        String id = getParamValue(q, "ID");
        if (isBlank(id)) {
            id = readParam(q, "SUID");

        }

        String Query = "SELECT * FROM `warehouses` where `ID`='" + id + "'";

        // Without right 98, the lookup also requires the session's location, matching the
        // condition added to the update.
        if (!checkPermission(q, r, u, db, "98", false)) {
            Query = "SELECT * FROM `warehouses` where `ID`='" + id + "' and `LocationID`=" + u.getLocationId();
        }

        QueryResult rs = db.executeQuery(Query);
        // The cursor is advanced once; the ID check below decides whether a row was found.
        rs.next();

        // A blank ID is the not-found signal. The result is disposed before abort() is called, so
        // it is released on this path as well.
        if (isBlank(rs.getString("ID"))) {
            u.addError("" + u.warehouseLabel() + " not found, or you cannot edit this " + u.warehouseLabel() + "");
            redirectBack(q, r, u);
            rs.dispose();
            abort();
        }

        writeHeader(q, r, u, db);

        write(out,
                " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span>Edit " + u.warehouseLabel()
                        + "</h1>\n");
        printErrors(q, r, u);
        printNotices(q, r, u);
        write(out, "" + "                  <form method=\"post\" responseMode=\"1\"   "
                + "style=\"text-align:right\" action=\"Whou_Edit.jsp\"   >\n\n                     \n");
        writeFormToken(q, r);
        write(out, "" + "\n                                \n" + "                        <label>   "
                + u.warehouseLabel() + " ID:<input type=\"text\" readonly=\"readonly\" name=\"SUID\" value=\"" + rs.getString("ID")
                + "\" id=\"SUID\" />             </label>\n" + "" + "" + ""
                + "             <label>Status(Tick to enable):<input name=\"Enabled\" type=\"checkbox\" value=\"1\" "
                + "");
        // The checkbox is pre-ticked only when the stored flag equals 1.
        if (rs.getByte("Enabled") == 1) {
            write(out, " checked ");
        }
        write(out, "" + "     /> </label>\n \n");
        // The stored Name and UserIDS are written back into the inputs so the form opens with
        // current values. The users field is shown only when the setting is 1.
        write(out, "" + "                       \n                "
                + "<label>Name: <input name=\"Name\" class=\"valid\" errmsg=\"Enter The Name\" "
                + "type=\"text\" value=\"" + rs.getString("Name") + "\"  maxlength=\"100\" /></label>\n"
                + (u.getSettingInt("UsersAttachedToWareHouse") == 1
                ? "                         <label>Assigned " + u.userLabel()
                + "(s):\n"
                + "                                          <input class=\" PopupControl multiselect\" name=\"UserIDS\"  popupclass=\"userpicker\" value=\""
                + rs.getString("UserIDS")
                + "\"  errmsg=\"Select The &lt;span class='UserLabel' /&gt;s by clicking on the select button\"  type=\"text\" id=\"" + uniquetag + "UserIDs\"  readonly=\"readonly\"  /></span> \n"
                + "                                            </label>\n"
                : "")
                + "                <div class=\"center\"  >\n" + "                "
                + "<input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"     />\n"
                + "                "
                + "<input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n                "
                + "</div>\n            </form>\n");

        // The result stays open until here because the form reads ID, Enabled, Name and UserIDS
        // from it.
        rs.dispose();

        writeFooter(q, r, u, db);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Whou_Edit";
    }
}
