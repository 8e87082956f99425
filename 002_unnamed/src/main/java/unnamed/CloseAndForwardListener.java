/*
 * Button handler that closes the builder's dialog first and then passes the same event to the
 * caller's handler, if one was given.
 */
package unnamed;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

class CloseAndForwardListener implements EventHandler<ActionEvent> {
	final EventHandler handler;
	final DialogBuilder builder;

	CloseAndForwardListener(final DialogBuilder builder, final EventHandler handler) {
		this.builder = builder;
		this.handler = handler;
	}

	@Override
	public void handle(ActionEvent event) {
		builder.stage.close();
		if(handler != null)
			handler.handle(event);
	}
};
