/*
 * Handles one stock-intake page in two modes: a save request that records a batch of received or
 * produced goods, and a plain request that renders the entry form. On save, it validates the
 * header fields and runs optional supplier and warehouse checks. It then inserts one batch row
 * and, for each item, an intake row, a product price update and a stock row insert or update. For
 * non-production batches it forwards to the supplier journal and expense pages. Those pages share
 * this request's database connection and read their inputs from request attributes, and the
 * transaction is committed only after all of them report success. Either way the save answers with
 * an XML reply.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The same servlet answers on all three URL patterns, so the form's script may post to any of
 * them.
 */
@WebServlet(name = "StockIntakeReg", urlPatterns = {"/StockIntakeReg", "/StockIntakeReg.jsp", "/StockIntakeReg.php"})
public class StockIntakeRegServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConnection, UserSession session) {
        QueryResult queryResult;
      
        String scriptName = "";
        // Used as a prefix on every element id and script function name the form writes, and
        // passed to the loaded script as scriptname, so both sides must agree on it.
        String scriptParams = idPrefix(request);
        PrintWriter out = response.getWriter();
        writeHeader(request, response);
        checkSession(request, response, session, dbConnection);
        // Users lacking privilege "90" get a second check for "91", and only that second call
        // passes true as its last argument.
        if (!checkPrivilege(request, response, session, dbConnection, "90", false)) {
            checkPrivilege(request, response, session, dbConnection, "91", true);
        }
        if (isTrue(getParam(request, "save"))) {
            StringBuilder reply = new StringBuilder();
            try {
                // Every exception from here on, whether thrown directly or through fail(), ends in
                // the catch below and becomes a Status="0" reply carrying the message.
                validateCsrf(request, response);

                int isProduction = getInt(request, "isProduction");
                String supplierId = getString(request, "SupplierID");
                String warehouseId = getString(request, "WareHouseID");
                String datePurchased = getString(request, "DatePurchased");
                int currency = getInt(request, "Currency");
                // Currency is tested with isMissing and throws directly, while the remaining
                // required fields below go through fail(); both paths reach the same catch.
                if (isMissing(currency)) {
                    throw new Exception("Transaction Currency  not provided");
                }
                double amountCredited, amountPaid;
                amountCredited = getDouble(request, "SupplierAmount");
                amountPaid = getDouble(request, "SupplierPurchase");
                String aNotes = getString(request, "ANotes");
                double rate = getDouble(request, "ToGCRate");
                String batchRefNo = getString(request, "BatchRefNo");
                if (isBlank(batchRefNo)) {
                    // When no reference is typed, one is built from today's date, a slice of
                    // now()'s text taken with bounds 6 and 10, and the user id. It still goes
                    // through the uniqueness check below.
                    batchRefNo = formatToday("yyyyMMdd/") + substringRange(now() + "", 6, 10) + "/" + session.getUserId();
                }
                if (isMissing(rate)) {
                    fail("Conversion rate from Transaction's Currency to " + session.getBaseCurrency() + " Currency  not provided");
                }
                if (isBlank(supplierId)) {
                    fail(" Supplier not Selected");
                }
                if (isBlank(datePurchased)) {
                    fail("DatePurchased not provided");
                }
                if (isBlank(warehouseId)) {
                    fail("WareHouse not Selected");
                }

                double totalProducedAmount = 0;
                String writeExpense = getString(request, "WriteExpense1");
                // An unticked checkbox sends nothing, so the flag defaults to "0" and the expense
                // write further down is skipped.
                if (isBlank(writeExpense)) {
                    writeExpense = "0";
                }
                double invoiceAmount = 0, subAmount, tax;
               
                double qty ;
                double unitSellPrice, unitCostPrice ;
                String notes = "";
                int stockID = 0;
                String participantsLink = null;
                int batchID;
                String products = null;
                 int  stockIntakeID = 0,productsCount=0;
                String productID = "";
                String productName = "";
                // Users without privilege "90" may only receive stock into a warehouse whose
                // LocationID equals the session's location.
                if (!session.hasPrivilege("90")) {
                    queryResult = dbConnection.executeQuery("select `LocationID` from `warehouses` where `ID`=" + quoteSql(warehouseId));
                    queryResult.next();
                    if (queryResult.getInt("LocationID") != session.getLocationId()) {
                        fail("Selected " + session.getWarehouseLabel() + " is not in your " + session.getBaseCurrency() + "");
                    }
                    queryResult.close();
                }

                // The credit limit is enforced only for purchases (isProduction 0) and only when
                // the EnforceSupplierCreditLimitation setting is 1.
                if (isProduction == 0 && session.getSettingInt("EnforceSupplierCreditLimitation") == 1) {
                    queryResult = dbConnection.executeQuery(" select `ID`,`CurrentBal`,`CreditLimit` from `suppliers`  where  `ID`=" + quoteSql(supplierId));
                    if (dbConnection.countRows(queryResult) < 1) {
                        queryResult.close();
                        fail("" + session.getSupplierLabel() + " Account Not Found for ID:" + supplierId);
                    }
                    queryResult.next();
                    double creditLimit = queryResult.getDouble("CreditLimit");
                    double currentBal = queryResult.getDouble("CurrentBal");
                    queryResult.close();
                    // The projected balance is SupplierPurchase minus SupplierAmount plus the
                    // stored balance. For example, 500 - 200 + 1000 = 1300, which exceeds a limit
                    // of 1200 and rejects the save before anything is written.
                    if (amountPaid - amountCredited + currentBal
                            > creditLimit) {
                        throw new Exception("This transaction will exceed the " + session.getSupplierLabel() + " credit limit of:" + session.getCurrencySymbol() + "" + formatNumber(creditLimit, 2) + " so cannot be proccessed");
                    }
                }
                // The reference must be new across all earlier batches. The check runs before
                // begin(), so a reused reference fails without opening a transaction.
                queryResult = dbConnection.executeQuery("select `ID_` from `stockintakes_b` where `BatchRefNo`=" + quoteSql(batchRefNo));
                boolean batchUsed = queryResult.next();
                queryResult.close();
                if (batchUsed) {
                    throw new Exception("Batch/Reference/Invoice No: " + batchRefNo + " has been used before for Stock Intake, and cannot be reused again");
                }
                // Everything written from here until commitOrRollback belongs to one transaction,
                // including the writes done by the forwarded journal and expense pages.
                dbConnection.begin();
                dbConnection.executeUpdate("INSERT INTO `stockintakes_b` (`ID_` ,`BatchRefNo`,`isProduction`,`SupplierID` ,`WareHouseID` ,`DatePurchased` ,`Currency` ,`UserID` ,`ANotes` ,`DateRegistered` ,`DateRegistered_` ,`ToGCRate` )"
                        + "VALUES (seq_next_val('stockintakes_b') ," + quoteSql(batchRefNo) + ","
                        + " '" + isProduction + "', "
                        + " " + quoteSql(supplierId) + ", "
                        + "" + quoteSql(warehouseId) + ", "
                        + "" + quoteSql(datePurchased) + ", "
                        + "'" + currency + "', "
                        + "" + session.getUserId() + ", "
                        + "" + (aNotes.isEmpty() ? "NULL," : quoteSql(aNotes) + ", ")
                        + "NOW( ) , "
                        + "NOW( ) , "
                        + "'" + rate + "' "
                        + ")");
                // The batch id comes from the sequence used in the insert's seq_next_val call.
                // Each item row links to the batch through it.
                batchID = dbConnection.getLastSequenceValue();
                products = null;
                int productionrowcount = 0;

                getString(request, "Items");
                String itemsData=getRawParam(request, "ItemsData");
                // ItemsData is read raw, decoded, then split on newlines. The loop consumes rows
                // in groups of five, so a row count that is not a multiple of five makes rows[i +
                // k] overrun the array, and the exception becomes an error reply.
                String[] rows = split("\n", decode(itemsData));
                int rowslength = length(rows);
                
                // each item takes five lines: product id, qty, unit cost price, unit selling price, notes
                for (int i = 0; i < rowslength; i += 5) {
                  productID = clean(rows[i]);
                  qty = toDouble(clean(rows[i + 1]));
                  unitCostPrice = toDouble(clean(rows[i + 2]));
                  unitSellPrice = toDouble(clean(rows[i + 3]));
                  notes=removeTrailingChar(clean(rows[i+4]),'_');
                    // Only an exact zero quantity is rejected; any other value, including a
                    // negative one, is accepted.
                    if (qty == 0) {
                        fail(" Qty Purchased  provided for ProductID: " + productID);
                    }
                    // The running total stays in the transaction currency, without the rate
                    // applied. For example, 3 units at 4.50 add 13.50, and this total feeds the
                    // credit journal amount.
                    totalProducedAmount += qty * unitCostPrice;
                    // Reset per item, because the inner catch treats a non-zero stockID as a
                    // failure after the stock row was found and rethrows it.
                    stockID=0;
                    dbConnection.executeUpdate("INSERT INTO `stockintakes` (`ID` ,`BatchID`,`ProductID` ,`StockID` ,`Notes`,`Qty` ,`UnitCostPrice` ,`SellingPrice` )"
                            + "VALUES (seq_next_val('stockintakes') ,'" + batchID + "',"
                            + "" + quoteSql(productID) + ", "
                            + "" + stockID + ", "
                            + "" + quoteSql(notes) + ","
                            + "" + qty + ", "
                            + "" + unitCostPrice + ", "
                            + "" + unitSellPrice + " "
                            + ")");
                    // Must be taken before the stock write, which stores it as LastSID.
                    stockIntakeID = dbConnection.getLastSequenceValue();
                    productsCount++;
                    // Product prices are stored converted with the batch rate, for example a
                    // selling price of 10 at rate 2.5 becomes 25. The stock row below keeps the
                    // unconverted prices together with the currency and rate.
                    dbConnection.executeUpdate("update `products` set `Price`='" + (unitSellPrice * rate) + "' "
                            + ",`CPrice`='" + (unitCostPrice * rate) + "' "
                            + "where `ID`=" + quoteSql(productID) + "");
                    queryResult=dbConnection.executeQuery("select `ID` from `stocks` where `PID`=" + quoteSql(productID) + " and `WID`=" + quoteSql(warehouseId) + "");
                   // The found branch updates the existing stock row. A blank ID triggers
                   // fail(""), and any exception while reading the row lands in the catch, which
                   // inserts a new row when stockID is still 0.
                   try{
                       queryResult.next();
                       if (isBlank(queryResult.getString("ID"))) {
                            fail("");
                        } else {
                            stockID = queryResult.getInt("ID");
                            // Quantity is added to the current UnitsInStock. Cost, selling price,
                            // currency, rate, last intake, date and supplier are overwritten with
                            // this intake's values.
                            dbConnection.executeUpdate("UPDATE `stocks` SET "
                                    + "`UnitsInStock` = `UnitsInStock`+" + qty + ","
                                    + "`UnitCostPrice` = " + unitCostPrice + ","
                                    + "`SellingPrice` = " + unitSellPrice + ","
                                    + "`Currency` = '" + currency + "',"
                                    + "`ToGCRate` = " + rate + ","
                                    + "`LastSID` = " + stockIntakeID + "," + "`LastStockDate` = " + quoteSql(datePurchased) + ","
                                    + "`SupplierID` = " + quoteSql(supplierId) + " "
                                    + " WHERE `ID` =" + stockID + " ");
                        }
                    }catch(Exception e){
                             // A non-zero stockID means the row was found and the update itself
                             // failed, so the error is passed on instead of inserting a duplicate
                             // stock row.
                             if (stockID != 0) {
                                 throw e;
                             }
                             // no stock row yet for this product in this warehouse
                             dbConnection.executeUpdate("INSERT INTO `stocks` "
                                    + "( `ID` , `PID` , `WID` , `UnitsInStock` , `UnitCostPrice` , `SellingPrice` , `Currency` , "
                                    + "`ToGCRate` , `LastSID` , `LastStockDate` , `SupplierID` ) "
                                    + "VALUES ( "
                                    + "NULL , "
                                    + "" + quoteSql(productID) + ", "
                                    + "" + quoteSql(warehouseId) + ", "
                                    + "" + qty + ", "
                                    + "" + unitCostPrice + ", "
                                    + "" + unitSellPrice + ", "
                                    + "'" + currency + "', "
                                    + "" + rate + ", "
                                    + "" + stockIntakeID + ", "
                                    + "" + quoteSql(datePurchased) + ", "
                                    + "" + quoteSql(supplierId) + " "
                                    + " )");
                            // The stocks insert passes NULL for ID, so its id is read with
                            // getLastInsertId rather than from the sequence as for the other two
                            // tables.
                            stockID = dbConnection.getLastInsertId();
                        }
                    dbConnection.executeUpdate("UPDATE `stockintakes` SET `StockID` = " + stockID + " WHERE `ID` =" + stockIntakeID + " LIMIT 1 ");
                    // Collects the intake ids as a comma list, for example "17,18". The list is
                    // used in the production participants link after commit.
                    if (products == null) {
                        products = stockIntakeID + "";
                    } else {
                        products += "," + stockIntakeID;
                    }
                    queryResult.close();
                }
                // With exactly one item, the product name and that item's notes are appended to
                // every remark, audit and log text below. With more items productName stays empty.
                if (productsCount == 1) {
                    queryResult=dbConnection.executeQuery("select `Name` from `products` where `ID`=" + quoteSql(productID));
                    queryResult.next();
                    productName = ", " + queryResult.getString("Name")+" "+ notes;
                    queryResult.close();
                }
                // Both values are truncated to int before comparing. For example, 99.9 paid
                // against a total of 100.2 compares 99 < 100 and fails, after the item rows were
                // already written in the open transaction.
                if ((int) amountPaid < (int) totalProducedAmount && session.getSettingInt("EnforceSupplierCreditLimitation") == 1) {
                    fail("Invalid Calculation on client side: " + ((int) amountPaid) + " instead of: " + ((int) totalProducedAmount));
                }
                 dbConnection.executeUpdate("UPDATE `suppliers` SET `LastTransDate` = CURDATE( ) WHERE `ID` =" + quoteSql(supplierId) + " LIMIT 1 ");
                // Production batches write no journals or expenses, only the stock rows.
                if (isProduction == 0) {
                    if (totalProducedAmount > 0) {
                        // Each forward reads its inputs from request attributes, and attributes
                        // set for an earlier forward remain on the request for later ones.
                        // TransactionCommit false is passed to each called page, and it is set
                        // true only just before this servlet's own commitOrRollback.
                        request.setAttribute("ignoreprivilgeasitscalledfrommodule", true);
                        request.setAttribute("Amount", totalProducedAmount);
                        request.setAttribute("Remarks", "Goods Purchased in Association with Stock Intake Batch/Ref-No:" + batchRefNo + productName);
                        request.setAttribute("Type", "1");
                        request.setAttribute("Date", datePurchased);
                        request.setAttribute("TransactionCommit", false);
                        logStep(session,"calling Credit journal");
                        forward(request,new ResponseWrapper(response), dbConnection, "/Supp_JournalWriteexec.jsp");
                        // The called page must leave a Boolean TransactionSuccess attribute. If it
                        // is absent, the unboxing throws and the outer catch turns that into an
                        // error reply.
                        boolean transactionSuccess = (Boolean) request.getAttribute("TransactionSuccess");
                        if (!transactionSuccess) {
                            fail("Transfered Execution For Credit Journal Failed");
                        }
                        logStep(session,"Transaction Status:" + transactionSuccess);
                    }
                    // A debit journal is written only for a positive SupplierAmount, with Type "0"
                    // against the credit journal's "1".
                    if (amountCredited > 0) {
                        logStep(session,"calling Debit journal");
                        request.setAttribute("Amount", amountCredited);
                        request.setAttribute("Remarks", "Money Paid in Association with Stock Intake Batch/Ref-No:" + batchRefNo + productName);
                        request.setAttribute("Type", "0");
                        request.setAttribute("PatchSeconds", "true");
                        request.setAttribute("Date", datePurchased);
                        request.setAttribute("TransactionCommit", false);
                        forward(request,new ResponseWrapper(response), dbConnection, "/Supp_JournalWriteexec.jsp");
                        boolean transactionSuccess = (Boolean) request.getAttribute("TransactionSuccess");
                        if (!transactionSuccess) {
                            fail("Transfered Execution For Debit Journal Failed");
                        }
                        logStep(session,"Transaction Status:" + transactionSuccess);
                    }
                    logStep(session,"calling Expense Write");
                    // The expense is registered only when the checkbox sent "1" and the amount is
                    // positive. It reuses the same amount as the debit journal.
                    if (amountCredited > 0 && writeExpense.equals("1")) {
                        request.setAttribute("Amount", amountCredited);
                        request.setAttribute("Beneficiary", session.getSupplierLabel() + " " + supplierId + "");
                        request.setAttribute("Purpose", "Expense Associated with Stock Intake Batch/Ref:" + batchRefNo + productName);
                        request.setAttribute("DateTime", datePurchased);
                        request.setAttribute("TransactionCommit", false);
                        forward(request,new ResponseWrapper(response), dbConnection,"/Fin_ExpensesRegexec.jsp");
                        boolean transactionSuccess = (Boolean) request.getAttribute("TransactionSuccess");
                        if (!transactionSuccess) {
                            fail("Transfered Execution For Expense Registration Failed");
                        }
                        logStep(session,"Transaction Status:" + transactionSuccess);
                    }
                }
                request.setAttribute("TransactionCommit", true);
                logStep(session,"Commiting the Transaction");
                // A false return turns the connection's last error message into the reply's error.
                if (!dbConnection.commitOrRollback()) {
                    fail(dbConnection.getLastError());
                }
                audit(request, session, dbConnection,
                        "Registered Stock Intake with Batch/Ref-No:" + batchRefNo + productName);
                logAction(session, dbConnection, 10, "Registered Stock Intake with Batch/Ref-No:" + batchRefNo + productName);
                String extraDisplayString = "";
                // The link passes the comma list of intake ids as SIIDS. It is shown only for
                // production batches and only to users holding privilege "238".
                if ((isProduction == 1) && session.hasPrivilege("238")) {
                    extraDisplayString += "<br/><a " + (!session.sdiInterface?"onclick='return aclick2(this)'":"") + " href='ProdParticipants_Reg.jsp?SIIDS=" + products + "' title='Register production participants for :" + escapeStoredText(batchRefNo) + "'>You may register the production participants</a>";
                }
                // The success reply carries status, time, user, the reference used (possibly
                // generated), the batch id, and an escaped message with the optional link.
                reply.append("<reply ");
                reply.append("Status=\"1\" ");
                reply.append("LastUpdate=\"" + now() + "\" ");
                reply.append("UserID=\"" + session.getUserId() + "\" ");
                reply.append("InvoiceID=\"" + batchRefNo + "\" ");
                reply.append("BatchID=\"" + batchID + "\" ");
                reply.append("StaffName=\"" + escapeXml(session.getFullName()) + "\" ");
                reply.append("Msg=\"" + escapeXml(extraDisplayString) + "\" ");
                reply.append(" >");
                String lastUpdate = getParam(request, "LastUpdate");
                queryResult = dbConnection.executeQuery("SELECT `ID`,`LastTransDate`,`CurrentBal`,`CreditLimit` FROM `suppliers` where  `LastUpdate`>=" + (lastUpdate.isEmpty() ? "CURRENT_TIMESTAMP" : "FROM_UNIXTIME(" + quoteSql(lastUpdate) + ")"));
                while (queryResult.next()) {
                    reply.append("<USU "
                            + "I=\"" + queryResult.getString("ID") + "\" "
                            + "LD=\"" + queryResult.getString("LastTransDate") + "\" "
                            + "CB=\"" + session.getCurrencySymbol() + " " + formatNumber(queryResult.getString("CurrentBal"), 2) + "\" "
                            + "CL=\"" + session.getCurrencySymbol() + " " + formatNumber(queryResult.getString("CreditLimit"), 2) + "\" "
                            + "IDC=\"" + (queryResult.getDouble("CurrentBal") < 0 ? "red" : "green") + "\"" + "/>");
                }
                queryResult.close();
                reply.append(" </reply>");
            } catch (Exception e) {
                reply.append("<reply ");
                reply.append("Status=\"0\" ");
                // String.valueOf keeps a null exception message from failing here; it is sent as
                // the text "null".
                reply.append("Error=\"" + escapeStoredText(String.valueOf(e.getMessage())) + "\" ");
                reply.append("Msg=\"" + escapeStoredText(String.valueOf(e.getMessage())) + "\" ");
                reply.append(" />");
            }
            writeReply(out, reply);
            finish();
        }
        renderDefaults(request, response);
        int couldstoresales = 0;

        int production = 0;
        // The Production parameter switches the form into production mode. The hidden isProduction
        // field written below carries that choice back into the save request.
        if (isTrue((getParam(request, "Production")))) {
            production = 1;
        }
        String hideforproductsproduction = "";
        String pageTitle = (production == 1 ? " (Products Production) " : "");
        String addtopathurl = "";
        // In production mode the whole payment panel, with the journal amounts and expense
        // options, is hidden.
        String style = (production == 1 ? "display:none" : "");
        String dateLabel = (production == 1 ? "Date Produced" : "Date Purchased");
        writeMenu(request, response, session, dbConnection);
        write(out, "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span>Register Stock Intake" + pageTitle + "</h1>\n");
        renderSupplierScripts(request, response, session);
        renderStyles(request, response, session);
        write(out,
                "<script type=\"text/javascript\">var " + scriptParams + "lastupdate=   " + now()
                + " ;\n"
                + "</script>\n");
        write(out,
                "<div method=\"post\"  class=\"ncform KeyDivNavigation\" id=\"" + scriptParams + "invoiceform\"  >\n"
                + "<input   name=\"isProduction\"  type=\"hidden\" id=\"" + scriptParams + "isProduction\"  value=\"" + production + "\" />\n");
        renderHiddenFields(request, response);
        write(out, ""
                + " <div  style=\"width:100%;clear:both;\">\n"
                + "              <div class=\"Left left\" style=\"width:45%\">\n");
        write(out, ""
                + "            \t<label class=\"formitem\">" + dateLabel + ":\n");
        writeDatePickerNamed(request, response, "DatePurchased");
        write(out, ""
                + "                    </label>\n");
        writeSupplierPicker(out, session, dbConnection, scriptParams);
        write(out,
                "      </div>\n"
                + "      <div class=\"Right right\"  style=\"width:45%\">\n");
        write(out, ""
                + "<label class=\"formitem\">Batch / Reference / Invoice No"
                + ":<input type=\"text\" id=\"" + scriptParams + "BatchRefNo\" name=\"BatchRefNo\" value=\"\"/></label>"
                + "                    <label class=\"clear formitem\">Notes:<textarea id=\"" + scriptParams + "ANotes\"   rows=\"1\"  "
                + "></textarea></label>\n");
        writeWarehousePickerDefault(out, session, dbConnection, scriptParams);
        write(out,
                "               </div>\n"
                + "          </div>\n");
        write(out,
                " <div  style=\"width:100%;clear:both;\"></div>\n");
        writeCurrencyTransaction(out, session, scriptParams);
        writeGcRateDefault(out, session, scriptParams);
        write(out, "\n" + "              \n"
                + "               <hr class=\"clear\" width=\"100%\" />\n"
                + "               \n"
                + "                <div  class=\"scrolldiv\">\n"
                + "       <table  class=\"KeyTableNavigation1 oddeven\"  id=\"" + scriptParams + "SalesItems\" width=\"100%\"   >\n"
                + "       \t<tbody>\n"
                + "        <tr>\n"
                + "          \n"
                + "          <th scope=\"col\" >S/N</th>\n"
                + "          <th scope=\"col\" >Description</th>\n"
                + "          <th scope=\"col\" >Notes</th>\n"
                + "          <th scope=\"col\" >Qty</th>\n"
                + "          <th scope=\"col\" >Unit Cost Price</th>               \n"
                + "          <th scope=\"col\" >Unit Sell.Price</th>               \n"
                + "          <th scope=\"col\" >Amount</th>\n"
                + "          <th scope=\"col\" ></th>\n"
                + "           \n"
                + "        </tr>\n"
                + "        </tbody>\n"
                + "        </table>\n"
                + "        </div>\n"
                + "               \n"
                + "                                  <hr class=\"clear\" width=\"100%\" />\n"
                + "         <div  style=\"width:100%; height:150px;\">\n");
        write(out, "              <div class=\"Left right\" style=\"width:32%\">\n");
        // The mini form returns false after calling the prefixed lookup, so pressing enter adds
        // the item without submitting the page.
        write(out, "<form class=\"noformitevent\"  onsubmit=\"" + scriptParams + "selectsearchstockid($$('" + scriptParams + "SearchStockID'),$$('" + scriptParams + "Qtyf')); return false;\">"
                + "     <label class=\"formitem\">Barcode or ProductID: <input size=\"6\"   type=\"text\" id=\"" + scriptParams + "SearchStockID\"  class=\"submitonenter\" />\n"
                + "" + (session.appClientMobile ? "<img src=\"res/images/scan.png\" style=\"height: 25px; vertical-align: middle;\" onclick=\"scanmobilebarcode('" + scriptParams + "SearchStockID')\"/>" : "") + ""
                + "     </label>\n"
                + "     <p class=\"formitem\">Qty: "
                + "<input  size=\"5\" type=\"text\" id=\"" + scriptParams + "Qtyf\" value=\"" + (session.getSettingInt("BarcodeScanner") == 1 ? "1" : "") + "\"  class=\"numeric\" />"
                + " <input type=\"submit\"  class=\" Button\" value=\"+\" title=\"Add to cart\" />"
                + "</p>\n"
                + "</form>"
                + "<label id=\"csvfileinputlabel\">Load Products from a CSV(ProductID,Qty) file:<input type=\"file\" id=\"csvfileinput\" /></label>"
                + "<script type=\"text/javascript\">\n"
                + "  function readSingleFile(evt) {\n"
                + "    //Retrieve the first (and only!) File from the FileList object\n"
                + "    var f = evt.target.files[0]; \n"
                + "\n"
                + "\tif (!f) {\n"
                + "        alert(\"Failed to load file\");\n"
                + "    } "
                + "else \n"
                + "   {\n"
                + "      var r = new FileReader();\n"
                + "      r.onload = function(e) { \n"
                + "\t      var contents = e.target.result;\n"
                + "" + scriptParams + "loadstockfromproductidcsv(contents);\n"
                + "      }\n"
                + "     r.readAsText(f);\n"
                + "    } \n"
                + "  }\n"
                + "\n"
                + "// Check for the various File API support.\n"
                + "if (window.File && window.FileReader && window.FileList && window.Blob) {\n"
                + "\t    document.getElementById('csvfileinput').addEventListener('change', readSingleFile, false);\n"
                + "} else {\n"
                + "$('#csvfileinputlabel').remove();"
                + "}\n"
                + "\n"
                + "\n"
                + "</script>"
                + "      </div>\n");
        write(out,
                "             <div class=\"Right right\"  style=\"width:64%; " + style + "\">\n");
        write(out,
                "              <label class=\"clear formitem\">Value Of Goods Purchased (Supplier's CREDIT JOURNAL):"
                + "<span   id=\"" + scriptParams + "CustomerCurrency\" >&nbsp;</span><input  name=\"Total\" type=\"text\" id=\""
                + "" + scriptParams + "Total\"  readonly=\"readonly\"  />\n"
                + "               </label>\n");
        write(out, "                        <label class=\"clear formitem\">Amount Paid to Supplier ( Supplier's DEBIT JOURNAL):<span   id=\"" + scriptParams + "CustomerCurrency2\" >&nbsp;</span>\n"
                + "                  <input   name=\"Paid\" class=\"numeric\" type=\"text\" id=\"" + scriptParams + "Paid\"  value=\"0\" onmouseout1=\"$(this).blur();\" onblur1=\"javascript:if(this.value!=0 && this.value!='') $('#" + scriptParams + "fundpadecate').show(); else $('#" + scriptParams + "fundpadecate').hide();\" />\n"
                + "                   </label>\n");
        // Ticking the box shows the fund and category block, and its value "1" is what the save
        // path compares WriteExpense1 against.
        write(out,
                "              <label >Also Register the Amount Paid to Supplier as Expenditure(Optional): \n"
                + "              <input id=\"" + scriptParams + "WriteExpense1\"  name=\"WriteExpense1\" type=\"checkbox\" value=\"1\" onchange=\"javascript:if(this.checked) $('#" + scriptParams + "fundpadecate').show(); else $('#" + scriptParams + "fundpadecate').hide();\" />\n"
                + "                </label>\n");
        write(out,
                "<div id=\"" + scriptParams + "fundpadecate\" style=\" display:none\">\n"
                + "               <label>Source of fund: <select id=\"" + scriptParams + "FundFrom\"   name=\"FundFrom\" >\n"
                + "                 <option value=\"0\" >From Cash</option>\n"
                + "                 <option value=\"1\" selected >From Bank</option>\n"
                + "               </select>\n"
                + "                </label>\n"
                + "                        <label class=\"clear formitem\">Expense Category: <select name=\"CategoryID\" id=\"" + scriptParams + "CategoryID\"\n"
                + "  \n"
                + "onchange=\"getXML('#" + scriptParams + "SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?scriptname=" + scriptParams + "&CategoryID='+this.value,'Fin_ExpensesSubCategoryCombo.xsl',function(){$('#" + scriptParams + "SubCategoryID').combochange();});\"\n"
                + "  >\n"
                + "                       \n"
                + "                       \n"
                + "                       </select>\n"
                + "                      \n");
        writeCategoryOptions(out, scriptParams, (1));
        write(out,
                "                        </label>\n                     <label class=\"clear formitem\">Expense SubCategory:\n"
                + "\t\t\t\t\t<select name=\"SubCategoryID\" id=\"" + scriptParams + "SubCategoryID\" ></select>\n");
        writeCategoryOptions(out, scriptParams, (2));
        // Both category and subcategory lists are fetched after the same 250 ms delay, each with a
        // fixed preselected id passed in the query.
        write(out,
                "\t\t\t\t</label> \n                </div> "
                + "<script>\n"
                + "                                   setTimeout( function () {            getXML('#" + scriptParams + "CategoryID','Fin_ExpensesCategorygetter.jsp?selected=24&scriptname=" + scriptParams + "','Fin_ExpensesCategoryCombo.xsl',function(){$('#" + scriptParams + "CategoryID').combochange();}); }, 250 );\n"
                + "\t\t\t\tsetTimeout( function () {  \t    getXML('#" + scriptParams + "SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?scriptname=" + scriptParams + "&CategoryID=24&selected=41','Fin_ExpensesSubCategoryCombo.xsl',function(){$('#" + scriptParams + "SubCategoryID').combochange();}); }, 250 );\n"
                + "                                             </script>   \n"
                + "            </div>    \n");
        // The explanatory note appears only in production mode for manufacturing sessions.
        if (production == 1) {
            if (session.isManufacturing()) {
                write(out, ""
                        + "\n"
                        + "<p>NOTE: Since its Products Production Stock Intake, no Credit/Debit Journal transaction will be recorded to the specified Supplier nor any expenditure registered because you should have recorded any cost of production as expenditure. Also, the raw materials used should have been accounted for already.</p>\n\n");
            }
        }
        write(out, ""
                + "\t\t\t\t    \n"
                + "               \n"
                + "               <div class=\"clear right Right\"  style=\"width:100%\" >\n"
                + "          \n"
                + "                <input type=\"button\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"  onclick=\"" + scriptParams + "Validate()\"  />\n"
                + "                <input type=\"button\" name=\"reset\"  class=\"Button\" value=\"Cancel\" onclick=\"" + scriptParams + "resetform()\"   />\n"
                + "           </div>\n"
                + "                               \n"
                + "        </div>\n"
                + "         <hr width=\"100%\" class=\"clear\" />\n"
                + "         \n"
                + "            </div>\n");
        // The page's client logic is loaded into the prefixed form container. It receives the same
        // prefix as scriptname so its function names match the handlers written above.
        write(out, "\n                 <script type=\"text/javascript\">\n"
                + "\t\t\t\t\t\t//loadJavascript(\"\",\"res/js/numformat.js\");\n"
                + "\t\t\t\t\t\tloadJavascript(\"" + scriptParams + "invoiceform\",\"WriteStockInvoice.jsp" + versionSuffix + "&scriptname=" + scriptParams + "\");\n"
                + "\t\t\t\t  </script> \n"
        );
        new FormPartRenderer().writeProductPopup(out, session, scriptParams);
        renderFooter(request, response, session, dbConnection);
    }

    // Wraps the value in single quotes after doubling each backslash and single quote. For
    // example, O'Neil\x becomes 'O''Neil\\x'. A null value is turned into the four-letter text
    // null by String.valueOf and quoted like any other text.
    private static String quoteSql(String value) {
        String text = String.valueOf(value);
        return "'" + text.replace("\\", "\\\\").replace("'", "''") + "'";
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_JournalWrite";
    }
}
