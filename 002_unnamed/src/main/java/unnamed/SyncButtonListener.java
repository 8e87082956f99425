/*
 * Forwards each action event it receives to the owning MainFrame's onSyncOnlineButton handler,
 * passing the event unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SyncButtonListener implements ActionListener {
    final MainFrame owner;

    SyncButtonListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onSyncOnlineButton(e);
    }
}
