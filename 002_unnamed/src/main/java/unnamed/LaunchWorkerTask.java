package unnamed;

/**
 * Restarts the servers: stops them, then starts them again.
 */
class LaunchWorkerTask implements Runnable {
    final MainFrame owner;

    LaunchWorkerTask(MainFrame owner) {
        this.owner = owner;
    }

    public void run() {
        owner.stopServers2();
        owner.startBackgroundTasks(true, true);
    }
}
