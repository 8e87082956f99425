package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SendSmsMenuListener implements ActionListener {
    final MainFrame owner;

    SendSmsMenuListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onSendDailyTransactionSmsMenu(e);
    }
}
