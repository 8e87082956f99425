/*
 * Shows the rows of one shared database table through the generic custom query page.
 * dispatchAction parses the SDID parameter and checks that the user may see the table, both by
 * location and by the UserIDS list. It then passes the table name as the primary table, with a
 * page target that carries the same SDID. buildCoreSql selects every column of that table.
 * defaultFields derives column definitions from the metadata of a one-row query.
 */
package unnamed;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

@WebServlet(
        name = "SharedDatabase_ViewTable_Query",
        urlPatterns = {"/SharedDatabase_ViewTable_Query", "/SharedDatabase_ViewTable_Query.jsp", "/SharedDatabase_ViewTable_Query.php"}
)
public class SharedDatabaseQueryServlet extends CustomQueryPage {

    @Override
    public void dispatchAction(final HttpServletRequest request, final HttpServletResponse response, final DatabaseConnection connection, final UserSession userSession,
                               final int outmode, final String pageTarget, final String pageTitle, final String favIcon, final String primaryTable) throws Exception {

        // Permission "44" is required to view a table.
        checkPermission(request, response, userSession, connection, "44", true);

        String tableID = "";
        String query = "";
        String tableName = "";
        QueryResult rs;

        // Parsing as a long leaves only digits and a sign in tableID, and non-numeric text throws
        // NumberFormatException.
        tableID = String.valueOf(Long.parseLong(this.getHtmlParamRaw(request, "SDID").trim()));

        query = "SELECT * FROM `shareddatabase` where  `ID`=" + tableID;
        if (!userSession.hasAccess("35")) {
            query += " and (`LocationID`=" + userSession.getLocationId() + " OR `LocationID`=0)";
        }
        // Without "43", UserIDS must be null or must list the user's ID. Wrapping both sides in
        // commas makes ",5," match inside ",3,5,7," but not inside ",15,".
        if (!userSession.hasAccess("43")) {
            query += " and (`UserIDS` is null or concat(',',`UserIDS`,',') like '%," + userSession.getUid() + ",%' )";
        }
        rs = connection.executeQuery(query);
        if (!rs.next()) {
            rs.close();
            // A missing table and a table hidden from the user both answer 403 through sendError.
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        tableName = rs.getString("TableName");
        String description = rs.getString("Description");
        rs.close();

        // outmode is always passed as 0, whatever value arrived. The table's description becomes
        // the page title.
        super.dispatchAction(request, response, connection, userSession, 0, "SharedDatabase_ViewTable_Query?SDID=" + tableID, description, favIcon, tableName);

    }

    @Override
    public String buildCoreSql(HttpServletRequest request, HttpServletResponse response, final DatabaseConnection connection, final UserSession userSession, String primaryTable) {
        // Selects every column of the table name that dispatchAction passed as primaryTable.
        return "SELECT * FROM `" + primaryTable + "` ";
    }

    @Override
    @SneakyThrows
    public List<ColumnDef> defaultFields(final DatabaseConnection connection, final UserSession userSession, String primaryTable) {
        String query = "";
        String columnName = "";
        String columnType = "";
        String columnTag = "";

        final List<ColumnDef> output = new ArrayList<>();

        query = "SELECT * FROM `" + primaryTable + "` limit 0,1";

        QueryResult rs = connection.executeQuery(query);
        ResultSetMetaData resultSetMetaData = rs.getMetaData();
        int colcount = resultSetMetaData.getColumnCount();

        // Unlike the import page, this loop starts at column 1, so the ID column is included.
        for (int i = 1; i <= colcount; i++) {

            columnName = resultSetMetaData.getColumnName(i);
            columnType = toUpperCaseSafe(resultSetMetaData.getColumnTypeName(i));

            columnTag = "";

            // Character types and any name not listed, such as BIGINT, get T. TINYINT and BOOL get
            // B, DATETIME gets DT, DATE gets D, and INT, DOUBLE, DECIMAL and REAL get NS.
            switch (columnType) {

                case "CHAR":
                case "TEXT":
                case "VARCHAR":
                    columnTag = "T";
                    break;

                case "TINYINT":
                case "BOOL":
                    columnTag = "B";
                    break;

                case "DATETIME":
                    columnTag = "DT";
                    break;

                case "DATE":
                    columnTag = "D";
                    break;

                case "INT":
                case "DOUBLE":
                case "DECIMAL":
                case "REAL":
                    columnTag = "NS";
                    break;

                default:
                    columnTag = "T";
                    break;

            }

            // The label replaces underscores with spaces, so first_name shows as "first name".
            output.add(new ColumnDef(columnName, columnName.replace('_', ' '), columnTag));
        }

        rs.close();
        rs = null;
        return output;
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page SharedDatabase_ViewTable_Query";
    }//end getServletInfo()
}
