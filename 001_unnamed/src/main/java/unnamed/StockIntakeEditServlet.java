/*
 * Edits one stock intake and renders the form used to edit it. When the save parameter is set, the
 * intake is re-read through SqlBuilder with the Editable filter. A transaction then shifts the
 * matching stocks row by the difference between the posted and stored quantity, updates the batch
 * row and the intake row, and commits before log and audit entries are written. Any exception
 * rolls the transaction back and becomes the session error message. After that, or on a plain
 * request, the intake is loaded by ID or SUID and the form is written; its input names are the
 * exact parameters the save branch reads.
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
 * All three URL patterns reach this servlet, and the form below posts to StockIntakeEdit.jsp, so a
 * save returns here.
 */
@WebServlet(name = "StockIntakeEdit", urlPatterns = {"/StockIntakeEdit", "/StockIntakeEdit.jsp", "/StockIntakeEdit.php"})
public class StockIntakeEditServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void service(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
        // output is reused, first for SQL text and later for the heading suffix.
        String w1 = "", w2, output = "";
        String prefix = getPrefix(request);
        PrintWriter out = response.getWriter();
        writePageStart(request, response);

        writeNavigation(request, response, session, db);

        // Access check for code 184 runs before any parameter is read, in both the save and the
        // display paths.
        checkAccess(request, response, session, db, "184", true);

        String save = getParam(request, "save");
        if (isTrue(save)) {
            QueryResult rs1 = null, rs2 = null;
            try {
                // Request validation happens before any input is parsed or any query runs.
                validateRequest(request, response);

                String
                        suid = getStringParam(request, "SUID"),
                        dup = "";
                //Capture the Global Stock Record ID
                int stock_rec_id = -0, chng_typ = -0; //Change Type
                double change = -0, units_in_stk = -0, old_stock = -0, qty = -0, chng_val = -0, new_stock = -0;
                boolean update_rec = false;

                String
                        batch_id = getStringParam(request, "BatchID"),
                        ref_no = getStringParam(request, "BatchRefNo"),
                        sup_id = getStringParam(request, "SupplierID"),
                        reg_date = getStringParam(request, "DatePurchased");

                double
                        qtypurchased = getDoubleParam(request, "Qty"),
                        cost_prc = getDoubleParam(request, "UnitCostPrice"),
                        sel_prc = getDoubleParam(request, "SellingPrice");

                int currency = getIntParam(request, "Currency");
                // A missing currency throws straight to the outer catch, so nothing is written to
                // the database.
                if (isMissing(currency)) {
                    throw new Exception("Transaction Currency  not provided");
                }

                double xrate = getDoubleParam(request, "ToGCRate");
                if (isMissing(xrate)) {
                    fail("Conversion rate from Transaction's Currency to " + session.getLocationLabel() + " Currency  not provided");
                }

                // A zero quantity or price is refused, so an intake cannot be reduced to nothing
                // through this form.
                if (qtypurchased == 0 || cost_prc == 0 || sel_prc == 0) {
                    fail("Either Qty Purchased or Unit Cost Price or Selling Price not provided");
                }

                //First, confirm the record sought can be edited
                Map search2 = new HashMap();
                if (isNotEmpty(suid)) {
                    search2.put("ID", suid);
                }
                // Users without permission codes 90,92 can only match intakes in their own
                // location, which stops an edit of another location's record by a posted SUID.
                if (!this.checkPermission(request, response, session, db, "90,92", false, false)) {
                    search2.put("LocationID", session.getLocationId() + "");
                }
                search2.put("Editable", "1");
                // The same query builder and Editable filter as the display path, so only a record
                // that could have been shown for editing can be saved.
                output = SqlBuilder.buildStockIntakeQuery(session.getSetting("StockIntakeEditLimit"), search2);
                rs1 = db.executeQuery("SELECT " + output);
                try {
                    // Reading the first row and its ID sits inside this try, so an empty result,
                    // or an exception from fail, is reported as the not-found message below.
                    rs1.next();
                    if (isEmpty(rs1.getString("ID"))) {
                        fail("");
                    }
                } catch (Exception ex) {
                    fail("Stock Intake record:" + suid + " not found or its no longer editable");
                }

                // The transaction starts only after every check has passed, so rejected input
                // never opens one.
                db.begin();

                boolean isLastIntake = false;

                // Product and warehouse come from the stored intake, not from the read-only form
                // fields, so editing those inputs has no effect.
                rs2 = db.executeQuery(""
                        + "select * from `stocks` where `PID`=" + rs1.getInt("ProductID") + " and `WID`=" + rs1.getInt("WareHouseID") + " ");

                rs2.next();
                if (isEmpty(rs2.getString("ID"))) {
                    fail("The Associated Stock Record Not Found");
                } else {
                    stock_rec_id = rs2.getInt("ID");

                    // isLastIntake is true when the stocks row's LastSID equals this intake's ID;
                    // only then are price, currency and supplier copied onto the stocks row.
                    isLastIntake = sameValue(suid, rs2.getString("LastSID"));

                    old_stock = rs2.getDouble("UnitsInStock");
                    qty = qtypurchased;

                    // changeQty is the quantity stored before this edit, and the posted qty is
                    // compared with it.
                    double changeQty = rs1.getDouble("Qty");
                    // The case is 2 when quantity grows, 3 when it shrinks, and 1 otherwise.
                    // Example: stored 10, posted 7, stock 5 gives case 3, chng_val -3 and
                    // new_stock 2.
                    switch (qty > changeQty ? 2 : qty < changeQty ? 3 : 1) {
                        case 1:
                            chng_typ = 1; //No Change
                            new_stock = old_stock + 0;
                            chng_val = 0;
                            break;
                        case 2:
                            chng_typ = 2; //Increase
                            new_stock = old_stock + (qty - changeQty);
                            chng_val = (qty - changeQty);
                            break;
                        case 3:
                            chng_typ = 3; //Decrease
                            new_stock = old_stock + -(changeQty - qty);
                            chng_val = -(changeQty - qty);
                            if (new_stock < 0) {
                                // With stored 10, posted 7 and only 2 in stock, new_stock is -1,
                                // so this reports that 1 unit was already sold.
                                throw new Exception("\nREASON\n " + Math.abs(new_stock) + " unit(s) of the product registerd by this stock intake has been sold and thus stockintake can not be Updated");
                            }
                            break;
                    }

                    // The stock is adjusted relative to the current column value by chng_val, not
                    // set to the computed new_stock.
                    output = "UPDATE `stocks` SET "
                            + "`UnitsInStock` =`UnitsInStock`+(" + chng_val + "),"
                            + "`DateOfChange`=date(" + sqlText(rs1.getString("DateRegistered")) + "),";
                    if (isLastIntake) {
                        output += "`UnitCostPrice` = " + cost_prc + ","
                                + "`SellingPrice` = " + sel_prc + ","
                                + "`Currency` = '" + currency + "',"
                                + "`ToGCRate` = " + xrate + ","
                                + "`LastStockDate` = " + sqlText(reg_date) + ","
                                + "`SupplierID` = " + sqlText(sup_id) + " ";
                    }
                    // Without the price block the SET list ends in a comma, so it goes through
                    // stripTrailingChar before the WHERE clause is appended.
                    output = stripTrailingChar(output, ',');
                    output += " "
                            + "WHERE `ID` =" + stock_rec_id + " ";

                    db.executeUpdate(output);

                }


                //Update batch...
                output = "UPDATE `stockintakes_b` SET "
                        + "`SupplierID` = " + sqlText(sup_id) + ","
                        + "`BatchRefNo` = " + sqlText(ref_no) + ","
                        + "`DatePurchased` = " + sqlText(reg_date) + ","
                        + "`Currency` = '" + currency + "',"
                        + "`ToGCRate` = " + xrate + ""
                        + " "
                        + "WHERE `ID_` =" + sqlText(batch_id) + " "
                        + "AND `ID_` =" + sqlText(rs1.getString("BatchID")) + " ";

                // The WHERE clause requires the posted BatchID to equal the intake's stored
                // BatchID; if they differ, no batch row changes and no error is raised.
                db.executeUpdate(output);

                //Also update the stock intake itself
                output = "UPDATE `stockintakes` SET "
                        + "`Qty` = " + qtypurchased + ","
                        + "`UnitCostPrice` = " + cost_prc + ","
                        + "`SellingPrice` = " + sel_prc + ""
                        + " "
                        + "WHERE `ID` =" + sqlText(suid) + " ";

                // The intake row is matched by SUID alone; the earlier Editable query already
                // confirmed that ID.
                db.executeUpdate(output);

                // If commitOrRollback returns false, the last database error is written, and
                // execution continues to the log and success message.
                if (!db.commitOrRollback()) {
                    writeError(db.getLastError());
                }

                //-- Write Log/Audit for this Operation

                this.writeLog(request, session, db, "Updated Stock Intake with ID:" + suid);
                // The audit entry uses code 11 with the same text as the log line.
                this.writeAudit(session, db, 11, "Updated Stock Intake with ID:" + suid);
                //-- End Logging

                session.setSuccessMessage("Stock Intake with ID: '" + suid + "'  Successfully Updated");
                //-----------------END TRANSACTION---------------------------------------------------------------


            } catch (Exception ex) {
                // Any failure after begin lands here, and the open transaction is rolled back
                // before the message is stored.
                db.rollbackIfActive();
                session.setErrorMessage(ex.getMessage());
            } finally {
                // Both result sets are closed whether the save succeeded or failed; either may
                // still be null if the failure came early.
                if (rs1 != null) {
                    rs1.close();
                }
                if (rs2 != null) {
                    rs2.close();
                }
            }
            // The save outcome is written first; the form below is then rendered again with the
            // values now stored.
            writeResult(out, session, db, null);
        }
        //Load the stock intake to edit
        String id = getStringParam(request, "ID");
        // After a save only SUID is posted, so falling back to it reloads the same intake.
        if (isEmpty(id)) {
            id = getStringParam(request, "SUID");
        }
        Map search1 = new HashMap();
        if (isNotEmpty(id)) {
            search1.put("ID", id);
        }
        // The location restriction matches the save branch, so the form only shows records the
        // user could also save.
        if (!this.checkPermission(request, response, session, db, "90,92", false, false)) {
            search1.put("LocationID", session.getLocationId() + "");
        }
        search1.put("Editable", "1"); // Can be edited?
        output = SqlBuilder.buildStockIntakeQuery(session.getSetting("StockIntakeEditLimit"), search1);

        // The result of next() is not checked; the ID lookup below decides whether a row exists.
        QueryResult rs = db.executeQuery("SELECT " + output);

        rs.next();
        // For a missing row, the error page is shown and abort is called before any form markup is
        // written.
        if (isNull(rs.getString("ID"))) {
            session.setErrorMessage("Record:" + id + " not found ");
            showError(request, response, session);
            abort();
        }

        // For production intakes, w2 hides the supplier note and output adds a suffix to the
        // heading.
        w2 = rs.getInt("isProduction") == 1 ? "display:none;" : "";
        output = rs.getInt("isProduction") == 1 ? " (Product Production) " : "";

        writePageHeader(request, response, session, db);

        write(out, "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span>Edit Specified Stock Intake" + output + "</h1>\n");

        writeMessages(request, response, session);

        writeSidebar(request, response, session);

        write(out, "<form method=\"post\"  style=\"text-align:right\" "
                + "responseMode=\"1\" id=\"" + prefix + "stockintakeform\" action=\"StockIntakeEdit.jsp\" >\n");

        writeFormStart(request, response);

        // The hidden BatchID sends the stored batch back, and the save branch matches on it when
        // it updates the batch row.
        write(out, " <input type=\"hidden\" name=\"BatchID\" value=\"" + escapeXml(rs.getString("BatchID")) + "\"/>"
                + "<label>"
                + "   Stock Intake ID:<input type=\"text\" readonly=\"readonly\" name=\"SUID\" value=\"" + rs.getString("ID") + "\"  />      "
                + "       </label>"
                + "  <label>Batch/Ref-No: <input name=\"BatchRefNo\" type=\"text\" value=\"" + escapeStoredText(rs.getString("BatchRefNo")) + "\"    /> </label>\n"
                + "<label>Date " + (rs.getInt("isProduction") == 1 ? "Produced" : "Purchased") + ": \n");
        writeDateField(request, response, "DatePurchased", rs.getString("DatePurchased"), "");
        write(out, "</label>");

        w2 = rs.getInt("isProduction") == 1 ? "display:none;" : "";
        write(out, " <label style=\"" + w2 + "\"> <br/>"
                + "NOTE: The Supplier CREDIT/DEBIT jounal entries and/or Expense registered when this stock intake was registered will "
                + "not be updated. If you need to make such changes aswell, you will have to manually do them. To correct "
                + "the expense view/search expenditures and edit it. To Balance the Supplier Account you might write a DEBIT or CREDIT "
                + "journal for the supplier"
                + "</label><br/>\n"
                + "  <label>Supplier ID:\n"
                + "               <input name=\"SupplierID\" value=\"" + escapeStoredText(rs.getString("SupplierID")) + "\" "
                + "type=\"text\"  class=\"valid PopupControl\" setaltdata=\"1\" altdata=\"#" + prefix + "supplierinfo\"  "
                + "popupclass=\"supplierpicker\" errmsg=\"Select The Supplier\\'s ID by clicking on the select button\" id=\"" + prefix + "SupplierID\"  readonly=\"readonly\" /><br/>\n"
                + "               \n"
                + "               <span id=\"" + prefix + "supplierinfo\"></span>\n"
                + ""
                + "              \n"
                + "               </label>\n"
                + "\n"
                + ""
                + "              \n"
                + "               <hr class=\"clear\" width=\"100%\" />\n"
                + "  <label>NOTE: Product cannot be changed. If you registered the stock to a wrong product, then "
                + "you may have to delete the Stock Intake it self</label>\n"
                + "  <label>Product ID:\n"
                + "               <input name=\"ProductID\" type=\"text\" value=\"" + rs.getString("ProductID") + "\"   readonly=\"readonly\" />\n"
                + "               \n"
                + "               <br/><span id=\"" + prefix + "productinfo\">" + escapeStoredText(rs.getString("Product")) + "</span>\n"
                + ""
                + "              \n"
                + "               </label>\n"
                + "\n"
                + ""
                + "              \n"
                + "               <hr class=\"clear\" width=\"100%\" />\n"
                + "  <label>NOTE: " + session.getWarehouseLabel() + " cannot be changed. If you registered the stock to a wrong " + session.getWarehouseLabel() + ", then "
                + "you may have to delete the Stock Intake it self</label>\n"
                + "  <label> " + session.getWarehouseLabel() + " ID:\n"
                + "               <input name=\"WareHouseID\" value=\"" + rs.getString("WareHouseID") + "\" type=\"text\"    readonly=\"readonly\" /><br/>\n"
                + "               \n"
                + "               <span id=\"" + prefix + "warehouseinfo\">" + escapeStoredText(rs.getString("WareHouse")) + " ::: " + escapeStoredText(rs.getString("OfficeLocation")) + "</span>\n"
                + ""
                + "              \n"
                + "               </label>\n"
                + "\n"
                + ""
                + "              \n"
                + "               <hr class=\"clear\" width=\"100%\" />\n");

        // Currency and conversion rate are prefilled from the stored intake.
        writeCurrencyPicker(out, session, prefix, rs.getInt("Currency"));
        writeGcRate(out, session, prefix, rs.getString("ToGCRate"));
        // Qty holds the stored quantity, which the save branch compares against to work out the
        // stock change.
        write(out, ""
                + "              <label>Qty " + (rs.getInt("isProduction") == 1 ? "Produced" : "Purchased") + ": \n"
                + "              <input name=\"Qty\" value=\"" + rs.getString("Qty") + "\" id=\"" + prefix + "Qty\" type=\"text\" class=\"valid numeric\" errmsg=\"Enter The Qty \"  />\n"
                + "                </label>\n"
                + "              <label>Unit Cost Price: <span   class=\"" + prefix + "CustomerCurrency\" >" + session.getCurrencySymbol(rs.getInt("Currency")) + "</span>\n"
                + "              <input name=\"UnitCostPrice\" value=\"" + formatNumber(rs.getString("UnitCostPrice"), 2) + "\" id=\"" + prefix + "UnitCostPrice\"  "
                + "type=\"text\" class=\"valid numeric\" errmsg=\"Enter The UnitCostPrice\"  />\n"
                + "                </label>\n"
                + "               \n"
                + "              <label>Selling Price: <span   class=\"" + prefix + "CustomerCurrency\" >" + session.getCurrencySymbol(rs.getInt("Currency")) + "</span>\n"
                + "              <input name=\"SellingPrice\" value=\"" + formatNumber(rs.getString("SellingPrice"), 2) + "\" type=\"text\" class=\"valid numeric\" errmsg=\"Enter The Selling Price\"  />\n"
                + "                </label>\n"
                + "               \n"
                + "              \n"
                + "                <div class=\"center\"  >\n"
                + "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n"
                + "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "                </div>\n"
                + "            </form>\n");

        // The display result set is closed before the form footer is written.
        rs.close();
        writeFormEnd(request, response, session, db);
    }

    // Wraps a value in single quotes for SQL text, doubling backslashes and single quotes.
    // Example: a'b\c becomes 'a''b\\c'. A null value becomes the text 'null' because of
    // String.valueOf.
    private static String sqlText(String value) {
        String text = String.valueOf(value);
        return "'" + text.replace("\\", "\\\\").replace("'", "''") + "'";
    }

    @Override
    public String getServletInfo() {
        // Returns a fixed descriptive string for the servlet container.
        return "Servlet/Page Sales_JournalWrite";
    }
}
