/*
 * Forwards each action event it receives to the owning MainFrame's onLicenseAgreementMenu handler,
 * passing the event unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportMenuListener implements ActionListener {
    final MainFrame owner;

    ImportMenuListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onLicenseAgreementMenu(e);
    }
}
