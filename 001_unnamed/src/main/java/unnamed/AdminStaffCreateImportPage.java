/*
 * Staff import page built on DataImportServlet. It sets the label, main table and secondary table,
 * then hands dispatch to the base class. It describes the staff columns through three parallel
 * views: names with labels, a label map and a type map. Each view extends the fixed staff fields
 * with the rows of `staff_cust_fields`, read in DataType order. Importing mapped fields goes
 * directly through importFromTempTable.
 */
package unnamed;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Admin_StaffCreate_Import", urlPatterns = {"/Admin_StaffCreate_Import",
    "/Admin_StaffCreate_Import.jsp","/Admin_StaffCreate_Import.php"})
public class AdminStaffCreateImportPage extends DataImportServlet {

    @Override
    public void dispatchAction(HttpServletRequest request,
            HttpServletResponse response, DatabaseConnection databaseConnection,
            UserSession userSession) {

        // The label and both tables are set, and the 172 access check (true flag) is made, before
        // the base dispatcher runs.
        this.tableLabel = userSession.getStaffLabel();
        this.mainTable = "`staff`";
        this.secondaryTable = "`staff_cust`";
        this.checkAccess(request, response, userSession, databaseConnection, "172", true);

        super.dispatchAction(request, response, databaseConnection, userSession);

    }

    @Override
    public void importMappedFields(HttpServletRequest request, HttpServletResponse response, DatabaseConnection databaseConnection, UserSession userSession) {
        importFromTempTable(request, response, databaseConnection, userSession);
    }

    @Override
    public ColumnMap getColumnLabels(DatabaseConnection databaseConnection,
            UserSession userSession) {
        // The result is the fixed staff labels merged with the custom fields. Custom fields map to
        // their own names, so each one's label equals its field name.
        return getTargetColumns(databaseConnection, userSession).merge(getExtraColumns(databaseConnection, userSession));
    }

    // Appends each custom field as a (FieldName, DataType) pair. Unlike the fixed pairs in
    // getColumnNames, the second item here is the data type rather than a display label.
    public void addCustomFields(DatabaseConnection databaseConnection,
            UserSession userSession, PairList columnLabels) {
        QueryResult rs0 = databaseConnection.executeQuery("SELECT `FieldName`,`DataType` FROM `staff_cust_fields`   order by `DataType` asc");
        while (rs0.next()) {
            columnLabels.add(rs0.getString("FieldName"), rs0.getString("DataType"));
        }
        rs0.close();
    }

    @Override
    public ColumnMap getExtraColumns(DatabaseConnection databaseConnection,
            UserSession userSession) {
        // Keys and values are both FieldName, so a custom field such as "Branch" appears with the
        // label "Branch".
        ColumnMap map = new ColumnMap();
        QueryResult rs0 = databaseConnection.executeQuery("SELECT `FieldName`,`DataType` FROM `staff_cust_fields`   order by `DataType` asc");
        while (rs0.next()) {
            map.put(rs0.getString("FieldName"), rs0.getString("FieldName"));
        }
        rs0.close();
        return map;
    }
    

    @Override
    public String[] getColumnNames(DatabaseConnection databaseConnection,
            UserSession userSession) {

        // Lists the 24 fixed staff columns in form order, followed by the custom fields. The keys
        // and labels must match getTargetColumns.
        PairList arr0 = new PairList();

        arr0.add("LocationID", userSession.getOfficeLocationLabel());
        arr0.add("DeptID", userSession.getDeptLabel());
        arr0.add("Level", "Grade/Level");
        arr0.add("Designation", "Designation");

        arr0.add("Title", "Title");
        arr0.add("FirstName", "First Name");
        arr0.add("MiddleName", "Middle Name");
        arr0.add("LastName", "Last Name");

        arr0.add("Sex", "Sex/Gender");
        arr0.add("DateOfBirth", "Date Of Birth");
        arr0.add("Address", "Address");
        arr0.add("MobileNumber", "Mobile Number");
        arr0.add("ExMail", "Email Address");
        arr0.add("DateTime", "Date Registered");
        arr0.add("RegisteredBy", "Registered By"); 
        arr0.add("EmployeeID", "Employee ID");
        arr0.add("DateEmployed", "Date Employed");
        arr0.add("GrossAnnualSalary", "Gross Annual Salary");
        
        arr0.add("BasicSalary", "Basic Salary");
        arr0.add("BankName", "Bank Name");
        arr0.add("BankAccount", "Bank Account");
        arr0.add("SortCode", "Sort Code");
        arr0.add("PFA", "PFA");
        arr0.add("PSA", "PSA"); 
        
         addCustomFields(databaseConnection,   userSession,   arr0) ;
        return arr0.toArray(new String[0]);
    }

    @Override
    public ColumnMap getTargetColumns(DatabaseConnection databaseConnection,
            UserSession userSession) {
        // Uses the same keys and labels as the fixed part of getColumnNames. Adding a staff column
        // means updating both, and getColumnTypes as well.
        ColumnMap map = new ColumnMap();

        map.put("LocationID", userSession.getOfficeLocationLabel());
        map.put("DeptID", userSession.getDeptLabel());
        map.put("Level", "Grade/Level");
        map.put("Designation", "Designation");

        map.put("Title", "Title");
        map.put("FirstName", "First Name");
        map.put("MiddleName", "Middle Name");
        map.put("LastName", "Last Name");

        map.put("Sex", "Sex/Gender");
        map.put("DateOfBirth", "Date Of Birth");
        map.put("Address", "Address");
        map.put("MobileNumber", "Mobile Number");
        map.put("ExMail", "Email Address");
        map.put("DateTime", "Date Registered");
        map.put("RegisteredBy", "Registered By");
       
        map.put("EmployeeID", "Employee ID");
        map.put("DateEmployed", "Date Employed");
        map.put("GrossAnnualSalary", "Gross Annual Salary");
        map.put("BasicSalary", "Basic Salary");
        map.put("BankName", "Bank Name");
        map.put("BankAccount", "Bank Account");
        map.put("SortCode", "Sort Code");
        map.put("PFA", "PFA");
        map.put("PSA", "PSA");

        return map;
    }

    @Override
    public ColumnMap getColumnTypes(DatabaseConnection databaseConnection,
            UserSession userSession) {
        // The types are readable hints for the import layout, such as "Number", "Text(M or F)" and
        // "Date(YYYY-MM-DD)".
        ColumnMap map = new ColumnMap();

        map.put("LocationID", "Number");
        map.put("DeptID", "Number");
        map.put("Level", "Number");
        map.put("Designation", "Text");

        map.put("Title", "Text");
        map.put("FirstName", "Text");
        map.put("MiddleName", "Text");
        map.put("LastName", "Text");

        map.put("Sex", "Text(M or F)");
        map.put("DateOfBirth", "Date(YYYY-MM-DD)");
        map.put("Address", "Text");
        map.put("MobileNumber", "Text");
        map.put("ExMail", "Text");
        map.put("DateTime", "Date(YYYY-MM-DD)");
        map.put("RegisteredBy", "Number");

        map.put("EmployeeID", "Text");
        map.put("DateEmployed", "Date(YYYY-MM-DD)");
        map.put("GrossAnnualSalary", "Number");
        map.put("BasicSalary", "Number");
        map.put("BankName", "Text");
        map.put("BankAccount", "Text");
        map.put("SortCode", "Text");
        map.put("PFA", "Text");
        map.put("PSA", "Text");
        

        QueryResult rs0 = databaseConnection.executeQuery("SELECT `FieldName`,`DataType` FROM `staff_cust_fields`   order by `DataType` asc");
        while (rs0.next()) {
            String ft = rs0.getString("DataType");
            // The comparison ignores case, so "varchar" and "VARCHAR" are both shown as TEXT. Any
            // other DataType, for example "INT", is passed through unchanged.
            if (ft.equalsIgnoreCase("VARCHAR")) {
                ft = "TEXT";
            }
            map.put(rs0.getString("FieldName"), ft);
        }
        rs0.close();

        return map;
    }
}
