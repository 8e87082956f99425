/*
 * Serves the raw-material stock transfer page in two modes, chosen by the outputMode request
 * attribute: mode 0 writes the HTML search form and mode 1 writes XML result data. The form
 * carries an xslt attribute naming RawM_StockTransferView.xsl and targets a div whose id is built
 * from the script name. In mode 1 the filters typed into that form are read back, put into a map
 * and passed to SqlBuilder.stockTransferQuery, with paging added by buildPageNavigation. Cache
 * headers, header links and the check on module "133" run before the switch, so both modes go
 * through them.
 */
package unnamed;

import lombok.SneakyThrows;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(
		name = "RawM_StockTransferView", 
		urlPatterns = {"/RawM_StockTransferView", "/RawM_StockTransferView.jsp", "/RawM_StockTransferView.php"}
)
public class StockTransferViewServlet2 extends BaseServlet {

	@Override
	@SneakyThrows
	public void writePage(HttpServletRequest request, HttpServletResponse response, DatabaseConnection con, UserSession session) {
		String error = "";
		String title;
		String directive;
		String name = getScriptName(request);

		PrintWriter out = response.getWriter();
		setCacheHeaders(request,response);
		writeHeaderLinks(request,response, session, con);
		checkModuleAccess(request,response,  session, con, "133",true);
		// The outputMode attribute must be set, since toString is called on it directly; a mode
		// other than 0 or 1 writes nothing after the header links.
		switch (parseOutputMode(request.getAttribute("outputMode").toString())) {
			case 0:
				int rec_count;
				String id, ssid, dsid, source, dest;

				writeHtmlHead(request,response);
				writeOtherLinks(request,response, session, con);
				writeText(out, "  <h1  class=\"redcolor underline\">Raw Material <span class=\"hideonprint\">Stock:::</span> View Raw Material Stock Transfers</h1>\n");
				writeSearchFields(request,response, session);
				writeDateFilters(request,response, session);
				// The toggle ids are built from the script name, so the search box and its icon
				// get ids that differ from page to page.
				writeText(out,"  <p  class=\"link right  hideonprint\"  title=\"Toggle  Search\" onclick=\"toggle('" + name + "searchid','" + name + "minusa')\"><span >SEARCH</span><img  id=\"" + name + "minusa\" src=\"res/images/minus.gif\" alt=\" \" /> </p>\n"
						+ "            <div id=\"" + name + "searchid\" class=\"searchdivs\" style=\" \">\n"
						+ "  \n"
						+ " \n");

				// The autosubmit class is added only when the autosubmit parameter is non-blank.
				// The form has no action, so by HTML rules it posts back to the current URL and
				// its output goes into the datatarget div.
				directive = "  <form  method=\"post\"  class=\"right " + (isNotBlank(getParamRaw(request,"autosubmit")) ? "autosubmit" : "") + "\"  xslt=\"RawM_StockTransferView.xsl\" target=\"" + name + "datatarget\">\n";
				

				writeText(out, directive);
				writeSearchHeader(request,response);
				
				// Each text box echoes its earlier value, escaped by getHtmlParamRaw, only when
				// isValidString accepts the raw value, so a reloaded form keeps its filters.
				writeText(out, "  <label>Transfer ID: <input name=\"ID\" type=\"text\"  value=\"");
				if (isValidString(getParamRaw(request,"ID"))) {
					writeText(out, getHtmlParamRaw(request,"ID"));
				}
				writeText(out, "\" />  </label>\n"
						+ "  \n"
						+ "  <label>Source Raw Material Stock ID: <input name=\"SSID\" type=\"text\"  value=\"");
				
				if (isValidString(getParamRaw(request,"SSID"))) {
					writeText(out, getHtmlParamRaw(request,"SSID"));
				}
				writeText(out, "\" />  </label>\n"
						+ "  <label>Dest Raw Material Stock ID: <input name=\"DSID\" type=\"text\"  value=\"");
				
				if (isValidString(getParamRaw(request,"DSID"))) {
					writeText(out, getHtmlParamRaw(request,"DSID"));
				}
				writeText(out, "\" />  </label>\n"
						+ "  \n"
						+ "  <label>RawMaterial: <input name=\"RawMaterial\" type=\"text\"  value=\"");
				
				if (isValidString(getParamRaw(request,"RawMaterial"))) {
					writeText(out, getHtmlParamRaw(request,"RawMaterial"));
				}
				writeText(out, "\" />  </label>\n"
						+ "<label>Source " + session.getWarehouseLabel() + ":<select name=\"SourceWareHouseID\" >"
						+ " <option value=''>Any</option>");
				
				// One query of enabled warehouses feeds both selects. The "Any" option has an
				// empty value, and mode 1 leaves blank values out of the filter map, so Any means
				// no filter.
				QueryResult rsz = con.query("SELECT * FROM `warehouses` where `Enabled`=1 ");
				while (rsz.next()) {
					writeText(out, "<option value='" + rsz.getString("ID") + "'>" + rsz.getString("Name") + "</option>");
				}
				writeText(out, "</select>   </label>\n"
						+ "<label>Destination " + session.getWarehouseLabel() + ":<select name=\"DestWareHouseID\" >"
						+ " <option value=''>Any</option>");
				
				// Moves the cursor back before the first row so the destination select lists the
				// same warehouses; without this the second loop would find no rows.
				rsz.beforeFirst();
				while (rsz.next()) {
					writeText(out, "<option value='" + rsz.getString("ID") + "'>" + rsz.getString("Name") + "</option>");
				}
				rsz.close();
				
				writeText(out, "</select>   </label>\n"
						+ "  \n"
						+ " \n");
				

				writeText(out, "                       \n" 
						+ "    <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Fetch Data\" />\n"
						+ "  \n"
						+ "  </form>\n"
						+ "  </div>\n                     \n"
						+ "<div id=\"" + name + "datatarget\" class=\"datatarget\"> </div>    \n");
				writeFooterIfBhtml(request,response, session, con);
				break;

			case 1:
				// The variables directive, title and name are reused here to hold the start date,
				// the stop date and the RawMaterial filter.
				directive = (getStartDate(request));
				title = (getStopDate(request));
				id = isValidString(getParamRaw(request,"ID")) ? getHtmlParamRaw(request,"ID") : "";
				ssid = isValidString(getParamRaw(request,"SSID")) ? getHtmlParamRaw(request,"SSID") : "";
				dsid = isValidString(getParamRaw(request,"DSID")) ? getHtmlParamRaw(request,"DSID") : "";
				name = isValidString(getParamRaw(request,"RawMaterial")) ? getHtmlParamRaw(request,"RawMaterial") : "";
				source = isValidString(getParamRaw(request,"SourceWareHouseID")) ? getHtmlParamRaw(request,"SourceWareHouseID") : "";
				dest = isValidString(getParamRaw(request,"DestWareHouseID")) ? getHtmlParamRaw(request,"DestWareHouseID") : "";
				// Only non-blank filters become map entries, and the ID field is stored under the
				// key TransferID; e.g. ID=12 and SourceWareHouseID=3 give {TransferID=12,
				// SourceWareHouseID=3}.
				Map map1 = new HashMap();
				if (isNotBlank(id)) {
					map1.put("TransferID", id);
				}
				if (isNotBlank(ssid)) {
					map1.put("SSID", ssid);
				}
				if (isNotBlank(dsid)) {
					map1.put("DSID", dsid);
				}
				if (isNotBlank(source)) {
					map1.put("SourceWareHouseID", source);
				}
				if (isNotBlank(dest)) {
					map1.put("DestWareHouseID", dest);
				}
				if (isNotBlank(name)) {
					map1.put("RawMaterial", name);
				}
				if (isNotBlank(directive)) {
					map1.put("startDate", directive);
				}
				if (isNotBlank(title)) {
					map1.put("stopDate", title);
				}
				
				// queryOptions supplies extra select columns, placed before the builder's SQL, and
				// a limit clause appended after it; the full limited SQL is also passed to
				// buildRecordNavigation.
				QueryBuilder queryOptions= buildPageNavigation(request,session);
				String sq = "SELECT " + queryOptions.getSelectColumns() + SqlBuilder.stockTransferQuery(map1);
				String sql = sq + " " + queryOptions.limit;
				QueryResult rs = con.query(sql);
				rec_count = 0;
				writeText(out, " <data>\n" + buildRecordNavigation(session, con, queryOptions, sql) 
						+ "<MO>" + session.getMultiOfficeLocation() + "</MO>");
				// SN counts rows from 1. DateTime joins the DateTime and DateTime_ columns with a
				// space before formatting, text columns go through escapeStoredText, and Qty is
				// formatted to 2 digits.
				while (rs.next()) {
					rec_count++;
					
					writeText(out,  "<Result SN=\"" + rec_count + "\"\n"
							+ "ID=\"" + rs.getString("ID") + "\" \n"
							+ "DateTime=\"" + formatDateTime(rs.getString("DateTime") + " " + rs.getString("DateTime_")) + "\" \n"
							+ "RawMaterial=\"" + escapeStoredText(rs.getString("RawMaterial")) + "\" \n"
							+ "Qty=\"" + formatNumberWithDigits(rs.getString("Qty"), 2) + "\" \n"
							+ "SSID=\"" + rs.getString("SSID") + "\" \n"
							+ "SourceWareHouse=\"" + escapeStoredText(rs.getString("SourceWareHouse")) + "\" \n"
							+ "SourceOfficeLocation=\"" + escapeStoredText(rs.getString("SourceOfficeLocation")) + "\" \n"
							+ "DSID=\"" + rs.getString("DSID") + "\" \n"
							+ "DestWareHouse=\"" + escapeStoredText(rs.getString("DestWareHouse")) + "\" \n"
							+ "DestOfficeLocation=\"" + escapeStoredText(rs.getString("DestOfficeLocation")) + "\" \n"
							+ "UserID=\"" + rs.getString("UserID") + "\" \n"
							+ "/>\t");
				}
				// The total counts only the rows written on this page, because the query is cut by
				// the limit clause; e.g. 25 rows shown give formatDoubleValue(25).
				writeText(out, "<Totals Currency=\"\" Name=\"Total Transfers\" Value=\"" + formatDoubleValue(rec_count) + "\"/>");
				rs.close();
				writeText(out, "        </data>\n");
				break;

		}
	}

	@Override
	public String getServletInfo() {
		return "Servlet/Page RawM_StockTransferView";
	}               
}
