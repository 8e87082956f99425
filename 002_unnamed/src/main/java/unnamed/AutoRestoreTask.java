/*
 * Restores the databases from a backup folder under workingDir/backups, using backupName or, when
 * that is empty, the folder whose name sorts last. It reads the backup's description and its
 * version_build file, and it stops when the version cannot be read or when the backup comes from a
 * newer version or build than the running app. Once confirmed, it can stop and restart the
 * database engine, reinstall the schema for the current version, and run performRestore. It then
 * applies a validation script and defaults, records bookkeeping settings and restarts all servers.
 * Each return path, including the normal end, clears owner.locked.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

class AutoRestoreTask implements Runnable {
    /**
     * When true, log lines and error or completion dialogs are suppressed, and the confirmation
     * prompt is bypassed.
     */
    final boolean silent;
    /**
     * Backup folder name. It must parse as a long because it is formatted as a timestamp later. An
     * empty value means the newest folder is used.
     */
    final String backupName;
    /**
     * When true, the prompt is bypassed and the database engine is not stopped or restarted. The
     * restore then runs only if the database is already up.
     */
    final boolean skipConfirm;
    final MainFrame owner;

    AutoRestoreTask(MainFrame owner, boolean silent, String backupName, boolean skipConfirm) {
        this.owner = owner;
        this.silent = silent;
        this.backupName = backupName;
        this.skipConfirm = skipConfirm;
    }

    public void run() {
        owner.clearLog((ActionEvent) null);
        String lastBackup = "";
        float lastBackupDBVersion = 0;
        int lastBackupDBBuild = 0;
        Date started = new Date();
        int permission = JOptionPane.YES_OPTION;
        if (!silent) {
            owner.logInfo("Database Auto Restore Operation Started by " + owner.formatTimestamp(started.getTime()));
        }
        owner.hideClient();
        lastBackup = backupName + "";
        String bkupLoc = owner.workingDir + BaseFrame.fileSeparator + "backups" + BaseFrame.fileSeparator;
        if (lastBackup.isEmpty()) {
            // Reverse-sorting the names returned by listFilesAll picks the last one
            // lexicographically. For equal-length numeric names such as 100 and 200, that picks
            // 200, the larger timestamp.
            List<String> array = BaseFrame.listFilesAll(bkupLoc);
            if (array.size() > 0) {
                Collections.sort(array, Collections.reverseOrder());
                lastBackup = array.get(0);
            }
        }
        if (!lastBackup.isEmpty()) {
            String bkComment = "";
            try {
                // The .var file holds version_build; for example "2.5_7" gives version 2.5 and
                // build 7. Any exception here leaves the values read so far, with version and
                // build starting at 0.
                bkComment = owner.readFileContent(owner.workingDir + BaseFrame.fileSeparator + "backups" + BaseFrame.fileSeparator + lastBackup + BaseFrame.fileSeparator + "bku.name");
                String bkupversion = owner.readFileContent(owner.workingDir + BaseFrame.fileSeparator + "backups" + BaseFrame.fileSeparator + lastBackup + BaseFrame.fileSeparator + lastBackup + ".var");
                if (bkupversion != null && !bkupversion.isEmpty()) {
                    String[] chunks = bkupversion.split("_");
                    lastBackupDBVersion = owner.parseFloatValue(chunks[0]);
                    lastBackupDBBuild = BaseFrame.parseIntValue(chunks[1]);
                }
            } catch (Exception ignored) {
            }
            // A version still at 0 means the .var file could not be read or parsed, so the restore
            // is abandoned.
            if (lastBackupDBVersion == 0 || (lastBackupDBVersion == 0 && lastBackupDBBuild > 0)) {
                owner.logInfo("Could not understand the version/buid of the backup.\n Maybe the said backup file is corrupt ");
                owner.locked = false;
                if (!silent) {
                    owner.showError("Could not understand the version/buid of the backup.\n Maybe the said backup file is currupt");
                }
                return;
            } else if (lastBackupDBVersion > owner.appVersion || (lastBackupDBVersion == owner.appVersion && lastBackupDBBuild > owner.releaseLevel)) {
                owner.logInfo("This backup is for a higher version/build of this app: " + lastBackupDBVersion + "_" + lastBackupDBBuild + "\n It cannot be restored to. Please install the said version to be able to use this backup");
                owner.locked = false;
                if (!silent) {
                    owner.showError("This backup is for a higher version/build of this app: " + lastBackupDBVersion + "_" + lastBackupDBBuild + "\n It cannot be restored to. Please install the said version to be able to use this backup");
                }
                return;
            }
            // The folder name is read as epoch milliseconds for display. A non-numeric name throws
            // NumberFormatException here.
            String tdate = owner.formatTimestamp(Long.parseLong(lastBackup));
            // Because of short-circuiting, the confirmation dialog appears only when neither
            // silent nor skipConfirm is set.
            if (silent || skipConfirm || JOptionPane.showConfirmDialog(
                    null, "This Action will delete the current databases, \n"
                    + "then attempt to restore the database to the backup as at: " + tdate + " \n Are you sure?\n", "Confirm DataBase Auto Restore to: " + tdate + "",
                    JOptionPane.YES_NO_OPTION) == permission) {

                if (!silent) {
                    owner.logInfo("Restore to last know offline backup called for: " + lastBackup + " i.e " + tdate);
                }
                if (!silent) {
                    owner.logInfo("Description: " + bkComment);
                }
                // The engine is stopped, status is refreshed and the code waits, then it tries
                // stopping once more. If the engine still runs, the task aborts before migrating
                // folders and starting it again.
                if (!skipConfirm) {
                    owner.stopServers();
                    owner.stopDatabase(5);
                    owner.refreshStatus();
                    owner.waitForDatabase(true);
                    if (owner.databaseRunning) {
                        owner.stopDatabase(5);
                    }
                    if (owner.databaseRunning) {
                        owner.logInfo("Could not stop the database engine");
                        owner.locked = false;
                        return;
                    } else {
                        owner.migrateDatabaseFolders();
                        owner.startDatabase(true, false);
                        owner.updateServerIcon();
                    }
                }
                if (owner.databaseRunning) {
                    long ltimedb = (new Date()).getTime();
                    // The auto-backup timestamp is set to now and the size and check counters are
                    // reset before the database is recreated.
                    owner.connSettings.setValue("lastautobackup", ltimedb + "");
                    owner.connSettings.setValue("lastautobackupsize", "0");
                    owner.connSettings.setValue("databasecheckdata", "0");
                    owner.connSettings.save();
                    if (!silent) {
                        owner.logInfo("Recreating the  database");
                    }
                    // The schema for the current app version is installed first, so that
                    // performRestore loads the backup into fresh databases.
                    owner.installDatabase(owner.appVersion + "", false, false);

                    owner.performRestore(lastBackup, lastBackupDBVersion + "", bkComment, false);

                    // The validation script is split on ";\r\n" and runs against the demo
                    // database. Both the success path and the failure path switch back to
                    // revDbName so that later steps work on it.
                    try {
                        owner.database.useDatabase(owner.demoDbName);
                        owner.applyScript(owner.database.splitStatements(owner.readDecryptedFile(owner.workingDir + "" + BaseFrame.fileSeparator + "Databases" + BaseFrame.fileSeparator + "pos_rev_val.sql"), ";\r\n"));
                        owner.importDefaults();
                        owner.database.useDatabase(owner.revDbName);
                    } catch (Exception e) {
                        owner.logInfo("Could not apply the validation script or defaults: " + e.getMessage());
                        try {
                            owner.database.useDatabase(owner.revDbName);
                        } catch (Exception ignored) {
                        }
                    }
                    owner.resetDatabases();

                    // After the reset, databasecheckdata is set to the current auto-increment
                    // total.
                    owner.connSettings.setValue("databasecheckdata", owner.getAutoIncrementTotal() + "");
                    owner.connSettings.save();

                    owner.startAllServers(false, false);
                    owner.scheduleVersionCheck(lastBackupDBVersion, lastBackupDBBuild);

                    Date finished = new Date();
                    long diff = finished.getTime() - started.getTime();
                    // For example, a diff of 90000 ms gives 90.0 seconds and 1.5 minutes.
                    float diffSec = diff / 1000f;
                    float diffMin = diffSec / 60f;
                    if (!silent) {
                        owner.logInfo("Database Auto Restore Operation Completed: " + owner.formatTimestamp(finished.getTime()) + "\n"
                                + " Duration in Minutes: " + diffMin + " \n"
                                + " Duration in Seconds:" + diffSec + " \n"
                                + " Duration in MiliSeconds:" + diff);
                    }
                    if (!skipConfirm) {
                        owner.logInfo(" PLEASE LOGIN AND CHECK FOR THE LAST TRANSACTIONS ENTERED."
                                + " SO AS TO KNOW WHAT WAS LOST(IF ANY) AND RE-ENTER THEM(IF ANY) ");
                        if (!silent) {
                            owner.showMessage("Database Auto Restore Operation Completed");
                        }
                    }
                } else {
                    owner.logInfo("Database still could not start! You may have to uninstall this app completely, re-install it and restore to your backups");
                }
            }
        } else if (!skipConfirm) {
            owner.logInfo("No backup file exist");
        }
        owner.locked = false;
    }
}
