/*
 * Configures a custom query page over staff records. The dispatcher fixes the module id, path and
 * title, runs a permission check and then hands control to CustomQueryPage. Two overrides supply
 * the base query's SQL and its column list. The SQL filters by the location resolved for the
 * request and appends a custom-field search clause. The columns are the fixed staff fields and the
 * custom fields marked for view; holders of right 175 also get personal, salary and bank columns
 * plus the remaining custom fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_StaffView_Query", urlPatterns = { "/Admin_StaffView_Query", "/Admin_StaffView_Query.jsp",
		"/Admin_StaffView_Query.php" })
public class StaffViewQueryServlet extends CustomQueryPage {

	@lombok.SneakyThrows @Override
	public void dispatchAction(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession userSession, int moduleId, String modulePath, String title, String scriptName, String rawData) {
		// The incoming moduleId, modulePath and title are overwritten, so whatever the caller
		// passes, this page always runs as module 2 with its own path and a title built from the
		// session's staff label.
		moduleId = 2;
		modulePath = "Admin_StaffView_Query";
		title = "View "+userSession.staffLabel();
		// The permission check with codes 173 and 175 runs before the base dispatcher; code 175
		// also decides the extra columns in defaultFields.
		requireAnyPermission(request,
				response,
				userSession
				, db, "173,175", true);
		super.dispatchAction(request, response, db, userSession, moduleId, modulePath, title, scriptName, rawData);
	}

	/** Staff query, limited to the session's location when one is set. */
	@Override
	public String buildCoreSql(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession userSession, String rawData) {

		// Only a location with text becomes a filter; an empty or null LocationID leaves wheremap
		// without a LocationID key.
		String LocationID = resolveLocationId(request, response, userSession, db);
		Map<String, Object> wheremap = new HashMap<>();
		if (hasText(LocationID)) {
			wheremap.put("LocationID", LocationID);
		}
		// SqlBuilder.staffQuery supplies everything after SELECT. The custom-field search clause
		// is then appended with mode 4, the same arguments StaffViewServlet uses for its XML
		// result query.
		String q = "SELECT " + SqlBuilder.staffQuery(wheremap);
		q += buildCustomerFieldSearch("staff", 4, null, request, response, userSession, db, null);
		return q;
	}

	@Override
	public List<ColumnDef> defaultFields(DatabaseConnection db, UserSession userSession, String rawData) {
		List<ColumnDef> fields = new ArrayList<>();
		fields.add(new ColumnDef("ID", userSession.staffLabel() + " ID", "N"));
		fields.add(new ColumnDef("LocationID", userSession.locationLabel() + " ID", "N"));
		fields.add(new ColumnDef("DeptID", userSession.getDeptLabel() + " ID", "N"));
		fields.add(new ColumnDef("Level", "Level ID", "N"));
		fields.add(new ColumnDef("Status", "Status", "B"));
		fields.add(new ColumnDef("OfficeLocation", userSession.locationLabel(), "T"));
		fields.add(new ColumnDef("Depts", userSession.getDeptLabel(), "T"));
		fields.add(new ColumnDef("LevelDescription", "Level", "T"));
		fields.add(new ColumnDef("Designation", "Designation", "T"));
		fields.add(new ColumnDef("Title", "Title", "T"));
		fields.add(new ColumnDef("FirstName", "First Name", "T"));
		fields.add(new ColumnDef("MiddleName", "Middle Name", "T"));
		fields.add(new ColumnDef("LastName", "Last Name", "T"));
		fields.add(new ColumnDef("MobileNumber", "Mobile Number", "T"));
		fields.add(new ColumnDef("ExMail", "Email Address", "T"));
		fields.add(new ColumnDef("Sex", "Sex/Gender", "C"));
		// Custom fields with ShowView=1 are added for every user, and ordering by DataType groups
		// them by type name.
		QueryResult rs = db.query("SELECT `FieldName`,`DataType` FROM `staff_cust_fields` where `ShowView`=1   order by `DataType` asc");
		while (rs.next()) {
			// Database type names are mapped to the codes used above: VARCHAR and TEXT to T,
			// NUMBER to N, DATE to D, DATETIME to DT. Any other name passes through unchanged, and
			// DataType is dereferenced directly, so rows need a non-null value. The field name
			// serves as both column name and label.
			String typ = rs.getString("DataType");
			if (typ.equalsIgnoreCase("VARCHAR"))
				typ = "T";
			if (typ.equalsIgnoreCase("TEXT"))
				typ = "T";
			if (typ.equalsIgnoreCase("NUMBER"))
				typ = "N";
			if (typ.equalsIgnoreCase("DATE"))
				typ = "D";
			if (typ.equalsIgnoreCase("DATETIME"))
				typ = "DT";
			fields.add(new ColumnDef(rs.getString("FieldName"), rs.getString("FieldName"), typ));
		}

		// Right 175 adds personal, employment and bank columns, then the ShowView=0 custom fields,
		// so these always follow the fixed and visible custom columns.
		if (userSession.hasRight("175")) {
			fields.add(new ColumnDef("DateOfBirth", "Date Of Birth", "D"));
			fields.add(new ColumnDef("TodayIsBirthDay", "Today Is Birth Day", "B"));
			fields.add(new ColumnDef("Address", "Address", "T"));
			fields.add(new ColumnDef("DateTime", "Date Registered", "DT"));
			fields.add(new ColumnDef("RegisteredBy", "Registered By", "N"));
			fields.add(new ColumnDef("EmployeeID", "Employee ID", "T"));
			fields.add(new ColumnDef("DateEmployed", "Date Employed", "D"));
			fields.add(new ColumnDef("GrossAnnualSalary", "Gross Annual Salary", "N"));
			fields.add(new ColumnDef("BasicSalary", "Basic Salary", "N"));
			fields.add(new ColumnDef("BankName", "Bank Name", "T"));
			fields.add(new ColumnDef("BankAccount", "Bank Account", "T"));
			fields.add(new ColumnDef("SortCode", "Sort Code", "T"));
			fields.add(new ColumnDef("PFA", "PFA", "T"));
			fields.add(new ColumnDef("PSA", "PSA", "T"));

			// The same type mapping applies here as in the first loop.
			rs = db.query("SELECT `FieldName`,`DataType` FROM `staff_cust_fields` where `ShowView`=0   order by `DataType` asc");
			while (rs.next()) {
				String typ = rs.getString("DataType");
				if (typ.equalsIgnoreCase("VARCHAR"))
					typ = "T";
				if (typ.equalsIgnoreCase("TEXT"))
					typ = "T";
				if (typ.equalsIgnoreCase("NUMBER"))
					typ = "N";
				if (typ.equalsIgnoreCase("DATE"))
					typ = "D";
				if (typ.equalsIgnoreCase("DATETIME"))
					typ = "DT";
				fields.add(new ColumnDef(rs.getString("FieldName"), rs.getString("FieldName"), typ));
			}
		}

		return fields;
	}

	@Override
	public String getServletInfo() {
		return "Servlet/Page Admin_UserView";
	}
}
