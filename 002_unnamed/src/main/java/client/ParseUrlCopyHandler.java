package client;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Same as ParseUrlHandler: it selects tab 0 and calls parseURLfromapp with url and title.
 */
class ParseUrlCopyHandler implements EventHandler<ActionEvent>
{
  final String url;
  final String title;
  final BrowserWindow mainController;

    ParseUrlCopyHandler(BrowserWindow mainController, String url,String title)
    {
        this.mainController=mainController;
        this.url=url;
        this.title=title;
    }

    @Override
   public void handle(ActionEvent e) 
   {
    mainController.logIfDebug(url+" "+title);

    mainController.tabPane.getSelectionModel().select(0);   

    mainController.mainBrowser.executeScript("parseURLfromapp('"+BrowserWindow.escapeJsString(url)+"','"+BrowserWindow.escapeJsString(title)+"')"); 

    }
}
