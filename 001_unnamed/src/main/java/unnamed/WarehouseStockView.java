/*
 * Answers a request with an XML data block listing stock records, one Result element per row
 * followed by a Totals element holding the row count. Access passes if the check on "102"
 * succeeds, otherwise the check on "103" is made with the true flag. The location from
 * getLocationId and the optional ID, Product, WareHouse and WareHouseID parameters go into a
 * where-map that SqlBuilder.stockListQuery turns into the query body, which is then ordered by
 * product name and given the QueryBuilder's limit.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name="StockPopgeter", urlPatterns = {"/StockPopgeter","/StockPopgeter.jsp","/StockPopgeter.php"})
public class WarehouseStockView  extends BaseServlet {
	@Override
@SneakyThrows
public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
		
		String sql="";
		String PageId = getPageId(request);
		PrintWriter out = response.getWriter();
		writeHeader(request, response);
		initPage(request, response, session, db);
		if(!checkAccess(request, response, session, db, "102", false)){
		checkAccess(request, response, session, db, "103", true);}		
		String LID=getLocationId(request, response, session, db, "102");
		// Each filter stays empty unless its parameter is present and non-empty, and empty filters
		// are left out of the where-map below.
		String ID= (isNotEmpty(getParam(request, "ID")))?getParamValue(request, "ID"):""; 
		String Product= (isNotEmpty(getParam(request, "Product")))?getParamValue(request, "Product"):""; 
		String WareHouse= (isNotEmpty(getParam(request, "WareHouse")))?getParamValue(request, "WareHouse"):""; 
		String WareHouseID= (isNotEmpty(getParam(request, "WareHouseID")))?getParamValue(request, "WareHouseID"):""; 
		
		Map<String,String> wheres=new HashMap<String,String>();
	
		if(isNotBlank(ID)) wheres.put("StockID",ID+""); 
		if(isNotBlank(LID)) wheres.put("LocationID",LID+""); 
		if(isNotBlank(Product)) wheres.put("Product",Product+""); 
		if(isNotBlank(WareHouse)) wheres.put("WareHouse",WareHouse+""); 
		if(isNotBlank(WareHouseID)) wheres.put("WareHouseID",WareHouseID+""); 
		// only stock items with units in stock
		wheres.put("UnitsInStock","0");
		
		
		QueryBuilder qb =buildQuery(request, session);
		String fs = "SELECT "+qb.getSelectColumns();
		fs += SqlBuilder.stockListQuery(wheres);
		// Rows are sorted by products.Name ascending, and the QueryBuilder's limit text is
		// appended after the ordering.
		fs +=" order by "+"`"+"products"+"`"+"."+"`"+"Name"+"`"+" "+"asc";
		fs =fs +" "+qb.limit;
		QueryResult rs =  db.executeQuery( fs);
		int n = 0;
 
		// Record navigation is built from the complete statement fs and printed before the rows.
		print(out, " <data>\n"+buildRecordNavigation(session, db, qb, fs));
		   while(rs.next()){    
			// n numbers rows from 1 as SN and afterwards is the reported total, so it counts only
			// the rows this limited query returned.
			n++;			   
		   print(out,
					"<Result "+"SN=\"" +n+"\"\n" +
							" \t\t\t\t\tScriptname=\""+escapeXml(getParamValue(request, "scriptname"))+"\"\n" +
						"ID=\""+escapeXml(rs.getString("ID"))+"\" \n" +
						"Product=\""+escapeXml(rs.getString("Product"))+"\" \n" +
						"ProductID=\""+escapeXml(rs.getString("PID"))+"\" \n" +
						"UnitsInStock=\""+escapeXml(rs.getString("UnitsInStock"))+"\" \n" +
						"WareHouse=\""+escapeXml(rs.getString("WareHouse"))+"\" \n" +	
						"OfficeLocation=\""+escapeXml(rs.getString("OfficeLocation"))+"\" \n" +	
						"/>\t");
		    
			}
		   // Currency is left empty because the value is a row count, not money.
		   print(out, "<Totals Currency=\"\" Name=\"Total Stock Items\" Value=\""+formatNumber(n) +"\"/>");
		   
		  rs.close();
		  print(out, "        </data>\n");
	}//..... End of Function Process Request
	
	
	// Escapes a value for use inside an XML attribute
	protected String escapeXml(String value) {
		String s = String.valueOf(value);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
	
	@Override
	public String getServletInfo() {
		return "Servlet/Page Whou_View";
	}

	
	

}
