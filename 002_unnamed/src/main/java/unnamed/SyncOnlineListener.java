package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SyncOnlineListener implements ActionListener {
    final MainFrame owner;

    SyncOnlineListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onSyncOnlineMenu(e);
    }
}
