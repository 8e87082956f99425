package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StopServersListener implements ActionListener {
    final MainFrame owner;

    StopServersListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.stopServersButton(e);
    }
}
