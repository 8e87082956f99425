/*
 * Points the generic DataImportServlet at the `level` table. dispatchAction fixes the label
 * "Level" and the target table, checks access to module "29", and then defers to the parent. The
 * overrides list only Description and Grade as importable columns, each labelled by its own name
 * and typed Text. Salaries and payroll lists are not among them.
 */
package unnamed;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet/Page Admin_LevelCreate_Import Imports data into the `level` table
 */
@WebServlet(name = "Admin_LevelCreate_Import" , urlPatterns = { "/Admin_LevelCreate_Import","/Admin_LevelCreate_Import.jsp","/Admin_LevelCreate_Import.php" } )
public class LevelImportServlet extends DataImportServlet {

    @Override
    public void dispatchAction(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db,
            UserSession session) {
        // The label and table are set before super.dispatchAction runs, so the parent works
        // against `level`.
        this.tableLabel = "Level";
        this.mainTable = "`level`";
        this.checkModuleAccess(request, response, session, db, "29", true);
        super.dispatchAction(request, response, db, session);
    }
  
    @Override
    public String[] getColumnNames(DatabaseConnection db,UserSession session) {
        AddItemList list = new AddItemList<>();      
        list.addItem("Description", "Description");
        list.addItem("Grade", "Grade");
         // The names, labels and types are keyed by the same two column names. All three methods
         // need to change together when a column is added.
         return (String[]) list.toArray(new String[0]);
    }

    @Override
    public ColumnMap getColumnLabels(DatabaseConnection db,UserSession session) {
        ColumnMap map = new ColumnMap();      
        map.put("Description", "Description");
        map.put("Grade", "Grade");
         return map;
    }

    @Override
    public ColumnMap getColumnTypes(DatabaseConnection db,UserSession session) {
        ColumnMap map = new ColumnMap();       
        map.put("Description", "Text");
        map.put("Grade", "Text");
         return map;
    }
}
