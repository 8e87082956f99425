package unnamed;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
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
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.ResultSet;
import java.util.Date;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * Main application frame. Handles local and online database backups,
 * update checks and the layout of the internal frames.
 */
public class MainFrame extends BaseFrame {

    private boolean clientShown = false;
    private JTextArea logArea;

    private JDesktopPane desktopPane;

    private JLayeredPane layeredPane;

    protected OrganizationDialog database2;

    protected void importStructure(String RevVersion) {
        // The file name appends RevVersion directly, e.g. "3" gives pos_rev_structure3.sql.
        database.runScript(readDecryptedFile(workingDir
                + "" + fileSeparator + "Databases" + fileSeparator + "pos_rev_structure" + RevVersion + ".sql"));
    }

    protected void importFunctions() {
        // Statements are split on ";;;", so a plain ';' inside one statement does not split it.
        database.runStatements(readDecryptedFile(workingDir
                + "" + fileSeparator + "Databases" + fileSeparator + "pos_rev_functions.sql"), ";;;");
    }

    protected void importIndexes() {
        database.runStatements(readDecryptedFile(workingDir
                + "" + fileSeparator + "Databases" + fileSeparator + "pos_rev_indexes.sql"), ";");
    }

    /**
     * Always a full backup with no start date.
     */
    private String createBackup(String comment, boolean showCompletionMessage) {
        return performBackup(comment, showCompletionMessage, false, null);
    }

    /**
     * Returns the backup directory path on success. Returns "" when backups are disabled, one is
     * already running, the server is down, a full backup is too small, or any exception occurs. A
     * full backup writes .pre, bku.name, .var and .bku; an incremental one writes .var and .inc.
     */
    private String performBackup(String comment, boolean showCompletionMessage, boolean incremental, String fromDate) {
        try {

            if (backupDisabled) {
                return "";
            }
            if (backupRunning) {
                return "";
            }

            // The flag is set before the server check so that a concurrent caller returns early.
            // Every later exit (server down, normal end, catch) resets it.
            backupRunning = true;
            if (!serverRunning) {
                backupRunning = false;
                logInfo("Database server not running. Backup halted");
                return "";
            }
            if (comment == null) {
                comment = "backup on " + new Date().getTime();
            }

            final ProgressDialog dlg = new ProgressDialog(debugEnabled, "Database Backup Operation:\n" + comment);

            dlg.setTitle("Database Backup Operation");
            if (!clientShown) {
                addFrame(dlg);
            }
            dlg.start();

            Date startTime = new Date();
            dlg.log("Backup Operation Started:" + formatTimestamp(startTime.getTime()));

            // Epoch milliseconds name both the directory and the files inside it, e.g.
            // backups/1234567890123/1234567890123.bku.
            String backupID = new Date().getTime() + "";
            String TEMP_TABLE_MATCH = "temp_%";

            // Every table matching temp_% is dropped before the dump, so temporary tables are not
            // captured. In SQL LIKE, '_' matches any single character, so names such as "tempX1"
            // match too.
            ResultSet cTempTables = database.query("show tables like '" + TEMP_TABLE_MATCH + "'");

            while (cTempTables.next()) {
                String tablename = cTempTables.getString(1);

                if (debugEnabled) {
                    logDebugIfEnabled("Deleting temp table: " + tablename);
                }
                database.execute("drop table `" + tablename + "`");
            }

            String preContent = "";
            // Custom field alters are written only for full backups.
            if (!incremental) {
                preContent = buildCustomFieldAlters("", false);
            }
            File backupDirectory = new File(workingDir + ""
                    + fileSeparator + "backups" + fileSeparator + backupID + "");
            backupDirectory.mkdirs();
            // mkdirs() returns false when the directory already exists, so existence is checked
            // instead of that return value.
            if (!backupDirectory.exists()) {
                throw new Exception("Could not create backup file");
            }
            
            if (!incremental) {
                writeFile(new File(backupDirectory.getPath() + fileSeparator + backupID + ".pre"), preContent);
                writeFile(new File(backupDirectory.getPath() + fileSeparator + "bku.name"), comment + " V:" + appVersion + "_" + releaseLevel);
            }
            writeFile(new File(backupDirectory.getPath() + fileSeparator + backupID + ".var"), appVersion + "" + "_" + releaseLevel);

            if (incremental) {
                StringBuilder res = buildSyncScript(fromDate, "\n", false);
                writeFileText(backupDirectory.getPath() + fileSeparator + backupID + ".inc", res.toString());
            } else {
                database.dumpDatabase(databaseClient, logArea, debugEnabled, workingDir,
                        (workingDir + "" + fileSeparator + "Server" + fileSeparator + dbDriver + fileSeparator + "bin" + fileSeparator),
                        backupDirectory.getPath() + fileSeparator + backupID + ".bku");
            }

            Date compressStart = new Date();
            long duration = (compressStart.getTime() - startTime.getTime());
            dlg.log("Finished low level data dump: " + formatTimestamp(compressStart.getTime())
                    + " \n Duration in Seconds:" + ((float) duration / 1000)
                    + " \n Duration in MiliSeconds:" + duration);
            // encrypt backup file

            if (!incremental) {
                // Only a full backup's .pre and .bku files are encrypted here; an incremental .inc
                // file is left as written.
                encryptFile(backupDirectory.getPath() + fileSeparator + backupID + ".pre");
                encryptFile(backupDirectory.getPath() + fileSeparator + backupID + ".bku");
            }

            // For an incremental backup no .bku file exists, so File.length() returns 0 here; that
            // is why the size check below applies to full backups only.
            File sz = new File(backupDirectory.getPath() + fileSeparator + backupID + ".bku");
            String zippedFileName = null;
            long backupSize = sz.length();
            dlg.setProgress(100);

            Date endTime = new Date();
            duration = (endTime.getTime() - startTime.getTime());
            dlg.log("Backup Operation Completed: " + formatTimestamp(endTime.getTime())
                    + "\n Duration in Minutes: " + (((float) duration / 1000) / 60)
                    + " \n Duration in Seconds:" + ((float) duration / 1000)
                    + " \n Duration in MiliSeconds:" + duration);

            dlg.log("\nBackup ID: " + backupID);
            dlg.log("\nBackup Size: " + (backupSize / 1024) + "kb");

            dlg.setClosable(true);
            if (showCompletionMessage) {
                dlg.doDefaultCloseAction();
            }
            backupRunning = false;

            // Full backups under 4096 bytes are discarded, e.g. 4095 bytes gives 4095 / 1024 = 3,
            // which is below 4. The whole backup directory is deleted and "" is returned.
            if (!incremental && (backupSize == 0 || (backupSize / 1024 < 4))) {
                deleteRecursively(backupDirectory);
                showNotice("It seems there is something weird about the backup.\nThe size: "
                        + (backupSize / 1024) + "kb seems too small to be considered a valid backup."
                        + "\nThe backup has been deleted"
                        + "\nIf you continue experiencing this, then you should take manual backup, and do a fresh re-installation of the software.\n Or contact any of our support personnels");
                return "";
            } else if (!incremental) {
                // After a successful full backup, the sum of the Auto_increment counters is
                // stored.
                SettingsStore.put("databasecheckdata", (this.getAutoIncrementTotal()) + "");
                SettingsStore.save();
            }
            return backupDirectory.getPath();
        } catch (Exception ex) {
            if (debugEnabled) {
                logDebugIfEnabled(ex.getMessage());
            }
            backupRunning = false;
            return "";
        }
    }

    /**
     * Sums Auto_increment over all tables except those starting with "ds_", delete_log and
     * notificationqueue. A table without a counter reports NULL, which getInt reads as 0. An error
     * returns the partial sum gathered so far.
     */
    protected long getAutoIncrementTotal() {

        long totalRows = 0;
        long totalAutoIncr = 0;
        try {
            String query = "SHOW TABLE STATUS FROM " + "`" + revDbName + "`";

            ResultSet rst = database.query(query);

            while (rst.next()) {
                String listtable = rst.getString("Name");
                if (listtable.startsWith("ds_")
                        || listtable.equalsIgnoreCase("delete_log")
                        || listtable.equalsIgnoreCase("notificationqueue")) {
                    continue;
                }
                totalRows += rst.getInt("Rows");
                totalAutoIncr += rst.getInt("Auto_increment");

            }
        } catch (Exception Ex) {
            if (debugEnabled) {
                logException(Ex);
            }
        }
        return totalAutoIncr;
    }

    /**
     * Frames are matched by class name, ignoring case. If one is already open, it is maximized and
     * f is never added.
     */
    private void showFrame(JInternalFrame f) {
        // check if Frame of this class is already loaded.
        JInternalFrame[] openFrames = desktopPane.getAllFrames();

        int l = openFrames.length;
        if (l > 0) {
            String frameClass = f.getClass().getName();
            for (int n = 0; n < l; n++) {
                if (openFrames[n].getClass().getName().equalsIgnoreCase(frameClass)) {
                    try {
                        openFrames[n].setMaximum(true);
                    } catch (Exception pve) {
                    }

                    return;
                }
            }
        }
        desktopPane.add(f);
        f.setVisible(true);
        tileFrames(null);

    }

    /**
     * Unlike showFrame, this always adds f, even when a frame of the same class is open.
     */
    private void addFrame(JInternalFrame f) {

        desktopPane.add(f);
        f.setVisible(true);
        tileFrames(null);

    }

    /**
     * Tile the internal frames
     */
    public void tileFrames(ActionEvent e) {
        hideClient();
        // Get all frames in the desktop.
        JInternalFrame[] allframes = desktopPane.getAllFrames();

        int frameCount = allframes.length;
        if (frameCount == 0) {
            return;
        }

        // Determine the necessary grid size (sqrt of frameCount)
        int sqrt = (int) Math.sqrt(frameCount);
        int rows = sqrt;
        int cols = sqrt;
        if (rows * cols < frameCount) {
            cols++;
            if (rows * cols < frameCount) {
                rows++;
            }
        }

        // Define some initial values for size & location.
        Dimension size = desktopPane.getSize();

        // Integer division can leave up to cols - 1 pixels unused at the right edge, and likewise
        // at the bottom.
        int width = size.width / cols;
        int height = size.height / rows;
        int x = 0;
        int y = 0;

        // Iterate over the frames, deiconifying any iconified frames and then
        // relocating & resizing each.
        for (int i = 0; i < rows; i++) {
            // The index bound stops at frameCount, so the last row may be only partly filled.
            for (int j = 0; j < cols && ((i * cols) + j < frameCount); j++) {
                JInternalFrame f = allframes[(i * cols) + j];

                if (!f.isClosed() && f.isIcon()) {
                    try {
                        f.setIcon(false);
                    } catch (PropertyVetoException ignoredException) {
                    }
                }

                try {
                    // The maximized state is cleared so the frame keeps the tiled bounds set
                    // below; a veto leaves it as it is.
                    f.setMaximum(false);
                } catch (PropertyVetoException ex) {
                    ;
                }
                desktopPane.getDesktopManager().resizeFrame(f, x, y, width, height);
                x += width;
            }
            y += height;
            x = 0;
        }
    }

    /**
     * Cascade all internal frames
     *
     */
    public void cascadeFrames(ActionEvent e) {
        hideClient();
        int x = 0;
        int y = 0;
        JInternalFrame allframes[] = desktopPane.getAllFrames();

        int frameCount = allframes.length;
        if (frameCount == 0) {
            return;
        }

        Dimension size = desktopPane.getSize();

        int width = size.width;
        int height = size.height;

        // Each frame is offset 50 px from the previous one and keeps the full desktop size, so
        // later frames extend past the desktop's edges.
        for (int i = allframes.length - 1; i >= 0; i--) {
            JInternalFrame f = allframes[i];

            if (!f.isClosed() && f.isIcon()) {
                try {
                    f.setIcon(false);
                } catch (PropertyVetoException ignoredException) {
                }
            }

            try {
                f.setMaximum(false);
            } catch (PropertyVetoException ex) {

            }

            desktopPane.getDesktopManager().resizeFrame(f, x, y, width, height);
            x += 50;
            y += 50;
        }
    }

    /**
     * With useSsl, lastWarning replaces the base before the four endpoints are built. Each call
     * rebuilds them from lastError, so repeated calls give the same result.
     */
    private void initPaths() {
        if (useSsl) {
            lastError = (lastWarning);
        }

        dbUser = (lastError + "/posrevupdate/");
        dbSchema = (lastError + "/posrevupload/");
        dbHostLabel = (lastError + "/posrevdload/");
        backupUrl = (lastError + "/posrevdbbackup/");
    }

    final ServerResponse requestServer(String server, String action) throws Exception {
        String result = "";
        ServerResponse reslt = new ServerResponse();
        BufferedReader in = null;
        try {
            String base64 = CryptoUtil.encode(this.buildKeyRequest().getBody().trim());

            // Parameters start with '&', so server must already end with '?' or contain a query,
            // as backupUrl + "?" does.
            String url = server
                    + "&appid=" + logLevel + "&key=" + serialText
                    + "&v=" + appVersion + "&b=" + releaseLevel + "&n=" + base64;

            // This installs a process-wide cookie manager on every call, accepting all cookies.
            // Cookies set by this response are then sent on later connections in the JVM,
            // including the backup upload.
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));

            URL loginURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) loginURL.openConnection();
            // getResponseCode returns -1 when the reply is not valid HTTP. Only 404 and 500 are
            // rejected here; other 4xx/5xx codes make getInputStream throw an IOException, which
            // is caught below.
            int r = conn.getResponseCode();
            if (r == -1) {
                throw new IOException("Invalid Server Response ");
            } else if (r == 404 || r == 500) {
                throw new IOException("Invalid Server Response: " + r);
            }

            try {
                in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String decodedString = in.readLine();
                while (decodedString != null) {
                    try {
                        result += decodedString + "\n";
                        decodedString = in.readLine();

                    } catch (Exception ex) {

                    }

                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ex) {

                    }
                }

            }

        } catch (MalformedURLException mue) {

            if (debugEnabled) {
                logDebugIfEnabled("MalformedURLException: "
                        + mue.getMessage());
            }
            if (!clientShown) {
                logInfo("Connecting to " + "Server" + "" + " failed");
            } else {
                logTimestampedError("Connecting to " + "Server" + "" + "  failed" + mue.getMessage());
            }
        } catch (IOException ioe) {

            if (debugEnabled) {
                logDebugIfEnabled("IOException:Connecting to "
                        + "Server" + "" + " " + ioe.getMessage());
            }

            if (!clientShown) {
                logInfo("Connecting to " + "Server" + "" + "  failed");
            } else {
                logTimestampedError("Connecting to " + "Server" + "" + "  failed" + ioe.getMessage());
            }

        } catch (Exception e) {
            if (debugEnabled) {
                logDebugIfEnabled("Exception:Connecting to "
                        + "Server" + "" + " " + e.getMessage());
            }

            if (!clientShown) {
                logInfo("Connecting to " + "Server" + "" + "  failed");
            } else {
                logTimestampedError("Connecting to " + "Server" + "" + "  failed" + e.getMessage());
            }

        }
        if (debugEnabled) {
            logDebugIfEnabled("Server Response\n" + result);
        }

        // Response lines are joined with '\n', and then every '&' is replaced by '\n', so both
        // newlines and ampersands separate the keys.
        reslt = new ServerResponse(result.replace('&', '\n'));

        // A response without "sid" throws, with the server's "Error" value as the message. Network
        // failures above are only logged and leave result empty, so they also end here.
        if (!notBlank(reslt.get("sid"))) {
            // no sid in server response
            throw new Exception(reslt.get("Error"));
        }
        // Every row of `key` gets Status 1 or 0, since the update has no WHERE clause. The status
        // is written before a failed validation throws.
        if (reslt.containsKey("onlinevalidated")) {
            boolean key = parseBooleanValue(reslt.get("onlinevalidated"));

            int k = 0;

            if (key) {
                k = 1;
                updateFlag = true;
            } else {
                updateFlag = false;
            }

            // update key status
            String keystatus = "UPDATE `key` "
                    + "SET `Status` = '" + k + "' ";

            database.executeUpdate(keystatus);
            warnLicenseProblems();

            if (!updateFlag) {
                throw new Exception("Online key validation failed");
            }

        }

        return reslt;
    }

    public void onCheckForUpdates(ActionEvent e) {

        checkForUpdates();

    }

    private void checkForUpdates() {
        hideClient();

        if (updateCheckRunning) {
            return;
        }
        updateCheckRunning = true;

        logInfo("Checking for new Updates");

        if (!serverRunning) {
            showMessage("Cant Check for update because the application is not initialized");
            return;
        }

        initPaths();
        Thread abc = new Thread(new UpdateCheckTask(this));
        abc.start();

    }

    private void runOnlineBackupAsync(final String source, final boolean closeWhenDone, final boolean incremental) {
        Thread abc = new Thread(new ScheduledActionTask(this, source, closeWhenDone, incremental));
        abc.start();
    }

    private boolean onlineBackupRunning = false;

    /**
     * When closeWhenDone is true, no message dialogs are shown and the progress dialog closes
     * itself at the end.
     */
    private void performOnlineBackup(String source, boolean closeWhenDone, boolean incremental) {
        if (onlineBackupRunning) {
            return;
        }
        onlineBackupRunning = true;

        hideClient();

        if (!serverRunning) {
            if (!closeWhenDone) {
                showMessage("Cannot do online Backup Process because the application is not initialized/running");
            }
            onlineBackupRunning = false;
            return;
        }
        initPaths();

        final ProgressDialog dlg = new ProgressDialog(debugEnabled, "Online Database Backup");
        dlg.setTitle("Online Database Backup");

        addFrame(dlg);
        File zipFile;
        dlg.log("Online Backup Process Started");
        try {
            Date startTime = new Date();
            dlg.log("Online Database Backup Operation Started:" + formatTimestamp(startTime.getTime()));
            dlg.log("Getting backup settings and information from server");
            ServerResponse server = requestServer(backupUrl + "?", "Online Backup Process");
            boolean canUpload = parseBooleanValue(server.get("canuploadbackups"));

            if (canUpload) {
                dlg.log("Creating the Backup File");
                boolean isDeltaUpload = false;
                // The incremental path is taken only when the server reports a positive
                // lastincrementalbackup in epoch milliseconds. Otherwise a full backup is made
                // below.
                if (incremental) {
                    long lb = server.getLong("lastincrementalbackup");

                    if (lb > 0) {
                        Date lbDate = new Date();
                        lbDate.setTime(lb);
                        String fromDate = formatDate(lbDate);
                        String toDate = currentTimestamp();
                        dlg.log("Performing incremental backup for data between "
                                + fromDate + " and " + toDate);
                        source = performBackup("Changes between " + fromDate + " and " + toDate, true, true, fromDate);
                        isDeltaUpload = true;
                    }
                }

                // A non-empty source from the caller is uploaded as is. createBackup returns ""
                // when another backup is running or fails.
                if ((source == null) || source.isEmpty()) {
                    source = createBackup("Backup as at " + currentDateTime(), true);
                    if (source.isEmpty()) {
                        throw new IOException("This backup was halted! Maybe another backup operation is currently running");
                    }
                }

                // The zip sits beside the backup directory, e.g. backups/123 becomes
                // backups/123.zip. Only delta backup directories are deleted after zipping; full
                // backup directories are kept.
                String target = source + ".zip";
                dlg.log("Zipping/Encrypting the files...");
                if (encryptFileWithDefaultKey(source, target)) {

                    if (isDeltaUpload) {
                        // delete backup created from delta sync files
                        File delSource = new File(source);
                        deleteRecursively(delSource);
                    }

                    dlg.log("Uploading of backup files started..." + currentDateTime());
                    zipFile = new File(target);
                    long fileSize = zipFile.length();
                    // upload using service

                    String boundary = Long.toHexString(System.currentTimeMillis()); // Boundary taken from the current time.
                    String CRLF = "\r\n"; // Line separator required by multipart/form-data.
                    String charset = "utf-8";

                    if (debugEnabled) {
                        logDebugIfEnabled("Backup Url:" + backupUrl);
                    }

                    HttpURLConnection conn = (HttpURLConnection) new URL(backupUrl).openConnection();

                    dlg.setProgress(5);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    conn.setRequestMethod("POST");

                    // The whole multipart body is built in memory first, so its exact byte count
                    // is known for setFixedLengthStreamingMode. Memory use therefore grows with
                    // the zip file size.
                    ByteArrayOutputStream request = null;
                    PrintWriter writer = null;
                    try {
                        request = new ByteArrayOutputStream();
                        writer = new PrintWriter(new OutputStreamWriter(request, charset), false);

                        writer.append("--" + boundary).append(CRLF);
                        writer.append("Content-Disposition: form-data; name=\"appid\"").append(CRLF);
                        writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
                        writer.append(CRLF);
                        writer.append(logLevel + "").append(CRLF);
                        //param2
                        writer.append("--" + boundary).append(CRLF);
                        writer.append("Content-Disposition: form-data; name=\"key\"").append(CRLF);
                        writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
                        writer.append(CRLF);
                        writer.append(serialText).append(CRLF);
                        //param3
                        writer.append("--" + boundary).append(CRLF);
                        writer.append("Content-Disposition: form-data; name=\"v\"").append(CRLF);
                        writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
                        writer.append(CRLF);
                        writer.append(appVersion + "").append(CRLF);
                        //param4
                        writer.append("--" + boundary).append(CRLF);
                        writer.append("Content-Disposition: form-data; name=\"b\"").append(CRLF);
                        writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
                        writer.append(CRLF);
                        writer.append(releaseLevel + "").append(CRLF);
                        //param5
                        writer.append("--" + boundary).append(CRLF);
                        writer.append("Content-Disposition: form-data; name=\"getsdata\"").append(CRLF);
                        writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
                        writer.append(CRLF);
                        writer.append("0").append(CRLF);
                        //param6
                        writer.append("--" + boundary).append(CRLF);
                        writer.append("Content-Disposition: form-data; name=\"sid\"").append(CRLF);
                        writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
                        writer.append(CRLF);
                        writer.append(server.get("sid")).append(CRLF);
                        //param7
                        writer.append("--" + boundary).append(CRLF);
                        writer.append("Content-Disposition: form-data; name=\"zipfsize\"").append(CRLF);
                        writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
                        writer.append(CRLF);
                        writer.append(fileSize + "").append(CRLF);
                        // param8
                        writer.append("--" + boundary).append(CRLF);
                        writer.append("Content-Disposition: form-data; name=\"dbb\"").append(CRLF);
                        writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
                        writer.append(CRLF);
                        writer.append("1").append(CRLF);

                        // param9 incremental backup being uploaded
                        if (incremental) {
                            writer.append("--" + boundary).append(CRLF);
                            writer.append("Content-Disposition: form-data; name=\"incr\"").append(CRLF);
                            writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
                            writer.append(CRLF);
                            writer.append("1").append(CRLF);
                        }
                        //param10

                        writer.append("--" + boundary).append(CRLF);
                        writer.append("Content-Disposition: form-data; name=\"dbbackup\"; filename=\"" + zipFile.getName() + "\"").append(CRLF);
                        writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(zipFile.getName())).append(CRLF);
                        writer.append("Content-Transfer-Encoding: binary").append(CRLF);
                        writer.append(CRLF);
                        // The writer must be flushed before raw bytes go into request; otherwise
                        // the buffered header text would land after the file bytes.
                        writer.flush();
                        InputStream input = null;
                        try {
                            input = new FileInputStream(zipFile);
                            byte[] buffer = new byte[1024];
                            for (int length = 0; (length = input.read(buffer)) > 0;) {
                                request.write(buffer, 0, length);
                            }
                            request.flush(); // Important before continuing with writer!
                        } finally {
                            if (input != null) {
                                try {
                                    input.close();
                                } catch (IOException logOrIgnore) {
                                }
                            }
                        }

                        // End of file data.
                        writer.append(CRLF);
                        // End of multipart/form-data.
                        writer.append("--" + boundary + "--").append(CRLF);
                        writer.flush();
                    } finally {
                        if (writer != null) {
                            writer.close();
                        }
                    }

                    // Closing a ByteArrayOutputStream has no effect, so toByteArray() below still
                    // returns the full body.
                    if (request != null) {
                        request.close();
                    }

                    // Write out the ByteArrayOuputStream
                    byte[] LocalBufferBackupData = request.toByteArray();
                    request = null;

                    dlg.setProgress(10);
                    int bytes = LocalBufferBackupData.length;
                    int intPosition = 0;                              // Initial offset.
                    // The body is sent in 2000-byte writes so progress can update, e.g. 10000
                    // bytes take 5 writes with progress 20, 40, 60, 80, 100.
                    int intChunkSize = 2000;

                    conn.setFixedLengthStreamingMode(bytes);
                    OutputStream output = conn.getOutputStream();

                    long updatetime = new Date().getTime();
                    long collectrate = updatetime;
                    float tim = 0f;
                    float rate = 0f;

                    while (intPosition < bytes) {
                        int left = bytes - intPosition;

                        if (left > (int) intChunkSize) {
                            left = (int) intChunkSize;
                        }

                        output.write(LocalBufferBackupData, intPosition, left);
                        
                        intPosition += left;
                        long previousTime = collectrate;
                        collectrate = new Date().getTime();
                        tim = collectrate - previousTime;
                        // A zero elapsed time is treated as 1 ms so the division below never
                        // divides by zero.
                        if (tim == (float) 0) {
                            tim = 1f;
                        }
                        rate = 0;
                        tim = tim / 1000;
                        if (tim > 0) {
                            rate = (((float) (intChunkSize / 1024)) / (tim));
                            dlg.setSpeed(formatFloat(rate, 1) + " kb/s");
                        }

                        dlg.setProgress((100 * intPosition / bytes));
                    }

                    output.close();

                    int r = conn.getResponseCode();
                    if (r == -1) {
                        throw new IOException("Invalid Server Response ");
                    } else if (r == 404 || r == 500) {
                        throw new IOException(r + " " + conn.getResponseMessage());
                    }
                    dlg.log("Finished uploading, reading response information..." + currentDateTime());
                    if (debugEnabled) {
                        dlg.debug(r + "");
                    }
                    String result = "";
                    BufferedReader in = null;
                    try {
                        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                        String decodedString = in.readLine();
                        result = "";
                        while (decodedString != null) {
                            try {
                                result += decodedString + "\n";
                                decodedString = in.readLine();

                            } catch (Exception ex) {

                            }

                        }
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException ex) {

                            }
                        }

                    }

                    if (debugEnabled) {
                        dlg.debug(result);
                    }
                    dlg.setProgress(95);
                    long uploadedSize = 0L;

                    if (result.isEmpty()) {
                        throw new IOException("Server response is empty");
                    }
                    try {
                        // The server's reply is read as the number of bytes it received. If
                        // parsing fails, uploadedSize stays 0 and the comparison fails for any
                        // non-empty file. The zip is deleted only when the sizes match.
                        uploadedSize = parseLongValue(trimOrNull(result));
                    } catch (Exception exrt) {
                    }

                    if (fileSize != uploadedSize) {
                        dlg.log("Uploaded file size is different:" + uploadedSize + " instead of " + fileSize);
                        throw new IOException("Uploaded file size is different:" + uploadedSize + " instead of " + fileSize);
                    }

                    // delete backup file 
                    zipFile.delete();

                    dlg.setProgress(100);
                    if (!closeWhenDone) {
                        showMessage("Online Backup Process Completed");

                    } else if (!clientShown) {
                        logInfo("Online Backup Process Completed");
                    } else {
                        logTimestampedError("Online Backup Process Completed");
                    }
                    Date endTime = new Date();
                    long duration = (endTime.getTime() - startTime.getTime());
                    dlg.log("Online Backup Process Completed: " + formatTimestamp(endTime.getTime())
                            + "\n Duration in Minutes: " + (((float) duration / 1000) / 60)
                            + " \n Duration in Seconds:" + ((float) duration / 1000)
                            + " \n Duration in MiliSeconds:" + duration);
                } else {
                    throw new IOException("Could not encrypt backup file");
                }
            } else {
                dlg.log(" Online Backup Process Failed");
                if (!closeWhenDone) {
                    showDialogOfType("You do not have the license to use the Online-Database-Backup-Service\n or your license for Online-Database-Backup-Service has expired.\n\n You may contact us to renew your license.\n\n or Visit: " + licenseText + "", "Online Database Backup Service", JOptionPane.ERROR_MESSAGE);
                }
                // The license failure is rethrown so it reaches the common failure logging below.
                throw new Exception("license for Online-Database-Backup-Service has expired");

            }
        } catch (Exception e) {
            if (debugEnabled) {
                logException(e);
            }
            dlg.log(" Online Backup Process Failed. Reason: " + e.getMessage());

            if (!clientShown) {
                logInfo(" Online Backup Process Failed. Reason: " + e.getMessage());
            } else {
                logTimestampedError(" Online Backup Process Failed. Reason: " + e.getMessage());
            }

            if (!closeWhenDone) {
                showMessageWithType(" Online Backup Process Failed. Reason: " + e.getMessage(), JOptionPane.ERROR_MESSAGE);
            }
        }
        // The dialog becomes closable after both success and failure; it is closed automatically
        // only when closeWhenDone is true.
        dlg.setClosable(true);
        if (closeWhenDone) {
            dlg.doDefaultCloseAction();
        }

        onlineBackupRunning = false;

    }

    private void runBackupThread(boolean closable, boolean allowUpload) {
        Thread abc = new Thread(new ServiceTask(this, closable, allowUpload));
        abc.start();

    }
}
