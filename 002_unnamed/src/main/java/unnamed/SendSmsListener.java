package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SendSmsListener implements ActionListener {
    final MainFrame owner;

    SendSmsListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onSendDailyTransactionSmsButton(e);
    }
}
