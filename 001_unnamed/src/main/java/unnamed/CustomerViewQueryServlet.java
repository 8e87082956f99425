/*
 * Builds the customer listing query page on top of CustomQueryPage. The parent's dispatcher drives
 * the request, and this class supplies three things: a fixed page identity, the core SQL and the
 * default column set. The SQL is narrowed to the current user unless access code 80 is held, and
 * to a location when the SupplierAttachedToLocation setting is 1. The columns combine fixed
 * fields, credit fields shown only with access 5, and user-defined fields read from
 * customers_cust_fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

@WebServlet(name = "Cust_View_Query", urlPatterns = {
        "/Cust_View_Query", "/Cust_View_Query.jsp", "/Cust_View_Query.php"
})
public class CustomerViewQueryServlet extends CustomQueryPage {

    @Override
    @SneakyThrows
    public void dispatchAction(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConn, UserSession session, int PageFormat,
                               String pageCode, String moduleName, String moduleCode, String moduleTheme) {
        // The parent always receives format 1, the Cust_View_Query code and a name built from the
        // customer label. The access check on 4,80 runs before handing off.
        int pageFormat = 1;
        pageCode = "Cust_View_Query";
        moduleName = "View " + session.getCustomerLabel();
        requireAccess(request, response, session, dbConn, "4,80", true);
        super.dispatchAction(request, response, dbConn, session, pageFormat, pageCode, moduleName, moduleCode, moduleTheme);
    }

    @Override
    public String buildCoreSql(HttpServletRequest request, HttpServletResponse response, DatabaseConnection dbConn, UserSession session, String Query_) {
        String query = "";
        String userId = "";
        // With access code 80 the UserID filter stays out and every user's customers are listed.
        // Without it, only rows whose UserID is the current user's id are listed.
        if (checkAccessCode(request, response, session, dbConn, "80", false, false)) {
            userId = "";
        } else {
            userId = session.getUid() + "";
        }
        Map filters = new HashMap();
        if (isNotBlank(userId)) {
            filters.put("UserID", userId);
        }
        // A location filter is added only when the setting equals 1 and getLocationFilter returns
        // a non-blank value.
        if (session.getSettingInt("SupplierAttachedToLocation") == 1) {
            String ParamLocationID = "";
            ParamLocationID = getLocationFilter(request, response, session, dbConn);
            if (isNotBlank(ParamLocationID)) {
                filters.put("LocationID", ParamLocationID);
            }
        }

        // The filter map decides the WHERE part built by SqlBuilder.customerQuery. The
        // custom-field search text returned for code 4 is appended after it.
        query = "SELECT " + SqlBuilder.customerQuery(filters);
        query += buildCustomerFieldSearch(4, null, request, response, session, dbConn, null);
        return query;
    }

    @Override
    public List<ColumnDef> defaultFields(DatabaseConnection dbConn, UserSession session, String ParamCodeName) {
        List Fields = new ArrayList();

        // Each ColumnDef takes a field key, a display label and a type code, for example N, T, C,
        // B, D, DT or NS.
        Fields.add(new ColumnDef("ID", "ID", "N"));
        Fields.add(new ColumnDef("Title", "Title", "T"));
        Fields.add(new ColumnDef("Sex", "Sex/Gender", "C"));

        Fields.add(new ColumnDef("CustName", "Full " + session.getContactNameLabel(), "T"));
        Fields.add(new ColumnDef("FirstName", "First Name", "T"));
        Fields.add(new ColumnDef("MiddleName", "Middle Name", "T"));
        Fields.add(new ColumnDef("LastName", "Last Name", "T"));
        Fields.add(new ColumnDef("CompanyName", session.getCompanyNameLabel(), "T"));
        Fields.add(new ColumnDef("Address", "Address", "T"));
        Fields.add(new ColumnDef("State_Region", "State/Region", "T"));
        Fields.add(new ColumnDef("Country", "Country", "T"));
        Fields.add(new ColumnDef("MobileNumber", "Mobile Number", "T"));
        Fields.add(new ColumnDef("PhoneNumber", "Phone Number", "T"));
        Fields.add(new ColumnDef("Email", "Email Address", "T"));
        Fields.add(new ColumnDef("Website", session.getWebsiteLabel(), "T"));
        Fields.add(new ColumnDef("DateReg", "Date Registered", "DT"));
        Fields.add(new ColumnDef("Status", "Status", "B"));
        Fields.add(new ColumnDef("UserID", "Registerd By", "N"));

        Fields.add(new ColumnDef("DateOfBirth", "Date Of Birth", "D"));
        Fields.add(new ColumnDef("TodayIsBirthDay", "Today Is Birth Day", "B"));
        // The credit limit, balance and last transaction columns appear only for users with access
        // 5.
        if (session.hasAccess("5")) {
            Fields.add(new ColumnDef("CreditLimit", "Credit Limit", "N"));
            Fields.add(new ColumnDef("CurrentBal", "Current Balance", "NS"));
            Fields.add(new ColumnDef("LastTransDate", "Last Transaction Date", "D"));
        }

        //added user defined fields
        String Query = "SELECT `FieldName`,`DataType` FROM `customers_cust_fields`   order by `DataType` asc";
        // User-defined fields are appended in DataType order, after the fixed columns and before
        // LocationID.
        QueryResult rsd_ = dbConn.executeQuery(Query);
        while (rsd_.next()) {

            String DataType = rsd_.getString("DataType");
            // VARCHAR and TEXT map to T, NUMBER to N, DATE to D and DATETIME to DT, ignoring case.
            // Any other DataType is passed through unchanged as the type code.
            if (DataType.equalsIgnoreCase("VARCHAR")) {
                DataType = "T";
            }
            if (DataType.equalsIgnoreCase("TEXT")) {
                DataType = "T";
            }
            if (DataType.equalsIgnoreCase("NUMBER")) {
                DataType = "N";
            }
            if (DataType.equalsIgnoreCase("DATE")) {
                DataType = "D";
            }
            if (DataType.equalsIgnoreCase("DATETIME")) {
                DataType = "DT";
            }

            // The stored field name serves as both the column key and its label.
            Fields.add(new ColumnDef(rsd_.getString("FieldName"), rsd_.getString("FieldName"), DataType));
        }

        //end of adding user defined fields
        Fields.add(new ColumnDef("LocationID", session.getOfficeLocationLabel() + " ID", "N"));
        return Fields;
    }

}
