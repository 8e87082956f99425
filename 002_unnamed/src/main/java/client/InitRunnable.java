/*
 * Runnable that rebuilds the main window's desktop menu when it is run.
 */
package client;

class InitRunnable implements Runnable
{
   final BrowserWindow mainController;

	InitRunnable(BrowserWindow mainController)
	{
		this.mainController=mainController;
	}
	
	@Override
	public void run()
	{
		mainController.rebuildDesktopMenu();

	}
}
