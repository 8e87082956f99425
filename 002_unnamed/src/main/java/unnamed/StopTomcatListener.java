/*
 * Forwards each action event it receives to the owning MainFrame's onIconizeWhenReady handler,
 * passing the event unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StopTomcatListener implements ActionListener {
    final MainFrame owner;

    StopTomcatListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onIconizeWhenReady(e);
    }
}
