package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DownloadToggleListener implements ActionListener {
    final MainFrame owner;

    DownloadToggleListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.togglePanel(e);
    }
}
