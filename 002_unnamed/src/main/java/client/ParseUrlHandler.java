package client;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

class ParseUrlHandler implements EventHandler<ActionEvent>
{
  final String url;
  final String title;
  final BrowserWindow mainController;

    ParseUrlHandler(BrowserWindow mainController, String url,String title)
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

    // url and title go between single quotes in the parseURLfromapp call on the main page.
    mainController.mainBrowser.executeScript("parseURLfromapp('"+url+"','"+title+"')"); 

    }
}
