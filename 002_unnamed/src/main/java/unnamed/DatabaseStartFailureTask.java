package unnamed;

class DatabaseStartFailureTask implements Runnable {
    final MainFrame owner;

    DatabaseStartFailureTask(MainFrame owner) {
        this.owner = owner;
    }

    public void run() {
        owner.showErrorTitled("The database server failed to start or the connection was not established.\n"
                + "Click on \"Start Servers\" to try again, or close and re-open the application", "Database Server");
    }
}
