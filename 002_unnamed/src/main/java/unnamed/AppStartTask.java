package unnamed;

/**
 * Brings the running manager's window forward when the program is started a second time.
 */
class AppStartTask implements Runnable {
    final MainFrame owner;

    AppStartTask(MainFrame owner) {
        this.owner = owner;
    }

    public void run() {
        owner.setVisible(true);
        owner.setExtendedState(javax.swing.JFrame.MAXIMIZED_BOTH);
        owner.toFront();
    }
}
