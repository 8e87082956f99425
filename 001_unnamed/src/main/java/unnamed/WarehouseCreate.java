/*
 * Serves a form that registers a new warehouse. When the request carries a save parameter, it
 * first inserts the row and then draws the empty form again. Access needs right 98 or, failing
 * that, right 99. Right 98 also lets the user choose the location; otherwise the session's own
 * location is used. UserIDS is read, stored and offered on the form only while the
 * UsersAttachedToWareHouse setting equals 1. Exceptions from the save become session error
 * messages, so the form is still rendered after a failed insert.
 */
package unnamed;

import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Whou_Create", urlPatterns = { "/Whou_Create", "/Whou_Create.jsp", "/Whou_Create.php" })
public class WarehouseCreate extends BaseServlet {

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
			// The do/while(false) runs exactly once and gives the save path a single block.
			do {
				// The location starts as the session's own location. It is replaced by the posted
				// value only for users with right 98.
				String name = null, locationid = u.getLocationId() + "", Query;
				String uids = "";

				try {
					validateSubmission(q, r);

					// only users with right 98 may register for another location
					if (checkPermission(q, r, u, db, "98", false)) {
						locationid = readParam(q, "LocationID");
					}
					// A right-98 user who leaves the location empty falls back to the session
					// location, so the insert does not get a blank LocationID.
					if (isBlank(locationid)) {
						locationid = u.getLocationId() + "";
					}

					name = readParam(q, "Name");

					if (u.getSettingInt("UsersAttachedToWareHouse") == 1) {
						uids = readParam(q, "UserIDS");
					}

					if (isBlank(name)) {
						throw new Exception("Name not provided");
					}

					// ID is set to NULL so the table assigns the key, which lastInsertId reads
					// back next. UserIDS takes the posted list only when the setting is 1 and the
					// list is non-empty; in every other case the column is set to NULL.
					Query = " INSERT INTO `warehouses` set `ID`=NULL,`Name` ='" + name + "'" + ",`LocationID`= '"
							+ locationid
							+ "' " + (u.getSettingInt("UsersAttachedToWareHouse") == 1 && !uids.isEmpty()
									? ",`UserIDS`= '" + uids + "' " : ",`UserIDS`= NULL ");

					db.executeUpdate(Query);

					int newId = db.lastInsertId();

					// The new ID goes both to the activity log and to the success message.
					logActivity(q, u, db, "Registered " + u.warehouseLabel() + " with ID:" + newId);

					u.addSuccessMessage(" " + u.warehouseLabel() + " with ID: '" + newId + "'  Successfully Registered");

				} catch (Exception ex) {
					u.addError(ex.getMessage());
				}
				// Messages are written after the save attempt whether it succeeded or failed.
				writeMessages(out, u, db, null);
			} while (false);
		}
		beginPage(q, r);
		writeHeader(q, r, u, db);
		write(out, "<h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span>Register "
				+ u.warehouseLabel() + "</h1>\n");
		printErrors(q, r, u);
		printNotices(q, r, u);
		write(out, "" + "                  <form method=\"post\" responseMode=\"2\"    "
				+ "style=\"text-align:right\" action=\"Whou_Create.jsp\"   >\n\n                     \n");
		writeFormToken(q, r);
		write(out, "\n \n");
		// The location field is driven by right 98, with the session location as its default
		// value.
		writeLocationField(out, u, uniquetag, (u.getLocationId() + ""), "98");
		write(out, "" + "                       \n                 "
				+ "<label>Name: <input name=\"Name\" class=\"valid\" errmsg=\"Enter The Name\" type=\"text\"  maxlength=\"100\" /></label>\n"
				+ (u.getSettingInt("UsersAttachedToWareHouse") == 1
						? "                         <label>Assigned " + u.userLabel()
								+ "(s):\n"
								+ "                                          <input class=\" PopupControl multiselect\" name=\"UserIDS\"  popupclass=\"userpicker\" value=\"\"  errmsg=\"Select The &lt;span class='UserLabel' /&gt;s by clicking on the select button\"  type=\"text\" id=\""
								+ uniquetag
								+ "UserIDs\"  readonly=\"readonly\"  /></span> \n"
								+ "                                            </label>\n"
						: "")
				+ "                <div class=\"center\"  >\n" + "                "
				+ "<input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"     />\n"
				+ "                "
				+ "<input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n                </div>\n            </form>\n");

		writeFooter(q, r, u, db);
	}

	@Override
	public String getServletInfo() {
		return "Servlet/Page Whou_Create";
	}
}
