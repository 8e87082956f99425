/*
 * Configures the generic DataImportServlet for the `depts` table. dispatchAction sets the
 * session's department label and the target table, checks access to module "27", and then hands
 * control to the parent. The three overrides describe the importable columns, Name and Functions,
 * as a name list, a label map and a type map, with both columns typed Text.
 */
package unnamed;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet/Page Admin_DeptCreate_Import Imports data into the `depts` table
 */
@WebServlet(name = "Admin_DeptCreate_Import" , urlPatterns = { "/Admin_DeptCreate_Import","/Admin_DeptCreate_Import.jsp","/Admin_DeptCreate_Import.php" } )
public class DeptImportServlet extends DataImportServlet {

    @Override
    public void dispatchAction(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db,
            UserSession session) {
        // These fields are set before super.dispatchAction runs, so the parent sees the department
        // label and table.
        this.tableLabel = session.getDeptLabel();
        this.mainTable = "`depts`";
        this.checkModuleAccess(request, response, session, db, "27", true);
        super.dispatchAction(request, response, db, session);
    }

    @Override
    public String[] getColumnNames(DatabaseConnection db, UserSession session) {
        AddItemList list = new AddItemList<>();
        list.addItem("Name", "Name");
        list.addItem("Functions", "Functions");
        return (String[]) list.toArray(new String[0]);
    }

    // Labels and types are keyed by the same column names as getColumnNames. All three methods
    // need to change together when a column is added.
    @Override
    public ColumnMap getColumnLabels(DatabaseConnection db, UserSession session) {
        ColumnMap map = new ColumnMap();
        map.put("Name", "Name");
        map.put("Functions", "Functions");
        return map;
    }

    @Override
    public ColumnMap getColumnTypes(DatabaseConnection db, UserSession session) {
        ColumnMap map = new ColumnMap();
        map.put("Name", "Text");
        map.put("Functions", "Text");
        return map;
    }
}
