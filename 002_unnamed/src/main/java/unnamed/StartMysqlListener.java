/*
 * Forwards each action event it receives to the owning MainFrame's onInternalLaunchWhenReady
 * handler, passing the event unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StartMysqlListener implements ActionListener {
    final MainFrame owner;

    StartMysqlListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onInternalLaunchWhenReady(e);
    }
}
