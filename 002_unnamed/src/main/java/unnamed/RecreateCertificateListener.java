package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RecreateCertificateListener implements ActionListener {
    final MainFrame owner;

    RecreateCertificateListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onRecreateCertificate(e);
    }
}
