/*
 * Configures the shared import handler for the class table. dispatchAction fills in the table
 * label and target table, checks access to module 207, then hands control to the parent dispatch.
 * The three column methods describe one column, Name, with label Name and type Text.
 */
package unnamed;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet/Page Implementation class ClassCreateImportServlet
 */
@WebServlet(name = "Prod_ClaCreate_Import", urlPatterns = { "/Prod_ClaCreate_Import", "/Prod_ClaCreate_Import.jsp", "/Prod_ClaCreate_Import.php" })

public class ClassCreateImportServlet extends DataImportServlet {
	@Override
	public void dispatchAction(HttpServletRequest request, HttpServletResponse response, DatabaseConnection c, UserSession s) {

		// Both inherited fields are assigned before super.dispatchAction, so they are already in
		// place when the parent handler runs.
		tableLabel = s.getClassLabel();
		mainTable = "`class`";
		this.checkModuleAccess(request, response, s, c, "207", true);
		super.dispatchAction(request, response, c, s);
	}

	@Override
	public String[] getColumnNames(DatabaseConnection c, UserSession s) {
		// Holds the single column key; the cast turns the list's toArray result into the String[]
		// this method returns.
		AddItemList items = new AddItemList<>();
		items.addItem("Name", "Name");
		return (String[]) items.toArray(new String[0]);
	}

	@Override
	public ColumnMap getColumnLabels(DatabaseConnection c, UserSession s) {
		ColumnMap items = new ColumnMap();
		items.put("Name", "Name");
		return items;
	}

	@Override
	public ColumnMap getColumnTypes(DatabaseConnection c, UserSession s) {
		ColumnMap items = new ColumnMap();
		items.put("Name", "Text");
		return items;
	}
}
