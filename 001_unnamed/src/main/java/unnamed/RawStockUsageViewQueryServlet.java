/*
 * Serves the raw material stock usage listing through the shared CustomQueryPage flow, supplying
 * only the page identity, the SQL core and the default column list. dispatchAction checks access
 * and then hands a fixed page id, name and title to the superclass. The SQL core reuses
 * SqlBuilder.rawMaterialUsageQuery, the same builder the data request in RawStockUsageViewServlet
 * uses, but filters it only by location.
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

@WebServlet(name = "RawM_StockUsageView_Query", urlPatterns = {"/RawM_StockUsageView_Query", "/RawM_StockUsageView_Query.jsp", "/RawM_StockUsageView_Query.php"})
public class RawStockUsageViewQueryServlet extends CustomQueryPage {

    @Override
    @SneakyThrows
    public void dispatchAction(HttpServletRequest request, HttpServletResponse response,
                               DatabaseConnection connection, UserSession session,
                               int requestedPageId, String requestedPageName, String requestedPageTitle, String moduleCode, String subModuleCode) {

        // The requestedPageId, requestedPageName and requestedPageTitle arguments are ignored;
        // these fixed values are what the superclass receives.
        int pageId = 17;
        String pageName = "RawM_StockUsageView_Query";
        String pageTitle = "Rawmaterial Stock Usage View ";
        // Runs before delegation, with the same code list "128,129" that RawStockUsageViewServlet
        // checks.
        hasAccess(request, response, session, connection, "128,129", true);

        super.dispatchAction(request, response, connection, session, pageId, pageName, pageTitle, moduleCode, subModuleCode);
    }


    @Override
    public String buildCoreSql(HttpServletRequest request, HttpServletResponse response,
                               DatabaseConnection connection, UserSession session, String action) {
        String Locid = getLocationId(request, response, session, connection);

        Map<String, String> params = new HashMap<>();
        // LocationID is put only when hasText accepts the value, so a blank location sends no
        // LocationID key at all; orderby is always "1".
        if (hasText(Locid)) params.put("LocationID", Locid);
        params.put("orderby", "1");

        // Only "SELECT " is prepended, with no column list, unlike the data request in
        // RawStockUsageViewServlet, which inserts the QueryBuilder's select columns between the
        // two.
        return "SELECT " + SqlBuilder.rawMaterialUsageQuery(session.getSetting("StockIntakeEditLimit"), params);
    }

    @Override
    public List<ColumnDef> defaultFields(DatabaseConnection connection, UserSession session, String mode) {
        List<ColumnDef> out = new ArrayList<>();

        out.add(new ColumnDef("ID", "ID", "N"));
        out.add(new ColumnDef("BatchRefNo", "Batch/RefNo", "T"));
        out.add(new ColumnDef("DateTime", "Date", "D"));
        out.add(new ColumnDef("DateTime_", "Time", "DT"));

        out.add(new ColumnDef("StockID", "StockID", "N"));
        out.add(new ColumnDef("RawMaterialID", "RawMaterial ID", "N"));
        out.add(new ColumnDef("Measure", "Measure", "T"));
        out.add(new ColumnDef("Qty", "Qty", "NS"));
        out.add(new ColumnDef("Note", "Note", "T"));
        // Warehouse and location headings take their wording from session labels, with " ID"
        // appended for the id columns.
        out.add(new ColumnDef("WareHouseID", session.getWarehouseLabel() + " ID", "N"));
        out.add(new ColumnDef("WareHouse", session.getWarehouseLabel(), "T"));

        // price columns only for users allowed to see prices
        if (session.hasRight("243")) {
            out.add(new ColumnDef("Currency", "Currency", "T"));
            out.add(new ColumnDef("UnitCostPrice", "Unit Cost Price", "NF"));
            out.add(new ColumnDef("Amount", "Amount", "NS"));
        }

        out.add(new ColumnDef("LocationID", session.getLocationLabel() + " ID", "N"));
        out.add(new ColumnDef("OfficeLocation", session.getLocationLabel(), "T"));

        return out;
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page RawM_StockUsageView_Query";
    }
}
