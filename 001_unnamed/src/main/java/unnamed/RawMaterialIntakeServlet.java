/*
 * Registers a raw-material stock intake and writes the page that submits it. When the save
 * parameter is true, processRequest checks the header fields, the warehouse location, the optional
 * supplier credit limit and batch-number reuse. Inside one database transaction it then writes a
 * batch row, one line per item and an updated or new per-warehouse stock row. It then forwards the
 * same request to journal and expense pages, which exchange inputs and results through request
 * attributes. The outcome is sent back as an XML reply element with Status 1 or 0, and the rest of
 * the method writes the HTML form, whose client script comes from WriteRawMStockInvoice.jsp.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * All three URL patterns map to this one servlet, so the .jsp and .php paths reach the same code.
 */
@WebServlet(name = "RawM_StockIntakeReg", urlPatterns = {
    "/RawM_StockIntakeReg",
    "/RawM_StockIntakeReg.jsp",
    "/RawM_StockIntakeReg.php",
})
public class RawMaterialIntakeServlet extends BaseServlet {

    // Handles both the save call and the page render in one method; the save branch turns any
    // exception, whether thrown directly, from a parse or from fail, into a Status 0 reply
    // carrying the exception message.
    @Override
    @SneakyThrows
    public void processRequest(HttpServletRequest request, HttpServletResponse response,
            DatabaseConnection db, UserSession session) {
        QueryResult qr;
         String scriptname = "";
        // The prefix is put in front of every element id and script name the page writes, such as
        // scriptname + "Validate", so the loaded client script and the markup refer to the same
        // ids.
        scriptname = formPrefix(request); 
        
        PrintWriter out = response.getWriter();
        renderTop(request, response);
        loadPage(request, response, session, db);
        
        // Privilege "125" is checked only when the check for "124" returns false.
        if (!checkPrivilege(request, response, session, db, "124", true, false)) {
          checkPrivilege(request, response, session, db, "125", true);
        }  
        
        // Only a request whose save parameter passes isTrue writes anything to the database; other
        // requests skip straight to page rendering.
        if (isTrue(getParam(request, "save"))) {
            StringBuilder buffy = new StringBuilder();

            try {

                validateRequest(request, response);

                String SupplierID = getStringParam(request, "SupplierID");
                String WareHouseID = getStringParam(request, "WareHouseID");
                String DatePurchased = getStringParam(request, "DatePurchased");
                // Currency is read as an int, and isMissing decides whether it counts as absent;
                // that case throws at once, before any other field is checked.
                int Currency = getIntParam(request, "Currency");
                if (isMissing(Currency)) {
                    throw new Exception("Transaction Currency  not provided");
                }
                double SupplierAmount = getDoubleParam(request, "SupplierAmount");
                double SupplierPurchase = getDoubleParam(request, "SupplierPurchase");
                String Notes = getStringParam(request, "ANotes");
                double ToGCRate = getDoubleParam(request, "ToGCRate");
                String BatchRefNo = getStringParam(request, "BatchRefNo");
                if (isEmpty(BatchRefNo)) {
                    // When no batch number is sent, one is built from today's date in yyyyMMdd/
                    // form, a slice of the text of now() and the user id, joined by slashes, so
                    // the reuse check below still applies to it.
                    BatchRefNo = formatToday("yyyyMMdd/") + substringRange(now() + "", 6, 10) + "/" + session.getUserId();
                }

                if (isMissing(ToGCRate)) {
                    fail("Conversion rate from Transaction's Currency to " + session.getCurrencyName() + " Currency  not provided");
                }

                if (isEmpty(SupplierID)) {
                    fail(" Supplier not Selected");
                }
                // Parsing through Long and back normalises the id, e.g. " 007 " becomes "7". Text
                // that is not a whole number throws NumberFormatException and ends up as a Status
                // 0 reply.
                SupplierID = String.valueOf(Long.parseLong(SupplierID.trim()));
                if (isEmpty(DatePurchased)) {
                    fail("DatePurchased not provided");
                }
                if (isEmpty(WareHouseID)) {
                    fail("WareHouse not Selected");
                }
                WareHouseID = String.valueOf(Long.parseLong(WareHouseID.trim()));
                double Total = 0.00;
                // The checkbox posts "1" when ticked; an empty value is turned into "0", so the
                // later equals("1") test never sees null from this path.
                String WriteExpense1 = getStringParam(request, "WriteExpense1");
                if (isEmpty(WriteExpense1)) {
                    WriteExpense1 = "0";
                }
                double vat = 0;
                double phcn_credit = 0.00;
                String RawMaterialID = "";

                // The chosen warehouse must belong to the session's location, compared against
                // session.getLocationId().
                qr = db.executeQuery("select `LocationID` from `warehouses` where `ID`='" + WareHouseID + "'");
                qr.next();
                int whLocation = qr.getInt("LocationID");
                qr.close();
                if (whLocation != session.getLocationId()) {
                    fail("Selected " + session.getLocationLabel() + " is not in your " + session.getCurrencyName() + "");
                }

                //enforce the supplier's credit limit when the setting is on
                if (session.getSettingInt("EnforceSupplierCreditLimitation") == 1) {
                    qr = db.executeQuery(" select `ID`,`CurrentBal`,`CreditLimit` from `suppliers`  where  `ID`='" + SupplierID + "'");
                    if (db.countRows(qr) < 1) {
                        qr.close();
                        fail("" + session.getSupplierLabel() + " Account Not Found for ID:" + SupplierID);
                    }

                    qr.next();
                    double supplierLimit = qr.getDouble("CreditLimit");
                    double supplierBalance = qr.getDouble("CurrentBal");
                    qr.close();

                    // The balance after this intake is purchase minus payment plus current
                    // balance, e.g. 500 - 200 + 700 = 1000 against a limit of 1000 passes, while a
                    // purchase of 600 gives 1100 and is rejected.
                    if ((SupplierPurchase - SupplierAmount + supplierBalance) > supplierLimit) {
                        throw new Exception("This transaction will exceed the " + session.getSupplierLabel() + " credit limit of:" + session.getCurrencySymbol() + formatAmount(supplierLimit, 2) + " so cannot be proccessed");
                    }
                }

                // A batch number may be used only once across all raw-material intakes. It is
                // checked before begin() so that a reused number stops the request before any
                // insert.
                qr = db.executeQuery("select `ID_` from `stockintakes_rawm_b` where `BatchRefNo`='" + BatchRefNo + "'");
                boolean batchUsed = qr.next();
                qr.close();
                if (batchUsed) {
                    throw new Exception("Batch/Reference/Invoice No: " + BatchRefNo + " has been used before for RawMaterial-Intake, and cannot be reused again");
                }

                // Everything from here up to commitOrRollback, including the writes made by the
                // forwarded pages, which are all told TransactionCommit false, belongs to one
                // transaction.
                db.begin();
                // Header row for the batch; its id comes from seq_next_val, and empty notes are
                // stored as NULL instead of an empty string.
                db.executeUpdate("INSERT INTO `stockintakes_rawm_b` ("
                        + "`ID_` ,"
                        + "`BatchRefNo`,"
                        + "`SupplierID` ,"
                        + "`WareHouseID` ,"
                        + "`DatePurchased` ,"
                        + "`Currency` ,"
                        + "`UserID` ,"
                        + "`ANotes` ,"
                        + "`DateRegistered` ,"
                        + "`DateRegistered_` ,"
                        + "`ToGCRate` "
                        + ")VALUES ("
                        + "seq_next_val('stockintakes_rawm_b') ,"
                        + "'" + BatchRefNo + "'," //Batch/Reference/Invoice No
                        + " '" + SupplierID + "', " //Supplier
                        + "'" + WareHouseID + "', " //Ware House to keep the item
                        + "'" + DatePurchased + "', "
                        + "'" + Currency + "', "
                        + "" + session.getUserId() + ", "
                        + (Notes.isEmpty() ? "NULL," : ("'" + Notes + "', ")) //Notes about the purchases
                        + "NOW( ) , "
                        + "NOW( ) , "
                        + "'" + ToGCRate + "' " //conversion rate of the transaction currency
                        + ")");

                // The batch id just generated is used as BatchID for every item line and is
                // returned to the client in the reply.
                int LastBatchID = db.getLastSequenceValue();
                int ItemCount = 0;
                String singleItemName = "";

                getStringParam(request, "Items");

                // ItemsData is the only source of item lines. It is decoded as a whole, split on
                // newlines, and then each field is decoded again on its own.
                String ItemData = decode(getRawParam(request, "ItemsData"));

                String[] itemsarray = split("\n", ItemData);
                int count = length(itemsarray);
                int sitems = 0;
                // each item takes four lines, of which the first three are material id, qty and unit cost
                for (int offset = 0; offset < count; offset += 4) {
                    RawMaterialID = String.valueOf(Long.parseLong(decode(itemsarray[offset]).trim()));
                    double Qty = toDouble(decode(itemsarray[offset + 1]));
                    double CostPrice = toDouble(decode(itemsarray[offset + 2]));

                    if ((Qty == 0) || (CostPrice == 0)) {
                        fail("Either Qty Purchased or Unit Cost Price not provided for RawMaterialID: " + RawMaterialID);
                    }

                    // Total is the sum of quantity times unit cost over all lines, e.g. 5 × 40 + 2
                    // × 10 = 220, and is later compared with SupplierPurchase and sent as the
                    // credit-journal amount.
                    Total += (Qty * CostPrice);
                    // Stays 0 while the intake line is inserted; the line is linked to the real
                    // stock row by the UPDATE after the stock row is found or created.
                    int SID = 0;

                    db.executeUpdate("INSERT INTO `stockintakes_rawm` ("
                            + "`ID` ,"
                            + "`BatchID`,"
                            + "`RawMaterialID` ,"
                            + "`StockID` ,"
                            + "`Qty` ,"
                            + "`UnitCostPrice` "
                            + ")VALUES ("
                            + "seq_next_val('stockintakes_rawm') ,"
                            + "'" + LastBatchID + "'," //Batch ID
                            + "'" + RawMaterialID + "', " //raw material
                            + "" + SID + ", " //stock ID, set below
                            + "" + Qty + ", "
                            + "" + CostPrice + " "
                            + ")"
                    );

                    // Id of the intake line just inserted; it is stored on the stock row as
                    // LastSID and used to back-fill the line's StockID.
                    int LastSID = db.getLastSequenceValue();

                    ItemCount++;

                    // At most one stock row is expected per material and warehouse pair, keyed by
                    // RID and WID.
                    qr = db.executeQuery("select `ID` from `stocks_rawm` where `RID`=" + RawMaterialID + " and `WID`=" + WareHouseID + "");
                    try {
                        qr.next();
                        // fail("") here, or a failing read when the query found no row, sends
                        // control to the catch block, which creates the stock row. The catch is
                        // the "not found" branch, not only an error path.
                        if (isEmpty(qr.getString("ID"))) {
                            fail("");
                        } else {
                            SID = qr.getInt("ID");
                            // Quantity is added to the stock, but unit cost, currency, rate,
                            // supplier and date are overwritten with this intake's values, e.g. 10
                            // units at 5 plus 10 at 7 leaves 20 units at 7.
                            db.executeUpdate("UPDATE `stocks_rawm` SET "
                                    + "`UnitsInStock` = `UnitsInStock`+" + Qty + ","
                                    + "`UnitCostPrice` = " + CostPrice + ","
                                    + "`Currency` = '" + Currency + "',"
                                    + "`ToGCRate` = " + ToGCRate + ","
                                    + "`LastSID` = " + LastSID + ","
                                    + "`LastStockDate` = '" + DatePurchased + "',"
                                    + "`SupplierID` = " + SupplierID + " "
                                    + " WHERE `ID` =" + SID + " ");
                        }
                    } catch (Exception ex) {
                        // no stock row for this material in this warehouse yet: create one
                        db.executeUpdate("INSERT INTO `stocks_rawm` ( "
                                + "`ID` , "
                                + "`RID` , "
                                + "`WID` , "
                                + "`UnitsInStock` , "
                                + "`UnitCostPrice` , "
                                + "`Currency` , "
                                + "`ToGCRate` , "
                                + "`LastSID` , "
                                + "`LastStockDate` , "
                                + "`SupplierID` "
                                + ") VALUES ( "
                                + "NULL , "
                                + "'" + RawMaterialID + "', "
                                + "'" + WareHouseID + "', "
                                + "" + Qty + ", "
                                + "" + CostPrice + ", "
                                + "'" + Currency + "', "
                                + "" + ToGCRate + ", "
                                + "" + LastSID + ", "
                                + "'" + DatePurchased + "', "
                                + "'" + SupplierID + "' "
                                + " )");
                        // The stock id is passed as NULL in the insert, so the new id is read back
                        // with getLastInsertId rather than from the sequence.
                        SID = db.getLastInsertId();
                    }

                    // Completes the link from the intake line to its stock row; LIMIT 1 holds it
                    // to the single line just written.
                    db.executeUpdate("UPDATE `stockintakes_rawm` SET `StockID` = " + SID + " WHERE `ID` =" + LastSID + " LIMIT 1 ");
                    qr.close();
                }

                // With exactly one item, RawMaterialID still holds that item's id from the loop,
                // and its name is added in brackets to every remark, purpose and audit text below.
                if (ItemCount == 1) {
                    qr = db.executeQuery("select `Name` from `rawmaterials` where `ID`=" + RawMaterialID);
                    qr.next();
                    singleItemName = " (" + qr.getString("Name") + ")";
                }
                // Both sides are cut to whole units before comparing, e.g. 199.99 against 200
                // fails (199 < 200), while 200.4 against 200.9 passes (200 = 200). The check
                // applies only when the credit-limit setting is 1.
                if (((int) SupplierPurchase < (int) Total) && (session.getSettingInt("EnforceSupplierCreditLimitation") == 1)) {
                    fail("Invalid Calculation on client side: " + ((int) SupplierPurchase) + " instead of: " + ((int) Total));
                }
                db.executeUpdate("UPDATE `suppliers` SET `LastTransDate` = CURDATE() WHERE `ID` =" + SupplierID + " LIMIT 1 ");
                // The journal page reads its inputs from request attributes; Type "1" is used for
                // this credit entry for the goods value and "0" for the debit entry for the
                // payment.
                request.setAttribute("Amount", Total);
                request.setAttribute("Remarks", "Goods Purchased in Association with RawMaterial Intake Batch/Ref-No:" + BatchRefNo + singleItemName);
                request.setAttribute("Type", "1");
                request.setAttribute("Date", DatePurchased);
                request.setAttribute("TransactionCommit", false);

                logStep(session, "calling Credit journal");

                // Request attributes persist across forwards, so this flag, and any attribute not
                // reset later such as Type, Remarks or PatchSeconds, is still set when the later
                // journal and expense pages run.
                request.setAttribute("ignoreprivilgeasitscalledfrommodule", true);

                // The same request object, with its parameters, is handed to the journal page. The
                // page reports its result in the TransactionSuccess attribute; if it leaves that
                // attribute unset, the Boolean cast and unboxing throw, and the result is a Status
                // 0 reply.
                forward(request, new ResponseWrapper(response), db, "/Supp_JournalWriteexec.jsp");
                boolean sst = ((Boolean) request.getAttribute("TransactionSuccess"));
                if (!sst) {
                    fail("Transfered Execution Failed");
                }

                logStep(session, "Transaction Status:" + sst);

                logStep(session, "calling Debit journal");


                // A payment is recorded only when a positive amount was paid; a zero payment
                // writes no debit journal and no expense.
                if (SupplierAmount > 0) {
                    request.setAttribute("Amount", SupplierAmount);
                    request.setAttribute("Remarks", "Money Paid in Association with RawMaterial Intake Batch/Ref-No:" + BatchRefNo + singleItemName);
                    request.setAttribute("Type", "0");
                    request.setAttribute("PatchSeconds", "true");

                    request.setAttribute("Date", DatePurchased);
                    request.setAttribute("TransactionCommit", false);

                    forward(request, new ResponseWrapper(response), db, "/Supp_JournalWriteexec.jsp");
                    sst = ((Boolean) request.getAttribute("TransactionSuccess"));
                    if (!sst) {
                        fail("Transfered Execution Failed");
                    }
                    logStep(session, "Transaction Status:" + sst);
                }

                //now write an expense sheet
                logStep(session, "calling Expense Write");

                // The expense is written only for a positive payment with the checkbox ticked. The
                // form's FundFrom, CategoryID and SubCategoryID fields travel in the same
                // forwarded request.
                if ((SupplierAmount > 0) && ((WriteExpense1.equals("1")))) {
                    request.setAttribute("Amount", SupplierAmount);
                    request.setAttribute("Beneficiary", "" + session.getSupplierLabel() + " " + SupplierID + "");
                    request.setAttribute("Purpose", "Expense Associated with RawMaterial Intake Batch/Ref-No:" + BatchRefNo + singleItemName);
                    request.setAttribute("DateTime", DatePurchased);
                    request.setAttribute("TransactionCommit", false);

                    forward(request, new ResponseWrapper(response), db, "/Fin_ExpensesRegexec.jsp");

                    sst = ((Boolean) request.getAttribute("TransactionSuccess"));
                    if (!sst) {
                        fail("Transfered Execution Failed");
                    }
                    logStep(session, "Transaction Status:" + sst);
                }
                // Set to true before the commit, so anything reading the attribute after this
                // point sees the final state instead of the false used for the nested writes.
                request.setAttribute("TransactionCommit", true);

                logStep(session, "Commiting the Transaction");
                // A false result from commitOrRollback is passed to reportError with the
                // database's last error text. The reply below is still built as Status 1.
                if (!db.commitOrRollback()) {
                    reportError(db.getLastError());
                }
                auditLog(request, session, db, "Registered RawMaterial Intake with Batch/Ref No:" + BatchRefNo + singleItemName);
                // Success reply; StaffName is the only attribute passed through escapeXml.
                buffy
                        .append("<reply ")
                        .append("Status=\"1\" ")
                        .append("LastUpdate=\"" + now() + "\" ")
                        .append("InvoiceID=\"" + BatchRefNo + "\" ")
                        .append("BatchID=\"" + LastBatchID + "\" ")
                        .append("UserID=\"" + session.getUserId() + "\" ")
                        .append("StaffName=\"" + escapeXml(session.getFullName()) + "\" ")
                        .append(">");

                // LastUpdate is a Unix time sent by the client. Empty means CURRENT_TIMESTAMP, so
                // usually only suppliers updated in this very second match. Otherwise BigDecimal
                // turns forms like 1.7E9 into 1700000000 for FROM_UNIXTIME, and text that is not a
                // number throws.
                String sincedate = getParam(request, "LastUpdate");

                qr = db.executeQuery("SELECT `ID`,`LastTransDate`,`CurrentBal`,`CreditLimit` FROM `suppliers` where  `LastUpdate`>=" + (sincedate.isEmpty() ? "CURRENT_TIMESTAMP" : ("FROM_UNIXTIME(" + new java.math.BigDecimal(sincedate.trim()).toPlainString() + ")")));
                // One USU element per supplier changed since that time, with id, last transaction
                // date, and current balance and credit limit each prefixed by the currency label
                // and shown to two decimals.
                while (qr.next()) {
                    buffy
                            .append("<USU I=\"").append(qr.getString("ID")).append("\" ")
                            .append("LD=\"").append(qr.getString("LastTransDate")).append("\" ")
                            .append("CB=\"").append(session.getCurrencyLabel()).append(" ").append(formatAmount(qr.getString("CurrentBal"), 2)).append("\" ")
                            .append("CL=\"").append(session.getCurrencyLabel()).append(" ").append(formatAmount(qr.getString("CreditLimit"), 2)).append("\" ")
                            .append("/>");
                }

                qr.close();

                buffy.append(" </reply>");
                
            } catch (Exception ex) {
                // Error and Msg both carry the exception message, which is placed as written
                // inside the attribute quotes.
                buffy
                        .append("<reply ")
                        .append("Status=\"0\" ")
                        .append("Error=\"" + ex.getMessage() + "\" ")
                        .append("Msg=\"" + ex.getMessage() + "\" ")
                        .append(" />");
            }

            // The reply is written whether the save succeeded or failed.
            writeReply(out, buffy);
            finish();

        }

        renderHeader(request, response);
beginPage(request, response, session, db);


        write(out,"  <h1  class=\"redcolor underline\">RawMaterial <span class=\"hideonprint\">Stock:::</span>Register RawMaterial Intake</h1>\n");
        
        renderNav(request, response, session);
        
        renderScripts(request, response, session);

        // Page-load time as a script variable named after the prefix, taken from the same now()
        // that the save reply returns as LastUpdate.
        write(out,"<script type=\"text/javascript\">var " + scriptname + "lastupdate=   " + now() + " ;\n"
                + "</script>\n");

        // A div with method and action attributes rather than a form element, so submitting
        // depends on the Validate function written into the prefix's namespace by the loaded
        // script.
        write(out,"<div method=\"post\"  class=\"ncform KeyDivNavigation\" id=\"" + scriptname + "invoiceform\"  action=\"\" onreset=\"" + scriptname + "resetform()\" >\n");

        renderFormStart(request, response);

        write(out," <div  style=\"width:100%;clear:both;\">\n" +
"              <div class=\"Left left\" style=\"width:45%; \">\n" );
                
        write(out,"            \t<label class=\"formitem\">Date Purchased:\n" );
        writeDatePickerNamed(request, response, "DatePurchased");
        write(out,"                    </label>\n");
        
        writeSupplierPicker(out, session, db, scriptname);
        
        write(out,"      </div>\n"
+"      <div class=\"Right right\"  style=\"width:45%\">\n" );


        // The notes textarea has an id but no name; the save branch reads notes from the ANotes
        // parameter.
        write(out,"<label class=\"formitem\">Batch / Reference / Invoice No:<input type=\"text\" id=\"" + scriptname + "BatchRefNo\" name=\"BatchRefNo\" value=\"\"/></label>"
                + "        <label class=\"clear formitem\">Notes:<textarea id=\"" + scriptname + "ANotes\"    rows=\"1\"  ></textarea></label>\n");

writeWarehousePickerDefault(out, session, db, scriptname);

    write(out,"               </div>\n          </div>\n <div  style=\"width:100%;clear:both;\"></div>\n" );
    
    
writeCurrencyTransaction(out, session, scriptname);
writeGcRateDefault(out, session, scriptname);


        // Only the header row of the item table is written here; the save branch takes items
        // solely from the ItemsData parameter.
        write(out, "\n              \n"
                + "               <hr class=\"clear\" width=\"100%\" />\n               \n                <div  class=\"scrolldiv\">\n"
                + "       <table  class=\"KeyTableNavigation1\"  id=\"" + scriptname + "SalesItems\" width=\"100%\"   >\n"
                + ""
                + "       \t<tbody>\n"
                + "        <tr>\n"
                + "          \n"
                + "          <th scope=\"col\" >S/N</th>\n"
                + "          <th scope=\"col\" >Description</th>\n"
                + "          <th scope=\"col\" >Qty</th>\n"
                + "          <th scope=\"col\" >Cost Price</th>               \n"
                + "          <th class=\"hide\" scope=\"col\" >Sell Price</th>               \n"
                + "          <th scope=\"col\" >Amount</th>\n"
                + "          <th scope=\"col\" ></th>\n"
                + "           \n"
                + "        </tr>\n"
                + "        </tbody>\n"
                + "        </table>\n"
                + "        </div>\n"
                + "               \n"
                + "                                  <hr class=\"clear\" width=\"100%\" />\n"
                + "         <div  style=\"width:100%; \">\n");
     
        // The total field is read-only and posts as Total, while the save branch compares Total
        // with SupplierPurchase instead.
        write(out, "             <div class=\"Right right\"  style=\"width:100%;\">\n"
                + "              <label class=\"clear formitem\">Value Of Goods Purchased (Supplier's CREDIT JOURNAL):<span   id=\"" + scriptname + "CustomerCurrency\" >&nbsp;</span><input  name=\"Total\" type=\"text\" id=\"" + scriptname + "Total\"  readonly=\"readonly\"  />\n"
                + "               </label>\n");
        
        write(out, "                        <label class=\"clear formitem\">Amount Paid to Supplier ( Supplier's DEBIT JOURNAL):<span   id=\"" + scriptname + "CustomerCurrency2\" >&nbsp;</span>\n"
                + "                  <input   name=\"Paid\" class=\"numeric\" type=\"text\" id=\"" + scriptname + "Paid\"  value=\"0\" onmouseout1=\"$(this).blur();\" onblur1=\"javascript:if(this.value!=0 && this.value!='') $('#" + scriptname + "fundpadecate').show(); else $('#" + scriptname + "fundpadecate').hide();\" />\n"
                + "                   </label>\n"
                + "              <label >Also Register the Amount Paid to Supplier as Expenditure(Optional): \n"
                + "              <input id=\"" + scriptname + "WriteExpense1\"  name=\"WriteExpense1\" type=\"checkbox\" value=\"1\"  onchange=\"javascript:if(this.checked) $('#" + scriptname + "fundpadecate').show(); else $('#" + scriptname + "fundpadecate').hide();\" />\n"
                + "                </label>\n");

        // Hidden until the expense checkbox is ticked; its onchange handler shows or hides this
        // block.
        write(out, "<div id=\"" + scriptname + "fundpadecate\" style=\" display:none\">\n"
                + "               <label>Source of fund: <select id=\"" + scriptname + "FundFrom\"   name=\"FundFrom\" >\n"
                + "                 <option value=\"0\" >From Cash</option>\n"
                + "                 <option value=\"1\" selected >From Bank</option>\n"
                + "               </select>\n"
                + "                </label>\n"
                + "                        <label  class=\"clear formitem\">Expense Category: <select name=\"CategoryID\" id=\"" + scriptname + "CategoryID\"\n"
                + "  \n"
                + "onchange=\"getXML('#" + scriptname + "SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?__ClientID=" + session.getOrgId() + "&scriptname=" + scriptname + "&CategoryID='+this.value,'Fin_ExpensesSubCategoryCombo.xsl',function(){$('#" + scriptname + "SubCategoryID').combochange();});\"\n"
                + "  >\n"
                + "                       \n"
                + "                       \n"
                + "                       </select>\n"
                + "                      \n");
        renderSelect(out, scriptname, 1);
        write(out, "                        </label>\n"
                + "                     <label  class=\"clear formitem\">Expense SubCategory:\n"
                + "\t\t\t\t\t<select name=\"SubCategoryID\" id=\"" + scriptname + "SubCategoryID\" ></select>\n");
        renderSelect(out, scriptname, 2);
        // Both category and subcategory lists are filled by separate XML requests after 250 ms,
        // with fixed preselected ids given in the URLs.
        write(out, "\t\t\t\t</label> \n"
                + "                </div> <script>\n"
                + "                                   setTimeout( function () {            getXML('#" + scriptname + "CategoryID','Fin_ExpensesCategorygetter.jsp?selected=24&scriptname=" + scriptname + "','Fin_ExpensesCategoryCombo.xsl',function(){$('#" + scriptname + "CategoryID').combochange();}); }, 250 );\n"
                + "\t\t\t\t\tsetTimeout( function () {      getXML('#" + scriptname + "SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?__ClientID=" + session.getOrgId() + "&scriptname=" + scriptname + "&CategoryID=24&selected=41','Fin_ExpensesSubCategoryCombo.xsl',function(){$('#" + scriptname + "SubCategoryID').combochange();}); }, 250 );\n"
                + "                                             </script>   \n"
                + "            </div>    \n");

write(out,"\n               <div class=\"clear right\"   >\n"
                + "          \n"
                + "                <input type=\"button\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"  onclick=\"" + scriptname + "Validate()\"  />\n"
                + "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" onclick=\"" + scriptname + "resetform()\" />\n"
                + "           </div>\n"
                + "                               \n"
                + "        </div>\n"
                + "         <hr width=\"100%\" class=\"clear\" />\n"
                + "         \n"
                + "            </div>\n");

        // Loads the form's client script with versionSuffix and the prefix appended, which binds
        // it to the ids written above.
        write(out, "\n                 <script type=\"text/javascript\">\n"
                + "\t\t\t\t\t\t//loadJavascript(\"\",\"res/js/numformat.js\");\n"
                + "\t\t\t\t\t\tloadJavascript(\"" + scriptname + "invoiceform\",\"WriteRawMStockInvoice.jsp" + versionSuffix + "&scriptname=" + scriptname + "\");\n"
                + "\t\t\t\t  </script> \n");

        // Adds the product popup script under the same prefix as the rest of the page.
        new ProductClickedTrScriptWriter().writeProductPopup(out, session, scriptname);

        finish(request, response, session, db);

    }
   
    
    // Returns a fixed description naming the page path.
    @Override
    public String getServletInfo() {
        return "Servlet/Page RawM_StockIntakeReg";
    }
}
