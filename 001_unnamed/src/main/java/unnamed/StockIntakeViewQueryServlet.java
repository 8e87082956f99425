package unnamed;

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
    public void dispatchAction(HttpServletRequest request, HttpServletResponse response, DbConnection connection, UserSession session, int indexPage, String Action, String AID, String SortBy, String SortOrder) {
        int InitIndexPage = 13;
        String PageName = "StockIntakeView_Query";
        String PageTitle = " Stock Intakes View ";
        if (!checkAccess( request, response, session, connection, "90,92", false)) {
            checkAccess( request, response, session, connection, "91,93", true);
        }
        super.dispatchAction( request, response,  connection,  session,  InitIndexPage,  PageName,  PageTitle,SortBy,SortOrder);
    }

   /**
    * Builds the base stock intake SQL, limited to the requested location where one applies.
    */
   @Override
   public String buildCoreSql(HttpServletRequest request, HttpServletResponse response, DbConnection connection, UserSession session, String moduleName) {
       
       String requestedLocation = resolveLocationId( request, response, session, connection,"90,92");
       Map<String, String> filterMap = new HashMap<>();
       if (isNotBlank(requestedLocation)) {
           filterMap.put("LocationID", requestedLocation);
       }

       filterMap.put("orderby", "1");
       String baseSyntaxSql = "SELECT " + SqlBuilder.buildStockIntakeQuery(session.getSettingOr0("StockIntakeEditLimit"), filterMap);
       
       return baseSyntaxSql;
       
   }
    /**
     * Declares the fields available to the query builder, with their labels and types.
     */
   @Override
   public List<FieldValue> defaultFields( DbConnection connection, UserSession session, String moduleName){
    List<FieldValue> otherQueryFields = new ArrayList<>();
       
        otherQueryFields.add(new FieldValue("ID", "ID", "N"));

        otherQueryFields.add(new FieldValue("BatchRefNo", "Batch/RefNo", "T"));
        otherQueryFields.add(new FieldValue("DatePurchased", "Date Purchased", "D"));
        otherQueryFields.add(new FieldValue("DateRegistered", "Date Registered", "D"));
        otherQueryFields.add(new FieldValue("DateRegistered_", "Time Registered", "DT"));
        
        otherQueryFields.add(new FieldValue("StockID", "StockID", "N"));

        otherQueryFields.add(new FieldValue("SupplierID", session.getSupplierLabel()+" ID", "N"));
        otherQueryFields.add(new FieldValue("Supplier", session.getSupplierLabel(), "T"));
        otherQueryFields.add(new FieldValue("ProductID", "Product ID", "N"));
        otherQueryFields.add(new FieldValue("Product", "Product", "T"));
        otherQueryFields.add(new FieldValue("Measure", "Measure", "T"));
        otherQueryFields.add(new FieldValue("Qty", "Qty", "NS"));
        otherQueryFields.add(new FieldValue("Notes", "Description", "T"));
        
        otherQueryFields.add(new FieldValue("WareHouseID", session.getWarehouseLabel()+" ID", "N"));
        otherQueryFields.add(new FieldValue("WareHouse", session.getWarehouseLabel(), "T"));
        otherQueryFields.add(new FieldValue("UserID", "Registered By", "N"));
        if (session.hasAccess("243")) {
        otherQueryFields.add(new FieldValue("Currency", "Currency", "T"));
        otherQueryFields.add(new FieldValue("UnitCostPrice", "Unit Cost Price", "NF"));
        otherQueryFields.add(new FieldValue("Amount", "Amount", "NS"));
        }
        otherQueryFields.add(new FieldValue("isProduction", "is Production", "B"));
        otherQueryFields.add(new FieldValue("LocationID",session.getOfficeLocationLabel()+" ID", "N"));
        otherQueryFields.add(new FieldValue("OfficeLocation", session.getOfficeLocationLabel(), "T"));
         
        return otherQueryFields;
       
   }

    @Override
    public String getServletInfo() {
        return "Servlet/Page StockIntakeView_Query";
    }

}
