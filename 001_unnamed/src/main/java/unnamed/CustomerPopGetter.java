/*
 * Builds the XML result list behind the customer search popup. Search fields come from the
 * request, and empty ones are dropped. What remains, plus fixed Status, optional location and
 * per-user restrictions, goes into a filter map that SqlBuilder turns into the query. Each
 * returned row becomes a Result element. Finance attributes, a points-derived value and extra
 * custom-field elements appear only when the matching permission or setting is on. The data header
 * goes out before the rows and a Totals element after them.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Cust_Popgeter", urlPatterns = { "/Cust_Popgeter", "/Cust_Popgeter.jsp", "/Cust_Popgeter.php" })
public class CustomerPopGetter extends BaseServlet {

	@Override
	public void processRequest(HttpServletRequest inRequest, HttpServletResponse response, DatabaseConnection db,
			UserSession session) throws Exception {
		String html = "";
		getScriptName(inRequest);
		PrintWriter out = response.getWriter();
		initResponse(inRequest, response);
		checkSession(inRequest, response, session, db);
		requirePermission(inRequest, response, session, db, "4,80", false, true);
		prepareParameter(inRequest, "ID");
		prepareParameter(inRequest, "CustName");
		prepareParameter(inRequest, "CompanyName");
		prepareParameter(inRequest, "Address");
		prepareParameter(inRequest, "State_Region");
		prepareParameter(inRequest, "Country");
		prepareParameter(inRequest, "Email");
		prepareParameter(inRequest, "MobileNumber");
		prepareParameter(inRequest, "Website");
		String locationId = "";
		// The location filter is resolved only when customers are tied to locations; otherwise
		// locationId stays empty and the hasText check further down leaves LocationID out of the
		// filters.
		if (session.getIntSetting("CustomerAttachedToLocation") == 1) {
			locationId = resolveLocationId(inRequest, response, session, db);
		}
		String id = "";
		// Every search field follows this pattern: it stays "" unless the raw parameter is
		// present, so a missing or blank input adds no filter below.
		if (isPresent(getParam(inRequest, "ID"))) {
			id = getSafeParam(inRequest, "ID");
		}
		String custName = "";
		if (isPresent(getParam(inRequest, "CustName"))) {
			custName = getSafeParam(inRequest, "CustName");
		}
		String companyName = "";
		if (isPresent(getParam(inRequest, "CompanyName"))) {
			companyName = getSafeParam(inRequest, "CompanyName");
		}
		String address = "";
		if (isPresent(getParam(inRequest, "Address"))) {
			address = getSafeParam(inRequest, "Address");
		}
		String stateRegion = "";
		if (isPresent(getParam(inRequest, "State_Region"))) {
			stateRegion = getSafeParam(inRequest, "State_Region");
		}
		String country = "";
		if (isPresent(getParam(inRequest, "Country"))) {
			country = getSafeParam(inRequest, "Country");
		}
		String email = "";
		if (isPresent(getParam(inRequest, "Email"))) {
			email = getSafeParam(inRequest, "Email");
		}
		String website = "";
		if (isPresent(getParam(inRequest, "Website"))) {
			website = getSafeParam(inRequest, "Website");
		}
		String mobileNumber = ""; 
		if (isPresent(getParam(inRequest, "MobileNumber"))) {
			mobileNumber = getSafeParam(inRequest, "MobileNumber"); 
		}
		// without right 80 only the current user's customers are listed
		String userId = "";
		if (!session.hasRight("80")) {
			userId = session.getUserId() + "";
		}
		// Status is always set to 1, and every other key is added only when its value has text.
		// Most keys reuse the request parameter names; LocationID and UserID come from the
		// location lookup and the session.
		Map<String, String> filters = new HashMap<String, String>(); 
		filters.put("Status", "1"); 
		if (hasText(id)) {
			filters.put("ID", id); 
		}
		if (hasText(custName)) {
			filters.put("CustName", custName); 
		}
		if (hasText(companyName)) {
			filters.put("CompanyName", companyName); 
		}
		if (hasText(address)) {
			filters.put("Address", address); 
		}
		if (hasText(stateRegion)) {
			filters.put("State_Region", stateRegion); 
		}
		if (hasText(country)) {
			filters.put("Country", country); 
		}
		if (hasText(email)) {
			filters.put("Email", email); 
		}
		if (hasText(website)) {
			filters.put("Website", website); 
		}
		if (hasText(mobileNumber)) {
			filters.put("MobileNumber", mobileNumber); 
		}
		if (hasText(locationId)) {
			filters.put("LocationID", locationId);
		}
		if (hasText(userId)) {
			filters.put("UserID", userId); 
		}
		int pointUnit = 1;
		int pointRate = 0;
		if (session.getIntSetting("PointAccuSystem") == 1) {
			// setting has the form "points=value"
			String[] rateParts = session.getSetting("PointToDiscountRate").split("=");
			// For a setting of "100=5", pointUnit is 100 and pointRate is 5, so a PointBal of 250
			// yields (250/100)*5 = 12.5 as PointValue.
			pointUnit = toInt(rateParts[0]);
			pointRate = toInt(rateParts[1]);
		}
		QueryBuilder queryBuilder = createQueryBuilder(inRequest, session);
		// The PointValue expression is added under the same PointAccuSystem check the row loop
		// uses before reading PointValue, so the column is requested exactly when it is read.
		String sql = "SELECT " + queryBuilder.getColumns() + " " + ((session.getIntSetting("PointAccuSystem") == 1)?"(`PointBal`/" + pointUnit
				+ ")*" + pointRate + " as `PointValue`," : "") + SqlBuilder.customerQuery(filters);
		// The custom-field search clause is appended after the base customer query and before the
		// builder's limit clause.
		sql += buildCustomerFieldSearch(4, null, inRequest, response, session, db, null) + " " + queryBuilder.limit;
		QueryResult results = db.executeQuery(sql);
		int count = 0; 
		// canViewFinance decides both the CanFinInfo flag and whether each Result carries date,
		// currency, balance and credit limit attributes.
		boolean canViewFinance = hasPermission(inRequest, response, session, db, "5", false);
		boolean canEdit = checkPermission(inRequest, response, session, db, "3", false, false);
		// The flags are empty when allowed and "hide" when not, e.g. <CanEdit>hide</CanEdit> for a
		// user without permission "3".
		write(out, "  <data>\n" + buildRecordNavigation(session, db, queryBuilder, sql) + "<CanFinInfo>" + (canViewFinance ? "" : "hide")
				+ "</CanFinInfo>" + "<CanEdit>" + (canEdit ? "" : "hide") + "</CanEdit>");
		String[] extraHeaders = null, extraTypes = null; 
		// extraHeaders and extraTypes stay null when there are no extra fields; the row loop reads
		// them only under the same showExtraFields flag.
		boolean showExtraFields = hasExtraFields(33, null, inRequest, response, session, db); 
		if (showExtraFields) {
			// Row 0 of the field table holds the column names used to read each result row, and
			// row 1 holds their types.
			String[][] extraFields = getCustomerFieldTable(31, null, inRequest, response, session, db);
			extraHeaders = extraFields[0];
			extraTypes = extraFields[1];
		}
		while (results.next()) {
			count++; 
			// marks customers with a negative balance
			int inDebt = 0; 
			// A CurrentBal of -12.5 gives Indept="1"; zero or any positive balance gives 0.
			if (results.getDouble("CurrentBal") < 0) {
				inDebt = 1; 
			}
			// Name, company, mobile, address, region and country pass through escapeXml. ID,
			// discounts, date and the point value are written as returned. With points off, the
			// literal PointValue="0" is written instead.
			write(out,
					 "<Result SN=\"" + count + "\" Indept=\"" + inDebt + "\"\n"
							+ " \t\t\t\t\tID=\"" + results.getString("ID") + "\" \n"
							+ " \t\t\t\t\tCustName=\"" + escapeXml(results.getString("CustName")) + "\" \n"
							+ " \t\t\t\t\tCompanyName=\"" + escapeXml(results.getString("CompanyName")) + "\" \n"
							+ " \t\t\t\t\tMobileNumber=\"" + escapeXml(results.getString("MobileNumber")) + "\" \n"
							+ ((canViewFinance) ? (" \t\t\t\t\tLastTransDate=\"" + results.getString("LastTransDate")
									+ "\"\n" + " \t\t\t\t\tCurrency=\" " + session.getCurrencyName() + "  \" \n"
									+ " \t\t\t\t\tCurrentBal=\"" + formatDecimal(results.getString("CurrentBal"), 2)
									+ "\" \n" + " \t\t\t\t\tCreditLimit=\""
									+ formatNumberString(results.getString("CreditLimit")) + "\" \n") : "")
							+ " \t\t\t\t\tAddress=\"" + escapeXml(results.getString("Address")) + "\"\n"
							+ " \t\t\t\t\tState_Region=\"" + escapeXml(results.getString("State_Region")) + "\" \n"
							+ " \t\t\t\t\tCountry=\"" + escapeXml(results.getString("Country")) + "\" \n"
							+ " \t\t\t\t\tSDiscount=\"" + results.getString("SDiscount") + "\"\n"
							+ " \t\t\t\t\tIADiscount=\"" + results.getString("IADiscount") + "\"\n"
							+ ((session.getIntSetting("PointAccuSystem") == 1)
									? (" \t\t\t\t\tPointValue=\"" + results.getDouble("PointValue") + "\"\n")
									: "PointValue=\"0\"\n")
							+ " \t\t\t\t" + ">\t");
			if (showExtraFields) {
				int extraCount = sizeOf(extraHeaders);
				for (int index = 0; index < extraCount; index++) {
					String value = "";
					// DATETIME columns are reformatted through formatDateTime; every other type is
					// written as the raw column string.
					if (sameText(extraTypes[index], "DATETIME")) {
						value = formatDateTime(results.getString(extraHeaders[index]));
					} else {
						value = results.getString(extraHeaders[index]);
					}
					write(out,  " <AFD header=\"" + extraHeaders[index] + "\" type=\"" + extraTypes[index] + "\">"
							+ value + "</AFD>");
				}
			}
			write(out, "</Result>\t");
		}
		// count is the number of rows written, so an empty result still produces a Totals element
		// with a zero count.
		write(out, "  <Totals TotalCustomers=\"" + formatCount(count) + "\"/>\n" + "         </data>\n");
		results.close();
	}

	@Override
	public String getServletInfo() {
		return "Servlet/Page Cust_Popgeter";
	}

			 
}
