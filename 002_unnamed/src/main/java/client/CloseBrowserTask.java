package client;

/**
 * Runnable that calls refreshTabTitle on the host's main browser.
 */
class CloseBrowserTask implements Runnable
{
     final BrowserWindow mainController;
    
    CloseBrowserTask(BrowserWindow mainController)
    {
        this.mainController=mainController;
    }
    
    @Override
    public void run()
    {
        mainController.mainBrowser.refreshTabTitle(); 
    }
    
}
