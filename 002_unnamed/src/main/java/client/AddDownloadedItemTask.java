/*
 * Brings the downloads tab forward, announces the download by file name when the controller
 * reports it complete, then appends the item's pane to the downloads box. The pane is added
 * whether or not the message was shown.
 */
package client;

import javafx.scene.layout.AnchorPane;

class AddDownloadedItemTask implements Runnable
{
   final DownloadedItemController controller;
   final String fileName;
   final AnchorPane pane;
   final BrowserWindow mainController;

    AddDownloadedItemTask(BrowserWindow mainController,DownloadedItemController controller,  String fileName, AnchorPane pane)
    {
        this.mainController=mainController;
        this.controller=controller;
        this.fileName =fileName;
        this.pane=pane;
    }
   
    public void run()
    {
        mainController.showDownloadsTab();
               
        if(controller.downloadCompleted())
        {
            mainController.showMessage("Download for: " + fileName+ "\n Completed");
        }
                
        mainController.downloadsBox.getChildren().add(pane);               
    }
}
