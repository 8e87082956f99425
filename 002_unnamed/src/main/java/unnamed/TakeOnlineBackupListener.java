package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TakeOnlineBackupListener implements ActionListener {
    final MainFrame owner;

    TakeOnlineBackupListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onOnlineBackupMenu(e);
    }
}
