/*
 * Saves a quotation-type transaction (rows in invoicep and its item tables) posted from the sales
 * screen and answers with a one-element XML reply. After the session, permission 14 and a
 * previous-balance check, it optionally creates a new customer, reads the location's VAT settings
 * and parses the cart text into parallel arrays. Totals and VAT are recomputed from the items and
 * replace the client's Total and Vat. All inserts run inside one database transaction begun by
 * db.begin and ended by commitOrRollback; exceptions become a Status 0 reply. Logging and the
 * optional customer email happen only after the commit.
 */
package unnamed;

import lombok.SneakyThrows;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Sales_PInvoiceWriteexec", urlPatterns = {"/Sales_PInvoiceWriteexec",
                                                "/Sales_PInvoiceWriteexec.jsp",
                                                "/Sales_PInvoiceWriteexec.php"})
public class PInvoiceWriteServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
        String html = "";
        this.getScriptName(request);
        PrintWriter out = null;
        out = response.getWriter();
        setCacheHeaders(request, response);

        // Session level 1 and permission 14 are checked before any input is read.
        validateSessionAt(request, response, session, db, 1);
        checkPermission(request, response, session, db, "14", true);

        setHeaderLine(response, "Content-type: text/xml");
        String Msg = "";
        try {

            // A false result stops the write here, using the SpecialException setting as the error
            // text.
            if (BalanceClosureCheck.checkPreviousBalances(request, response, db, session) == false) {
                throwError(session.getSetting("SpecialException"));
                return;
            }

            String CustomerID = getParamText(request, "CustomerID");
            String CustomerIDA = "0";
            // customertype 0 means a new customer: a blank name is rejected, CustomerID becomes
            // "0" and the ID returned by insertCustomer is kept in CustomerIDA, which is stored on
            // the header row.
            if (this.getAbsIntParamText(request, "customertype") == 0) {
                CustomerID = "0";
                String NewCustomerName = this.getParamText(request, "NewCustomerName");
                String NewCustomerAddress = this.getParamText(request, "NewCustomerAddress");
                String NewCustomerMobile = this.getParamText(request, "NewCustomerMobile");
                if (isBlank(NewCustomerName)) {
                    throwError("At least the name of the new " + session.getCustomerLabel() + " should be provided");
                }
                CustomerIDA = insertCustomer(request, response, session, db, NewCustomerName, NewCustomerAddress, NewCustomerMobile);
            }

            // Only the first row for the session's location is read; VatRate is a percentage and
            // VatInclusive 1 means item prices already contain VAT.
            QueryResult RContent = db.executeQuery(" select `VatRate`,`VatInclusive`"
                    + " from `off_locations` "
                    + " where  `ID`='" + session.getLocationId() + "'");
            RContent.next();
            float VatRate = RContent.getFloat("VatRate");
            int inclusive1 = RContent.getInt("VatInclusive");
            double InvoiceVat = 0.0, InvoiceNett = 0.0;

            double InvoiceGross = 0.0, InvoiceDiscount = 0.0, GrossAll = 0.0;
            // The posted Discount is honoured only when the session allows customer discounts;
            // otherwise it stays 0.
            if (session.getCustomersGetDiscount() == 1) {
                InvoiceDiscount = getAbsDoubleParam(request, "Discount");
            }

            // Total and Vat from the client are overwritten by the recomputed values further down.
            double Total = getAbsDoubleParam(request, "Total");
            double Vat = getAbsDoubleParam(request, "Vat");

            getParamText(request, "Items");
            String CartItems = trimString(getHtmlParamText(request, "ItemsData"));

            int Currency = getAbsIntParamText(request, "Currency");

            if (isNullOrEmpty(Currency)) throw new Exception("Transaction Currency  not provided");

            float GCRate = session.getCurrencyRate(Currency);

            if (isBlank(CustomerID)) throw new Exception("No " + session.getCustomerLabel() + " Selected ");

            // This check uses the client-sent Total, before the cart is parsed.
            if (isNullOrEmpty(Total) || Total == 0) throw new Exception("No items in the cart");

            String Notes = getParamText(request, "Notes");

            // each cart item takes six lines: type, id, qty, price, vatable flag, note
            String[] cartItemsParts = splitText("\n", CartItems);
            int cartItemsTtl = arrayLength(cartItemsParts);

            // All six arrays are parallel: index p holds the fields of one item, and p advances
            // once per group of six lines.
            String[] Items = new String[cartItemsTtl / 6];
            String[] ItemIDs = new String[cartItemsTtl / 6];
            double[] Qtys = new double[cartItemsTtl / 6];
            String[] Prices = new String[cartItemsTtl / 6];
            String[] Notes1 = new String[cartItemsTtl / 6];
            String[] VatableItems = new String[cartItemsTtl / 6];

            int p = -1;
            for (int i = 0; i < cartItemsTtl; i += 6) {
                p++;
                Items[p] = escapeHtml(cartItemsParts[i]);
                ItemIDs[p] = escapeHtml(cartItemsParts[i + 1]);
                Qtys[p] = parseDoubleSafe(escapeHtml(cartItemsParts[i + 2]));
                Prices[p] = escapeHtml(cartItemsParts[i + 3]);
                VatableItems[p] = escapeHtml(cartItemsParts[i + 4]);
                Notes1[p] = escapeHtml(cartItemsParts[i + 5]);

                // InvoiceGross sums qty times price over every item, while InvoiceNett is reused
                // here as the sum over vatable items only; it gets its real meaning after the
                // loop. E.g. 2 x 100 vatable plus 1 x 50 non-vatable gives gross 250 and vatable
                // 200.
                InvoiceGross += identityDouble(Qtys[p]) * parseDoubleSafe(Prices[p]);

                if (equalsIgnoreCaseSafe(VatableItems[p], "1")) {
                    InvoiceNett += identityDouble(Qtys[p]) * parseDoubleSafe(Prices[p]);
                }

                // A zero or negative quantity on any item aborts the whole write.
                if (Qtys[p] <= 0) {
                    throwError("Quantity not provided for one of the items");
                }

            }

            // VAT is the rate applied to the vatable sum, rounded to cents: with VatRate 16 and
            // vatable 200, 0.16 x 200 = 32.00.
            double InvoiceVat_ = Math.round((VatRate / 100) * InvoiceNett * 100) / 100.0;
            InvoiceVat = 0.0;
            // For inclusive prices VAT is taken out of the gross, so gross 250 gives nett 218; for
            // exclusive prices nett equals gross (250) and the VAT is stored separately, not added
            // to Total.
            if (inclusive1 == 1) {
                InvoiceNett = InvoiceGross - InvoiceVat_;
            } else {
                InvoiceNett = InvoiceGross;

            }
            // Total is nett minus discount, e.g. 218 - 10 = 208.
            double InvoiceTotal = InvoiceNett - InvoiceDiscount;

            // These assignments make the stored Total and Vat equal to the server-computed values
            // whatever the client sent.
            if (InvoiceTotal != Total) {
                Total = InvoiceTotal;
            }
            if (InvoiceVat_ != Vat) {
                Vat = InvoiceVat_;
            }

            // From here every insert belongs to one transaction, so a failure part-way leaves no
            // partial header or items once rolled back.
            db.begin();

            // The customer row supplies the email settings used after the commit; a missing ID
            // aborts the write.
            RContent = db.executeQuery(" select `ID`,`Email`,`CanReceiveEmail`"
                    + " from `customers` "
                    + " where  `ID`='" + sqlText(CustomerID) + "'");
            RContent.next();
            if (isNull(RContent.getString("ID"))) throw new Exception("" + session.getCustomerLabel() + " Account Not Found for ID:" + CustomerID);
            String Email = RContent.getString("Email");
            int canReceiveEmail = RContent.getInt("CanReceiveEmail");

            db.executeUpdate("INSERT INTO `invoicep` "
                    + "(`ID` "
                    + ",`DateTime` "
                    + ",`DateTime_` "
                    + ",`CustomerID` "
                    + ",`CustomerIDA` "
                    + ",`Currency`"
                    + ",`Total`"
                    + ",`Vat`"
                    + ",`Discount` "
                    + ",`UserID`"
                    + ",`LocationID`"
                    + ",`ToGCRate`"
                    + ",`Notes`"
                    + ")"
                    + "VALUES ("
                    + "NULL , NOW( ) "
                    + ",NOW( ) , '" + sqlText(CustomerID) + "','" + sqlText(CustomerIDA) + "', '" + Currency + "'"
                    + ",'" + Total + "', '" + Vat + "', '" + InvoiceDiscount + "'"
                    + ",'" + session.getUid() + "', '" + session.getLocationId() + "'"
                    + "," + GCRate + ""
                    + ",'" + sqlText(Notes) + "')");

            // The new header ID is the key for the item rows, the invoicep_cust row, the log entry
            // and the reply.
            int PInvoiceID = db.lastInsertId();

            // Reading the timestamps back gives the reply the stored values, joined with a space.
            RContent = db.executeQuery(" select `DateTime`,`DateTime_` "
                    + " from `invoicep` "
                    + " where  `ID`='" + PInvoiceID + "'");
            RContent.next();
            String DateTime_ = RContent.getString("DateTime") + " " + RContent.getString("DateTime_");

            int n = 0;
            n = arrayLength(ItemIDs);
            for (int i = 0; i < n; i++) {
                // Item type 0 goes to servicesitemsp and type 1 to productsitemsp; any other type
                // counts in the totals but gets no item row.
                if (equalsIgnoreCaseSafe(Items[i], "0")) {

                    db.executeUpdate("INSERT INTO `servicesitemsp` "
                            + "(`PInvoiceID` "
                            + ",`ServiceID` "
                            + ",`Note` "
                            + ",`Qty` "
                            + ",`UnitPrice` "
                            + ")"
                            + "VALUES ("
                            + "'" + PInvoiceID + "', '" + sqlText(ItemIDs[i]) + "'"
                            + ", '" + sqlText(Notes1[i]) + "', '" + Qtys[i] + "'"
                            + ",'" + sqlText(Prices[i]) + "')");

                } else if (equalsIgnoreCaseSafe(Items[i], "1")) {

                    // StockID and LocationID are passed to SqlBuilder.stockListQuery to look up
                    // the stock record for this location; a blank ID in the result aborts the
                    // write.
                    Map<String, String> columnMap = new HashMap();
                    columnMap.put("StockID", ItemIDs[i]);
                    columnMap.put("LocationID", session.getLocationId() + "");

                    QueryResult StockContent = db.executeQuery("SELECT " + SqlBuilder.stockListQuery(columnMap));

                    StockContent.next();

                    if (isBlank(StockContent.getString("ID"))) {
                        // The result is closed on both paths before the error is raised.
                        StockContent.close();
                        throwError("The Specified Stock Record Not Found");
                    }
                    StockContent.close();

                    db.executeUpdate("INSERT INTO `productsitemsp` "
                    + "(`PInvoiceID` "
                    + ",`StockID` "
                    + ",`Note` "
                    + ",`Qty` "
                    + ",`UnitPrice` "
                    + ")"
                    + "VALUES ("
                    + "'" + PInvoiceID + "', '" + sqlText(ItemIDs[i]) + "'"
                    + ", '" + sqlText(Notes1[i]) + "', '" + Qtys[i] + "'"
                    + ",'" + sqlText(Prices[i]) + "')");

                }

            }

            // An invoicep_cust row keyed by __ID is created for every header, and it is updated
            // only when buildCustomerFieldSearch returns assignments.
            db.executeUpdate("INSERT INTO `invoicep_cust` (`__ID`) values ('" + PInvoiceID + "' )");
            String customFields = buildCustomerFieldSearch("invoicep", -2, null, request, response, session, db, null);
            String customUpdate = "update `invoicep_cust`  set " + customFields + " where `__ID`=" + PInvoiceID;
            if (isNotBlank(customFields)) {
                db.executeUpdate(customUpdate);
            }

            // A failed commit is reported with the database's last error.
            if (!db.commitOrRollback()) {
                raiseError(db.getLastError());
            }

            logActivity(request, session, db, "Wrote " + session.getQuotationLabel() + " with ID:" + PInvoiceID + " to " + session.getCustomerLabel() + ": " + CustomerID);

            // Mail goes out only after the commit and only when CanReceiveEmail is 1; it points at
            // the invoice printer with type=p, the quotation printout.
            if (canReceiveEmail == 1) {
                emailCustomerTransaction(request, response, db, session, Email, "Your " + session.getQuotationLabel() + " Transaction with ID " + PInvoiceID, "Sales_InvoicePrinter.jsp", "ID=" + PInvoiceID + "&type=p");
            }

            // Success reply: Status 1 with the new ID, stored timestamps, user ID and staff name;
            // only the name is XML-escaped.
            Msg += "<reply "
                    + "Status=\"1\" "
                    + "PInvoiceID=\"" + PInvoiceID + "\" "
                    + "DateTime=\"" + DateTime_ + "\" "
                    + "UserID=\"" + session.getUid() + "\" "
                    + "StaffName=\"" + escapeXml(session.getFullName()) + "\" "
                    + " />";

            RContent.close();

        } catch (Exception hex) {
            // Failures from any step, including those before db.begin, reach this block; the
            // exception message fills both Error and Msg of a Status 0 reply.
            db.rollbackIfActive();
            Msg += "<reply "
                    + "Status=\"0\" "
                    + "Error=\"" + hex.getMessage() + "\" "
                    + "Msg=\"" + hex.getMessage() + "\" "
                    + " />";
        }
        // The reply is written once, after either branch, and stopExecution then ends the request.
        writeText(out,Msg);
        stopExecution();
    }

    // Escapes text for single-quoted SQL literals by doubling backslashes and single quotes, so
    // O'Neil becomes O''Neil and a\b becomes a\\b; null is returned as null.
    private static String sqlText(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_PInvoiceWriteexec";
    }
}
