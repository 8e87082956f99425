/*
 * Sets up the generic data import for customers and supplies the column lists it uses to label,
 * type and map incoming data. The fixed customer columns are written out by hand. The custom
 * columns are read from customers_cust_fields, ordered by DataType, each time a list is built.
 * Mapped rows are imported through importFromTempTable.
 */
package unnamed;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "Cust_Create_Import", urlPatterns = { "/Cust_Create_Import", "/Cust_Create_Import.jsp", "/Cust_Create_Import.php" })
public class CustomerCreateImport extends DataImportServlet {

    @Override
    public void dispatchAction(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession session) {
        // The three table settings are assigned before the access check and the call to
        // super.dispatchAction, so they are in place when the inherited dispatch runs.
        tableLabel = session.getCustomerLabel();
        mainTable = "`customers`";
        secondaryTable = "`customers_cust`";
        checkModuleAccess(request, response, session, conn, "3", true);
        super.dispatchAction(request, response, conn, session);
    }

    @Override
    public void importMappedFields(HttpServletRequest request, HttpServletResponse response, DatabaseConnection conn, UserSession session) {
        importFromTempTable(request, response, conn, session);
    }

    @Override
    public ColumnMap getColumnLabels(DatabaseConnection conn, UserSession session) {
        // Labels for the fixed columns come first, followed by the custom columns, whose labels
        // are just their field names.
        return getTargetColumns(conn, session).merge(getExtraColumns(conn, session));
    }

    // Appends each custom field to the caller's list as a (FieldName, DataType) pair;
    // getColumnNames calls it after adding the fixed columns.
    public void addCustomFields(DatabaseConnection conn, UserSession session, PairList map0) {
        QueryResult rs0 = conn.executeQuery("SELECT `FieldName`,`DataType` FROM `customers_cust_fields`   order by `DataType` asc");
        while (rs0.next()) {
            map0.addPair(rs0.getString("FieldName"), rs0.getString("DataType"));
        }
    }

    @Override
    public ColumnMap getExtraColumns(DatabaseConnection conn, UserSession session) {
        // Each custom field name maps to itself, so the import shows the raw column name as its
        // label.
        ColumnMap map0 = new ColumnMap();
        QueryResult rs0 = conn.executeQuery("SELECT `FieldName`,`DataType` FROM `customers_cust_fields`   order by `DataType` asc");
        while (rs0.next()) {
            map0.put(rs0.getString("FieldName"), rs0.getString("FieldName"));
        }
        return map0;
    }

    @Override
    public String[] getColumnNames(DatabaseConnection conn, UserSession session) {
        // The same nineteen fixed columns appear here, in getTargetColumns and in getColumnTypes,
        // so a new customer column must be added to all three. Custom fields follow, paired with
        // their data type instead of a label.
        PairList pl = new PairList();
        pl.addPair("Title", "Title");
        pl.addPair("Sex", "Sex/Gender");
        pl.addPair("FirstName", "FirstName");
        pl.addPair("MiddleName", "MiddleName");
        pl.addPair("LastName", "LastName");
        pl.addPair("CompanyName", session.getCompanyLabel());
        pl.addPair("Address", "Address");
        pl.addPair("State_Region", "State/Region");
        pl.addPair("Country", "Country");
        pl.addPair("MobileNumber", "Mobile Number");
        pl.addPair("PhoneNumber", "Phone Number");
        pl.addPair("Email", "Email Address");
        pl.addPair("Website", session.getWebsiteLabel());
        pl.addPair("CreditLimit", "CreditLimit");
        pl.addPair("CurrentBal", "Current Balance");
        pl.addPair("DateReg", "Date Registered");
        pl.addPair("Status", "Status");
        pl.addPair("UserID", "Registerd By");
        pl.addPair("LocationID", session.getLocationLabel() + "-ID");
        addCustomFields(conn, session, pl);
        return pl.toArray(new String[0]);
    }

    @Override
    public ColumnMap getTargetColumns(DatabaseConnection conn, UserSession session) {
        // Maps each fixed column to the label shown during import; the company, website and
        // location labels come from the session.
        ColumnMap map0 = new ColumnMap();
        map0.put("Title", "Title");
        map0.put("Sex", "Sex/Gender");
        map0.put("FirstName", "FirstName");
        map0.put("MiddleName", "MiddleName");
        map0.put("LastName", "LastName");
        map0.put("CompanyName", session.getCompanyLabel());
        map0.put("Address", "Address");
        map0.put("State_Region", "State/Region");
        map0.put("Country", "Country");
        map0.put("MobileNumber", "Mobile Number");
        map0.put("PhoneNumber", "Phone Number");
        map0.put("Email", "Email Address");
        map0.put("Website", session.getWebsiteLabel());
        map0.put("CreditLimit", "CreditLimit");
        map0.put("CurrentBal", "Current Balance");
        map0.put("DateReg", "Date Registered");
        map0.put("Status", "Status");
        map0.put("UserID", "Registerd By");
        map0.put("LocationID", session.getLocationLabel() + "-ID");
        return map0;
    }

    @Override
    public ColumnMap getColumnTypes(DatabaseConnection conn, UserSession session) {
        // Type hints describe the expected input format, for example DateReg as YYYY-MM-DD and
        // Status as 0 or 1.
        ColumnMap map0 = new ColumnMap();
        map0.put("Title", "Text");
        map0.put("Sex", "Text( M or F)");
        map0.put("FirstName", "Text");
        map0.put("MiddleName", "Text");
        map0.put("LastName", "Text");
        map0.put("CompanyName", "Text");
        map0.put("Address", "Text");
        map0.put("State_Region", "Text");
        map0.put("Country", "Text");
        map0.put("MobileNumber", "Text");
        map0.put("PhoneNumber", "Text");
        map0.put("Email", "Text");
        map0.put("Website", "Text");
        map0.put("CreditLimit", "Number");
        map0.put("CurrentBal", "Number");
        map0.put("DateReg", "Date(YYYY-MM-DD)");
        map0.put("Status", "Number (0 or 1)");
        map0.put("UserID", "Number");
        map0.put("LocationID", "Number");
        QueryResult rs0 = conn.executeQuery("SELECT `FieldName`,`DataType` FROM `customers_cust_fields`   order by `DataType` asc");
        while (rs0.next()) {
            // Custom field types come straight from customers_cust_fields, so any DataType other
            // than VARCHAR appears exactly as stored.
            String dtyp = rs0.getString("DataType");
            // custom VARCHAR fields are shown as plain text
            if (dtyp.equalsIgnoreCase("VARCHAR")) {
                dtyp = "TEXT";
            }
            map0.put(rs0.getString("FieldName"), dtyp);
        }
        return map0;
    }
}
