package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RestartServersListener implements ActionListener {
    final MainFrame owner;

    RestartServersListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.restartServersButton(e);
    }
}
