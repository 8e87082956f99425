/*
 * Configures the generic import page for services. dispatchAction sets the inherited tableLabel
 * and mainTable, checks access code 1 and then hands over to the parent. The three column methods
 * describe the same five importable columns under the same keys.
 */
package unnamed;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_ServCreate_Import", urlPatterns = { "/Admin_ServCreate_Import", "/Admin_ServCreate_Import.jsp", "/Admin_ServCreate_Import.php"})
public class ServiceImportPage extends DataImportServlet {

	@Override
	public void dispatchAction(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession user){
		// initialize page
		tableLabel = user.getServiceLabel();
		mainTable = "`services`";
		String priviledges="1";
		boolean refresh= true;
		checkAnyAccessCode(request, response, user, db, priviledges, refresh);
		super.dispatchAction(request, response, db, user);
	}

	@Override
	public String[] getColumnNames(DatabaseConnection db, UserSession user){
		AddItemList fields = new AddItemList();
		fields.addItem("Name","Name");
		fields.addItem("Description","Description");
		fields.addItem("CPrice","Cost Price");
		fields.addItem("Price","Price");
		fields.addItem("SupplierID",user.getSupplierLabel());
		// Column order here is Name, Description, CPrice, Price, SupplierID, and the label and
		// type maps below use the same five keys.
		return (String[]) fields.toArray(new String[0]);
	}

	@Override
	public ColumnMap getColumnLabels(DatabaseConnection db, UserSession user){
		ColumnMap columns=new ColumnMap();//This variable holds the column headers
		columns.put("Name","Name");
		columns.put("Description","Description");
		columns.put("CPrice","Cost Price");
		// Price is labelled Selling Price in this map but Price in getColumnNames.
		columns.put("Price","Selling Price");
		columns.put("SupplierID",user.getSupplierLabel());
		return columns;
	}
	@Override
	public ColumnMap getColumnTypes(DatabaseConnection db, UserSession user){
		ColumnMap columns=new ColumnMap();//This variable holds the column types
		columns.put("Name","Text");
		columns.put("Description","Text");
		columns.put("CPrice","Number");
		columns.put("Price","Number");
		columns.put("SupplierID","Number");
		return columns;
	}



}
