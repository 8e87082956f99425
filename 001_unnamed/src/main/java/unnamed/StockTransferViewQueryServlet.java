/*
 * Registers a query page for raw-material stock transfers under three URL patterns and feeds fixed
 * settings into the generic CustomQueryPage flow. dispatchAction checks module access and then
 * hands its own form number, name and title to the parent. buildCoreSql supplies the SQL for the
 * query, and defaultFields supplies the column list. The column names match the attributes written
 * by the RawM_StockTransferView data output.
 */
package unnamed;

import lombok.SneakyThrows;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(
    name = "RawM_StockTransferView_Query", 
    urlPatterns = {"/RawM_StockTransferView_Query","/RawM_StockTransferView_Query.jsp","/RawM_StockTransferView_Query.php"}
)
public class StockTransferViewQueryServlet extends CustomQueryPage {


	@Override
	@SneakyThrows
	public void dispatchAction(HttpServletRequest request, HttpServletResponse response, DatabaseConnection con, UserSession session, int ignoredFormno, 
                           String ignoredName, String ignoredTitle, String scriptName, String rawData) {
        // The form number, name and title passed in by the caller are ignored, and these constants
        // are used in their place.
        final int fm = 18;  
        final String name = "RawM_StockTransferView_Query";
        final String title = "Rawmaterial Stock Transfer View ";
        
        // Module "133" is checked before the parent runs; the RawM_StockTransferView page checks
        // the same module code.
        checkModuleAccess(request,  response,  session,  con, "133", true);
        super.dispatchAction(request, response, con, session, fm, name, title, scriptName, rawData);
    }
    
    @Override
    public String buildCoreSql(HttpServletRequest request, HttpServletResponse response, DatabaseConnection con, UserSession session, String rawData) {
        // An empty filter map is passed, so the builder adds no search conditions here; its text
        // is placed straight after the SELECT keyword.
        HashMap searchVar = new HashMap();
        return "SELECT " + SqlBuilder.stockTransferQuery(searchVar);
    }


    @Override
    public List<ColumnDef> defaultFields(DatabaseConnection con, UserSession session, String rawData) {
        // Each ColumnDef pairs a result column with a heading and a type code. Warehouse and
        // office-location headings take their wording from the session labels, prefixed with
        // Source or Dest.
        List<ColumnDef> d = new ArrayList<ColumnDef>();
        d.add(new ColumnDef("ID", "ID", "N"));
        d.add(new ColumnDef("DateTime", "Date", "D"));
        d.add(new ColumnDef("DateTime_", "Time", "DT"));
        d.add(new ColumnDef("RawMaterial", "RawMaterial", "T"));
        d.add(new ColumnDef("Qty", "Qty", "NS"));
        d.add(new ColumnDef("SSID", "Source Stock ID", "N"));
        d.add(new ColumnDef("SourceWareHouse","Source "+session.getWarehouseLabel(), "T"));
        d.add(new ColumnDef("SourceOfficeLocation","Source "+session.getOfficeLocationLabel(), "T"));
        d.add(new ColumnDef("DSID", "Dest Stock ID", "N"));
        d.add(new ColumnDef("DestWareHouse","Dest "+session.getWarehouseLabel(), "T"));
        d.add(new ColumnDef("DestOfficeLocation","Dest "+session.getOfficeLocationLabel(), "T"));
        d.add(new ColumnDef("UserID", "Done By", "N"));
        return d;
    }

   

    @Override
    public String getServletInfo() {
        return "Servlet/Page " + "RawM_StockTransferView_Query";
    }               

}
