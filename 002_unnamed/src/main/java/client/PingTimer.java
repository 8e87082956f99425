package client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javafx.application.Platform;

/**
 * AWT ActionListener that, on each event, queues a PingTask with Platform.runLater, so the ping
 * runs on the JavaFX thread rather than the AWT event thread.
 */
class PingTimer implements ActionListener
    {
        final BrowserWindow mainController;

        PingTimer(BrowserWindow mainController)
        {
            this.mainController=mainController;
        }
        
        @Override
        public void actionPerformed(ActionEvent ae)
        {
          Platform.runLater(new PingTask(this));
        }
        
}
