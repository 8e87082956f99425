/*
 * Backs a configurable query page over bank lodgments. dispatchAction fixes the page code, script
 * name and title, runs a permission check with access code "9", and then hands control to the
 * parent's dispatchAction. buildCoreSql collects a location filter, a per-user restriction and an
 * ordering key into a condition map, and passes that map with the session's
 * BankTransRevertionLimit setting to SqlBuilder. defaultFields describes the columns that the
 * query can return.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_BankedCashView_Query", urlPatterns = {"/Fin_BankedCashView_Query",
    "/Fin_BankedCashView_Query.jsp",
    "/Fin_BankedCashView_Query.php"})
public class BankedCashViewQueryServlet extends CustomQueryPage {

    @lombok.SneakyThrows @Override
    public void dispatchAction(HttpServletRequest request, HttpServletResponse response,
            DatabaseConnection conn, UserSession session, int pageCode, String scriptName,
            String pageTitle, String action, String queryId) {
        // The pageCode, scriptName and pageTitle arguments are overwritten, so the parent always
        // receives this page's own values whatever the caller passed in.
        pageCode = 23;
        scriptName = "Fin_BankedCashView_Query";
        pageTitle = "View Bank Lodgments";
        String accessCode = "9";
        // The access check with code "9" runs before super.dispatchAction, so it comes ahead of
        // any work the parent does for this page.
        checkPermission(request, response, session, conn, accessCode, true);
        super.dispatchAction(request, response, conn, session, pageCode, scriptName, pageTitle,
                action, queryId);
    }

    @Override
    public String buildCoreSql(HttpServletRequest request, HttpServletResponse response,
            DatabaseConnection conn, UserSession session, String action) {
        // When the resolved location has no value, no LocationID condition is added and lodgments
        // from every location stay eligible.
        String locationId = resolveLocationId(request, response, session, conn);

        Map cond = new HashMap();
        if (hasValue(locationId)) {
            cond.put("LocationID", locationId);
        }
        boolean hasAccess = session.hasAccess("244");
        // without access right 244 only the user's own lodgments are listed
        if (!hasAccess) {
            // The numeric user id is concatenated with "" so the map holds it as a String, like
            // the other condition values.
            cond.put("UserID", session.getUid() + "");
        }

        // "orderby" is a control entry in the same map as the column filters; SqlBuilder receives
        // it together with them.
        cond.put("orderby", "1");
        // Only the SELECT keyword is added here. BankedCashViewServlet also places a select prefix
        // from its query options between the keyword and the generated text.
        return "SELECT "
                + SqlBuilder.buildBankedCashQuery(session.getSetting("BankTransRevertionLimit"), cond);
    }

    @Override
    public List<ColumnDef> defaultFields(DatabaseConnection conn, UserSession session, String action) {
        // Each ColumnDef takes a field name, a display label and a type code. The codes used here
        // are N, D, DT, NS and T.
        List<ColumnDef> opts = new ArrayList<>();
        opts.add(new ColumnDef("ID", "ID", "N"));
        opts.add(new ColumnDef("DateTime", "Date", "D"));
        opts.add(new ColumnDef("DateTime_", "Time", "DT"));
        opts.add(new ColumnDef("DateDeposited", "Date Deposited", "D"));

        opts.add(new ColumnDef("Currency", "Currency", "N"));
        opts.add(new ColumnDef("Amount", "Amount", "NS"));
        opts.add(new ColumnDef("RefNo", "Ref No", "T"));
        opts.add(new ColumnDef("Notes", "Notes", "T"));
        opts.add(new ColumnDef("Depositor", "Depositor", "T"));
        opts.add(new ColumnDef("BankBranch", "BankBranch", "T"));
        opts.add(new ColumnDef("BankAccID", "Bank Account ID", "N"));
        opts.add(new ColumnDef("BankName", "Bank Name", "T"));
        opts.add(new ColumnDef("AccName", "Account Name", "T"));
        opts.add(new ColumnDef("AccNumber", "Account Number", "T"));
        opts.add(new ColumnDef("AccType", "Account Type", "T"));
        // These two labels are built from session-supplied wording, so the column headers follow
        // the session's naming for offices and users.
        opts.add(new ColumnDef("LocationID", session.getOfficeLocationLabel() + " ID", "N"));
        opts.add(new ColumnDef("UserID", session.getUserLabel() + "-ID", "N"));
        opts.add(new ColumnDef("RegBy", "Wriiten By", "N"));

        return opts;
    }

    /**
     * Returns a short description of the servlet.
     *
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_BankedCashView_Query";
    }

}
