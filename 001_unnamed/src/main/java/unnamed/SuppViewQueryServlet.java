/*
 * Lists suppliers through the inherited CustomQueryPage flow. dispatchAction checks module access
 * and then delegates with this page's own parameters. buildCoreSql supplies the base SELECT over
 * suppliers, narrowed by location when suppliers are attached to locations. defaultFields supplies
 * the column definitions, adding the financial columns only for users with access 246.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

@WebServlet(name = "Supp_View_Query", urlPatterns = {"/Supp_View_Query", "/Supp_View_Query.jsp", "/Supp_View_Query.php"})
public class SuppViewQueryServlet extends CustomQueryPage {

  @Override
  @SneakyThrows
  public void dispatchAction(HttpServletRequest request, HttpServletResponse response,
                             DatabaseConnection connection, UserSession session,
                             int moduleId, String modulePath, String title,
                             String scriptName, String rawData) {
    // These values replace the moduleId, modulePath and title that were passed in before the call
    // is delegated to the base class.
    int responseParam = 24;
    String fileName = "Supp_View_Query";
    String fileLabel = "View " + session.getSupplierLabel();
    // Access is checked before the base dispatch, so the query is never built without it.
    checkModuleAccess(request, response, session, connection, "108", true);
    super.dispatchAction(request, response, connection, session, responseParam, fileName, fileLabel, scriptName, rawData);

  }

  @Override
  public String buildCoreSql(HttpServletRequest request, HttpServletResponse response,
                             DatabaseConnection connection, UserSession session,
                             String rawData) {
    String locAccessCondition = "";
    // The location filter applies only when the SupplierAttachedToLocation setting equals 1.
    if (session.getSettingInt("SupplierAttachedToLocation") == 1) {
      locAccessCondition = resolveLocation(request, response, session, connection);
    }
    // "where 1" lets each optional condition be appended as an " and ..." clause.
    String maincoresql = "SELECT * FROM `suppliers` where 1";
    if (isNotBlank(locAccessCondition)) {
      // resolveLocation's result is appended as is, and only when it is not blank.
      maincoresql += " and `LocationID`=" + locAccessCondition;
    }
    return maincoresql;
  }

  @Override
  public List<ColumnDef> defaultFields(DatabaseConnection connection, UserSession session,
                                       String  rawData) {
    List<ColumnDef> fields = new ArrayList<>();

//the first 3 values are: From DB FieldName, Displayed Field Name, Field Type
    fields.add(new ColumnDef("ID", "ID", "N"));
    fields.add(new ColumnDef("LocationID", session.getOfficeLocationLabel() +
        " ID", "N"));
    fields.add(new ColumnDef("DateReg", "Date/Time", "DT"));
    fields.add(new ColumnDef("Status", "Status", "B"));
    fields.add(new ColumnDef("ContactName", "Contact Name", "T"));
    fields.add(new ColumnDef("CompanyName", "Company Name", "T"));
    fields.add(new ColumnDef("MobileNumber", "Mobile Number", "T"));
    fields.add(new ColumnDef("Email", "Email", "T"));
    // The balance, credit limit and last transaction date columns are shown only to sessions
    // holding access 246.
    if (session.hasAccess("246")) {
      fields.add(new ColumnDef("LastTransDate", "Last Transaction Date", "D"));
      fields.add(new ColumnDef("CurrentBal", "Current Balance", "N"));
      fields.add(new ColumnDef("CreditLimit", "Credit Limit", "N"));
    }

    return fields;
  }

  /**
   * Returns a short description of the servlet.
   */
  @Override
  public String getServletInfo() {
    return "Servlet/Page Supp_View_Query";
  }

}
