/*
 * Defines the Sold Products report on top of CustomQueryPage. buildCoreSql supplies the
 * product-items query and defaultFields its default column list, and both narrow output by session
 * privileges: 244 decides whether all users' sales or only the current user's are listed, and 105
 * decides whether cost and profit columns are included.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Sales_InvoiceViewItems_Pro_Query",
        urlPatterns = {"/Sales_InvoiceViewItems_Pro_Query", "/Sales_InvoiceViewItems_Pro_Query.jsp", "/Sales_InvoiceViewItems_Pro_Query.php"})
public class SoldProductsQuery extends CustomQueryPage {

    // The incoming module ID, page name and title are ignored; after the privilege 13 check,
    // module 7, this servlet's name and the Sold Products title go to the base class instead.
    @Override
    public void dispatchAction(HttpServletRequest request, HttpServletResponse response, DatabaseConnection connection, UserSession userSession, int pageModuleId, String pageName, String pageTitle, String scriptName, String rawData) throws Exception {
        int moduleId = 7;
        String servletName = "Sales_InvoiceViewItems_Pro_Query";
        String title = " Sold Products ";
        checkAccess(request, response, userSession, connection, "13", true);
        super.dispatchAction(request, response, connection, userSession, moduleId, servletName, title, scriptName, rawData);
    }

    @Override
    public String buildCoreSql(HttpServletRequest request, HttpServletResponse response, DatabaseConnection connection, UserSession userSession, String rawData) {

        // A location goes into the filter only when getLocationFilter returns a non-blank value;
        // blank leaves locations unrestricted.
        String locationId = getLocationFilter(request, response, userSession, connection);
        Map<String, String> filter = new HashMap<>();
        if (isNotBlank(locationId)) {
            filter.put("LocationID", locationId);
        }
        // Without privilege 244 only lines written by the current user are listed, through the
        // UserID filter.
        if (!userSession.hasAccess("244")) {//mine only
            filter.put("UserID", "" + userSession.getUid());
        }
        // orderby is set to 1 for SqlBuilder's ordering option; the query text is SELECT followed
        // by the builder's output.
        filter.put("orderby", "1");
        return ("SELECT " + SqlBuilder.buildProductItemsSql(false, false, filter));
    }

    @Override
    public List<ColumnDef> defaultFields(DatabaseConnection connection, UserSession userSession, String rawData) {

        // Entries are added in a fixed order, and several captions come from session labels
        // (warehouse, customer, office location), so they follow the configured terminology.
        List<ColumnDef> defaultFields = new ArrayList<>();
        defaultFields.add(new ColumnDef("ID", "ID", "N"));
        defaultFields.add(new ColumnDef("InvoiceID", "InvoiceID", "N"));
        defaultFields.add(new ColumnDef("ProductID", "ProductID", "N"));
        defaultFields.add(new ColumnDef("StockID", "StockID", "N"));
        defaultFields.add(new ColumnDef("WareHouse", userSession.getWarehouseLabel(), "T"));
        defaultFields.add(new ColumnDef("Supplied", "Rendered", "B"));
        defaultFields.add(new ColumnDef("DateTime", "Value Date", "D"));
        defaultFields.add(new ColumnDef("DateTimeWritten", "Date Written", "D"));
        defaultFields.add(new ColumnDef("DateTimeWritten_", "Time Written", "DT"));
        defaultFields.add(new ColumnDef("CustomerID", "" + userSession.getCustomerLabel() + " ID", "N"));
        defaultFields.add(new ColumnDef("CustomerName", "" + userSession.getCustomerLabel() + " Name", "T"));
        defaultFields.add(new ColumnDef("Note", "Description", "T"));
        defaultFields.add(new ColumnDef("Qty", "Qty", "NS"));
        defaultFields.add(new ColumnDef("Measure", "Measure", "T"));
        defaultFields.add(new ColumnDef("Price", "Unit Selling Price", "NF"));
        defaultFields.add(new ColumnDef("UnitPrice", "Unit Sold Price", "NF"));
        defaultFields.add(new ColumnDef("DPercent", "Percent Discount", "NF"));
        defaultFields.add(new ColumnDef("Amount", "Amount", "NS"));
        // Unit cost, unit profit and total profit are added only for users with privilege 105;
        // otherwise the list goes straight from Amount to Currency.
        if (userSession.hasAccess("105")) {
            defaultFields.add(new ColumnDef("UnitCostPrice", "Unit CostPrice", "NF"));
            defaultFields.add(new ColumnDef("UnitProfit", "Unit Profit", "NF"));
            defaultFields.add(new ColumnDef("TotalProfit", "Total Profit", "NS"));
        }
        defaultFields.add(new ColumnDef("Currency", "Currency", "T"));
        defaultFields.add(new ColumnDef("Paid", "Paid", "B"));
        defaultFields.add(new ColumnDef("CategoryID", "CategoryID", "N"));
        defaultFields.add(new ColumnDef("Category", "Category", "T"));
        defaultFields.add(new ColumnDef("ClassID", "ClassID", "N"));
        defaultFields.add(new ColumnDef("Class", "Class", "T"));
        defaultFields.add(new ColumnDef("LocationID", "" + userSession.getOfficeLocationLabel() + " ID", "N"));
        defaultFields.add(new ColumnDef("UserID", "Wriiten By", "N"));

        return defaultFields;
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_InvoiceViewItems_Pro_Query";
    }
}
