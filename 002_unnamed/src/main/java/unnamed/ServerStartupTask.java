package unnamed;

/**
 * The database started, but its lock file showed the last run did not stop cleanly: offers a
 * restart or a restore to the last backup.
 */
class ServerStartupTask implements Runnable {
    final MainFrame owner;
    final boolean startup;

    ServerStartupTask(MainFrame owner, boolean startup) {
        this.owner = owner;
        this.startup = startup;
    }

    public void run() {
        owner.promptDatabaseRestore(startup);
    }
}
