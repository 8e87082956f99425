/*
 * Runnable that has the owner list the online backups when run.
 */
package unnamed;

class StartupTask implements Runnable {
    final MainFrame owner;

    StartupTask(MainFrame owner) {
        this.owner = owner;
    }

    public void run() {
        owner.listOnlineBackups();
    }
}
