/*
 * Stage subclass whose two static helpers build dialogs through DialogBuilder and block until they
 * close. showConfirm links its two buttons to one property through the confirm and cancel
 * handlers, then reads the property after the dialog closes.
 */
package unnamed;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

public class MessageDialog extends Stage {
    public static void showMessage(String title, String message, Window owner) {
        MessageDialog m = new DialogBuilder().build()
                .setOwner(owner).setTitle(title)
                .setInfoIcon()
                .setMessage(message)
                .addOkButton()
                .finish();
        m.showAndWait();
    }

    public static Boolean showConfirm(String title, String message, Window owner) {
        // A new SimpleBooleanProperty starts false, so closing the window without pressing either
        // button returns false.
        BooleanProperty bp = new SimpleBooleanProperty();
        MessageDialog m = new DialogBuilder().build()
                .setOwner(owner).setTitle(title)
                .setConfirmationIcon()
                .addButton("Ok", new ConfirmHandler(bp))
                .addButton("No/Cancel", new CancelHandler(bp))
                .setMessage(message)
                .finish();
        // showAndWait does not return until the dialog closes, so bp holds the value set by the
        // last button pressed, if any. The result is unboxed from a primitive and is never null.
        m.showAndWait();
        return bp.get();
    }

    protected BorderPane borderPane;
    protected VBox vBox;
    protected HBox hBox;
    protected Label label;
    protected ImageView imageView;
    protected Button button;
    protected Scene scene;
}
