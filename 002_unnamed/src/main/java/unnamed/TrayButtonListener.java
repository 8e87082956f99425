package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrayButtonListener implements ActionListener {
    final MainFrame owner;

    TrayButtonListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onIconizeButton(e);
    }
}
