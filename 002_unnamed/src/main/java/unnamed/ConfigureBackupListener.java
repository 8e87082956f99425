package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfigureBackupListener implements ActionListener {
    final MainFrame owner;

    ConfigureBackupListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.configureBackupOfBackups(e);
    }
}
