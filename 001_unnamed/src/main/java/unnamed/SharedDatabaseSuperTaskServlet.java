/*
 * Runs whole-table operations on the shared database table named by TableID, chosen by the action
 * parameter. Action 2 streams every row as a CSV download, 3 empties the table, and 4 removes both
 * its row in shareddatabase and the table itself. The registry lookup runs first and supplies the
 * real table name and description; for users without permission "35" it is limited by location.
 * Actions 3 and 4 report through the session buffers and then render the title bar and navigation,
 * and any other action value only renders that page.
 */
package unnamed;

import java.io.PrintWriter;
import java.sql.ResultSetMetaData;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

@WebServlet(
        name = "SharedDatabase_SuperTask",
        urlPatterns = {"/SharedDatabase_SuperTask", "/SharedDatabase_SuperTask.jsp", "/SharedDatabase_SuperTask.php"}
)
public class SharedDatabaseSuperTaskServlet extends BaseServlet {

    @Override
    @SneakyThrows
    public void writePage(final HttpServletRequest request, final HttpServletResponse response, final DatabaseConnection connection, final UserSession userSession) {
        String wherestr = "";
        int i = 0;
        int rowcount = 0;

        String query = "";

        int action = 0;
        String tableName = "";
        String tableDescr = "";
        String tabID = "";

        final String scriptName = this.getScriptName(request);
        final PrintWriter out = response.getWriter();

        this.writeHeader(request, response);

        this.writeMenu(request, response, userSession, connection);

        // Permission "43" is required before the table ID is read.
        checkPermission(request, response, userSession, connection, "43", true);

        String noRefresh = "";
        String cssSuccess = "";

        //get the correct unique id
        tabID = String.valueOf(Long.parseLong(this.getHtmlParamRaw(request, "TableID").trim()));


        //load the table
        query = "SELECT * FROM `shareddatabase` where `ID`=" + tabID;
        // The ID above has been parsed as a long, so only a number reaches this query. Users
        // without "35" only reach tables of their own location or of location 0.
        if (!userSession.hasAccess("35")) {
            query += " and (`LocationID`=" + userSession.getLocationId() + " OR `LocationID`=0)";
        }
        QueryResult resultRS = connection.executeQuery(query);
        // A missing or hidden table writes a plain message and returns before any action runs.
        if (!resultRS.next()) {
            writeText(out, "The specified database table could not be found");
            return;
        }
        tableName = resultRS.getString("TableName");
        tableDescr = resultRS.getString("Description");

        // Action values other than 2, 3 and 4 match no case and fall through to page rendering.
        action = this.getAbsIntParam(request, "action");

        switch (action) {


            case 2:

                // The whole table is read into the builder before any of it is written.
                query = "SELECT * FROM `" + tableName + "`";
                resultRS = connection.executeQuery(query);

                StringBuilder resultStr = new StringBuilder();
                String rowHeader = "";
                String rowData = "";

                ResultSetMetaData resultSetMetaData = resultRS.getMetaData();
                int columncount = resultSetMetaData.getColumnCount();
                String columnLabel = "";

                // Builds a quoted header line such as "ID","Name", and trimChar then drops the
                // final comma.
                for (i = 1; i <= columncount; i++) {
                    columnLabel = resultSetMetaData.getColumnName(i);
                    rowHeader += "\"" + columnLabel + "\",";
                }

                resultStr.append(trimChar(rowHeader, ',') + "\r\n");
                rowcount = 0;
                while (resultRS.next()) {
                    rowcount++;
                    for (i = 1; i <= columncount; i++) {
                        final String cellValue = resultRS.getString(i);
                        // A null cell becomes an empty quoted field, and inner quotes are doubled,
                        // so He said "hi" is written as "He said ""hi""".
                        rowData += "\"" + (cellValue == null ? "" : cellValue.replace("\"", "\"\"")) + "\",";
                    }

                    resultStr.append(trimChar(rowData, ',') + "\r\n");
                    // Each finished row ends with CRLF, and rowData is cleared so the next row
                    // starts empty.
                    rowData = "";
                }

                resultRS.close();
                resultRS = null;

                response.setHeader("Pragma", "public");
                response.setHeader("Expires", "0");
                response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
                response.setHeader("Content-Length", resultStr.length() + "");
                response.setHeader("Content-Type", "application/force-download");
                // Spaces in the description become underscores in the file name, so "Sales Leads"
                // downloads as Sales_Leads.csv.
                response.setHeader("Content-Disposition", "attachment; filename=" + replaceText(" ", "_", tableDescr) + ".csv");
                response.setHeader("Content-Description", "File Transfer");
                printObject(out, resultStr);
                stopExecution();
                break;

            case 3:


                try {

                    //run the update query
                    i = connection.executeUpdate("TRUNCATE TABLE `" + tableName + "`");

                    // A return value of -1 is treated as failure. The thrown message goes to the
                    // CSS buffer, and the success text is then skipped.
                    if (i == -1) {
                        throw new Exception("Could not empty table:");
                    }

                    userSession.setHtmlBuffer("All records in the specified database table has been deleted");

                } catch (final Exception ex) {
                    userSession.setCssBuffer(ex.getMessage());
                }
                break;

            case 4:

                try {

                    //run the update query
                    i = connection.executeUpdate("delete from `shareddatabase` where "
                            + " `ID`='" + tabID + "' limit 1 ");
                    // The registry row is removed before the table is dropped. If DROP then
                    // reports -1, the table is no longer listed but is still present.
                    if (i == -1) {
                        throw new Exception("Could not delete table");
                    }
                    i = connection.executeUpdate("DROP TABLE `" + tableName + "`");
                    if (i == -1) {
                        throw new Exception("Could not delete table");
                    }
                    userSession.setHtmlBuffer("DataBase table has been deleted");

                } catch (final Exception ex) {
                    userSession.setCssBuffer(ex.getMessage());
                }
                break;
        }//end switch

        // Runs after every action that reaches this point, and shows the outcome held in the
        // session buffers.
        this.writeTitleBar(request, response, userSession, connection);
        writeText(out, " <h1  class=\"redcolor underline\"><span class=\"hideonprint\">Shared Databases:::</span>Super Task</h1>\n");

        this.writeTopNav(request, response, userSession);
        this.writeSideNav(request, response, userSession);
        this.writeFooterIfBhtml(request, response, userSession, connection);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page SharedDatabase_SuperTask";
    }
}
