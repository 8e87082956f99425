package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SendStatementMenuListener implements ActionListener {
    final MainFrame owner;

    SendStatementMenuListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onSendPeriodicStatementsMenu(e);
    }
}
