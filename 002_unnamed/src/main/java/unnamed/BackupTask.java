/*
 * Runs a manual backup. It hides the client, tiles the frames, asks the user for a description and
 * passes it to createBackup. An empty result from createBackup is treated as a halted backup and,
 * like any other exception, is shown as an error dialog and logged as a failure. Otherwise the
 * completion is shown and logged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JOptionPane;

class BackupTask implements Runnable {
    final ActionEvent event;
    final MainFrame owner;

    BackupTask(MainFrame owner, ActionEvent event) {
        this.owner = owner;
        this.event = event;
    }

    public void run() {
        owner.hideClient();
        owner.tileFrames(event);
        owner.logInfo("Backup Process Started");
        try {
            String success = owner.createBackup(owner.showInputDialog("Description of backup", "Enter a brief description of this backup \n so you can recognize it in the future", ""), false);
            if (success.isEmpty()) {
                throw new IOException("This backup was halted! Maybe another backup operation is currently running");
            }
            owner.showMessage("Backup Process Completed");
            owner.logInfo("Backup Process Completed");
        } catch (Exception e) {
            owner.showMessageWithType(e.getMessage(), JOptionPane.ERROR_MESSAGE);
            owner.logInfo("Backup Process Failed");
        }
    }
}
