/*
 * Query-builder page over stock intakes, built on CustomQueryPage. dispatchAction checks access
 * and then passes a fixed page index, name and title to the base page in place of the values it
 * received. buildCoreSql gives the base SQL from SqlBuilder.buildStockIntakeQuery, limited to the
 * resolved office location when there is one. defaultFields declares the columns the builder may
 * offer, each with a label and a type code. The field names match the columns that
 * StockIntakeViewServlet reads from the same builder's query.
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

/**
 * Custom query page over the stock intakes.
 * Servlet: StockIntakeView_Query, handles: /StockIntakeView_Query(.jsp/.php)
 */
@WebServlet(name = "StockIntakeView_Query", urlPatterns = { "/StockIntakeView_Query", "/StockIntakeView_Query.jsp", "/StockIntakeView_Query.php" })
public class StockIntakeViewQueryServlet extends CustomQueryPage {

    /**
     * Checks access, then hands over to the base page with this page's index, name and title.
     */
    @Override
    @SneakyThrows
    public void dispatchAction(HttpServletRequest request, HttpServletResponse response, DatabaseConnection connection, UserSession session, int moduleId, String modulePath, String title, String scriptName, String rawData) {
        // These three values replace the moduleId, modulePath and title arguments when the call is
        // passed to super.dispatchAction.
        int InitIndexPage = 13;
        String PageName = "StockIntakeView_Query";
        String PageTitle = " Stock Intakes View ";
        // If the check for 90,92 fails, a second check for 91,93 runs with the last flag set to
        // true. This method goes on to the base page whatever either call returns.
        if (!checkAccess( request, response, session, connection, "90,92", false)) {
            checkAccess( request, response, session, connection, "91,93", true);
        }
        super.dispatchAction( request, response,  connection,  session,  InitIndexPage,  PageName,  PageTitle,scriptName,rawData);
    }

   /**
    * Builds the base stock intake SQL, limited to the requested location where one applies.
    */
   @Override
   public String buildCoreSql(HttpServletRequest request, HttpServletResponse response, DatabaseConnection connection, UserSession session, String rawData) {
       
       // Uses the same 90,92 codes as the access check. A blank result adds no LocationID entry,
       // so the query is not limited by location.
       String requestedLocation = resolveLocationIdFor( request, response, session, connection,"90,92");
       Map<String, String> filterMap = new HashMap<>();
       if (isNotBlank(requestedLocation)) {
           filterMap.put("LocationID", requestedLocation);
       }

       // An orderby entry is added on every call, whatever the location result.
       filterMap.put("orderby", "1");
       // The builder's text follows "SELECT " directly, with no column list in between. The view
       // servlet builds its query with the same builder and the same StockIntakeEditLimit setting.
       return "SELECT " + SqlBuilder.buildStockIntakeQuery(session.getSettingOr0("StockIntakeEditLimit"), filterMap);
       
       
   }
    /**
     * Declares the fields available to the query builder, with their labels and types.
     */
   @Override
   public List<ColumnDef> defaultFields( DatabaseConnection connection, UserSession session, String rawData){
    // Fields are offered in the order they are added here.
    List<ColumnDef> otherQueryFields = new ArrayList<>();
       
        otherQueryFields.add(new ColumnDef("ID", "ID", "N"));

        otherQueryFields.add(new ColumnDef("BatchRefNo", "Batch/RefNo", "T"));
        otherQueryFields.add(new ColumnDef("DatePurchased", "Date Purchased", "D"));
        otherQueryFields.add(new ColumnDef("DateRegistered", "Date Registered", "D"));
        // DateRegistered_ is a separate time column. The view servlet joins DateRegistered and
        // DateRegistered_ with a space to show the date and time together.
        otherQueryFields.add(new ColumnDef("DateRegistered_", "Time Registered", "DT"));
        
        otherQueryFields.add(new ColumnDef("StockID", "StockID", "N"));

        // Supplier labels come from the session. For example, a label of "Vendor" gives "Vendor
        // ID" and "Vendor".
        otherQueryFields.add(new ColumnDef("SupplierID", session.getSupplierLabel()+" ID", "N"));
        otherQueryFields.add(new ColumnDef("Supplier", session.getSupplierLabel(), "T"));
        otherQueryFields.add(new ColumnDef("ProductID", "Product ID", "N"));
        otherQueryFields.add(new ColumnDef("Product", "Product", "T"));
        otherQueryFields.add(new ColumnDef("Measure", "Measure", "T"));
        otherQueryFields.add(new ColumnDef("Qty", "Qty", "NS"));
        otherQueryFields.add(new ColumnDef("Notes", "Description", "T"));
        
        otherQueryFields.add(new ColumnDef("WareHouseID", session.getWarehouseLabel()+" ID", "N"));
        otherQueryFields.add(new ColumnDef("WareHouse", session.getWarehouseLabel(), "T"));
        otherQueryFields.add(new ColumnDef("UserID", "Registered By", "N"));
        // Currency, unit cost and amount are offered only with access code 243. The same code
        // decides CanPrice and the price attributes in StockIntakeViewServlet.
        if (session.hasAccess("243")) {
        otherQueryFields.add(new ColumnDef("Currency", "Currency", "T"));
        otherQueryFields.add(new ColumnDef("UnitCostPrice", "Unit Cost Price", "NF"));
        otherQueryFields.add(new ColumnDef("Amount", "Amount", "NS"));
        }
        otherQueryFields.add(new ColumnDef("isProduction", "is Production", "B"));
        // Office location labels come from the session, in the same way as the supplier and
        // warehouse labels above.
        otherQueryFields.add(new ColumnDef("LocationID",session.getOfficeLocationLabel()+" ID", "N"));
        otherQueryFields.add(new ColumnDef("OfficeLocation", session.getOfficeLocationLabel(), "T"));
         
        return otherQueryFields;
       
   }

    @Override
    public String getServletInfo() {
        return "Servlet/Page StockIntakeView_Query";
    }

}
