/*
 * Defines a custom query report over invoiced sale items, built on CustomQueryPage. dispatchAction
 * checks permission 13 and forwards fixed report settings to the parent class. buildCoreSql
 * supplies the base item SQL, restricted by location and, without permission 244, to the session
 * user. defaultFields lists the report's columns with their labels and type codes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(
    name = "Sales_InvoiceViewItems_Query",
    urlPatterns = {
    	"/Sales_InvoiceViewItems_Query", "/Sales_InvoiceViewItems_Query.jsp",
       "/Sales_InvoiceViewItems_Query.php"
    })
public class SalesInvoiceViewItemsQuery extends CustomQueryPage {

  public SalesInvoiceViewItemsQuery() {
    super();

  }

  @Override
  public void dispatchAction(
      HttpServletRequest request,
      HttpServletResponse response,
      DatabaseConnection db,
      UserSession session,
      int OutputMode,
      String ServletPageName,
      String InstanceName,
      String ReportsFolder,
      String InstanceNo) throws Exception {
    // In the super call, the incoming OutputMode, ServletPageName and InstanceName are replaced,
    // position for position, by Factor, viewName and Title.
    int Factor = 6;
    String viewName = "Sales_InvoiceViewItems_Query";
    String Title = " Rendered " + session.getServiceLabel();

    checkPermission(request, response, session, db, "13", true);

    super.dispatchAction(
        request,
        response,
        db,
        session,
        Factor,
        viewName,
        Title,
        ReportsFolder,
        InstanceNo); // at CustomQueryPage
  }

  @Override
  public String buildCoreSql(
      HttpServletRequest request,
      HttpServletResponse response,
      DatabaseConnection db,
      UserSession session,
      String ReportNo) {
    String LocationID = getLocationId(request, response, session, db);
    Map filters =
        new HashMap();

    // Location is the only request-derived filter; all other restrictions here come from the
    // session.
    if (isNotBlank(LocationID)) {
      filters.put("LocationID", LocationID);
    }

    // This is the same rule as the profit page: without permission 244, rows are limited to the
    // session user's id.
    if (session.hasPermission("244") == false) {
      filters.put("UserID", session.getUserId() + "");
    }

    filters.put("orderby", "1");

    // Unlike the profit page, no select prefix or limit is added here. Both flags are false, so
    // the anonymous-customer form of the SQL is not requested.
    return ("SELECT " + SqlBuilder.buildProductItemsSql(false, false, filters));
  }

  // Each ColumnDef pairs a result column name with a display label and a type code. The customer
  // and location labels come from the session.
  @Override
  public List<ColumnDef> defaultFields(DatabaseConnection db, UserSession session, String ReportNo) {
    List<ColumnDef> lineData = new ArrayList<>();

    lineData.add(new ColumnDef("ID", "ID", "N"));

    lineData.add(new ColumnDef("InvoiceID", "InvoiceID", "N"));

    lineData.add(new ColumnDef("ServiceID", "ServiceID", "N"));

    lineData.add(new ColumnDef("Supplied", "Rendered", "B"));
    lineData.add(new ColumnDef("DateTime", "Value Date", "D"));

    lineData.add(new ColumnDef("DateTimeWritten", "Date Written", "D"));

    lineData.add(new ColumnDef("DateTimeWritten_", "Time Written", "DT"));

    lineData.add(new ColumnDef("CustomerID", session.getCustomerLabel() + " ID", "N"));

    lineData.add(new ColumnDef("CustomerName", session.getCustomerLabel() + " Name", "T"));

    lineData.add(new ColumnDef("Note", "Description", "T"));

    lineData.add(new ColumnDef("Qty", "Qty", "NS"));

    lineData.add(new ColumnDef("DPercent", "Percent Discount", "NF"));

    lineData.add(new ColumnDef("UnitPrice", "Unit Price", "NF"));

    lineData.add(new ColumnDef("Amount", "Amount", "NS"));

    lineData.add(new ColumnDef("Currency", "Currency", "T"));

    lineData.add(new ColumnDef("Paid", "Paid", "B"));

    lineData.add(new ColumnDef("LocationID", session.getLocationLabel() + " ID", "N"));

    lineData.add(new ColumnDef("UserID", "Wriiten By", "N"));

    return lineData;
  }

  @Override
  public String getServletInfo() {
    return "Servlet/Page Sales_InvoiceViewItems_Query";
  }
}
