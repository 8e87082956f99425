/*
 * Moves a quantity from one raw-material stock record into another warehouse and renders the form
 * that drives it. A single writePage call does both: when the request carries save, it checks the
 * source record, the destination and the quantity. Then, in one transaction, it locks the source
 * row, credits the destination's matching row (creating it if absent), debits the source and
 * records the movement in stocktransfer_rawm. Result text goes to the session's HTML buffer on
 * success or its CSS buffer on failure. The page then reloads the source record and writes a form
 * whose SUID, WareHouseID and Qty fields are the parameters the save branch reads.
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
 * Three URL patterns map to this one servlet, so the page answers under its bare name and with
 * .jsp or .php suffixes.
 */
@WebServlet(name = "RawM_StockTransfer",
        urlPatterns = {"/RawM_StockTransfer", "/RawM_StockTransfer.jsp", "/RawM_StockTransfer.php"})
public class RawMaterialStockTransfer extends BaseServlet {

    // Cache headers, navigation and the privilege 132 check run before any save handling, so the
    // check sees the request before any stock row is read or changed.
    @Override
    @SneakyThrows
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection connection, UserSession userSession) {

        // Holds the most recently built statement so the catch below can pass it to reportError;
        // it stays empty when validation fails before any query.
        String sql = "";
        String scriptName = getScriptName(request);
        PrintWriter out = response.getWriter();

        setCacheHeaders(request, response);
        writeNavigation(request, response, userSession, connection);
        checkAccess(request, response, userSession, connection, "132", true);

        // The save branch runs only when the save parameter is present; otherwise the request just
        // renders the form.
        if (isPresent(getParam(request, "save"))) {
            QueryResult result = null;
            try {
                setSecurityHeaders(request, response);
                String sourceRmStockRecId = getSqlParam(request, "SUID");
                String destinationWarehouseId = getSqlParam(request, "WareHouseID");
                double quantityToTransfer = getAbsDoubleParamText(request, "Qty");
                // These three checks run before any database work, so a missing field or a Qty of
                // 0 fails without a query.
                if (isBlank(sourceRmStockRecId)) {
                    throwError("Raw Material Stock Record Not Found");
                }
                if (isBlank(destinationWarehouseId)) {
                    throwError("Destination " + userSession.getWarehouseLabel() + "ID not provided");
                }
                if (quantityToTransfer <= 0) {
                    throwError("Quantity to be transfered not provided");
                }
                Map<String, String> filter = new HashMap<>();
                filter.put("StockID", sourceRmStockRecId);
                // Without privilege 130 the source lookup is narrowed to the user's own location,
                // so only stock records there can serve as a source.
                if (!hasPrivilege(request, response, userSession, connection, "130", false, false)) {//if can only view in current user location
                    filter.put("LocationID", userSession.getLocationId() + "");
                }
                sql = "SELECT " + SqlBuilder.stockRawMaterialQuery(filter);
                result = connection.executeQuery(sql);
                // next() is not tested; a missing record is caught by the blank-ID check instead.
                result.next();
                if (isBlank(result.getString("ID"))) {
                    throwError("The Specified Raw Material Stock Record Not Found");
                }
                // Early stock check, e.g. 10 units in stock and a Qty of 12 gives -2 and fails.
                // The same test is repeated on the locked row, because stock may change between
                // this read and the lock.
                if (result.getDouble("UnitsInStock") - quantityToTransfer < 0) {
                    throwError("The Specified Raw Material Stock does not have up to the specified Quantity:" + quantityToTransfer + " for transfer. It has: " + result.getString("UnitsInStock") + " Units");
                }
                // Users without privilege 100 may only send stock to a warehouse whose LocationID
                // matches their own; rs is closed in finally whether or not the check throws.
                if (!hasPrivilege(request, response, userSession, connection, "100", false, false)) {//if cant view warehouses globally
                    sql = ("select `LocationID` from `warehouses` where `ID`='" + destinationWarehouseId + "'");
                    QueryResult rs = connection.executeQuery(sql);
                    try {
                        rs.next();
                        if (rs.getInt("LocationID") != userSession.getLocationId()) {
                            throwError("Selected Destination " + userSession.getWarehouseLabel() + " is not in your " + userSession.getOfficeLocationLabel() + " and you dont have the privilege to view " + userSession.getWarehouseLabel() + "s globally");
                        }
                    } finally {
                        rs.close();
                    }
                }
                //load the destination warehouse
                Map<String, String> warehouseFilter = new HashMap<>();
                // The destination's name and office location are read only for the messages below;
                // they do not affect the stock updates.
                warehouseFilter.put("WareHouseID", destinationWarehouseId);
                sql = "select " + SqlBuilder.buildWarehouseQuery(warehouseFilter);
                QueryResult destinationWarehouseResult = connection.executeQuery(sql);
                destinationWarehouseResult.next();
                String destinationWarehouse = destinationWarehouseResult.getString("Name");
                String destinationWarehouseLocation = destinationWarehouseResult.getString("OfficeLocation");
                destinationWarehouseResult.close();
                //check if the destination warehouse is the same with the source
                if (equalsIgnoreCaseSafe(result.getString("WID"), destinationWarehouseId)) {
                    // Source and destination are compared by warehouse ID, ignoring case, so
                    // moving stock into its own warehouse is refused before the transaction
                    // starts.
                    throwError("Source  " + userSession.getWarehouseLabel() + ": " + result.getString("WareHouse") + " is the same with destination " + userSession.getWarehouseLabel() + ":" + destinationWarehouse);
                }

                // From here to commitOrRollback all changes share one transaction; SELECT ... FOR
                // UPDATE locks the source row, and the quantity is rechecked against the locked
                // value.
                connection.begin();
                sql = "select `UnitsInStock` from `stocks_rawm` where `ID`='" + sourceRmStockRecId + "' FOR UPDATE";
                QueryResult lockedSource = connection.executeQuery(sql);
                lockedSource.next();
                double lockedUnitsInStock = lockedSource.getDouble("UnitsInStock");
                lockedSource.close();
                if (lockedUnitsInStock - quantityToTransfer < 0) {
                    throwError("The Specified Raw Material Stock does not have up to the specified Quantity:" + quantityToTransfer + " for transfer. It has: " + lockedUnitsInStock + " Units");
                }
                // Stays 0 until the update path reads the existing destination row ID or the
                // insert path takes the generated key; it goes into the transfer record.
                int destinationStockItemID = 0;
                //search destination stock item
                sql = "select `ID`,`Currency` from `stocks_rawm` where `RID`=" + result.getString("RID") + " and `WID`='" + destinationWarehouseId + "'";//destination exist
                // Looks for an existing row of the same raw material (RID) in the destination
                // warehouse.
                QueryResult wrs = connection.executeQuery(sql);
                try {
                    wrs.next();
                    if (isBlank(wrs.getString("ID"))) {
                        // A blank ID means no destination row exists; the empty throwError hands
                        // control to the catch below, which inserts a new destination row.
                        throwError("");
                    } else {//already in warehouse stock hence update
                        destinationStockItemID = wrs.getInt("ID");
                        sql = "UPDATE `stocks_rawm` SET `UnitsInStock` = `UnitsInStock`+" + quantityToTransfer + "";
                        // A destination row with Currency 0 also takes the source's cost price,
                        // currency, rate and supplier; a row that already has a currency only
                        // gains units and keeps its own pricing.
                        if (wrs.getInt("Currency") == 0) {
                            sql += ",`UnitCostPrice` =" + result.getDouble("UnitCostPrice") + ", ";
                            sql += "`Currency` ='" + result.getInt("Currency") + "', ";
                            sql += "`ToGCRate` =" + result.getDouble("ToGCRate") + ", ";
                            sql += "`SupplierID`='" + result.getString("SupplierID") + "'";
                        }
                        sql += " WHERE `ID` =" + destinationStockItemID + " ";
                        connection.execute(sql);

                    }
                } catch (Exception e) { //create the item record in the warehouse stock
                    // The new destination row copies RID, pricing, currency, rate, last stock date
                    // and supplier from the source, leaves LastSID NULL and starts with exactly
                    // the transferred quantity.
                    sql = "INSERT INTO `stocks_rawm` ( `ID` , `RID` , `WID` , `UnitsInStock` , `UnitCostPrice` , `Currency` , `ToGCRate` , `LastSID` , `LastStockDate` , `SupplierID` ) VALUES "
                            + "( "
                            + "NULL , "
                            + "'" + result.getString("RID") + "', "
                            + "'" + destinationWarehouseId + "', "
                            + "" + quantityToTransfer + ", "
                            + "" + result.getDouble("UnitCostPrice") + ", "
                            + "'" + result.getInt("Currency") + "', "
                            + "" + result.getDouble("ToGCRate") + ", "
                            + "NULL, "
                            + "'" + result.getString("LastStockDate") + "', "
                            + "'" + result.getString("SupplierID") + "'"
                            + " )";

                    connection.execute(sql);
                    // ID is inserted as NULL, so the generated key is read back for the transfer
                    // record and messages.
                    destinationStockItemID = connection.getLastInsertId();
                } finally {
                    wrs.close();
                }

                // The source is debited after the destination is credited, and both run inside the
                // same transaction.
                sql = "UPDATE `stocks_rawm` SET `UnitsInStock` = `UnitsInStock`-" + quantityToTransfer + " "
                        + " WHERE `ID` ='" + sourceRmStockRecId + "' ";
                connection.execute(sql);

                // Each transfer writes one movement row linking the source (SSID) and destination
                // (DSID) stock records, with the quantity, two NOW() timestamps and the acting
                // user.
                sql = "INSERT INTO `stocktransfer_rawm` (`ID` ,`SSID` ,`DSID` ,`Qty` ,`DateTime` ,`DateTime_` ,`UserID`)"
                        + "VALUES (NULL , '" + sourceRmStockRecId + "', '" + destinationStockItemID + "', '" + quantityToTransfer + "', NOW( ) ,NOW( ) , '" + userSession.getUid() + "'   )   ";
                connection.execute(sql);

                // A false return routes the connection's error to handleError.
                if (!connection.commitOrRollback()) {
                    handleError(connection.getError());
                }
                // The plain-text message is stored and logged; the buffer is then overwritten with
                // the HTML version with <br/> breaks and a closing Successfully, which is what
                // remains in the session buffer.
                String msg = "Transfered: " + quantityToTransfer + " Units of :" + result.getString("RawMaterial") + " From Raw Material Stock Record:" + sourceRmStockRecId + " in  " + userSession.getWarehouseLabel() + ": " + result.getString("WareHouse") + " in " + userSession.getOfficeLocationLabel() + ":" + result.getString("OfficeLocation") + " To Raw Material Stock Record: " + destinationStockItemID + " in  " + userSession.getWarehouseLabel() + " ID:" + destinationWarehouseId + " " + destinationWarehouse + " in " + userSession.getOfficeLocationLabel() + " " + destinationWarehouseLocation;
                userSession.setHtmlBuffer(msg);

                logActivity(request, userSession, connection, msg);

                userSession.setHtmlBuffer("Transfered: " + quantityToTransfer + " Units of :" + result.getString("RawMaterial") + " <br/>From Raw Material Stock Record:" + sourceRmStockRecId + " in  " + userSession.getWarehouseLabel() + ": " + result.getString("WareHouse") + " in  " + userSession.getOfficeLocationLabel() + ":" + result.getString("OfficeLocation") + " <br/>To Raw Material Stock Record: " + destinationStockItemID + " in  " + userSession.getWarehouseLabel() + " ID:" + destinationWarehouseId + " " + destinationWarehouse + "<br/> in  " + userSession.getOfficeLocationLabel() + " " + destinationWarehouseLocation + " Successfully");
                result.close();
            } catch (Exception e) {
                // result is still null if validation fails before the first query, hence the
                // guard.
                if (result != null) {
                    result.close();
                }
                // Messages from throwError and database exceptions end up here: the message goes
                // to the CSS buffer and the last built SQL goes to reportError.
                userSession.setCssBuffer(e.getMessage());
                reportError(userSession, sql);
            }
            writeAccountFilter(out, userSession, connection, null);
        }
        prepareFormPage(request, response);
        // If ID is blank, the posted SUID is used, so after a save the form can show the same
        // source record again.
        String sourceStockId = getHtmlParamRaw(request, "ID");
        if (isBlank(sourceStockId)) {
            sourceStockId = getSqlParam(request, "SUID");
        }
        Map<String, String> filter = new HashMap<>();
        filter.put("StockID", sourceStockId);
        // The form applies the same privilege 130 location rule as the save branch, here through
        // checkAccess.
        if (!checkAccess(request, response, userSession, connection, "130", false)) {//if can only view in current user location
            filter.put("LocationID", userSession.getLocationId() + "");
        }
        QueryResult result = connection.executeQuery("SELECT " + SqlBuilder.stockRawMaterialQuery(filter));
        result.next();
        writeMenu(request, response, userSession, connection);
        writeText(out, "  <h1  class=\"redcolor underline\">Raw Material <span class=\"hideonprint\">Stock:::</span>WareHouse Raw Material Stock Transfer</h1>\n");
        writeTitle(request, response, userSession);
        writeSideBar(request, response, userSession);
        int showCostPrice = 0;
        // Cost price and its currency are shown only with privilege 243; the transfer still copies
        // cost data whatever this flag is.
        if (checkAccess(request, response, userSession, connection, "243", false)) {
            showCostPrice = 1;
        }

        writeText(out, "<form method=\"post\"  style=\"text-align:right\" responseMode=\"2\" id=\"" + scriptName + "stockitransferform\"  >\n");
        writeHiddenFields(request, response);
        writeText(out," <label>  Source Raw Material Stock ID:<input type=\"text\" readonly=\"readonly\" name=\"SUID\" value=\""+result.getString("ID")+"\"  />             </label>\n");
        writeText(out," <label>  Supplier:<input type=\"text\" readonly=\"readonly\"  value=\""+result.getString("Supplier")+"\"  />             </label>\n");
        writeText(out," <label> RawMaterial:<input type=\"text\" readonly=\"readonly\"  value=\""+result.getString("RawMaterial")+"\"  />             </label>\n");
        writeText(out," <label>  UnitsInStock:<input type=\"text\" readonly=\"readonly\"  value=\""+formatNumberWithDigits(result.getString("UnitsInStock"), 2)+"\"  />             </label>\n");
        if(showCostPrice == 1){
        writeText(out," <label>  UnitCostPrice:<input type=\"text\" readonly=\"readonly\"  value=\""+userSession.getCurrencyEntity(result.getInt("Currency"))+" "+formatNumberWithDigits(result.getString("UnitCostPrice"), 2)+"\"  />             </label>\n");
        }
        writeText(out," <label>  "+userSession.getWarehouseLabel()+":<input type=\"text\" readonly=\"readonly\"  value=\""+result.getString("WareHouse")+"\"  />             </label>\n");
        writeText(out," <label>  "+userSession.getOfficeLocationLabel()+":<input type=\"text\" readonly=\"readonly\"  value=\""+result.getString("OfficeLocation")+"\"  />             </label>\n");

// The destination field is read-only in the browser and carries the picker popup attributes; its
// name WareHouseID and the Qty field below are what the save branch validates.
writeText(out,"               <hr class=\"clear\" width=\"100%\" />\n" +
"  <label>Destination "+userSession.getWarehouseLabel()+"ID:\n"+
"               <input name=\"WareHouseID\" type=\"text\"  class=\"valid PopupControl\" popupclass=\"warehousepicker2\" setaltdata=\"1\" altdata=\"#"+scriptName+"warehouseinfo\"  errmsg=\"Select The "+userSession.getWarehouseLabel()+" WareHouse\\'s ID by clicking on the select button\" id=\""+scriptName+"WareHouseID\"  readonly=\"readonly\" /><input class=\"hide\" name=\"\" type=\"button\" value=\"Select\" class=\"Button\" title=\"Click to select a Registered  "+userSession.getWarehouseLabel()+"\" onclick=\"showpopup(this,'warehousepop'); \" /><br/>\n" +
"               \n"+
"               <span id=\""+scriptName+"warehouseinfo\"></span>\n" +
"              \n"+
"               </label>\n" +
"\n" +
"              \n" +
"               <hr class=\"clear\" width=\"100%\" />\n");
writeText(out,"              <label>Qty To Transfer: \n"+
"              <input name=\"Qty\"  id=\""+scriptName+"Qty\" type=\"text\" class=\"valid numeric\" errmsg=\"Enter the Qty to be transferd\" value=\"\"  />\n"+
"                <div class=\"center\"  >\n"+
"                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n"+
"                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"+
"                </div>\n"+
"            </form>\n");

        // The source record is closed only after every form field has been written from it.
        result.close();
        writeFooterIfBhtml(request, response, userSession, connection);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page RawM_StockTransfer";
    }

}
