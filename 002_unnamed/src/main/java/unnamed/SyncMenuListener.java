/*
 * Forwards each action event it receives to the owning MainFrame's onTileMenu handler, passing the
 * event unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SyncMenuListener implements ActionListener {
    final MainFrame owner;

    SyncMenuListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onTileMenu(e);
    }
}
