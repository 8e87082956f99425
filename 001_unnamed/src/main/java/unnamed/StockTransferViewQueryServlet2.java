/*
 * Sets up the stock transfer query page on top of CustomQueryPage. dispatchAction replaces the
 * incoming module id, path and title with fixed values and checks access code "106" before handing
 * the request to the parent. buildCoreSql supplies the SELECT text from SqlBuilder, and
 * defaultFields supplies the column list, whose location headers depend on the user's labels.
 */
package unnamed;

import lombok.SneakyThrows;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Query page listing stock transfers.
 */
@WebServlet(name = "StockTransferView_Query", urlPatterns = { "/StockTransferView_Query",
        "/StockTransferView_Query.jsp", "/StockTransferView_Query.php"})
public class StockTransferViewQueryServlet2 extends CustomQueryPage {
	@Override
	@SneakyThrows
	public void dispatchAction(HttpServletRequest request,
			HttpServletResponse response, DatabaseConnection db,
			UserSession user, int moduleId, String modulePath, String title, String scriptName,
			String rawData) {

		// The moduleId, modulePath and title passed in are ignored; these fixed values are what
		// the parent receives.
		int id_ = 14;
		 modulePath = "StockTransferView_Query";
		title = " Stock Transfer View ";
        // The access check runs before the request is passed to the parent page.
        checkAccess(request, response, user, db, "106", true);
		super.dispatchAction(request, response, db, user, id_, modulePath, title,
				scriptName, rawData);
	}

	@Override
	public String buildCoreSql(HttpServletRequest request,
			HttpServletResponse response, DatabaseConnection db,
			UserSession user, String rawData) {
        // An empty options map is passed, so the builder gets no extra filters from this page.
        HashMap options = new HashMap();

		// Only "SELECT " is prepended, so the builder's result has to start with the column list
		// and carry the rest of the query; its limit argument is the user's StockIntakeEditLimit
		// setting as read by getSettingOr0.
		return "SELECT "+SqlBuilder.stockTransferQuery(user.getSettingOr0("StockIntakeEditLimit"),options);
		
	}

	@Override
	public List<ColumnDef> defaultFields(DatabaseConnection db,
			UserSession user, String rawData) {
		// Each ColumnDef takes a result column name, a header text and a type code; the codes used
		// here are N, D, DT, T and NS.
		List result=new ArrayList();
		
		result.add(new ColumnDef("ID","ID","N"));
		result.add(new ColumnDef("DateTime","Date","D"));
		// DateTime_ is a separate result column that is shown as the time beside the Date column.
		result.add(new ColumnDef("DateTime_","Time","DT"));
		result.add(new ColumnDef("Product","Product","T"));
		result.add(new ColumnDef("Qty","Qty","NS"));
		result.add(new ColumnDef("SSID","Source Stock ID","N"));
		// Location headers are built from the user's own labels, for example "Source " followed by
		// the warehouse label, so the header text differs from user to user.
		result.add(new ColumnDef("SourceWareHouse","Source "+user.getWarehouseLabel(),"T"));
		result.add(new ColumnDef("SourceOfficeLocation","Source "+user.getOfficeLocationLabel(),"T"));
		result.add(new ColumnDef("DSID","Dest Stock ID","N"));
		result.add(new ColumnDef("DestWareHouse","Dest "+user.getWarehouseLabel(),"T"));
		result.add(new ColumnDef("DestOfficeLocation","Dest "+user.getOfficeLocationLabel(),"T"));		
		result.add(new ColumnDef("Remarks","Remarks","T"));
		result.add(new ColumnDef("UserID","Done By","N"));
		
	
		
		
		return result;
	}

	@Override
	public String getServletInfo() {

		return "Servlet/Page StockTransferView_Query";
	}

}
