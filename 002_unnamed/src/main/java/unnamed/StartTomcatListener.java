/*
 * Forwards each action event it receives to the owning MainFrame's onDoNothingWhenReady handler,
 * passing the event unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StartTomcatListener implements ActionListener {
    final MainFrame owner;

    StartTomcatListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onDoNothingWhenReady(e);
    }
}
