/*
 * Forwards each action event it receives to the owning MainFrame's onClearScreenMenu handler,
 * passing the event unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OpenBrowserMenuListener implements ActionListener {
    final MainFrame owner;

    OpenBrowserMenuListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onClearScreenMenu(e);
    }
}
