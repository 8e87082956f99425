package unnamed;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class MainFrame extends BaseFrame {

    private JTextArea logArea;
    private JLabel httpsUrlLabel;
    private JLabel dateLabel;
    private JLabel countLabel;
    private JButton dailyTransactionsMailerButton;
    private JButton dailyTransactionsSmsButton;
    private JButton periodicStatementsButton;
    private JButton exitButton;
    private JMenuItem mailDailyReportMenuItem;
    private JMenuItem closeAllMenuItem;
    private JMenuItem dailyTransactionsSmsMenuItem;
    private JMenuItem periodicStatementsMenuItem;
    private JLabel caUrlLabel;
    private JPanel networkUrlPanel;
    protected FrameDelegate delegate;
    boolean autoStartServers = true;
    private boolean autoOnlineSynch = false;
    private boolean autoBackupOnline = false;
    boolean automaticTasksEnabled = true;

    /**
     * Installs a key typed by the user. The decrypted key is colon-separated and needs at least
     * five parts (indexes 0 to 4). A shorter key throws an index exception, and only its message
     * is logged.
     */
    private void installKey() {
        try {
            hideClient();
            String key = showMultiInput("Enter the key", "Enter the key", "");
            if (isBlank(key)) return;//Cancel prompt
            String decKey = decryptText(key);
            String[] keyParts = decKey.split(":");
            int demo = keyParts.length;
            int firstKeyPartInt = parseIntValue(keyParts[1]);
            long keyParts3Long = parseLongValue(keyParts[3]);
            long firstKeyPartInstall = parseLongValue(keyParts[4]);
            // A key whose client id (part 1) or start value (part 3) parses to zero counts as a
            // demo key, and this prompt refuses it.
            if (firstKeyPartInt == 0)
                throwError("Invalid Key. A demo key cannot be installed");
            if (keyParts3Long == 0l)
                throwError("Invalid Key. A demo key cannot be installed");

            // This is a cross join limited to one row. If either table is empty, next() finds no
            // row, the getLong below throws, and the message is logged.
            ResultSet rs = database.query("SELECT `key`.*, `companyinfo`.* FROM `companyinfo`,`key` limit 1");
            rs.next();
            long secondKeyPartInstall = rs.getLong("DateTimeLong");
            // Part 4 must equal the stored DateTimeLong, which ties the key to this installation.
            if (secondKeyPartInstall != firstKeyPartInstall)
                if (debugEnabled) {
                    throwError("Invalid Key. The key is for a different Installation" + secondKeyPartInstall + " " + firstKeyPartInstall);
                } else {
                    throwError("Invalid Key. The key is for a different Installation");
                }
            // Part 0 must be the SHA-1 of DateTimeLong followed directly by CompanyName, with no
            // separator. For example, 1500 and "Acme" are hashed as "1500Acme".
            String firstKeyPart = secondKeyPartInstall + rs.getString("CompanyName");
            String firstKeyPartSha1 = sha1Hash(firstKeyPart);
            if (debugEnabled) {
                if (!firstKeyPartSha1.equals(keyParts[0]))
                    throwError("Invalid Key Error 1: The key is not for this organizations account" +
                            "\n" + firstKeyPart + "\n" + firstKeyPartSha1 + " " + keyParts[0] + "\n");
            } else {
                if (!firstKeyPartSha1.equals(keyParts[0]))
                    throwError("Invalid Key Error 1:The key is not for this organizations account");
            }
            // Backslashes are doubled before quotes are escaped. With the reverse order, the
            // backslash added before each quote would be doubled as well. For example, it's
            // becomes it\'s.
            String safeKey = key.replace("\\", "\\\\").replace("'", "\\'");
            String entKey = "UPDATE `key` SET `Key` = '" + safeKey + "' WHERE `key`.`ID` =1 LIMIT 1";
            database.execute(entKey);
            // This update has no WHERE clause, so every companyinfo row gets the key's client id.
            entKey = "UPDATE `companyinfo` SET `ClientID` = '" + firstKeyPartInt + "' ";
            database.execute(entKey);
            if (JOptionPane.showConfirmDialog(this, "Should the application servers be restarted so that the installed key can take effect", "Key Successfully Installed.", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                logInfo("RESTARTING SERVER PLEASE WAIT");
                // The servers are stopped and shut down here so the new key is read on the next
                // start.
                stopServers2();
                shutdownServers((ActionEvent) null);
            }
        } catch (Exception exe) {
            logInfo(exe.getMessage());
        }
    }

    public void showCurrentKey(ActionEvent evt) {
        loadCurrentKeyDialog();
    }

    /**
     * Any failure, including an empty key table, is swallowed and no dialog appears.
     */
    private void loadCurrentKeyDialog() {
        try {
            ResultSet rs = database.query("SELECT `key`.* FROM `key` limit 1");
            rs.next();
            showMultiInputPair("Current Key", rs.getString("Key"));
        } catch (Exception exe) {
        }
    }

    public void exportKeyRequest(ActionEvent evt) {
        saveKeyRequestToFile();
    }

    /**
     * Writes the request built by buildKeyRequest to a file the user picks. Nothing is written if
     * the dialog is cancelled.
     */
    private void saveKeyRequestToFile() {
        try {
            ServerResponse sr = buildKeyRequest();
            if (debugEnabled)
                logDebugIfEnabled(sr.asText());
            JFileChooser chooser = new JFileChooser();
            chooser.setSelectedFile(new File("keyrequest.txt"));
            int ret = chooser.showSaveDialog(this);
            if (ret == JFileChooser.APPROVE_OPTION) {
                File f = chooser.getSelectedFile();
                sr.saveToFile(f);
                showDialogOfType("Finished Outputting the Key Request to the specified file: \n" + f.getCanonicalPath(), "Save Key Request to File", JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception ex) {
            if (debugEnabled) {
                logException(ex);
            }
        }
    }

    /**
     * The four status entries are always present. The system time zone and the joined key and
     * companyinfo row are added only if the query succeeds. A failure part way leaves the columns
     * read so far.
     */
    private ServerResponse buildKeyRequest(){
        ServerResponse sr = new ServerResponse();
        sr.put("LicenseError", customerName);
        sr.put("isDemo", restoreFlag + "");
        sr.put("isLicensed", importFlag + "");
        sr.put("isActivated", exportFlag + "");
        
        try {
            ResultSet rs = database.query("SELECT `key`.*, `companyinfo`.* FROM `companyinfo`,`key` limit 1");
            rs.next();
            ResultSetMetaData rsmd = rs.getMetaData();
            int offset = rs.getInt("TimeZoneOffSet");
            int OffsetInMillis = Calendar.getInstance().getTimeZone().getRawOffset();
            TimeZone tz = Calendar.getInstance().getTimeZone();
            sr.put("DefaultSystemTimeZone", tz.getDisplayName() + "");
            sr.put("DefaultSystemTimeZoneOffset", tz.getRawOffset() + "");
            int colCount = rsmd.getColumnCount();
            // JDBC columns are 1-based, so the loop runs from 1 to colCount inclusive.
            for (int i = 1; i <= colCount; i++) {
                sr.put(rsmd.getColumnName(i), rs.getString(i));
            }
        } catch (Exception e) {
            if (debugEnabled) {
                logException(e);
            }
        }
        return sr;
    }

    /**
     * The license is loaded first, because populateConfig and refreshStatus read the flags it
     * sets.
     */
    final void refreshLicenseState() {
        loadLicenseFromDatabase();
        populateConfig();
        refreshStatus();
    }

    /**
     * lastBackupStamp comes from key part 7 in validateLicenseKey. It is compared here only after
     * that assignment.
     */
    public void applyTaskWhenReady() {
        boolean performTaskWhenReady = lastBackupStamp.equals("3");
        if (performTaskWhenReady) {
            // Reset the pending task marker to 2
            Settings.put("taskwhenready", "2");
        }
    }

    /**
     * Returns true only when validateLicenseKey accepts the stored key. All flags are cleared
     * first, so any failure leaves the installation unlicensed. On failure, customerName holds the
     * exception message, which isDatabaseError later inspects.
     */
    private boolean loadLicenseFromDatabase() {
        customerName = "";
        retentionCount = 0;
        exportFlag = false;
        restoreFlag = false;
        syncFlag = false;
        importFlag = false;
        updateFlag = false;
        try {

            database.selectDatabase(revDbName);

            ResultSet rs = database.query("SELECT * FROM `companypref` limit 1");
            // The companypref check fails first when the database exists but is empty.
            if (rs.next()) {
                useLocalServer = rs.getInt("forcessl") == 1;
                rs = database.query("SELECT `key`.*, `companyinfo`.* FROM `companyinfo`,`key` limit 1");
            } else {
                throw new Exception("Database is empty or corrupted");
            }
            if (rs.next()) {
                retentionCount = rs.getInt("ClientID");
                tempText = rs.getString("CompanyName");
                int status = 1;
                // If the Status column cannot be read, status stays 1, which is treated as not
                // blacklisted.
                try {
                    status = rs.getInt("Status");
                } catch (Exception e) {
                }
                if (status == 1) {
                    updateFlag = true;
                } else {
                    updateFlag = false;
                }
                long secondKeyPartInstall = rs.getLong("DateTimeLong");
                String firstKeyPart = secondKeyPartInstall + rs.getString("CompanyName");
                String firstKeyPartSha1 = sha1Hash(firstKeyPart);
                serialText = rs.getString("Key");
                applyTaskWhenReady();
                return validateLicenseKey(retentionCount, firstKeyPartSha1, firstKeyPart);
            } else {
                throw new Exception("Database is empty or corrupted");
            }
        } catch (Exception ex) {
            exportFlag = false;
            restoreFlag = false;
            syncFlag = false;
            importFlag = false;
            customerName = ex.getMessage();
            logInfo(ex.getMessage());

        }
        return false;
    }

    /**
     * Validates the stored key and sets the license flags. It returns true or throws. Parts 0 to 4
     * are required. Part 5 is an optional version lock, part 6 the license code, and part 7 the
     * pending task marker. Part 2 is the validity in days.
     */
    private boolean validateLicenseKey(int clientId, String firstKeyPartSha1, String firstKeyPart) throws Exception {
        String decKey = decryptText(serialText);
        String[] keyParts = decKey.split(":");
        int keyClientId = parseIntValue(keyParts[1]);
        int keyParts2int = parseIntValue(keyParts[2]);
        long keyParts3Long = parseLongValue(keyParts[3]);

        String key_content = "";
        if (keyParts.length > 5)
            key_content = keyParts[5];
        if (keyParts.length > 6)
            licenseCode = keyParts[6];
        if (keyParts.length > 7)
            lastBackupStamp = keyParts[7];
        // A version lock turns on trial mode. It accepts either appVersion alone or
        // appVersion.releaseLevel. For example, with version 3 and release level 2, it accepts "3"
        // or "3.2".
        if (notBlank(key_content)) {
            trialMode = true;
            if (!(key_content.equalsIgnoreCase(appVersion + "")
                    || key_content.equalsIgnoreCase(appVersion + "." + releaseLevel))) {
                throwError("Invalid Key Error 4: The key is valid only for version: " + key_content);
            }
        }else{
            trialMode = false;
        }

        // A stored client id of 0 matches any key client id. A nonzero id must match part 1.
        if ((clientId != 0) && (clientId != keyClientId)) 
            throwError("Invalid Key Error 2: The key is not for this account");
        // A key with a start value cannot be used while the stored client id is 0.
        if ((keyParts3Long != 0l) && (clientId == 0)) 
            throwError("Invalid Key Error 3: The key is not for this account");
        
        long secondKeyPartInstall = parseLongValue(keyParts[4]);
        
        retentionCount = clientId;
        
        backupKey = secondKeyPartInstall;
        
        // A key client id of 0 marks a demo key.
        if (keyClientId == 0) {
            restoreFlag = true;
        } else {
            restoreFlag = false;
        }
        
        // The account hash in part 0 is checked only for licensed keys, meaning client id and
        // start value both greater than zero.
        if (keyClientId > 0 && keyParts3Long > 0l) 
        {
            importFlag = true;
            if (firstKeyPartSha1 != null){
                if (debugEnabled) {
                    if (!firstKeyPartSha1.equals(keyParts[0])) 
                        throwError("Invalid Key Error 1: The key is not for this  account" + "\n" + firstKeyPart + "\n " + firstKeyPartSha1 + " " + keyParts[0]);
                } else 
                        if (!firstKeyPartSha1.equals(keyParts[0])) 
                                throwError("Invalid Key Error 1: The key is not for this  account");
            }
        }
        
        // This holds the start time in epoch milliseconds, not a difference.
        long dateDiff;

        // Demo keys count from the installation time, licensed keys from their start date
        if (keyClientId == 0) {
            dateDiff = secondKeyPartInstall;
        } else {
            dateDiff = keyParts3Long;
        }
        // The validity window runs from the start time to that time plus part 2 days. For example,
        // a start of 1 March and part 2 of 30 gives an end of 31 March.
        startDate = Calendar.getInstance();
        startDate.setTimeInMillis(dateDiff);
        endDate = Calendar.getInstance();
        endDate.setTime(startDate.getTime());
        endDate.add(Calendar.DATE, keyParts2int);
        Date todayDate = new Date();
        // A current time before the start suggests a wrong system clock. It is handled as expired.
        if (todayDate.before(startDate.getTime())) {
            exportFlag = false;
            syncFlag = true;
            // The message is appended, because customerName may already hold earlier text.
            customerName += "License Key Expired. Check your system's date/time to be sure its correct";
            showWeirdNotice("PLease check your system's date/time  to be sure its correct\nThen restart this application");

        } else if (todayDate.after(endDate.getTime())) {
            exportFlag = false;
            syncFlag = true;
            customerName += "License Key Expired";
        } else {
            exportFlag = true;
            syncFlag = false;
        }

        // Warnings are shown before the blacklist check, so the user sees the dialogs even when
        // the throw follows.
        warnLicenseProblems();
        
        if (updateFlag == false) {
            // A blacklisted key throws only after the flags and dates have been set. The caller's
            // catch then clears the flags.
            throwError(
                    "Key black listed please contact the support center:" + contactUrl
                    + "\n\nIf your key is actually valid, then do the following:"
                    + "\n\t1. Connect your computer to the internet."
                    + "\n\t2. Click on the Check-for-update icon."
                    + "\n\t2. Then click on the Start-The-Servers icon."
                    + "\n\n"
            );
        }
        return true;
    }

    private void warnLicenseProblems() {
        if (updateFlag == false) {
            showDialogOfType("You may be a victim of software counterfeiting.\nYour " + footerText + " installation  and its license key  is not genuine."
                    + "\nAlso you will not be ablmbe to access important updates kept exclusively for genuine installations/license."
                    + "\nVisit: " + contactUrl + " to get a genuine copy/license key"
                    + "\n\nIf your key is actually valid, then do the following:"
                    + "\n\t1. Connect your computer to the internet."
                    + "\n\t2. Click on the Check-for-update icon."
                    + "\n\t2. Then click on the Start-The-Servers icon."
                    + "", "You may be a victim of software counterfeiting", JOptionPane.ERROR_MESSAGE);
        }
        // On expiry, the user is offered a renewal request right away.
        if (syncFlag) {
            showDialogOfType("Your Software usage license has expired.\nTo get a renewed usage license key,\nVisit: " + contactUrl + " ", "Software usage license has expired", JOptionPane.ERROR_MESSAGE);
                    sendLicenseKeyRequest();
        }
    }

    /**
     * Opens the license request page in the browser with the request attached. On operating
     * systems other than Windows and Linux, nothing is opened.
     */
    public void sendLicenseKeyRequest() {
        int ret = 0;
        ret = JOptionPane.showConfirmDialog(this, "Send License Key Request to " + contactUrl + "\n Requires Internet Connection.", "Send License Key Request",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (ret == JOptionPane.YES_OPTION) {
            ServerResponse sr = buildKeyRequest();
            // cdata is encoded alone, and then the whole body is encoded again into the single
            // encdata parameter.
            String requestBody = "subject=" + footerText + "-LICENSE-KEY-REQUEST"
                    + "&org=" + sr.get("CompanyName")
                    + "&email=" + sr.get("Email")
                    + "&mobile=" + sr.get("MobilePhone") + "&cdata=" + CryptoUtil.encode(sr.asText().trim());
            String encTxt = CryptoUtil.encode(requestBody);
            String openUrl = licenseRequestUrl + "?encdata=" + encTxt;
            if (debugEnabled) {
                logDebugIfEnabled(openUrl);
            }

            switch (osType) {
                case Windows:
                    runCmd("start " + openUrl);
                    break;
                case Linux:
                    runShell("xdg-open " + openUrl);
                    break;
                default:
                    break;
            }
        }
    }

    public void openBackupsFolder(String rd) {
        rd = workingDir + fileSeparator + "backups" + fileSeparator;
        switch (osType) {
            case Windows:
                runCmd("explorer " + rd);
                break;
            case Linux:
                runShell("xdg-open " + rd);
                break;
            default:
                break;
        }
    }

    /**
     * The database is probed immediately, with no sleep.
     */
    private void waitForDatabase(boolean startupbat) {
        waitForDb(startupbat, 5);
    }

    /**
     * Sleeps secs seconds only when startupbat is set and secs is positive, then records whether
     * the database answers. Once flagAo is true, it returns at once, so it can only detect a
     * start, never a stop.
     */
    private void waitForDb(boolean startupbat, int secs) {
        if (flagAo)
            return;
        if (startupbat) {
            try {
                if (secs > 0) {
                    Thread.sleep(secs * 1000);
                }
            } catch (Exception exex) {
            }
        }
        flagAo = database.isRunning();
    }

    /**
     * The flag is cleared before waiting, because waitForDb returns early while flagAo is true.
     * The second wait is half as long, using integer division, so 5 gives 5 s and then 2 s.
     */
    private void stopDatabase(int secs) {
        if (!flagAo)
            return;//If database is not running then return
        database.shutdown(osType, logArea, debugEnabled, workingDir, workingDir + "" + fileSeparator + "Server" + fileSeparator + dbDriver + fileSeparator + "bin" + fileSeparator);
        flagAo = false;
        waitForDb(true, secs);
        if (flagAo) {
            waitForDb(true, secs / 2);
            if (flagAo) {
                logInfo("Database failed to stop ");
            }
        }
        // The lock file is removed only after the database has been confirmed stopped.
        if (flagAo == false) {
            deleteDatabaseLockFile();
        }
    }

    private void deleteDatabaseLockFile() {
        try {
            File f = new File(workingDir + fileSeparator + "Databases" + fileSeparator + "_dbruning.lck");
            f.delete();
        } catch (Exception exx) {
            if (debugEnabled) {
                logException(exx);
            }
        }
    }

    /**
     * Does nothing unless at least one server flag is set. All three flags are cleared after the
     * script runs, even if it failed.
     */
    final void stopServers() {
        if (flagAn || flagAp || flagAq) {
            ;
        } else {
            return;
        }
        switch (osType) {
            case Windows:
                runCommand(new String[]{
                    "cd " + workingDir + "" + fileSeparator + "Server" + fileSeparator + dbPrefix + fileSeparator + "bin" + fileSeparator + "",
                    " start /B \"Java Server\" shutdown_.bat",
                    "exit"
                }, "Stopping the server", true);
                break;
            case Linux:
                runBashCommand(new String[]{
                    "cd " + workingDir + "" + fileSeparator + "Server" + fileSeparator + dbPrefix + fileSeparator + "bin" + fileSeparator + "",
                    "./shutdown.sh",
                    "exit"
                }, "Stopping the server", true);
                break;
            default:
                break;
        }
        flagAn = false;
        flagAp = false;
        flagAq = false;
    }

    /**
     * A lock file that exists before the start means the previous run did not stop cleanly. It is
     * deleted here and recreated once the database answers.
     */
    private void startDatabase(boolean notLoading, boolean startup) {
        waitForDatabase(false);
        if (flagAo) {
            return;
        }

        // A leftover lock file means the database was not shut down cleanly
        boolean lockFileFound = false;
        try {
            File file = new File(workingDir + fileSeparator + "Databases" + fileSeparator + "_dbruning.lck");

            if (file.exists()) {
                file.delete();
                lockFileFound = true;
            }
        } catch (Exception exx) {
            if (debugEnabled) {
                logException(exx);
            }
        }

        switch (osType) {
            case Windows:
                runCommand(new String[]{
                    "cd " + workingDir + "" + fileSeparator + "Server" + fileSeparator + dbDriver + fileSeparator + "bin",
                    " start /B \"DataBase Server\" mysqld.exe --defaults-file=.." + fileSeparator + ".." + fileSeparator + ".." + fileSeparator + "Databases" + fileSeparator + "mysql" + fileSeparator + "ym.cty",
                    "exit"
                }, "Starting The Database Server", false);
                break;
            case Linux:
                runBashCommand(new String[]{
                    "cd " + workingDir + "" + fileSeparator + "Server" + fileSeparator + dbDriver + fileSeparator + "bin",
                    "nohup ./mysqld --defaults-file=.." + fileSeparator + ".." + fileSeparator + ".." + fileSeparator + "Databases" + fileSeparator + "mysql" + fileSeparator + "ym.cty &",
                    "exit"
                }, "Starting The Database Server", false);
                break;
            default:
                break;
        }
        // The flag is cleared so the probes below actually query the database.
        flagAo = false;

        if (notLoading) {
            logInfo("Waiting for database server to start.");
        }
        // Up to six probes are made. During loading the waits are 4+2+3+3+3+3 = 18 s. Otherwise
        // they are 6 × 15 = 90 s.
        waitForDb(true, notLoading ? 15 : 4);
        if (flagAo == false) {
            if (notLoading) {
                logInfo("Waiting for database server to start. Please wait!");
            }
            waitForDb(true, notLoading ? 15 : 2);
            if (flagAo == false) {
                if (notLoading) {
                    logInfo("Waiting for database server to start. Please wait!");
                }
                waitForDb(true, notLoading ? 15 : 3);
                if (flagAo == false) {
                    if (notLoading) {
                        logInfo("Waiting for database server to start. Please wait a little more!");
                    }
                    waitForDb(true, notLoading ? 15 : 3);
                    if (flagAo == false) {
                        if (notLoading) {
                            logInfo("This has taken so much time already, anyway, please wait a little more!");
                        }
                        waitForDb(true, notLoading ? 15 : 3);
                        if (flagAo == false) {
                            waitForDb(true, notLoading ? 15 : 3);
                            if (flagAo == false) {
                                if (notLoading) {
                                    logInfo("Database failed to start or Connection not established.  Click on \"Start Servers\" button to resolve this or close and re-open the application");
                                } else {
                                    logInfo("Database failed to start or Connection not established. ");
                                    // Only the startup path reports failure in a dialog. It is
                                    // queued on the Swing event thread.
                                    SwingUtilities.invokeLater(new DatabaseStartFailureTask(this));
                                }
                            }
                        }

                    }
                }
            }
        }

        // The lock file marks a running database. stopDatabase removes it.
        if (flagAo == true) {
            try {
                File file = new File(workingDir + fileSeparator + "Databases" + fileSeparator + "_dbruning.lck");

                file.createNewFile();

            } catch (Exception exx) {
                if (debugEnabled) {
                    logException(exx);
                }
            }

            if (notLoading) {

            } else if (lockFileFound) {

                autoStartServers = false;
                automaticTasksEnabled = false;

                SwingUtilities.invokeLater(
                        new ServerStartupTask(this, startup)
                );
            }
        }
    }

    /**
     * Returns the IPv4 addresses of non-loopback interfaces that are up, as a comma-separated
     * list. It returns an empty string when there are none or the lookup fails.
     */
    public String getLocalIpAddresses() {
        String retVal = "";
        try {
            Enumeration e = NetworkInterface.getNetworkInterfaces();
            while (e.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) e.nextElement();
                if (ni.isLoopback() || (!ni.isUp())) {
                    continue;
                }
                Enumeration e2 = ni.getInetAddresses();
                while (e2.hasMoreElements()) {
                    InetAddress ip = (InetAddress) e2.nextElement();
                    if (ip instanceof Inet6Address) {
                        continue;
                    }
                    if (retVal.isEmpty()) {
                        retVal = ip.getHostAddress();
                    } else {
                        retVal += "," + ip.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
        return retVal;
    }

    /**
     * Returns the first IPv4 address in enumeration order that meets the same filter, or null.
     */
    public InetAddress getPrimaryAddress() {
        InetAddress retVal = null;
        try {
            Enumeration e = NetworkInterface.getNetworkInterfaces();
            while (e.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) e.nextElement();
                if (ni.isLoopback() || (!ni.isUp())) {
                    continue;
                }
                if (debugEnabled) {
                    logDebugIfEnabled("Interface: " + ni.getDisplayName());
                }
                Enumeration e2 = ni.getInetAddresses();
                while (e2.hasMoreElements()) {
                    InetAddress ip = (InetAddress) e2.nextElement();
                    if (ip instanceof Inet6Address) {
                        continue;
                    }
                    if (debugEnabled) {
                        logDebugIfEnabled(""
                                + "\n\tHostAddress: " + ip.getHostAddress()
                                + "\n\t getHostName: " + ip.getHostName()
                                + "\n\t isAnyLocalAddress: " + ip.isAnyLocalAddress()
                                + "\n\t isSiteLocalAddress: " + ip.isSiteLocalAddress()
                        );
                    }
                    if (retVal == null) {
                        retVal = ip;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
        return retVal;
    }

    public void updateUrlLabels() {
        InetAddress ipPick = getPrimaryAddress();
        // Without a usable address, the labels fall back to the loopback URL.
        if (ipPick == null) {
            serverHost = "127.0.0.1";
            localHostName = "localhost";
        } else {
            serverHost = ipPick.getHostAddress();
            localHostName = ipPick.getHostName();
        }

        if (serverHost.equals("127.0.0.1") || serverHost.equals("::1")) {
            countLabel.setText("Local-URL:");
            dateLabel.setText("http://" + serverHost + (httpPort == 80 ? "" : ":" + httpPort) + " ");
            networkUrlPanel.setVisible(false);
        } else {
            countLabel.setText("Network-URL:");
            dateLabel.setText("http://" + serverHost + (httpPort == 80 ? "" : ":" + httpPort) + " ");
            httpsUrlLabel.setText("https://" + serverHost + (altPort == 80 ? "" : ":" + altPort) + " ");
            caUrlLabel.setText("http://" + serverHost + (httpPort == 80 ? "" : ":" + httpPort) + "/CA");
            networkUrlPanel.setVisible(true);
        }
    }

    /**
     * Skipped when automatic starts are disabled after an unclean shutdown, or when the Java
     * server is already running.
     */
    final void startServerScript() {
        try {
            if (!autoStartServers)
                return;
            if (flagAn)
                return;//Java Server is already running

            switch (osType) {
                case Windows:
                    runCommand(new String[]{
                        "cd " + workingDir + fileSeparator + "Server" + fileSeparator + dbPrefix + fileSeparator + "bin" + fileSeparator + "",
                        " start /B \"Java Server\" startup_.bat",
                        "exit"
                    }, "Starting the server", false);
                    break;
                case Linux:
                    runBashCommand(new String[]{
                        "cd " + workingDir + fileSeparator + "Server" + fileSeparator + dbPrefix + fileSeparator + "bin" + fileSeparator + "",
                        " ./startup.sh",
                        "exit"
                    }, "Starting the server", false);
                    break;
                default:
                    break;
            }
        } catch (Exception exe) {
            exe.printStackTrace(System.out);
        }
    }


    /**
     * The database must be running before the license can be read. Without it, this returns before
     * touching any server.
     */
    private void startAllServers(boolean startBackgroundTasks, boolean startTomcat) {
        logInfo("Starting the servers");
        if (!flagAo)
            startDatabase(false, true);
        waitForDatabase(false);
        if (!flagAo) {
            logInfo("Database not running.");
            return;
        }
        if (flagAo) {
            try {
                ResultSet rs = database.query("SELECT * FROM `companypref` limit 1");
                if (rs.next()) {
                    useLocalServer = rs.getInt("forcessl") == 1;
                    dbPort = rs.getInt("BackupFrequency");
                    // A value of 0 for a feature column hides both its menu item and its button.
                    if (rs.getInt("MailDailyReportEnabled") == 0) {
                        mailDailyReportMenuItem.setVisible(false);
                        exitButton.setVisible(false);
                    }
                    if (rs.getInt("DailyTransactionsMailerEnabled") == 0) {
                        closeAllMenuItem.setVisible(false);
                        dailyTransactionsMailerButton.setVisible(false);
                    }
                    if (rs.getInt("DailyTransactionsSMSEnabled") == 0) {
                        dailyTransactionsSmsMenuItem.setVisible(false);
                        dailyTransactionsSmsButton.setVisible(false);
                    }
                    if (rs.getInt("PeriodicStatementsMailerEnabled") == 0) {
                        periodicStatementsMenuItem.setVisible(false);
                        periodicStatementsButton.setVisible(false);
                    }
                    autoOnlineSynch = rs.getInt("DoAutoOnlineSynch") == 1;
                    autoBackupOnline = rs.getInt("DoAutoOnlineBackup") == 1;
                }
            } catch (Exception ex) {
                logInfo(ex.getMessage());
            }
        }

        boolean validKey = loadLicenseFromDatabase();

        // When the servers are not started with Tomcat, an invalid key is overridden with licensed
        // flags so the remaining steps run.
        if (!validKey && !startTomcat) {
            customerName = "";
            exportFlag = true;
            restoreFlag = false;
            syncFlag = false;
            importFlag = true;
            updateFlag = true;
        }

        if (startTomcat) {
            // An invalid or expired key halts startup here. A database-related message then offers
            // a restore.
            if (!exportFlag || syncFlag) {
                logInfo("Key Invalid or Expired \n Server Startup Halted:\n" + customerName);
                refreshStatus();
                if (isDatabaseError()) {
                    promptDatabaseRestore(false);
                }
                return;
            }
        }
        logInfo("Database started");
        updateServerIcon();

        if (startBackgroundTasks) {
            runAutoMaintenance(false);
        }

        populateConfig();
        if (!startTomcat || (exportFlag && !syncFlag)) {
            startServerScript();
        } else {
            flagAq = false;
        }

        logInfo("Server started");
        updateStatusLabels();
        updateUrlLabels();

        // The manager connection is checked only when flagAq is not set.
        if (!flagAq)
            checkManagerConnection();
    }

    /**
     * Detects a database failure by matching the exception text that loadLicenseFromDatabase
     * stored in customerName.
     */
    private boolean isDatabaseError() {
        return (
                customerName.contains("pos_rev")
                || customerName.contains("companyinfo")
                || customerName.contains("Database is empty or corrupted")
                || customerName.contains("position is after the last row")
                );
    }

}
