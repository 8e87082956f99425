/*
 * Focus listener that closes the builder's dialog once its focused property turns false, so
 * clicking elsewhere dismisses it.
 */
package unnamed;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class FocusCloseListener implements ChangeListener<Boolean> {
	final DialogBuilder builder;

	FocusCloseListener(DialogBuilder builder) {
		this.builder = builder;
	}
	
	@Override
	public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
		if(newValue == false) {
			builder.stage.close();
		}
	}
};
