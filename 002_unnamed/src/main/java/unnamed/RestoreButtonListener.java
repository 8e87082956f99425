/*
 * Forwards each action event it receives to the owning MainFrame's onSendDailyReportsButton
 * handler, passing the event unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RestoreButtonListener implements ActionListener {
    final MainFrame owner;

    RestoreButtonListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onSendDailyReportsButton(e);
    }
}
