/*
 * Adapts the generic data import page to one shared database table. dispatchAction takes the table
 * ID from the request, or else from the session, and checks that the user may see that table. It
 * then reads the table's name and description, captures column metadata from a one-row query, and
 * only after that hands over to the parent class. The three column methods read the stored
 * metadata, skip column 1 as the primary key, and describe the remaining columns to the parent.
 */
package unnamed;

import java.sql.ResultSetMetaData;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.SneakyThrows;

@WebServlet(
        name = "SharedDatabase_ImportData",
        urlPatterns = {"/SharedDatabase_ImportData", "/SharedDatabase_ImportData.jsp", "/SharedDatabase_ImportData.php"}
)
public class SharedDatabaseImportServlet extends DataImportServlet {

    // Written by dispatchAction before super.dispatchAction runs, and read by the column methods.
    // The servlet instance is shared across requests, and dispatchAction is synchronized on it.
    private ResultSetMetaData columnMetaData;

    @Override
    public synchronized void dispatchAction(final HttpServletRequest request, final HttpServletResponse response, final DatabaseConnection connection, final UserSession userSession) {

        // Permission "144" is required before anything else runs.
        checkPermission(request, response, userSession, connection, "144", true);

        String tableID = "";
        String query = "";
        String tableName = "";

        // Creates the session if none exists, so the table ID can be kept across import requests.
        HttpSession ses = request.getSession(true);

        //get the correct unique id
        if (this.isNotBlank(this.getParamRaw(request, "TableID"))) {
            // A TableID in the request wins and is also remembered in the session for later
            // requests.
            tableID = this.getHtmlParamRaw(request, "TableID");
            ses.setAttribute("ds_table_ID", tableID);
        } else {
            // Falls back to the ID remembered by an earlier request. With neither source the
            // response is 400 and nothing else runs.
            Object storedTableID = ses.getAttribute("ds_table_ID");
            if (storedTableID == null) {
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            tableID = storedTableID.toString();
        }

        QueryResult rs;

        // Parsing as a long and printing the value back leaves only digits and a sign, so " 42 "
        // becomes "42". Non-numeric text throws NumberFormatException.
        tableID = String.valueOf(Long.parseLong(tableID.trim()));

        query = "SELECT * FROM `shareddatabase` where `ID`=" + tableID;
        // Users without "35" only match tables of their own location or of location 0.
        if (!userSession.hasAccess("35")) {
            query += " and (`LocationID`=" + userSession.getLocationId() + " OR `LocationID`=0)";
        }
        rs = connection.executeQuery(query);
        // A missing table and a table hidden by location both end with 403.
        if (!rs.next()) {
            rs.close();
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        tableName = rs.getString("TableName");
        // The description and the back-quoted table name are stored in fields that the parent
        // class provides.
        this.tableLabel = rs.getString("Description");
        rs.close();

        this.mainTable = "`" + tableName + "`";
        // The limit of 0,1 fetches at most one row, since only the column metadata is needed.
        query = "SELECT * FROM `" + tableName + "` limit 0,1";
        rs = connection.executeQuery(query);
        columnMetaData = rs.getMetaData();
        rs.close();
        rs = null;

        super.dispatchAction(request, response, connection, userSession);
    }

    @Override
    @SneakyThrows
    public String[] getColumnNames(final DatabaseConnection connection, final UserSession userSession) {
        final AddItemList output = new AddItemList();

        // A table that holds only the ID column gives an empty array.
        int columnCount = columnMetaData.getColumnCount();

        //columns start from 1, column 1 is the primary key, which we omit
        for (int i = 2; i <= columnCount; i++) {

            String columnName = columnMetaData.getColumnName(i);
            String columnTypeName = columnMetaData.getColumnTypeName(i);

            output.addItem(columnName, columnName);
        }

        return (String[]) output.toArray(new String[0]);
    }

    @Override
    @SneakyThrows
    public ColumnMap getColumnLabels(final DatabaseConnection connection, final UserSession userSession) {
        final ColumnMap output = new ColumnMap();

        // Uses the same skip of column 1 as getColumnNames, so labels and names line up.
        int columnCount = columnMetaData.getColumnCount();

        //columns start from 1, column 1 is the primary key, which we omit
        for (int i = 2; i <= columnCount; i++) {

            String columnName = columnMetaData.getColumnName(i);
            String columnTypeName = columnMetaData.getColumnTypeName(i);

            output.put(columnName, columnName);
        }

        return output;
    }

    @Override
    @SneakyThrows
    public ColumnMap getColumnTypes(final DatabaseConnection connection, final UserSession userSession) {
        final ColumnMap  output = new ColumnMap();

        int columnCount = columnMetaData.getColumnCount();
        //columns start from 1, column 1 is the primary key, which we omit
        for (int i = 2; i <= columnCount; i++) {

            String columnName = columnMetaData.getColumnName(i);
            String columnTypeName = toUpperCaseSafe(columnMetaData.getColumnTypeName(i));
            // VARCHAR and BLOB both show as TEXT, and TINYINT shows as "BOOLEAN(0 or 1)". Any
            // other name, for example INT, passes through upper-cased.
            if (columnTypeName.equals("VARCHAR")) {
                columnTypeName = "TEXT";
            }
            if (columnTypeName.equals("BLOB")) {
                columnTypeName = "TEXT";
            }

            if (columnTypeName.equals("TINYINT")) {
                columnTypeName = "BOOLEAN(0 or 1)";
            }

            output.put(columnName, columnTypeName);
        }

        return output;
    }

}
