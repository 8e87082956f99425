/*
 * Serves a report of bank-to-bank fund transfers by overriding the hooks of CustomQueryPage.
 * dispatchAction pins the report identity, checks access and then hands control to the base page.
 * buildCoreSql turns the session's location and privileges into a filter map for
 * SqlBuilder.bankTransferQuery. defaultFields describes the columns the base page displays.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_BankTransferView_Query", urlPatterns = {"/Fin_BankTransferView_Query", "/Fin_BankTransferView_Query.jsp", "/Fin_BankTransferView_Query.php"})
public class BankTransferViewServlet2 extends CustomQueryPage {

    @lombok.SneakyThrows @Override
    public void dispatchAction(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbCon, UserSession userSession, int reportId, String reportTitle, String reportSubTitle, String granularity, String dateRange) {
        // The report id, title and subtitle passed in are overwritten, so callers cannot change
        // them; only these fixed values reach super.dispatchAction.
        reportId = 21;
        reportTitle = "Fin_BankTransferView_Query";
        reportSubTitle = "View Bank To Bank Fund Transfers";

        // The access check for area "119" runs before any query work is delegated to the base
        // page.
        checkAccess(request, response, userSession, dbCon, "119", true);

        super.dispatchAction(request, response, dbCon, userSession, reportId,
                reportTitle, reportSubTitle, granularity, dateRange);
    }

    @Override
    public String buildCoreSql(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbCon, UserSession userSession, String wFilter) {
        String lClause = resolveLocation(request, response, userSession, dbCon);
        String sql = "";
        
        Map tMap = new HashMap();
        
        // A location filter is added only when resolveLocation returns a non-empty value;
        // otherwise the map carries no LocationID and transfers are not narrowed by location.
        if (isNotEmpty(lClause)) {
            tMap.put("LocationID",lClause);  
        }
       
        // Without privilege "244" the list is limited to the session user's own transfers; user id
        // 7, for example, is put in the map as the string "7".
        if (!userSession.hasPrivilege("244")) {
           
            tMap.put("UserID",(userSession.getUserId() + ""));
           
        }
        tMap.put("orderby","1");
       // The builder's text is appended after "SELECT ", so it has to begin with the column list;
       // the BankTransRevertionLimit setting is passed through unchanged.
       sql = "SELECT "+SqlBuilder.bankTransferQuery(userSession.getSetting("BankTransRevertionLimit"),tMap);
        return sql;
    }

    @Override
    public List<ColumnDef> defaultFields(DatabaseConnection dbCon, UserSession userSession, String parm) {
        List<ColumnDef> headings = new ArrayList<>();
        // The third ColumnDef argument is a short type code ("N", "D", "DT", "NS", "T") that is
        // passed through unchanged.
        headings.add(new ColumnDef("ID", "ID", "N"));
        headings.add(new ColumnDef("DateTime", "Date", "D"));
        headings.add(new ColumnDef("DateTime_", "Time", "DT"));
        headings.add(new ColumnDef("DateTransfered", "Date Transfered", "D"));
        headings.add(new ColumnDef("Currency", "Currency", "N"));
        headings.add(new ColumnDef("Amount", "Amount", "NS"));
        headings.add(new ColumnDef("RefNo", "Ref No", "T"));
        headings.add(new ColumnDef("Notes", "Notes", "T"));
        headings.add(new ColumnDef("Type", "Type In/Out", "N"));
        headings.add(new ColumnDef("INOUTID", "IN/OUT ID", "N"));
        headings.add(new ColumnDef("BankAccID", "Bank Account ID", "N"));
        headings.add(new ColumnDef("BankName", "Bank Name", "T"));
        headings.add(new ColumnDef("AccName", "Account Name", "T"));
        headings.add(new ColumnDef("AccNumber", "Account Number", "T"));
        headings.add(new ColumnDef("AccType", "Account Type", "T"));
        // The heading follows the session's location label, so a label of "Branch" gives "Branch
        // ID".
        headings.add(new ColumnDef("LocationID", userSession.getLocationLabel() + " ID", "N"));
        headings.add(new ColumnDef("UserID", "Wriiten By", "N"));

        return headings;
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_BankTransferView_Query";
    }

}
