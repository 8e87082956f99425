package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MainWindowListener extends WindowAdapter {
    final MainFrame owner;

    MainWindowListener(MainFrame owner) {
        this.owner = owner;
    }

    public void windowClosing(WindowEvent e) {
        owner.onWindowClosing(e);
    }
}
