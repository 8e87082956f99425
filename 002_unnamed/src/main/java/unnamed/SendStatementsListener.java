package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SendStatementsListener implements ActionListener {
    final MainFrame owner;

    SendStatementsListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onSendPeriodicStatementsButton(e);
    }
}
