package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SendKeyRequestListener implements ActionListener {
    final MainFrame owner;

    SendKeyRequestListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.sendLicenseKeyRequest();
    }
}
