/*
 * Forwards each action event it receives to the owning MainFrame's onCheckUpdatesButton handler,
 * passing the event unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OpenConfigButtonListener implements ActionListener {
    final MainFrame owner;

    OpenConfigButtonListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onCheckUpdatesButton(e);
    }
}
