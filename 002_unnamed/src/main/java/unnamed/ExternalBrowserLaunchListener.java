package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExternalBrowserLaunchListener implements ActionListener {
    final MainFrame owner;

    ExternalBrowserLaunchListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onExternalBrowserMenu(e);
    }
}
