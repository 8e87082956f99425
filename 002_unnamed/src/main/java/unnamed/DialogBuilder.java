/*
 * Builds a modal, non-resizable message dialog by chained calls. build or buildStage creates the
 * stage and its layout, the setters fill in owner, title, message or content, icon and buttons,
 * and finish hands back the dialog. Every other method reads the stage field, so buildStage must
 * run first. Buttons close the dialog before forwarding their event, and the dialog also closes
 * itself when it loses focus.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.StageStyle;
import javafx.stage.Window;

public class DialogBuilder {

	/**
	 * Each buildStage call replaces this, so one build yields one dialog.
	 */
	protected MessageDialog stage;
	
	public DialogBuilder build() {
		return buildStage(true);
	}
	
	public DialogBuilder buildStage(boolean addIcon) {
		stage = new MessageDialog();
		stage.setResizable(false);
		stage.initStyle(StageStyle.UTILITY);
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.setIconified(false);
		stage.centerOnScreen();
		stage.borderPane = new BorderPane();
		stage.imageView = new ImageView();
		// The imageView is created even without the icon slot, so icon loaders can still set an
		// image that is never shown.
		if(addIcon) {
			stage.borderPane.setLeft(stage.imageView);
			BorderPane.setMargin(stage.imageView, new Insets(10));
		}
		stage.vBox = new VBox();
		stage.vBox.setAlignment(Pos.CENTER_LEFT);
		stage.label = new Label();
		stage.label.setWrapText(true);
		stage.label.setMinWidth(180);
		stage.label.setMaxWidth(800);
		stage.vBox.getChildren().add(stage.label);
		stage.borderPane.setCenter(stage.vBox);
		BorderPane.setAlignment(stage.vBox, Pos.CENTER);
		BorderPane.setMargin(stage.vBox, new Insets(10, 10, 10, 20));
		stage.hBox = new HBox();
		stage.hBox.setSpacing(10);
		stage.hBox.setAlignment(Pos.BOTTOM_CENTER);
		BorderPane.setMargin(stage.hBox, new Insets(0, 0, 15, 0));
		stage.borderPane.setBottom(stage.hBox);
		// Width changes re-run the button bar's layout, and losing focus closes the dialog.
		stage.borderPane.widthProperty().addListener(new WidthChangeListener(this));
		stage.focusedProperty().addListener(new FocusCloseListener(this));
		stage.scene = new Scene(stage.borderPane);
		stage.setScene(stage.scene);
		return this;
	}
	
	public DialogBuilder setOwner(final Window window) {
		// A null window leaves the dialog unowned and its pane unbounded. Otherwise the pane is
		// capped at the owner's current size, and initOwner must come before the stage is shown.
		if(window != null) {
			stage.initOwner(window);
			stage.borderPane.setMaxWidth(window.getWidth());
			stage.borderPane.setMaxHeight(window.getHeight());
		}
		return this;
	}
	
	public DialogBuilder setTitle(String title) {
		stage.setTitle(title);
		return this;
	}
	
	public DialogBuilder setContent(VBox vbox) {
		// This removes the message label, so a later setMessage updates a label that is no longer
		// displayed.
		stage.vBox.getChildren().clear();
		stage.vBox.getChildren().add(vbox);
		return this;
	}

	public DialogBuilder setMessage(String msg) {
		stage.label.setText(msg);
		return this;
	}
	
	protected void loadIcon(String path) {
		try (InputStream in = getClass().getResourceAsStream(path)) {
			Image iconImg = new Image(in);
			stage.imageView.setImage(iconImg);
		} catch (IOException e) {
			// The image has already been read; a failed close leaves it usable.
		}
	}
	
	protected DialogBuilder setInfoIcon() {
		loadIcon("/client/res/infoIcon.png");
		return this;
	}
	
	protected DialogBuilder setConfirmationIcon() {
		loadIcon("/client/res/confirmationIcon.png");
		return this;
	}
	
	protected DialogBuilder addOkButton() {
		stage.button = new Button("OK");
		stage.button.setPrefWidth(60);
		stage.button.setOnAction(new CloseButtonListener(this));
		stage.hBox.getChildren().add(stage.button);
		return this;
	}

	public DialogBuilder addButton(String title, final EventHandler handler) {
		Button button = new Button(title);
		button.setMinWidth(60);
		button.setOnAction(new CloseAndForwardListener(this, handler));
		stage.hBox.getChildren().add(button);
		return this;
	}
	
	public MessageDialog finish() {
		// At least one button is required because the first one receives the initial focus.
		if(stage.hBox.getChildren().size() == 0)
			throw new RuntimeException("Add one dialog button at least");
		((Node) stage.hBox.getChildren().get(0)).requestFocus();
		return stage;
	}
}
