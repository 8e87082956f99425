/*
 * Backs a configurable query page for raw-material stock by overriding CustomQueryPage hooks.
 * dispatchAction fixes the operation, script name and label before delegating to the parent.
 * buildCoreSql supplies the base SELECT, filtered only by the resolved office location.
 * defaultFields lists the offered columns with their labels and type codes. Access requires code
 * 130, or 131 when that fails.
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

@WebServlet(name = "RawM_StocksView_Query", urlPatterns = { "/RawM_StocksView_Query", "/RawM_StocksView_Query.jsp", "/RawM_StocksView_Query.php" })

public class RawMaterialStockViewQuery extends CustomQueryPage{
	@Override @SneakyThrows public void dispatchAction(HttpServletRequest request,  HttpServletResponse response, DatabaseConnection db, UserSession us,int operation,
	String scriptname,String accesscodef,String accesscodeu,String accesscoded){
		// The caller's operation, scriptname and accesscodef are overwritten, so the values passed
		// in are ignored; accesscodeu and accesscoded pass through unchanged.
		operation=15;scriptname="RawM_StocksView_Query"; accesscodef="Rawmaterial Stock View ";		
		if(!checkAccess(request, response, us, db, "130",false)){checkAccess(request, response, us, db, "131", true);}
		super.dispatchAction(request, response, db, us, operation, scriptname, accesscodef, accesscodeu, accesscoded);	
	}

	// The incoming sql argument is replaced. LocationID is the only key that can enter the filter
	// map, and it is skipped when the resolved location is blank.
	@Override public String buildCoreSql(HttpServletRequest request,  HttpServletResponse response, DatabaseConnection db, UserSession us,String sql) {
		String ltn=resolveLocation(request, response, us, db, "130");
		Map<String, Object> hm7 = new HashMap<String, Object>();
			if(isNotBlank(ltn)){hm7.put("LocationID", ltn);}
			sql="SELECT " + SqlBuilder.stockRawMaterialQuery(hm7);
		return sql;
	}

	// Labels for warehouse, supplier and office location come from the session, so column headings
	// follow its configured names.
	@Override public List<ColumnDef> defaultFields(DatabaseConnection db, UserSession us, String sql) {	
		List<ColumnDef> l=new ArrayList<>();
		l.add(new ColumnDef("ID","ID","N"));
		
		l.add(new ColumnDef("ReOderLevel","Re-Oder Level","N"));
		l.add(new ColumnDef("LastSID","Last Stock-Intake ID","N"));l.add(new ColumnDef("LastStockDate","Last Stock Date","D"));
		
		l.add(new ColumnDef("WID",us.getWarehouseLabel()+" ID","N"));l.add(new ColumnDef("WareHouse",us.getWarehouseLabel(),"T"));
		l.add(new ColumnDef("SupplierID",us.getSupplierLabel()+" ID","N"));l.add(new ColumnDef("Supplier",us.getSupplierLabel(),"T"));
		l.add(new ColumnDef("RID","RawMaterial ID","N"));l.add(new ColumnDef("RawMaterial","RawMaterial","T"));l.add(new ColumnDef("Measure","Measure","T"));
		l.add(new ColumnDef("UnitsInStock", "Units In Stock","NS"));
		//currency
		l.add(new ColumnDef("Currency", "Currency", "T"));
		// Cost columns are offered only with access 243, the same code that gates prices on the
		// stock view page.
		if(us.hasAccess("243")){
			l.add(new ColumnDef("UnitCostPrice", "Unit Cost Price", "NF")); l.add(new ColumnDef("StockValue", "Stock Value", "NS")); 
		}

		l.add(new ColumnDef("LocationID",us.getOfficeLocationLabel()+" ID","N"));l.add(new ColumnDef("OfficeLocation",us.getOfficeLocationLabel(),"T"));
		return l;
	}
	
	 @Override
	 public String getServletInfo() {return "Servlet/Page RawM_StocksView_Query"; }
}
