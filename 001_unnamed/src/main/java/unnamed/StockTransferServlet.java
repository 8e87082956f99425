/*
 * Moves a quantity from one stock record into a stock record in another warehouse, and serves the
 * form that starts the move. A save post is checked, then the source row is read through
 * SqlBuilder.buildStockSelect. The destination must differ from the source and, without privilege
 * "100", must sit in the user's location. One transaction then locks and rechecks the source row,
 * credits the destination's row for the same product or inserts one, reduces the source and writes
 * a stocktransfer row. That row's sequence value feeds a print link, and the form is rendered
 * after the save path.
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
 * Three URL patterns are mapped, so the .jsp and .php names reach this same servlet.
 */
@WebServlet(name = "StockTransfer", urlPatterns = {"/StockTransfer", "/StockTransfer.jsp", "/StockTransfer.php"})
public class StockTransferServlet extends BaseServlet {

    // The save branch never returns, so after WriteResponse control continues into the form
    // section below.
    @Override
    @SneakyThrows
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConnection, UserSession userSession) {

        // stsql always holds the latest SQL text, so the catch block can log the statement in
        // progress when a failure occurred.
        String stsql = "", stidprefix = GetIdPrefix(request);
        PrintWriter out = response.getWriter();

        LoadRequestParams(request, response);
        PrintHtmlPageTop(request, response, userSession, dbConnection);
        // The result is ignored; the true flag makes this call the page's gate, while later calls
        // pass false and use the boolean.
        HasPrivilege(request, response, userSession, dbConnection, "104", true);

        if (isTrue(GetRawParam(request, "save"))) {
            try {
                XSSFilter(request, response);
                String SUID = GetParam(request, "SUID");
                String WareHouseID = GetParam(request, "WareHouseID");
                // Parsed as a double, so fractional quantities are allowed; zero and negatives
                // abort below.
                double Qty = GetDoubleParam(request, "Qty");
                String Remarks = GetParam(request, "Remarks");

                //Required Values.....................................................................
                if (IsEmpty(SUID)) {
                    Abort("Stock Record Not Found");
                }
                if (IsEmpty(WareHouseID)) {
                    Abort("Destination  " + userSession.getWarehouseLabel() + "ID not provided");
                }
                if (Qty <= 0) {
                    Abort("Quantity to be transferred not provided");
                }
                if (IsEmpty(Remarks)) {
                    Abort("Remarks not provided");
                }
                // SUID goes unquoted into the FOR UPDATE and UPDATE statements, so only digits
                // pass; " 7 " is accepted after trimming, "7;" is not.
                if (!isNumericId(SUID)) {
                    Abort("Stock Record Not Found");
                }
                // WareHouseID is also concatenated unquoted into the destination stock lookup, so
                // it is held to the same digits-only rule.
                if (!isNumericId(WareHouseID)) {
                    Abort("Destination  " + userSession.getWarehouseLabel() + "ID is not valid");
                }

                //Ge the source stock records...................................................
                Map stockidfilter = new HashMap();
                if (IsNotEmpty(SUID)) {
                    stockidfilter.put("StockID", SUID);
                }
                // Users without privilege "102" have their location added to the source lookup's
                // filter.
                if (!HasPrivilege(request, response, userSession, dbConnection, "102", false)) {
                    stockidfilter.put("LocationID", "" + userSession.getLocationId());
                }
                stsql = "SELECT " + (SqlBuilder.buildStockSelect(stockidfilter));
                QueryResult sourceStockRS = (dbConnection.query(stsql));
                // next() is not tested; an empty ID from the row is what marks a missing record.
                sourceStockRS.next();
                if (IsEmpty(sourceStockRS.getString("ID"))) {
                    Abort("The Specified Stock Record Not Found");
                }

                //Abort if the specified stock is not available for transfer .................................................................................
                if (sourceStockRS.getDouble("UnitsInStock") - Qty < 0) {
                    Abort("The Specified Stock does not have up to the specified Quantity:" + Qty + " for transfer. It has: " + sourceStockRS.getString("UnitsInStock") + " Units");
                }

                //Abort if the destination warehouse is not from same branch if the user doesnt have the global access privileges..................................
                if (!HasPrivilege(request, response, userSession, dbConnection, "100", false)) {
                    // Runs only for users without privilege "100"; a destination warehouse whose
                    // LocationID differs from the user's aborts before any write.
                    stsql = "select `LocationID` from `warehouses` where `ID`='" + WareHouseID + "'";
                    QueryResult destWarehouseRecords = (dbConnection.query(stsql));
                    destWarehouseRecords.next();
                    if (destWarehouseRecords.getInt("LocationID") != userSession.getLocationId()) {
                        Abort("Selected Destination  " + userSession.getWarehouseLabel() + " is not in your " + userSession.getLocationLabel() + " and you dont have the privilege to view " + userSession.getWarehouseLabel() + "s globally");
                    }
                }
                //get the info of the destination ware house...........................................................
                Map dWFilter = new HashMap();
                // buildWarehouseQuery with the WareHouseID filter supplies the Name and
                // OfficeLocation used only in the messages.
                dWFilter.put("WareHouseID", WareHouseID);
                stsql = "select " + (SqlBuilder.buildWarehouseQuery(dWFilter));
                QueryResult destWarehouse = (dbConnection.query(stsql));
                destWarehouse.next();
                String dWarehouse = destWarehouse.getString("Name");
                String dLocation = destWarehouse.getString("OfficeLocation");

                //Abort if the SourceWarehouse== DestinationWarehouse
                if (equalsIgnoreCaseSafe(sourceStockRS.getString("WID"), WareHouseID)) {
                    Abort("Source  " + userSession.getWarehouseLabel() + ": " + sourceStockRS.getString("WareHouse") + " is the same with destination " + userSession.getWarehouseLabel() + ":" + dWarehouse);
                }


                // The lock, the destination credit, the source decrement and the transfer record
                // all share this transaction.
                dbConnection.begin();
                // FOR UPDATE keeps the source row locked until commitOrRollback, so two concurrent
                // transfers cannot both pass the check against the same quantity.
                stsql = "select `UnitsInStock` from `stocks` where `ID`=" + SUID + " FOR UPDATE";
                QueryResult lockedStockRS = (dbConnection.query(stsql));
                lockedStockRS.next();
                if (lockedStockRS.getDouble("UnitsInStock") - Qty < 0) {
                    // Ends the transaction before Abort so the lock is dropped; no write has
                    // happened yet.
                    dbConnection.commitOrRollback();
                    Abort("The Specified Stock does not have up to the specified Quantity:" + Qty + " for transfer. It has: " + lockedStockRS.getString("UnitsInStock") + " Units");
                }
                //Verify if the product in the SourceWarehouse is already available in Destination ...............................................
                int ExistingID = 0;
                // Looks for a row holding the same product (PID from the source row) in the
                // destination warehouse.
                stsql = "select `ID`,`Currency` from `stocks` where `PID`=" + sourceStockRS.getString("PID") + " and `WID`=" + WareHouseID + "";
                QueryResult eStockRecord = (dbConnection.query(stsql));
                // The catch below is the insert path, so an empty-ID result is routed there
                // through Abort("").
                try {
                    eStockRecord.next();
                    if (IsEmpty(eStockRecord.getString("ID"))) {
                        Abort("");
                    } else {
                        ExistingID = eStockRecord.getInt("ID");
                        // Adds Qty relative to the current stored figure.
                        stsql = "UPDATE `stocks` SET `UnitsInStock` = `UnitsInStock`+" + Qty + "";
                        // When the destination row's Currency is 0, it takes the source's cost,
                        // selling price, currency, rate and supplier; e.g. a row with Currency 2
                        // keeps its own prices and only gains quantity.
                        if (eStockRecord.getInt("Currency") == 0) {
                            stsql += ("," + "`UnitCostPrice` =" + sourceStockRS.getDouble("UnitCostPrice") + ", "
                                    + "`SellingPrice` =" + sourceStockRS.getDouble("SellingPrice") + ", "
                                    + "`Currency` ='" + (sourceStockRS.getInt("Currency")) + "', "
                                    + "`ToGCRate` =" + (sourceStockRS.getDouble("ToGCRate")) + ", "
                                    + "`SupplierID`='" + sourceStockRS.getString("SupplierID") + "'");
                        }
                        stsql += " WHERE `ID` =" + (ExistingID) + " ";
                        dbConnection.execute(stsql);
                    }
                } catch (Exception ex) {//this product is not available in the destination warehouse, so add it................................................ 
                    // ID is given as NULL and the new row's ID is read back with getLastInsertId;
                    // LastSID is NULL, and LastStockDate is copied, or NULL when the source has
                    // none.
                    stsql = "INSERT INTO `stocks` ( `ID` , `PID` , `WID` , `UnitsInStock` , `UnitCostPrice` , `SellingPrice` , `Currency` , `ToGCRate` , `LastSID` , `LastStockDate` , `SupplierID` ) VALUES ( "
                            + "NULL , "
                            + "'" + sourceStockRS.getString("PID") + "', "
                            + "'" + WareHouseID + "', "
                            + "" + Qty + ", "
                            + "" + sourceStockRS.getDouble("UnitCostPrice") + ", "
                            + "" + sourceStockRS.getDouble("SellingPrice") + ", "
                            + "'" + sourceStockRS.getInt("Currency") + "', "
                            + "" + sourceStockRS.getDouble("ToGCRate") + ", "
                            + "NULL, "
                            + (IsEmpty(sourceStockRS.getString("LastStockDate")) ? "NULL, " : ("'" + sourceStockRS.getString("LastStockDate") + "', ")) + ""
                            + "'" + sourceStockRS.getString("SupplierID") + "'" + " )";
                    dbConnection.execute(stsql);
                    ExistingID = dbConnection.getLastInsertId();
                }
                //Now reduce the quentity in the sourcestock record.............................................................................................................
                stsql = "UPDATE `stocks` SET "
                        + "`UnitsInStock` = `UnitsInStock`-" + Qty + " "
                        + " WHERE `ID` =" + (SUID) + " ";
                // The source is reduced only after the destination is credited, with both writes
                // inside the one transaction.
                dbConnection.execute(stsql);

                //Ok, now perect, so enter the stock transfer records...................................................................
                stsql = "INSERT INTO `stocktransfer` "
                        + "(`ID` ,`SSID` ,`DSID` ,`Qty` ,`Remarks`,`DateTime` ,`DateTime_` ,`UserID`)"
                        + "VALUES (seq_next_val('stocktransfer') , "
                        + "'" + SUID + "', "
                        + "'" + ExistingID + "', "
                        + "'" + Qty + "',"
                        + "'" + escapeSqlString(Remarks) + "', "
                        + "NOW( ) ,"
                        + "NOW( ) , "
                        + "'" + userSession.getUserId() + "'" + "   )   ";
                // The transfer row links source and destination rows as SSID = SUID and DSID =
                // ExistingID.
                dbConnection.execute(stsql);
                // Read right after the seq_next_val insert; insertID is used only in the print
                // link below.
                int insertID = dbConnection.getLastSequenceValue();


                //end transaction..............................................................................
                if (!dbConnection.commitOrRollback()) {
                    // A false result means the work was not committed; fail receives the database
                    // error text.
                    fail(dbConnection.getError());
                }

                //post a notification for the action done..............

                String notice = "Transferred: " + Qty + " Units of :" + sourceStockRS.getString("Product") + " From Stock Record:" + SUID + " in " + userSession.getWarehouseLabel() + ": " + sourceStockRS.getString("WareHouse") + " in " + userSession.getLocationLabel() + ":" + sourceStockRS.getString("OfficeLocation") + " To Stock Record: " + ExistingID + " in " + userSession.getWarehouseLabel() + " ID:" + WareHouseID + " " + dWarehouse + " in " + userSession.getLocationLabel() + " " + dLocation;

                // The notice names both sides, using dWarehouse and dLocation from the destination
                // lookup.
                LogAction(request, userSession, dbConnection, notice);
                
                // The session message set next repeats the notice with HTML breaks and a
                // StockTransferPrint.php link carrying insertID; the onclick handler is added only
                // when sdiInterface is false.
                PostNotification(userSession, dbConnection, 13, notice);
                //show the transfer done with a link to print it
                userSession.setMessage("Transferred: " + Qty + " Units of :" + sourceStockRS.getString("Product") + " <br/>From Stock Record:" + SUID + " in " + userSession.getWarehouseLabel() + ": " + sourceStockRS.getString("WareHouse") + " in " + userSession.getLocationLabel() + ":" + sourceStockRS.getString("OfficeLocation") + " <br/>To Stock Record: " + ExistingID + " in " + userSession.getWarehouseLabel() + " ID:" + WareHouseID + " " + dWarehouse + "<br/> in " + userSession.getLocationLabel() + " " + dLocation + " Successfully"
                                 + "<br/> <a " + (userSession.sdiInterface ? "" : "onclick='return aclick2(this)'") + " href='StockTransferPrint.php?ID=" + insertID + "'>Open for Print</a>");

                sourceStockRS.close();
            } catch (Exception ex) {
                // Failures thrown in the save path end here: the message becomes the session error
                // and the last SQL text is logged.
                userSession.setErrorMessage(ex.getMessage());
                LogError(userSession, stsql);
            }
             
            // Reached after both outcomes, so whichever message or error was set above is written.
            WriteResponse(out, userSession, dbConnection, null);
        }


        /**
         * **********Start Form Page............................................................
         */
        LoadQueryParams(request, response);
        String ID = GetQueryParam(request, "ID"), stsql2 = "";
        if (IsEmpty(ID)) {
            // Falls back to the posted SUID, so after a save the form shows the same source record
            // again.
            ID = GetParam(request, "SUID");
        }
        //get the record to edit .........................................................
        Map filterParams = new HashMap();
        if (IsNotEmpty(ID)) {
            filterParams.put("StockID", ID);
        }
        // Same location restriction as the save path.
        if (!HasPrivilege(request, response, userSession, dbConnection, "102", false)) {
            filterParams.put("LocationID", "" + userSession.getLocationId());
        }
        stsql2 = "SELECT " + (SqlBuilder.buildStockSelect(filterParams));
        QueryResult stockRS = (dbConnection.query(stsql2));
        stockRS.next();

        ResetSessionMessage(request, response, userSession, dbConnection);
        Write(out, "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span>" + userSession.getWarehouseLabel() + " Stock Transfer</h1>\n");
        //display the search box to allow for a new search
        PrintSearchBox(request, response, userSession);
        //load the ware houses in the location
        LoadWarehouses(request, response, userSession);
        boolean showTotals = false;
        // Cost price is shown only with privilege "243"; selling price is always shown.
        if (HasPrivilege(request, response, userSession, dbConnection, "243", false)) {
            showTotals = true;
        }
        // The named inputs below, SUID, WareHouseID, Qty and Remarks, match the names the save
        // path reads.
        Write(out, "<form method=\"post\"  style=\"text-align:right\" responseMode=\"2\" id=\"" + stidprefix + "stockitransferform\"  >\n");
        //Pass the user access levels
        PrintAccessLevels(request, response);

        // SUID is the only named field among the read-only displays, so it alone posts the source
        // stock ID back.
        Write(out, (" <label>  Source Stock ID:<input type=\"text\" readonly=\"readonly\" name=\"SUID\" value=\"" + stockRS.getString("ID") + "\"  />             </label>\n"));
        Write(out, (" <label>  Supplier:<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(stockRS.getString("Supplier")) + "\"  />             </label>\n"));
        Write(out, (" <label> Product:<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(stockRS.getString("Product")) + "\"  />             </label>\n"));
        Write(out, (" <label>  Units In Stock:<input type=\"text\" readonly=\"readonly\"  value=\"" + formatNumber(stockRS.getString("UnitsInStock"), 2) + "\"  />             </label>\n"));
        if (showTotals == true) {
            // Symbol and amount are separated by a space, unlike the bin page.
            Write(out, (" <label>  Unit Cost Price:<input type=\"text\" readonly=\"readonly\"  value=\"" + (userSession.getCurrencySymbol(stockRS.getInt("Currency"))) + " " + formatNumber(stockRS.getString("UnitCostPrice"), 2) + "\"  />             </label>\n"));
        }
        Write(out, (" <label>  Selling Price:<input type=\"text\" readonly=\"readonly\"  value=\"" + (userSession.getCurrencySymbol(stockRS.getInt("Currency"))) + " " + formatNumber(stockRS.getString("SellingPrice"), 2) + "\"  />             </label>\n"));
        Write(out, (" <label>   " + userSession.getWarehouseLabel() + ":<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(stockRS.getString("WareHouse")) + "\"  />             </label>\n"));
        Write(out, (" <label>  " + userSession.getLocationLabel() + ":<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(stockRS.getString("OfficeLocation")) + "\"  />             </label>\n"));

        // The destination ID input is read-only, leaving the picker named in popupclass to fill
        // it; altdata points at the prefixed warehouseinfo span, and the Select button carries
        // class hide.
        Write(out, ("               <hr class=\"clear\" width=\"100%\" />\n"
                + "  <label>Destination  " + userSession.getWarehouseLabel() + " ID:\n"
                + "               <input name=\"WareHouseID\" type=\"text\"  class=\"valid PopupControl\" popupclass=\"warehousepicker2\" setaltdata=\"1\" altdata=\"#" + stidprefix + "warehouseinfo\"  errmsg=\"Select The " + userSession.getWarehouseLabel() + "\\'s ID by clicking on the select button\" id=\"" + stidprefix + "WareHouseID\"  readonly=\"readonly\" /><input class=\"hide\" name=\"\" type=\"button\" value=\"Select\" class=\"Button\" title=\"Click to select a Registered   WareHouse\" onclick=\"showpopup(this,'warehousepop'); \" /><br/>\n"
                + "               \n"
                + "               <span id=\"" + stidprefix + "warehouseinfo\"></span>\n"
                + "              \n"
                + "               </label>\n"
                + "\n"
                + "              \n"
                + "               <hr class=\"clear\" width=\"100%\" />\n"));

        // Qty and Remarks carry class valid with errmsg texts, and the save path rejects an empty
        // or non-positive value for each as well.
        Write(out, ("              <label>Qty To Transfer: \n"
                + "              <input name=\"Qty\"  id=\"" + stidprefix + "Qty\" type=\"text\" class=\"valid numeric\" errmsg=\"Enter the Quantity to be transferd\" value=\"\"  />\n               </label>"
                + "              <label>Remarks:<textarea  class=\"valid\" errmsg=\"Enter the reason for this transfer\" name=\"Remarks\"></textarea></label>"
                + "                <div class=\"center\"  >\n"
                + "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n"
                + "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "                </div>\n"
                + "            </form>\n"
        ));


        PrintHtmlPageBottom(request, response, userSession, dbConnection);

    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_JournalWrite";
    }//end servlet info 

    // Trims, then accepts one or more ASCII digits only; null, "", "-1" and "2.5" fail.
    private static boolean isNumericId(String value) {
        return value != null && value.trim().matches("\\d+");
    }

    // Backslashes are doubled first, then single quotes get a backslash, so O'Brien\ becomes
    // O\'Brien\\; null is returned as null.
    private static String escapeSqlString(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    
}
