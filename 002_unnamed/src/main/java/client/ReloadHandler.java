/*
 * Action handler whose only effect is to call showOptions on the main window; it reloads nothing
 * itself.
 */
package client;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

class ReloadHandler implements EventHandler<ActionEvent> 
{
     final BrowserWindow mainController;

        ReloadHandler(BrowserWindow mainController)
        {
            this.mainController=mainController;
        }
        
        @Override
        public void handle(ActionEvent t) 
        {
           
               mainController.showOptions();
        }
    }
