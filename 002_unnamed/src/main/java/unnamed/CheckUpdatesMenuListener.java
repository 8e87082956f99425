package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CheckUpdatesMenuListener implements ActionListener {
    final MainFrame owner;

    CheckUpdatesMenuListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onCheckUpdatesMenu(e);
    }
}
