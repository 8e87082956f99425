package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DownloadKeyRequestListener implements ActionListener {
    final MainFrame owner;

    DownloadKeyRequestListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onDownloadKeyRequestMenu(e);
    }
}
