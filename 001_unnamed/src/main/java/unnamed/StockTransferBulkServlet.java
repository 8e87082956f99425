package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "StockTransferBulk", urlPatterns = {"/StockTransferBulk", "/StockTransferBulk.jsp", "/StockTransferBulk.php"})
public class StockTransferBulkServlet extends BaseServlet {

    /**
     * Renders the bulk stock transfer page and processes its submissions.
     *
     * @param request servlet request
     * @param response servlet response
     */
    @Override
    public void service(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws Exception {
        String msg = "";
        String prefix = getFormPrefix(request);
        PrintWriter out = response.getWriter();

        writeHeader(request, response);

        checkSession(request, response, session, db);

        //check that the user has the privilege for this page
        checkPermission(request, response, session, db, "104", true);

        //Check if the form is being submitted by checking the action button:save
        if (isTrue(getParam(request, "save"))) {
            StringBuilder reply = new StringBuilder();
            try {
                checkToken(request, response);
                /*
                 * Check fields vailidity
                 */

                String warehouseID = getRequiredParam(request, "WareHouseID");
                String
                    destWarehouseID =
                    getRequiredParam(request, "DestWareHouseID");
                // Check that the destination warehouse is not empty
                if (isEmpty(destWarehouseID)) {
                    fail("Source " + session.getWarehouseLabel() + " not Selected");
                }
                if (!isRecordId(destWarehouseID)) {
                    fail("Invalid Destination " + session.getWarehouseLabel());
                }
                // Check that the destination warehouse is not the same as the source
                if (destWarehouseID.equalsIgnoreCase(warehouseID)) {
                    fail("Source and Destination " + session.getWarehouseLabel() + " are the same");
                }
                //Check that the user has rights for viewing all warehouses globally
                //otherwise the destination warehouse must be in the office location of the logged in user
                if (!checkPermission(request, response, session, db, "100", false)) {
                    QueryResult
                        rw =
                        db.executeQuery(
                        "select `LocationID` from `warehouses` where `ID`='" + destWarehouseID + "'");
                    rw.next();
                    if (rw.getInt("LocationID") != session.getLocationId()) {
                        fail("Selected Destination  " + session.getWarehouseLabel()
                             + " is not in your " + session.getLocationLabel()
                             + " and you dont have the privilege to view "
                             + session.getWarehouseLabel() + "s globally");
                    }
                }

                QueryResult rstockItem;
                QueryResult rprod;
                db.begin();
                /*
                 * Save the changes using JDBC Transaction
                 */
                String lastids = null;

                String items[] = split("\n", decodeList(getParamRaw(request, "ItemsData")));
                int j = 0;
                j = countItems(items);
                double qty;
                String stockidsource, remarks, pid;
                //Each item takes three lines: source stock ID, quantity and remarks
                for (int n = 0; n < j; n += 3) {
                    //Get the values of the item
                    stockidsource = clean(items[n]);
                    if (!isRecordId(stockidsource)) {
                        fail("The Specified Stock Record Not Found");
                    }
                    qty = toDouble(clean(items[n + 1]));
                    remarks = clean(items[n + 2]);
                    remarks = removeTrailingChar(remarks, '_');
                    //Ensure that the quantity transferred is provided for each product
                    if (qty <= 0) {
                        fail("Quantity to be transferred not provided");
                    }
                    if (isEmpty(remarks)) {
                        fail("Remarks not provided");
                    }

                    //Query the stocks to see if the specified stock record exists
                    Map<String, String> filter = new HashMap<>();
                    filter.put("StockID", stockidsource);
                    if (!checkPermission(request, response, session, db, "102", false)) {
                        //Without this privilege only query for items of the same locationid as the user
                        filter.put("LocationID", (session.getLocationId()) + "");
                    }
                    rstockItem =
                        db.executeQuery("SELECT " + SqlBuilder.stockQuery(filter));
                    //If a stock-item with the specified ID exists then execute the following
                    rstockItem.next();
                    if (!isEmpty(rstockItem.getString("ID"))) {
                        //The specified stock quantity is less than what we are to transfer then the transfer cannot be done.
                        if (rstockItem.getDouble("UnitsInStock") - qty < 0) {
                            fail(
                                "The Specified Stock does not have up to the specified Quantity:"
                                + qty + " for transfer. It has: "
                                + rstockItem.getString("UnitsInStock")
                                + " Units");
                        }
                        //if the source and destination warehouses are the same
                        if (sameValue(rstockItem.getString("WID"), destWarehouseID)) {
                            fail(
                                "Source  " + session.getWarehouseLabel() + ": "
                                + rstockItem.getString("WareHouse")
                                + " is the same with destination "
                                + session.getWarehouseLabel());
                        }
                        pid = rstockItem.getString("PID");
                        int dpidstockID = 0;
                        //Check if a stock item with the same product id as the one being transferred but
                        //which is stocked in the destination warehouse may be exists. If it does we only
                        //need to inrease the quantity in stock. Otherwise create a new stockitem record for it
                        rprod =
                                db.executeQuery("select `ID`,`Currency` from `stocks` where `PID`="
                                                + pid + " and `WID`=" + destWarehouseID + "");
                        try {
                            rprod.next();
                            if (isEmpty(rprod.getString("ID"))) {
                                fail("");
                            } else {
                                dpidstockID = rprod.getInt("ID");
                                //This means that there is an existing product in the same warehouse stock as that being transfered
                                //So we jus need to increase the quantity in stock
                                String
                                        updatestockquerystr =
                                        "UPDATE `stocks` SET `UnitsInStock` = `UnitsInStock`+" + qty + "";
                                //Depending on the existing record's currency, also copy the prices, currency
                                //and supplier from the source stock
                                if (rprod.getInt("Currency") != 0) {
                                    updatestockquerystr +=
                                    ",`UnitCostPrice` =" + rstockItem.getDouble(
                                    "UnitCostPrice") + ", `SellingPrice` =" + rstockItem.getDouble(
                                    "SellingPrice")
                                    + ", `Currency` ='" + rstockItem.getInt("Currency") + "', "
                                    + "`ToGCRate` =" + rstockItem.getDouble("ToGCRate")
                                    + ", `SupplierID`='" + rstockItem.getString(
                                    "SupplierID") + "'";
                                }
                                //The stockitem is then updated with the new quantity upto now being stocked (UnitsInStock)
                                db.executeUpdate(updatestockquerystr + " WHERE `ID` =" + dpidstockID + " ");
                            }
                        } catch (Exception e) {
                            if (dpidstockID != 0) {
                                throw e;
                            }
                            //None exists for this product so we create a new record for it in the destination
                            db.executeUpdate(
                            "INSERT INTO `stocks` ( `ID` , `PID` , `WID` , `UnitsInStock` , `UnitCostPrice` , "
                            + "`SellingPrice` , `Currency` , `ToGCRate` , `LastSID` , `LastStockDate` , `SupplierID` ) VALUES "
                            + "( NULL , '" + rstockItem.getString("PID") + "', "
                            + "'" + destWarehouseID + "', " + "" + qty + ", "
                            + "" + rstockItem.getDouble("UnitCostPrice") + ", "
                            + "" + rstockItem.getDouble("SellingPrice") + ", '"
                            + rstockItem.getInt("Currency") + "', "
                            + "" + rstockItem.getDouble("ToGCRate") + ", "
                            + "NULL, "
                            + (isEmpty(rstockItem.getString("LastStockDate")) ? "NULL, "
                            : "'" + rstockItem.getString("LastStockDate") + "', ") + "'"
                            + rstockItem.getString("SupplierID") + "'" + " )");
                            dpidstockID = db.getLastInsertId();

                        }
                        //Now that the source stockitem is transfered to the destination waehouse, hence we need to reduce the quantity of the source-stockitem accordingly
                        db.executeUpdate(
                        "UPDATE `stocks` SET `UnitsInStock` = `UnitsInStock`-" + qty
                        + " " + " WHERE `ID` =" + stockidsource + " ");

                        //And also add the transfer to the database. Note that the stockitem being tranferred may be just a small proportion
                        //of what was stocked, so we need to keep a trail of both the source and destinatin stockitems
                        db.executeUpdate(
                        "INSERT INTO `stocktransfer` (`ID` ,`SSID` ,`DSID` ,`Qty` ,`Remarks`,`DateTime` ,`DateTime_` ,`UserID`)"
                        + "VALUES (seq_next_val('stocktransfer')  , '" + stockidsource + "', "
                        + "'" + dpidstockID + "', '" + qty + "',"
                        + "'" + remarks + "', NOW( ) ,NOW( ) , '" + session.getUserId() + "'   )   ");
                        int lastidd = db.getLastSequenceValue();
                        if (lastids == null) {
                            lastids = lastidd + "";
                        } else {
                            lastids += "," + lastidd;
                        }
                    } else {
                        fail("The Specified Stock Record Not Found");
                    }
                }
                //Now commit the transaction
                if (!db.commitOrRollback()) {
                    logError(db.getLastError());
                    fail("Stock transfer could not be saved: " + db.getLastError());
                }
                logAction(request, session, db, "Registered Stock Transfers with IDs:" + lastids);
                logAudit(session, db, 13, "Registered Stock Transfers with IDs:" + lastids);

                //send back an XML reply with the IDs of the registered transfers
                reply.append("<reply ");
                reply.append("Status=\"1\" ");
                reply.append("IDs=\"" + lastids + "\" ");
                reply.append("Msg=\"" + msg + "\" ");
                reply.append(" >");
                //Query all stocks that were modified since the specifed update time for the unit of
                //the logged in user
                String lastupdate = getParam(request, "LastUpdate");
                Map<String, String> filter = new HashMap<>();
                filter.put("LastUpdate", lastupdate);
                filter.put("LocationID", session.getLocationId() + "");
                rstockItem =
                    db.executeQuery("SELECT " + SqlBuilder.stockQuery(filter));
                while (rstockItem.next()) {
                    reply.append(
                        "<US I=\"" + rstockItem.getString("ID") + "\" Q=\""
                        + formatNumber(rstockItem.getString("UnitsInStock"), 2) + "\" />");
                }
                rstockItem.close();

                reply.append(" </reply>");
            } catch (Exception ex) {
                reply.append("<reply ");
                reply.append("Status=\"0\" ");
                reply.append("Error=\"" + ex.getMessage() + "\" ");
                reply.append("Msg=\"" + ex.getMessage() + "\" ");
                reply.append(" />");
            }
            writeReply(out, reply);
            finish();

        }

        writeTopNav(request, response);
        writePageStart(request, response, session, db);
        write(out,
                "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span>Bulk "
                + session.getWarehouseLabel() + " Stock Transfer</h1>\n");
        writeMenu(request, response, session);
        writeSideMenu(request, response, session);



        write(out, "<script type=\"text/javascript\">var " + prefix + "lastupdate=   "
                   + now() + " ;\n"
                   + "</script>\n");

        write(out,
                "<div method=\"post\"  class=\"ncform KeyDivNavigation\" id=\"" + prefix
                + "invoiceform\"  >\n");
        writeFormOpen(request, response);


        /*
        *display the source and destination selection of the transfer form
        */
        write(out,
                " <div  style=\"width:100%;clear:both;\">\n"
                + "              <div class=\"Left left\" style=\"width:45%\"> \n" + "  <label> Source "
                + session.getWarehouseLabel() + ":\n" 
                + "               <input "
                +" onchange=\""+prefix+"resetform();$$('"+prefix+"SearchWareHouseID').value=this.value;formit('"+prefix+"StockItemsPop');\"" + " name=\"WareHouseID\" "
                + " id=\"" + prefix + "WareHouseID\"  " 
                + " class=\"valid PopupControl\"" 
                + " setaltdata=\"1\" " + " altdata=\"#" + prefix
                + "warehouseinfo\" " 
                + " popupclass=\"warehousepicker2\""
                + " errmsg=\"Select The " + session.getWarehouseLabel()
                + "'s ID by clicking on the select button\" " + " type=\"text\" "
                + "readonly=\"readonly\" />\n" + "  <br/> <span id=\"" + prefix
                + "warehouseinfo\"></span>"
                + "            </label>\n" 
                + "              </div>\n" 
                + "           <div class=\"Right left\"  style=\"width:45%\"> \n" 
                + "  <label> Destination "
                + session.getWarehouseLabel() + ":\n" + "               <input "
                + " name=\"DestWareHouseID\" " + " id=\""
                + prefix + "DestWareHouseID\"  " + " class=\"valid PopupControl\" " + " setaltdata=\"1\" "
                + " altdata=\"#" + prefix
                + "warehouseinfo2\"  " 
                + " popupclass=\"warehousepicker2\" "
                + " errmsg=\"Select The " + session.getWarehouseLabel()
                + "'s ID by clicking on the select button\" " + " type=\"text\" "
                + "readonly=\"readonly\" />\n" + "   <br/> <span id=\""
                + prefix + "warehouseinfo2\"></span>"
                + "            </label>\n" 
                + "               </div>\n" 
                + "          </div>\n"
                + " <div  style=\"width:100%;clear:both;\"></div>\n"
                );

        write(out, "\n              \n"
               + "               <hr class=\"clear\" width=\"100%\" />\n"
               + "               \n"
               + "                <div  class=\"scrolldiv\">\n"
               + "       <table  class=\"KeyTableNavigation1 oddeven\"  id=\"" + prefix
               + "SalesItems\" width=\"100%\"   >\n" 
               + "       \t<tbody>\n" 
               + "        <tr>\n" + "          \n"
               + "          <th scope=\"col\" >S/N</th>\n"
               + "          <th scope=\"col\" >Description</th>\n"
               + "          <th scope=\"col\" >Remarks</th>\n"  
               +"          <th scope=\"col\" >Qty</th>\n"
               +"          <th scope=\"col\" >Units In Stock</th>\n"
               + "          <th scope=\"col\" ></th>\n"

               + "           \n" + "        </tr>\n"
               + "        </tbody>\n" + "        </table>\n" + "        </div>\n"
               + "         <div class=\"clear right\"   >\n" + "          \n"
               + "                <input type=\"button\" class=\"Button\" name=\"formsubmit\" value=\"Do Transfer\" "
               + " onclick=\"" + prefix + "Validate()\"  />\n"
               + "                <input type=\"button\" name=\"reset\"  class=\"Button\" value=\"Cancel\" onclick=\"" + prefix + "resetform()\"   />\n"
               + "           </div>\n" + "         \n"
               + "     </div>\n");

        write(out,
                "\n"
                + "                 <script type=\"text/javascript\">\n"
                + "\t\t\t\t\t\t//loadJavascript(\"\",\"res/js/numformat.js\");\n"
                + "\t\t\t\t\t\tloadJavascript(\"" + prefix
                + "invoiceform\",\"WriteStockTransfer.jsp" + versionSuffix
                + "&scriptname=" + prefix + "\");\n"
                + "\t\t\t\t  </script> \n");

        InvoicePopupWriter.writeStockPopup(out, session, prefix);


        writeFooter(request, response, session, db);
    }

    private static boolean isRecordId(String value) {
        return value != null && value.matches("-?\\d+");
    }

    /**
     * Returns a short description of the servlet.
     *
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_JournalWrite";
    }
}
