/*
 * Answers the warehouse popup search with XML. It reads optional ID and Name filters, adds the
 * user's location filter, and always adds WareHouseEnabled with value 1 to the filter map. The map
 * goes to SqlBuilder.buildWarehouseQuery, while the columns and paging come from a QueryBuilder.
 * Each returned row becomes a Result element with a running serial number, followed by a Totals
 * element.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Whou_popgeter", urlPatterns = { "/Whou_popgeter", "/Whou_popgeter.jsp", "/Whou_popgeter.php" })
public class WarehousePopgeter extends BaseServlet {

	@Override
	public void render(HttpServletRequest q, HttpServletResponse r, DatabaseConnection db, UserSession u)
			throws Exception {
		String ids = "";
		String uniquetag = getUniqueTag(q);
		PrintWriter out = r.getWriter();
		initResponse(q, r);
		verifySession(q, r, u, db);
		String location = "";
		// Access is checked with right 100 first and falls back to right 101 with the flag true.
		// Right 100 also governs the location filter below.
		if (!checkAccess(q, r, u, db, "100", false)) {
			checkAccess(q, r, u, db, "101", true);
		}

		location = getLocationFilter(q, r, u, db, "100");

		String id = isSet(getParam(q, "ID")) ? getParamValue(q, "ID") : "";
		String type = isSet(getParam(q, "Type")) ? getParamValue(q, "Type") : "";
		String name = isSet(getParam(q, "Name")) ? getParamValue(q, "Name") : "";

		Map<String, Object> columnvalue = new HashMap();

		// Each filter is added to the map only when hasValue accepts it, so absent parameters add
		// no condition.
		if (hasValue(id)) {
			columnvalue.put("WareHouseID", id);
		}

		if (hasValue(location)) {
			columnvalue.put("LocationID", location);
		}

		if (hasValue(name)) {
			columnvalue.put("WareHouse", name);
		}
		
		// the picker only offers enabled warehouses
		columnvalue.put("WareHouseEnabled", "1");
		QueryBuilder qb = createQueryBuilder(q, u);

		String Query = "SELECT " + qb.columns();
		Query += SqlBuilder.buildWarehouseQuery(columnvalue);

		// qb.limit is appended after the filter clauses, so paging applies to the filtered set.
		Query += " " + qb.limit;
		QueryResult rs = db.executeQuery(Query);

		int RowNumber = 0;

		// The navigation block is built from the same Query string, including its limit.
		write(out, "" + "  <data>\n" + buildRecordNavigation(u, db, qb, Query)
				+ "           <WareHouseLabel>WareHouse</WareHouseLabel>\n"+
				"<MO>" + u.getMode() + "</MO>");

		while (rs.next()) {

			RowNumber++;
			// OfficeLocation and Name pass through escapeStoredText before going into attributes;
			// ID and LocationID are written as read.
			write(out, "" + "<Result SN=\"" + RowNumber + "\"\n" + "ID=\"" + rs.getString("ID") + "\" \n"
					+ "OfficeLocation=\"" + escapeStoredText(rs.getString("OfficeLocation")) + "\" \n" + "Name=\""
					+ escapeStoredText(rs.getString("Name")) + "\" \n" + "LocationID=\"" + rs.getString("LocationID") + "\" \n"
					+ "/>\t");
		}

		rs.dispose();

		// RowNumber counts only the rows returned for this page, so the total is a per-page count.
		write(out,
				"" + " <Totals " + "TotalWareHouses" + "=\"" + formatNumber(RowNumber)
						+ "  \"/>\n" + "         </data>\n");

	}

	@Override
	public String getServletInfo() {
		return "Servlet/Page Whou_popgeter";
	}
}
