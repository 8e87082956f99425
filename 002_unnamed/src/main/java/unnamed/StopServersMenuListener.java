/*
 * Forwards each action event it receives to the owning MainFrame's stopServersMenu handler,
 * passing the event unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StopServersMenuListener implements ActionListener {
    final MainFrame owner;

    StopServersMenuListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.stopServersMenu(e);
    }
}
