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

    @Override
    public void dispatchAction(HttpServletRequest request, HttpServletResponse response, DbConnection connection, UserSession userSession, int pageModuleId, String pageName, String pageTitle, String recordFieldIds, String orderDirection) {
        int moduleId = 7;
        String servletName = "Sales_InvoiceViewItems_Pro_Query";
        String title = " Sold Products ";
        checkAccess(request, response, userSession, connection, "13", true);
        super.dispatchAction(request, response, connection, userSession, moduleId, servletName, title, recordFieldIds, orderDirection);
    }

    @Override
    public String buildCoreSql(HttpServletRequest request, HttpServletResponse response, DbConnection connection, UserSession userSession, String sortField) {

        String locationId = getLocationFilter(request, response, userSession, connection);
        Map<String, String> filter = new HashMap<>();
        if (isNotBlank(locationId)) {
            filter.put("LocationID", locationId);
        }
        if (!userSession.hasAccess("244")) {//mine only
            filter.put("UserID", "" + userSession.getUid());
        }
        filter.put("orderby", "1");
        return ("SELECT " + SqlBuilder.buildProductItemsSql(false, false, filter));
    }

    @Override
    public List<FieldValue> defaultFields(DbConnection connection, UserSession userSession, String sortField) {

        List<FieldValue> defaultFields = new ArrayList<>();
        defaultFields.add(new FieldValue("ID", "ID", "N"));
        defaultFields.add(new FieldValue("InvoiceID", "InvoiceID", "N"));
        defaultFields.add(new FieldValue("ProductID", "ProductID", "N"));
        defaultFields.add(new FieldValue("StockID", "StockID", "N"));
        defaultFields.add(new FieldValue("WareHouse", userSession.getWarehouseLabel(), "T"));
        defaultFields.add(new FieldValue("Supplied", "Rendered", "B"));
        defaultFields.add(new FieldValue("DateTime", "Value Date", "D"));
        defaultFields.add(new FieldValue("DateTimeWritten", "Date Written", "D"));
        defaultFields.add(new FieldValue("DateTimeWritten_", "Time Written", "DT"));
        defaultFields.add(new FieldValue("CustomerID", "" + userSession.getCustomerLabel() + " ID", "N"));
        defaultFields.add(new FieldValue("CustomerName", "" + userSession.getCustomerLabel() + " Name", "T"));
        defaultFields.add(new FieldValue("Note", "Description", "T"));
        defaultFields.add(new FieldValue("Qty", "Qty", "NS"));
        defaultFields.add(new FieldValue("Measure", "Measure", "T"));
        defaultFields.add(new FieldValue("Price", "Unit Selling Price", "NF"));
        defaultFields.add(new FieldValue("UnitPrice", "Unit Sold Price", "NF"));
        defaultFields.add(new FieldValue("DPercent", "Percent Discount", "NF"));
        defaultFields.add(new FieldValue("Amount", "Amount", "NS"));
        if (userSession.hasAccess("105")) {
            defaultFields.add(new FieldValue("UnitCostPrice", "Unit CostPrice", "NF"));
            defaultFields.add(new FieldValue("UnitProfit", "Unit Profit", "NF"));
            defaultFields.add(new FieldValue("TotalProfit", "Total Profit", "NS"));
        }
        defaultFields.add(new FieldValue("Currency", "Currency", "T"));
        defaultFields.add(new FieldValue("Paid", "Paid", "B"));
        defaultFields.add(new FieldValue("CategoryID", "CategoryID", "N"));
        defaultFields.add(new FieldValue("Category", "Category", "T"));
        defaultFields.add(new FieldValue("ClassID", "ClassID", "N"));
        defaultFields.add(new FieldValue("Class", "Class", "T"));
        defaultFields.add(new FieldValue("LocationID", "" + userSession.getOfficeLocationLabel() + " ID", "N"));
        defaultFields.add(new FieldValue("UserID", "Wriiten By", "N"));

        return defaultFields;
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_InvoiceViewItems_Pro_Query";
    }
}
