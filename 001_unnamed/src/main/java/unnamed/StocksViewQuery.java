/*
 * Defines a stock listing page that plugs into the CustomQueryPage flow. dispatchAction checks
 * rights and hands fixed settings to the parent. buildCoreSql supplies the base SELECT, and
 * defaultFields lists the columns the page can show. The parent always receives module number 12
 * and the servlet name set here, whatever moduleId and modulePath were passed in. StockValue and
 * SalesValue are computed in the SQL, but they are listed as columns only for users holding right
 * 243.
 */
package unnamed;

import lombok.SneakyThrows;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "StocksView_Query", urlPatterns = { "/StocksView_Query", "/StocksView_Query.jsp",
		"/StocksView_Query.php" })
public class StocksViewQuery extends CustomQueryPage {

	@Override
	@SneakyThrows
	public void dispatchAction(HttpServletRequest q, HttpServletResponse r, DatabaseConnection db, UserSession u,
			int moduleId, String modulePath, String title, String scriptName, String rawData) {

		// Module number passed to the parent instead of the incoming moduleId argument.
		int num = 12;
		String servletName = "StocksView_Query";


		title = " Stock View ";
		// Right 102 is tried first with the flag false. Right 103 is checked, with the flag true,
		// only when that first check fails.
		if (!checkAccess(q, r, u, db, "102", false)) {
			checkAccess(q, r, u, db, "103", true);
		}
		super.dispatchAction(q, r, db, u, num, servletName, title, scriptName, rawData);
	}

	@Override
	public String buildCoreSql(HttpServletRequest q,
			HttpServletResponse r, DatabaseConnection db,
			final UserSession u, String rawData) {

		// The location filter is derived under right 102. When it yields no value, no LocationID
		// key is added, so the map carries no location filter.
		String location = getLocationFilter(q, r, u, db, "102");

		Map map = new HashMap();

		if (hasValue(location)) {
			map.put("LocationID", location);
		}
		// Each computed value multiplies units in stock by a price; for example, 10 units at a
		// cost of 2.5 give a StockValue of 25. Everything after the trailing comma comes from
		// SqlBuilder.stockListQuery, built from the map.
		return "SELECT " + " (`UnitCostPrice`*`UnitsInStock` ) as`StockValue` , (`SellingPrice`*`UnitsInStock` ) as`SalesValue` , "
				+ "" + SqlBuilder.stockListQuery(map);

	}

	@Override
	public List<ColumnDef> defaultFields(DatabaseConnection db, UserSession u, String rawData) {
		// Each ColumnDef takes a field key, a display heading and a type code. The order of adds
		// here is the order of the returned list.
		List<ColumnDef> tmp = new ArrayList();

		tmp.add(new ColumnDef("ID", "ID", "N"));
		tmp.add(new ColumnDef("Status", "Status", "B"));
		tmp.add(new ColumnDef("ReOderLevel", "Re-Oder Level", "N"));
		tmp.add(new ColumnDef("LastSID", "Last Stock-Intake ID", "N"));
		tmp.add(new ColumnDef("LastStockDate", "Last Stock Date", "D"));
		tmp.add(new ColumnDef("LastSoldDate", "Last Sold Date", "D"));
		tmp.add(new ColumnDef("LastSoldDays", "Last Sold Days", "N"));

		// Warehouse, supplier and location headings take their wording from the session's labels,
		// so their text varies with the user's settings.
		tmp.add(new ColumnDef("WID", u.warehouseLabel() + " ID", "N"));
		tmp.add(new ColumnDef("WareHouse", u.warehouseLabel(), "T"));

		tmp.add(new ColumnDef("SupplierID", u.supplierLabel() + " ID", "N"));
		tmp.add(new ColumnDef("Supplier", u.supplierLabel(), "T"));

		tmp.add(new ColumnDef("PID", "Product ID", "N"));
		tmp.add(new ColumnDef("Product", "Product", "T"));
		tmp.add(new ColumnDef("Measure", "Measure", "T"));

		tmp.add(new ColumnDef("CategoryID", "CategoryID", "N"));
		tmp.add(new ColumnDef("ClassID", "ClassID", "N"));

		tmp.add(new ColumnDef("Category", "Category", "T"));
		tmp.add(new ColumnDef("Class", "Class", "T"));

		tmp.add(new ColumnDef("ExpireDate", "Expire Date", "D"));
		tmp.add(new ColumnDef("DaysToExpire", "Days To Expire", "NF"));
		tmp.add(new ColumnDef("UnitsInStock", "Units In Stock", "NS"));
				
		tmp.add(new ColumnDef("Currency", "Currency", "T"));
		tmp.add(new ColumnDef("SellingPrice", "Selling Price", "NF"));

		// cost-based columns are only offered to users holding right 243
		if (u.hasRight("243")) {
			tmp.add(new ColumnDef("UnitCostPrice", "Unit Cost Price", "NF"));
			// These two keys match the aliases computed in buildCoreSql.
			tmp.add(new ColumnDef("StockValue", "Stock Value", "NS"));
			tmp.add(new ColumnDef("SalesValue", "Sales Value", "NS"));
		}

		tmp.add(new ColumnDef("Type", "Is Promotional", "B"));

		tmp.add(new ColumnDef("LocationID", u.locationLabel() + " ID", "N"));
		tmp.add(new ColumnDef("OfficeLocation", u.locationLabel(), "T"));

		return tmp;
	}

	@Override
	public String getServletInfo() {
		return "Servlet/Page StocksView_Query";
	}

}
