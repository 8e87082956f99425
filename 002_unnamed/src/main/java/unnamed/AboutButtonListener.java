/*
 * Forwards every action event it receives to the owning MainFrame's onToggleClientButton handler,
 * passing the event unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AboutButtonListener implements ActionListener {
    final MainFrame owner;

    AboutButtonListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onToggleClientButton(e);
    }
}
