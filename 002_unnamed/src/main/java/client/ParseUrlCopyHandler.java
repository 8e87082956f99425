/*
 * Menu action that logs the menu name and parameters in debug mode, brings tab 0 forward and hands
 * both strings to the page's parseURLfromapp.
 */
package client;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Same as ParseUrlHandler: it selects tab 0 and calls parseURLfromapp with menuName and menuParameters.
 */
class ParseUrlCopyHandler implements EventHandler<ActionEvent>
{
  final String menuName;
  final String menuParameters;
  final BrowserWindow mainController;

    ParseUrlCopyHandler(BrowserWindow mainController, String menuName,String menuParameters)
    {
        this.mainController=mainController;
        this.menuName=menuName;
        this.menuParameters=menuParameters;
    }

    @Override
   public void handle(ActionEvent e) 
   {
    mainController.logIfDebug(menuName+" "+menuParameters);

    mainController.tabPane.getSelectionModel().select(0);   

    // Both values pass through escapeJsString because they sit inside single-quoted script
    // arguments; Sales and id=5 give parseURLfromapp('Sales','id=5').
    mainController.mainBrowser.executeScript("parseURLfromapp('"+BrowserWindow.escapeJsString(menuName)+"','"+BrowserWindow.escapeJsString(menuParameters)+"')"); 

    }
}
