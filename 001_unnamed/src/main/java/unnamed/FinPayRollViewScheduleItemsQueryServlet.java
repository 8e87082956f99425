/*
 * Provides the configurable query view of payroll scheduled items on top of CustomQueryPage.
 * dispatchAction fixes the page number, identity and description, checks access, and then hands
 * control to the inherited dispatchAction. buildCoreSql and defaultFields supply the SQL text and
 * the column list that the inherited page works from, and the SQL here is filtered by location
 * alone.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_PayRollViewScheduleItems_Query", urlPatterns = {
    "/Fin_PayRollViewScheduleItems_Query",
    "/Fin_PayRollViewScheduleItems_Query.jsp",
    "/Fin_PayRollViewScheduleItems_Query.php"
})
public class FinPayRollViewScheduleItemsQueryServlet extends CustomQueryPage
{

    @lombok.SneakyThrows @Override
    public void dispatchAction(HttpServletRequest request, HttpServletResponse response, DatabaseConnection JDAC, UserSession session, int DS, String modulepath, String title, String prefix, String rawdat)
    {
        
        int pageID =27;
        String pageIdentity = "Fin_PayRollViewScheduleItems_Query";
        String pageDescription = "View Payroll Scheduled Items";

        // The access check runs before the call to super, so the inherited page processing comes
        // after it; the scheduled-items servlet checks the same code.
        checkAccess(request, response, session, JDAC, "506", true);
            
        // The local page values replace the DS, modulepath and title arguments received, which are
        // not passed on.
        super.dispatchAction(request, response, JDAC, session, pageID, pageIdentity, pageDescription, prefix, rawdat);
    }
    @Override
    public String buildCoreSql(HttpServletRequest request, HttpServletResponse response, DatabaseConnection JDAC, UserSession session, String rawdat) {
        // Location is the only filter; when it is empty the map stays empty and SqlBuilder
        // receives an empty map.
        String locationId = resolveLocation(request, response, session, JDAC);
        
        // use to build query string
        Map<String, String> mapParameters=new HashMap<String, String>();
        
        //set parameters to be parsed 
        if(isNotEmpty(locationId)){mapParameters.put("LocationID",locationId);}

        // SqlBuilder returns the text that follows SELECT, so the keyword is prepended here; no
        // select columns or limit are added, unlike in the scheduled-items servlet.
        return  "SELECT " + SqlBuilder.buildPayrollScheduledItemsQuery(mapParameters);
    }
    @Override
    public List<ColumnDef> defaultFields(DatabaseConnection JDAC, UserSession session, String rawdat) {
        List<ColumnDef> li = new ArrayList<>();
        //<editor-fold defaultstate="collapsed" desc="DECLARE HERE">
        
        li.add(new ColumnDef("ID", "ID", "N"));
        li.add(new ColumnDef("Status", "Proccessed", "B"));
        li.add(new ColumnDef("Date", "Value Date", "D"));
        // DateTime and DateTime_ hold the written date and time separately, as in the
        // scheduled-items servlet, which joins them with a space.
        li.add(new ColumnDef("DateTime", "Date Written", "D"));
        li.add(new ColumnDef("DateTime_", "Time Written", "DT"));
        li.add(new ColumnDef("Qty", "Qty", "N"));
        li.add(new ColumnDef("Amount", "Amount", "N"));
        li.add(new ColumnDef("ItemID", "ItemID", "N"));
        li.add(new ColumnDef("Name", "Name", "T"));
        li.add(new ColumnDef("Percent", "Percent", "N"));
        li.add(new ColumnDef("Remark", "Remark", "T"));
        li.add(new ColumnDef("StaffID", "StaffID", "N"));
        li.add(new ColumnDef("FullName", "FullName", "T"));
        li.add(new ColumnDef("PFA", "PFA", "T"));
        li.add(new ColumnDef("PSA", "PSA", "T"));
        li.add(new ColumnDef("UserID", "UserID", "N"));
        
        //</editor-fold>
        return li;
    }

    @Override
    public String getServletInfo()
    {
        return "Servlet/Page Fin_PayRollViewScheduleItems_Query";
    }
}
