package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Swing timer tick: runs the job on its own thread so the window stays responsive.
 */
class AutoUpdateTimer implements ActionListener {
    final MainFrame owner;

    AutoUpdateTimer(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        new Thread(() -> owner.runAutoUpdate()).start();
    }
}
