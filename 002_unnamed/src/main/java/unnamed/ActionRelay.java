/*
 * Relays each action event to the owning MainFrame's startServersMenu method, passing the original
 * event through unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelay implements ActionListener {
    final MainFrame owner;

    ActionRelay(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.startServersMenu(e);
    }
}
