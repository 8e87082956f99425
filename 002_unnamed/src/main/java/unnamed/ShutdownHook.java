package unnamed;

/**
 * Runs when the JVM exits: stops the servers unless the window's close already did, and closes
 * the error log.
 */
class ShutdownHook implements Runnable {
    final MainFrame owner;

    ShutdownHook(MainFrame owner) {
        this.owner = owner;
    }

    public void run() {
        if (!owner.closing) {
            owner.stopServers2();
        }
        owner.closeErrorLog();
    }
}
