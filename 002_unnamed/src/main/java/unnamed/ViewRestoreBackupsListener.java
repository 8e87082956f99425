package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewRestoreBackupsListener implements ActionListener {
    final MainFrame owner;

    ViewRestoreBackupsListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onViewBackupsMenu(e);
    }
}
