package unnamed;

class StopServersTask implements Runnable {
    final MainFrame owner;

    StopServersTask(MainFrame owner) {
        this.owner = owner;
    }

    public void run() {
        owner.stopServers2();
        owner.refreshStatus();
    }
}
