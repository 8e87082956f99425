/*
 * Shows and saves the raw-material requirements of one product per base production quantity. With
 * a save parameter it checks access code 241, validates the product, quantity and ItemsData pairs,
 * and upserts one prodrequirements row. It then writes a single reply element and stops. Otherwise
 * it renders the form. If a ProductID is given, it prints the product name and one table row per
 * stored raw material, rebuilt from the row's comma-separated RIDs and RQtys lists. Submission is
 * left to a script loaded from WriteProdReqInvoice.jsp into the form.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "ProdReq_Create", urlPatterns = { "/ProdReq_Create", "/ProdReq_Create.jsp", "/ProdReq_Create.php" })
public class ProdReqCreateServlet extends BaseServlet {
	@Override
	@SneakyThrows
	public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
		String thisname = "";
		thisname = getScriptName(request);
		PrintWriter out = response.getWriter();
		writeHeaders(request, response);
		writeMenu(request, response, session, db);
		// Viewing needs code 241 or 242; saving below also needs 241, and the submit buttons are
		// shown only with 241.
		checkAnyAccessCode(request, response, session, db, "241,242", true);
		if (isValidString(getParamRaw(request, "save"))) {
			checkAccess(request, response, session, db, "241", true);
			String reply = "";
			try {
				prepareRequest(request, response);
				String ProductID = getHtmlParamText(request, "ProductID");
				String BaseQty = getHtmlParamText(request, "BaseQty");
				if (isBlank(ProductID)) {
					throwError(" Product not Selected");
				}
				// A base quantity that parses to zero is rejected as if it were missing.
				if (isBlank(BaseQty) || parseIntSafe(BaseQty) == 0) {
					throwError("Base Quantity not Provided");
				}
				String RIDList = "";
				String RQtysList = "";
				String orderitems = getHtmlParamText(request, "Items");
				// Trimming keeps a trailing newline from adding an empty entry at the end of the
				// split.
				orderitems = trimString(getParamText(request, "ItemsData"));
				// ItemsData holds alternating lines of raw material ID and quantity
				String ItemsArray[] = splitText("\n", orderitems);
				// Steps two lines at a time: "12\n3\n14\n2.5" gives the pairs (12, 3) and (14,
				// 2.5).
				for (int i = 0, l = arrayLength(ItemsArray); i < l; i = i + 2) {
					String n = escapeHtml(ItemsArray[i]);
					// The quantity is kept as a double, so "3" is stored as "3.0" in RQtys.
					double Qty = parseDoubleSafe(escapeHtml(ItemsArray[i + 1]));
					if (Qty == 0) {
						throwError("Qty  not provided for RawMaterial ID: " + n);
					}
					// Each pair adds a leading comma, so after the example loop RIDList is
					// ",12,14" and RQtys is ",3.0,2.5".
					RQtysList = RQtysList + "," + Qty;
					RIDList = RIDList + "," + n;
				}
				// Only the leading comma needs removing, which turns ",12,14" into "12,14".
				RIDList = trimChar(RIDList, ',');
				RQtysList = trimChar(RQtysList, ',');
				// This is reached with an empty list when ItemsData had no lines.
				if (isBlank(RIDList)) {
					throwError("No RawMaterial Provided ");
				}
				// When the row's key already exists, ON DUPLICATE KEY UPDATE overwrites the
				// quantity, both lists, the user and the time, so saving again replaces the
				// earlier requirement.
				int rws = db.update("INSERT INTO `prodrequirements` set `ProductID`= '" + escapeSqlText(ProductID) + "' "
						+ ",`BaseQty`='" + escapeSqlText(BaseQty) + "' " 
						+ ",RIDs='" + escapeSqlText(RIDList) + "' "
						+ ",RQtys='" + escapeSqlText(RQtysList) + "' "
						+ ",`UserID`='"
						+ session.getUid()
						+ "' "
						+ ",`DateTime`=NOW() "
						+ " ON DUPLICATE KEY UPDATE "
						+ "`BaseQty`='" + escapeSqlText(BaseQty) + "' " 
						+ ",RIDs='" + escapeSqlText(RIDList) + "' "
						+ ",RQtys='" + escapeSqlText(RQtysList) + "' "
						+ ",`UserID`='"
						+ session.getUid()
						+ "' "
						+ ",`DateTime`=NOW() ");
				// Zero affected rows is treated as a failed save.
				if (rws == 0) {
					throwError("Production Requirement Record could not be saved");
				}
				logActivity(request, session, db,"Registered Production Requirement for Product ID:"+ProductID);
				reply = "<reply " + "Status=\"1\" " + " />";
			} catch (Exception e) {
				// Any failure, including the throwError checks above, becomes Status="0", with the
				// same message in both Error and Msg.
				reply = "<reply " + "Status=\"0\" " + "Error=\"" + e.getMessage() + "\" " + "Msg=\"" + e.getMessage() + "\" " + " />";
			}
			writeText(out, reply);
			// Ends the request here, so the form HTML is never appended to the reply.
			stopExecution();
		}
		setCacheHeaders(request, response);
		writeSidebar(request, response, session, db);
		writeText(out, "  <h1  class=\"redcolor underline\"> <span class=\"hideonprint\">Stock:::</span>Manage Production Requirements</h1>\n");
		writeTopBar(request, response, session);
		writeLeftMenu(request, response, session);
		writeText(out, "<div method=\"post\"  class=\"ncform KeyDivNavigation\" id=\"" + thisname + "invoiceform\" " + " action=\"\" onreset=\"" + thisname + "resetform()\" >\n");
		writeBanner(request, response);
		writeText(out, "  <label>ProductID: <input value=\"");
		if (isValidString(getParamRaw(request, "ProductID"))) {
			writeText(out, getHtmlParamRaw(request, "ProductID"));
		}
		writeText(out, "" + "\"" + "class=\"valid PopupControl\" popupclass=\"productpicker\" setaltdata=\"1\" altdata=\"#" + thisname + "productinfo\" " + " errmsg=\"Select The Product by clicking on the select button\" " + "name=\"ProductID\"" + " type=\"text\" id=\""
				+ thisname + "ProductID\" " + " readonly=\"readonly\" " + " />" + "  \n" + "  </label>\n" + "  <p id=\"" + thisname + "productinfo\">");
		// Looks up the product's display name for the paragraph that the product picker also
		// fills.
		if (isNotBlank(getParamRaw(request, "ProductID"))) {
			String ProductID = getHtmlParamRaw(request, "ProductID");
			QueryResult prs = db.query("select `Name` from `products` where `ID`='" + escapeSqlText(ProductID) + "'");
			prs.next();
			writeText(out, prs.getString("Name"));
		}
		writeText(out, "</p>\n\n" + " <label>Base Production Quantity:<input value=\"");
		if (isValidString(getParamRaw(request, "BaseQty"))) {
			writeText(out, getHtmlParamRaw(request, "BaseQty"));
		}
		// The RIDS object starts empty; each rendered row registers its ID there under the key "_"
		// + ID.
		writeText(out, ""
						+ "\"name=\"BaseQty\" id=\""
						+ thisname
						+ "BaseQty\" class=\"numeric valid\" errmsg=\"Enter The Base Production Quantity\" type=\"text\"/></label>"
						+ "<script>var "
						+ thisname
						+ "RIDS={};\n" 
						+"</script>"
						+ " <div  style=\"width:100%;clear:both;\"></div>\n");
		
				writeText(out, "" 
					+"\n              \n"
							+"               <hr class=\"clear\" width=\"100%\" />\n"
							+"               \n"
							+"                <div  class=\"scrolldiv\">\n"
							+"       <table  class=\"KeyTableNavigation1\" "
							+" id=\"" + thisname + "SalesItems\" width=\"100%\"   >\n"
							+"       \t<tbody>\n"
							+"        <tr>\n"
							+"          \n"
							+"          <th scope=\"col\" >S/N</th>\n"
							+"          <th scope=\"col\" >Rawmaterial</th>\n"
							+"          <th scope=\"col\" >Qty</th>\n"
							+"          <th scope=\"col\" >Unit Measure</th>\n"
							+"          <th scope=\"col\" ></th>\n"
							+"           \n"
							+"        </tr>\n");
				
			 if (isNotBlank(getParamRaw(request, "ProductID"))) {
					String ProductID=getHtmlParamRaw(request, "ProductID");
					// Reloads a saved requirement so the table starts from the stored lists.
					QueryResult rs = db.query("select * from `prodrequirements` where `ProductID`= '" + escapeSqlText(ProductID) + "' ");
					if (rs.next()) {
						String RIDs=rs.getString("RIDs");
						String RQtys=rs.getString("RQtys");
						String[] ridArray = splitText(",", RIDs);
						String[] qtyArray = splitText(",", RQtys);
						int	 items = 0;
						int itemlength = arrayLength(ridArray);
						// raw material ID -> required quantity
						Map m = new HashMap();
						for (int j = 0; j < itemlength; j++) {
							m.put(ridArray[j], qtyArray[j]);
						}
						// Builds a quoted IN list, for example "12,14" becomes '12','14', with
						// each ID escaped.
						StringBuilder ridValues = new StringBuilder();
						for (int j = 0; j < itemlength; j++) {
							if (j > 0) {
								ridValues.append(",");
							}
							ridValues.append("'").append(escapeSqlText(ridArray[j])).append("'");
						}
						// The rows come back in database order rather than stored order;
						// quantities are still correct because they are looked up by ID in the
						// map.
						rs = db.query("select * from `rawmaterials` where `ID` in (" + ridValues + ")");
						while (rs.next()) {
							items++;
							// Each row holds its serial number, a clickable name, an editable
							// quantity, the unit, a delete link, and hidden cells with the raw
							// material ID and the row index.
							writeText(out, "" + "<script>" + thisname + "RIDS['_" + rs.getString("ID") + "']=1;</script>" + " <tr class=\"item\" id=\"" + thisname + "item_" + items + "\">" + " \n" + " <td>" + items + "</td>"
									+ " <td class=\"link \" title=\"Click to select an item or update it if selected\" onclick=\"" + thisname + "showItemSelector(this)\"> " + rs.getString("Name") + "</td>"
									+ " <td class=\" \" title=\"Edit the Quantity\" >"
									+ "<input class=\"inlineeditor2 numeric\" value=\"" + m.get(rs.getString("ID")) + "\"  errmsg=\"Enter the Qty\"/>" + "</td>" + " <td>"
									+ (isNotBlank((rs.getString("Measure"))) ? " " + rs.getString("Measure") : "") + "</td>" + " <td><a title=\"Click to remove this item\" onclick=\"" + thisname + "deletecartitem(" + items
									+ ")\"><img class=\"taskicon\" src=\"res/images/s_error.png\" alt=\"Delete\" /></a></td>\n" + " <td class=\"hide\">" + rs.getString("ID") + "</td>" + " <td class=\"hide\">"
									+ items + "</td>" + " </tr>\t\n");
						}
					}
				}
		
		writeText(out, "        </tbody>\n"
						+ "        </table>\n"
						+ "        </div>\n"
						+ "               \n"
						+ "                                  <hr class=\"clear\" width=\"100%\" />\n");	
		// With only code 242 the table is shown read-only, without Submit or Cancel.
		if (checkAnyAccessCode(request, response, session, db, "241", false, false)) 
		{
			writeText(out, "\n"+ "               <div class=\"clear right\"   >\n"
							+ "          \n"
							+ "                <input type=\"button\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"  onclick=\"" + thisname + "Validate()\"  />\n" 
							+ "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" onclick=\"" + thisname + "resetform()\" />\n" 
							+ "           </div>\n" 
							+ "\n"
							+ "                 <script type=\"text/javascript\">\n" 
							+ "\t\t\t\t\t\tloadJavascript(\"" + thisname + "invoiceform\",\"WriteProdReqInvoice.jsp"+versionSuffix+"&scriptname=" + thisname + "\");\n" 
							+ "\t\t\t\t  </script> \n");
		}
		writeText(out, "  </div>\n");
		// Adds the product picker popup that the ProductID field opens.
		new ProductClickedTrScriptWriter().writeProductPopup(out,session,thisname);
		writeFooterIfBhtml(request, response, session, db);
	}

	// Doubles backslashes and single quotes for use inside a quoted SQL literal, for example
	// O'Neil\ becomes O''Neil\\. A null value is returned unchanged.
	private static String escapeSqlText(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	@Override
	public String getServletInfo() {
		return "Servlet/Page ProdReq_Create";
	}
}
