/*
 * Forwards each action event it receives to the owning MainFrame's onExternalLaunchWhenReady
 * handler, passing the event unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StopMysqlListener implements ActionListener {
    final MainFrame owner;

    StopMysqlListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onExternalLaunchWhenReady(e);
    }
}
