/*
 * Sets up the shared query page for supplier journals. dispatchAction replaces the module id, path
 * and title, checks permission "110", and then hands control to the CustomQueryPage flow. That
 * flow calls buildCoreSql for the SQL, built by SqlBuilder from the JournalRevertionLimit setting
 * and an optional location filter. It calls defaultFields for the column list, whose labels use
 * the session's supplier and location names.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

@WebServlet(name = "Supp_JournalView_Query", urlPatterns = {"/Supp_JournalView_Query", "/Supp_JournalView_Query.jsp", "/Supp_JournalView_Query.php"})
public class SupplierJournalQueryServlet extends CustomQueryPage{

    @Override
    @SneakyThrows
     public void dispatchAction(HttpServletRequest request, HttpServletResponse response,DatabaseConnection cn,UserSession session ,int moduleId, String  modulePath, String title,String scriptName,String rawData){    
// The caller's moduleId, modulePath and title are overwritten, so this page always runs as module
// 25 with its own path and title.
moduleId=25;
modulePath ="Supp_JournalView_Query";
title = "View "+session.getSupplierLabel()+" Journals";
// The permission check runs before delegation, so the shared page logic starts only after "110" is
// checked.
checkPermission(request, response, session, cn, "110", true);
super.dispatchAction(request, response, cn, session, moduleId, modulePath, title, scriptName, rawData);
}
  
  @Override
   public String buildCoreSql(HttpServletRequest request, HttpServletResponse response,DatabaseConnection cn,UserSession session,String rawData ){
      
String locationID=resolveLocationId(request, response, session, cn);
Map<String,String>item=new HashMap<>();    
// LocationID is added only when a location resolves, while orderby "1" is always set.
if(isFilled(locationID)){item.put("LocationID", locationID);}    
item.put("orderby", "1");
// The builder returns everything after SELECT, and the JournalRevertionLimit setting is passed to
// it as given.
return "SELECT "+SqlBuilder.buildSupplierJournalQuery(session.getSetting("JournalRevertionLimit"), item);

}
  
  @Override
   public List<ColumnDef> defaultFields(DatabaseConnection cn,UserSession session,String rawData ){
                List<ColumnDef>df=new ArrayList<>();       
        // The third argument of each ColumnDef is its type code, and the column names must match
        // those produced by the journal query.
        df.add(new ColumnDef("ID", "ID","N"));
        df.add(new ColumnDef("Date", "Value Date","D"));
        df.add(new ColumnDef("DateTime", "Date Wriiten","D"));
        df.add(new ColumnDef("DateTime_", "Time Wriiten","DT"));
        df.add(new ColumnDef("SupplierID", session.getSupplierLabel()+" ID","N"));
        df.add(new ColumnDef("SupplierName", session.getSupplierLabel()+" Name","T"));
        df.add(new ColumnDef("Currency", "Currency","T"));
        df.add(new ColumnDef("Amount", "Amount","NS"));
        df.add(new ColumnDef("Type", "Type","N"));
        df.add(new ColumnDef("Remarks", "Remarks","T"));
        df.add(new ColumnDef("LocationID", session.getLocationLabel()+" ID","N"));
        df.add(new ColumnDef("Issuedby", "Issued By","N"));                 
        return df;   
}
    
    @Override
    public String getServletInfo() {
        return "Servlet/Page Supp_JournalView_Query";
    }
}
