/*
 * Renders the page fragment for writing a sales invoice or, when the sales flag is false, a
 * "PInvoice" document, and records the money side of a written invoice. writeInvoiceForm streams
 * the whole form to the response writer: customer choice, notes and warehouse, an item table that
 * can be refilled from a stored PInvoice, totals, and a payment block for sales only. It then
 * calls writeExtraFields and the footer writer. writeInvoicePrintScripts emits the matching
 * JavaScript globals and print callbacks, and every element id and script name is built from the
 * prefix argument. saveReceipt and applyLoyaltyPoints write the receipt, balances and points rows
 * through the shared DatabaseConnection.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Page helper whose methods write straight to the servlet response and read user, location and
 * setting values from the UserSession passed into each call.
 */
public class InvoiceWritePage extends BaseServlet {

    /**
     * Emits one script block: the location's VAT values as globals, then either the sales-invoice
     * or the PInvoice set of submit and print functions, all named with the prefix.
     */
    protected void writeInvoicePrintScripts(HttpServletRequest request, HttpServletResponse response, UserSession session, DatabaseConnection db, String prefix, boolean sales) {
        // If getWriter throws, the exception is discarded and out stays null, and that null is
        // what every later write call in this method receives.
        PrintWriter out = null;
        try {
            out = response.getWriter();
        } catch (Exception e) {
            
        }

        write(out, "<script type=\"text/javascript\">");

        // Reads the VAT rate and the inclusive flag for the session's location; only the first
        // returned row is used.
        String sql = " select `VatRate`,`VatInclusive` from `off_locations`  where  `ID`='" + session.getLocationId() + "'";
        QueryResult res = db.executeQuery(sql);
        res.next();
        // The three values are written without quotes, so the browser parses the stored VatRate
        // and VatInclusive text as JavaScript literals.
        write(out, ("var "+prefix+"lastupdate=   "+getTimestamp()+" ;\n"
                        + "var "+prefix+"VatRate=   "+res.getString("VatRate")+" ;\n"
                        + "var "+prefix+"VatInclusive=   "+res.getString("VatInclusive")+" ;\n"));
        // Sales branch: printinvoice reads InvoiceID from the given element, opens the print popup
        // and returns the ID. callshowmsg shows the success notice after 1500 ms and only when the
        // ID is above zero. The participant-registration link is added only when
        // TrackServiceParticipants is 1, and its onclick handler is left out for read-only
        // sessions. callprint2 differs from callprint only by the extra rto=1 query parameter.
        if (sales) {
            write(out, "\t\t\n"
                    + "var "+prefix+"submiturl=\"Sales_InvoiceWriteexec.jsp\";\t\t\n"
                    + "function "+prefix+"printinvoice(root)\n"
                    + "{\n"
                    + "\n"
                    + "\t\t\t\tvar InvoiceID=root.getAttribute('InvoiceID');\n"
                    + "\t\t\t\t//DateTime=root.getAttribute('DateTime');\n"
                    + "\t\t\t\t//UserID=root.getAttribute('UserID');\n"
                    + "\t\t\t\t//StaffName=root.getAttribute('StaffName');\n"
                    + "\t\t\t\t\n"
                    + "\t\t\t\t\n"
                    + "\t\t\t\t//do print invoice\n"
                    + "try{"+prefix+"callprint(InvoiceID);\n"
                    + "\t\t\t\t//loadPrintPop(\"Sales_InvoicePrinter.jsp?ID=\"+InvoiceID);\n"
                    + "}catch(exception){}"
                    + "        return InvoiceID;"
                    + "}\n"
                    + "function "+prefix+"callshowmsg(InvoiceID)\n"
                    + "{\n"
                    + "if(InvoiceID>0)  setTimeout( function () {showSuccesMsg($('#"+prefix+"invoiceform').parent(),UserPreferences['InvoiceLabel']+\" with ID: \"+InvoiceID+\"\\n Successfully Written <a onclick='"+prefix+"callprint2(\"+InvoiceID+\"); return false;'>Open For Print </a>"
                    + (session.getIntSetting("TrackServiceParticipants") == 1 ? "<br/><a " + (!session.readOnly ? "onclick='return aclick2(this)'" : "") + " href='Sales_ServiceParticipantsRegister.php?ID=\"+InvoiceID+\"'>Register " + session.getStaffLabel() + " participants for this " + session.getInvoiceLabel() + " </a>" : "") + "\");}, 1500 );"
                    + "}\n"
                    + "function "+prefix+"callprint2(InvoiceID)\n"
                    + "{\n"
                    + "\t\t\t\tloadPrintPop(\"Sales_InvoicePrinter.jsp?_pp=1&rto=1&ID=\"+InvoiceID,\"Print \"+UserPreferences['InvoiceLabel']+\":\"+InvoiceID);\n"
                    + "}\n"
                    + "function "+prefix+"callprint(InvoiceID)\n"
                    + "{\n"
                    + "\t\t\t\tloadPrintPop(\"Sales_InvoicePrinter.jsp?_pp=1&ID=\"+InvoiceID,\"Print \"+UserPreferences['InvoiceLabel']+\":\"+InvoiceID);\n"
                    + "}\n");

        } else {
            // PInvoice branch: it posts to the PInvoice exec page and labels messages with the
            // QuotationLabel preference. printinvoice reads PInvoiceID, shows the success notice
            // at once with no delay, then opens the print popup. callprint adds type=p to the
            // printer URL.
            write(out, "var "+prefix+"submiturl=\"Sales_PInvoiceWriteexec.jsp\";\n"
                    + "\t\t\n"
                    + "function "+prefix+"printinvoice(root)\n"
                    + "{\n"
                    + "\n"
                    + "\t\t\t\tvar PInvoiceID=root.getAttribute('PInvoiceID');\n"
                    + "\t\t\t\t//DateTime=root.getAttribute('DateTime');\n"
                    + "\t\t\t\t//UserID=root.getAttribute('UserID');\n"
                    + "\t\t\t\t//StaffName=root.getAttribute('StaffName');\n"
                    + "                           showSuccesMsg($$('"+prefix+"invoiceform'),UserPreferences['QuotationLabel']+\" with ID: \"+PInvoiceID+\"\\n Successfully Written <a onclick='"+prefix+"callprint(\"+PInvoiceID+\"); return false;'>Open For Print </a>\");\n"
                    + "\t\t\t\t\n"
                    + "\t\t\t\t\n"
                    + "try{"
                    + "\t\t\t\t//do print invoice\n"
                    + ""+prefix+"callprint(PInvoiceID);\n"
                    + "}catch(exception){}"
                    + "}\n"
                    + "function "+prefix+"callprint(PInvoiceID)\n"
                    + "{\n"
                    + "\t\t\t\tloadPrintPop(\"Sales_InvoicePrinter.jsp?_pp=1&ID=\"+PInvoiceID+\"&type=p\",\"Print \"+UserPreferences['QuotationLabel']+\":\"+PInvoiceID);\n"
                    + "}\n");
        }

        // Closes the script element opened at the start of this method, so the branches above must
        // not emit their own closing tag.
        write(out, "</script>\n");
    }

    /**
     * Writes the full entry form in document order: the left column with customer and currency
     * controls, the right column with date, notes and warehouse, the item table, then barcode
     * entry, totals, payment fields, buttons, the client script loader, extra fields and the
     * footer. The div with id prefix+"invoiceform" is the element whose parent callshowmsg uses to
     * place its message.
     */
    protected void writeInvoiceForm(HttpServletRequest request, HttpServletResponse response, UserSession session, DatabaseConnection db, String prefix, boolean sales) {
        PrintWriter out = null;
        try {
            out = response.getWriter();
        } catch (Exception e) {
            
        }
        // The session type decides later sections: a non-zero value together with permission "53"
        // shows the warehouse column and selector, and values 1 or 2 enable the barcode entry
        // form.
        int spmode = session.getType();
        // Publishes the sales flag as a JavaScript boolean so client code can tell the two
        // document kinds apart.
        write(out, "<script>var "+prefix+"isinvoice=" + sales + ";</script>");
        write(out, "<div method=\"post\" class=\"ncform KeyDivNavigation\"  onmouseover1=\"if( $$('"+prefix+"SearchStockID')) $$('"+prefix+"SearchStockID').focus();\"   id=\""+prefix+"invoiceform\"  action=\"\" onreset=\""+prefix+"resetform()\" >\n");

        write(out, "<div><div class=\"Left \" style=\"width: 50%;\">");//left section of invoice form

        // -1 means no customer was preselected; the parameter is parsed only when it has text, and
        // later tests use CustomerID > 0.
        int CustomerID = -1;
        if (hasText(getParam(request, "CustomerID"))) CustomerID = getIntParam(request, "CustomerID");
        boolean allowpreview = session.hasPermission("3");
        // Both radio buttons carry an attribute, but only the one spelled "checked" is standard
        // HTML, so the selected choice is whichever button is written first. That is Registered
        // when UseDefaultRegisteredCustomer is non-zero or a customer was passed in, and Walk-In
        // otherwise.
        if (session.getIntSetting("UseWalkinCustomer") == 1) {
            if (session.getIntSetting("UseDefaultRegisteredCustomer") != 0 || CustomerID > 0) {
                write(out, "<p><span class='hideonsmallscreen'>" + session.getCustomerLabel() + "</span> Type:<span><input type=\"radio\" id=\""+prefix+"customertype1\" name=\"customertype_"+prefix+"\" checked value=\"1\" onchange=\" "+prefix+"resetform_customerchange(1);\"/>Registered</span> &nbsp;&nbsp;&nbsp;&nbsp; <span><input type=\"radio\" id=\""+prefix+"customertype0\" checked1 name=\"customertype_"+prefix+"\" value=\"0\" onchange=\""+prefix+"resetform_customerchange(0);\"/>Walk-In</span> " + " </p>");
            } else {
                write(out, "<p><span class='hideonsmallscreen'>" + session.getCustomerLabel() + "</span> Type:<span><input type=\"radio\" id=\""+prefix+"customertype0\" checked name=\"customertype_"+prefix+"\" value=\"0\" onchange=\""+prefix+"resetform_customerchange(0);\"/>Walk-In</span> &nbsp;&nbsp;&nbsp;&nbsp; <span><input type=\"radio\" id=\""+prefix+"customertype1\" name=\"customertype_"+prefix+"\" checked1 value=\"1\" onchange=\" "+prefix+"resetform_customerchange(1);\"/>Registered</span>" + " </p>");
            }

        } else {
            // With walk-in customers off, a hidden, checked Registered radio and an empty hidden
            // NewCustomerName are still written, so the ids prefix+"customertype1" and
            // prefix+"NewCustomerName" exist in every layout.
            write(out, "<input style='display:none' id=\""+prefix+"customertype1\"  type=\"radio\" checked name=\"customertype_"+prefix+"\" value=\"1\"/>"
                    + "<input type=\"hidden\" id=\""+prefix+"NewCustomerName\" name=\"NewCustomerName\" value=\"\" />");
        }
        if (session.getIntSetting("UseWalkinCustomer") == 1) {
            // Walk-in detail inputs are hidden when UseDefaultRegisteredCustomer is exactly 1 or a
            // customer ID was passed. The name field is prefilled from the
            // DefaultWalkinCustomerName setting.
            write(out, "<div class=\"right\" id=\""+prefix+"NewCustomer\" style=\"float:left;" + (session.getIntSetting("UseDefaultRegisteredCustomer") == 1 || CustomerID > 0 ? "display:none;" : "") + "\" >"
                    + "<label class=\"formitem2 \">Name:<input class=\"valid\" id=\""+prefix+"NewCustomerName\" name=\"NewCustomerName\" value=\"" + session.getSetting("DefaultWalkinCustomerName") + "\"/></label>"
                    + "<label class=\"formitem2 \">Address:<input id=\""+prefix+"NewCustomerAddress\" name=\"NewCustomerAddress\"  size1=\"40\"/></label>"
                    + "<label class=\"formitem2 \">Mobile Number:<input id=\""+prefix+"NewCustomerMobile\" name=\"NewCustomerMobile\" /></label>"
                    + "</div>");
        }
        // cashtab ends up true only when all three hold: UseDefaultRegisteredCustomer is 0,
        // permission "3" is held, and UseWalkinCustomer is 1. For example, with permission "3"
        // held but walk-ins off, the second test resets it to false.
        boolean cashtab = false;
        if (session.getIntSetting("UseDefaultRegisteredCustomer") == 0 && allowpreview) {
            cashtab = true;
        }
        if (!allowpreview || session.getIntSetting("UseWalkinCustomer") == 0) {
            cashtab = false;
        }
        // The last argument preselects the customer as a decimal string, or passes an empty string
        // when CustomerID is not positive.
        writeCustomerPicker(out, session, db, prefix, allowpreview, true, true,
                prefix+"resetform_customerchange(-1);", false, cashtab, CustomerID > 0 ? (CustomerID + "") : "");

        writeCurrencyTransaction(out, session, prefix);
        writeGcRateDefault(out, session, prefix);
        write(out, "</div><div class=\"Right right\" style=\"width: 40%;\">");

        // The date/time input is written only for sales with permission "151". Its default and
        // value are both the current date/time, and its title states that a date not earlier than
        // today is replaced by today.
        if (sales && session.hasPermission("151")) {
            write(out, "              <p>Date/Time: \n"
                    + "              <input id=\""+prefix+"TransDate\" title=\"Date/Time of Transaction. Note if specified date is not earlier than today it will be ignored in favour of today's date\" class=\"DateTimeControl\"  name=\"TransDate\" defvalue=\"" + getCurrentDateTime() + "\" value=\"" + getCurrentDateTime() + "\" type=\"text\"  readonly />\n"
                    + "                </p>\n");
        }

        write(out, "                    <label class=\"clear formitem\">\n"
                + "                    Notes:\n"
                + "                    <textarea id=\""+prefix+"Notes\"   name=\"Notes\" rows=\"1\"  ></textarea>\n"
                + "                  </label>\n");

        // The warehouse selector starts with an "Any" option whose value is empty. Changing it
        // calls the prefixed togglewarehouse script.
        if (spmode != 0 && session.hasPermission("53")) {
            write(out, "                  <br/>\n"
                    + "<label>" + session.getWarehouseLabel() + ":"
                    + "<select onchange=\""+prefix+"togglewarehouse(this.value)\" >"
                    + " <option value=''>Any</option>");

            // Lists enabled warehouses of the current location only.
            String sql = "SELECT * FROM `warehouses` where `Enabled`=1 and  `LocationID`='" + session.getLocationId() + "' ";
            // Commas are added to both ends of the stored UserIDS list so that only whole IDs
            // match. For example, user 5 matches ",3,5,7," but not ",15,".
            if (session.getIntSetting("UsersAttachedToWareHouse") == 1) {
                sql += " and concat(',',`warehouses`.`UserIDS`,',') like '%," + session.getUserId() + ",%'";
            }
            QueryResult res = db.executeQuery(sql);
            while (res.next()) {
                String sel = "";
                // Preselects the option whose ID equals the session's WareHouseID setting.
                if (session.getIntSetting("WareHouseID") == res.getInt("ID")) {
                    sel = "selected";
                }
                write(out, "<option value='" + res.getString("ID") + "' " + sel + ">" + res.getString("Name") + "</option>");
            }
            res.close();
            write(out, "</select>   </label>\n");
        }
        write(out, "</div></div><hr class=\"clear\" width=\"100%\"/>");//close left section of invoice form

        // Without permission "112" every unit-price input in the item rows gets the readonly
        // attribute.
        String readonly = "";
        if (!session.hasPermission("112")) {
            readonly = "readonly=\"readonly\"";
        }
        // Per-item discount inputs appear only when customers get discounts, permission "42" is
        // held and permission "112" is not, which means only on rows whose unit price is
        // read-only.
        boolean showdiscount = (session.getCustomersGetDiscount() == 1 && session.hasPermission("42") && !session.hasPermission("112"));

        // Header layout that the item rows below must follow cell for cell: S/N, description,
        // notes (hidden unless AllowAddNotesToInvoiceItems is 1), warehouse (label passed through
        // substringRange with 0 and 10), qty, unit price, amount, and the delete column.
        write(out, "\n"
                + "              \n"
                + "               \n"
                + "                <div  class=\"scrolldiv\" >\n"
                + "       <table  class=\"KeyTableNavigation1\"  id=\""+prefix+"SalesItems\" width=\"100%\"   >\n"
                + "       \t<tbody>\n"
                + "        <tr>\n"
                + "          \n"
                + "          <th scope=\"col\" >S/N</th>\n"
                + "          <th scope=\"col\" >Description</th>\n"
                + "          <th scope=\"col\" style=\"" + (session.getIntSetting("AllowAddNotesToInvoiceItems") == 1 ? "" : "display:none") + "\">Notes</th>\n"
                + "          <th scope=\"col\" style=\"" + (spmode != 0 && session.hasPermission("53") ? "" : "display:none") + "\" >" + substringRange(session.getWarehouseLabel(), 0, 10) + "</th>\n"
                + "          <th scope=\"col\" >Qty</th>\n"
                + "          <th scope=\"col\" >Unit Price</th>               \n"
                + "          <th scope=\"col\" >Amount</th>\n"
                + "          <th scope=\"col\"  ></th>\n"
                + "           \n"
                + "        </tr>\n" //end of column headers
        );

        // When the _cs parameter is the number 1, the table is prefilled from the stored document
        // whose ID is in the ID parameter. Stock items are written first, then services.
        if (isNumber(getParam(request, "_cs")) && getIntParam(request, "_cs") == 1) {
            String PInvoiceID = getRequestParam(request, "ID");
            Map criteria = new HashMap();
            // PInvoiceID is added to the criteria map only when ID has text; the query text for
            // any other case is whatever productStockItemsQuery builds from an empty map.
            if (hasText(PInvoiceID)) criteria.put("PInvoiceID", PInvoiceID);
            QueryResult res = db.executeQuery("SELECT " + SqlBuilder.productStockItemsQuery(false, criteria) + "  order by   `PID` ASC");
            // count is shared by both loops, so row ids and serial numbers run on across stock and
            // services. For example, three stock rows give item_1 to item_3, and the first service
            // row becomes item_4.
            int count = 0;
            while (res.next()) {
                count++;

                // Stock row: ssid and barcode are prefixed R_1_. The amount cell multiplies the
                // Qty read with getInt by UnitPrice and formats it with 2 digits. The hidden cells
                // follow in this order: StockID, raw unit price, the kind flag 1, Qty doubled (qty
                // 3 gives 6.0), the row number, selling price, SDiscount written twice, and
                // Taxable.
                write(out, " <tr class=\"item\" id=\""+prefix+"item_" + count + "\""
                        + " ssid=\"R_1_" + res.getString("StockID") + "\" barcode=\"R_1_" + res.getString("Barcode") + "\" >"
                        + " \n"
                        + " <td>" + count + "</td>"
                        + " <td class=\"link \" title=\"Click to select an item or update it if selected\" onclick=\""+prefix+"showItemSelector(this)\">" + res.getString("Note") + "</td>"
                        + " <td class=\" \" title=\"Edit addon notes\"  style=\"" + (session.getIntSetting("AllowAddNotesToInvoiceItems") == 1 ? "" : "display:none") + "\"><input class=\"inlineeditor\" maxlength=\"50\"  /></td>"
                        + " <td >" + res.getString("WareHouse") + "</td>"
                        + " <td class=\" \" title=\"Edit the Quantity\" ><input class=\"inlineeditor2 numeric valid1\" value=\"" + res.getString("Qty") + "\" onblur=\""+prefix+"editQtyPrice(this,true)\" errmsg=\"Enter the Qty\"/><span>" + (hasText(res.getString("Measure")) ? (" " + res.getString("Measure")) : "") + "</span></td>"
                        + " <td class=\" \" title=\"Edit the Unit Selling Price\" ><input class=\"inlineeditor  " + (showdiscount ? "inlineeditor3" : "") + " valid1\" value=\"" + formatNumberWithDigits(res.getString("UnitPrice"), 2) + "\" " + readonly + " onblur=\""+prefix+"editQtyPrice(this,false)\" errmsg=\"Enter the Unit Price\"/> " + (showdiscount ? "<input size=\"2\" title=\"enter discount for this item if applicable\" onblur=\""+prefix+"calcTotal_Vat(true)\" />" : "") + "</td>"
                        + " <td>" + formatMoney(res.getInt("Qty") * res.getDouble("UnitPrice"), 2) + "</td>"
                        + " <td><a title=\"Click to remove this item\" onclick=\""+prefix+"deletecartitem(" + count + ")\"><img class=\"taskicon\" src=\"res/images/s_error.png\" alt=\"Delete\" /></a></td>\n"
                        + " <td class=\"hide\">" + res.getString("StockID") + "</td>"
                        + " <td class=\"hide\">" + res.getString("UnitPrice") + "</td>"
                        + " <td class=\"hide\">1</td>"
                        + " <td class=\"hide\">" + (res.getDouble("Qty") * 2d) + "</td>"
                        + " <td class=\"hide\">" + count + "</td>"
                        + " <td class=\"hide\">" + formatMoney(res.getDouble("SellingPrice"), 2) + "</td>"
                        + " <td class=\"hide\">" + res.getString("SDiscount") + "</td>"
                        + " <td class=\"hide\">" + res.getString("SDiscount") + "</td>"
                        + " <td class=\"hide\">" + res.getInt("Taxable") + "</td>"
                        + " \n"
                        + " </tr>\t\n");

            }

            // Services saved for the same PInvoiceID, joined to their service record for the
            // Taxable flag. The ID is escaped by sqlString before it goes into the quoted literal.
            QueryResult res2 = db.executeQuery("SELECT `servicesitemsp`.*,`services`.`Taxable` FROM `servicesitemsp`,`services` where `servicesitemsp`.`ServiceID`=`services`.`ID`  and `PInvoiceID` = '" + sqlString(PInvoiceID) + "' order by   `ServiceID` ASC");
            while (res2.next()) {
                count++;

                // Service row: ssid is prefixed R_0_ and the kind flag is 0. The warehouse cell is
                // empty and hidden under the same rule as the header. Three empty hidden cells
                // stand where stock rows carry selling price and discounts, so Taxable is the
                // ninth hidden cell in both row kinds.
                write(out, " <tr class=\"item\" id=\""+prefix+"item_" + count + "\" ssid=\"R_0_" + res2.getString("ServiceID") + "\" >"
                        + " \n"
                        + " <td>" + count + "</td>"
                        + " <td class=\"link \" title=\"Click to select an item or update it if selected\" onclick=\""+prefix+"showItemSelector(this)\">" + res2.getString("Note") + "</td>"
                        + " <td class=\" \" title=\"Edit addon notes\"  style=\"" + (session.getIntSetting("AllowAddNotesToInvoiceItems") == 1 ? "" : "display:none") + "\"><input class=\"inlineeditor\" maxlength=\"50\"  /></td>"
                        + " <td  style=\"" + (spmode != 0 && session.hasPermission("53") ? "" : "display:none") + "\"></td>"
                        + " <td class=\" \" title=\"Edit the Quantity\" ><input class=\"inlineeditor2 numeric valid1\" value=\"" + res2.getString("Qty") + "\" onblur=\""+prefix+"editQtyPrice(this,false)\" errmsg=\"Enter the Qty\"/><span></span></td>"
                        + " <td class=\" \" title=\"Edit the Unit Selling Price\" ><input class=\"inlineeditor " + (showdiscount ? "inlineeditor3" : "") + " valid1\" value=\"" + formatNumberWithDigits(res2.getString("UnitPrice"), 2) + "\" " + readonly + "  onblur=\""+prefix+"editQtyPrice(this,false)\" errmsg=\"Enter the Unit Price\"/> " + (showdiscount ? "<input size=\"2\" title=\"enter discount for this item if applicable\" onblur=\""+prefix+"calcTotal_Vat(true)\" />" : "") + " </td>"
                        + " <td>" + formatMoney(res2.getInt("Qty") * res2.getDouble("UnitPrice"), 2) + "</td>"
                        + " <td><a title=\"Click to remove this item\" onclick=\""+prefix+"deletecartitem(" + count + ")\"><img class=\"taskicon\" src=\"res/images/s_error.png\" alt=\"Delete\" /></a></td>\n"
                        + " <td class=\"hide\">" + res2.getString("ServiceID") + "</td>"
                        + " <td class=\"hide\">" + res2.getString("UnitPrice") + "</td>"
                        + " <td class=\"hide\">0</td>"
                        + " <td class=\"hide\">" + (res2.getDouble("Qty") * 2d) + "</td>"
                        + " <td class=\"hide\">" + count + "</td>"
                        + " \n"
                        + " <td class=\"hide\"></td>"
                        + " <td class=\"hide\"></td>"
                        + " <td class=\"hide\"></td>"
                        + " <td class=\"hide\">" + res2.getString("Taxable") + "</td>"
                        + " </tr>\t\n");

            }
        }

        write(out, "        </tbody>\n"
                + "        </table>\n"
                + "        </div>\n"
                + "               \n"
                + "                                  <hr class=\"clear\" width=\"100%\" />\n"
                + "         <div  style=\"width:100%; min-height:150px; margin:0;\">\n");

        // The barcode/stock-ID entry form is written only for session types 1 and 2 with
        // permission "53". Its submit handler returns false, so pressing enter calls
        // selectsearchstockid without any page submit.
        if (spmode == 1 || spmode == 2) {
            if (session.hasPermission("53")) {
                write(out, "              <div class=\"Left right\" style=\"width:40%\">\n");
                // The scan icon is left out when sdiInterface is true, and the quantity defaults
                // to 1 only when the BarcodeScanner setting is 1.
                write(out, "<form class=\"noformitevent\"  onsubmit=\""+prefix+"selectsearchstockid($$('"+prefix+"SearchStockID'),$$('"+prefix+"Qtyf')); return false;\">"

                        + "     <label class=\"formitem\"><span class='showonsmallscreen'>BCD/SID</span><span class='hideonsmallscreen'>Barcode/StockID</span>: <input size=\"6\"  type=\"text\" id=\""+prefix+"SearchStockID\"  class=\"submitonenter\" />\n"
                        + (!session.sdiInterface ? "<img src=\"res/images/scan.png\" style=\"height: 25px; vertical-align: middle;\" onclick=\"scanmobilebarcode('"+prefix+"SearchStockID')\"/>" : "")
                        + "     </label>\n"
                        + "     <p class=\"formitem\">Qty: " + "<input size=\"5\"  type=\"text\" id=\""+prefix+"Qtyf\" value=\"" + (session.getIntSetting("BarcodeScanner") == 1 ? "1" : "") + "\" class=\"numeric\"  />"
                        + " <input type=\"submit\"  class=\" Button\" value=\"+\" title=\"Add to cart\" />"
                        + "</p>\n"
                        + "</form>");
                write(out, "      </div>\n");
            }
        }

        // The order-level discount row is hidden when discounts are off or permission "42" is
        // missing. Unlike showdiscount, this test does not look at permission "112".
        String showdiscounts = "";
        if (session.getCustomersGetDiscount() == 0 || !session.hasPermission("42")) showdiscounts = " display:none; ";

        // Gross total, VAT and amount to pay are read-only inputs filled in by the client scripts.
        // The VAT row is hidden when TaxEnabled is 0, and both discount inputs recalculate the
        // totals on blur.
        write(out, "             <div class=\"Right right\"  style=\"width:55%\">\n"
                + "              <p class=\"formitem\">Gross Total: <input  name=\"Total\" type=\"text\" id=\""+prefix+"Total\"  readonly=\"readonly\"  />\n"
                + "               </p>\n"
                + "                \n"
                + "              \n"
                + "                <p class=\"formitem\" style=\"" + (session.getIntSetting("TaxEnabled") == 0 ? "display:none;" : "") + "\">Vat: <input  name=\"Vat\" type=\"text\" id=\""+prefix+"Vat\"  readonly=\"readonly\"  />\n"
                + "               </p>\n"
                + "       <p class=\"formitem\" style=\"" + showdiscounts + "\">Discount:\n"
                + "                  <input  name=\"Discount\"   class=\"numeric1\" type=\"text\" id=\""+prefix+"Discount\"  value=\"\" onblur=\""+prefix+"calcTotal_Vat()\" size=\"14\" title=\"Enter the amount to discount\" />"
                + "<input  id=\""+prefix+"DiscountPercent\" onblur=\""+prefix+"calcTotal_Vat()\"  maxlength=\"4\" style=\"max-width:20px;margin-right:0;margin-left:2px;\" title=\"Enter the percentage to discount\">%"
                + "                  <br/> </p>\n"
                + "               \n"
                + "                 <p class=\"formitem\">Total:<span   id=\""+prefix+"CustomerCurrency\" >&nbsp;</span>\n"
                + "              <input  name=\"ToPay\" type=\"text\" id=\""+prefix+"ToPay\"  readonly=\"readonly\"  />\n"
                + "               </p>\n");

        // Payment entry exists only for sales; the other kind gets a hidden Paid input fixed at 0
        // so that the field is still present.
        if (sales) {

            // All payment rows are hidden when customers do not make payments.
            String DisplayPaidOption = "";
            if (session.getCustomersMakePayments() == 0) {
                DisplayPaidOption = "display:none";
            }

            // Paid starts read-only and becomes editable when a registered customer is the default
            // or preselected, or when walk-ins or permission "3" are off. For example, walk-ins
            // on, permission held, default-registered 0 and no CustomerID keep it read-only.
            String exdis = "readonly=\"readonly\" ";
            if (session.getIntSetting("UseDefaultRegisteredCustomer") == 1 || CustomerID > 0) {
                exdis = " ";
            }
            if (!allowpreview || session.getIntSetting("UseWalkinCustomer") == 0) {
                exdis = "";
            }
            // Leaving the Paid field with a value other than 0 or empty shows the fund category
            // block; otherwise the block is hidden.
            write(out, "                        <p style=\"" + DisplayPaidOption + "\" class=\"formitem\">Amount Paid:<span   id=\""+prefix+"CustomerCurrency2\" >&nbsp;</span>\n"
                    + "                  <input  name=\"Paid\" " + exdis + " class=\"numeric\" type=\"text\" id=\""+prefix+"Paid\"   value=\"0\" onmouseout1=\"$(this).blur();\"  onblur=\"javascript:if(this.value!=0 && this.value!='') $('#"+prefix+"fundpadecate').show(); else $('#"+prefix+"fundpadecate').hide();\" />\n"
                    + "                  <br/> </p>\n");
            // Cash and bank/POS amounts for split payment. This block is shown only by the BOTH
            // option of the method radios below.
            write(out, " <div id=\""+prefix+"SplitPayment\"  style=\"display:none\">         "
                    + "                 <p style=\"" + DisplayPaidOption + "\" class=\"formitem\">Amount Paid in CASH:<span   class=\"" + (prefix) + "CustomerCurrency2\" >&nbsp;</span>\n"
                    + "                  <input  name=\"PaidCASH\"  class=\"numeric\" type=\"text\" id=\"" + (prefix) + "PaidCASH\"   value=\"0\"    />\n"
                    + "                  <br/> </p>\n");

            write(out, "                        <p style=\"" + DisplayPaidOption + "\" class=\"formitem\">Amount Paid to BANK/POS:<span   class=\"" + (prefix) + "CustomerCurrency2\" >&nbsp;</span>\n"
                    + "                  <input  name=\"PaidBANK\"  class=\"numeric\" type=\"text\" id=\"" + (prefix) + "PaidBANK\"   value=\"0\"    />\n"
                    + "                  <br/> </p>\n");

            // Method values 0, 1 and 2 are CASH, BANK/POS and BOTH. saveReceipt receives
            // PaymentMode and treats 0 as cash and 1 as bank. The bank details paragraph is shown
            // for 1 and 2, and the account picker starts at value 1.
            write(out, "              </div>"
                    + "                <p class=\"formitem\" style=\"" + DisplayPaidOption + "\">\n"
                    + "                  Method: \n"
                    + "                  <span style=\"padding-left:10px;\">  "
                    + "                     <input style=\"margin:0;\" type=\"radio\" name=\"Poption_" + (prefix) + "\" value=\"0\" id=\"" + (prefix) + "Poption_0\"  checked=\"checked\"   onchange=\"toggleHide('" + (prefix) + "bankinfodisplay','');toggleHide('" + (prefix) + "SplitPayment','')\"/>\n"
                    + "                    CASH</span>\n"
                    + "                  <span style=\"padding-left:10px;\">\n"
                    + "                    <input style=\"margin:0;\" type=\"radio\" name=\"Poption_" + (prefix) + "\" value=\"1\" id=\"" + (prefix) + "Poption_1\"  onchange=\"toggleShow('" + (prefix) + "bankinfodisplay','');toggleHide('" + (prefix) + "SplitPayment','')\"/>\n"
                    + "                    BANK/POS</span>\n"
                    + "                  \n"
                    + "                  <span style=\"padding-left:10px;\">\n"
                    + "                    <input style=\"margin:0;\" type=\"radio\" name=\"Poption_" + (prefix) + "\" value=\"2\" id=\"" + (prefix) + "Poption_2\"  onchange=\"toggleShow('" + (prefix) + "bankinfodisplay','');toggleShow('" + (prefix) + "SplitPayment','')\"/>\n"
                    + "                    BOTH</span>\n"
                    + "                </p>\n"
                    + "                <p id=\"" + (prefix) + "bankinfodisplay\" style=\"display:none\" class=\"formitem\">\n"
                    + "                \n"
                    + "                 <label class=\"formitem\">*Bank Account:\n"
                    + "               <input name=\"BankAccID\" class=\"PopupControl\" popupclass=\"bankaccountpicker\" setaltdata=\"1\" altdata=\"#" + (prefix) + "bankaccinfo\"  type=\"text\" id=\"" + (prefix) + "BankAccID\" readonly=\"readonly\" value=\"1\" />"
                    + "</label>\n"
                    + "                <span id=\"" + (prefix) + "bankaccinfo\"></span>\n"
                    + "                 <label class=\"formitem\">Bank Branch:\n"
                    + "              <input name=\"BankBranch\" type=\"text\" id=\"" + (prefix) + "BankBranch\" value=\"N/A\"  />\n"
                    + "                </label>\n"
                    + "           <label class=\"formitem\">Date of Bank Transaction:");

            // This call takes the request and response rather than out, so the date input it
            // writes lands inside the label opened just above.
            writeDateField(request, response,  "BankDate", "", "");
            write(out, "                    </label>                 <label class=\"formitem\">Payer/Depositor:\n"
                    + "              <input name=\"BankDepositor\" type=\"text\" id=\""+prefix+"BankDepositor\" value=\"N/A\"/>\n"
                    + "                </label>\n"
                    + "                 <label class=\"formitem\">Transaction RefNo:\n"
                    + "              <input name=\"RefNo\" type=\"text\" id=\""+prefix+"RefNo\" value=\"N/A\"/>\n"
                    + "                </label>\n"
                    + "              \n"
                    + "              \n"
                    + "               </p>\n"
            );

            // The category select starts empty and is filled from the getter pages; changing it
            // reloads the subcategory list for the chosen category.
            write(out, "<div id=\""+prefix+"fundpadecate\" style=\" display:none\">\n"
                    + "                        <p class=\"formitem\">Fund Category: <select name=\"CategoryID\" id=\""+prefix+"CategoryID\"\n"
                    + "  \n"
                    + "onchange=\"getXML('#"+prefix+"SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?scriptname="+prefix+"&CategoryID='+this.value,'Fin_ExpensesSubCategoryCombo.xsl',function(){$('#"+prefix+"SubCategoryID').combochange();});\"\n"
                    + "  >\n"
                    + "                       \n"
                    + "                       \n"
                    + "                       </select>\n"
                    + "                      \n");

            writeFundSelect(out,prefix, 1);

            write(out, "                        </p>\n"
                    + "                     <p class=\"formitem\">Fund SubCategory:\n"
                    + "\t\t\t\t\t<select name=\"SubCategoryID\" id=\""+prefix+"SubCategoryID\" ></select>\n"
            );
            writeFundSelect(out,prefix, 2);
            // After 250 ms the category list is loaded with 23 selected and the subcategory list
            // of 23 with 39 selected. These are the same values saveReceipt uses when either
            // parameter is blank.
            write(out, "\t\t\t\t</p> \n                </div> <script>\n                                          setTimeout( function () {      getXML('#"+prefix+"CategoryID','Fin_ExpensesCategorygetter.jsp?selected=23&scriptname="+prefix+"','Fin_ExpensesCategoryCombo.xsl',function(){$('#"+prefix+"CategoryID').combochange();}); }, 250 );\n"
                    + "\t\t\t\t\t setTimeout( function () {      getXML('#"+prefix+"SubCategoryID','Fin_ExpensesSubCategorygetter.jsp?scriptname="+prefix+"&CategoryID=23&selected=39','Fin_ExpensesSubCategoryCombo.xsl',function(){$('#"+prefix+"SubCategoryID').combochange();}); }, 250 );\n"
                    + "                                             </script>   \n");

            // The Items Supplied choice defaults to YES and is hidden when invoiced items are
            // supplied automatically.
            write(out, "                        <p class=\"formitem\" style=\"" + (session.getInvoicedItemsAutoSupplied() == 1 ? "display:none;" : "") + "\">Items Supplied:\n"
                    + "                  <select  name=\"Supplied\" id=\""+prefix+"Supplied\"  >"
                    + "<option value='1' selected >YES</option><option value='0'>NO</option></select>\n"
                    + "                  <br/> </p>\n");
        } else {
            write(out, "\t\t\t\t    \n"
                    + "                <input style=\"display:none\" name=\"Paid\" type=\"hidden\" id=\""+prefix+"Paid\"  value=\"0\"  />\n"
                    + "                \n");

        }
        // Submit runs the prefixed Validate script and Cancel runs resetform(0); the closing tags
        // end the totals area and the outer form div.
        write(out, "\t\t\t\t    \n"
                + "               \n"
                + "               <div class=\"clear\"   >\n"
                + "          \n"
                + "                <input type=\"button\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"  onclick=\""+prefix+"Validate()\"  />\n"
                + "                <input type=\"button\" name=\"reset\"  class=\"Button\" value=\"Cancel\" onclick=\""+prefix+"resetform(0)\"   />\n"
                + "           </div>\n"
                + "            </div>    \n"
                + "                               \n"
                + "        </div>\n"
                + "         \n"
                + "            </div>\n");
        // Loads WriteInvoice.jsp into the form, passing the prefix as scriptname and the user ID.
        // The versionSuffix value is placed directly before "&scriptname".
        write(out, "\n"
                + "                 <script type=\"text/javascript\">\n"
                + "\t\t\t\t\t\tloadJavascript(\""+prefix+"invoiceform\",\"WriteInvoice.jsp" + versionSuffix + "&scriptname="+prefix+"&uid=" + session.getUserId() + "\");\n"
                + "\t\t\t\t  </script> \n");

        // The table argument selects the custom field table: "invoice" reads invoice_cust_fields
        // and "invoicep" reads invoicep_cust_fields.
        if (sales) {
            writeExtraFields(request, response, session, db, prefix, "invoice");
        } else {
            writeExtraFields(request, response, session, db, prefix, "invoicep");
        }

        PageFooterWriter.writeFooter(out, session, prefix, spmode, CustomerID, sales);

    }

    /**
     * Renders user-defined fields from the <table>_cust_fields rows that have ShowWrite set to 1.
     * The row count is always published as prefix+"invoiceaddfields"; the panel and its Cancel and
     * Proceed buttons are written only when there is at least one row.
     */
    protected void writeExtraFields(HttpServletRequest request, HttpServletResponse response, UserSession session, DatabaseConnection db, String prefix, String table) {

        PrintWriter out = null;
        try {
            out = response.getWriter();
        } catch (Exception e) {
            
        }
        QueryResult res = db.executeQuery("SELECT * FROM `" + table + "_cust_fields`  where `ShowWrite`=1");
        // The count is taken before iterating, so the script global holds the number of rows,
        // including zero.
        int rows = res.getRowCount();
        write(out, "<script type=\"text/javascript\">");
        write(out, "var "+prefix+"invoiceaddfields=" + rows + ";\n");
        write(out, "</script>\n");

        if (rows > 0) {
            write(out, "<div id=\"" + (prefix) + "invoiceextrafeilds\" class=\"invoiceextrafeilds\" >");
            write(out, "<h3  class=\"center\" >Additional Information</h3>");
            int count = 0;
            while (res.next()) {
                count++;
                String type = res.getString("DataType");
                // DataType is compared without regard to case, and it must not be null because
                // equalsIgnoreCase is called on it. Only the DATE and DATETIME labels get the
                // numbered edit_ class.
                if (type.equalsIgnoreCase("DATE")) {
                    write(out, "<label class=\"editor edit_" + (count) + "\">" + res.getString("FieldLabel") + ":");
                    writeDateField(request, response,  res.getString("FieldName"), "", "");
                    write(out, "</label>");
                } else if (type.equalsIgnoreCase("DATETIME")) {
                    write(out, "<label class=\"editor edit_" + (count) + "\">");
                    writeDateTimeField2(request, response,  res.getString("FieldName"), "", "", res.getString("FieldLabel") + ':');
                    write(out, "</label>");
                } else if (type.equalsIgnoreCase("BOOL")) {
                    write(out, "<label class=\"editor\" >" + res.getString("FieldLabel") + ": "
                            + "<select   name=\"" + res.getString("FieldName") + "\" >"
                            + "<option value='0'>No</option>"
                            + "<option value='1'>Yes</option>"
                            + "</select>"
                            + "</label>");
                } else if (type.equalsIgnoreCase("THREESTATES")) {
                    write(out, "<label class=\"editor\" >" + res.getString("FieldLabel") + ": "
                            + "<select   name=\"" + res.getString("FieldName") + "\" >"
                            + "<option value='-1'>NOT-YET</option>"
                            + "<option value='0'>IN-PROGRESS</option>"
                            + "<option value='1'>COMPLETED</option>"
                            + "</select>"
                            + "</label>");
                } else if (type.equalsIgnoreCase("LIST")) {
                    // List options come from splitting ListValues on commas, and each piece
                    // becomes both the value and the text, so "Small,Large" gives two options.
                    String[] list = res.getString("ListValues").split(",");
                    write(out, "<label class=\"editor\" >" + res.getString("FieldLabel") + ": "
                            + "<select   name=\"" + res.getString("FieldName") + "\" >");
                    for (String e : list) {

                        write(out, "<option value='" + e + "'>" + e + "</option>");
                    }
                    write(out, "</select></label>");
                } else if (type.equalsIgnoreCase("TEXT")) {
                    write(out, "<label class=\"editor\" >" + res.getString("FieldLabel") + ": "
                            + "<textarea  cols=\"30\" name=\"" + res.getString("FieldName") + "\" "
                            + "></textarea></label>");
                } else if (type.equalsIgnoreCase("INT") || type.equalsIgnoreCase("REAL") || type.equalsIgnoreCase("DECIMAL")) {
                    write(out, "<label class=\"editor\" >" + res.getString("FieldLabel") + ": "
                            + "<input class=\"numeric2\"  name=\"" + res.getString("FieldName") + "\" type=\"text\" /></label>");
                } else {
                    write(out, "<label  class=\"editor\" >" + res.getString("FieldLabel") + ": "
                            + "<input  name=\"" + res.getString("FieldName") + "\" type=\"text\" /></label>");
                }
            }
            // Both buttons hide the panel; Cancel then calls focusneeder2, and Proceed continues
            // with writeInvoiceConfirm.
            write(out, ("<div class=\"clear right\"   >\n"
                    + "                <input  type=\"button\"   class=\"Button fleft\" value=\"Cancel \" onclick=\"$('#"+prefix+"invoiceextrafeilds').hide();"+prefix+"focusneeder2();\"   />\n"
                    + "                <input  type=\"button\"   class=\"Button\" value=\"Proceed\" onclick=\"$('#"+prefix+"invoiceextrafeilds').hide();"+prefix+"writeInvoiceConfirm();\"  id=\""+prefix+"invoiceextrafeilds_proceed\" />\n"
                    + "           </div>\n"
                    + "</div>\n"));
        }

    }

    /**
     * Writes or rewrites a receipt for an invoice payment and updates the linked balances and
     * pointers, returning the receipt ID. The steps run in this order: checks and updates the bank
     * account in bank mode, inserts the receipt, updates the customer, links the receipt to the
     * invoice, chains the bank transaction pointers, and finally updates the daily balance for
     * cash payments.
     */
    protected int saveReceipt(HttpServletRequest request, HttpServletResponse response, UserSession session, DatabaseConnection db, String prefix, int ID, int PaymentMode, String invoice, int invoiceID, String CustomerID, String CustomerIDA, int Currency, double Amount, int LTID, int LTType, String DateTime, String DateTimeWritten, String transDateTime, float ToGCRate, String UserID, String Comment) {

        // Every Throwable is rethrown through sneakyThrow with its original type, so the checked
        // exceptions thrown below escape without a throws clause.
        try {
            String ERROR = "";
            QueryResult res = null;

            String BankBranch = getStringParam(request, "BankBranch");
            String RefNo = getStringParam(request, "RefNo");
            String BankDepositor = getStringParam(request, "BankDepositor");
            int BankAccID = getIntParam(request, "BankAccID");
            String BankDate = getStringParam(request, "BankDate");

            // From here on, the bank fields hold SQL fragments: either the word NULL or a quoted,
            // escaped literal.
            String bankdate = "NULL";
            if (hasText(BankDate)) bankdate = ("'" + sqlString(BankDate) + "'");
            // These two checks run only for PaymentMode 1; mode 2 does not reach them.
            if (PaymentMode == 1 && isBlank(RefNo)) {
                throw (new Exception(("Payment Mode: BANK specified, but no Bank Transaction Refrence Number Provided")));
            }
            if (PaymentMode == 1 && BankAccID == 0) {
                throw (new Exception(("Payment Mode: BANK specified, but no Bank Account was specified")));
            }

            // In cash mode every bank field becomes SQL NULL and the account ID becomes 0, which
            // also leaves the BankAccID column out of the insert.
            if (PaymentMode == 0) {
                BankBranch = "NULL";
                RefNo = "NULL";
                BankDepositor = "NULL";
                bankdate = "NULL";
                BankAccID = 0;

            } else {
                BankBranch = ("'" + sqlString(BankBranch) + "'");
                RefNo = ("'" + sqlString(RefNo) + "'");
                BankDepositor = ("'" + sqlString(BankDepositor) + "'");

            }

            double BCurrentBal = 0;
            int BLTID = 0;
            int BLTType = 0;
            // Bank mode: the account's new balance is its current balance plus Amount without any
            // rate conversion, for example 500 + 120 = 620.
            if (PaymentMode == 1) {
                String sql = " select `ID`,`CurrentBal`,`Currency`,`BLTID`,`BLTType` from `bankacc`  where  `ID`='" + BankAccID + "'";
                QueryResult bankres = db.executeQuery(sql);

                // After showError, the method still goes on to read the row, and a null ID from
                // that read raises an exception.
                if (db.countRows(bankres) < 1) showError(("Bank Account Not Found for ID:" + BankAccID));

                bankres.next();
                if (isNull((bankres.getString("ID")))) {
                    throw (new Exception(("Bank Account Not Found for ID:" + BankAccID)));
                }
                int BankCurrency = bankres.getInt("Currency");

                double CurrentBal = bankres.getDouble("CurrentBal");
                if (isNull((CurrentBal))) CurrentBal = 0;
                BCurrentBal = CurrentBal + Amount;

                //get last book transaction details
                BLTID = bankres.getInt("BLTID");
                BLTType = bankres.getInt("BLTType");

                // The currency check comes after the balance is computed but before anything is
                // written, so a mismatch leaves the account untouched.
                if (BankCurrency != Currency) {
                    throw (new Exception(("Transaction  Currency: " + Currency + " is Different from the Specified Bank Account Currency: " + BankCurrency + "")));
                }

                String sql1 = "update `bankacc` set `CurrentBal`='" + BCurrentBal + "'   where  `ID`='" + BankAccID + "'";
                db.executeUpdate(sql1);

            }

            //update Customer Balance
            String sql = " select `CurrentBal` from `customers`  where  `ID`='" + CustomerID + "'";
            // The customer balance grows by Amount times ToGCRate. For example, 100 at rate 1.5
            // adds 150.
            QueryResult cusres = db.executeQuery(sql);
            if (db.countRows(cusres) < 1) showError((session.getCustomerLabel() + " Account Not Found for ID:" + CustomerID));
            cusres.next();
            double CurrentBal = cusres.getDouble("CurrentBal");

            CurrentBal += Amount * ToGCRate;

            String CategoryID = nullToEmptyValue((getParamValue(request, "CategoryID")));
            String SubCategoryID = nullToEmptyValue(getParamValue(request, "SubCategoryID"));
            // When either category value is blank, both fall back to 23 and 39, the same values
            // the form preselects.
            if (isBlank(CategoryID) || isBlank(SubCategoryID)) {
                CategoryID = "23";
                SubCategoryID = "39";
            }
            //record receipt for invoice
            String comment = "Payment Associated with " + session.getInvoiceLabel() + ":" + invoiceID + (hasText(Comment) ? ("(" + Comment + ")") : "");
            // If ID is positive it is reused; otherwise a new ID comes from seq_next_val. DateTime
            // is inserted without quotes, so the caller must pass an SQL expression or an already
            // quoted literal. A null DateTimeWritten is replaced by the current time plus one
            // second.
            String sql2 = ("INSERT INTO `receipts` set  `ID` =" + (ID > 0 ? ID :"seq_next_val('receipts')") + "" + ",`CustomerID` ='" + CustomerID + "'" + ",`CustomerIDA`= '" + CustomerIDA + "'" + ",`Amount` ='" + Amount + "'" + ",`Currency` ='" + Currency + "'" + ",`Purpose` ='" + comment + "'" + ",`PaymentMode` ='" + PaymentMode + "'" + (BankAccID > 0 ? ",`BankAccID` =" + BankAccID + "" : "") + ",`BankBranch` =" + BankBranch + "" + ",`RefNo` =" + RefNo + "" + ",`BankDepositor` =" + BankDepositor + "" + ",`BankDate`=" + bankdate + "" + ",`CurrentBal` ='" + CurrentBal + "'" + ",`UserID` ='" + UserID + "'" + ",`DateTime`=" + DateTime + "" + ",`DateTime_`=" + DateTime + "" + ",`LocationID`='" + session.getLocationId() + "'" + ",`BCurrentBal`='" + BCurrentBal + "'" + ",`CategoryID`=" + CategoryID + "" + ",`SubCategoryID`=" + SubCategoryID + "" + ",`ToGCRate`=" + ToGCRate + "" + ",`LTID`=" + LTID + "" + ",`LTType`=" + LTType + "" + ",`DateTimeWritten`=" + (DateTimeWritten == null ? "ADDTIME(NOW(),'00:00:01')" : DateTimeWritten) + ",`DateTimeWritten_`=" + (DateTimeWritten == null ? "ADDTIME(NOW(),'00:00:01')" : DateTimeWritten) + ",`DateLastEdited`=ADDTIME(NOW(),'00:00:01')" + "");
            db.executeUpdate(sql2);

            // When ID is 0, the receipt ID is the sequence value just taken by the insert above,
            // so no other statement may run in between.
            int RID = 0;
            if (ID == 0) {
                RID = db.getLastSequenceValue();
            } else {
                RID = ID;
            }

            //update Customer Table
            int ActivityID = RID;
            // Stores the new balance and sets the customer's last transaction to this receipt,
            // with type 2.
            sql = ("update `customers` set `CurrentBal`='" + CurrentBal + "', `LTID`='" + ActivityID + "',`LTType`='" + 2 + "'   where  `ID`='" + CustomerID + "'");
            db.executeUpdate(sql);

            logActivity(request, session, db, (ID > 0 ? "Edited" : "Wrote") + " receipt with ID:" + RID + " For " + session.getCustomerLabel() + ": " + CustomerID);

            // The column name is "ReceiptID" followed by the invoice argument, so the suffix "X"
            // updates ReceiptIDX.
            String sql3 = "update `invoice` set `ReceiptID" + invoice + "`='" + RID + "'  where  `ID`='" + invoiceID + "'";
            db.executeUpdate(sql3);

            // Bank mode: the receipt records the account's previous last transaction, and the
            // account then points to this receipt, which forms a chain of transactions.
            if (PaymentMode == 1) {
                String sql4 = ("update `receipts` set `BLTID`='" + BLTID + "',`BLTType`='" + BLTType + "'   where  `ID`='" + RID + "'");
                db.executeUpdate(sql4);
                String sql5 = "update `bankacc` set `BLTID`='" + RID + "',`BLTType`='" + 2 + "'   where  `ID`='" + BankAccID + "'";
                db.executeUpdate(sql5);

            }

            // The daily balance changes only for cash payments, and only when that feature is
            // enabled for the session.
            if (session.dailyBalanceEnabled() && PaymentMode == 0) {

                updateDailyBalance(request, response, db, session, 1, Amount, Currency, transDateTime, session.getLocationId());
            }
            return RID;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Adds points for PType 1 or takes them away for PType -1, logs the change in pointslog and
     * adjusts the customer's PointBal in SQL. Any other PType writes nothing and returns CPointBal
     * unchanged. The returned balance comes from the CPointBal argument, not from the stored
     * PointBal.
     */
    protected double applyLoyaltyPoints(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session, int PType, int InvoiceID, int CustomerID, double Amount, double CPointBal) {
        double Bal = CPointBal;

        if (PType == 1) {
            // InvoiceToPointRate must have the form "first=second", because a missing "=" makes
            // rates[1] fail. Points = Amount / first * second, so "100=1" and Amount 2500 give 25
            // points. A first value of 0 gives an infinite or NaN double rather than an exception.
            String[] rates = (session.getSetting("InvoiceToPointRate")).split("=");
            int first = parseIntSafe(rates[0]);
            int second = parseIntSafe(rates[1]);
            double Points = Amount / first * second;
            Bal = CPointBal + Points;
            // The log stores the rates swapped: second is written as Rate1 and first as Rate2.
            String sql = "insert into `pointslog` set`ID`=seq_next_val('pointslog'),`DateTime`=NOW(),`DateTime_`=NOW(),`CustomerID`='" + CustomerID + "'" + ",`InvoiceID`='" + InvoiceID + "'" + ",`PType`='" + PType + "'" + ",`Points`='" + Points + "'" + ",`Balance`='" + Bal + "'" + ",`Rate1`='" + second + "'" + ",`Rate2`='" + first + "'";

            db.executeUpdate(sql);
            db.executeUpdate("update `customers` set `PointBal`=`PointBal`+'" + Points + "' where  `ID`='" + CustomerID + "'");
        }
        if (PType == -1) {
            // Redemption turns a discount amount back into points: Points = Amount / second *
            // first. For example, "10=1" with Amount 50 gives 500 points to deduct.
            String[] rates = (session.getSetting("PointToDiscountRate")).split("=");
            int first = parseIntSafe(rates[0]);
            int second = parseIntSafe(rates[1]);
            double Points = Amount / second * first;
            Bal = CPointBal - Points;
            String sql = "insert into `pointslog` set`ID`=seq_next_val('pointslog'),`DateTime`=NOW(),`DateTime_`=NOW(),`CustomerID`='" + CustomerID + "'" + ",`InvoiceID`='" + InvoiceID + "'" + ",`PType`='" + PType + "'" + ",`Points`='" + Points + "'" + ",`Balance`='" + Bal + "'" + ",`Rate1`='" + first + "'" + ",`Rate2`='" + second + "'";
            db.executeUpdate(sql);
            db.executeUpdate("update `customers` set `PointBal`=`PointBal`-'" + Points + "' where  `ID`='" + CustomerID + "'");

        }
        return Bal;
    }

    @Override
    public String getServletInfo() {
        // Fixed description string returned to the servlet container.
        return "Servlet/Page Sales_InvoiceWriteBase";
    }

    // escapes a value for use inside a quoted SQL string literal
    private static String sqlString(String value) {
        if (value == null) return null;
        // Backslashes are doubled first and then quotes are doubled, so it's becomes it''s and a
        // single backslash becomes two.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    // rethrows any throwable unchecked, keeping its original type
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure, the cast is unchecked and the original throwable is thrown as is.
        // The method never returns, and its return type only lets callers write "throw
        // sneakyThrow(x)" so the compiler sees that branch end.
        throw (T) thrown;
    }
}
