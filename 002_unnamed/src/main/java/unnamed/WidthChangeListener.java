package unnamed;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class WidthChangeListener implements ChangeListener<Number> {
	final DialogBuilder builder;

	WidthChangeListener(DialogBuilder builder) {
		this.builder = builder;
	}

	/**
	 * Runs on every width change of the border pane.
	 */
	@Override
	public void changed(ObservableValue<? extends Number> ov, Number oldValue, Number newValue) {
		// lay out the button bar again when the dialog width changes
		builder.stage.hBox.layout();
	}
};
