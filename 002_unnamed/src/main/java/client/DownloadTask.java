/*
 * Runs one download through a progress bar controller, whose start gets the URL, the target
 * location and the main window's user agent and returns a file name. Once start returns, a
 * completion message names that file if the controller reports success.
 */
package client;

class DownloadTask implements Runnable
{
    final DownloadItemProgressBarController progressBar ;
    final String url;
    final String saveLocation;
    final BrowserWindow mainController;
    
    DownloadTask(BrowserWindow mainController, DownloadItemProgressBarController progressBar, String url, String saveLocation )
    {
        this.mainController=mainController;
        this.progressBar=progressBar;
        this.url =url;
        this.saveLocation=saveLocation;
    }
    
    @Override
    public void run()
    {
       String filename=progressBar.start(url, saveLocation, mainController.userAgent);
       
       if(progressBar.downloadCompleted())
         {
             mainController.showMessage("Download for: " +  filename+ "\n Completed");
         }
    }
}
