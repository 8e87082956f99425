package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SendReportMenuListener implements ActionListener {
    final MainFrame owner;

    SendReportMenuListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onSendDailyReportsMenu(e);
    }
}
