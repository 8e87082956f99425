package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InstallUpdatesListener implements ActionListener {
    final MainFrame owner;

    InstallUpdatesListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onInstallUpdatesMenu(e);
    }
}
