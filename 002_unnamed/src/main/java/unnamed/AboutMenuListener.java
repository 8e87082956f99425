package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AboutMenuListener implements ActionListener {
    final MainFrame owner;

    AboutMenuListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onAboutMenu(e);
    }
}
