package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewRestoreOnlineListener implements ActionListener {
    final MainFrame owner;

    ViewRestoreOnlineListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onViewOnlineBackupsMenu(e);
    }
}
