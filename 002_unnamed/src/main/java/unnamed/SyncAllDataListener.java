package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SyncAllDataListener implements ActionListener {
    final MainFrame owner;

    SyncAllDataListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onSyncAllDataMenu(e);
    }
}
