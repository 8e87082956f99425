/*
 * Action handler that sets a shared boolean property to false when fired, so a dialog can report
 * that the user declined.
 */
package unnamed;

import javafx.beans.property.BooleanProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class CancelHandler implements EventHandler<ActionEvent> {
    final BooleanProperty property;

    CancelHandler(BooleanProperty property) {
        this.property = property;
    }

    public void onCancel(ActionEvent e) { property.set(false); }

    @Override
    public void handle(ActionEvent e) { onCancel(e); }
}
