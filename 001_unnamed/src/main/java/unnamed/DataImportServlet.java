/*
 * Runs a two-step CSV import for users with access level 1. The first request takes a multipart
 * upload and copies every CSV row into a new per-session temp table whose columns are all TEXT. It
 * then previews five rows and renders a form that maps each fixed target column to a CSV column.
 * The second request copies the mapped columns from the temp table into the main table with one
 * INSERT IGNORE ... SELECT and drops the temp table. The temp table's name is kept in the HTTP
 * session attribute tempimporttable between the two requests, so both steps must run in the same
 * session.
 */
package unnamed;

import com.csvreader.CsvReader;

import java.io.File;
import java.io.PrintWriter;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.SneakyThrows;

@WebServlet(name = "DataImportBase", urlPatterns = {"/DataImportBase", "/DataImportBase.jsp", "/DataImportBase.php"})
public class DataImportServlet extends BaseServlet {

    // Shown in the upload page heading as "Import Data into <label> Database".
    public String tableLabel = "This Table";
    // Holds its own backticks because it is concatenated straight into INSERT statements;
    // importMappedFields and importFromTempTable insert into it.
    public String mainTable = "`test_import`";//base table to be imported to
    // Only importFromTempTable writes here, filling `__ID` with IDs taken from the main table.
    public String secondaryTable = "`test_import2`";//extra table to be imported to
    // CSS classes alternated across table rows; the index is flipped before each row is written,
    // so the first row gets "even", then "odd", and so on.
    public String[] rowStyles = {"odd", "even"};

    @Override
    @SneakyThrows
    public void handleRequest(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession userSession) {
        String action = "";
        // The request is initialised and the doctype written before access is checked and before
        // any page body is produced.
        initRequest(request);
        PrintWriter out = response.getWriter();

        writeDoctype(request, response);

        checkAccess(request, response, userSession, db);

        dispatchAction(request, response, db, userSession);
    }

    // Routes on the numeric action parameter: 1 imports the uploaded CSV into a temp table, 2
    // applies the field mapping, and anything else shows the upload form. A missing parameter
    // leaves action at 0, which also shows the form. Only access level 1 passes the first check;
    // any other level is sent through handleRedirect and nothing else runs.
    public void dispatchAction(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession userSession) {
        if (userSession.getAccessLevel() != 1) {
            handleRedirect(request, response, userSession, db, 0, true);
            return;
        }
        // A new uploader for each request, bound to this servlet; its form handler parses the
        // multipart body once and is reused by importCsvFile. The upload form posts
        // multipart/form-data, so action is read through the uploader rather than the plain
        // request.
        FileUploadServlet fileuploader = new FileUploadServlet();
        fileuploader.init(request, this);
        int action = 0;
        if (isPresent(fileuploader.readParameter(request, "action"))) {
            action = fileuploader.getIntParameter(request, "action");
        }
        switch (action) {
            case 1:
                importCsvFile(fileuploader, request, response, db, userSession);
                break;
            case 2:
                importMappedFields(request, response, db, userSession);
                break;
            default:
                showUploadForm(request, response, db, userSession);
                break;
        }
    }

    // Renders the upload form, which posts action=1 with the file_csv file field and the rowheader
    // checkbox, followed by a reference table of the target columns. It is also the page shown
    // after each mapping step and after any failure in importCsvFile.
    @SneakyThrows
    public void showUploadForm(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession userSession) {
        writeHeader(request, response, userSession, db);
        writeMenu(request, response, userSession);
        PrintWriter out = response.getWriter();

        writeHtml(out, "   <h1 class=\"redcolor underline\">Import Data into " + tableLabel
                + " Database</h1>\n"
                + " <div  class=\"datasourcedivs\" >\n"
                + "\n"
                + "\n"
                + "                    <form     enctype=\"multipart/form-data\"  method=\"post\" class=\"right "
                + (userSession.sdiInterface ? "noformitevent" : "") + "\"  "
                + "action=\"" + encodeUrl(actionUrl(request)) + "\" responseMode=\"2\" dataType=\"html\" submitStatus=\"0\" >\n"
                + "\n"
                + "                      <input type=\"hidden\" name=\"action\" value=\"1\" />\n"
                + "\n"
                + "\n"
                + "                    <p>You can upload CSV files only<br/>\n"
                + "                      <input type=\"file\" name=\"file_csv\" >\n"
                + "\n"
                + "                      </p>\n"
                + "                      <p><input name=\"rowheader\" type=\"checkbox\" value=\"1\" /> Check if  First Row is the Header( if checked the first row of your uploaded data will be used as Header )\n"
                + "\n"
                + "                      </p>\n"
                + "                        <input type=\"reset\"   class=\"Button\" value=\"Cancel\" />\n"
                + "                        <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Upload Data\" />\n"
                + "\n"
                + "                    </form>\n"
                + "            <h3>Below are the Fields/Columns Your file can have</h3>\n"
                + "            <table>\n"
                + "                <thead>\n"
                + "                <tr>\n"
                + "                    <th>Column</th> <th>Field/Column Name</th> <th>Data Type</th>\n"
                + "                </tr>\n"
                + "                </thead>\n"
                + "                <tbody>\n");
        // Labels and types are looked up with the keys returned by getColumnNames, so both maps
        // need the same keys.
        ColumnMap extracolumnlabels = getColumnLabels(db, userSession);
        ColumnMap extracolumntypes = getColumnTypes(db, userSession);
        int tableindex = 0;
        int rowscount = 0;

        String[] columndata = getColumnNames(db, userSession);
        for (int index = 0; index < columndata.length; index++) {
            String column = columndata[index];
            // rowscount gives the 1-based number in the first cell of each row.
            rowscount++;
            if (tableindex == 0) {
                tableindex = 1;
            } else {
                tableindex = 0;
            }
            String Coltitle = extracolumnlabels.getString(column);
            String ColType = extracolumntypes.getString(column);
            writeHtml(out, "<tr class=" + rowStyles[tableindex] + "><td>" + rowscount + "</td><td>" + Coltitle + "</td><td>" + ColType + "</td></tr>");
        }

        writeHtml(out, " </tbody>\n"
                + "            </table>\n"
                + "\n"
                + "        </div>\n");

        writeFooter(request, response, userSession, db);
    }

    // Step one of the import. It checks the upload, reads the CSV with a comma delimiter and
    // creates a temp table named temp_<epoch millis> with an auto-increment `__ID` plus one TEXT
    // column per CSV column. It then inserts every data row and shows a five-row preview followed
    // by the mapping form. Any exception in the try block goes to the catch, which closes the
    // reader, releases the upload and shows the exception's message over the upload form.
    @SneakyThrows
    public void importCsvFile(FileUploadServlet fileuploader, HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession userSession) {
        PrintWriter out = response.getWriter();

        String filelocation = "";
        CsvReader insertdata = null;
        try {
            // getFileSize returns -1 when the form carried no file_csv part; a zero-byte file gets
            // past this check.
            long filesize = fileuploader.getFileSize(request, "file_csv");
            if (filesize == -1L) {
                fail("No CSV or Excel  File Uploaded");
            }
            filelocation = fileuploader.getFileName(request, "file_csv");
            // Only the last three characters of the client's file name are compared, ignoring
            // case: for report.CSV the length is 10, the index is 7 and the tail is CSV, which
            // passes.
            int fileextindex = lengthOf(filelocation) - 3;
            String fileext = substringFrom(filelocation, fileextindex);
            if (!fileext.equalsIgnoreCase("csv")) {
                fail("The File is not a CSV file: " + filelocation);
            }
            insertdata = new CsvReader(fileuploader.getFileLocation(request, "file_csv"), ',');
            int insertColumns = 0;
            // The checkbox sends 1 when ticked; only exactly 1 later means the first row is a
            // header, and an unticked box leaves 0.
            if (hasContent(fileuploader.readParameter(request, "rowheader"))) {
                insertColumns = fileuploader.getIntParameter(request, "rowheader");
            }
            int totalrows = 0;
            int totalImported = 0;
            int p = 0;
            int j = 0;
            String columnarr[] = null;
            String insertrow[] = null;
            String[] columns;
            // The first record is read before the loop because it supplies the column count and
            // either the header names or the first data row.
            insertdata.readRecord();
            columns = insertdata.getValues();
            if (columns == null) {
                fail("Could not process data");
            }
            // Cloned before the loop below overwrites columns in place with Column_N names, so the
            // first row's original values survive for insertion when there is no header.
            insertrow = columns.clone();
            int columnslength = insertdata.getColumnCount();

            if (columnslength <= 0) {
                fail("Could not process data");
            }
            // With a header, each name goes through replaceText with a space and an underscore.
            // Without one, names become Column_1, Column_2, ..., so a three-column file gives
            // Column_1 to Column_3.
            for (int m = 0; m < columnslength; m++) {
                if (insertColumns == 1) {
                    columns[m] = replaceText(" ", "_", columns[m]);
                } else {
                    columns[m] = (new StringBuilder()).append("Column_").append(m + 1).toString();
                }
            }
            // With a header, the first record is not data, so the loop's first pass inserts
            // nothing.
            if (insertColumns == 1) {
                insertrow = null;
            }
            HttpSession session = request.getSession(true);
            // Only one temp table per session: one left from an earlier unfinished upload is
            // dropped before the new one is created.
            if (isSet(session.getAttribute("tempimporttable"))) {
                db.executeUpdate(" drop table " + session.getAttribute("tempimporttable"));
                session.removeAttribute("tempimporttable");
            }
            // Epoch milliseconds keep names apart between uploads. The stored name includes its
            // backticks, so it can go straight into the INSERTs, the preview SELECT and the later
            // DROP.
            String temptable = (new StringBuilder()).append("`temp_").append(epochMillis()).append("`").toString();
            String maketemptable = (new StringBuilder()).append("create table ").append(temptable).append("").append("(").append("`__ID` BIGINT NOT NULL AUTO_INCREMENT ,").toString();
            for (int m = 0; m < columnslength; m++) {
                // Each backtick inside a column name is doubled so the identifier stays inside its
                // quotes, e.g. a`b becomes `a``b`.
                maketemptable = (new StringBuilder()).append(maketemptable).append(" `").append(columns[m].replace("`", "``")).append("` TEXT NULL ,").toString();
            }

            maketemptable = maketemptable + " PRIMARY KEY ( `__ID` ) ) ENGINE=MYISAM";
            int createdtable = db.executeUpdate(maketemptable);
            // A return of -1 or lower is treated as failure; one cause is a CSV column named __ID,
            // which clashes with the key column.
            if (createdtable <= -1) {
                fail("Could not create temp table ensure that the file does not have any coloumn like __ID ");
            }
            // Recorded only after the CREATE succeeds; if a later step throws, the name stays in
            // the session and the next upload or mapping step drops the table.
            session.setAttribute("tempimporttable", temptable);
            String fieldsmake = "";
            String valuesmake = "";
            // j stays 0, so the first column is written without a comma and the rest with one:
            // columns a, b, c give `a`, `b`, `c`.
            for (int m = 0; m < columnslength; m++) {
                String field = columns[m].replace("`", "``");
                if (m == j) {
                    fieldsmake = (new StringBuilder()).append(fieldsmake).append("`").append(field).append("`").toString();
                } else if (m > j) {
                    fieldsmake = (new StringBuilder()).append(fieldsmake).append(", `").append(field).append("`").toString();
                }
            }
            // Every INSERT lists all columnslength columns, a count taken from the first record.
            int rowlength = columnslength;
            // the first pass may have no data row when the header row was consumed
            do {
                if (insertrow != null) {
                    valuesmake = "";
                    // Cells are single-quoted after escapeSql. A short row is padded with empty
                    // strings and cells past columnslength are dropped, so with 3 columns the row
                    // x,y gives 'x', 'y', ''.
                    for (int n = j; n < rowlength; n++) {
                        if (n == j) {
                            valuesmake = (new StringBuilder()).append(valuesmake).append("'").append(escapeSql(n < insertrow.length ? insertrow[n] : "")).append("'").toString();
                            continue;
                        }
                        valuesmake = (new StringBuilder()).append(valuesmake).append(", '").append(escapeSql(n < insertrow.length ? insertrow[n] : "")).append("'").toString();
                    }

                    // INSERT IGNORE lets a row the database rejects be skipped instead of failing
                    // the import; totalImported counts only statements that affected a row.
                    if (db.executeUpdate((new StringBuilder()).append("INSERT ignore INTO ").append(temptable).append(" (").append(fieldsmake).append(") VALUES (").append(valuesmake).append(")").toString()) > 0) {
                        totalImported++;
                    }
                }
                // totalrows counts loop passes, including the pass for a header row.
                totalrows++;
                // Cleared before reading, so the loop stops once readRecord returns false at the
                // end of the input.
                insertrow = null;
                if (insertdata.readRecord()) {
                    insertrow = insertdata.getValues();
                }
            } while (insertrow != null);

            // The reader is closed before the uploaded file is deleted; from here on the data is
            // only in the temp table.
            insertdata.close();
            File uploadedFile = new File(fileuploader.getFileLocation(request, "file_csv"));
            uploadedFile.delete();
            writeHeader(request, response, userSession, db);
            writeHtml(out, "<br/>Total records of : " + totalImported + " from the uploaded data has been  imported into a temp location ");
            writeHtml(out, "<br/> Displaying the first five rows of your uploaded data:");
            // The preview is read back from the temp table, so it shows what was actually stored,
            // with `__ID` in the SN column.
            QueryResult displaytable = db.executeQuery((new StringBuilder()).append("select * from  ").append(temptable).append(" limit 5").toString());
            writeHtml(out, "<table><thead>   <tr>   <th>SN</th>");
            for (int m = 0; m < columnslength; m++) {
                writeHtml(out, "<th>" + escapeHtml(columns[m]) + "</th>");
            }

            writeHtml(out, "</tr> </thead> <tbody>");
            int tableindex = 0;
            // The loop's update step writes the closing </tr> after each row's cells.
            for (; displaytable.next(); writeHtml(out, "</tr>")) {
                if (tableindex == 0) {
                    tableindex = 1;
                } else {
                    tableindex = 0;
                }
                writeHtml(out, (new StringBuilder()).append("<tr class=").append(rowStyles[tableindex]).append(">  ").append("<td>").append(displaytable.getString("__ID")).append("</td>").toString());
                for (int m = 0; m < columnslength; m++) {
                    // Each cell is fetched by the column name used in the CREATE and passed
                    // through escapeHtml, since it is raw file content.
                    writeHtml(out, "<td>" + escapeHtml(displaytable.getString(columns[m])) + "</td>");
                }
            }

            writeHtml(out, "</tbody></table>");
            // The upload's temporary resources are released before the mapping form, which needs
            // only the column names.
            fileuploader.cleanup();
            // Only the first columnslength names are offered as mapping options.
            showFieldMapping(request, response, db, userSession, columnslength, columns);
            writeFooter(request, response, userSession, db);
        } catch (Exception e) {
            // Mirrors the success path: the reader is closed if it was opened and the upload is
            // released. A temp table already recorded in the session is left there.
            if (insertdata != null) {
                insertdata.close();
            }
            fileuploader.cleanup();
            userSession.setErrorMessage(e.getMessage());
            showUploadForm(request, response, db, userSession);
        }
    }

    // Renders the mapping form, which posts action=2 as an ordinary form rather than multipart.
    // Each target column gets a select named after its column key. Its options are a blank
    // "ignore" entry plus the first selectioncount CSV column names, and importMappedFields reads
    // the selects back by those same keys.
    @SneakyThrows
    public void showFieldMapping(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession userSession, int selectioncount, String selectionoptions[]) {
        PrintWriter out = response.getWriter();

        ColumnMap extracolumnlabels = getColumnLabels(db, userSession);
        ColumnMap extracolumntypes = getColumnTypes(db, userSession);
        String fileoptions = "";
        fileoptions = fileoptions + "<option value=''>" + "Select a field or live blank to ignore" + "</option>";
        for (int m = 0; m < selectioncount; m++) {
            String fieldName = selectionoptions[m];
            fileoptions = fileoptions + "<option value='" + escapeHtml(fieldName) + "'>" + escapeHtml(fieldName) + "</option>";
        }

        // The closing tag is part of the shared option string, so appending fileoptions after each
        // opening select in the loop below also closes it.
        fileoptions = fileoptions + "</select>";
        writeHtml(out, " <div  class=\"datasourcedivs\" >\n\n\n"
                + "                    <form     method=\"post\" class=\""
                + (userSession.sdiInterface ? "noformitevent" : "") + "\"  "
                + "action=\"" + encodeUrl(actionUrl(request)) + "\" responseMode=\"2\" dataType=\"html\" submitStatus=\"0\" >\n" + "\n" + "\n"
                + "                      <input type=\"hidden\" name=\"action\" value=\"2\" />\n");

        writeHtml(out, "<table><thead><tr><th>Field</th><th>Target Field</th></tr></thead><tbody>");
        String[] columndata = getColumnNames(db, userSession);
        for (int index = 0; index < columndata.length; index++) {
            String column = columndata[index];
            String Coltitle = extracolumnlabels.getString(column);
            String ColType = extracolumntypes.getString(column);
            writeHtml(out, "<tr><td>" + Coltitle
                    + "( " + ColType + ")    =></td><td><select name='"
                    + column + "'>" + fileoptions + "</td></tr>");
        }

        writeHtml(out, "  </tbody></table>");
        writeHtml(out, "\n                        <input type=\"reset\" name=\"formsubmit\"  class=\"Button\" value=\"Cancel\" />\n                        <input type=\"submit\" name=\"formsubmit\"  class=\"Button\" value=\"Import Into DataBase\" />\n\n                    </form>\n\n        </div>\n                \n");
    }

    // Step two: builds matching column and value lists from the mapping form and copies the temp
    // table into mainTable with one INSERT IGNORE ... SELECT. Whatever the outcome, the session's
    // temp table is then dropped and forgotten and the upload form is shown, so trying another
    // mapping means uploading the file again.
    public void importMappedFields(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession userSession) {
        ColumnMap extracolumnlabels = getColumnLabels(db, userSession);
        String columnsHolder = "";
        String valuesHolder = "";
        String[] columndata = extracolumnlabels.keys();
        for (int index = 0; index < columndata.length; index++) {
            String columna = columndata[index];
            String field = columndata[index];
            String Coltitle = extracolumnlabels.getString(field);
            // A target column is used only when its select came back with a non-blank value; the
            // blank "ignore" option leaves it out.
            if (isPresent(readParameter(request, field)) && !trimValue(readParameter(request, field)).equals("")) {
                columna = (new StringBuilder()).append("`").append(field).append("`").toString();
                // The target key and the chosen CSV column are appended at the same position in
                // their lists. For example, Col_Name mapped to full_name and Col_Email to mail
                // give (`Col_Name`,`Col_Email`) select `full_name`,`mail`. Backticks in the
                // submitted name are doubled.
                field = (new StringBuilder()).append("`").append(readParameter(request, field).replace("`", "``")).append("`").toString();
                if (!isEmpty(columnsHolder)) {
                    columnsHolder = (new StringBuilder()).append(columnsHolder).append(",").append(columna).toString();
                } else {
                    columnsHolder = columna;
                }
                if (!isEmpty(valuesHolder)) {
                    valuesHolder = (new StringBuilder()).append(valuesHolder).append(",").append(field).toString();
                } else {
                    valuesHolder = field;
                }
            }
        }

        HttpSession session = request.getSession(true);
        if (hasContent(columnsHolder)) {
            String insertbasetable = (new StringBuilder()).append("insert ignore into  ").append(mainTable).append(" (").append(columnsHolder).append(")  select ").append(valuesHolder).append("  from ").append(session.getAttribute("tempimporttable")).toString();
            int insertedtable = db.executeUpdate(insertbasetable);
            // The count is the affected-row count from the database; zero, including the case
            // where every row was ignored, is reported as a failure.
            if (insertedtable > 0) {
                userSession.setSuccessMessage((new StringBuilder()).append("Total records of ").append(insertedtable).append("  successfully imported.").toString());
            } else {
                userSession.setErrorMessage("Data importation failed. Please check the data again to be sure the content corresponds to the datatypes of the field(s) specified.");
            }
        } else {
            userSession.setErrorMessage("You did not specify any Field to Import from<br/> Data Import Ignored");
        }
        // Runs after either message is set, on success and on failure alike.
        db.executeUpdate(" drop table " + session.getAttribute("tempimporttable"));
        session.removeAttribute("tempimporttable");
        showUploadForm(request, response, db, userSession);
    }

    // A variant of step two that can also fill secondaryTable. Target columns come from
    // getTargetColumns and extra columns from getExtraColumns. Each set builds its own pair of
    // column and value lists from the request, in the same way as importMappedFields. It ends the
    // same way, by dropping the session's temp table and showing the upload form.
    public void importFromTempTable(HttpServletRequest request, HttpServletResponse response, DatabaseConnection db, UserSession userSession) {
        ColumnMap extracolumnlabels = getTargetColumns(db, userSession);
        HttpSession session = request.getSession(true);
        String columnsHolder = "";
        String columnsHolder2 = "";
        String columnsMoreHolder = "";
        String valuesMoreHolder = "";
        String[] columndata = extracolumnlabels.keys();
        for (int index = 0; index < columndata.length; index++) {
            String columna = columndata[index];
            String field = columndata[index];
            String Coltitle = extracolumnlabels.getString(field);
            if (isPresent(readParameter(request, field)) && !trimValue(readParameter(request, field)).equals("")) {
                columna = (new StringBuilder()).append("`").append(field).append("`").toString();
                field = (new StringBuilder()).append("`").append(readParameter(request, field).replace("`", "``")).append("`").toString();
                if (!isEmpty(columnsHolder)) {
                    columnsHolder = (new StringBuilder()).append(columnsHolder).append(",").append(columna).toString();
                } else {
                    columnsHolder = columna;
                }
                if (!isEmpty(columnsHolder2)) {
                    columnsHolder2 = (new StringBuilder()).append(columnsHolder2).append(",").append(field).toString();
                } else {
                    columnsHolder2 = field;
                }
            }
        }

        // The getExtraColumns here returns an empty map, which leaves columnsMoreHolder empty and
        // selects the single-statement branch below.
        extracolumnlabels = getExtraColumns(db, userSession);
        String[] extracolumndata = extracolumnlabels.keys();
        for (int index = 0; index < extracolumndata.length; index++) {
            String columna = extracolumndata[index];
            String field = extracolumndata[index];
            String Coltitle = extracolumnlabels.getString(field);
            if (isPresent(readParameter(request, field)) && !trimValue(readParameter(request, field)).equals("")) {
                columna = (new StringBuilder()).append("`").append(field).append("`").toString();
                field = (new StringBuilder()).append("`").append(readParameter(request, field).replace("`", "``")).append("`").toString();
                if (!isEmpty(columnsMoreHolder)) {
                    columnsMoreHolder = (new StringBuilder()).append(columnsMoreHolder).append(",").append(columna).toString();
                } else {
                    columnsMoreHolder = columna;
                }
                if (!isEmpty(valuesMoreHolder)) {
                    valuesMoreHolder = (new StringBuilder()).append(valuesMoreHolder).append(",").append(field).toString();
                } else {
                    valuesMoreHolder = field;
                }
            }
        }

        int imported = 0;
        if (hasContent(columnsHolder)) {
            int importedbase = 0;
            // Without extra columns, all rows go in with one statement and imported is that
            // statement's affected-row count.
            if (isEmpty(columnsMoreHolder)) {
                String insertbasetable = (new StringBuilder()).append("insert ignore into  ").append(mainTable).append(" (").append(columnsHolder).append(")  select ").append(columnsHolder2).append("  from ").append(session.getAttribute("tempimporttable")).toString();
                imported = db.executeUpdate(insertbasetable);
                // Copies every `ID` of mainTable into secondaryTable's `__ID`, not only the new
                // ones; INSERT IGNORE skips rows the database rejects, such as duplicate keys.
                insertbasetable = (new StringBuilder()).append("insert ignore into  ").append(secondaryTable).append(" (`__ID`) select `ID` from ").append(mainTable).append("").toString();
                db.executeUpdate(insertbasetable);
            } else {
                // With extra columns, rows are copied one at a time so that each secondary row can
                // carry the ID produced by its main-table insert.
                QueryResult tempRows = db.executeQuery((new StringBuilder()).append("select `__ID` from ").append(session.getAttribute("tempimporttable")).toString());
                while (tempRows.next()) {
                    String insertbasetable = (new StringBuilder()).append("insert ignore into  ").append(mainTable).append(" (").append(columnsHolder).append(")  select ").append(columnsHolder2).append("  from ").append(session.getAttribute("tempimporttable")).append(" where `__ID`=").append(tempRows.getString("__ID")).toString();
                    importedbase = db.executeUpdate(insertbasetable);
                    // The affected-row count is overwritten at once; importedbase becomes the last
                    // insert id, and the secondary insert runs only when it is positive.
                    importedbase = db.getLastInsertId();
                    if (importedbase > 0) {
                        insertbasetable = (new StringBuilder()).append("insert ignore into  ").append(secondaryTable).append(" (`__ID`,").append(columnsMoreHolder).append(")  select '").append(importedbase).append("',").append(valuesMoreHolder).append("  from ").append(session.getAttribute("tempimporttable")).append(" where `__ID`=").append(tempRows.getString("__ID")).toString();
                        if (db.executeUpdate(insertbasetable) > 0) {
                            // In this branch imported counts rows whose secondary insert affected
                            // a row, not main-table inserts.
                            imported++;
                        }
                    }
                }

            }
            if (imported > 0) {
                userSession.setSuccessMessage((new StringBuilder()).append("Total records of ").append(imported).append("  successfully imported.").toString());
            } else {
                userSession.setErrorMessage("Data importation failed. Please check the data again to be sure the content corresponds to the datatypes of the field(s) specified.");
            }
        } else {
            userSession.setErrorMessage("<br/>You did not specify any Field to Import from<br/> Data Import Ignored");
        }
        db.executeUpdate(" drop table " + session.getAttribute("tempimporttable"));
        session.removeAttribute("tempimporttable");
        showUploadForm(request, response, db, userSession);
    }

    /*
     Required Implementations
     */
    public String[] getColumnNames(DatabaseConnection db, UserSession userSession) {
        // The target column keys are exactly the keys of getColumnLabels, so the upload page and
        // the mapping form list the same columns.
        return getColumnLabels(db, userSession).keys();
    }

    // The fixed set of target columns. Each key is a column of mainTable and a parameter name in
    // the mapping form, and each value is the label shown to the user.
    public ColumnMap getColumnLabels(DatabaseConnection db, UserSession userSession) {
        ColumnMap extracolumns = new ColumnMap();
        extracolumns.put("Col_Name", "Name");
        extracolumns.put("Col_Age", "Age");
        extracolumns.put("Col_Sex", "Sex");
        extracolumns.put("Col_Mobile", "Mobile Number");
        extracolumns.put("Col_Email", "Email Address");
        extracolumns.put("Col_WebSite", "WebSite");
        return extracolumns;
    }

    // Type names for the same six keys, shown on the pages only. The temp table stores every cell
    // as TEXT, so any conversion happens in the INSERT ... SELECT into mainTable.
    public ColumnMap getColumnTypes(DatabaseConnection db, UserSession userSession) {
        ColumnMap coloumntypes = new ColumnMap();
        coloumntypes.put("Col_Name", "Text");
        coloumntypes.put("Col_Age", "Number");
        coloumntypes.put("Col_Sex", "Text");
        coloumntypes.put("Col_Mobile", "Text");
        coloumntypes.put("Col_Email", "Text");
        coloumntypes.put("Col_WebSite", "Text");
        return coloumntypes;
    }

    // Returns an empty map, which keeps importFromTempTable on its single-insert path.
    public ColumnMap getExtraColumns(DatabaseConnection db, UserSession userSession) {
        return new ColumnMap();
    }

    public ColumnMap getTargetColumns(DatabaseConnection db, UserSession userSession) {
        // Uses the same columns as getColumnLabels.
        return getColumnLabels(db, userSession);
    }

    @Override
    public String getServletInfo() {
        return "Servlet/Page DataImportBase";
    }

    protected String escapeHtml(String value) {
        // String.valueOf turns null into the text null. & is replaced first so the entities added
        // after it are not escaped again, e.g. a<b&c becomes a&lt;b&amp;c.
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
