package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OnlineBackupListener implements ActionListener {
    final MainFrame owner;

    OnlineBackupListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onOnlineBackupButton(e);
    }
}
