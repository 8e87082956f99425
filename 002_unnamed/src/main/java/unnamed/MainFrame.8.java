package unnamed;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;

public class MainFrame extends BaseFrame {

    private boolean clientShown = false;
    private JLayeredPane layeredPane;
    protected OrganizationDialog database2;
    private boolean onlineBackupRunning = false;

    private void synchronizeOnline(boolean currentdata, boolean inForeGround) {
        // When logLevel is 2, online sync is refused before the running flag is touched.
        if (this.logLevel == 2) {

            // Notices are shown only when inForeGround is false.
            if (!inForeGround) {
                showNotice("Online Database Synchronization not allowed for this app.\n Use webportal synchronization instead");
            }

            return;
        }

        hideClient();
        // Guard against a second sync starting while one is running. Every return or finish after
        // the flag is set must clear it again.
        if (onlineBackupRunning) {
            return;
        }

        onlineBackupRunning = true;

        if (!appRunning) {

            if (!inForeGround) {
                showMessage("Cannot do online Synchronization Process because the application is not initialized/running");
            }
            // The flag was already set above, so it must be cleared on this early exit.
            onlineBackupRunning = false;
            return;
        }

        initPaths();

        ProgressDialog dialog = new ProgressDialog(debugEnabled, "Online Database Synchronization");
        dialog.setTitle("Online Database Synchronization");

        addFrame(dialog);
        try {

            Date dateStarted = new Date();

            dialog.appendText("Online Database Synchronization Operation Started:" + formatTimestamp(dateStarted.getTime()));
            dialog.appendText("Getting Synchronization settings and information from server");

            ConfigFile onlineSync = requestServer(serverUrl + "?synch=1", "Online Synchronization Processe");
            dialog.setProgress(2);
            // Without "canonlinesynch" allowed by the server reply, the run stops through the
            // catch below.
            if (!isTrue(onlineSync.getValue("canonlinesynch"))) {
                dialog.appendText(" Online Synch Process Failed");
                if (!inForeGround) {
                    showDialogOfType("You do not have the license to use the Online-Database-Synchronization-Service\n or your license for Online-Database-Synchronization-Service has expired.\n\n You may contact us to renew your license.\n\n or Visit: " + websiteUrl + "", "Online Database Synchronization Service", 0);
                }

                throw new Exception("license for Online-Database-Synchronization-Service has expired");
            }

            String lastOnlineSynchDate = "";
            QueryResult rs = null;
            // With currentdata the last sync date stays empty, so no deletions are sent and every
            // configured table is sent in full.
            if (!currentdata) {
                rs = database.executeQuery("select `LastSynchOnline` from `syncs` limit 1");
                rs.next();
                lastOnlineSynchDate = formatDate(rs.getTimestamp("LastSynchOnline"));
                dialog.appendText("\nLast Online Synchronization Date/Time:" + lastOnlineSynchDate);
            }

            StringBuilder sb = buildSyncScript(lastOnlineSynchDate, this.lineBreakMarker, currentdata);

            dialog.setProgress(5);

            dialog.appendText("\nDATA-SIZE LENGTH: " + sb.length() + "");

            String finalSql = sb.toString();

            // Spaces and colons become underscores so the date can form a file name. With
            // currentdata the date is empty, giving "_data.sql" and "_data.zip".
            String idate = lastOnlineSynchDate.replace(" ", "_").replace(":", "_");
            String synchDataFile = idate + "_data";

            String filePath = this.workingDir + "" + fileSeparator + "Server" + fileSeparator + dbDriver + fileSeparator + "tmp" + fileSeparator + synchDataFile + ".zip";

            ZipArchive zf = new ZipArchive(filePath);

            ZipSettings zp = new ZipSettings();
            zp.setCompressionMethod(8);
            zp.setCompressionLevel(9);
            zp.setEncryptFiles(false);

            String tempBackupFile = this.workingDir + "" + fileSeparator + "Server" + fileSeparator + dbDriver + fileSeparator + "tmp" + fileSeparator + synchDataFile + ".sql";

            File sqlFile = new File(tempBackupFile);
            writeFile(sqlFile, finalSql);

            zf.addFile(sqlFile, zp);

            // The SQL file is only a staging copy; the zip already holds its content.
            sqlFile.delete();

            dialog.setProgress(8);
            dialog.appendText("Uploading of synch files started...");

            File uf = new File(filePath);
            long ufsize = uf.length();

            String attachmentName = "dbsynch";
            String crlf = "\r\n";
            String boundary = Long.toHexString(System.currentTimeMillis());

            URL urlu = new URL(serverUrl);
            HttpURLConnection connection = (HttpURLConnection) urlu.openConnection();

            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setRequestMethod("POST");

            ByteArrayOutputStream bos = null;
            PrintWriter writer = null;
            String charset = "utf-8";
            String fileName = uf.getName();
            try {
                bos = new ByteArrayOutputStream();
                writer = new PrintWriter(new OutputStreamWriter(bos, charset), false);

                // Send a regular parameter to the server- appid
                writer.append("--" + boundary).append(crlf);
                writer.append("Content-Disposition: form-data; name=\"appid\"").append(crlf);
                writer.append("Content-Type: text/plain; charset=" + charset).append(crlf);

                writer.append(crlf);
                writer.append(logLevel + "").append(crlf);

                // Send serial number
                writer.append("--" + boundary).append(crlf);
                writer.append("Content-Disposition: form-data; name=\"key\"").append(crlf);
                writer.append("Content-Type: text/plain; charset=" + charset).append(crlf);

                writer.append(crlf);
                writer.append(this.serialText).append(crlf);

                // Send client app Version
                writer.append("--" + boundary).append(crlf);
                writer.append("Content-Disposition: form-data; name=\"v\"").append(crlf);
                writer.append("Content-Type: text/plain; charset=" + charset).append(crlf);

                writer.append(crlf);
                writer.append(appVersion + "").append(crlf);

                // Send client app Build
                writer.append("--" + boundary).append(crlf);
                writer.append("Content-Disposition: form-data; name=\"b\"").append(crlf);
                writer.append("Content-Type: text/plain; charset=" + charset).append(crlf);

                writer.append(crlf);
                writer.append(releaseLevel + "").append(crlf);

                // send sid
                writer.append("--" + boundary).append(crlf);
                writer.append("Content-Disposition: form-data; name=\"sid\"").append(crlf);
                writer.append("Content-Type: text/plain; charset=" + charset).append(crlf);

                writer.append(crlf);
                writer.append(onlineSync.getValue("sid")).append(crlf);

                // Send Zip File Size
                writer.append("--" + boundary).append(crlf);
                writer.append("Content-Disposition: form-data; name=\"zipfsize\"").append(crlf);
                writer.append("Content-Type: text/plain; charset=" + charset).append(crlf);

                writer.append(crlf);
                writer.append(ufsize + "").append(crlf);

                writer.append("--" + boundary).append(crlf);
                writer.append("Content-Disposition: form-data; name=\"dbs\"").append(crlf);
                writer.append("Content-Type: text/plain; charset=" + charset).append(crlf);

                writer.append(crlf);
                writer.append("1").append(crlf);

                // Send binary file.
                writer.append("--" + boundary).append(crlf);
                writer.append("Content-Disposition: form-data; name=\"" + attachmentName + "\"; filename=\"" + fileName + "\"").append(crlf);
                writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(fileName)).append(crlf);
                writer.append("Content-Transfer-Encoding: binary").append(crlf);
                writer.append(crlf);
                // The writer must be flushed before the file bytes go straight into bos, otherwise
                // buffered header text would land after the file content.
                writer.flush();

                InputStream input = null;
                try {
                    input = new FileInputStream(uf);
                    byte[] buffer = new byte[1024];
                    for (int length = 0; (length = input.read(buffer)) > 0;) {
                        bos.write(buffer, 0, length);
                    }
                    //  Flush output buffer

                    bos.flush();

                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {

                        }
                    }
                }
                // The CRLF after the file bytes and the closing "--boundary--" line end the
                // multipart body; the writer appends them after the raw bytes.
                writer.append(crlf);
                writer.append("--" + boundary + "--").append(crlf);
                writer.flush();

            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
            if (bos != null) {
                bos.close();
            }
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // whole multipart body after the writer and bos are closed.
            byte[] dataBytes = bos.toByteArray();

            dialog.setProgress(10);
            int totalSize = dataBytes.length;
            int srcIndex = 0, bytesWritten = 0;
            // 2000 bytes are written per call so progress and speed update between writes.
            int chunkSize = 2000;
            float kbSec;

            // the body is written in chunks so progress and speed can be reported
            connection.setFixedLengthStreamingMode(dataBytes.length);
            OutputStream dos = connection.getOutputStream();

            long bef = (new Date()).getTime(), aft;

            while (srcIndex < totalSize) {
                bytesWritten = totalSize - srcIndex;
                if (bytesWritten > chunkSize) {
                    bytesWritten = chunkSize;
                }

                dos.write(dataBytes, srcIndex, bytesWritten);

                srcIndex += bytesWritten;

                aft = bef;
                bef = (new Date()).getTime();

                // Milliseconds between two chunk writes, clamped to 1 so the speed calculation
                // never divides by zero.
                kbSec = bef - aft;

                if (kbSec == 0) {
                    kbSec = 1;
                }

                float value = 0;

                kbSec = (float) kbSec / 1000;

                if (kbSec > 0) {
                    value = chunkSize / 1024 / kbSec;
                    dialog.setSpeedText(formatFloat(value, 1) + " kb/s");
                }

                // For example, 4000 of 10000 bytes sent gives 40. This upload percent replaces the
                // earlier 2/5/8/10 milestones, so the bar drops back to 90 afterwards.
                int percentDone = (100 * srcIndex) / totalSize;
                dialog.setProgress(percentDone);
            }
            dos.close();

            int ServerResponseCode = connection.getResponseCode();
            // Only -1, 404 and 500 are rejected here. Other codes fall through;
            // HttpURLConnection.getInputStream throws IOException for 4xx/5xx codes, which lands
            // in the outer catch.
            if (ServerResponseCode == -1) {
                throw new IOException("Invalid Server Response ");
            }
            else if (ServerResponseCode == 404 || ServerResponseCode == 500) {
                throw new IOException(ServerResponseCode + " " + connection.getResponseMessage());
            }

            dialog.setProgress(90);

            dialog.appendText("Finished uploading, reading response information");

            if (debugEnabled) {
                logDebugIfEnabled(ServerResponseCode + "");
            }

            BufferedReader br = null;
            String response = "";

            try {
                br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line = br.readLine();

                while (line != null) {
                    try {
                        response += line + "\n";
                        line = br.readLine();
                    } catch (Exception ex) {

                    }
                }
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException ie) {
                    }
                }
            }

            dialog.appendText("Server Response:\n" + response);

            dialog.setProgress(95);

            // The zip is removed once the response has been read, whether or not the server
            // accepted it.
            uf.delete();

            // The server must echo the zip size followed by "-OK". Only then is the sync date
            // advanced and deletelog truncated. On any other reply deletelog is kept, so the same
            // deletions are sent again next time.
            if (response.contains(ufsize + "-OK")) {

                // Update LastSynchOnline Date
                // Truncate Deletelog table

                database.executeUpdate("update   `syncs` set `LastSynchOnline`=now() limit 1");
                // This runs after LastSynchOnline is updated. If the truncate fails, the date has
                // already moved on.
                database.executeUpdate("truncate table `deletelog`");

            } else {

                throw new Exception("Incomplete data transfer");

            }

            dialog.setProgress(100);
            if (!inForeGround) {

                showMessage("Online Synchronization Process Completed");

            }

            if (!clientShown) {

                logInfo("Online Synchronization Process Completed");

            } else {

                logTimestampedError("Online Synchronization Process Completed");

            }

            Date dateFinished = new Date();
            long diff = dateFinished.getTime() - dateStarted.getTime();
            // For example, a diff of 90500 ms gives 90.5 seconds and about 1.51 minutes.
            float diffSeconds = diff / 1000.0F;

            String processDetails = "Online Synchronization Process Completed: " + formatTimestamp(dateFinished.getTime()) + "\n Duration in Minutes: " + diffSeconds / 60 + " \n Duration in Seconds:" + diffSeconds + " \n Duration in MiliSeconds:" + diff;

            dialog.appendText(processDetails);

        } catch (Exception ex) {

            if (debugEnabled) {
                logException(ex);
            }

            String msg = "\n\nOnline Synchronization Process Failed. Reason: " + ex.getMessage();

            dialog.appendText(msg);

            if (!clientShown) {
                logInfo("Online Synchronization Process Failed. Reason: " + ex.getMessage());
            } else {
                logTimestampedError("Online Synchronization Process Failed. Reason: " + ex.getMessage());
            }

            if (!inForeGround) {
                showNotice("Online Synchronization Process Failed. Reason: " + ex.getMessage());
            }
        }
        // The dialog becomes closable on both the success and failure paths, and in the foreground
        // it is closed automatically.
        dialog.setClosable(true);

        if (inForeGround) {
            dialog.doDefaultCloseAction();
        }

        onlineBackupRunning = false;
    }

    /**
     * The script order is fixed: deletions since the last sync, then schema changes, then REPLACE
     * batches per configured table. Deletes come before the inserts that may re-add rows.
     */
    protected StringBuilder buildSyncScript(String lastOnlineSynchDate, String lineBreakMarker, boolean currentdata) throws SQLException {
        String sql = "";
        QueryResult rs = null;
        StringBuilder sb = new StringBuilder();

        if (!currentdata) {

            sql = "select * from `deletelog` where `LastUpdate`>=timestamp('" + lastOnlineSynchDate + "') ";

            rs = database.executeQuery(sql);
            int t = 0;
            while (rs.next()) {
                // FieldValue and FieldValue2 are appended unquoted, so deletelog must already hold
                // them as SQL literals.
                sb.append("delete from " + quoteIdentifier(rs.getString("TableName")) + " where " + quoteIdentifier(rs.getString("FieldName")) + "=" + rs.getString("FieldValue"));
                // FieldName2 is optional and covers rows keyed by two columns.
                if (rs.getString("FieldName2") != null) {
                    sb.append(" and " + quoteIdentifier(rs.getString("FieldName2")) + "=" + rs.getString("FieldValue2"));
                }

                sb.append(";" + lineBreakMarker);

            }
            rs.release();
        }

        sb.append(buildCustomSchema(lineBreakMarker, true));

        int i = -1;

        String syncConfig = readDecryptedFile(this.workingDir + "" + fileSeparator + "Databases" + fileSeparator + "online_sync.sql");
        // online_sync.sql holds entries of the form "table,dateField" separated by semicolons.
        // Blank entries are skipped.
        String[] syncLines = syncConfig.split(";");

        for (String syncLine : syncLines) {

            syncLine = syncLine.trim();

            if (syncLine.isEmpty()) {
                continue;
            }

            String[] cla = syncLine.split(",");

            // A bad entry, such as one without a comma, or a failing table query is only logged,
            // so the remaining tables are still exported.
            try {

                sb.append(buildTableInserts(cla[0], cla[1], lastOnlineSynchDate, lineBreakMarker));

            } catch (Exception ex) {

                debugIfEnabled(ex.getMessage());

            }

        }
        return sb;

    }

    protected StringBuilder buildTableInserts(String tableName, String dateField, String lastSynchDate, String lineBreakMarker) throws SQLException {

        int recordLimit = 100;

        StringBuilder sb = new StringBuilder();
        int i = -1;
        QueryResult rs;
        int t;

        if (debugEnabled) {
            logDebugIfEnabled("Fetching Records for table: " + tableName);
        }

        // "where 1" keeps the statement valid when no date filter follows. An empty lastSynchDate
        // selects every row.
        String sql = "select * from " + quoteIdentifier(tableName) + " where 1 " + ((!lastSynchDate.isEmpty() ? "and " + quoteIdentifier(dateField) + ">=timestamp('" + lastSynchDate + "') " : ""));

        rs = database.executeQuery(sql);

        t = rs.getRowCount();
        // With no rows the result is an empty builder and no statement is written.
        if (t > 0) {
            StringBuilder subsb;
            String value;
            ResultSetMetaData rmd = rs.getMetaData();
            int columnCount = rmd.getColumnCount();

            // rows are written as REPLACE statements in batches of recordLimit
            for (int z = 0; z < t; z += recordLimit) {
                subsb = new StringBuilder();
                // REPLACE overwrites rows with the same key on the receiving side, so re-sending a
                // row is harmless there.
                subsb.append("REPLACE into " + quoteIdentifier(tableName) + " (");

                for (int a = 1; a <= columnCount; a++) {
                    if (a != 1) {
                        subsb.append(",");
                    }
                    subsb.append(quoteIdentifier(rmd.getColumnName(a)));
                }

                subsb.append(" )values");

                i = -1;

                while (rs.next()) {
                    i += 1;
                    if (i > 0) {
                        subsb.append(",");
                    }
                    subsb.append("(");

                    for (int a = 1; a <= columnCount; a++) {
                        if (a != 1) {
                            subsb.append(",");
                        }

                        // Values are appended as returned, so getSqlValue must yield ready SQL
                        // literals, including quotes and NULL.
                        value = rs.getSqlValue(a);

                        subsb.append(value);

                    }
                    subsb.append(")");

                    if (i > 0) {
                        if (i % recordLimit == 0) {
                            break;
                        }

                    }

                }
                subsb.append(";" + lineBreakMarker);

                if (i > -1) {
                    sb.append(subsb);
                }

            }
        }

        rs.release();

        return sb;

    }

    protected String getCustomerTableName() {
        return "customers";
    }

    /**
     * Wraps a name in backticks and doubles any embedded backtick, e.g. a`b becomes `a``b`. A null
     * name becomes `null`.
     */
    private static String quoteIdentifier(String name) {
        return "`" + String.valueOf(name).replace("`", "``") + "`";
    }

    protected String buildCustomSchema(String lineBreakMarker, boolean addSeparator) throws SQLException {
        return buildCustomFieldAlters(lineBreakMarker, addSeparator);
    }

    /**
     * Column definitions for the four *_cust tables come from their *_cust_fields tables. With
     * addSeparator each column gets its own ALTER statement. Without it each table gets one ALTER
     * with comma-separated adds and the trailing comma trimmed. A LIST field of length 50 named
     * Notes gives: alter ignore table `customers_cust`  add `Notes` VARCHAR(50)  NULL;
     */
    protected String buildCustomFieldAlters(String lineBreakMarker, boolean addSeparator) throws SQLException {
        QueryResult rs;

        String alterPrefix = "alter ignore table `" + getCustomerTableName() + "_cust` ";
        // without separators all columns are added in a single ALTER statement
        String sql = (addSeparator ? "" : alterPrefix);
        rs = database.executeQuery("SELECT * FROM `" + getCustomerTableName() + "_cust_fields`");

        while (rs.next()) {
            String FieldName = rs.getString("FieldName");
            String DataType = rs.getString("DataType");
            String Length = rs.getString("Length");
            String defaultVal = "";

            // BOOL maps to TINYINT(1) NOT NULL DEFAULT 0, and THREESTATES to TINYINT(1) DEFAULT
            // -1. LIST keeps its stored length as VARCHAR. Other types pass through unchanged.
            if (DataType.equalsIgnoreCase("BOOL")) {

                DataType = "TINYINT";
                Length = "1";
                defaultVal = " 0";
            } else if (DataType.equalsIgnoreCase("THREESTATES")) {

                DataType = "TINYINT";
                Length = "1";
                defaultVal = " -1";
            } else if (DataType.equalsIgnoreCase("LIST")) {

                DataType = "VARCHAR";

            }

            sql = sql + ((addSeparator ? alterPrefix : "")) + " add " + quoteIdentifier(FieldName) + " " + DataType;

            // A blank Length omits the size, so types like TEXT or DATE are written bare.
            if (notBlank(Length)) {
                sql = sql + "(" + Length + ") ";
            }
            if (notBlank(defaultVal)) {
                sql = sql + "  NOT NULL DEFAULT " + defaultVal;
            } else {
                sql = sql + " NULL";

            }

            sql = sql + (addSeparator ? ";" + lineBreakMarker : ",");
        }
        if (!addSeparator) {
            sql = trimStringCharRight(sql, ',') + ";" + lineBreakMarker;
        }

        String alterPrefix2 = "alter ignore table `staff_cust` ";
        String sql2 = (addSeparator ? "" : alterPrefix2);
        rs = database.executeQuery("SELECT * FROM `staff_cust_fields`");

        while (rs.next()) {
            String FieldName2 = rs.getString("FieldName");
            String DataType2 = rs.getString("DataType");
            String Length2 = rs.getString("Length");
            String defaultVal = "";

            if (DataType2.equalsIgnoreCase("BOOL")) {

                DataType2 = "TINYINT";
                Length2 = "1";
                defaultVal = " 0";
            } else if (DataType2.equalsIgnoreCase("THREESTATES")) {

                DataType2 = "TINYINT";
                Length2 = "1";
                defaultVal = " -1";
            } else if (DataType2.equalsIgnoreCase("LIST")) {

                DataType2 = "VARCHAR";

            }

            sql2 = sql2 + ((addSeparator ? alterPrefix2 : "")) + " add " + quoteIdentifier(FieldName2) + " " + DataType2;

            if (notBlank(Length2)) {
                sql2 = sql2 + "(" + Length2 + ") ";
            }
            if (notBlank(defaultVal)) {
                sql2 = sql2 + "  NOT NULL DEFAULT " + defaultVal;
            } else {
                sql2 = sql2 + " NULL";

            }

            sql2 = sql2 + (addSeparator ? ";" + lineBreakMarker : ",");
        }
        if (!addSeparator) {
            sql2 = trimStringCharRight(sql2, ',') + ";" + lineBreakMarker;
        }

        String alterPrefix3 = "alter ignore table `invoice_cust` ";
        String sql3 = (addSeparator ? "" : alterPrefix3);
        rs = database.executeQuery("SELECT * FROM `invoice_cust_fields`");

        while (rs.next()) {
            String FieldName3 = rs.getString("FieldName");
            String DataType3 = rs.getString("DataType");
            String Length3 = rs.getString("Length");
            String defaultVal = "";

            if (DataType3.equalsIgnoreCase("BOOL")) {

                DataType3 = "TINYINT";
                Length3 = "1";
                defaultVal = " 0";
            } else if (DataType3.equalsIgnoreCase("THREESTATES")) {

                DataType3 = "TINYINT";
                Length3 = "1";
                defaultVal = " -1";
            } else if (DataType3.equalsIgnoreCase("LIST")) {

                DataType3 = "VARCHAR";

            }

            sql3 = sql3 + ((addSeparator ? alterPrefix3 : "")) + " add " + quoteIdentifier(FieldName3) + " " + DataType3;

            if (notBlank(Length3)) {
                sql3 = sql3 + "(" + Length3 + ") ";
            }
            if (notBlank(defaultVal)) {
                sql3 = sql3 + "  NOT NULL DEFAULT " + defaultVal;
            } else {
                sql3 = sql3 + " NULL";

            }

            sql3 = sql3 + (addSeparator ? ";" + lineBreakMarker : ",");
        }
        if (!addSeparator) {
            sql3 = trimStringCharRight(sql3, ',') + ";" + lineBreakMarker;
        }

        String alterPrefix4 = "alter ignore table `invoicep_cust` ";
        String sql4 = (addSeparator ? "" : alterPrefix4);
        rs = database.executeQuery("SELECT * FROM `invoicep_cust_fields`");

        while (rs.next()) {
            String FieldName4 = rs.getString("FieldName");
            String DataType4 = rs.getString("DataType");
            String Length4 = rs.getString("Length");
            String defaultVal = "";

            if (DataType4.equalsIgnoreCase("BOOL")) {

                DataType4 = "TINYINT";
                Length4 = "1";
                defaultVal = " 0";
            } else if (DataType4.equalsIgnoreCase("THREESTATES")) {

                DataType4 = "TINYINT";
                Length4 = "1";
                defaultVal = " -1";
            } else if (DataType4.equalsIgnoreCase("LIST")) {

                DataType4 = "VARCHAR";

            }

            sql4 = sql4 + ((addSeparator ? alterPrefix4 : "")) + " add " + quoteIdentifier(FieldName4) + " " + DataType4;

            if (notBlank(Length4)) {
                sql4 = sql4 + "(" + Length4 + ") ";
            }
            if (notBlank(defaultVal)) {
                sql4 = sql4 + "  NOT NULL DEFAULT " + defaultVal;
            } else {
                sql4 = sql4 + " NULL";

            }

            sql4 = sql4 + (addSeparator ? ";" + lineBreakMarker : ",");
        }
        if (!addSeparator) {
            sql4 = trimStringCharRight(sql4, ',') + ";" + lineBreakMarker;
        }

        // The per-table scripts are concatenated in a fixed order, followed by the shared-table
        // definitions.
        sql = sql + sql2 + sql3 + sql4;

        sql = sql + buildSharedTablesSql(lineBreakMarker, addSeparator);

        return sql;
    }

    /**
     * Every table listed in shareddatabase gets a CREATE TABLE IF NOT EXISTS with an
     * auto-increment ID primary key. All other columns are recreated as nullable with their
     * reported type.
     */
    protected String buildSharedTablesSql(String lineBreakMarker, boolean addSeparator) throws SQLException {
        StringBuilder sb = new StringBuilder();

        QueryResult rs = database.executeQuery("SELECT `TableName` FROM `shareddatabase`");
        while (rs.next()) {
            try {
                String tableName = rs.getString("TableName");

                sb.append(" CREATE TABLE IF NOT EXISTS " + quoteIdentifier(tableName) + " ("
                        + "`ID` int NOT NULL auto_increment,");

                String ss = "SHOW COLUMNS FROM " + quoteIdentifier(tableName);

                QueryResult rs2 = database.executeQuery(ss);

                // the first column is skipped; ID is declared above
                rs2.next();

                while (rs2.next()) {
                    sb.append(" " + quoteIdentifier(rs2.getString("Field")) + " " + rs2.getString("Type") + " NULL,");
                }

                sb.append("PRIMARY KEY  (`ID`)) ENGINE=InnoDB;" + lineBreakMarker);
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }
        }

        rs.release();

        return sb.toString();
    }

    // region Downloads
    private void startDownload(int operationType, String downloadUrl, String filePath, String title) {
        // Plain downloads are never unzipped afterwards.
        startDownloadTask(operationType, downloadUrl, filePath, title, false);
    }

    private void startDownloadTask(int operationType, String downloadUrl, String filePath, String title, boolean unzipAfter) {
        DownloadTask task = new DownloadTask(this, this.debugEnabled, operationType, downloadUrl, filePath, title, unzipAfter);

        this.addFrame(task);
        task.download();
    }

    /**
     * Type 0 passes only the file name to the update installer. Type 1 passes the full target
     * value to the backup restore. Other types are ignored.
     */
    public void onDownloadComplete(int operationType, String targetValue, String title) {
        switch (operationType) {
            case 0:
                logInfo("Download Completed");
                logInfo("Calling the update installer");
                this.installUpdateFile(new File(targetValue).getName());
                break;
            case 1:
                logInfo("Download Completed");
                logInfo("Restoring to downloaded backup");
                this.processDownloadedBackup(targetValue);
                break;
            default:
                break;
        }
    }

    public void onShowUpdates(ActionEvent evt) {
        showUpdateFiles();
    }

    private void showUpdateFiles() {
        hideClient();

        try {
            String path = this.workingDir + "" + fileSeparator + "updates" + fileSeparator;

            File ufolder = new File(path);

            // The folder is created on first use so the listing below is never null.
            if (!ufolder.exists()) {
                ufolder.mkdir();
            }

            JarFilter ofilter = new JarFilter();
            ofilter.setExtension(".jar");

            String[] filenames = ufolder.list(ofilter);

            int a = filenames.length;

            // One row is reserved per listed file. Rows for files that are not newer or whose
            // names don't parse stay null.
            String cells[][] = new String[a][4];
            int b = -1;

            for (int i = 0; i < a; i++) {
                File f1 = new File(path + filenames[i]);

                if (f1.getName().endsWith("jar")) {
                    b = b + 1;
                    try {
                        // Update files are named version_build.jar, e.g. "3.5_12.jar" gives
                        // version 3.5 and build 12.
                        String[] fl = f1.getName().replace(".jar", "").split("_");

                        float v = Float.parseFloat(fl[0]);
                        int r = Integer.parseInt(fl[1]);

                        // Only files newer than the running app are listed: a higher version, or
                        // the same version with a higher build.
                        if (v > this.appVersion || (v == this.appVersion && r > this.releaseLevel)) {
                            cells[b][0] = f1.getName();
                            cells[b][1] = v + "";
                            cells[b][2] = r + "";

                            Date date = new Date();

                            date.setTime(f1.lastModified());
                            cells[b][3] = date.toString();
                        }
                    } catch (Exception ex) {
                        cells[b][0] = null;
                        cells[b][1] = null;
                        cells[b][2] = null;
                        cells[b][3] = null;
                    }
                }
            }

            showFrame(new UpdateTable(this).populate(cells, new String[]{"File Name", "Version", "Build", "Date Downloaded"}));

        } catch (Exception ex) {
            logInfo("Exception Occured:\n " + ex.getMessage());
            ex.printStackTrace(System.out);
        }
    }

    public void deleteUpdateFile(String filename) {
        // Deletion happens only after the user confirms. The list is then rebuilt from disk.
        if (JOptionPane.showConfirmDialog(null, "This Action will delete the downloaded update Installer:" + filename + "\n Are you sure?\n",
                "Confirm Update File Delete", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            try {
                String path = this.workingDir + "" + fileSeparator + "Databases" + fileSeparator + "updates" + fileSeparator + filename;

                File dd = new File(path);
                dd.delete();

                showUpdateFiles();
            } catch (Exception exx) {

            }
        }
    }

    public void installUpdateFile(String filename) {
        installUpdate(filename);
    }
    // endregion Downloads

}
