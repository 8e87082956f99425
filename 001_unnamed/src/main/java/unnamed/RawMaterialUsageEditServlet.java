/*
 * Serves a page that edits one raw-material usage record and, when a save parameter is present,
 * applies the edit first. The save path validates the posted fields and reloads the record,
 * limited to the session's location and the edit-limit setting. In one transaction it then updates
 * the batch row, the usage quantity and the linked stock level by the change in quantity. The rest
 * of process reloads the record by ID or SUID and renders the edit form filled from it, and the
 * form posts back to this same servlet.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "RawM_StockUsageEdit", urlPatterns = {"/RawM_StockUsageEdit", "/RawM_StockUsageEdit.jsp", "/RawM_StockUsageEdit.php"})
public class RawMaterialUsageEditServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void process(HttpServletRequest request, HttpServletResponse response, DatabaseConnection con, UserSession usess) {
        String cid = "";
        // pid is prepended to the form id and element ids written below.
        String pid = uniqueId(request);
        PrintWriter out = response.getWriter();

        writeHeader(request, response);
        writeNavigation(request, response, usess, con);
        checkPermission(request, response, usess, con, "128", true);

        if (hasValue(getParameter(request, "save"))) {
            QueryResult usageqr = null;
            try {
                prepareRequest(request, response);
                //Get parameters
                String iid = getStringParam(request, "BatchID"), refno = getStringParam(request, "BatchRefNo"),
                        id = getStringParam(request, "SUID"),
                        date_used = getStringParam(request, "DateTime");
                // The posted date/time is converted by toSqlDateTime and wrapped in a SQL
                // Timestamp(...) call, so it enters the UPDATE as an expression rather than as a
                // quoted literal.
                String UsageTime = "Timestamp(" + toSqlDateTime(date_used) + ")";
                double qty_used = getDoubleParam(request, "Qty");

                // A quantity of exactly zero is rejected before any query or update runs.
                if (qty_used == 0) {
                    fail("Qty Used  not provided");
                }
                // The lookup is limited to this usage ID within the session's location, with
                // Editable set and the StockIntakeEditLimit setting passed to the query builder; a
                // record outside those limits reads as not found.
                Map<String, String> vars = new HashMap<String, String>();
                vars.put("StockUsageID", id);
                vars.put("LocationID", usess.getLocationId() + "");
                vars.put("Editable", "1");

                usageqr = con.executeQuery2("SELECT " + SqlBuilder.rawMaterialUsageQuery(usess.getSetting("StockIntakeEditLimit"), vars));

                // Any exception from reading the first row, and the empty-ID case, ends up in the
                // catch below, which reports not found with the ID and location label.
                try {
                    usageqr.next();
                    if (isEmpty(usageqr.getString("ID"))) {
                        fail("");
                    }
                } catch (Exception ee) {
                    fail("RawMaterial Usage record:" + id + " not found in your " + usess.getLocationLabel() + "");
                }
                // The transaction starts here, so the outer catch's rollbackIfActive undoes the
                // updates below if a later step fails; for example, a non-numeric BatchID makes
                // parseLong throw after begin.
                con.begin();
                long batchKey = Long.parseLong(iid.trim());
                long usageKey = Long.parseLong(id.trim());
                // The batch row keyed by BatchID gets the new timestamp and the escaped ref
                // number, and the usage row keyed by SUID gets the new quantity.
                con.executeUpdate2("UPDATE `rawmaterialsused_b` SET `DateTime` = " + UsageTime + "," +
                        "`BatchRefNo` = '" + escapeSqlString(refno) + "'" + " WHERE `ID_` =" + batchKey + " ");
                con.executeUpdate2("UPDATE `rawmaterialsused` SET `Qty` = " + qty_used + "" + " WHERE `ID` =" + usageKey + " ");
                // Adjust the stock by the difference between the new and the recorded usage
                if (qty_used != usageqr.getNumber("Qty")) {
                    // The difference is taken against the quantity read into usageqr before the
                    // update. Example: recorded 10 and posted 15 gives 5, which must be available
                    // and is taken from stock; posted 7 gives -3.
                    double newqtyused = qty_used - usageqr.getNumber("Qty");
                    if (newqtyused > 0) {
                        QueryResult sqr = con.executeQuery2("select * from `stocks_rawm` where `ID`=" + usageqr.getInt("StockID") + "");
                        sqr.next();
                        if (isEmpty(sqr.getString("ID"))) {
                            fail("The Associated Raw Material Stock Record Not Found");
                        } else {
                            // Check product availability in stock table
                            double remainingQuantity = (sqr.getNumber("UnitsInStock") - newqtyused);

                            // Stock may not go negative: with 3 units in stock and a difference of
                            // 5, remainingQuantity is -2, and the exception ends the edit through
                            // the rollback in the outer catch.
                            if (remainingQuantity < 0) {
                                throw new Exception("The " + formatNumber(remainingQuantity) + " unit(s) to make up the additional Used Qty of:" + newqtyused + " of the Raw Material  is not available in the RawMaterial Stock Record of the specified " + usess.getWarehouseLabel() + " and thus Raw Material Usage can not be Updated");
                            }
                            //  update quantity
                            con.executeUpdate2("UPDATE `stocks_rawm` SET `UnitsInStock` = `UnitsInStock` - " + newqtyused + "" + " WHERE `ID` =" + usageqr.getInt("StockID") + " ");
                        }

                    }
                    //  return update add qty
                    else if (newqtyused < 0) {
                        // Subtracting a negative difference returns units to stock: for -3 the SQL
                        // reads UnitsInStock - -3.0, which adds 3 back, so no availability check
                        // is needed here.
                        con.executeUpdate2("UPDATE `stocks_rawm` SET `UnitsInStock` = `UnitsInStock` - " + newqtyused + "" + " WHERE `ID` =" + usageqr.getInt("StockID") + " ");
                    }

                }
                // Save the record

                if (!con.commitOrRollback()) {
                    // When commitOrRollback returns false, the connection's last error is written
                    // out.
                    writeError(con.getLastError());
                }

                logActivity(request, usess, con, "Updated RawMaterial Usage with ID:" + id);

                //Display success message
                usess.setMessage("RawMaterial Usage with ID: '" + id + "'  Successfully Updated");

            } catch (Exception e) {
                // A failure anywhere in the save path lands here: an open transaction is rolled
                // back, and the exception message becomes the session error shown on the page.
                con.rollbackIfActive();
                usess.setError(e.getMessage());
            } finally {
                // usageqr is still null if the failure came before the lookup, so it is disposed
                // only once it has been assigned.
                if (usageqr != null) {
                    usageqr.dispose();
                }
            }

            finish(out, usess, con, null);
        }

        // The record to show comes from ID, falling back to the SUID field that the form below
        // posts back.
        String id = getOptionalParam(request, "ID");
        if (isEmpty(id)) {
            id = getStringParam(request, "SUID");
        }

        Map<String, String> vars = new HashMap<String, String>();
        vars.put("StockUsageID", id);
        vars.put("LocationID", usess.getLocationId() + "");
        vars.put("Editable", "1");

        // This is the same scoped lookup as the save path, so a record outside the location or
        // edit limit cannot be opened for editing either.
        QueryResult usageqr = con.executeQuery2("SELECT " + SqlBuilder.rawMaterialUsageQuery(usess.getSetting("StockIntakeEditLimit"), vars));
        usageqr.next();

        // When no record is found, an error page is shown, the result is released, and abort stops
        // the request.
        if (isEmpty(usageqr.getString("ID"))) {
            usess.setError("Record:" + id + " not found ");
            writeErrorPage(request, response, usess);
            usageqr.dispose();
            abort();
        }

        writePageStart(request, response, usess, con);

        write(out, "  <h1  class=\"redcolor underline\">Raw Materials <span class=\"hideonprint\">Stock:::</span>Edit Specified Raw Material Usage </h1>\n");
        showError(request, response, usess);
        writeFooterMenu(request, response, usess);

        write(out, "<form method=\"post\"  style=\"text-align:right\" responseMode=\"1\" id=\"" + pid + "rawmstockintakeform\" action=\"RawM_StockUsageEdit.jsp\" >\n");
        writeHiddenFields(request, response);

        // SUID is echoed read-only so that a post-back carries the usage ID that both the save
        // path and the reload read; the stock ID input has no name and is not posted.
        write(out, " <label>"
                + "   RawMaterial Usage ID:<input type=\"text\" readonly=\"readonly\" name=\"SUID\" value=\"" + usageqr.getString("ID") + "\"  /> "
                + "            </label>");
        write(out, " <label>"
                + "   RawMaterial Stock ID:<input type=\"text\" readonly=\"readonly\"  value=\"" + usageqr.getString("StockID") + "\"  /> "
                + "            </label>");
        // BatchID travels as a hidden field because the save path updates the batch row by that
        // key; the raw material and the warehouse are only displayed and cannot be changed here.
        write(out, "<input type=\"hidden\" name=\"BatchID\" value=\"" + escapeXml(usageqr.getString("BatchID")) + "\"/>"
                + "  <label>Batch/Ref-No: <input name=\"BatchRefNo\" type=\"text\" value=\"" + escapeStoredText(usageqr.getString("BatchRefNo")) + "\"    /> </label>\n"
                + "  <label>NOTE That RawMaterial cannot be changed. If you registered  a wrong Raw Material Usage, then you may have to delete the RawMaterial Usage it self</label>\n"
                + "  <label>RawMaterialID:\n"
                + "               <input  type=\"text\" value=\"" + usageqr.getString("RawMaterialID") + "\"   readonly=\"readonly\" />\n"
                + "               \n"
                + "               <br/><span id=\"" + pid + "productinfo\">" + escapeStoredText(usageqr.getString("Note")) + "</span>\n"
                + "              \n"
                + "               </label>\n"
                + "\n"
                + "              \n"
                + "               <hr class=\"clear\" width=\"100%\" />\n"
                + "  <label>NOTE That " + usess.getWarehouseLabel() + " cannot be changed. If you registered the Raw Material Usage from a  wrong " + usess.getWarehouseLabel() + ", then you may have to delete the RawMaterial Usage it self</label>\n"
                + "  <label> " + usess.getWarehouseLabel() + "ID:\n"
                + "               <input name=\"WareHouseID\" value=\"" + usageqr.getString("WareHouseID") + "\" type=\"text\" "
                + "   readonly=\"readonly\" /><br/>\n"
                + "               \n"
                + "               <span id=\"" + pid + "warehouseinfo\">" + usageqr.getString("WareHouse") + " ::: " + usageqr.getString("OfficeLocation") + "</span>\n"
                + "              \n"
                + "               </label>\n"
                + "\n"
                + "              \n"
                + "               <hr class=\"clear\" width=\"100%\" />\n"
        );

        //Date/time used
        write(out, "<label>Date/Time Used: "
                + "   \n");
        // The picker is seeded by joining the DateTime and DateTime_ columns with a space, and it
        // posts under the name DateTime, which the save path reads.
        writeDateTimePicker(request, response, "DateTime", usageqr.getString("DateTime") + " " + usageqr.getString("DateTime_"), "");
        // Qty is shown with two decimals and posted back under the name the save path reads as a
        // double.
        write(out, "</label>"
                + "              <label>Qty Used: \n"
                + "              <input name=\"Qty\" value=\"" + formatDecimal(usageqr.getString("Qty"), 2) + "\" id=\"" + pid + "Qty\" type=\"text\" class=\"valid numeric\" errmsg=\"Enter The Qty \" />\n"
                + "                </label>\n"
                + "              \n"
                + "                <div class=\"center\"  >\n"
                + "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n"
                + "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"
                + "                </div>\n"
                + "            </form>\n");

        usageqr.dispose();
        writeFooter(request, response, usess, con);

    }

    // Prepares text for a single-quoted SQL literal by doubling backslashes first and then
    // prefixing each quote with a backslash. The order matters, because escaping quotes first
    // would have their new backslash doubled. Example: it's\x becomes it\'s\\x. A null value is
    // returned as null.
    private static String escapeSqlString(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page " + "RawM_StockUsageEdit";
    }
}
