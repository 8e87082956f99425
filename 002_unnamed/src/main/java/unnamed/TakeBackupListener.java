package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TakeBackupListener implements ActionListener {
    final MainFrame owner;

    TakeBackupListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onTakeBackupMenu(e);
    }
}
