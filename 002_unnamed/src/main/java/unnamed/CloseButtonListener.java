/*
 * Button handler that only closes the dialog held by its builder; addOkButton attaches it.
 */
package unnamed;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

class CloseButtonListener implements EventHandler<ActionEvent> {
	final DialogBuilder builder;

	CloseButtonListener(DialogBuilder builder) {
		this.builder = builder;
	}

	@Override
	public void handle(ActionEvent event) {
		builder.stage.close();
	}
};
