/*
 * Lists requisitions as a configurable query page built on CustomQueryPage. dispatchAction checks
 * module access and then hands over to the base class, which draws on buildCoreSql for the rows
 * and defaultFields for the columns. The listing narrows by location and by writer unless the
 * caller's access allows more.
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
 * Query page listing requisitions
 * @moduleId 56,57,58,64
 */
@WebServlet(name = "Fin_RequisitionView_Query",
        urlPatterns = {"/Fin_RequisitionView_Query",
                     "/Fin_RequisitionView_Query.jsp",
                     "/Fin_RequisitionView_Query.php"
                     })
public class RequisitionViewQueryServlet extends CustomQueryPage {

  // Requires one of codes 56, 57, 58 or 64. It then forwards the page's own fixed module id, name
  // and label in place of the received output mode, process id and label.
  @lombok.SneakyThrows @Override
  public void dispatchAction(HttpServletRequest request,
			HttpServletResponse response, DatabaseConnection db, UserSession session,
			int outputMode, String processId, String processLabel,
			String entityId, String entityLabel) {
	      final int moduleId = 11;
	      final String pName="Fin_RequisitionView_Query",pLabel="View Requisitions";
	      checkModuleAccess(request, response, session, db, "56,57,58,64", true);		
  		 super.dispatchAction(request, response, db, session, moduleId, pName, pLabel, entityId, entityLabel);
  	}

@Override
public String buildCoreSql(HttpServletRequest request,
		HttpServletResponse response, DatabaseConnection db, UserSession session,
		String entityId) {
    // resolveLocationIdFor gives the allowed location ids for codes 64 and 57. A blank result adds
    // no location filter at all.
    String locationIdsAllowed =resolveLocationIdFor(request, response, session, db, "64,57");
    Map<String,String>fieldValues = new HashMap<String, String>();
    if(isNotBlank(locationIdsAllowed)){
		fieldValues.put("LocationID", locationIdsAllowed);}
		// Without access 244, only the caller's own requisitions are listed.
		if(!session.hasAccess("244")){fieldValues.put("UserID", session.getUid()+"");}
		fieldValues.put("orderby", "1");
 		// Amount is computed in SQL as Qty times UnitPrice (for example, 4 at 2.5 gives 10), and
 		// it is the column that the Amount field in defaultFields refers to.
 		return "SELECT (`Qty`*`UnitPrice`) as `Amount` , " +SqlBuilder.buildRequisitionQuery(fieldValues);
}

@Override
public List<ColumnDef> defaultFields(DatabaseConnection db, UserSession session,
		String entityId) {
	List<ColumnDef> va = new ArrayList<ColumnDef>();
	// Each column takes a key, a header label and one of these type codes.
	final String sf="N",tf= "T",df= "D",nsf ="NS", bf ="B",dt ="DT";
    va.add(new ColumnDef("ID", "ID", sf));
    va.add(new ColumnDef("DeadLine", "Dead Line", df));
    va.add(new ColumnDef("DateTime", "Date Written", df));
    va.add(new ColumnDef("DateTime_", "Time Written", dt));
    va.add(new ColumnDef("Status", "Status", bf));
    va.add(new ColumnDef("Priority", "Priority", sf));
    va.add(new ColumnDef("Qty", "Qty", nsf));
    va.add(new ColumnDef("Qty", "Qty", nsf));
    va.add(new ColumnDef("Currency", "Currency", tf));
    va.add(new ColumnDef("UnitPrice", "UnitPrice", sf));
    va.add(new ColumnDef("Amount", "Amount", nsf));
    va.add(new ColumnDef("Description", "Description", tf));
    // The location and department headers use the session's labels, so their wording follows the
    // session.
    va.add(new ColumnDef("LocationID", session.getOfficeLocationLabel()+" ID", sf));
    va.add(new ColumnDef("UserID", "Wriiten By", sf));
    va.add(new ColumnDef("Requester", "Requester", tf));
    va.add(new ColumnDef("DeptID", session.getDeptLabel()+" ID", sf));
    va.add(new ColumnDef("Depts", session.getDeptLabel(), tf));
	return va;
}


  @Override
  public String getServletInfo() {return "Servlet/Page Fin_RequisitionView_Query";}
}
