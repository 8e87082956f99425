/*
 * Supplies the report variant of the petty-cash entries list to CustomQueryPage. dispatchAction
 * fixes the page index, action ID and title after a 501 permission check. buildCoreSql returns the
 * SQL body with an optional location filter, and defaultFields lists the columns with their labels
 * and type codes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_PettyCashViewEntries_Query", urlPatterns = {"/Fin_PettyCashViewEntries_Query","/Fin_PettyCashViewEntries_Query.jsp","/Fin_PettyCashViewEntries_Query.php"})
public class PettyCashViewEntriesQueryServlet extends CustomQueryPage
{

@lombok.SneakyThrows @Override
public void dispatchAction(HttpServletRequest request,HttpServletResponse response,DatabaseConnection db,UserSession session,int index,String ActionID,String page,String fromDate,String toDate) {

		// The index, ActionID and page arguments are replaced by these fixed values before
		// delegating; only fromDate and toDate pass through unchanged.
		int PageIndex=26;
		String ActionID1 ="Fin_PettyCashViewEntries_Query"; 
		String page1 ="View Petty Cash Entries";
		hasPermission(request,response,session,db,"501",true);
		super.dispatchAction(request, response, db, session, PageIndex, ActionID1, page1,fromDate,toDate);

}

@Override
public String buildCoreSql(HttpServletRequest request,HttpServletResponse response,DatabaseConnection db,UserSession session, String CriteriaField){
    String locationID = resolveLocation(request, response, session,db);

	Map<String,String> filterfields = new HashMap<>(); // equivalent to associative array in php
// LocationID reaches the builder only when resolveLocation returns a value; orderby is set in
// every case.
if (hasValue(locationID) ){ 
filterfields.put("LocationID", locationID);
        }

	filterfields.put("orderby", "1");
// The builder receives the ExpenseEditLimit setting with the filters, the same inputs the entries
// page uses for its own query.
return "SELECT " + SqlBuilder.buildPettyCashItemQuery(session.getSetting("ExpenseEditLimit"), filterfields);
}

@Override
	public List<ColumnDef> defaultFields (DatabaseConnection db, UserSession session,String CriteriaField){

	List<ColumnDef> fields = new ArrayList<ColumnDef>();
                
               fields.add( new  ColumnDef  ( "ID","ID","N")   );
	fields.add( new  ColumnDef  ( "Date","Value Date","D")   );
	fields.add( new  ColumnDef  ( "DateTime","Date Written","D")   );
	fields.add( new  ColumnDef  ( "DateTime_","Time Written","DT")   );
	fields.add( new  ColumnDef  ( "UserID","UserID","N")   );
	fields.add( new  ColumnDef  ( "Currency","Currency","N")   );
	fields.add( new  ColumnDef  ( "Amount","Amount","NS")   );

                fields.add( new  ColumnDef  ( "Type","Type","N")   );
                fields.add( new  ColumnDef  ( "SubCategory","SubCategory","T")   );
	fields.add( new  ColumnDef  ( "Purpose","Purpose","T")   );

	// Only the LocationID column takes its label from the session, so it follows the configured
	// location term.
	fields.add( new  ColumnDef  ( "LocationID",session.getLocationLabel() + " ID","N")   );
                
	return fields;
	
}

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_PettyCashViewEntries_Query";
    }
}
