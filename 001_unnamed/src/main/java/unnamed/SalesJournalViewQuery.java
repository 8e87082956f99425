/*
 * Plugs the customer journal list into the CustomQueryPage framework. dispatchAction checks
 * permission "19", then forwards with its own module number, action name and title. buildCoreSql
 * supplies the journal query filtered only by the caller's location, and defaultFields lists the
 * columns offered with their labels and type codes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Sales_JournalView_Query", urlPatterns = { 
  "/Sales_JournalView_Query",
  "/Sales_JournalView_Query.jsp",
  "/Sales_JournalView_Query.php"
})
public class SalesJournalViewQuery extends CustomQueryPage {

  @Override
  public void dispatchAction(HttpServletRequest rq, HttpServletResponse rp, DatabaseConnection connection, UserSession us, int moduleCode, String action, String more, String oldviews, String oldaction) throws Exception {
    int pageIdModule = 9;
    String pageAction = "Sales_JournalView_Query";
    String pageTitle="View " + us.getCustomerWord() + " Journals";
    checkPermission(rq, rp, us, connection, "19", true);
    // The module code and action passed in are replaced with this page's own values before
    // forwarding.
    super.dispatchAction(rq, rp, connection, us, pageIdModule, pageAction, pageTitle, oldviews, oldaction);
  }

  @Override
  public String buildCoreSql(HttpServletRequest rq, HttpServletResponse rp, DatabaseConnection connection, UserSession us, String oldaction) {
    String loc = getLocationFilter(rq, rp, us, connection);
    // The result is "SELECT " followed directly by the journal query, with no column list or limit
    // added here, unlike the list view's data mode.
    String jnrl = "SELECT " + "";
    Map criteria = new HashMap<>();
    if (notEmpty(loc)) {
      criteria.put("LocationID", loc);
    }
    // The only criteria are the optional location and the orderby entry, whose effect lies inside
    // buildJournalQuery.
    criteria.put("orderby", "1");
    jnrl += SqlBuilder.buildJournalQuery(us.getSetting("JournalRevertionLimit"),criteria);
    return jnrl;
  }

  @Override
  public List<ColumnDef> defaultFields(DatabaseConnection connection, UserSession us, String oldaction) {
    // The order of entries is the default column order, and the customer and location labels
    // follow the session's wording settings.
    List<ColumnDef> def = new ArrayList<>();
    def.add(new ColumnDef("ID", "ID", "N"));
    def.add(new ColumnDef("Date", "Value Date", "D"));
    def.add(new ColumnDef("DateTime", "Date Wriiten", "D"));
    def.add(new ColumnDef("DateTime_", "Time", "DT"));
    def.add(new ColumnDef("CustomerID", us.getCustomerWord() + " ID", "N"));    
    def.add(new ColumnDef("CustomerName", us.getCustomerWord() + " Name", "T"));    
    def.add(new ColumnDef("Currency", "Currency", "T"));
    def.add(new ColumnDef("Amount", "Amount", "NS"));
    def.add(new ColumnDef("Type", "Type", "N"));
    def.add(new ColumnDef("Remarks", "Remarks", "T"));
    def.add(new ColumnDef("LocationID", us.getLocationLabel() + " ID", "N"));
    def.add(new ColumnDef("Issuedby", "Issued By", "N"));
    return def;

  }

  @Override
  public String getServletInfo() {
    return "Servlet/Page Sales_JournalView_Query";
  }

}
