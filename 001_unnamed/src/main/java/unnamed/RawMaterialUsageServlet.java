/*
 * Shows a page for recording raw materials taken from stock and, when the request carries a true
 * save parameter, stores one such usage batch. The save path reads the posted item lines as
 * triples and inserts a batch header inside a transaction. For each item it then looks up the
 * stock row for the session's location, checks that there are enough units, lowers the stock and
 * inserts a usage row tied to the batch ID. It answers with an XML reply listing the batch and
 * current stock levels. The remaining code writes the HTML entry form and the scripts and popup
 * that drive it.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One servlet answers all three paths; the page's script is given the .jsp form as its submit URL.
 */
@WebServlet(name = "RawM_StockUsageReg", urlPatterns = {
    "/RawM_StockUsageReg",
    "/RawM_StockUsageReg.jsp",
    "/RawM_StockUsageReg.php"
})
public class RawMaterialUsageServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection connection, UserSession session) {
        String YourUsageRecords = "";
        String prefix = getPrefix(request);
        PrintWriter out = response.getWriter();
        prepareResponse(request, response);
        checkAccess(request, response, session, connection);
        writeMenuBar(request, response, session, connection, "128", true);

        // Only a request whose save parameter is true takes this branch, which sets an XML content
        // header and builds a reply element instead of page markup.
        if (isTrue(getParam(request, "save"))) {
            setContentHeader(response, "Content-type: text/xml");
            StringBuilder xmlOut = new StringBuilder();
            try {
                getValue(request, "Items");
                // The item list comes from the raw ItemsData parameter and is decoded before
                // splitting, not read through getValue like the other fields.
                String Items = decode(getRawParam(request, "ItemsData"));
                String DateTime_Param = getValue(request, "DateTime");
                // The posted date becomes an SQL Timestamp(...) expression that goes unquoted into
                // the insert, and the same expression fills both DateTime and DateTime_.
                String DateTime = "Timestamp(" + toDateLiteral(DateTime_Param) + ")";
                String ANotes = getValue(request, "ANotes");
                String BatchRefNo = getValue(request, "BatchRefNo");
                if (isEmpty(BatchRefNo)) {
                    // An empty reference number gets a default built from today's date as
                    // yyyyMMdd/, then characters 6 to 10 of the getNow() text, then a slash and
                    // the user ID, so user 7 gets a value shaped like yyyyMMdd/xxxx/7.
                    BatchRefNo = formatToday("yyyyMMdd/") + substringRange(getNow() + "", 6, 10) + "/" + session.getUserId();
                }

                // Items come as lines in groups of three: stock ID, quantity, note
                String[] SubItems = split("\n", Items);
                int LSubItems = countEntries(SubItems);
                int LastInsert = 0;
                // Each group of three lines fills one slot, so the arrays hold a third of the line
                // count; with 6 lines the loop visits x = 0 and 3 and fills slots 0 and 1.
                String[] StockID = new String[LSubItems / 3];
                String[] Qty = new String[LSubItems / 3];
                String[] HNote = new String[LSubItems / 3];

                // The counter starts at -1 and is incremented before use, so the first triple
                // lands in slot 0.
                int InsertedCount = -1;
                for (int x = 0; x < LSubItems; x += 3) {
                    InsertedCount++;
                    StockID[InsertedCount] = trimValue(SubItems[x]);
                    Qty[InsertedCount] = trimValue(SubItems[x + 1]);
                    HNote[InsertedCount] = trimValue(SubItems[x + 2]);
                }
                // The header insert and every stock update and usage insert below run in one
                // transaction, which is only completed by commitOrRollback after the item loop.
                connection.begin();
                // The header ID comes from seq_next_val, and an empty ANotes is stored as NULL
                // rather than as an empty string.
                connection.executeUpdate("INSERT INTO `rawmaterialsused_b` (`ID_` ,`BatchRefNo`,`DateTime` ,`DateTime_` ,`ANotes` ,`UserID` "
                        + ")VALUES ("
                        + "seq_next_val('rawmaterialsused_b')"
                        + " ,'" + BatchRefNo + "',"
                        + ""
                        + DateTime
                        + " , "
                        + ""
                        + DateTime
                        + " , "
                        + ((ANotes.isEmpty()) ? "NULL," : "'" + ANotes + "', ")
                        + ""
                        + session.getUserId()
                        + " "
                        + ")");

                // This is read right after the header insert, so it is the header's ID; reading it
                // after an item insert would return that item's ID instead.
                int BatchID = connection.getLastSequenceValue();
                String InsertedIDs = null;
                int ItemsCount = countEntries(StockID);
                for (int x = 0; x < ItemsCount; x++) {
                    Map<String, String> QueryParams = new HashMap<>();
                    QueryParams.put("StockID", StockID[x]);
                    QueryParams.put("LocationID", "" + session.getLocationId());
                    // The stock row is found by both StockID and the session's location ID, so a
                    // stock ID from another location is not matched here.
                    QueryResult pA = connection.executeQuery("SELECT " + SqlBuilder.stockRawMaterialQuery(QueryParams));
                    pA.next();

                    // An empty ID means no matching stock row was found, and throwError is called
                    // with a not-found message.
                    if (isEmpty(pA.getString("ID"))) {
                        throwError("The Specified Raw Material Stock Record Not Found");
                    }
                    // Stock may drop to zero but not below it: with 10 units, a quantity of 10
                    // passes (10 - 10 = 0), while 12 gives -2 and calls throwError with the row's
                    // units.
                    if ((pA.getDouble("UnitsInStock") - toNumber(Qty[x])) < 0) {
                        throwError("The Specified Raw Material Stock ID: " + pA.getInt("ID") + " RawMaterial: " + pA.getString("RawMaterial") + " in " + session.getWarehouseLabel() + ": " + pA.getString("WareHouse") + " does not have up to the specified"
                                + " Quantity:" + Qty[x]
                                + ". It has: " + pA.getString("UnitsInStock") + " Units");
                    }
                    // Double.parseDouble throws NumberFormatException on a non-numeric quantity;
                    // the catch below turns that into a Status 0 reply.
                    connection.executeUpdate("UPDATE `stocks_rawm` SET "
                            + "`UnitsInStock` = `UnitsInStock`-" + Double.parseDouble(Qty[x]) + " "
                            + " WHERE `ID` ="
                            + pA.getInt("ID")
                            + " ");
                    // Currency, rate and unit cost are copied from the stock row as it is now, so
                    // each usage row keeps the prices in force when it was recorded.
                    connection.executeUpdate("INSERT INTO `rawmaterialsused` set "
                            + "`ID`=seq_next_val('rawmaterialsused')"
                            + ",`BatchID`='" + BatchID + "'"
                            + ",`StockID`= '" + escapeQuotes(StockID[x]) + "'"
                            + ",`Note` ='" + escapeQuotes(HNote[x]) + "'"
                            + ",`Qty`='" + escapeQuotes(Qty[x]) + "' "
                            + ",`Currency`='" + pA.getInt("Currency") + "'"
                            + ",`ToGCRate`=" + pA.getDouble("ToGCRate") + ""
                            + ",`UnitCostPrice`='" + pA.getDouble("UnitCostPrice") + "'"
                            + " ");
                    // The usage row's ID is read right after its insert, before the next item's
                    // insert moves the sequence on.
                    LastInsert = connection.getLastSequenceValue();
                    pA.close();

                    // IDs are joined with commas: the first is stored alone and later ones are
                    // prefixed, giving for example "41,42,43".
                    if (InsertedIDs == null) {
                        InsertedIDs = LastInsert + "";
                    } else {
                        InsertedIDs += "," + LastInsert;
                    }
                }
                // When commit fails, the connection's last error is passed to reportError.
                if (!connection.commitOrRollback()) {
                    reportError(connection.getLastError());
                }

                logUsage(request, session, connection, "Registered Raw Materials Usage with Batch/Ref-No:" + BatchRefNo);
                // The success reply has Status 1 and repeats the reference number both in Msg and
                // as InvoiceID, with BatchID holding the header's sequence ID.
                xmlOut.append("<reply ");
                xmlOut.append("Status=\"1\" ");
                xmlOut.append("Msg=\"Raw Materials Usage Batch/Ref-No: '" + BatchRefNo + "'  Successfully Registered\" ");
                xmlOut.append("LastUpdate=\"" + getNow() + "\" ");
                xmlOut.append("InvoiceID=\"" + BatchRefNo + "\" ");
                xmlOut.append("BatchID=\"" + BatchID + "\" ");
                xmlOut.append(" >");
                String LU = getParam(request, "LastUpdate");
                Map<String, String> SCQueryParams = new HashMap<>();
                SCQueryParams.put("LastUpdate", LU);
                SCQueryParams.put("LocationID", session.getLocationId() + "");
                QueryResult sce = connection.executeQuery("SELECT " + SqlBuilder.stockRawMaterialQuery(SCQueryParams));
                while (sce.next()) {
                    xmlOut.append("<US I=\"" + sce.getString("ID") + "\" "
                            + "Q=\"" + formatDecimal(sce.getString("UnitsInStock"), 2) + "\" "
                            + "/>");
                }
                sce.close();
                xmlOut.append(" </reply>");

            } catch (Exception e) {
                xmlOut.append("<reply ");
                xmlOut.append("Status=\"0\" ");
                xmlOut.append("Error=\"" + escapeStoredText(e.getMessage()) + "\" ");
                xmlOut.append("Msg=\"" + escapeStoredText(e.getMessage()) + "\" ");
                xmlOut.append(" />");
            }
            writeReply(out, xmlOut);
            finishResponse();
        }

        writeHeader(request, response);
        writeMenu(request, response, session, connection);
        writeLine(out, "  <h1  class=\"redcolor underline\">Raw Material::: Register Raw Materials Usage</h1>\n");
        writeSidebar(request, response, session);
        writeSidebarBottom(request, response, session);

        writeLine(out, "<script type=\"text/javascript\">");
        // These script variables are prefixed with the page prefix; lastupdate holds the current
        // getNow() value and submiturl names the .jsp path.
        writeLine(out, ("\t\t\n"
                + "var " + prefix
                + "lastupdate=   "
                + getNow()
                + " ;\n"
                + "var " + prefix
                + "submiturl=\"" + "RawM_StockUsageReg.jsp" + "\";"
                + "\t\t\n"
        ));

        writeLine(out, "</script>\n");
        // The form container's id, prefix plus invoiceform, is the same target passed to
        // loadJavascript further down.
        writeLine(out, "<div method=\"post\"  class=\"ncform KeyDivNavigation\" id=\""
                + prefix + "invoiceform\"  action=\"\" onreset=\"" + prefix + "resetform()\" >\n"
        );

        writeLine(out, " <div  style=\"width:100%;clear:both;\">\n"
                + "              <div class=\"Left left\" style=\"width:45%; \">\n"
                + "            \t<label class=\"formitem\">Date/Time Used:\n"
        );

        // The input is named DateTime to match the parameter read on save, and both its default
        // and current value start as today().
        writeLine(out, "              <input id=\"" + prefix + "f_date_e\" class=\"DateTimeControl\"  name=\"DateTime\" "
                + "defvalue=\"" + today() + "\" value=\"" + today() + "\" type=\"text\"   />\n"
        );
        writeLine(out, "                    </label>\n");
        // The field is named BatchRefNo to match the save parameter; it starts empty, so an
        // unedited submit gets the generated default.
        writeLine(out, "<label class=\"formitem\">Batch / Reference No:" + "<input type=\"text\" id=\"" + prefix + "BatchRefNo\" name=\"BatchRefNo\" value=\"\"/>" + "</label>");
        // The items table starts with only its header row.
        writeLine(out, "      </div>\n"
                + "      <div class=\"Right right\"  style=\"width:45%\">\n"
                + "                    <label class=\"clear formitem\">\n"
                + "                    Notes:\n"
                + "                    <textarea id=\"" + prefix + "ANotes\"  rows=\"2\" style=\"width:70%\" ></textarea>\n"
                + "                  </label>\n"
                + "               </div>\n"
                + "  </div>\n"
                + " <div  style=\"width:100%;clear:both;\"></div>\n"
                + "              \n"
                + "               <hr class=\"clear\" width=\"100%\" />\n"
                + "               \n"
                + "                <div  class=\"scrolldiv\">\n"
                + "       <table  class=\"KeyTableNavigation1\"  id=\"" + prefix + "SalesItems\" width=\"100%\"   >\n"
                + "       \t<tbody>\n"
                + "        <tr>\n"
                + "          \n"
                + "          <th scope=\"col\" >S/N</th>\n"
                + "          <th scope=\"col\" >Description</th>\n"
                + "          <th scope=\"col\" >Notes</th>\n"
                + "          <th scope=\"col\" >Qty</th>\n"
                + "          <th scope=\"col\" ></th>\n"
                + "           \n"
                + "        </tr>\n"
                + "        </tbody>\n"
                + "        </table>\n"
                + "        </div>\n"
                + "               \n"
                + "                                  <hr class=\"clear\" width=\"100%\" />\n"
                + "         <div  style=\"width:100%; margin:0;\">\n"
        );

        writeLine(out, "              <div class=\"Left left\" style=\"width:45%\">\n");
        writeLine(out, "<label>" + "Production Requirement Entries:" + "</label>");
        // The inner form's onsubmit returns false, so pressing Add calls addprodrequrement without
        // the browser submitting the page.
        writeLine(out, "<form class=\"noformitevent\"  onsubmit=\"" + prefix + "addprodrequrement(); return false;\">"
                + "     " + "<label class=\"formitem\">Product: "
                + "<select  id=\"" + prefix + "ProductionRequirement\" onchange=\"$$('" + prefix
                + "QtyP').value=this.options[this.selectedIndex].attributes['baseqty'].nodeValue\"  >"
                + " <option value='' baseqty=''></option>"
        );
        // Each production requirement is joined to its product by ProductID so the option can show
        // the product name and measure.
        QueryResult p = connection.executeQuery(""
                + "SELECT `prodrequirements`.*,`products`.`Name`,`products`.`Measure` FROM `prodrequirements`,`products` where   "
                + "`products`.`ID`=`prodrequirements`.`ProductID` "
        );
        while (p.next()) {
            // BaseQty, RIDs and RQtys are stored as option attributes so client script can read
            // them without another request.
            writeLine(out, "<option value='" + p.getString("ProductID") + "'"
                    + "name='" + p.getString("Name") + "'"
                    + "measure='" + p.getString("Measure") + "'"
                    + "baseqty='" + p.getString("BaseQty") + "'"
                    + "rids='" + p.getString("RIDs") + "'"
                    + "rqtys='" + p.getString("RQtys") + "'"
                    + " >" + p.getString("Name") + p.getString("Measure") + "</option>");
        }
        p.close();
        writeLine(out, ("</select>\n</label>\n"
                + "     <p class=\"formitem\">Quantity: <input size=\"8\"   type=\"text\" id=\""
                + prefix + "QtyP\"    />"
                + "<input type=\"submit\"  class=\"Button \" value=\"Add\"   />\n"
                + "     </p>\n"
                + "</form>"
        ));

        // Submit calls the prefixed Validate function and Cancel calls the prefixed resetform,
        // matching the onreset handler of the container.
        writeLine(out, "      </div>\n"
                + "               <div class=\" Right right\" style=\"width:45%\"   >\n          \n"
                + "                <input type=\"button\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"  onclick=\"" + prefix + "Validate()\"  />\n"
                + "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" onclick=\"" + prefix + "resetform()\" />\n"
                + "           </div>\n"
                + "      </div>\n"
        );
        writeLine(out, ""
                + "\t\t\t\t    \n"
                + "               \n"
                + "            </div>    \n"
                + "                               \n         \n"
        );
        // The usage script is loaded into the invoiceform container, with versionSuffix placed
        // directly before the scriptname parameter that passes the prefix.
        writeLine(out, ""
                + "\n"
                + "                 <script type=\"text/javascript\">\n"
                + "\t\t\t\t\t\t//loadJavascript(\"\",\"res/js/numformat.js\");\n"
                + "\t\t\t\t\t\tloadJavascript(\"" + prefix + "invoiceform\",\"WriteRawMUsageInvoice.jsp" + versionSuffix + "&scriptname=" + prefix + "&sitebasepath=\");\n"
                + "\t\t\t\t  </script> \n");
        // The stock popup is written with the same prefix as the rest of the page.
        StockPopupWriter.writeStockPopup(out, session, prefix);
        writeFooterPage(request, response, session, connection);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page RawM_StockUsageReg";
    }
}
