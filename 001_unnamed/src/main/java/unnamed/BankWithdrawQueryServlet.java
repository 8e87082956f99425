/*
 * Serves the bank-withdrawal query page by supplying overrides for the CustomQueryPage parent.
 * dispatchAction checks privilege "37" and then passes control to the parent with fixed module,
 * script and page values. buildCoreSql builds the SQL body from location and user criteria.
 * defaultFields describes the columns that the page offers.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Custom Query Page Servlet
 *
 */
@WebServlet(name = "Fin_BankWithdrawView_Query",
        urlPatterns =
        {
            "/Fin_BankWithdrawView_Query",
            "/Fin_BankWithdrawView_Query.jsp",
            "/Fin_BankWithdrawView_Query.php"
        })
public class BankWithdrawQueryServlet extends CustomQueryPage {

    @lombok.SneakyThrows @Override
    public void dispatchAction(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session, int moduleId, String scriptName, String pageName, String tblname, String user) {

        // These fixed values are what reach the parent, in place of the incoming moduleId,
        // scriptName and pageName arguments.
        int ModuleId = 22;
        String ScriptName = "Fin_BankWithdrawView_Query";
        String PageName = "View Bank Withdrawals";
        // The access check runs before the parent dispatch.
        checkAccess(request, response, session, db, "37", true);
        super.dispatchAction(request, response, db, session, ModuleId, ScriptName, PageName, tblname, user);
    }

    @Override
    public String buildCoreSql(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session, String user) {
        String LocationID = resolveLocation(request, response, session, db);
        // The keys in this map are read by SqlBuilder.buildBankWithdrawsQuery. Only non-empty
        // values are added, so an empty location adds no location filter.
        Map QueryCriteria = new HashMap();
        if (isNotEmpty(LocationID)) {
            QueryCriteria.put("LocationID", LocationID);
        }
        // Without privilege "244", the session's own user id is added as a criterion.
        if (!session.hasPrivilege("244")) {
            QueryCriteria.put("UserID", session.getUserId() + "");
        }
        QueryCriteria.put("orderby", "1");
        // The builder's text goes straight after SELECT, so it supplies the column list and the
        // rest of the statement. The revert-limit setting is passed to it unchanged.
        String queryString = "SELECT " + SqlBuilder.buildBankWithdrawsQuery(session.getSetting("BankTransRevertionLimit"), QueryCriteria);
        return queryString;
    }

    @Override
    public List<ColumnDef> defaultFields(DatabaseConnection db, UserSession session, String user) {
         // Each entry pairs a result column name with a display label and a type code.
         List<ColumnDef> fields = new ArrayList<>();
        fields.add(new ColumnDef("ID", "ID", "N"));

         
         fields.add(new ColumnDef("DateTime", "Date", "D"));
         fields.add(new ColumnDef("DateTime_", "Time", "DT"));
         fields.add(new ColumnDef("DateWithDrawn", "Date WithDrawn", "D"));
         fields.add(new ColumnDef("Currency", "Currency", "N"));
         fields.add(new ColumnDef("Amount", "Amount", "NS"));
         fields.add(new ColumnDef("RefNo", "Ref No", "T"));
         fields.add(new ColumnDef("Notes", "Notes", "T"));
         fields.add(new ColumnDef("Beneficiary", "Beneficiary", "T"));
         fields.add(new ColumnDef("BankAccID", "Bank Account ID", "N"));
         fields.add(new ColumnDef("BankName", "Bank Name", "T"));
         fields.add(new ColumnDef("AccName", "Account Name", "T"));
         fields.add(new ColumnDef("AccNumber", "Account Number", "T"));
         fields.add(new ColumnDef("AccType", "Account Type", "T"));
         // This label is built from the session's location label rather than a fixed word.
         fields.add(new ColumnDef("LocationID", session.getLocationLabel()+ " ID", "N"));
         fields.add(new ColumnDef("UserID", "Wriiten By", "N"));
         
         return fields;
    }
    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_BankWithdrawView_Query";
    }
}
