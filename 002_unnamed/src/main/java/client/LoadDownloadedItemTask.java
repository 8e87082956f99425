/*
 * Saves report data to a file and lists it in the downloads tab. ReportExporter.exportFile writes
 * the data from the save mode, file name, Save-As folder and current URL and returns the path; a
 * DownloadedItem pane is then loaded from FXML and its controller set up for that path with
 * parentController as its caller.
 */
package client;

import java.io.File;

import javafx.fxml.FXMLLoader;
import javafx.scene.layout.AnchorPane;

import unnamed.ReportExporter;

class LoadDownloadedItemTask implements Runnable
{
  final int saveMode;
  final String fileName;
  final String reportData;
  final BrowserWindow parentController;
  final BrowserWindow mainController;

    LoadDownloadedItemTask(BrowserWindow mainController, int saveMode,String fileName,String reportData, BrowserWindow parentController)
    {
        this.mainController=mainController;
         this.saveMode=saveMode;
         this.fileName=fileName;
         this.reportData=reportData;
         this.parentController=parentController;
    }
   
    public void run()
    {
        try
        {
                String saveaslocation=this.mainController.getSaveAsLocation();
                String filepath=ReportExporter.exportFile(saveMode,fileName,reportData,saveaslocation, this.mainController.currentUrl);

                FXMLLoader loader =new FXMLLoader(getClass().getResource("DownloadedItemFXML.fxml"));

                AnchorPane pane= loader.load();

                DownloadedItemController controller = loader.getController();

                // A null URL is passed because nothing is fetched; initData leaves the completion
                // flag at its initial true, so the success message below is shown.
                controller.initData(parentController,null,filepath,this.mainController.debugMode);                                                    
                                                
                mainController.showDownloadsTab();
                
                if(controller.downloadCompleted())
                {
                    mainController.showMessage("Save-As content saved as: " + new File(filepath).getName()+ "\n Successfully");
                }
                
                mainController.downloadsBox.getChildren().add(pane);                                                  
        }
        catch(Exception ex)
        {
           // Any export or FXML failure is only printed, and no pane is added.
           ex.printStackTrace(System.out);
           
     
        }

    }
}
