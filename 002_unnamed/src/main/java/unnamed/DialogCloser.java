/*
 * Timer action that disposes the given NoticeDialog; NoticeDialog uses it to close itself after
 * its delay.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCloser implements ActionListener {
    final NoticeDialog dialog;

    DialogCloser(NoticeDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent evt) {
        dialog.close();
    }
}
