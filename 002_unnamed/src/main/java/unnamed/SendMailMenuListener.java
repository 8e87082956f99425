package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SendMailMenuListener implements ActionListener {
    final MainFrame owner;

    SendMailMenuListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onSendDailyTransactionMailsMenu(e);
    }
}
