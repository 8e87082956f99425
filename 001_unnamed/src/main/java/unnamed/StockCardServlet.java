/*
 * Renders a stock card for one stock record. It shows the product and stock details, the quantity
 * sold on unsupplied invoices, and optionally the cost, wholesale price tiers, expiry and
 * attribute data. It also renders a form that loads the card's history into a page region. The
 * stock ID and the selected location drive both queries: a sum over unsupplied invoice items, and
 * the stockListQuery row for the stock. Settings and a second access check decide which extra rows
 * appear. When no ID is given or no row matches, only a "not found" heading is written.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "StockCard", urlPatterns = {"/StockCard", "/StockCard.jsp", "/StockCard.php"})
public class StockCardServlet extends BaseReportServlet {

    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws IOException {

        String sql = "";
        String prefix = getPrefix(request);
        PrintWriter sh = response.getWriter();

        writeMenu(request, response);

        initPage(request, response, session, db);
        checkAccess(request, response, session, db, "185", true);
        // An empty location means no location filter in either query below.
        String locationId = getSelectedLocation(request, response, session, db, "102");

        String id = this.getSafeParam(request, "ID");

        // Only invoices with Supplied=0 are counted; ifnull turns an empty sum into 0, so pending
        // is 0 when nothing is outstanding.
        sql = "SELECT ifnull(sum(`Qty`),0) as `TotalPending` FROM `productsitems`,`invoice` where  `productsitems`.`InvoiceID`=`invoice`.`ID` and `invoice`.`Supplied`=0 and `StockID` = '" + id + "' ";


        if (isNotEmpty(locationId)) {
            sql += " and   `invoice`.`LocationID` = '" + locationId + "' ";
        }
        QueryResult rs = db.executeQuery(sql);
        rs.next();
        double pending = rs.getDoubleValue("TotalPending");

        // The StockID filter is added only when an ID was given; without one, "found" below is
        // false anyway.
        Map where = new HashMap();
        if (isNotEmpty(id)) {
            where.put("StockID", id);
        }
        if (isNotEmpty(locationId)) {
            where.put("LocationID", locationId);
        }
        sql = "SELECT " + SqlBuilder.stockListQuery(where);
        QueryResult record = db.executeQuery(sql);
        // With an empty ID, the short-circuit skips next(), so the page goes straight to "not
        // found" without reading the row.
        boolean found = isNotEmpty(id) && record.next();

        writeHeader(request, response, session, db);
        if (!found) {
            writeText(sh, " <h1  class=\"redcolor underline\">Stock item not found</h1>\n");
            writeFooter(request, response, session, db);
            return;
        }

        writeText(sh, " <h1  class=\"redcolor underline\"> \t          <span class=\"hideonprint\">Stock:::</span>Stock Card/History </h1>\n");

        writeFooterStart(request, response, session);
        writeNav(request, response, session);
        int showCost = 0;
        // With false as the last argument, this check only decides whether cost rows are shown;
        // its boolean result sets showCost.
        if (checkAccess(request, response, session, db, "243", false)) {
            showCost = 1;
        }
        // The first table is for print only and carries the ID, location and description. The
        // second, hidden on print, holds the full details. Both prices are multiplied by ToGCRate
        // before they are formatted.
        writeText(sh, "" + " <table class=\"showonprint\">\n"
                + " <tbody>\n"
                + "   <tr  ><td>Stock-ID:</td> <td> " + record.getString("ID") + "</td>"
                + "<td>" + session.getLocationLabel() + ":</td> <td>" + record.getString("WareHouse") + "</td> </tr>     \n"
                + "   <tr  ><td>Description:</td> <td colspan='3'>" + record.getString("Product") + "</td> </tr>     \n"
                + " </tbody>\n"
                + " </table>\n"
                + " <table class=\"oddeven hideonprint\">\n"
                + " <tbody>\n"
                + "   <tr  ><td>StockID:</td> <td> <span class=\"username\">   " + record.getString("ID") + "  </span> </td> </tr>     \n"
                + "   <tr  ><td>Product:</td> <td> <span class=\"username\">   " + record.getString("Product") + "  </span> </td> </tr>     \n"
                + "   <tr  ><td>Unit Of Measure:</td> <td> <span class=\"username\">   " + record.getString("Measure") + "  </span> </td> </tr>     \n"
                + "   <tr  ><td>ProductID:</td> <td> <span class=\"username\">   " + record.getString("PID") + "  </span> </td> </tr>     \n"
                + "   <tr  ><td>Product Status:</td> <td> <span class=\"username\">   " + ((record.getByte("Status") == 1) ? "Enabled" : "Disabled") + "  </span> </td> </tr>     \n"
                + "   <tr  ><td>ReOderLevel:</td> <td> <span class=\"username\">   " + record.getString("ReOderLevel") + "  </span> </td> </tr>     \n"
                + "   <tr  ><td>Supplier:</td> <td> <span class=\"username\">   " + record.getString("SupplierID") + " : " + record.getString("Supplier") + "  </span> </td> </tr>     \n"
                + "   <tr  ><td>Current Units In Stock:</td> <td> <span class=\"username\">   " + formatNumber(record.getString("UnitsInStock"), 2) + "  </span> </td> </tr>     \n"
                + "   <tr  ><td>Last Sold Date:</td> <td> <span class=\"username\">   " + record.getString("LastSoldDate") + "  </span> </td> </tr>     \n"
                + "   <tr  ><td>Last Sold Days:</td> <td> <span class=\"username\">   " + record.getString("LastSoldDays") + "  </span> </td> </tr>     \n"
                + "   <tr  ><td>Total Sold but NOT-SUPPLIED:</td> <td> <span class=\"username\">   " + formatDecimal(pending, 2) + "  </span> </td> </tr>     \n"
                + "   <tr  ><td>" + session.getLocationLabel() + ":</td> <td> <span class=\"username\">   " + record.getString("WareHouse") + "  </span> </td> </tr>     \n"
                + "   <tr  ><td>Last Stock Date:</td> <td> <span class=\"username\">   " + record.getString("LastStockDate") + "  </span> </td> </tr>     \n"
                + "   <tr  ><td>Last Stock Intake ID:</td> <td> <span class=\"username\">   " + record.getString("LastSID") + "  </span> </td> </tr>     \n"
                + ((showCost == 1) ? ("   <tr  ><td>Unit Cost Price:</td> <td> <span class=\"username\">  " + session.getCurrencySymbol() + " " + formatDecimal(record.getDoubleValue("UnitCostPrice") * record.getRate("ToGCRate"), 2) + "  </span> </td> </tr>     \n") : "")
                + "   <tr  ><td>Selling Price:</td> <td> <span class=\"username\">  " + session.getCurrencySymbol() + " " + formatDecimal(record.getDoubleValue("SellingPrice") * record.getRate("ToGCRate"), 2) + "  </span> </td> </tr>     \n");
        String wsp = "";
        String SDiscount = record.getString("SDiscount");
        // The selling price after conversion by ToGCRate is the base for the wholesale tiers.
        double selingPr = record.getDoubleValue("SellingPrice") * record.getRate("ToGCRate");
        if (session.getSettingInt("AllowWholeSalePriceSwitching") == 1) {
            // SDiscount is read as comma-separated entries, each split on ":" into a label and a
            // percent off the selling price. The row appears only when the setting is on and
            // SDiscount is not empty.
            if (SDiscount != null && !SDiscount.isEmpty()) {
                String[] SDA = SDiscount.split(",");
                int len = this.countItems(SDA);
                for (int i = 0; i < len; i++) {
                    String[] vl = SDA[i].split(":");
                    // Each entry becomes "label@price", with the price reduced by the percent. For
                    // example, "10:5,50:8" with a selling price of 200 gives "10@190 50@184",
                    // rounded to autoPriceDPlaces with trailing zeros removed.
                    wsp += vl[0] + "@" + formatNoTrailingZeros(formatAmount(selingPr - selingPr * parseFloatSafe(vl[1]) / 100, session.autoPriceDPlaces)) + " ";
                }


                writeText(sh, "   <tr  ><td>WholeSelling Prices:</td> <td> <span class=\"username\">  " + wsp + " </span> </td> </tr>     \n");
            }

        }
        // Stock value is the unit cost times units in stock times ToGCRate, for example 2.5 × 40 ×
        // 1 = 100. Like the cost row, it appears only when showCost is 1.
        writeText(sh, "" + ((showCost == 1) ? ("   <tr  ><td>Stock Value:</td> <td> <span class=\"username\">  " + session.getCurrencySymbol() + " " + formatDecimal(record.getDoubleValue("UnitCostPrice") * record.getDoubleValue("UnitsInStock") * record.getRate("ToGCRate"), 2) + "  </span> </td> </tr>     \n") : ""));
        // Expiry rows are written only when the StockExpires setting is 1.
        if (session.getSettingInt("StockExpires") == 1) {
            writeText(sh, ""
                    + "   <tr  ><td>Expiry Date:</td> <td> <span class=\"username\">   " + record.getString("ExpireDate") + "  </span> </td> </tr>     \n"
                    + "   <tr  ><td>Days To Expire:</td> <td> <span class=\"username\">   " + record.getInt("DaysToExpire") + "  </span> </td> </tr>     \n");
        }

        // Category, class and thumbnail are written only when UseProductsAttributes is 1; the
        // thumbnail cell is left empty when there is no image.
        if (session.getSettingInt("UseProductsAttributes") == 1) {
            writeText(sh, ""
                    + "   <tr  ><td>Category:</td> <td> <span class=\"username\">   " + record.getString("Category") + "  </span> </td> </tr>     \n"
                    + "   <tr  ><td>Class:</td> <td> <span class=\"username\">   " + record.getString("Class") + "  </span> </td> </tr>     \n"
                    + "   <tr  ><td colspan=\"2\">");
            this.writeThumbnail(sh, record.getString("ThumbImage"), "ThumbNail Image: ");
            writeText(sh, "</td> </tr>     \n");
        }

        writeText(sh, " </tbody>\n </table>\n");


        // The form posts the stock ID and datamode to StockCardgeter.jsp. The response goes to the
        // ledgercontents div named by the prefixed target, and the xslt attribute names
        // StockCard.xsl.
        writeText(sh, ""
                + "  <div   style=\"display:block; margin:0\">\n"
                + "                        <form  method=\"post\" class=\"right bhtml_xslt\" xslt=\"StockCard.xsl\"  action=\"StockCardgeter.jsp\" target=\"" + prefix + "ledgercontents\">\n"
                + "                                <input type=\"hidden\" name=\"StockID\" value=\"" + id + "\"/> \n"
                + "                                <input type=\"hidden\" id=\"" + prefix + "datamode\" name=\"datamode\" value=\"0\"/> \n");
        this.writeHidden(request, response);
        // Each button sets the hidden datamode before submitting: 0 for card/history, 1 for
        // details, 2 for wide details.
        writeText(sh, ""
                + "                            <input type=\"submit\" onclick=\"$$('" + prefix + "datamode').value=0;\"   class=\"Button\" value=\"Get Card/History\" />\n"
                + "                            <input type=\"submit\" onclick=\"$$('" + prefix + "datamode').value=1;\"  class=\"Button\" value=\"Get Details\" />\n"
                + "                            <input type=\"submit\" onclick=\"$$('" + prefix + "datamode').value=2;\"  class=\"Button\" value=\"Get Details Wide\" />\n"
                + "                          \n"
                + "                        </form>\n"
                + "                        </div>\n"
                + "                       \n"
                + "                       <div id=\"" + prefix + "ledgercontents\" class=\"datatarget\"></div>\n");

        writeFooter(request, response, session, db);
    }

    /** The product's thumbnail (served by getClientProduct) under its label, when it has one. */
    private void writeThumbnail(PrintWriter out, String image, String label) {
        // A null, empty or blank image name writes nothing, not even the label.
        if (isNotBlank(image)) {
            writeText(out, label + "<img alt='' src='getClientProduct?ID=" + image + "' />");
        }
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page StockCard";
    }
}
