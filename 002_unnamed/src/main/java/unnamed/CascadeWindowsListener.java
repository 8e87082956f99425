package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CascadeWindowsListener implements ActionListener {
    final MainFrame owner;

    CascadeWindowsListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onCascadeMenu(e);
    }
}
