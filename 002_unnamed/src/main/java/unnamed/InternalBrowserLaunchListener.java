package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InternalBrowserLaunchListener implements ActionListener {
    final MainFrame owner;

    InternalBrowserLaunchListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onInternalBrowserMenu(e);
    }
}
