package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearScreenListener implements ActionListener {
    final MainFrame owner;

    ClearScreenListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onClearScreenButton(e);
    }
}
