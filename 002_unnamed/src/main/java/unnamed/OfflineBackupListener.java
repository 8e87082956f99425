package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OfflineBackupListener implements ActionListener {
    final MainFrame owner;

    OfflineBackupListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onOfflineBackupButton(e);
    }
}
