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
	public void dispatchAction(HttpServletRequest request, HttpServletResponse response, DbConnection db, UserSession session, int FixColumnNo, String x0, String y0, String maxrec, String exportLimit)
		throws ServletException, IOException
	{
		FixColumnNo = 10;
		String page = "Fin_ExpenseView_Query";
		String name = "View Expenses";
		
		checkPermission(request, response, session, db, "11", true);
		super.dispatchAction(request, response, db, session, FixColumnNo, page, name, maxrec, exportLimit);
		return;

	}//end dispatchAction()

	@Override
	public String buildCoreSql(HttpServletRequest request, HttpServletResponse response, DbConnection db, UserSession session, String prefix)
		throws ServletException, IOException
	{
		String LocationID = selectedLocationId(request, response, session, db);
		Map<String, String> condmap = new HashMap<String, String>();
		if (notEmpty(LocationID))
			condmap.put("LocationID", LocationID);

		if (!session.hasRight("244"))
			condmap.put("UserID", session.userId() + "");
		condmap.put("orderby", "1");
		return "SELECT " + SqlBuilder.build(session.namedQuery("ExpenseEditLimit"), condmap);
	}// end buildCoreSql()

	@Override
	public List<FieldValue> defaultFields(DbConnection db, UserSession session, String prefix)
		throws ServletException, IOException
	{

		List<FieldValue> fields = new ArrayList<FieldValue>();

		fields.add(new FieldValue("ID", "ID", "N"));
		fields.add(new FieldValue("DateTime", "Value Date", "D"));
		fields.add(new FieldValue("DateTimeRegistered", "Date Written", "D"));
		fields.add(new FieldValue("DateTimeRegistered_", "Time Written", "DT"));
		fields.add(new FieldValue("Currency", "Currency", "T"));
		fields.add(new FieldValue("Amount", "Amount", "NS"));
		fields.add(new FieldValue("FundFrom", "Source", "N"));
		fields.add(new FieldValue("Beneficiary", "Beneficiary", "T"));
		fields.add(new FieldValue("Purpose", "Purpose", "T"));

		fields.add(new FieldValue("CategoryID", "CategoryID", "N"));
		fields.add(new FieldValue("Category", "Category", "T"));

		fields.add(new FieldValue("SubCategoryID", "SubCategoryID", "N"));
		fields.add(new FieldValue("SubCategory", "SubCategory", "T"));

		fields.add(new FieldValue("Approved", "Approved", "B"));
		fields.add(new FieldValue("ApprovedBy", "Approved By", "N"));
		fields.add(new FieldValue("DateApproved", "Date Approved", "DT"));
		fields.add(new FieldValue("Comment", "Comment", "T"));
		fields.add(new FieldValue("LocationID", session.locationLabel() + " ID", "N"));
		fields.add(new FieldValue("UserID", "Wriiten By", "N"));

		return fields;

	}//end defaultFields()

	// Returns a short description of the servlet.
	@Override
	public String getServletInfo()
	{
		return "Servlet/Page Fin_ExpenseView_Query";
	}
}
