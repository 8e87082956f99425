package unnamed;

import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

/**
 * The items an invoice can sell, as XML Result rows: the cart's Barcode/StockID lookup (WriteInvoice,
 * WriteInvoiceEdit: BarcodeStockID, products only) and the visual invoice's gallery (WriteInvoiceVisual,
 * view InvoiceSalesItemsPopVisual.xsl). Ctype 0: services only, 1: products only, 2: both. Stock rows are
 * those of the warehouses of the user's location (or the WareHouseID asked for).
 */
@WebServlet(name = "InvoiceSalesItemsPopgeter", urlPatterns = {"/InvoiceSalesItemsPopgeter", "/InvoiceSalesItemsPopgeter.jsp", "/InvoiceSalesItemsPopgeter.php"})
public class InvoiceSalesItemsPopgeter extends BaseServlet {

    @Override
    @SneakyThrows
    public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
        PrintWriter out = response.getWriter();
        setCacheHeaders(request, response);
        verifySession(request, response, session, db);
        setHeader(response, "Content-type: text/xml");

        int Ctype = getIntParam(request, "Ctype");
        String code = getParamRaw(request, "BarcodeStockID");
        int WareHouseID = getIntParam(request, "WareHouseID");
        List<Object> values = new ArrayList<>();
        String sql = "";
        if (Ctype != 0) {
            sql = "SELECT `stocks`.`ID`,1 as `Type`,`products`.`Name`,`products`.`Barcode`,`products`.`Measure`,`products`.`Description`"
                    + ",`products`.`SDiscount`,`products`.`Taxable`,`stocks`.`PID` as `PSID`,`stocks`.`SellingPrice`,`stocks`.`UnitsInStock`"
                    + ",`warehouses`.`Name` as `WareHouse`"
                    + " FROM `stocks`,`products`,`warehouses` WHERE `stocks`.`PID`=`products`.`ID` and `stocks`.`WID`=`warehouses`.`ID`"
                    + " and `products`.`Status`=1 and `warehouses`.`LocationID`=?";
            values.add(session.getLocationId());
            if (WareHouseID > 0) {
                sql += " and `warehouses`.`ID`=?";
                values.add(WareHouseID);
            }
            if (isNotBlank(code)) {
                sql += " and (`products`.`Barcode`=? or `stocks`.`ID`=?)";
                values.add(code.trim());
                values.add(code.trim());
            }
        }
        if (Ctype != 1 && isBlank(code)) {
            sql += (sql.isEmpty() ? "" : " union all ")
                    + "SELECT `ID`,0 as `Type`,`Name`,'' as `Barcode`,'' as `Measure`,`Description`,0 as `SDiscount`,`Taxable`,`ID` as `PSID`"
                    + ",`Price` as `SellingPrice`,0 as `UnitsInStock`,'' as `WareHouse` FROM `services` WHERE `Status`=1";
        }
        writeText(out, "<data><Scriptname>" + escapeXml(getParamRaw(request, "scriptname")) + "</Scriptname>\n");
        if (!sql.isEmpty()) {
            PreparedStatement st = db.getConnection().prepareStatement(sql + " order by `Name` asc");
            for (int i = 0; i < values.size(); i++) {
                st.setObject(i + 1, values.get(i));
            }
            QueryResult rs = new QueryResult(st.executeQuery());
            while (rs.next()) {
                String name = escapeXml(rs.getString("Name"));
                String price = formatNumberWithDigits(rs.getString("SellingPrice"), 2);
                writeText(out, "<Result ID=\"" + rs.getString("ID") + "\" Type=\"" + rs.getString("Type") + "\" Name=\"" + name + "\""
                        + " Barcode=\"" + escapeXml(rs.getString("Barcode")) + "\" Measure=\"" + escapeXml(rs.getString("Measure")) + "\""
                        + " WareHouse=\"" + escapeXml(rs.getString("WareHouse")) + "\" SellingPrice=\"" + rs.getString("SellingPrice") + "\""
                        + " UnitsInStock=\"" + rs.getString("UnitsInStock") + "\" PSID=\"" + rs.getString("PSID") + "\""
                        + " SDiscount=\"" + rs.getString("SDiscount") + "\" Taxable=\"" + rs.getString("Taxable") + "\""
                        // the gallery's names for the same values (its script reads them off the copied attributes)
                        + " sid=\"" + rs.getString("ID") + "\" stype=\"" + rs.getString("Type") + "\" price=\"" + price + "\" defaultprice=\"" + price + "\""
                        + " desc=\"" + name + "\" max=\"" + (rs.getInt("Type") == 1 ? rs.getString("UnitsInStock") : "") + "\" taxable=\"" + rs.getString("Taxable") + "\""
                        + " />\n");
            }
            rs.close();
        }
        writeText(out, "</data>\n");
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page InvoiceSalesItemsPopgeter";
    }
}
