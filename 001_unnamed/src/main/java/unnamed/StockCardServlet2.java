/*
 * Shows a stock card for one raw-material stock entry. It checks access, builds a filter map from
 * the requested stock ID and the location, and queries stock details through SqlBuilder. It then
 * writes a details table from the first row returned. Below the table it writes a form that posts
 * the StockID to RawM_StockCardgeter.jsp, which loads the card history into a div on this page.
 * Cost and stock value rows appear only for sessions with permission 243.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "RawM_StockCard", urlPatterns =
{
    "/RawM_StockCard",
    "/RawM_StockCard.jsp",
    "/RawM_StockCard.php"
})
public class StockCardServlet2 extends BaseServlet
{
    @Override
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) throws IOException
    {
        String message = "";
        String scriptname = getScriptName(request);

        PrintWriter out = response.getWriter();

        setCacheHeaders(request, response);
        
        writeHeader(request, response, session, db);

        // Permission 130 is checked silently first. Only if it is not granted is 131 checked with
        // its flag set to true.
        if (!checkAccess(request, response, session, db, "130", false))
        {
            checkAccess(request, response, session, db, "131", true);
        }

        // Location is resolved with permission code 102 and then used as a filter when not blank.
        String filter_location = getLocationId(request, response, session, db, "102");

        String ID = getHtmlParamRaw(request, "ID");

        // Only non-blank values are added. With both ID and location blank, the map is empty and
        // the query has no StockID or LocationID filter.
        Map RawMaterialsFilterMap = new HashMap();
        if (isNotBlank(ID))
        {
            RawMaterialsFilterMap.put("StockID", ID);
        }
        if (isNotBlank(filter_location))
        {
            RawMaterialsFilterMap.put("LocationID", filter_location);
        }

        // The builder returns the query without its SELECT keyword, so the keyword is prepended on
        // the next line.
        String stockInfo = SqlBuilder.stockRawMaterialQuery(RawMaterialsFilterMap);

        QueryResult result = db.executeQuery("SELECT " + stockInfo);

        // Moves to the first row. Only that row is read by the table below.
        result.next();

        writeSubHeader(request, response, session, db);

        writeText(out, " <h1  class=\"redcolor underline\"> Raw Material <span class=\"hideonprint\">Stock:::</span>Stock Card/History </h1>\n");
        writeSideMenu(request, response, session);

        //The TopMenu
        writeTopMenu(request, response, session);

        // prices are only shown with permission 243
        int show_my_price = 0;
        // Price rows are shown only with permission 243, checked here with the flag false.
        if (isAccessGranted(request, response, session, db, "243", false))
        {
            show_my_price = 1;
        }

        // Unit cost is converted with ToGCRate. Stock value is UnitCostPrice × UnitsInStock ×
        // ToGCRate, so 2.5 × 40 × 1.2 gives 120.00. Units in stock are formatted to two digits.
        writeText(out, " <table class=\"oddeven\">\n" + " <tbody>\n" + "   <tr  ><td>StockID:</td> <td> <span class=\"username\">   " + result.getString("ID") + "  </span> </td> </tr>     \n" + "   <tr  ><td>RawMaterial:</td> <td> <span class=\"username\">   " + result.getString("RawMaterial") + "  </span> </td> </tr>     \n" + "   <tr  ><td>Unit Of Measure:</td> <td> <span class=\"username\">   " + result.getString("Measure") + "  </span> </td> </tr>     \n" + "   <tr  ><td>RawMaterialID:</td> <td> <span class=\"username\">   " + result.getString("RID") + "  </span> </td> </tr>     \n" + "   <tr  ><td>ReOderLevel:</td> <td> <span class=\"username\">   " + result.getString("ReOderLevel") + "  </span> </td> </tr>     \n" + "   <tr  ><td>Supplier:</td> <td> <span class=\"username\">   " + result.getString("SupplierID") + " : " + result.getString("Supplier") + "  </span> </td> </tr>     \n" + "   <tr  ><td>Current Units In Stock:</td> <td> <span class=\"username\">   " + formatNumberDigits(result.getString("UnitsInStock"), 2) + "  </span> </td> </tr>     \n" + "   <tr  ><td>" + session.getWarehouseLabel() + ":</td> <td> <span class=\"username\">   " + result.getString("WareHouse") + "  </span> </td> </tr>     \n" + "   <tr  ><td>Last Stock Date:</td> <td> <span class=\"username\">   " + result.getString("LastStockDate") + "  </span> </td> </tr>     \n" + "   <tr  ><td>Last Stock Intake ID:</td> <td> <span class=\"username\">   " + result.getString("LastSID") + "  </span> </td> </tr>     \n" + ((show_my_price == 1) ? "   <tr  ><td>Unit Cost Price:</td> <td> <span class=\"username\">  " + session.getCurrencyHtmlEntity() + " " + formatDoubleDigits(result.getDouble("UnitCostPrice") * result.getRate("ToGCRate"), 2) + "  </span> </td> </tr>     \n" : "") + ((show_my_price == 1) ? "   <tr  ><td>Stock Value:</td> <td> <span class=\"username\">  " + session.getCurrencyHtmlEntity() + " " + formatDoubleDigits(result.getDouble("UnitCostPrice") * result.getDouble("UnitsInStock") * result.getRate("ToGCRate"), 2) + "  </span> </td> </tr>     \n" : "") + " </tbody>\n" + " </table>\n");

        //get the card/history link
        writeText(out, "  <div   style=\"display:block; margin:0\">\n" + "                        <form  method=\"post\" class=\"right bhtml_xslt\" xslt=\"RawM_StockCard.xsl\"  action=\"RawM_StockCardgeter.jsp\" target=\"" + scriptname + "ledgercontents\">\n" + "                                <input type=\"hidden\" name=\"StockID\" value=\"" + ID + "\"/> \n" + "                           \n");

        // The footer bar is written inside the open form, before its submit button.
        writeFooterBar(request, response);

        // Closes the form and adds the target div for the history results.
        writeText(out, "                            <input type=\"submit\"   class=\"Button\" value=\"Get Card/History\" />\n" + "                          \n" + "                        </form>\n" + "                        </div>\n" + "                       \n" + "                       <div id=\"" + scriptname + "ledgercontents\" class=\"datatarget\"></div>\n");
        // Written last, after the history target div.
        writeFooterIfBhtml(request, response, session, db);
    }

    @Override
    public String getServletInfo()
    {
        return "Servlet/Page RawM_StockCard";
    }

}
