package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EnterKeyListener implements ActionListener {
    final MainFrame owner;

    EnterKeyListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onEnterKeyMenu(e);
    }
}
