/*
 * Menu action for one named window: selects tab 0 and runs MDI.showIfExist with the name in single
 * quotes, so Orders gives MDI.showIfExist('Orders').
 */
package client;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

class ShowWindowHandler implements EventHandler<ActionEvent>
{
     final String windowName;
     final BrowserWindow mainController;
        ShowWindowHandler(BrowserWindow mainController,String windowName)
        {
            this.mainController=mainController;
            this.windowName=windowName;
        }
        
        @Override
        public void handle(ActionEvent t) 
        {
                mainController.tabPane.getSelectionModel().select(0);
        	mainController.mainBrowser.executeScript("MDI.showIfExist('"+windowName+"')"); 
        }
    }
