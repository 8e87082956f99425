/*
 * When run, logs a timestamped ready message, refreshes the status labels, then runs auto backup,
 * auto update and task-selection restore in that order.
 */
package unnamed;

import java.util.Date;

class ReadyTask implements Runnable {
    final MainFrame owner;

    ReadyTask(MainFrame owner) {
        this.owner = owner;
    }

    public void run() {
        owner.logInfo("Application is ready/running  ["+owner.formatTimestamp((new Date()).getTime())+"]\n");
        owner.updateStatusLabels();
        owner.runAutoBackup();
        owner.runAutoUpdate();
        owner.restoreTaskSelection();
    };
}
