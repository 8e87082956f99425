package unnamed;

class StartServersTask implements Runnable {
    final MainFrame owner;

    StartServersTask(MainFrame owner) {
        this.owner = owner;
    }

    public void run() {
        owner.startBackgroundTasks(true, true);
    }
}
