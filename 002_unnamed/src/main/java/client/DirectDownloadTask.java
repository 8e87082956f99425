/*
 * Queued by DirectDownloadHandler through Platform.runLater, it hands the prepared download URL to
 * the main window's addDownloadProgress.
 */
package client;

class DirectDownloadTask implements Runnable 
{
    final String url;
    final DirectDownloadHandler parent;

    DirectDownloadTask(DirectDownloadHandler parent, String url) 
    {
        this.parent = parent;
        this.url = url;
    }

    @Override
     public void run() 
     {
        
          parent.mainController.addDownloadProgress(url);
    }

}
