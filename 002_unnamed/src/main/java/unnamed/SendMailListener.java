package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SendMailListener implements ActionListener {
    final MainFrame owner;

    SendMailListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onSendDailyTransactionMailsButton(e);
    }
}
