/*
 * Runnable wrapper that calls the owner's performOnlineBackup with the backup name, keepOld and
 * quiet flags captured at construction.
 */
package unnamed;

class ScheduledActionTask implements Runnable {
    final String backupName;
    final boolean keepOld;
    final boolean quiet;
    final MainFrame owner;

    ScheduledActionTask(MainFrame owner, String backupName, boolean keepOld, boolean quiet) {
        this.owner = owner;
        this.backupName = backupName;
        this.keepOld = keepOld;
        this.quiet = quiet;
    }

    public void run() {
        owner.performOnlineBackup(backupName, keepOld, quiet);
    }
}
