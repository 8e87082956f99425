package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IconizeMenuListener implements ActionListener {
    final MainFrame owner;

    IconizeMenuListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onIconizeMenu(e);
    }
}
