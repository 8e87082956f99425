/*
 * Asks the user to confirm, then queues a DirectDownloadTask on the JavaFX thread for a URL built
 * from the current page URL.
 */
package client;

import java.util.Date;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

class DirectDownloadHandler implements EventHandler<ActionEvent>
{
  final String url;
  final BrowserWindow mainController;

    DirectDownloadHandler(BrowserWindow mainController,String url)
    {
        this.mainController=mainController;
        this.url=url;
    }

    @Override
    public void handle(ActionEvent t) 
    {
        String burl=mainController.currentUrl+"/"+url+"&tttt="+(new Date().getTime());

        if(mainController.confirm("About to start a direct download\n click OK to proceed the download while you wait \nor click CANCEL to ignore"))
        {
             Platform.runLater(new DirectDownloadTask(this, burl));
        }
    }
}
