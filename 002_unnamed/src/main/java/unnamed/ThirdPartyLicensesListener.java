package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ThirdPartyLicensesListener implements ActionListener {
    final MainFrame owner;

    ThirdPartyLicensesListener(MainFrame owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onThirdPartyLicensesMenu(e);
    }
}
