/*
 * Offers the same stock intake query to the shared CustomQueryPage report builder. dispatchAction
 * checks access and hands a fixed page id, report name and title to the parent along with the date
 * range. buildCoreSql supplies the base SELECT, filtered only by the caller's locations, and
 * defaultFields lists the columns offered with their labels and type codes.
 */
package unnamed;

import lombok.SneakyThrows;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "RawM_StockIntakeView_Query", urlPatterns = { "/RawM_StockIntakeView_Query", "/RawM_StockIntakeView_Query.jsp", "/RawM_StockIntakeView_Query.php" })
public class RawMaterialStockIntakeViewQuery extends CustomQueryPage {

    @Override
    @SneakyThrows
    public void dispatchAction(HttpServletRequest request, HttpServletResponse response, DatabaseConnection connection, UserSession session, int action, String identifier, String value, String startDate, String stopDate) {
        int pageId = 16;
		String rpname = "RawM_StockIntakeView_Query";
		String reportTitle = "Rawmaterial Stock Intakes View ";

        // As on the view page, the second code set is checked only when the first check returns
        // false.
        if (!checkAccess(request, response, session, connection, "124,126", false)) {
            checkAccess(request, response, session, connection, "125,127", true);
        }
        // The page id, report name and title here identify this report to CustomQueryPage.
        super.dispatchAction(request, response, connection, session, pageId, rpname, reportTitle, startDate,stopDate);
    }

    @Override
    public String buildCoreSql(HttpServletRequest request, HttpServletResponse response, DatabaseConnection connection, UserSession session, String tableName) {
        // Only LocationID and orderby reach stockIntakeQuery here, unlike the view page, which
        // also passes ID, supplier, material, warehouse, currency, date and batch filters.
        String locids = getLocationIds(request, response, session, connection, "124,126");

        Map params = new HashMap();

        if (hasValue(locids)) {
            params.put("LocationID", locids);
        }

        params.put("orderby", "1");

        return "SELECT " + SqlBuilder.stockIntakeQuery(session.getSetting("StockIntakeEditLimit"), params);
    }

    @Override
    public List<ColumnDef> defaultFields(DatabaseConnection connection, UserSession session, String tableName) {
        List<ColumnDef> list = new ArrayList<>();

        
// Each column gives the query field name, the header label and a type code. Supplier, warehouse
// and location headers take their text from the session, so they follow each session's naming.
list.add(new ColumnDef("ID",	"ID",	"N"));
list.add(new ColumnDef("BatchRefNo",	"Batch/RefNo",	"T"));
list.add(new ColumnDef("DatePurchased",	"Date Purchased",	"D"));
list.add(new ColumnDef("DateRegistered",	"Date Registered",	"D"));
list.add(new ColumnDef("DateRegistered_",	"Time Registered",	"DT"));

list.add(new ColumnDef("StockID",	"StockID",	"N"));
list.add(new ColumnDef("SupplierID",	session.getSupplierLabel()+" ID",	"N"));
list.add(new ColumnDef("Supplier",	session.getSupplierLabel(),	"T"));
list.add(new ColumnDef("RawMaterialID",	"RawMaterial ID",	"N"));
list.add(new ColumnDef("RawMaterial",	"RawMaterial",	"T"));
list.add(new ColumnDef("Measure",	"Measure",	"T"));
list.add(new ColumnDef("Qty",	"Qty",	"NS"));

list.add(new ColumnDef("WareHouseID",	session.getWarehouseLabel()+" ID",	"N"));
list.add(new ColumnDef("WareHouse",	session.getWarehouseLabel(),	"T"));
list.add(new ColumnDef("UserID",	"Registered By",	"N"));

// price columns only with permission 243
if(session.hasAccess("243"))
{
// The view page checks the same 243 code through hasPermission before writing its price attributes
// and sums.
list.add(new ColumnDef("Currency",	"Currency",	"T"));
list.add(new ColumnDef("UnitCostPrice",	"Unit Cost Price",	"NF"));
list.add(new ColumnDef("Amount",	"Amount",	"NS"));
}
list.add(new ColumnDef("LocationID",	session.getLocationLabel()+" ID",	"N"));
list.add(new ColumnDef("OfficeLocation",	session.getLocationLabel(),	"T"));

        return list;
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page RawM_StockIntakeView_Query";
    }
}
