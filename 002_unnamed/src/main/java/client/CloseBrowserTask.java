package client;

/**
 * Runs on the Swing thread after a reset: the host window gets back its own title (buildMenus put the page title in it).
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
        mainController.host.updateTitle(); 
    }
    
}
