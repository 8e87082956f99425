/*
 * Restores a named backup folder. It stops the servers, reads the backup's version and build from
 * its .var file, runs performRestore and then finishDatabaseSetup. After that it resets the
 * auto-backup bookkeeping settings, restarts all servers and shows a notice.
 */
package unnamed;

import java.util.Date;

class RestoreTask implements Runnable {
    final String backupName;
    final String description;
    final boolean fullRestore;
    final MainFrame owner;

    RestoreTask(MainFrame owner, String backupName, String description, boolean fullRestore) {
        this.owner = owner;
        this.backupName = backupName;
        this.description = description;
        this.fullRestore = fullRestore;
    }

    public void run() {
        owner.stopServers();
        owner.updateStatusLabels();
        float rdbversion = 0;
        int rdbbuild = 0;
        // The .var file holds version_build, for example "2.5_7". When the file is missing or
        // empty, both values stay 0 and the version is passed to performRestore as "0.0".
        String bkupversion = owner.readFileContent(owner.workingDir+BaseFrame.fileSeparator+"backups"+BaseFrame.fileSeparator+backupName+BaseFrame.fileSeparator+backupName+".var");
        if (bkupversion != null && !bkupversion.isEmpty()) {
            String[] chunks = bkupversion.split("_");
            rdbversion = owner.parseFloatValue(chunks[0]);
            rdbbuild = BaseFrame.parseIntValue(chunks[1]);
        }
        owner.logInfo("Restoring  database to the  specified backup");
        owner.performRestore(backupName, rdbversion + "", description, fullRestore);
        owner.finishDatabaseSetup();
        long ltimedb = (new Date()).getTime();
        // The auto-backup time is set to now, its size is reset, and the check value is set to the
        // auto-increment total after the restore. These are saved before the servers restart.
        owner.connSettings.setValue("lastautobackup", ltimedb + "");
        owner.connSettings.setValue("lastautobackupsize", "0");
        owner.connSettings.setValue("databasecheckdata", owner.getAutoIncrementTotal() + "");
        owner.connSettings.save();
        owner.startAllServers(false, false);
        owner.scheduleVersionCheck(rdbversion, rdbbuild);
        owner.showNotice("Finished Database Restore of:" + backupName);
    }
}
