/*
 * Action handler that sets a shared boolean property to true when fired, so a dialog can report
 * that the user accepted.
 */
package unnamed;

import javafx.beans.property.BooleanProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class ConfirmHandler implements EventHandler<ActionEvent> {
    final BooleanProperty property;

    ConfirmHandler(BooleanProperty property) {
        this.property = property;
    }

    public void onConfirm(ActionEvent e) { property.set(true); }

    @Override
    public void handle(ActionEvent e) { onConfirm(e); }

}
