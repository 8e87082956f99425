/*
 * Moves a quantity of one stock record out of normal stock into a bin table, and serves the form
 * that starts that move. A post with the save flag is checked first. The source row is then read
 * through SqlBuilder.buildStockSelect, narrowed to the user's location when privilege "102" is
 * missing. In one transaction the row is locked, rechecked and reduced, and a stocks_bin row is
 * written with the row's cost, currency and rate. The save path does not return, so the same stock
 * lookup then feeds a read-only HTML form.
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
 * Three URL patterns are mapped, so requests for the .jsp and .php names reach this same servlet.
 */
@WebServlet(name = "StockTransferBin", urlPatterns = {"/StockTransferBin", "/StockTransferBin.jsp",
        "/StockTransferBin.php"})
public class StockTransferBinServlet extends BaseServlet {

    // Nothing in the save branch returns, so after WriteResponse control falls through to the
    // form-rendering section below.
    @Override
    @SneakyThrows
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConnection, UserSession userSession) {

        // stsql is reassigned before each statement, so the catch block logs whichever SQL text
        // was built last when a failure occurred; stidprefix is prepended to the form's element
        // id.
        String stsql = "", stidprefix = GetIdPrefix(request);
        PrintWriter out = response.getWriter();

        LoadRequestParams(request, response);
        PrintHtmlPageTop(request, response, userSession, dbConnection);
        // The result is discarded; with the last argument true the call acts as a gate, while the
        // later calls pass false and branch on the returned boolean.
        HasPrivilege(request, response, userSession, dbConnection, "199", true);

        if (isTrue(GetRawParam(request, "save"))) {
            try {
                XSSFilter(request, response);
                String SUID = GetParam(request, "SUID");
                String Remarks = GetParam(request, "Remarks");
                String IsAsset = GetParam(request, "IsAsset");
                // Qty is a double, so fractional quantities pass; the check below rejects zero and
                // negatives.
                double Qty = GetDoubleParam(request, "Qty");

                //Required Values.....................................................................
                if (IsEmpty(SUID)) {
                    Abort("Stock Record Not Found");
                }

                if (IsEmpty(Remarks)) {
                    Abort("Remarks not provided");
                }
                if (Qty <= 0) {
                    Abort("Quantity to be transferred not provided");
                }
                // SUID is later concatenated unquoted into the FOR UPDATE and UPDATE statements,
                // so only digits are accepted; " 12 " passes after trimming while "12a" aborts.
                if (!isNumericId(SUID)) {
                    Abort("Stock Record Not Found");
                }


                //Ge the source stock records...................................................
                Map stockidfilter = new HashMap();
                if (IsNotEmpty(SUID)) {
                    stockidfilter.put("StockID", SUID);
                }
                // Users without privilege "102" also get their own location added to the filter
                // handed to buildStockSelect.
                if (!HasPrivilege(request, response, userSession, dbConnection, "102", false)) {
                    stockidfilter.put("LocationID", "" + userSession.getLocationId());
                }
                stsql = "SELECT " + (SqlBuilder.buildStockSelect(stockidfilter));
                QueryResult sourceStockRS = (dbConnection.query(stsql));
                // The return of next() is ignored; the empty-ID test below is what stands for "no
                // matching row".
                sourceStockRS.next();
                if (IsEmpty(sourceStockRS.getString("ID"))) {
                    Abort("The Specified Stock Record Not Found");
                }

                //Abort if the specified stock is not available for transfer .................................................................................
                if (sourceStockRS.getDouble("UnitsInStock") - Qty < 0) {
                    Abort("The Specified Stock does not have up to the specified Quantity:" + Qty + " for transfer. It has: " + sourceStockRS.getString("UnitsInStock") + " Units");
                }



                // The lock, the decrement and the bin insert below all share this one transaction,
                // ended by commitOrRollback.
                dbConnection.begin();

                //lock the source stock row and confirm the quantity is still available......................................................
                QueryResult lockedStockRS = dbConnection.query("SELECT `UnitsInStock` FROM `stocks` WHERE `ID` =" + (SUID) + " FOR UPDATE");
                lockedStockRS.next();
                if (lockedStockRS.getDouble("UnitsInStock") - Qty < 0) {
                    // The transaction is ended before Abort so the row lock is released; nothing
                    // has been written yet at this point.
                    dbConnection.commitOrRollback();
                    Abort("The Specified Stock does not have up to the specified Quantity:" + Qty + " for transfer. It has: " + lockedStockRS.getString("UnitsInStock") + " Units");
                }

                //now reduce the quentity in the sourcestock record.............................................................................................................
                stsql = "UPDATE `stocks` SET "
                        + "`UnitsInStock` = `UnitsInStock`-" + Qty + " "
                        + " WHERE `ID` =" + (SUID) + " ";
                // The decrement is relative to the stored value rather than writing a figure
                // computed in Java, so it applies to the locked current quantity.
                dbConnection.execute(stsql);

                //ok, now perect, so enter the bin record...................................................................
                stsql = "INSERT INTO `stocks_bin` "
                        + "set `ID` =seq_next_val('stocks_bin'),"
                        + "`StockID`= '" + SUID + "'"
                        + ",`DateTime`=NOW( ) "
                        + ",`DateTime_`=NOW( ) "
                        + ",`Qty`= '" + Qty + "'"
                        + ",`UnitCostPrice`='" + sourceStockRS.getString("UnitCostPrice") + "'"
                        + ",`Currency`='" + sourceStockRS.getInt("Currency") + "'"
                        + ", `ToGCRate` ='" + sourceStockRS.getString("ToGCRate") + "'"
                        + ",`IsAsset` ='" + escapeSqlString(IsAsset) + "'"
                        + ",`Remarks`= '" + escapeSqlString(Remarks) + "'"
                        + ",`UserID`='" + userSession.getUserId() + "'";
                // Cost, currency and rate come from the row read before the lock, so the bin row
                // records the pricing seen at lookup time; IsAsset is the form's radio value, 1 or
                // 0, escaped like Remarks.
                dbConnection.execute(stsql);
                //end transaction..............................................................................
                if (!dbConnection.commitOrRollback()) {
                    // A false result from commitOrRollback means the work was not committed; fail
                    // is handed the database's error text.
                    fail(dbConnection.getError());
                }
                //post a notification for the action done..............

                String notice = "Transferred: " + Qty + " Units of :" + sourceStockRS.getString("Product") + " from Stock Record:" + SUID + " To Bin";
                // The same notice text, built from the lookup's Product value, feeds the action
                // log, the notification and the user's message.
                LogAction(request, userSession, dbConnection, notice);
                PostNotification(userSession, dbConnection, 14, notice);
                userSession.setMessage(notice);
            } catch (Exception ex) {
                // Failures thrown anywhere in the save path land here: the exception text becomes
                // the session error and the last SQL text is logged.
                userSession.setErrorMessage(ex.getMessage());
                LogError(userSession, stsql);
            }
             
            // Reached after both the success and the failure outcome, so the session message or
            // error set above is written out.
            WriteResponse(out, userSession, dbConnection,null);
        }


        /**
         * **********Start Form Page............................................................
         */
        String ID = GetQueryParam(request, "ID"), stsql2 = "";
        // Falls back to the posted SUID, so after a save the form reloads the same stock record.
        if (IsEmpty(ID)) {
            ID = GetParam(request, "SUID");
        }
        //get the record to edit .........................................................
        Map filterParams = new HashMap();
        if (IsNotEmpty(ID)) {
            filterParams.put("StockID", ID);
        }
        // Applies the same location restriction as the save path before showing the record.
        if (!HasPrivilege(request, response, userSession, dbConnection, "102", false)) {
            filterParams.put("LocationID", "" + userSession.getLocationId());
        }
        stsql2 = "SELECT " + (SqlBuilder.buildStockSelect(filterParams));
        QueryResult stockRS = (dbConnection.query(stsql2));
        stockRS.next();

        ResetSessionMessage(request, response, userSession, dbConnection);
        Write(out, "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span>Transfer Stock to " + userSession.getWarehouseLabel() + "  Bin</h1>\n");
        //display the search box to allow for a new search
        PrintSearchBox(request, response, userSession);
        //load the ware houses in the location
        LoadWarehouses(request, response, userSession);
        boolean showTotals = false;
        // Cost price is shown only to users with privilege "243"; selling price is shown to
        // everyone.
        if (HasPrivilege(request, response, userSession, dbConnection, "243", false)) {
            showTotals = true;
        }
        // The named fields below, SUID, Qty, IsAsset and Remarks, match the names the save path
        // reads.
        Write(out, "<form method=\"post\"  style=\"text-align:right\" responseMode=\"2\" id=\"" + stidprefix + "stockitransferform\"  >\n"
                + "<p class=\"username center\">NOTE: " + userSession.getWarehouseLabel() + " Bin stores Stock that are either Damaged, Spoilt, Un-sellable, to be Repaired, to be returned to Factory/Manufacturer, to be Recycled  etc.</p>");

        //Pass the user access levels
        PrintAccessLevels(request, response);

        // SUID is the only named field among the read-only displays, so it alone carries the stock
        // ID back on submit.
        Write(out, (" <label>  Stock ID:<input type=\"text\" readonly=\"readonly\" name=\"SUID\" value=\"" + stockRS.getString("ID") + "\"  />             </label>\n"));
        Write(out, (" <label>  Supplier:<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(stockRS.getString("Supplier")) + "\"  />             </label>\n"));
        Write(out, (" <label> Product:<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(stockRS.getString("Product")) + "\"  />             </label>\n"));
        Write(out, (" <label>  Units In Stock:<input type=\"text\" readonly=\"readonly\"  value=\"" + formatNumber(stockRS.getString("UnitsInStock"), 2) + "\"  />             </label>\n"));
        if (showTotals == true) {
            Write(out, (" <label>  Unit Cost Price:<input type=\"text\" readonly=\"readonly\"  value=\"" + (userSession.getCurrencySymbol(stockRS.getInt("Currency"))) + formatNumber(stockRS.getString("UnitCostPrice"), 2) + "\"  />             </label>\n"));
        }
        Write(out, (" <label>  Selling Price:<input type=\"text\" readonly=\"readonly\"  value=\"" + (userSession.getCurrencySymbol(stockRS.getInt("Currency"))) + formatNumber(stockRS.getString("SellingPrice"), 2) + "\"  />             </label>\n"));
        Write(out, (" <label>  " + userSession.getWarehouseLabel() + ":<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(stockRS.getString("WareHouse")) + "\"  />             </label>\n"));
        Write(out, (" <label>  " + userSession.getLocationLabel() + ":<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeStoredText(stockRS.getString("OfficeLocation")) + "\"  />             </label>\n"));
        // IsAsset defaults to 1 (asset); choosing 0 marks the stock as a liability, and the value
        // goes unchanged into stocks_bin.IsAsset.
        Write(out, "               <hr class=\"clear\" width=\"100%\" />\n"
                + "              <label>Qty To Transfer: \n"
                + "              <input name=\"Qty\"   type=\"text\" class=\"valid numeric\" errmsg=\"Enter the Quantity to be transfered\" value=\"\"  />\n"
                + "              </label>"
                + "              <p>*Stock Value: \n"
                + "              <input name=\"IsAsset\"   type=\"radio\" value=\"1\" checked />Is Asset(Can still be sold later)\n"
                + "              <br/>\n"
                + "              <input name=\"IsAsset\"   type=\"radio\"  value=\"0\"  />Is Liability(Totally Damaged)\n"
                + "              </p>"
                + "              <label>Remarks:<textarea  class=\"valid\" errmsg=\"\" name=\"Remarks\"></textarea></label>"
                + "                <div class=\"center\"  >\n"
                + "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n"
                + "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "                </div>\n"
                + "            </form>\n");


        PrintHtmlPageBottom(request, response, userSession, dbConnection);

    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page StockTransferBin";
    }//end servlet info 

    // Accepts only one or more ASCII digits after trimming; null, "", "-3", "1.5" and "12 OR 1"
    // all fail, while " 42 " passes.
    private static boolean isNumericId(String value) {
        return value != null && value.trim().matches("\\d+");
    }

    // Backslashes are doubled before quotes are escaped, because the other order would double the
    // backslash just added for each quote; e.g. it's\ becomes it\'s\\. Null returns null, which
    // string concatenation turns into the text null.
    private static String escapeSqlString(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    
}
