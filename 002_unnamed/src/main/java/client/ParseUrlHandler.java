/*
 * Menu action that selects tab 0 and asks the main page's script, through parseURLfromapp, to open
 * the item given by a menu name and its parameters.
 */
package client;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

class ParseUrlHandler implements EventHandler<ActionEvent>
{
  final String menuName;
  final String menuParameters;
  final BrowserWindow mainController;

    ParseUrlHandler(BrowserWindow mainController, String menuName,String menuParameters)
    {
        this.mainController=mainController;
        this.menuName=menuName;
        this.menuParameters=menuParameters;
    }

    @Override
   public void handle(ActionEvent e) 
   {
    // The debug log gets both strings joined by one space, e.g. Sales id=5.
    mainController.logIfDebug(menuName+" "+menuParameters);

    mainController.tabPane.getSelectionModel().select(0);   

    // menuName and menuParameters go between single quotes in the parseURLfromapp call on the main page.
    mainController.mainBrowser.executeScript("parseURLfromapp('"+BrowserWindow.escapeJsString(menuName)+"','"+BrowserWindow.escapeJsString(menuParameters)+"')"); 

    }
}
