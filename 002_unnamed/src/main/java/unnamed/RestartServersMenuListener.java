/*
 * Forwards each action event it receives to the owning MainFrame's restartServersMenu handler,
 * passing the event unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RestartServersMenuListener implements ActionListener {
    final MainFrame owner;

    RestartServersMenuListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.restartServersMenu(e);
    }
}
