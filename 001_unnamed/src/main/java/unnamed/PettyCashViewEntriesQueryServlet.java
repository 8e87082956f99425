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

@Override
public void dispatchAction(HttpServletRequest request,HttpServletResponse response,DbConnection db,UserSession session,int index,String ActionID,String page,String fromDate,String toDate) {

		int PageIndex=26;
		String ActionID1 ="Fin_PettyCashViewEntries_Query"; 
		String page1 ="View Petty Cash Entries";
		hasPermission(request,response,session,db,"501",true);
		super.dispatchAction(request, response, db, session, PageIndex, ActionID1, page1,fromDate,toDate);

}

@Override
public String buildCoreSql(HttpServletRequest request,HttpServletResponse response,DbConnection db,UserSession session, String CriteriaField){
    String locationID = resolveLocation(request, response, session,db);

	Map<String,String> filterfields = new HashMap<>(); // equivalent to associative array in php
if (hasValue(locationID) ){ 
filterfields.put("LocationID", locationID);
        }

	filterfields.put("orderby", "1");
return "SELECT " + SqlBuilder.buildWhere(session.getSetting("ExpenseEditLimit"), filterfields);
}

@Override
	public List<FieldValue> defaultFields (DbConnection db, UserSession session,String CriteriaField){

	List<FieldValue> fields = new ArrayList<FieldValue>();
                
               fields.add( new  FieldValue  ( "ID","ID","N")   );
	fields.add( new  FieldValue  ( "Date","Value Date","D")   );
	fields.add( new  FieldValue  ( "DateTime","Date Written","D")   );
	fields.add( new  FieldValue  ( "DateTime_","Time Written","DT")   );
	fields.add( new  FieldValue  ( "UserID","UserID","N")   );
	fields.add( new  FieldValue  ( "Currency","Currency","N")   );
	fields.add( new  FieldValue  ( "Amount","Amount","NS")   );

                fields.add( new  FieldValue  ( "Type","Type","N")   );
                fields.add( new  FieldValue  ( "SubCategory","SubCategory","T")   );
	fields.add( new  FieldValue  ( "Purpose","Purpose","T")   );

	fields.add( new  FieldValue  ( "LocationID",session.getLocationLabel() + " ID","N")   );
                
	return fields;
	
}

    @Override
    public String getServletInfo() {
        return "Servlet/Page Fin_PettyCashViewEntries_Query";
    }
}
