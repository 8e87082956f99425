/*
 * Turns each AWT action event into a NotificationTask, built from this listener, and queues it
 * with Platform.runLater so that it runs on the JavaFX application thread.
 */
package client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javafx.application.Platform;

class RunLaterActionListener implements ActionListener {

    final BrowserWindow host;

    RunLaterActionListener(BrowserWindow host) {
        this.host = host;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        Platform.runLater(new NotificationTask(this));
    }
}
