package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import javafx.application.Platform;
import javax.swing.JLabel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextArea;
import javax.swing.Timer;

// Main window: server start and stop, periodic backup and maintenance, update checks,
// status labels, and database installation and upgrade.
public class MainFrame extends BaseFrame {

    //Server Control Flags
    private boolean clientLoaded = false;
    private boolean clientShown = false;

    //License/Activation Information
    private JLabel versionLabel;
    private JLabel columnLabel;
    private JLabel authorLabel;

    private JLabel lengthLabel;

    private JLabel activationDateLabel;
    private JLabel expiresValue;
    private JLabel expiresCaption;
    private JLabel licenseStatusLabel; //Shows DEMO/TRIAL, REGISTERED/ACTIVE, EXPIRED or UNKNOWN
    private JLabel jeeStatusIcon; //Status Icon
    private JLabel appStatusLabel; //Status Icon
    private JLabel appStatusIcon; //Status Icon
    private JTextArea logArea; //Eventlogging for the app
    private JRadioButtonMenuItem doNothingItem ; //whenready
    private JRadioButtonMenuItem iconizeToTrayWhenReadyItem; //whenready
    private JRadioButtonMenuItem externalLaunchWhenReadyItem ; //whenready
    private JRadioButtonMenuItem internalLaunchWhenReadyItem ; //whenready
    protected DesktopController desktopController;

    //FlowControl
    private boolean autoOnlineSynch = false;
    private boolean autoBackupOnline = false;
    boolean automaticTasksEnabled = true;

    private void populateConfig() {
        response = new ServerResponse();
        response.setString("ApplicationName", footerText + " ");
        response.setString("ApplicationURL", licenseText + " ");
        response.setString("ApplicationURLPath", lastError + " ");
        response.setString("ShowBusinessType", booleanToString(true));
        response.setString("ShowLegalRC", booleanToString(true));
        response.put("httpport", httpPort);
        response.put("httpsport", altPort);
        response.put("sslport", altPort);
        response.put("forcessl", useLocalServer);
        response.setString("pathsep", fileSeparator + "");
        response.setString("_OID", retentionCount + "");
        response.setString("ClientID", retentionCount + "");
        response.setString("CompanyName", tempText + "");
        response.setString("OrgName", tempText + "");
        response.setString("AccountType", "0");

        response.setString("Keytimestamp", backupKey + "");
        response.setString("ClientResPath", workingDir);
        response.setString("cachedynamic", settingsStore.getString("cachedynamic"));

        response.setString("JavaPATHBIN", mysqlBinPath);
        response.setString("version", appVersion + "");
        response.setString("build", releaseLevel + "");

        response.setString("DBHost", "localhost");
        response.setString("DBPort", maxRetries + "");

        response.setString("DBName", revDbName);
        response.setString("DBDemo", demoDbName);
        response.setString("DBAdmin", adminDbName);

        response.setString("debugmode", booleanToString(debugEnabled));

        // istomcat and isglassfish are always opposites, both taken from showDialogs. httpsport
        // and sslport both carry altPort.
        response.setString("istomcat", booleanToString(showDialogs));
        response.setString("isglassfish", booleanToString(!showDialogs));
        response.put("isDemo", booleanToString(trialMode));
        response.put("islicensed", booleanToString(importFlag));
        response.put("isactivated", booleanToString(exportFlag));
        response.put("expired", booleanToString(syncFlag));
        // Newlines become commas so the error stays on one line.
        response.put("licenseerror", customerName.replace("\n", ","));
        response.put("maxallowedusers", licenseCode);

        response.put("appkeylevel", lastBackupStamp);

        // The response is rebuilt from current fields on each call and then passed to
        // singleInstanceLock.
        singleInstanceLock.update(response);
    }

    final void refreshStatus() {
        updateStatusLabels();
        updateServerIcon();
    }

    final void stopServers2() {
        stopServerProcesses(4);
    }

    private void stopServerProcesses(int stopMode) {
        logInfo("Stopping the servers(if any)");
        stopDatabase(stopMode);
        stopServers();
        logInfo("Stopping of servers completed");
    }

    public void startServers(ActionEvent evt) {
        // Server start and stop run on their own threads so the Swing event thread stays
        // responsive.
        new Thread(new StartServersTask(this)).start();
    }

    public void shutdownServers(ActionEvent evt) {
        new Thread(new StopServersTask(this)).start();
    }

    private void startBackgroundTasks(boolean isGlassFish, boolean doNotResetStatus) {
        // The client is hidden before the servers start, and the labels are refreshed after
        // startAllServers returns.
        hideClient();
        startAllServers(isGlassFish, doNotResetStatus);
        refreshStatus();
        if (backupTimersStarted) {
            //already started
        } else {
            // Timers are created once per process. The flags stop a restart of the servers from
            // stacking duplicate timers. Example: a 60 minute interval gives 3,600,000 ms. Swing
            // timers fire on the event dispatch thread.
            int timerInterval = backupIntervalMinutes * 60 * 1000;
            AutoBackupTimer m = new AutoBackupTimer(this);
            Timer timer = new Timer(timerInterval, m);
            timer.start();
            // Every 240 minutes (14,400,000 ms). Each tick only checks the weekly schedule in
            // runAutoMaintenance.
            timerInterval = 240 * 60 * 1000;
            AutoMaintenanceTimer ms = new AutoMaintenanceTimer(this);
            timer = new Timer(timerInterval, ms);
            timer.start();
            backupTimersStarted = true;
        }
        if (updateTimerStarted) {
            //already started
        } else {
            // Every 2 minutes (120,000 ms). runAutoUpdate checks for updates only when 14 days
            // have passed.
            int timerInterval = 2 * 60 * 1000;
            AutoUpdateTimer um = new AutoUpdateTimer(this);
            Timer timer = new Timer(timerInterval, um);
            timer.start();
            updateTimerStarted = true;
        }

    }


    final void runAutoBackup() {
        if (!automaticTasksEnabled) {
            return;
        }

        if (databaseRunning) {
            if (backupInProgress) {
                //backup in progress.. return
                return;
            }
            String backupCaption = "";
            Calendar earlierTime;
            Calendar laterTime;
            long whenTime = 0;
            // The first run only records the current time, so no backup happens until a full
            // interval has passed.
            if (!notBlank(settingsStore.getString("lastautobackup"))) {
                Date xDate = new Date();
                whenTime = xDate.getTime();
                settingsStore.setString("lastautobackup", whenTime + "");
                try {
                    settingsStore.save();
                } catch (Exception e) {
                    //do nothing
                }
            } else {
                long lastBackupTime = parseLongValue(settingsStore.getString("lastautobackup"));

                earlierTime = Calendar.getInstance();
                earlierTime.setTimeInMillis(lastBackupTime);

                logDebugIfEnabled("Last Backup Time: " + earlierTime.getTime().toString());

                //Due once the backup interval, less a 10 minute margin, has passed
                earlierTime.add(Calendar.MINUTE, backupIntervalMinutes - 10);
                laterTime = Calendar.getInstance();

                if (earlierTime.before(laterTime)) {
                    // The time is taken before the backup starts but stored only after a non-empty
                    // backup file comes back. A failed or halted backup leaves the old stamp, so
                    // the next tick tries again.
                    whenTime = laterTime.getTimeInMillis();
                    try {
                        // When the client is shown, progress goes through the timestamped error
                        // log rather than logInfo.
                        if (!clientShown) {
                            logInfo("Periodic database backup in progress");
                        } else {
                            logTimestampedError("Periodic database backup in progress");
                        }
                        String backupFile = createBackup("Periodic backup", true);
                        if (!backupFile.isEmpty()) {

                            if (!clientShown) {
                                logInfo("Periodic database backup finished");
                            } else {
                                logTimestampedError("Periodic database backup finished");
                            }

                            settingsStore.setString("lastautobackup", whenTime + "");
                            settingsStore.save();

                            if (autoBackupOnline) {
                                if (!clientShown) {
                                    logInfo("About to take online backup automatically");
                                } else {
                                    logTimestampedError("About to take online backup automatically");
                                }
                                performOnlineBackup(backupFile, true, true);
                            }

                            // Online synchronisation is skipped when syncMode is 2, even with
                            // autoOnlineSynch set.
                            if ((autoOnlineSynch) && (syncMode != 2)) {
                                if (!clientShown) {
                                    logInfo("About to do online synchronization automatically");
                                } else {
                                    logTimestampedError("About to do online synchronization automatically");
                                }
                                synchronizeOnline(false, true);
                            }

                        } else {
                            // This exception is swallowed by the catch below. It only stops the
                            // online backup and sync steps and the timestamp update.
                            throw (new IOException("This backup was halted! maybe another backup operation is currently running"));
                        }

                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    private void runAutoMaintenance(boolean startMaintenanceDirectly) {
        if (!automaticTasksEnabled) {
            return;
        }
        if (databaseRunning) {
            if (maintenanceInProgress) {
                return;
            }
            //db running

            maintenanceInProgress = true;
            Calendar earlierTime;
            Calendar laterTime;
            long mte = 0;

            // Without a stored time and without startMaintenanceDirectly, the else branch only
            // records the time. Maintenance then first runs a week later.
            if (notBlank(settingsStore.getString("lastautomaintenance")) || (startMaintenanceDirectly)) {
                logDebugIfEnabled("Auto database maintenance called.");
                if (!notBlank(settingsStore.getString("lastautomaintenance"))) {
                    earlierTime = Calendar.getInstance();
                    mte = earlierTime.getTimeInMillis();
                } else {
                    long lastAutoMaintenanceTime = parseLongValue(settingsStore.getString("lastautomaintenance"));

                    earlierTime = Calendar.getInstance();
                    earlierTime.setTimeInMillis(lastAutoMaintenanceTime);
                    logDebugIfEnabled("Last database maintenance time: " + earlierTime.getTime().toString());

                    //Add the time required to run the maintainence every week
                    earlierTime.add(Calendar.DAY_OF_MONTH, 7);
                }
                laterTime = Calendar.getInstance();

                // startMaintenanceDirectly bypasses the seven day check.
                if (earlierTime.before(laterTime) || (startMaintenanceDirectly)) {
                    mte = laterTime.getTimeInMillis();
                    NoticeDialog s = null;
                    try {
                        logInfo("System weekly database maintenance in progress");
                        s = new NoticeDialog(this, "PLEASE BE PATIENT AND DO NOT CLOSE THIS APP OR SHUTDOWN YOUR SYSTEM", 0);
                        s.setTitle("Maintenance in progress");
                        s.setLocationRelativeTo(this);
                        showDialog(s);
                        //first delete all old records on some tables
                        databaseManager.update("delete from `deletelog` where `LastUpdate` < DATE_SUB(CURDATE(),INTERVAL 120 DAY) ");
                        databaseManager.execute("truncate table  `notificationqueue`");

                        logInfo("Optimizing tables");
                        ResultSet xresult;
                        xresult = databaseManager.query("show tables");
                        while (xresult.next()) {
                            if (debugEnabled) {
                                logInfo("Optimizing table: " + xresult.getString(1));
                            }
                            databaseManager.query("optimize table `" + xresult.getString(1) + "`");
                        }
                        logInfo("Finished optimizing tables");

                        cleanOldBackups();
                        logInfo("System weekly database maintenance finished");
                        settingsStore.setString("lastautomaintenance", mte + "");
                        settingsStore.save();
                    } catch (Exception e) {
                    }
                    // The dialog is dismissed whether maintenance finished or failed.
                    if (s != null) {
                        s.dismiss();
                    }
                }
            } else {
                Date xDate = new Date();
                mte = xDate.getTime();
                settingsStore.setString("lastautomaintenance", mte + "");
                try {

                    settingsStore.save();
                } catch (Exception e) {
                    //do nothing
                }
            }
            maintenanceInProgress = false;
        }
    }

    //Save the task to perform when ready
    public void setTaskWhenReady(int val) {
        settingsStore.setString("taskwhenready", val + "");
        settingsStore.save();
    }

    //Apply the saved task to perform when ready
    final void restoreTaskSelection() {
        // Stored values are 0 to 3. Anything else selects no item. Case 1 minimises at once. Cases
        // 2 and 3 act only when the database, web server, app server and readiness flags are all
        // true. Otherwise only the menu selection is restored.
        switch (settingsStore.getInt("taskwhenready")) {
        case 0:
            doNothingItem.setSelected(true);
            break;
        case 1:
            iconizeToTrayWhenReadyItem.setSelected(true);
            minimizeToTray((ActionEvent) null);
            break;
        case 2:
            internalLaunchWhenReadyItem.setSelected(true);
            if (databaseRunning && webServerRunning && appServerRunning && serverReady) {
                hideMenuPanel();
            } else {
                //not ready to do anything
            }

            break;
        case 3:
            externalLaunchWhenReadyItem.setSelected(true);
            if (databaseRunning && webServerRunning && appServerRunning && serverReady) {
                openInBrowser((ActionEvent) null);
                minimizeToTray((ActionEvent) null);
            }
            break;
        default:
            //nothing
            break;
        }
    }

    final void runAutoUpdate() {
        if (webServerRunning) {
            Calendar earlierTime;
            Calendar laterTime;
            long mte = 0;
            // As with backup, the first call only records the time, and the stamp is saved only
            // after checkForUpdates returns without throwing. Nothing is checked while the web
            // server is down.
            if (notBlank(settingsStore.getString("lastautoupdate"))) {
                long lastAutoUpdateTime = parseLongValue(settingsStore.getString("lastautoupdate"));

                earlierTime = Calendar.getInstance();
                earlierTime.setTimeInMillis(lastAutoUpdateTime);
                //Check for updates every 14 days
                earlierTime.add(Calendar.DAY_OF_MONTH, 14);
                laterTime = Calendar.getInstance();

                if (earlierTime.before(laterTime)) {
                    mte = laterTime.getTimeInMillis();
                    try {

                        checkForUpdates();

                        settingsStore.setString("lastautoupdate", mte + "");
                        settingsStore.save();
                    } catch (Exception e) {
                    }
                }
            } else {
                Date xDate = new Date();
                mte = xDate.getTime();
                settingsStore.setString("lastautoupdate", mte + "");
                try {

                    settingsStore.save();
                } catch (Exception e) {
                    //do nothing
                }
            }
        }
    }

    public void launchWorker(ActionEvent evt) {
        new Thread(new LaunchWorkerTask(this)).start();
    }

    public void openInBrowser(ActionEvent evt) {
        logInfo("Launching the application in your default browser");

        // Only Windows and Linux open a browser. Other systems only log the message.
        switch (osType) {
        case Windows:
            runCmd("start http://127.0.0.1:" + httpPort + "/" + statusText);
            break;
        case Linux:
            runShell("xdg-open http://127.0.0.1:" + httpPort + "/" + statusText);
            break;
        default:
            break;
        }
    }

    public void runOnFxThread(String URL) {
        // On the first call the client is only shown and this URL is not loaded. Later calls hand
        // it to the JavaFX thread through Platform.runLater, since JavaFX scenes may only be
        // touched there.
        if (!clientLoaded) {
            showClient();
        } else {
            if (!clientShown) {
                hideMenuPanel();
            }
            Platform.runLater(new MessageTask(this, URL));
        }
    }

    public void sendDailyReports(ActionEvent evt) {        
        showMessage("Please ensure there is INTERNET connection before proceeding");
        logInfo("Calling the Daily-Reports-Sender in your default browser");
        runOnFxThread("http://127.0.0.1:" + httpPort + "/" + statusText + "/DailyReportsMailer");
    }

    public void sendDailyTransactionMails(ActionEvent evt) {        
        showMessage("Please ensure there is INTERNET connection before proceeding");
        logInfo("Calling the Daily-Transaction-Mails-Sender in your default browser");
        runOnFxThread("http://127.0.0.1:" + httpPort + "/" + statusText + "/DailyTransactionsMailer");
    }

    public void sendDailyTransactionSms(ActionEvent evt) {
        showMessage("Please ensure there is INTERNET connection before proceeding");
        logInfo("Calling the  Daily-Transaction-SMS-Sender in your default browser");
        runOnFxThread("http://127.0.0.1:" + httpPort + "/" + statusText + "/DailyTransactionsSMSSender");

    }

    public void sendPeriodicStatements(ActionEvent evt) {
        showMessage("Please ensure there is INTERNET connection before proceeding");
        logInfo("Calling the  Periodic-Transaction-Statements-Sender in your default browser");
        runOnFxThread("http://127.0.0.1:" + httpPort + "/" + statusText + "/PeriodicStatementsMailer");
    }

    final void updateStatusLabels() {
        //JEE Server
        if (webServerRunning) {
            jeeStatusIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/images/running.gif")));
            jeeStatusIcon.setToolTipText("Running");
        } else {
            jeeStatusIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/images/idle-icon.png")));
            jeeStatusIcon.setToolTipText("Not Running");
        }
        //Server and Database
        if (appServerRunning) {
            appStatusIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/images/running.gif")));
            appStatusIcon.setToolTipText("Running");
            refreshClient();
        } else {
            appStatusIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/images/idle-icon.png")));
            appStatusIcon.setToolTipText("Not Running");
        }
        // --- update License/Activation details as available      
        // --- License Status
        if (trialMode && !syncFlag) {
            licenseStatusLabel.setText("DEMO/TRIAL");
        } else if (importFlag && !syncFlag) {
            licenseStatusLabel.setText("REGISTERED/ACTIVE");
        } else if (syncFlag) {
            licenseStatusLabel.setText("EXPIRED");
        } else if (!syncFlag) {
            licenseStatusLabel.setText("UNKNOWN");
        }

        // --- Expiry data ( only applies to licensed/activated apps)
        if (exportFlag) {
            expiresValue.setText(endDate.getTime().toString());
            Calendar xDate = Calendar.getInstance(); //today
            // Example: with hideDistantExpiry set and an end date four years out, both expiry
            // label and caption are hidden. Nothing in this method shows them again.
            xDate.add(Calendar.DAY_OF_MONTH, 1095); //3 years

            if (hideDistantExpiry && endDate.after(xDate)) { //expiry more than 3 years away is not shown
                expiresValue.setVisible(false);
                expiresCaption.setVisible(false);
            }
        } else {
            expiresValue.setText("");
        }

        // --- Activation ( only applies to licensed/activated apps)
        Calendar activationCal = Calendar.getInstance();
        // backupKey is read as epoch milliseconds, the same value published as Keytimestamp in
        // populateConfig.
        activationCal.setTimeInMillis(backupKey);
        if (exportFlag) {
            activationDateLabel.setText(activationCal.getTime().toString());
        } else {
            activationDateLabel.setText("");
        }

        // ---  Platform
        versionLabel.setText(appVersion + "");
        authorLabel.setText("Build " + releaseLevel);

        // --- Edition
        columnLabel.setText(tempText);

        // --- Capacity/Allowable Users
        if (licenseCode.equals("0")) {
            lengthLabel.setText("Unlimited");
        } else {
            lengthLabel.setText(licenseCode);
        }
        updateTitle();
    }

    final void updateServerIcon() {
        if (databaseRunning) {
            appStatusLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/images/running.gif")));
            appStatusLabel.setToolTipText("Running");
        } else {
            appStatusLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/images/idle-icon.png")));
            appStatusLabel.setToolTipText("Not Running");
        }



    }
    //Database Management

    private void updatePreviousInstallation() {
        logInfo("About to update previous installation \n");
        try {
            // Each "use" switches the connection's current database, so the order matters. Real is
            // upgraded and finished before demo, and the connection ends on the real database for
            // callers.
            databaseManager.execute("use `" + adminDbName + "`");
            databaseManager.runScript(readDecryptedFile(workingDir + "" + fileSeparator + "Databases" + fileSeparator + "pos_admin_update.sql"), ";\r\n");
            // The MultiLocation setting picks the online or plain admin script, as in
            // installDatabase.
            if (settingsStore.getString("MultiLocation").equals("1")) {
                databaseManager.runScript(readDecryptedFile(workingDir + "" + fileSeparator + "Databases" + fileSeparator + "pos_admin_online.sql"), ";\r\n");
            } else {
                databaseManager.runScript(readDecryptedFile(workingDir + "" + fileSeparator + "Databases" + fileSeparator + "pos_admin.sql"), ";\r\n");
            }

            //Real Database
            databaseManager.execute("use `" + revDbName + "`");
            upgradeDatabase(false);
            finishDatabaseSetup();

            //Demo Database
            databaseManager.execute("use `" + demoDbName + "`");
            upgradeDatabase(true);
            finishDatabaseSetup();

            //GoBack to Real database 

            databaseManager.execute("use `" + revDbName + "`");
        } catch (SQLException e) {
            logSqlException(e);
        } catch (Exception e) {
            logInfo("Error :\n" + e.getMessage());
            if (debugEnabled) {
                logException(e);
            }
        }
        logInfo("Finished Update of  Previous Installation \n");

    }

    private void upgradeDatabase(boolean demoMode) throws SQLException {
        float firstVersion = 2.9f;
        int firstBuild = 56;
        float exVersion = firstVersion;
        int exBuild = firstBuild;

        ResultSet res = databaseManager.select("SELECT `Version`,`Build` FROM `key` limit 1");
        if (databaseManager.rowCount(res) > 0) {
            res.next();
            exVersion = res.getFloat("Version");
            exBuild = res.getInt("Build");
        } else {
            //No key row yet: insert one for the current version
            exVersion = appVersion;
            exBuild = releaseLevel;
            String keyInsert = "INSERT INTO `key` (`ID`, `Status`, `TimeZoneOffSet`, `TimeZoneOffSetD`, `DateTime`,`DateTimeLong`, `Key`, `Version`, `Build`) VALUES (1, 1, 0, '', NOW(), concat(UNIX_TIMESTAMP(),'000'),'', '" + exVersion + "', '" + exBuild + "')";
            databaseManager.executeUpdate(keyInsert);
        }

        String upsPath = workingDir + fileSeparator + "Databases" + fileSeparator + "updates" + fileSeparator;
        File upc = new File(upsPath);
        if (!upc.exists()) {
            upc.mkdir();
        }

        SqlFileFilter xfilter = new SqlFileFilter();

        //Apply update scripts named <from>TO<to>.sql one after another
        boolean flagToContinue = true;
        while (flagToContinue) {
            xfilter.setPrefix(exVersion + "_" + exBuild + "TO");
            String[] xdirs = upc.list(xfilter);
            if (xdirs.length > 0) {
                //get the first in the list and proceed
                String xfile = xdirs[0];
                // Example: "2.9_56TO3.0_1.sql" gives narr {"2.9_56", "3.0_1"}, then version 3.0
                // and build 1.
                String[] narr = xfile.replace(".sql", "").split("TO");

                String[] narrver = narr[1].split("_");
                float localUpgradeVer = parseFloatValue(narrver[0]);
                int localUpgradeBuild = parseIntValue(narrver[1]);
                logInfo("Upgrading from " + exVersion + "_" + exBuild + " TO " + localUpgradeVer + "_" + localUpgradeBuild);

                applyScript(databaseManager.runScript(readDecryptedFile(workingDir + "" + fileSeparator + "Databases" + fileSeparator + "updates" + fileSeparator + xfile), ";\r\n"));
                databaseManager.executeUpdate("update `key` set `Version`='" + localUpgradeVer + "', `Build`='" + localUpgradeBuild + "'");

                exVersion = localUpgradeVer;
                exBuild = localUpgradeBuild;

            } else {
                flagToContinue = false;
            }
        }

        ResultSet r = databaseManager.query("SELECT `Version`,`Build` FROM `key` limit 1");
        r.next();
        exVersion = r.getFloat("Version");
        exBuild = r.getInt("Build");

        // The key row decides whether the catch-all upgrade runs: an older version, or the same
        // version with a lower build, triggers it. Example: 3.0 build 5 against app 3.0 build 7
        // runs pos_rev_update.sql and stamps 3.0/7. A newer or equal pair leaves the row alone.
        if (exVersion < appVersion || (exVersion == appVersion && exBuild < releaseLevel)) {
            applyScript(databaseManager.runScript(readDecryptedFile(workingDir + "" + fileSeparator + "Databases" + fileSeparator + "pos_rev_update.sql"), ";\r\n"));
            databaseManager.executeUpdate("update `key` set `Version`='" + appVersion + "', `Build`='" + releaseLevel + "'");
        } else {
            // do nothing - version match..
        }
    }

    protected void resetDatabases() {
        databaseManager.execute("use `" + revDbName + "`");
        finishDatabaseSetup();


        //Demo Database
        databaseManager.execute("use `" + demoDbName + "`");
        finishDatabaseSetup();

        //GoBack to Real database 
        databaseManager.execute("use `" + revDbName + "`");
        // In MySQL, RESET MASTER deletes the binary logs, so it runs only after both databases are
        // set up again.
        databaseManager.execute("RESET MASTER");
    }

    protected void finishDatabaseSetup() {
        // Triggers are dropped before being recreated so a repeated setup does not hit existing
        // trigger names.
        dropDeleteTriggers();
        createDeleteTriggers();
        importFunctions();
        importIndexes();
    }
    //SQL Tasks Using dataclient

    protected void createNewDatabase() {
        // Database creation needs the database server running. The settings dialog is shown first
        // so the time zone can be fixed before any data is written.
        if (!databaseRunning) {
            logInfo("Database server not running.\n Click on Start Servers First");
            return;
        }
        showMessage("Please ensure your system is running in your Preferred Time Zone and correct time.\n As changing the Time Zone later might affect the functionality of this application\n You can make such changes now before clicking the OK button");
        showSettings((ActionEvent) null);
        int dataOption = 0;

        boolean dummyData = confirmPlease("Should dummy data be installed into the demo mode/database?");
        try {
            logInfo("About to create  database");
            installDatabase(appVersion + "", true, dummyData);
            resetDatabases();
        } catch (Exception e) {
            if (debugEnabled) {
                logException(e);
            }
        }
    }

    // Escapes backslashes and single quotes for use inside a quoted SQL literal
    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes and single quotes are doubled. Example: O'Brien\ becomes O''Brien\\. A null
        // result concatenates into the SQL as the text null.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    protected void installDatabase(String ver, boolean newInstall, boolean dummyData) {
        this.databaseManager.configure(osType, logArea, debugEnabled, workingDir, workingDir + "" + fileSeparator + "Server" + fileSeparator + dbDriver + fileSeparator + "bin" + fileSeparator);
        ServerResponse companyData = new ServerResponse();
        if (desktopController != null) {
            companyData = desktopController.buildSettings();
            // MultiLocation is copied from the company settings only when showTimestamps is set.
            // Otherwise it is forced to "0". With no desktopController it keeps its stored value.
            if (showTimestamps) {
                settingsStore.setString("MultiLocation", companyData.getString("MultiLocation"));
            } else {
                settingsStore.setString("MultiLocation", "0");
            }
        }

        try {
            //external Data
            if (autoBackup) {
                // The dump file is decrypted to disk for the import and deleted right after.
                databaseManager.execute("drop database `" + tempDbName + "`");
                databaseManager.execute("create database `" + tempDbName + "`");
                databaseManager.execute("use `" + tempDbName + "`");
                logInfo("Creating external database/data");
                databaseManager.selectDatabase(tempDbName);
                String tempData = prepareDecryptedFile(workingDir + "" + fileSeparator + "Databases" + fileSeparator + "pos_temp_data.sql");
                this.databaseManager.importDump(osType, getLogArea(), debugEnabled, workingDir, workingDir + "" + fileSeparator + "Server" + fileSeparator + dbDriver + fileSeparator + "bin" + fileSeparator, tempData);
                (new File(tempData)).delete();
                logInfo(" creating external database/data completed");
            }

            //admindb
            logInfo("Creating administrative database/data");
            // The admin database is rebuilt from scratch. MultiLocation, set just above from the
            // company settings, picks the online or plain admin script.
            databaseManager.execute("drop database `" + adminDbName + "`");
            databaseManager.execute("create database `" + adminDbName + "`");
            databaseManager.execute("use `" + adminDbName + "`");
            if (settingsStore.getInt("MultiLocation") == 1) {
                applyScript(databaseManager.runScript(readDecryptedFile(workingDir + "" + fileSeparator + "Databases" + fileSeparator + "pos_admin_online.sql"), ";\r\n"));
            } else {
                applyScript(databaseManager.runScript(readDecryptedFile(workingDir + "" + fileSeparator + "Databases" + fileSeparator + "pos_admin.sql"), ";\r\n"));
            }
            logInfo("creating administrative database/data completed");

            //Real and Demo Databases
            databaseManager.execute("drop database `" + revDbName + "`");
            databaseManager.execute("drop database `" + demoDbName + "`");
            databaseManager.execute("create database `" + revDbName + "`");
            databaseManager.execute("create database `" + demoDbName + "`");

            //  Real Database
            databaseManager.execute("use `" + revDbName + "`");
            importStructure(ver);

            if (newInstall) {
                //doing fresh install
                //insert values data into the database
                String realDataLocation = readDecryptedFile(workingDir + "" + fileSeparator + "Databases" + fileSeparator + "pos_rev_real.sql");
                // A non-blank pos_rev_real.sql replaces the default data for the real database.
                if (notBlank(realDataLocation)) {
                    logInfo("Processing  Client's custom data");
                    applyScript(databaseManager.runScript(realDataLocation, ";\r\n"));
                } else {
                    logInfo("Processing default data");
                    applyScript(databaseManager.runScript(readDecryptedFile(workingDir + "" + fileSeparator + "Databases" + fileSeparator + "pos_rev_val.sql"), ";\r\n"));
                }
            }

            //Demo Database
            databaseManager.execute("use `" + demoDbName + "`");
            importStructure(ver);
            if (newInstall) {
                //doing fresh install
                //insert values data into the database            
                if (dummyData) {
                    String demoFile = prepareDecryptedFile(workingDir + "" + fileSeparator + "Databases" + fileSeparator + "pos_rev_demo.sql");
                    databaseManager.selectDatabase(demoDbName);
                    this.databaseManager.importDump(osType, getLogArea(), debugEnabled, workingDir, workingDir + "" + fileSeparator + "Server" + fileSeparator + dbDriver + fileSeparator + "bin" + fileSeparator, demoFile);
                    (new File(demoFile)).delete();
                    prepareDemoData();
                } else {
                    applyScript(databaseManager.runScript(readDecryptedFile(workingDir + "" + fileSeparator + "Databases" + fileSeparator + "pos_rev_val.sql"), ";\r\n"));
                    importDefaults();
                }
            }
            logInfo("processing default data completed");
            // Later updates in this method target the real database.
            databaseManager.selectDatabase(revDbName);

            //fill in the company details on a new installation
            if (newInstall) {
                String u1 = "update `companyinfo`  set";
                String u7 = "";
                if (notBlank(companyData.getString("CompanyName"))) {
                    u7 += " `CompanyName`='" + escapeSql(companyData.getString("CompanyName")) + "',";
                }

                if (notBlank(companyData.getString("CompanySlogan"))) {
                    u7 += " `CompanySlogan`='" + escapeSql(companyData.getString("CompanySlogan")) + "',";
                }

                if (notBlank(companyData.getString("LegalRNo"))) {
                    u7 += " `LegalRNo`= '" + escapeSql(companyData.getString("LegalRNo")) + "',";
                }

                if (notBlank(companyData.getString("Address"))) {
                    u7 += " `Address`='" + escapeSql(companyData.getString("Address")) + "',";
                }

                if (notBlank(companyData.getString("State_Region"))) {
                    u7 += " `State_Region`='" + escapeSql(companyData.getString("State_Region")) + "',";
                }

                if (notBlank(companyData.getString("Country"))) {
                    u7 += "`Country`= '" + escapeSql(companyData.getString("Country")) + "',";
                }

                if (notBlank(companyData.getString("OfficePhone"))) {
                    u7 += "`OfficePhone`='" + escapeSql(companyData.getString("OfficePhone")) + "',";
                }

                if (notBlank(companyData.getString("MobilePhone"))) {
                    u7 += "`MobilePhone`='" + escapeSql(companyData.getString("MobilePhone")) + "',";
                }

                if (notBlank(companyData.getString("Email"))) {
                    u7 += "`Email`='" + escapeSql(companyData.getString("Email")) + "',";
                }

                // Website is added last and without a comma. The trailing comma is stripped only
                // when it is absent. If every field is blank, u7 stays empty and the companyinfo
                // update is skipped.
                if (notBlank(companyData.getString("Website"))) {
                    u7 += "`Website`='" + escapeSql(companyData.getString("Website")) + "'";
                } else {
                    if (notBlank(u7)) {
                        u7 = removeTrailingChar(u7, ',');
                    }
                }

                //Update `companypref`
                String u4 = "UPDATE `companypref` SET "
                        + "`Type` = '" + escapeSql(companyData.getString("Type")) + "',"
                        + "`MultiOfficeLocation` = '" + escapeSql(companyData.getString("MultiLocation")) + "'";
                if (notBlank(u4)) {
                    u4 = removeTrailingChar(u4, ',');
                }

                if (databaseManager == null) {
                    databaseManager = new DatabaseClient();
                }
                databaseManager.selectDatabase(revDbName);

                if (notBlank(u7)) {
                    databaseManager.update(u1 + " " + u7);
                }

                databaseManager.update(u4);

                //Update `off_locations`
                String u5 = "UPDATE `off_locations` SET "
                        + "`Address` = '" + escapeSql(companyData.getString("Address")) + " " + escapeSql(companyData.getString("State_Region")) + " " + escapeSql(companyData.getString("Country")) + "',"
                        + "   `PhoneNumber` = '" + escapeSql(companyData.getString("OfficePhone")) + "'";
                if (notBlank(u5)) {
                    u5 = removeTrailingChar(u5, ',');
                }
                databaseManager.update(u5);

                //Update `currency`
                String u6 = "UPDATE `currency` SET "
                        + "`Name` = '" + escapeSql(companyData.getString("Currency")) + "'"
                        + ",`Word` = '" + escapeSql(companyData.getString("CurrencyWord")) + "'"
                        + ",`Country` = '" + escapeSql(companyData.getString("CurrencyCountry")) + "'"
                        + " WHERE `ID` =0";
                databaseManager.update(u6);

                //UPDATE DEFAULT PARAMS

                lastBackupStamp = companyData.getString("AppLevel");
                applyTaskWhenReady();
                importDefaults();
            }

        } catch (Exception e) {
            logInfo("Error :\n" + e.getMessage());
        }
    }

    private void initJavaPath() {
        // Example: with java.home /opt/jre on Linux this gives /opt/jre/bin/.
        mysqlBinPath = System.getProperty("java.home") + fileSeparator + "bin" + fileSeparator;
    }
}
