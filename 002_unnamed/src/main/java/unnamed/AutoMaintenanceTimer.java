package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Swing timer tick: runs the job on its own thread so the window stays responsive.
 */
class AutoMaintenanceTimer implements ActionListener {
    final MainFrame owner;

    AutoMaintenanceTimer(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        new Thread(() -> owner.runAutoMaintenance(false)).start();
    }
}
