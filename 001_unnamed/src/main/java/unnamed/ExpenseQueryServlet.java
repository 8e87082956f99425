/*
 * Defines the paged expense list by supplying the three hooks that CustomQueryPage overrides
 * require. dispatchAction checks permission "11" and passes fixed page settings up to the
 * superclass. buildCoreSql returns the expense SELECT, and defaultFields returns the column
 * definitions; when each is called is decided in CustomQueryPage.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Fin_ExpenseView_Query",
	urlPatterns =
	{
		"/Fin_ExpenseView_Query",
		"/Fin_ExpenseView_Query.jsp",
		"/Fin_ExpenseView_Query.php"
	})

public class ExpenseQueryServlet extends CustomQueryPage
{

	@Override
	public void dispatchAction(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session, int DS, String modulepath, String title, String prefix, String rawdat)
		throws Exception
	{
		// The DS, modulepath and title arguments are replaced by this page's fixed values before
		// delegating.
		DS = 10;
		String page = "Fin_ExpenseView_Query";
		String name = "View Expenses";
		
		checkPermission(request, response, session, db, "11", true);
		super.dispatchAction(request, response, db, session, DS, page, name, prefix, rawdat);
		return;

	}//end dispatchAction()

	@Override
	public String buildCoreSql(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session, String rawdat)
	{
		// An empty location from resolveLocationId leaves the list unrestricted by location.
		String LocationID = resolveLocationId(request, response, session, db);
		Map<String, String> condmap = new HashMap<String, String>();
		if (notEmpty(LocationID))
			condmap.put("LocationID", LocationID);

		// This is the same user restriction as on the detail page: without right "244", only the
		// current user's expenses are listed.
		if (!session.hasRight("244"))
			condmap.put("UserID", session.userId() + "");
		// Ordering is requested through the condition map key "orderby" rather than by appending
		// SQL here.
		condmap.put("orderby", "1");
		return "SELECT " + SqlBuilder.expensesQuery(session.getSetting("ExpenseEditLimit"), condmap);
	}// end buildCoreSql()

	@Override
	public List<ColumnDef> defaultFields(DatabaseConnection db, UserSession session, String rawdat)
	{

		List<ColumnDef> fields = new ArrayList<ColumnDef>();

		// Each ColumnDef pairs a result column name with its heading and a type code.
		fields.add(new ColumnDef("ID", "ID", "N"));
		fields.add(new ColumnDef("DateTime", "Value Date", "D"));
		fields.add(new ColumnDef("DateTimeRegistered", "Date Written", "D"));
		fields.add(new ColumnDef("DateTimeRegistered_", "Time Written", "DT"));
		fields.add(new ColumnDef("Currency", "Currency", "T"));
		fields.add(new ColumnDef("Amount", "Amount", "NS"));
		fields.add(new ColumnDef("FundFrom", "Source", "N"));
		fields.add(new ColumnDef("Beneficiary", "Beneficiary", "T"));
		fields.add(new ColumnDef("Purpose", "Purpose", "T"));

		fields.add(new ColumnDef("CategoryID", "CategoryID", "N"));
		fields.add(new ColumnDef("Category", "Category", "T"));

		fields.add(new ColumnDef("SubCategoryID", "SubCategoryID", "N"));
		fields.add(new ColumnDef("SubCategory", "SubCategory", "T"));

		fields.add(new ColumnDef("Approved", "Approved", "B"));
		fields.add(new ColumnDef("ApprovedBy", "Approved By", "N"));
		fields.add(new ColumnDef("DateApproved", "Date Approved", "DT"));
		fields.add(new ColumnDef("Comment", "Comment", "T"));
		// The heading follows the session's location label; a label of "Branch" gives "Branch ID".
		fields.add(new ColumnDef("LocationID", session.locationLabel() + " ID", "N"));
		fields.add(new ColumnDef("UserID", "Wriiten By", "N"));

		return fields;

	}//end defaultFields()

	// Returns a short description of the servlet.
	@Override
	public String getServletInfo()
	{
		return "Servlet/Page Fin_ExpenseView_Query";
	}
}
