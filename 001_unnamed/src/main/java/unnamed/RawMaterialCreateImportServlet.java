/*
 * Configures the shared DataImportServlet for raw materials. dispatchAction sets the label and
 * target table and checks module "120", then hands control to the parent. The three overrides
 * describe the same five columns: their keys, display labels and expected types.
 */
package unnamed;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name="RawM_Create_Import",urlPatterns={"/RawM_Create_Import","/RawM_Create_Import.jsp","/RawM_Create_Import.php"})
public class RawMaterialCreateImportServlet extends DataImportServlet {
// No setup is done here; the table fields are assigned in dispatchAction.
public RawMaterialCreateImportServlet(){}
@Override
public void dispatchAction( HttpServletRequest request, HttpServletResponse response, DatabaseConnection db,UserSession session ){
  // Both fields are set before the access check and the super call, so they hold raw material
  // values whenever the parent reads them.
  this.tableLabel="Raw Material";
  this.mainTable="`rawmaterials`";
  checkModuleAccess(request, response, session, db, "120", true);
  super.dispatchAction(request, response, db,session);
    }
@Override
 public String[] getColumnNames(DatabaseConnection db, UserSession session){AddItemList cols=new AddItemList();
   // The same five keys appear in all three overrides, so a new importable column has to be added
   // to each one.
   cols.addItem("Name","Name");cols.addItem("Measure","Unit Of Measure");cols.addItem("Price","Cost Price");cols.addItem("Status","Status");cols.addItem("ReOderLevel","Re-Oder Level");return (String[])cols.toArray(new String[0]);}
@Override
 public ColumnMap getColumnLabels(DatabaseConnection db, UserSession session){ColumnMap cols=new ColumnMap();
     cols.put("Name","Name");cols.put("Measure","Unit Of Measure");cols.put("Price","Cost Price");cols.put("Status","Status");cols.put("ReOderLevel","Re-Oder Level");return cols;}
@Override
 public ColumnMap getColumnTypes(DatabaseConnection db, UserSession session){ColumnMap cols=new ColumnMap();
     // Status is typed "Number (0 or 1)"; the single-record insert in RawMaterialCreateExecServlet
     // always writes '1'.
     cols.put("Name","Text");cols.put("Measure","Text");cols.put("Price","Number");cols.put("Status","Number (0 or 1)");cols.put("ReOderLevel","Number");
     return cols;}
}
