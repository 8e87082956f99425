/*
 * Runnable that calls the owner's startBackgroundTasks with the withPrompt and reload flags
 * captured when it was constructed.
 */
package unnamed;

class ServiceTask implements Runnable {
    final boolean withPrompt;
    final boolean reload;
    final MainFrame owner;

    ServiceTask(MainFrame owner, boolean withPrompt, boolean reload) {
        this.owner = owner;
        this.withPrompt = withPrompt;
        this.reload = reload;
    }

    public void run() {
        owner.startBackgroundTasks(withPrompt, reload);
    }
}
