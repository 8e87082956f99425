package unnamed;

import java.awt.AWTException;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * Main application window.
 */
public class MainFrame extends BaseFrame {

    private JTextArea logArea;
    private JDialog aboutDialog;
    protected OrganizationDialog database2;

    /**
     * True after a tray icon was added by minimizeToTray.
     */
    private boolean dirty = false;
    private String currentFileName = "";
    
    /**
     * Guards against starting a second online backup listing while one is running.
     */
    private boolean busy = false;
    
    /**
     * Set by startRestore to block any further restore start.
     */
    boolean locked = false;

    /**
     * Checks the required ports and replaces any port that is taken with a free one.
     */
    private void checkRequiredPorts() {
        log("Checking required ports for availability");
        httpPort = findFreePort(httpPort);
        altPort = findFreePort(altPort);
        maxRetries = findFreePort(maxRetries);
        connectTimeout = findFreePort(connectTimeout);
    }



    public void handleConnection(Socket socket) {
        // Each accepted socket is served on its own thread.
        Thread thread = new Thread(new BackupClientHandler(this, socket));
        thread.start();
    }




    public void startServices(Socket socket) {
        // The flags are set before ReadyTask starts, so the task sees them.
        flagAq = true;
        flagAp = true;
        flagAn = true;
        //bring the services up
        Thread thread = new Thread(new ReadyTask(this));
        thread.start();
    }

    /**
     * Tries to open an HTTP connection to the given host and port.
     * @return true if a connection could be established
     */
    private boolean pingServer(String hostname, int port) {
        // Once connect() returns, the result stays true; a 404, 500 or invalid response code only
        // adds debug output.
        boolean serverUp = false; //assume its down
        try {
            URL u = new URL("http://" + hostname + ":" + port);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            connection.setReadTimeout(500);
            connection.connect();

            serverUp = true;
            int respCode = connection.getResponseCode();

            if (respCode == -1) {
                throw new IOException("Invalid Server Response ");
            }
            if (respCode == 404 || respCode == 500) {
                if (selftest) {
                    debug(u.toExternalForm() + " " + respCode);
                }

                if (selftest) {
                    debug("\n" + respCode + " " + connection.getResponseMessage());
                }
            }

        } catch (MalformedURLException e) {
            if (selftest) {
                debug("MalformedURLException: " + e.getMessage());
            }

        } catch (IOException e) {
            //ignore since this is just a ping
            if (selftest) {
                debug("IOException:Pinging  Server " + e.getMessage());
            }

        } catch (Exception e) {
            //ignore since this is just a ping
            if (selftest) {
                debug("Exception:Pinging  Server " + e.getMessage());
            }

        }

        return serverUp;
    }

    public void onReady() {


    }

    public void scheduleVersionCheck(float backofficeVersion, int backofficeBuild) {
        // The check runs only when the backoffice version is not greater than appVersion, and it
        // is not the same version with a build at or above releaseLevel.
        if (!(backofficeVersion > appVersion) && (backofficeVersion != appVersion || backofficeBuild < releaseLevel)) {

            UpgradeTask upgradeTask = new UpgradeTask(this, backofficeVersion, backofficeBuild);
            // Each call creates its own non-daemon Timer for a single run, 30 seconds later.
            java.util.Timer timer = new java.util.Timer();
            timer.schedule(upgradeTask, 30000); //runs once, after 30 seconds

        }
    }

    public void checkGeneralLogs() {
        // Runs only after checkManagerConnection has set both flags.
        if (!flagAp || !flagAn) {
            return;
        }
        try {
            URL url = new URL("http://" + backupHost + ":" + httpPort + "/" + statusText + "/" + "GenralLogs");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            int respCode = connection.getResponseCode();
            if (respCode == -1) {
                throw new IOException("Invalid Server Response ");
            }
            if (respCode == 404 || respCode == 500) {
                if (selftest) {
                    debug(url.toExternalForm() + " " + respCode);
                }
                log("" + respCode + " " + connection.getResponseMessage() + "\n Application response");
            } else {
                if (selftest) {
                    debug("\nGenralLogs called ");
                }
            }
        } catch (MalformedURLException e) {
            if (selftest) {
                debug("MalformedURLException: " + e.getMessage());
            }
        } catch (IOException e) {
            if (selftest) {
                debug("IOException:Connecting to Server " + e.getMessage());
            }
        }
    }


    public void checkManagerConnection() {
        try {
            URL url = new URL("http://" + backupHost + ":" + httpPort + "/" + statusText + "/" + "TalkToManager");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            int respCode = connection.getResponseCode();
            if (respCode == -1) {
                throw new IOException("Invalid Server Response ");
            }
            // Any HTTP answer sets flagAn. flagAp is true only when the answer is not 404 or 500.
            // An IOException clears flagAn and leaves flagAp as it was, while a malformed URL
            // changes neither flag.
            flagAn = true;
            if (respCode == 404 || respCode == 500) {
                flagAp = false;
                if (selftest) {
                    debug(url.toExternalForm() + " " + respCode);
                }
                log("" + respCode + " " + connection.getResponseMessage() + "\n Application not yet initialized");
            } else {
                flagAp = true;
                debug("\nApplication Successfully Initialized");
                refreshClient();
            }
        } catch (MalformedURLException e) {
            if (selftest) {
                debug("MalformedURLException: " + e.getMessage());
            }
        } catch (IOException e) {
            flagAn = false;
            if (selftest) {
                debug("IOException:Connecting to Server " + e.getMessage());
            }
        }
    }

    public void clearLog(java.awt.event.ActionEvent evt) {

        hideClient();
        logArea.setText("");
    }

    public void showTermsAndConditions(java.awt.event.ActionEvent evt) {
        TextViewer tcDialog = new TextViewer(this, workingDir + "" + fileSeparator + "Databases" + fileSeparator + "tc.rtf");
        tcDialog.setLocationRelativeTo(this);
        showDialog(tcDialog);
    }

    public void showThirdPartyLicenses(java.awt.event.ActionEvent evt) {
        TextViewer tcDialog = new TextViewer(this, workingDir + "" + fileSeparator + "Databases" + fileSeparator + "tpl.rtf");
        tcDialog.setLocationRelativeTo(this);
        tcDialog.setTitle("Third Party Licenses");
        showDialog(tcDialog);
    }

    public void showAbout(java.awt.event.ActionEvent evt) {

        // The version is shown as appVersion.releaseLevel, for example 3.2 and 15 become "3.2.15".
        aboutDialog = new AboutDialog(this, appVersion + "." + releaseLevel, footerText, taglineText, licenseText, image2PngPath);

        aboutDialog.setLocationRelativeTo(this);

        showDialog(aboutDialog);
    }

    public void showSettings(java.awt.event.ActionEvent evt) {

        // The dialog is created once and reused. orgName, showSplash and showTimestamps are copied
        // only on that first creation.
        if (database2 == null) {
            database2 = new OrganizationDialog(this);
            database2.setLocationRelativeTo(this);
            database2.organizationWord = orgName;
            database2.showBusinessType = showSplash;
            database2.showMultiOffice = showTimestamps;
            database2.updateVisibility();
        }
        showDialog(database2);
    }

    public void minimizeToTray(java.awt.event.ActionEvent evt) {
        // dirty means the tray icon is already added, so later calls only hide the window and
        // never add a second icon. Nothing happens when the tray is unsupported.
        if (dirty) {
            this.setVisible(false);
            return;
        }

        if (SystemTray.isSupported()) {
            PopupMenu popup = new PopupMenu();
            TrayIcon trayIcon = new TrayIcon(new ImageIcon(getClass().getResource(imagePngPath)).getImage());
            final SystemTray tray = SystemTray.getSystemTray();
            trayIcon.setToolTip(footerText + ". Click to Show");

            trayIcon.addMouseListener(new TrayMouseListener(this));

            try {
                tray.add(trayIcon);
                this.setVisible(false);
                dirty = true;
            } catch (AWTException e) {
                System.out.println("TrayIcon could not be added.");
            }
        }
    }




    public void viewOnlineBackups(java.awt.event.ActionEvent evt) {
        // busy is set by listOnlineBackups on the worker thread, not here.
        if (busy) {
            showMessage("A process to view/download your online backups is already running");
            return;
        }

        Thread th = new Thread(new StartupTask(this));
        th.start();

    }
    final void listOnlineBackups() {
        try {

            busy = true;
          
            hideClient();

            initPaths();
           
            if (restoreFlag) {
                BackupSelectDialog dlg = new BackupSelectDialog(this, true);

                dlg.setLocationRelativeTo(this);

                showDialog(dlg);

                String bkid = dlg.getSelectedId();
                int bkidint = 0;

                // An empty id stays 0. The serial is read only for a nonzero id, and the license
                // is validated only when both are present.
                if (!bkid.isEmpty()) {
                    bkidint = parseIntValue(bkid.trim());
                }
                String bkduid = "";
                if (bkidint != 0) {
                    bkduid = dlg.getSerial();
                }
                if (!bkduid.trim().isEmpty() && bkidint != 0) {

                    serialText = bkduid;

                    this.validateLicenseKey(bkidint, null, null);

                }
            }


            String resp = serviceUrl + "?list=1";

            ServerResponse response = requestServer(resp, "View Backup Files");
            if (!isLicensed(response.getValue("canuploadbackups"))) {

                showDialogOfType("You do not have the license to use the Online-Database-Backup-Service\n or your license for Online-Database-Backup-Service has expired.\n\n You may contact us to renew your license.\n\n or Visit: " + "" + licenseText + "", "Online Database Backup Service", JOptionPane.ERROR_MESSAGE);
                // busy is cleared on every exit path, including the early returns and after the
                // catch below.
                busy = false;
                return;
            }
            // Holds the download base URL with the session id; downloadBackup appends
            // "&file=<name>". It stays "" until a listing succeeds.
            currentFileName = serviceUrl + "?dload=1&sid=" + response.getValue("sid") + "";
            String backups = response.getValue("backups");
            if (backups.isEmpty()) {
                showMessage("You do not have any backup file(s) online");
                busy = false;
                return;
            }
            // Entries are comma separated. Each one is a millisecond timestamp, optionally
            // followed by "_" and a suffix; "1700000000000_x" is dated from 1700000000000.
            String[] rawArray = backups.split(",");
            String names[][] = new String[rawArray.length][2];

            for (int x = 0; x < rawArray.length; x++) {
                try {
                    names[x][0] = rawArray[x];

                    Date m = new Date();
                    if (rawArray[x].contains("_")) {
                        m.setTime(Long.parseLong(rawArray[x].split("_")[0]));
                    } else {
                        m.setTime(Long.parseLong(rawArray[x]));
                    }
                    names[x][1] = formatTimestamp(m.getTime());
                } catch (Exception ex) {
                    names[x][0] = null;
                    names[x][1] = null;
                }
            }


            OnlineBackupListFrame frame = new OnlineBackupListFrame(this).setTableData(names, new String[]{"ID", "Date/Time"});

            showFrame(frame);
        } catch (Exception exception) {
            log("Exception Occured:\n " + exception.getMessage());
        }
        busy = false;

    }

    public void listLocalBackups(java.awt.event.ActionEvent evt) {
        try {
            
            String backupDir = workingDir + fileSeparator + "backups" + fileSeparator;
            List<String> rawArray = listFilesAll(backupDir);
            
            // Names are millisecond timestamps. In reverse order they list newest first, as long
            // as they all have the same number of digits.
            if(rawArray.size()>0)Collections.sort(rawArray, Collections.reverseOrder());            
            
            String names[][] = new String[rawArray.size()][4];
            //prepare the backup files
            for (int x = 0; x < rawArray.size(); x++) {
                File file = new File(backupDir + rawArray.get(x));
                // Plain files are skipped, but their rows stay null in the table because names was
                // sized for every entry.
                if(file.isFile())continue;
                try {
                    names[x][0] = file.getName();
                    Date m = new Date();
                    // A folder name that is not a number throws here, and the whole row is set to
                    // null.
                    m.setTime(Long.parseLong(file.getName()));
                    names[x][1] = formatTimestamp(m.getTime());
                    String bkname = "";
                    if(new File(file.getPath()+fileSeparator+"bku.des").exists()){
                       bkname = readFileText(new File(file.getPath()+fileSeparator+"bku.des")); 
                    }
                    else{
                       bkname = readFileText(new File(file.getPath()+fileSeparator+"bku.name"));
                    }
                    if(bkname==null||bkname.isEmpty()){
                        bkname="Backup as at: "+names[x][1];
                    }
                    names[x][2] = bkname;
                    long fsize = new File(file.getPath()+fileSeparator+file.getName()+".bku").length();
                    // Integer division rounds down: 1536 bytes shows as "1 KB", and a missing .bku
                    // file shows as "0 KB".
                    long fsize2 = fsize / 1024L;
                    
                    names[x][3] = ""+fsize2+" KB";
                    
                    
                } catch (Exception ex) {
                    names[x][0] = null;
                    names[x][1] = null;
                    names[x][2] = null;
                    names[x][3] = null;
                }
            }
            
            BackupListFrame frame = new BackupListFrame(this).setTableData(names, new String[]{"ID", "Date/Time", "Description", "Size"});

            showFrame(frame);
        } catch (Exception exception) {
            log("Exception Occured:\n " + exception.getMessage());
        }

    }

    private void promptDatabaseRestore(boolean justStarting) {
        // Only at startup does the user first choose between restarting servers (option 0) and
        // restoring. Closing the dialog does neither.
        if (justStarting) {
            String[] options = {"Restart Servers", "Restore to last backup"};
            int n = JOptionPane.showOptionDialog(null,
                    "This is weird! \nThe database server will not start\n Maybe your computer tripped off the last time without a propper shutdown.\n\nShould I restart the database server, or  attempt to  restore it to a  last known backup?",
                    "Specify Action",
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    options, options[0]);

            if (n == 0) {
                shutdownServers(null);
                return;
            } else if (n == JOptionPane.CLOSED_OPTION) {
                //dialog closed without a choice
                return;

            }
        }

        // When no startup dialog was shown, the explanation is added to the confirmation text
        // instead.
        String msg = (!justStarting ? "This is weird! \nThe database server will not start\n Maybe your computer tripped off the last time without a propper shutdown.\n\n" : "");

        boolean confirmed = confirmDialog(msg + "Should I attempt reset/recreate the database and restore it to a  last known backup?\n\n Please note that all data entered after the last known backup(if any) will not be recovered.", "Please confirm database restoration");

        if (confirmed) {
            startRestore("", false, true);
        }
    }

    private boolean autoRestoreLastBackup() {
        
        boolean r=false;
        
        List<String> rawArray = listFilesAll(workingDir + fileSeparator + "backups" + fileSeparator);
        String lastbk = "";
        // After the reverse sort, index 0 is the newest backup folder.
        if(rawArray.size()>0)Collections.sort(rawArray, Collections.reverseOrder());
        
        List<String> tmp2 = rawArray;
        if(tmp2.size()>0)lastbk = tmp2.get(0);
        
        if (!lastbk.isEmpty()) {
            Date m1 = new Date();
            // The newest name must be numeric. Otherwise NumberFormatException leaves this method
            // uncaught.
            m1.setTime(Long.parseLong(lastbk));
            String date = formatTimestamp(m1.getTime());

            int n2 = JOptionPane.showConfirmDialog(null,
                        "A database backup as at: " + date + " from previous installation was detected.\n Should I restore the system to it?\n",
                        "Confirm  Auto Restore to last known backup: "+date+"",
                        JOptionPane.YES_NO_OPTION);

            if (n2 == JOptionPane.YES_OPTION) {
                
                int n3 = JOptionPane.showConfirmDialog(null,
                        "Should Multi-Location System be used with the detected backup from previous installation?\n",
                        "Confirm multi-location",
                        JOptionPane.YES_NO_OPTION);

                if (n3 == JOptionPane.YES_OPTION) {
                    
                    // The location choice is saved before the restore thread starts, so the
                    // restore runs with the chosen mode.
                    Settings.set("MultiLocation", "1");
                    useMultiLocation();
                    
                }else{
                    
                    Settings.set("MultiLocation", "0");
                    useSingleLocation();
                    
                }
                Settings.save();
                
                startRestore("", true, false);
                
                if (selftest) {
                    debug("Finished auto restoring to last known backup");
                }
                // True means the user accepted. The restore itself is still running on its own
                // thread.
                r=true;
            }
        }
        
        return r;
    }
    private void startRestore(String backdate, boolean turnOnAutoReg, boolean turnOffAutoReg) {

        // locked is set on the calling thread before the task starts, so a second call returns at
        // once. This method never clears it.
        if(locked)return;
        locked = true;
        Thread th = new Thread(new AutoRestoreTask(this,turnOffAutoReg, backdate, turnOnAutoReg));
        th.start();
    }

    final void migrateDatabaseFolders() {
        File oldDatabases = new File(workingDir + "" + fileSeparator + "db_fr" + fileSeparator + "Databases");
        File targetDatabases = new File(workingDir + "" + fileSeparator + "Databases");
        try {
            // The target is deleted before copying. If the copy fails, Databases is left empty or
            // partial.
            deleteRecursively(targetDatabases);
            targetDatabases.mkdirs();
            FileCopier.copy(oldDatabases, targetDatabases);
        } catch (Exception ex) {
            log(ex.getMessage());
            if (selftest) {
                debug(ex.getMessage());
            }
        }

    }
    
    public void runOnlineBackup(java.awt.event.ActionEvent evt) {
        
        Thread t = new Thread( new BackupTask(this,evt));
        t.start();
        
    }

    public void chooseBackupType(java.awt.event.ActionEvent evt) {
        
        String[] options = {"Incremental Backup", "Full Backup"};
            int n = JOptionPane.showOptionDialog(null,
                    "What type of online backup do you want to perform",
                    "Online Backup Option",
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    options, options[0]);
            if(n==JOptionPane.CLOSED_OPTION)return;
        
            // Option 0 is incremental and option 1 is full. Closing the dialog returns above
            // without a backup.
            boolean incremental = n==0;
         
            runOnlineBackupAsync(null, false, incremental);

    }
    
   public void performBackup(java.awt.event.ActionEvent evt, boolean full) {
       runBackupThread(full, false);
   }
   
   
   

    public void downloadBackup(String name) {

        // Makes sure the backups folder exists before the download writes "<name>.zip" into it.
        File fx = new File(workingDir + "" + fileSeparator + "backups");
        fx.mkdirs();

        String backupFileName = workingDir + "" + fileSeparator + "backups" + fileSeparator + name + ".zip";
        if (selftest) {
            debug("Download url:" + currentFileName + "&file=" + name);
        }
        startDownloadTask(1, currentFileName + "&file=" + name, backupFileName, "Online Backup ID=" + name, true);
    }

     public void processDownloadedBackup(String file) {
         String bkn = "";
         String bkd = "";
         
         
         String bkid = "";
            // An incremental download is named "<id>_incremental.zip", so
            // "1700000000000_incremental.zip" gives bkid "1700000000000". Any older folder with
            // that id is deleted first so stale files do not mix in.
            if (file.endsWith("_incremental.zip")) {
                File zipFile = new File(file);
                bkid = zipFile.getName().split("_incremental")[0];
                File dir = new File(zipFile.getParent() + fileSeparator + bkid);
                if (dir.exists()) {
                    deleteRecursively(dir);
                }
                unzipFileTo(file, zipFile.getParent() + fileSeparator + bkid);
                //unziping done.
                //now delete the zip file
                zipFile.delete();
                for(String s: listFilesFiltered(zipFile.getParent() + fileSeparator + bkid)){
                    String inc = zipFile.getParent() + fileSeparator + bkid + fileSeparator+s;
                    File incFile  = new File(inc);
                    //decrypt each and delete
                    if(!decryptFileWithDefaultKey(inc,zipFile.getParent() + fileSeparator + bkid)){
                        
                        showDialogOfType("Could not decrypt downloaded  backup","Decryption failed", JOptionPane.ERROR_MESSAGE);
                         return ;
                    }
                      incFile.delete();
                      
                      // Removes the last four characters, for example "abc.enc" becomes "abc". The
                      // subfolder with that name is emptied into the bkid folder, overwriting
                      // same-named files, and is then deleted.
                      String bkid2 = s.substring(0, s.length()-4);
                    Path source = Paths.get(zipFile.getParent() + fileSeparator + bkid + fileSeparator+bkid2);
                    Path target = Paths.get(zipFile.getParent() + fileSeparator + bkid);

                // Create a DirectoryStream to iterate over the files in the source directory
                try (DirectoryStream<Path> stream = Files.newDirectoryStream(source)) {
                    // Iterate over the files in the source directory and move them to the target directory
                    for (Path file1 : stream) {
                        Files.move(file1, target.resolve(file1.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                    }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                
                deleteRecursively(new File(zipFile.getParent() + fileSeparator + bkid + fileSeparator+bkid2));
                }
                 List<String> rawFiles = listFilesFiltered(zipFile.getParent() + fileSeparator + bkid);
                    // Sorting by name makes the processing order fixed. Several .pre or .bku files
                    // all get renamed to the same target name.
                    Collections.sort(rawFiles);
                    for (String f : rawFiles) {
                        String targetFile = zipFile.getParent() + fileSeparator + bkid + fileSeparator + f;
                        if (f.endsWith(".var")) {
                            //this is version file, use only one
                            if (!f.equalsIgnoreCase(bkid + ".var")) {
                                new File(targetFile).delete(); //delete the non used file
                            }
                        } else if (f.equalsIgnoreCase("bku.name")) {
                            //write the name of this update backup
                            bkn = "Incremental Backups";
                            writeFileText(targetFile, bkn);
                        } else if (f.endsWith(".pre")) {
                            //this file might have been encrypted
                            //decrypt it
                            try {
                                decryptFile(targetFile);
                                // decryptFile writes its output next to the input with ".tmp"
                                // appended; that output becomes "<bkid>.pre".
                                new File(targetFile + ".tmp").renameTo(new File(zipFile.getParent() + fileSeparator + bkid + fileSeparator + bkid + ".pre"));
                                new File(targetFile).delete(); //remove this file
                            } catch (Exception ex) {
                            }

                        } else if (f.endsWith(".bku")) {

                            //this file might have been encrypted
                            //decrypt it
                            try {
                                decryptFile(targetFile);
                                new File(targetFile + ".tmp").renameTo(new File(zipFile.getParent() + fileSeparator + bkid + fileSeparator + bkid + ".bku.tmp"));
                                new File(targetFile).delete(); //remove this file
                            } catch (Exception ex) {
                            }

                        } else if (f.endsWith(".inc")) {
                            copyFile(zipFile.getParent() + fileSeparator + bkid + fileSeparator + bkid + ".inc.tmp", targetFile);
                            new File(targetFile).delete(); //remove this file
                        } else {
                            System.out.println("Unknown File:" + f);
                        }

                    }
                    //now reversely combine the files
                    copyFile(zipFile.getParent() + fileSeparator + bkid + fileSeparator + bkid + ".bku.tmp", zipFile.getParent() + fileSeparator + bkid + fileSeparator + bkid + ".inc.tmp");
                    new File(zipFile.getParent() + fileSeparator + bkid + fileSeparator + bkid + ".inc.tmp").delete();
                    new File(zipFile.getParent() + fileSeparator + bkid + fileSeparator + bkid + ".bku.tmp").renameTo(new File(zipFile.getParent() + fileSeparator + bkid + fileSeparator + bkid + ".bku"));
                    
                    // The merged .pre and .bku are encrypted again, so the folder has the same
                    // layout that performRestore decrypts. Encryption errors are ignored.
                    try {
                        encryptFile(zipFile.getParent() + fileSeparator + bkid + fileSeparator + bkid + ".pre");
                        encryptFile(zipFile.getParent() + fileSeparator + bkid + fileSeparator + bkid + ".bku");
                    } catch (Exception ex) {
                       
                    }
                
            } else {
                File zipFile = new File(file);

                // split takes a regular expression; for "1700000000000.zip" the result is
                // "1700000000000".
                bkid = zipFile.getName().split(".zip")[0];
                File dir = new File(zipFile.getParent() + fileSeparator + bkid);
                if (dir.exists()) {
                    deleteRecursively(dir);
                }
                
                // A full backup is decrypted into the backups folder itself. The zip is deleted
                // only after decryption succeeds.
                if(!decryptFileWithDefaultKey(file,zipFile.getParent() )){
                        
                        showDialogOfType("Could not decrypt downloaded  backup","Decryption failed", JOptionPane.ERROR_MESSAGE);
                         return ;
                    }
                zipFile.delete();
                
                // bku.des is preferred over bku.name for the description shown to the user.
                if (new File(zipFile.getParent() + fileSeparator + bkid + fileSeparator + "bku.des").exists()) {
                    bkn = readFileText(new File(zipFile.getParent() + fileSeparator + bkid + fileSeparator + "bku.des"));
                } else {
                    bkn = readFileText(new File(zipFile.getParent() + fileSeparator + bkid + fileSeparator + "bku.name"));
                }

            }
            
        showMessage("Finished downloading the backup of:\n\n" + bkn + "\n\n About to restore your database to the downloaded backup");
        
        queueRestore(bkid,bkn);
        
        
    }

    public void restoreBackup(String date, String date2) {

        // Restores started here always pass remote as false.
        queueRestore(date, date2);
    }

    private void queueRestore(String date, String date2) {

        checkAndRestore(date, date2, false);

    }

    private void checkAndRestore(String date, String date2, boolean remote) {
        float backupVersion = 0f;
        int backupBuild = 0;

        try {
            // The .var file holds "version_build", for example "3.2_15", which gives backupVersion
            // 3.2 and backupBuild 15.
            String vers = readFileContent(workingDir + fileSeparator + "backups" + fileSeparator + date + fileSeparator + date + ".var");
            if (vers == null || vers.isEmpty()) {

            } else {
                String[] vers2 = vers.split("_");

                backupVersion = parseFloatValue(vers2[0]);
                backupBuild = parseIntValue(vers2[1]);
            }

        } catch (Exception ex) {
        }

        // A missing, empty or unparsable .var file leaves backupVersion at 0, and only that is
        // rejected; a nonzero version with build 0 passes on.
        if (backupVersion == 0 || (backupVersion == 0 && backupBuild <= 0)) {
            log("Could not understand the version/buid of the backup.\n Maybe the said backup file is corrupt ");
            showError("Could not understand the version/buid of the backup.\n Maybe the said backup file is currupt");
            return;
        } else if (backupVersion > appVersion || (backupVersion == appVersion && backupBuild > releaseLevel)) {
            log("This backup is for a higher version/build of this app: " + backupVersion + "_" + backupBuild + "\n It cannot be restored to. Please install the said version to be able to use this backup");
            showError("This backup is for a higher version/build of this app: " + backupVersion + "_" + backupBuild + "\n It cannot be restored to. Please install the said version to be able to use this backup");
            return;
        }

        int n = JOptionPane.showConfirmDialog(null,
                "This Action will stop the application it self, \nthen restore the database to the specified backup and restart the application. \nAny user currently logged in will be logged out \nand any unsaved/uncompleted transaction(s) will be lost!!!\n Are you sure?\n",
                "Confirm DataBase Restore",
                JOptionPane.YES_NO_OPTION);

        if (n == JOptionPane.YES_OPTION) {
            Thread th = new Thread(new RestoreTask(this, date, date2, remote));
            th.start();

        }

    }

    private void performRestore(String revDbName, String strStructure, String date, boolean closeApp) {
        log("Starting Database Restore");

        stopServers();

        // flagAo is checked after stopServers; when it is false the method returns before any
        // dialog opens or any file is decrypted.
        if (!flagAo) {
            log("Database servers not running");
            return;
        }
        ProgressDialog progressDialog = null;

        try {
            setWaitCursor("Restoring to Specified Backup");

            progressDialog= new ProgressDialog(selftest, "Restoring to Specified Backup:\n" + date);
            progressDialog.setTitle("Database Restore Operation");
            addFrame(progressDialog);
            progressDialog.start();

            Date d7 = new Date();
            progressDialog.appendLog("Database Restore Operation Started:" + formatTimestamp(d7.getTime()));

            // rDir is the backup folder itself, and prefix is "<folder>/<revDbName>" inside it.
            File fx = new File(workingDir + fileSeparator + "backups" + fileSeparator + revDbName);

            String rDir = fx.getPath();
            String prefix = fx.getPath() + fileSeparator + revDbName;

            decryptFile(prefix + ".pre");
            decryptFile(prefix + ".bku");
            progressDialog.setProgress(100, 0);
            progressDialog.setProgress(10);
            copyFile(prefix + ".tmp", prefix + ".pre.tmp");
            progressDialog.setProgress(20);
            copyFile(prefix + ".tmp", prefix + ".bku.tmp");
            progressDialog.setProgress(30);

            // Drop and create use the revDbName field, the schema name, while the revDbName
            // parameter only names the backup folder under backups. After the drop, any failure
            // leaves the schema empty or partly imported.
            database.execute("drop database `" + this.revDbName + "`");
            database.execute("create database `" + this.revDbName + "`");

            database.execute("use `" + this.revDbName + "`");
            //import installation structure
            importStructure(strStructure);
            progressDialog.setProgress(50);
            database.selectDatabase(this.revDbName);

            database.restoreData(osType, logArea, selftest, workingDir, this.workingDir + "" + fileSeparator + "Server" + fileSeparator + dbDriver + fileSeparator + "bin" + fileSeparator, rDir + fileSeparator + revDbName + ".tmp");
            progressDialog.appendLog("Finished lowlevel data restoration");
            progressDialog.setProgress(85);

            // The temporary files are removed only when the restore succeeds; after an exception
            // they stay in the folder.
            new File(prefix + ".tmp").delete();
            new File(prefix + ".bku.tmp").delete();
            new File(prefix + ".pre.tmp").delete();
            progressDialog.setProgress(90);

            upgradeDatabase(false);

            progressDialog.setProgress(100);
            log("Finished Database Restore");
            if (closeApp) {
                
                showNotice("Finished Database Restore of:" + revDbName);
            }
            Date d8 = new Date();
            long d9 = d8.getTime() - d7.getTime();

            // Example: 90500 ms gives 90.5 seconds, which is about 1.51 minutes.
            float d9a = d9 / 1000.0F;

            progressDialog.appendLog("Database Restore Operation Completed: " + formatTimestamp(d8.getTime()) + "\n Duration in Minutes: " + d9a / 60 + " \n Duration in Seconds:" + d9a + " \n Duration in MiliSeconds:" + d9);

            progressDialog.setClosable(true);
            // When closeApp is true, the dialog stays open for the user to close.
            if(!closeApp)progressDialog.doDefaultCloseAction();
        } catch (Exception e) {
            log("Database Restore Failed:\n" + e.getMessage());
        } finally {
            setDefaultCursor();
             // The dialog becomes closable even after a failure.
             if(progressDialog!=null){progressDialog.setClosable(true);
              if(!closeApp)progressDialog.doDefaultCloseAction();
             }
        }


    }

}
