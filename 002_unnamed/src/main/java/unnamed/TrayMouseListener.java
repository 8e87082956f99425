package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click on the tray icon shows the window again.
 */
class TrayMouseListener extends MouseAdapter {
    final MainFrame owner;

    TrayMouseListener(MainFrame owner) {
        this.owner = owner;
    }

    public void mouseClicked(MouseEvent e) {
        owner.setVisible(true);
        owner.toFront();
    }
}
