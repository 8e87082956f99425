package unnamed;

import com.sun.management.OperatingSystemMXBean;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.lang.management.ManagementFactory;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class MainFrame extends BaseFrame {
 private boolean panelVisible = false;
 boolean closing = false;
 private JTextArea logArea;
 private JInternalFrame contentFrame;
 private JPanel bottomPanel;
 protected FrameController controller;

 public void registerShutdownHook() {
 Runtime.getRuntime().addShutdownHook(new Thread(new ShutdownHook(this)));
 }

 /**
  * Guards against a second close request while one is in progress; the flag is cleared only when
  * the user answers anything but "Yes".
  */
 private void confirmClose(boolean confirm) {
 if (closing) {
 return;
 }
 // Set before the dialog opens so a window-close event arriving meanwhile returns at once.
 closing = true;
 int choice = 0;
 if (confirm) {
 String[] ss =  {"Yes", "No"};
 // Returns the index of the chosen option, so 0 means "Yes"; closing the dialog returns -1 and
 // counts as "No". The default button is "No".
 choice = JOptionPane.showOptionDialog(
 null,
"About to close/exit the APPLICATION SERVER\nAre you sure you want to exit?" ,
"Confirm Application Server Close",
 JOptionPane.DEFAULT_OPTION,
 JOptionPane.WARNING_MESSAGE,
 null,
 ss,
 ss[1]);
 }
 // With no confirmation asked, choice stays 0 and the stop always starts. It runs on its own
 // thread so the UI thread is not held while servers stop.
 if (choice == 0) {
 new Thread( new ServerStopTask(this)).start();
 } else {
 closing = false;
 }
 }
 /**
  * Closing the window skips the confirmation dialog.
  */
 private void onWindowClosing(WindowEvent e) { confirmClose(false);
 }

 private void togglePanel(ActionEvent event) { panelVisible = ! panelVisible;
 bottomPanel.setVisible(panelVisible);
 }

 private void restartServersMenu(ActionEvent e) { launchWorker(e); }
 private void restartServersButton(ActionEvent e) { launchWorker(e); }
 private void stopServersMenu(ActionEvent e) { shutdownServers(e); }
 private void stopServersButton(ActionEvent e) { shutdownServers(e); }
 private void startDatabaseMenu(ActionEvent e) { startServers(e); }
 private void startDatabaseButton(ActionEvent e) { startServers(e); }
 private void showAboutMenu(ActionEvent e) { showClient (); }
 private void showAboutButton(ActionEvent e) { toggleClient(); }
 private void openBrowserMenu(ActionEvent e) { clearLog(e);
 }

 private void openBrowserButton(ActionEvent e) { clearLog(e);
 }

 private void openLogMenu(ActionEvent e) { minimizeToTray(e);
 }
 private void openLogButton(ActionEvent e) { minimizeToTray(e);
 }

 private void openConfigMenu(ActionEvent e) { onCheckForUpdates(e);
 }

 private void openConfigButton(ActionEvent e) { onCheckForUpdates(e);
 }

 private void backupMenu(ActionEvent event) { onShowUpdates(event); }
 private void restoreMenu(ActionEvent event) { sendDailyReports(event); }

 private void restoreButton(ActionEvent event) { sendDailyReports(event); }
 private void exportMenu(ActionEvent event) { sendDailyTransactionMails(event); }

 private void exportButton(ActionEvent event) { sendDailyTransactionMails(event); }

 final void onTrayRestore(ActionEvent e) { sendDailyTransactionSms(e);  }
 final void onTrayHide(ActionEvent e) { sendDailyTransactionSms(e); }
 final void onTrayExit(ActionEvent e) { sendPeriodicStatements(e); }
  final void onTrayStatus(ActionEvent e) { sendPeriodicStatements(e); }
  final void onTrayStart(ActionEvent e) { chooseBackupType(e); }
  final void onTrayStop(ActionEvent e) { chooseBackupType(e); }

 final void onTrayAbout(ActionEvent e) { runOnlineBackup(e); }
 final void onOpenRootMenu(ActionEvent e) { viewOnlineBackups(e); }

 final void onOpenRootButton(ActionEvent e) { viewOnlineBackups(e); }

final void onOpenToolsMenu(ActionEvent e) { listLocalBackups(e); }

 final void onCheckUpdatesMenu(ActionEvent e) { performBackup(e, false); }

 final void onCheckUpdatesButton(ActionEvent e) { showCurrentKey(e); }

 final void onRestartDatabase(ActionEvent e) { onStartupEvent(e); }

final void onRepairDatabase(ActionEvent e) { exportKeyRequest(e); }

final void onSyncMenu(ActionEvent e) { tileFrames(e); }
final void onSyncButton(ActionEvent e) { cascadeFrames(e); }

final void onImportMenu(ActionEvent e) { showTermsAndConditions(e); }
 final void onExportDataMenu(ActionEvent e) { showAbout(e); }
final void onLicenseMenu(ActionEvent e) { showThirdPartyLicenses(e); }

final void onResetMenu(ActionEvent e) { performBackup(e, false); }
 final void onUpdateMenu(ActionEvent e) { runOnlineBackup(e); }

 final void configureBackupOfBackups(ActionEvent e) {
   String backupIdentifier = showInputDialog("Configure Backup Of Backups", "Enter the backup client's identifycation key", "");
// A cancelled dialog gives null and an empty entry is ignored, so neither clears an existing
// identifier.
if (backupIdentifier != null && ! backupIdentifier.isEmpty()) {
     connSettings.setValue("backupofbackupclient", backupIdentifier);
     connSettings.save();
     // Also written to bkc.bkc so a fresh install in this directory restores it; loadConfiguration
     // reads this file back.
     File backupKeyFile = new File(workingDir + fileSeparator + "bkc.bkc");
     writeFile( backupKeyFile, backupIdentifier);
   }
 }

 final void onRestartAllServers(ActionEvent e) { performBackup(e, true); }
 final void onStartTomcat(ActionEvent e) { setTaskWhenReady(0); }

final void onStartMysql(ActionEvent e) { setTaskWhenReady(2); }

 final void onShowLogs(ActionEvent e) { openInBrowser(e); }

 final void onStopTomcat(ActionEvent e) { setTaskWhenReady(1); }

final void onStopMysql(ActionEvent e) { setTaskWhenReady(3); }

 final void onRefreshStatus(ActionEvent e) { initPaths(); }

 final void onRecreateCertificate(ActionEvent e) {
 if (generateCertificates(true)) {
 logInfo("Finished recreating the security certificate\n Restarting the servers");
 launchWorker(e);
 }  else {
 logInfo("Failed recreation of  the security certificate");
 }
}

 /**
  * If the system look and feel cannot be set, the default one stays and startup continues.
  */
 public static void setSystemLookAndFeel () {
 try {
 UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
 } catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException exception) {
 }
 }

 public static void ensureSingleInstance () {
 if (!SingleInstanceLock.tryLock()) {
System.out.println("Another instance of this application is already running.  Exiting.");
 // Exit status 0 even when another instance holds the lock.
 System.exit(0);
 }
 }

 public static void launchInstance (MainFrame mainFramer) {
 SingleInstanceLock.setActivationTask(new AppStartTask(mainFramer));
 }



 public static void initializeApplication () {
ensureSingleInstance(); setSystemLookAndFeel();
 }

 public static void launchApplication(MainFrame mainFramer) {
 launchInstance(mainFramer);
 mainFramer.initLayout();
 mainFramer.setVisible(true);
 // Server management starts only after the frame is laid out and shown.
 mainFramer.startServerManager();
 }
 protected     JTextArea    getLogArea() { return logArea; }


     protected void startServerManager() {
 redirectConsole();
 // Failures to restore or maximise the inner frame are ignored and do not stop startup.
 try {  contentFrame.setIcon(false); contentFrame.setMaximum(true);} catch(Exception e) {}
 // osType and the paths must be set before loadConfiguration, which builds file paths and branches
 // on the OS during a fresh install.
 osType = OsDetector.detect();
 initWorkingDir(); initJavaPath(); loadConfiguration();
 }

 private void loadConfiguration() {
 database = new DatabaseClient();

 connSettings = new ServerResponse(new File( workingDir + ""+ fileSeparator +"config.properties"));
if(debugEnabled) {
 logDebug("Config Properties:" + connSettings.listAll());
 }
 // A blank or missing isInitial counts as a first run, so a config.properties without the key
 // triggers a fresh install.
 boolean isInitial=true;
 boolean installUpdate=false;
 if (notBlank(connSettings.getValue("isInitial"))) {  isInitial = parseBooleanValue(connSettings.getValue("isInitial")); }
if (notBlank(connSettings.getValue("installupdate"))) { installUpdate = parseBooleanValue(connSettings.getValue("installupdate")); }
 if (isInitial) {
 // On a first run all settings come from config.default, but saves go to config.properties.
 connSettings = new ServerResponse(new File(workingDir + ""+ fileSeparator +"Server"+ fileSeparator+"config.default"));
connSettings.setPath(workingDir + ""+ fileSeparator +"config.properties");
 String multiLocPath = workingDir + ""+ fileSeparator +"Databases"+ fileSeparator+".ismultilo";
 if (new File(multiLocPath).exists()) {
connSettings.setValue("MultiLocation", "1");
 }
String lastClientStamp = null;
 File bkcFile = new File(workingDir + fileSeparator + "bkc.bkc");
 if (bkcFile.exists()) {
lastClientStamp = readFileText(bkcFile);
 connSettings.setValue("backupofbackupclient",lastClientStamp);
 }
 }
 showDialogs = parseBooleanValue(connSettings.getValue("usetomcat"));
 httpPort = parseIntValue(  connSettings.getValue("httpport"));
 altPort = parseIntValue(  connSettings.getValue("httpsport"));
 // connectTimeout holds the "shutdownport" value and maxRetries holds "mysqlport"; maxRetries is
 // also the database port.
 connectTimeout = parseIntValue(  connSettings.getValue("shutdownport"));
 maxRetries = parseIntValue(  connSettings.getValue("mysqlport"));
 appVersion = parseFloatValue(  connSettings.getValue("version"));
 releaseLevel = parseIntValue(  connSettings.getValue("build"));
 database.port=maxRetries+"";
 long systemTime ;
if (connSettings.containsKey("systemtime")) {
 systemTime =parseLongValue( connSettings.getValue("systemtime"));
 // A clock earlier than the last recorded start only triggers a warning; startup continues.
 if (new Date().getTime() < systemTime) {  showErrorTitled("Its like the system time is not correct.\nIts before the last seen time of " + formatTimestamp(systemTime) + "\nPlease check and correct it before clicking OK ", "System Time/Clock Error"); }
 }

 // Overwritten on every start, so the check compares against the most recent start only.
 connSettings.setValue("systemtime", new Date().getTime() + "");
 connSettings.save();
 // A first run ends here; the update and normal-start paths below are skipped.
 if (isInitial) {  if (debugEnabled) { logDebug("Calling The initial starter");} performFreshInstall(); return; }
 updateTitle();
 // The update runs only once the database is up and the licence loads. Otherwise installupdate
 // stays set and the update is tried again next start.
 if (installUpdate) {
 if (!databaseRunning) {    startDatabase(false, false);  }
logInfo("About to effect installed updates");
 waitForDatabase(true);
 if (databaseRunning) {
 if (loadLicenseFromDatabase()) {
 // The old version and build are kept for scheduleVersionCheck before nversion/nbuild replace
 // them.
 float oldVersion = appVersion;
 int oldBuild = releaseLevel;
 releaseLevel = parseIntValue (   connSettings.getValue("nbuild") );
appVersion =  parseFloatValue(   connSettings.getValue("nversion") );
 updatePreviousInstallation();
// Removing the flag and promoting nbuild/nversion before saving makes the update apply only once.
connSettings.removeValue("installupdate");
connSettings.setValue("build", connSettings.getValue("nbuild") );
 connSettings.setValue("version", connSettings.getValue("nversion") );
 connSettings.removeValue("nbuild"); connSettings.removeValue("nversion");
connSettings.saveTo(new File(workingDir + ""+ fileSeparator +"config.properties"));
updateStatusLabels();
 logInfo("Finished effecting installed updates");
 runAutoMaintenance(true);
 startBackgroundTasks(false, false);
 scheduleVersionCheck(oldVersion, oldBuild);
 } else {
 logInfo("Could not effect installed update");
 }
 } else {
 logInfo("The database  is not running so could not effect installed update");
 }
 } else { if (debugEnabled ) { logDebug("Calling The server starter"); } startBackgroundTasks(true, true); }
 }

 private void performFreshInstall() {
logInfo("Fresh setup/installation");
 try {
 if (osType == OperatingSystem.Linux) {
 // Example: an httpport of 80 becomes 8000. These scaled values are saved below with
 // isInitial=false, so the scaling happens once.
 httpPort =  httpPort * 100;  altPort =  altPort * 100;
connectTimeout = connectTimeout * 10;
 }

 checkRequiredPorts();
// Set again because checkRequiredPorts may change maxRetries.
database.port=maxRetries+"";

 String ymFilePath = workingDir + ""+ fileSeparator +"Databases"+ fileSeparator+"mysql"+ fileSeparator+"ym.cty";
 File ymFile = new File(ymFilePath);
 OperatingSystemMXBean output = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();

     // Memory for Tomcat and MySQL is derived from physical RAM, capped at 4 GB (3 GB on 32-bit)
     long memorySize = ((com.sun.management.OperatingSystemMXBean) output)       .getTotalPhysicalMemorySize()/1024/1024;
     System.out.println("\nMemory Size Raw:" + memorySize);
     long memorySize_1 = memorySize, memorySize_tomcat = 0, memorySize_mysql = 0;
     long fourGigas = 4 * 1024;
     long threeGigas = 3 * 1024;
     // Integer division: 4000 MB gives 3 and is not capped, while 4096 MB and above become 4096.
     if (memorySize_1/1024 >= 4) {     memorySize_1 = fourGigas;  System.out.println("\n Forcing usage of :" + memorySize_1); }
     String arch = output.getArch();
     // Only an arch reported exactly as "x86" gets the 3 GB cap.
     if (arch.equalsIgnoreCase("x86") && memorySize_1/1024 >= 3) {  memorySize_1 = threeGigas;  System.out.println("\n Due to 32bit Forcing usage of :" + memorySize_1); }
     // Example: 8192 MB physical is capped to 4096, giving Tomcat 1433 MB and MySQL 1638 MB after
     // integer truncation. The log file size is then 1638 / 4 = 409 MB.
     memorySize_tomcat = (35 * memorySize_1) / 100;
     memorySize_mysql = (40 * memorySize_1) / 100;
    System.out.println("\n Final choice memorySize-tomcat: " + memorySize_tomcat);  System.out.println("\n Final choice memorySize-mysql: " + memorySize_mysql);
     long memorySize_mysqllogfile = memorySize_mysql / 4;
     // An existing ym.cty is kept as is, so later memory or port changes do not reach it.
     if (!ymFile.exists()) {
System.out.println("\n the file does not exist , creating new one ");
 FileWriter writer = new FileWriter(ymFile);
 String pwd = workingDir.replace("\\", "/");
writer.write(
  "[client]\r\n" +
 "port = " + maxRetries + "\r\n" +
 "socket= \""+pwd+"/Server/"+dbDriver+"/mysql.sock\"\r\n" +
 "[mysqld]\r\n" +
 "sql_mode=NO_ENGINE_SUBSTITUTION\r\n" +
 "lc_messages_dir = \""+pwd+"/Server/"+dbDriver+"/share\"\r\n" +
 "max_connections = 500\r\n" +
 "max_connect_errors = 10\r\n" +
 "server-id=1\r\n" +
 "log-bin=database-logbin\r\n" +
"binlog-format=row\r\n" +
 "expire_logs_days=28\r\n" +
 "port= " + maxRetries + "\r\n" +
 "socket= \"" + pwd + "/Server/" + dbDriver + "/mysql.sock\"\r\n" +
 "basedir=\"" + pwd + "/Server/" + dbDriver + "\"\r\n" +
 "tmpdir=\"" + pwd + "/Server/" + dbDriver + "/tmp\"\r\n" +
 "datadir=\"" + pwd + "/Databases\"\r\n" +
 "log_error=\"mysql_error.log\"\r\n" +
"max_allowed_packet = 16M\r\n" +
 "table_open_cache = 2048\r\n" +
 "sort_buffer_size = 8M\r\n" +
 "join_buffer_size = 8M\r\n" +
 "read_buffer_size = 2M\r\n" +
 "read_rnd_buffer_size = 16M\r\n" +
 "key_buffer_size = 16M\r\n" +
 "myisam_sort_buffer_size = 8M\r\n" +
 "innodb_file_per_table=1\r\n" +
 "innodb_data_home_dir = \"" + pwd + "/Databases\"\r\n" +
"innodb_data_file_path = ibdata1:10M:autoextend\r\n" +
 "innodb_log_group_home_dir = \"" + pwd + "/Databases\"\r\n" +
"innodb_buffer_pool_size = " + memorySize_mysql + "M\r\n" +
 "innodb_log_file_size = " + memorySize_mysqllogfile + "M\r\n" +
 "innodb_log_buffer_size = 8M\r\n" +
 "innodb_flush_log_at_trx_commit = 1\r\n" +
 "innodb_lock_wait_timeout = 50\r\n" +
 "[mysqldump]\r\n" +
"quick\r\n" +
 "max_allowed_packet = 16M\r\n" +
 "[mysql]\r\n" +
 "no-auto-rehash\r\n" +
 "[myisamchk]\r\n" +
 "key_buffer = 20M\r\n" +
 "sort_buffer_size = 20M\r\n" +
 "read_buffer = 2M\r\n" +
 "write_buffer = 2M\r\n" +
 "[mysqlhotcopy]\r\n" +
 "interactive-timeout\r\n" +
 "[mysqld_safe]\r\n" +
 "open-files-limit = 8192\r\n" );
 writer.flush();  writer.close();
} else {
System.out.println("\n  file exists and was not overwritten");
 }

 // The db_fr copy is made only when missing and is not refreshed if ym.cty changes later.
 if (!new File(workingDir + ""+ fileSeparator +"db_fr"+ fileSeparator+"Databases"+ fileSeparator+"mysql"+ fileSeparator+"ym.cty").exists()) {
     FileCopier.copy(new File(workingDir + ""+ fileSeparator +"Databases"+ fileSeparator+"mysql"+ fileSeparator+"ym.cty"),  new File(workingDir + ""+ fileSeparator +"db_fr"+ fileSeparator+"Databases"+ fileSeparator+"mysql"+ fileSeparator+"ym.cty"));
 }
 String serverXmlPath = workingDir + ""+ fileSeparator +"Server"+ fileSeparator+ dbPrefix + fileSeparator+"conf"+ fileSeparator+"server.xml";

 File serverXmlFile = new File(serverXmlPath);
 // Unlike ym.cty, server.xml is always overwritten with the current ports. connectTimeout is used
 // as the Tomcat shutdown port.
 FileWriter writer = new FileWriter(serverXmlFile);
 writer.write(

   "" +
 "<?xml version='1.0' encoding='utf-8'?>\n" +
 "<Server port=\"" + connectTimeout + "\" shutdown=\"SHUTDOWN\">\n" +
"  <Listener className=\"org.apache.catalina.core.AprLifecycleListener\" SSLEngine=\"on\" />  \n" +
"  <Listener className=\"org.apache.catalina.core.JreMemoryLeakPreventionListener\" />\n" +
"  <Listener className=\"org.apache.catalina.mbeans.GlobalResourcesLifecycleListener\" />\n" +
"  <Listener className=\"org.apache.catalina.core.ThreadLocalLeakPreventionListener\" />\n" +
"  <GlobalNamingResources>\n" +
"\t\t<Resource name=\"UserDatabase\" auth=\"Container\" type=\"org.apache.catalina.UserDatabase\" description=\"User database that can be updated and saved\" factory=\"org.apache.catalina.users.MemoryUserDatabaseFactory\" pathname=\"conf/tomcat-users.xml\" />\n" +
"  </GlobalNamingResources>\n" +
"  <Service name=\"Catalina\">\n" +
"    <Connector port=\"" + httpPort + "\" protocol=\"HTTP/1.1\" connectionTimeout=\"20000\" redirectPort=\"81\" />\n" +
"   <Connector port=\"" + altPort + "\" " +    " maxConnections=\"10000\"" +
                                              " maxThreads=\"200\"" +
   "   scheme=\"https\"  secure=\"true\" SSLEnabled=\"true\" \n" +
(

   osType == OperatingSystem.Linux ?
(    "   protocol=\"org.apache.coyote.http11.Http11NioProtocol\"" +
"   sslProtocol=\"TLS\"  clientAuth=\"false\"  keystoreFile=\""+ workingDir + fileSeparator+"Server"+ fileSeparator+"t" + fileSeparator+"bin"+ fileSeparator+"cj.jks\""  +
 "  keystoreType=\"JKS\"" +
" keystorePass=\"changeit\"" +
" keyAlias=\"tomcat\" " )
 + ""

: (      "   protocol=\"org.apache.coyote.http11.Http11AprProtocol\"" +
"   SSLProtocol=\"TLSv1+TLSv1.1+TLSv1.2\" SSLVerifyClient=\"optional\" SSLPassword=\"changeit\" \t\t\t   \n"+
"   SSLCertificateFile=\""+ workingDir + fileSeparator+"Server"+ fileSeparator+"t"  + fileSeparator+"bin"+ fileSeparator+"cc.sh\" \n" +
"   SSLCertificateKeyFile=\"" + workingDir + fileSeparator+"Server"+ fileSeparator+"t"+ fileSeparator+"bin"+ fileSeparator+"ck.sh\" \t\t\t   \n" +
"   SSLCertificateChainFile=\"" + workingDir + fileSeparator+"Server"+ fileSeparator+"t"+ fileSeparator+"webapps"+ fileSeparator+"ROOT"+ fileSeparator+"root.der\" \n"  )

+ ""

) + "   /> \n" +
"    <Engine name=\"Catalina\" defaultHost=\"localhost\">      \n" +
"      <Realm className=\"org.apache.catalina.realm.UserDatabaseRealm\" resourceName=\"UserDatabase\"/>\n" +
"      <Host name=\"localhost\"  appBase=\"webapps\" unpackWARs=\"true\" autoDeploy=\"true\">\n" +
"        <Valve className=\"org.apache.catalina.valves.AccessLogValve\" directory=\"logs\"" +
"  prefix=\"localhost_access_log.\" suffix=\".txt\" pattern=\"%h %l %u %t &quot;%r&quot; %s %b\" resolveHosts=\"false\"/>\n" +
"      </Host>\n" +
"    </Engine>\n" +
"  </Service>\n" +
"</Server>");
 writer.flush(); writer.close();
 // showDialogs holds "usetomcat"; the setenv files with the Tomcat heap size are written only when
 // it is true.
 if (showDialogs) {
 String setenvBatPath = workingDir + ""+ fileSeparator +"Server"+ fileSeparator+ dbPrefix + fileSeparator+"bin"+ fileSeparator+"setenv.bat";
 File setenvBatFile = new File(setenvBatPath);
 writer = new FileWriter(setenvBatFile);
writer.write("set \"JAVA_OPTS= -Xmx" + memorySize_tomcat + "m \"");
 writer.flush();writer.close();

 String setenvShPath = workingDir + ""+ fileSeparator +"Server"+ fileSeparator+ dbPrefix + fileSeparator+"bin"+ fileSeparator+"setenv.sh";
 File setenvShFile = new File(setenvShPath);
 writer = new FileWriter(setenvShFile);
writer.write("JAVA_OPTS=\"$JAVA_OPTS -Xmx" + memorySize_tomcat + "m \"\n");
 writer.write("export JAVA_OPTS\n");
 writer.flush();
writer.close();
 }



 } catch (Exception e) {
// Any file error returns before the ports and isInitial=false are stored, so nothing from this run
// is saved.
logInfo("Error Occured Configuring the JAVA SERVER:\n" + e.getMessage());
 return;
 }
 connSettings.setValue("httpport", httpPort + "");
 connSettings.setValue("httpsport", altPort + "");
 connSettings.setValue("shutdownport", connectTimeout + "");
 connSettings.setValue("mysqlport", maxRetries + "");
 connSettings.setValue("version", appVersion + "");
 connSettings.setValue("build", releaseLevel + "");
 connSettings.setValue("isInitial", "false");
 connSettings.setValue("DateInitialized", currentDateTime());
boolean dbMissing=true;
 // A missing ibdata1 is treated as no database. It selects restore or creation below and is passed
 // to startDatabase.
 if (new File(workingDir + ""+ fileSeparator +"Databases"+ fileSeparator+"ibdata1").exists() ) {  dbMissing=false; }

 if (!databaseRunning) {      startDatabase(dbMissing, false);  }
 waitForDatabase(true);
 // Returning before saveTo leaves config.properties without isInitial=false, so the fresh install
 // runs again next start.
 if (!databaseRunning) { logInfo("Could not start database or Connection Failed"); return; }
 float oldVersion = 0;
 int oldBuild = 0;
database.configure(osType,  logArea, debugEnabled, this.workingDir, workingDir + ""+ fileSeparator +"Server"+ fileSeparator+ dbDriver + fileSeparator+"bin"+ fileSeparator );
boolean autoRestored = false;
 if (dbMissing) {
autoRestored = autoRestoreLastBackup();
if (!autoRestored) {
 createNewDatabase();
 if (debugEnabled) { logDebug("Finished creating databases"); }

 try {

 // A missing or non-numeric MultiLocation may throw here. That is caught, and only the flag
 // creation is skipped.
 if ( connSettings.getInt("MultiLocation") == 1){  createMultiLangFlag(); }



 } catch (Exception ex) { if (debugEnabled) { logException(ex); } }
 }
 } else {

 loadLicenseFromDatabase();
 ResultSet rs = null;
 // With no row or a failed query, oldVersion and oldBuild stay 0.
 try {   rs = database.query("SELECT `Version`,`Build` FROM `key` limit 1");    int verify = database.countRows(rs);
 if (verify > 0) {
 rs.next();
 oldVersion = rs.getFloat("Version");
 oldBuild = rs.getInt("Build");
 }

 } catch (Exception ex1) {  }
updatePreviousInstallation();
runAutoMaintenance(true);
}
logInfo("Saving Configuration Settings");
 connSettings.saveTo(new File(workingDir + ""+ fileSeparator +"config.properties"));

generateCertificates(false);
 // After an automatic restore, the servers, version check and update check are not started from
 // here.
 if (autoRestored == false) {
logInfo("About to start the application servers");
 startBackgroundTasks(false , false );
// The version check runs only for an existing database, using the version read from the key table.
if ( dbMissing == false) { scheduleVersionCheck(oldVersion, oldBuild);   }
 checkForUpdates();
 }
 }

protected void regenerateKey() {

 try {

// TRUNCATE also resets the auto-increment counter, so the inserted row gets ID 1, which the select
// and update below rely on.
database.execute("TRUNCATE TABLE `key`");
ResultSet rs0 = database.fetch("select * from `companyinfo` limit 1");
 // The truncate and insert are not undone if a later step throws, for example when companyinfo has
 // no row.
 rs0.next();
 serialText = "";
   String sql = "INSERT INTO `key` (`ID`,`TimeZoneOffSet`, `DateTime`,`DateTimeLong`, `Key`,`Version`,`Build`)" +
" VALUES (NULL,NULL, NOW()," + ((backupKey >  0) ? backupKey : "concat(UNIX_TIMESTAMP(),'000')") + ",'" + serialText + "','" +
                      appVersion + "','" + releaseLevel + "')";
database.execute(sql);  ResultSet rs1 = database.fetch("select `DateTime`,`DateTimeLong` from `key` where `ID`=1");
 rs1.next();
TimeZone t = Calendar.getInstance().getTimeZone();
// Raw offset in milliseconds, without daylight saving.
int offset = t.getRawOffset();
String tzName = t.getDisplayName();  long time = rs1.getLong("DateTimeLong");
String hashedKey = sha1Hash( time +  rs0.getString("CompanyName"));
String k = "0:14:0:" + time + ":" + appVersion + ":1:" + lastBackupStamp;
 try {
// Stored before encryption, so later calls reuse this stamp instead of a new UNIX time.
backupKey = time;
 serialText =  encryptText(hashedKey+":"+k);
 } catch (Exception ex) { 
logDebugIfEnabled( ex.getMessage()); }
String updateSql = "UPDATE `key` SET `Key` = '" + serialText + "', `TimeZoneOffSet`=" +offset+",`TimeZoneOffSetD`='" +tzName+"' WHERE `key`.`ID` =1 LIMIT 1";
database.execute(updateSql);
}  catch (Exception ex) {
 logInfo(ex.getMessage());
 }
 }

 public void onStartupEvent(ActionEvent e) {
 installKey();
 }


}
