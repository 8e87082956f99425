package unnamed;

/**
 * The window was closed: stops the servers the manager started, then exits.
 */
class ServerStopTask implements Runnable {
    final MainFrame owner;

    ServerStopTask(MainFrame owner) {
        this.owner = owner;
    }

    public void run() {
        owner.logInfo("Closing: stopping the servers");
        owner.stopServers2();
        System.exit(0);
    }
}
