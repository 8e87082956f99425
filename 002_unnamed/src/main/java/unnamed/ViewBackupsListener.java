package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewBackupsListener implements ActionListener {
    final MainFrame owner;

    ViewBackupsListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onViewOnlineBackupsButton(e);
    }
}
