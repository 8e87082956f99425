/*
 * Plugs the receipts search into the generic CustomQueryPage. dispatchAction checks right 17 and
 * then passes control to the base class with page code 8, the page name and the phrase.
 * buildCoreSql builds the base SELECT from SqlBuilder.receiptsQuery using only the location, user
 * and ordering entries, and defaultFields supplies the default column definitions.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Sales_ReceiptView_Query",
        urlPatterns = {"/Sales_ReceiptView_Query", "/Sales_ReceiptView_Query.jsp", "/Sales_ReceiptView_Query.php"})
public class SalesReceiptViewQuery extends CustomQueryPage {

    @Override
    public void dispatchAction(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession s, int mode, String num2, String num3, String num4, String num5) throws Exception {
        final int pageCode = 8;
        final String PageName = "Sales_ReceiptView_Query",
                Phrase = "View Receipts";
        // Right 17 is checked before anything is passed to the base class, the same right the view
        // page requires.
        checkPermission(request, response, s, conn, "17", true);

         
        // Only num4 and num5 of the incoming extra values are passed on.
        super.dispatchAction(request, response, conn, s, pageCode, PageName, Phrase, num4, num5);
    }

    @Override
    public String buildCoreSql(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession s, String page) {
        String locationID = getLocationParam(request, response, s, conn);

        String num2 = "";

        Map<String, String> actualFields0 = new HashMap();

        if (isSet(locationID)) {
            actualFields0.put("LocationID", locationID);
        }

        // As on the view page, a user without right 244 sees only receipts they wrote.
        if (!s.hasRight("244")) {
            actualFields0.put("UserID", s.getUserId() + "");
        }
        // The orderby entry asks receiptsQuery for ordering, and it goes in with the filters since
        // it travels in the same map.
        actualFields0.put("orderby", "1");
        // Both flags are false here, so this query never searches walk-in or deleted receipts.
        num2 += SqlBuilder.receiptsQuery(s.getSetting("ReceiptRevertionLimit"), false, false, actualFields0);

        return "SELECT " + num2;
    }

    @Override
    public List<ColumnDef> defaultFields(DatabaseConnection conn, UserSession s, String page) {
        // Each entry pairs a result column with a display label and a type code, and the customer
        // and location labels are taken from the session.
        List<ColumnDef> defaultProfile = new ArrayList<>();
        defaultProfile.add(new ColumnDef("ID", "ID", "N"));
        defaultProfile.add(new ColumnDef("DateTime", "Value Date", "D"));
        defaultProfile.add(new ColumnDef("DateTimeWritten", "Date Written", "D"));
        defaultProfile.add(new ColumnDef("DateTimeWritten_", "Time Written", "DT"));
        defaultProfile.add(new ColumnDef("CustomerID", s.getCustomerLabel() + " ID", "N"));
        
        defaultProfile.add(new ColumnDef("CustomerName", s.getCustomerLabel() + " Name", "T"));

        defaultProfile.add(new ColumnDef("Currency", "Currency", "T"));
        defaultProfile.add(new ColumnDef("Amount", "Amount", "NS"));
        
          defaultProfile.add(new ColumnDef("PaymentMode", "Payment Mode", "N"));
          
          defaultProfile.add(new ColumnDef("Purpose", "Purpose", "T"));
          
          defaultProfile.add(new ColumnDef("CategoryID", "CategoryID", "N"));
          defaultProfile.add(new ColumnDef("Category", "Category", "T"));
          
          defaultProfile.add(new ColumnDef("SubCategoryID", "SubCategoryID", "N"));
          defaultProfile.add(new ColumnDef("SubCategory", "SubCategory", "T"));
          
          defaultProfile.add(new ColumnDef("BankAccID", "BankAccID", "N"));
          defaultProfile.add(new ColumnDef("BankBranch", "BankBranch", "T"));
          defaultProfile.add(new ColumnDef("RefNo", "RefNo", "T"));
          
          defaultProfile.add(new ColumnDef("LocationID", s.getLocationLabel() + " ID", "N"));
          defaultProfile.add(new ColumnDef("UserID", "Wriiten By", "N"));
          
        
        return defaultProfile;
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Sales_ReceiptView_Query";
    }

}
