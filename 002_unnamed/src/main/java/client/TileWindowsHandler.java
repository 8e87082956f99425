/*
 * Menu action that selects tab 0 and then runs MDI.Tile() in the main browser's page, leaving the
 * tiling of its windows to the page script.
 */
package client;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

class TileWindowsHandler implements EventHandler<ActionEvent>
{
     final BrowserWindow mainController;
        TileWindowsHandler(BrowserWindow mainController)
        {
            this.mainController=mainController;
        }
        
        @Override
        public void handle(ActionEvent t) 
        {
               mainController.tabPane.getSelectionModel().select(0);
        	mainController.mainBrowser.executeScript("MDI.Tile()"); 
        }
    }
