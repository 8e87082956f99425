/*
 * Serves a form that shows one stock record and, when posted with a save parameter, writes a new
 * selling price to that record and, if asked, to the linked product's Price. processRequest writes
 * the header and checks permission, runs the save branch if requested, then always queries the
 * record again and renders its read-only details and the price form, so a save is followed by the
 * refreshed form. Both lookups go through SqlBuilder.stockListQuery with a where-map. quoteSql and
 * escapeXml format the values concatenated into SQL and into HTML attributes.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Changes the selling price of a stock record
 * 
 */
 
@WebServlet(name="StockPriceEdit", urlPatterns = {"/StockPriceEdit","/StockPriceEdit.jsp","/StockPriceEdit.php"})
public class StockSellingPriceEdit extends BaseServlet {
	/**
	 * @param request Representation of the request from the client
	 * @param response Representation of the response to send to the client
	 */
	@Override
@SneakyThrows
public void processRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession session) {
		// Kept outside the try so the catch block can log the statement that was being run when an
		// exception was thrown.
		String sql = "";
		String PageId = getPageId(request);
		PrintWriter out = response.getWriter();
		writeHeader(request, response);
		initPage(request, response, session, db);
	    checkPermission(request, response, session, db, "113", true);
		// The update happens only when the request carries a non-empty save parameter; otherwise
		// only the form is drawn.
		if(isNotEmpty(getParam(request, "save"))){

		try{
			prepareUpdate(request, response);
			String SUID = getRequestValue(request, "SUID");
			// Parsing to a double and back normalises the text to Java's number format: 7 becomes
			// '7.0' and 7.50 becomes '7.5' in the SQL literal.
			String NewPrice = String.valueOf(parseDoubleSafe(getRequestValue(request, "NewPrice")));
			String ProductID = getRequestValue(request, "ProductID");
			// An unticked checkbox is not posted at all, giving 0; a ticked one posts 1, and only
			// that value updates the product's Price.
			int UpdateProduct =(isNotEmpty(getCheckboxValue(request, "UpdateProduct")))?getIntParam(request, "UpdateProduct"):0;
				
				if(isEmpty(SUID))throwError("Stock Record Not Found");
				if(isEmpty(NewPrice))throwError("New Price not provided");
				
				Map<String,String> wheres=new HashMap<String,String>();
				
				if(isNotBlank(SUID)) wheres.put("StockID",SUID);
				// Without permission "90" the record must also belong to the session's location
				// for the lookup to match it.
				if(!checkPermission(request, response, session, db, "90", false)) wheres.put("LocationID",session.getLocationId()+"");
				sql="SELECT "+SqlBuilder.stockListQuery(wheres);
				QueryResult rsst = db.executeQuery(sql);
				rsst.next();
				// A row whose ID is empty is treated as missing, stopping the save before any
				// write.
				if(isEmpty(rsst.getString("ID"))) throwError("The Specified Stock Record Not Found");				
				
				// Only the stock update sits between begin and commitOrRollback; a failed commit
				// is logged from the database's last error, not thrown.
				db.begin();
				sql=  "UPDATE `stocks` SET `SellingPrice` = " + quoteSql(NewPrice) +" "+
						" WHERE `ID` ="+ quoteSql(SUID)+" ";
						
						db.executeUpdate( sql);			
      if(!db.commitOrRollback()){logDbError(db.getLastError());}				      
				// The product is chosen by the ProductID posted from the form, not taken from the
				// stock row looked up above.
				if(UpdateProduct ==1) {
					sql=  "update products set `Price`="+quoteSql(NewPrice)+" "
							+ "where `ID`="+quoteSql(ProductID);
							
				 db.executeUpdate(sql);
				}
				
				logChange(request, session, db,"Changed Selling Price of Stock ID: "+SUID+" To :"+NewPrice);
				session.setMessage("Selling Price of Stock ID: "+SUID+" has been changed to :"+NewPrice);
				
				
				 rsst.close();
				}catch(Exception e){ session.setError(e.getMessage()); logError(session,sql); }
		 
			// Runs whether the save succeeded or failed; the session then holds the success
			// message or the exception's message.
			writeResult(out, session, db,null );
			
		}
		// The ID parameter picks the record; after a save it falls back to the posted SUID so the
		// same record is redisplayed.
		String ID= getParamValue(request, "ID"); 
		if(isEmpty(ID)) ID=getRequestValue(request, "SUID");
		 Map<String,String> wheres=new HashMap<String,String>();
		
		if(isNotBlank(ID)) wheres.put("StockID",ID);
		if(!checkPermission(request, response, session, db, "90", false)) wheres.put("LocationID",session.getLocationId()+"");
		
		QueryResult rs = db.executeQuery("SELECT "+SqlBuilder.stockListQuery(wheres));
		rs.next();
		
		writeLayoutIfBhtml(request, response, session, db);
		print(out, "  <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Stock:::</span>Change Stock Selling Price</h1>\n");
		writeFormHeader(request, response, session);
		writeFormStart(request, response, session);
		print(out, "<form method=\"post\"  style=\"text-align:right\" responseMode=\"1\" id=\""+PageId+"stockitransferform\"  >\n");
		writeFormFields(request, response);
		// SUID and ProductID are the only named read-only inputs, so they are what the form posts
		// back alongside NewPrice and UpdateProduct.
		print(out, " <label>   Stock ID:<input type=\"text\" readonly=\"readonly\" name=\"SUID\" value=\"" + escapeXml(rs.getString("ID")) + "\"  />" +
		"             </label>\n");
		
		
		
		print(out, " <label>  Supplier:<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeXml(rs.getString("Supplier")) + "\"  />" +
		"             </label>\n");
		print(out, " <label> ProductID:<input type=\"text\" name=\"ProductID\" readonly=\"readonly\"  value=\"" + escapeXml(rs.getString("PID")) + "\"  />" +
		"             </label>\n");
		print(out, " <label> Product:<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeXml(rs.getString("Product")) + "\"  />" +
		"             </label>\n");
		print(out, " <label>  UnitsInStock:<input type=\"text\" readonly=\"readonly\"  value=\"" + formatQuantity((rs.getString("UnitsInStock"))) + "\"  />" +
		"             </label>\n");
		
		// Both prices are shown to two decimals with the currency symbol for the row's Currency
		// code.
		print(out, " <label>  UnitCostPrice:<input type=\"text\" readonly=\"readonly\"  value=\""+session.getCurrencySymbol(rs.getInt("Currency"))+" " + formatNumber(rs.getString("UnitCostPrice"),2) + "\"  />" +
		"             </label>\n");
		print(out, " <label>  SellingPrice:<input type=\"text\" readonly=\"readonly\"  value=\""+session.getCurrencySymbol(rs.getInt("Currency"))+" " + formatNumber(rs.getString("SellingPrice"),2) + "\"  />" +
		"             </label>\n");
		
		print(out, " <label>   "+session.getWarehouseLabel()+":<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeXml(rs.getString("WareHouse")) + "\"  />" +
		"             </label>\n");
		print(out, " <label>  "+session.getLocationLabel()+":<input type=\"text\" readonly=\"readonly\"  value=\"" + escapeXml(rs.getString("OfficeLocation"))+ "\"  />" +
		"             </label>\n");
		  print(out, "               <hr class=\"clear\" width=\"100%\" />\n");
		// The input starts with the current selling price and the checkbox starts ticked, so an
		// unchanged submit writes the shown price to both the stock and the product.
		print(out, "              <label>New Selling Price: "+session.getCurrencySymbol(rs.getInt("Currency"))+" \n" +
		"              <input name=\"NewPrice\"  id=\""+PageId+"NewPrice\" type=\"text\" class=\"valid numeric\" errmsg=\"Enter The New Price\" value=\""+formatNumber(rs.getString("SellingPrice"),2)+"\"  />\n" +
		  		  "              </label>"+

	                 "             <label>Also update the product's default selling price:<input name=\"UpdateProduct\" type=\"checkbox\" value=\"1\" checked /> </label>\n" +
	                  "                <div class=\"center\"  >\n" +                
	                  "                <input type=\"submit\" class=\"Button\" name=\"formsubmit\" value=\"Submit\"    />\n" +	              
	                  "                <input type=\"reset\" name=\"reset\"  class=\"Button\" value=\"Cancel\" />\n"+
	                  "                </div>\n" +	                
	                  "            </form>\n" );
		
		
		writeFooter(request, response, session, db);
		
	}//..... End of Function Process Request
	
	// Quotes a value as an SQL string literal, escaping backslashes and quotes
	private static String quoteSql(String value) {
		// A null value becomes the unquoted keyword NULL.
		if (value == null) return "NULL";
		// Backslashes are doubled before quotes are doubled, then the whole is quoted: x'y\z
		// becomes 'x''y\\z'.
		return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}
	
	// Escapes a value for use inside an HTML attribute
	protected String escapeXml(String value) {
		// A null value becomes the literal text "null" through String.valueOf.
		String s = String.valueOf(value);
		// The ampersand goes first so the entities produced by the later replacements stay intact;
		// 5>3 & 'a' becomes 5&gt;3 &amp; &#39;a&#39;.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
	
	@Override
	public String getServletInfo() {
		return "Servlet/Page Sales_JournalWrite";
	}
	
	

}
