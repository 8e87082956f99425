/*
 * Forwards each action event it receives to the owning MainFrame's startServersButton handler,
 * passing the event unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StartDatabaseButtonListener implements ActionListener {
    final MainFrame owner;

    StartDatabaseButtonListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.startServersButton(e);
    }
}
