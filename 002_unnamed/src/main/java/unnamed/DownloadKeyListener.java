package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DownloadKeyListener implements ActionListener {
    final MainFrame owner;

    DownloadKeyListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onShowCurrentKeyMenu(e);
    }
}
