/*
 * Runnable that sets the host window's title to the text captured at construction.
 */
package client;

class SetTitleTask implements Runnable
{
   final String title;
   final BrowserWindow mainController;
    SetTitleTask(BrowserWindow mainController, String title)
    {
        this.mainController=mainController;
        this.title=title;
    }

    @Override
    public void run()
    {
             mainController.host.setTitle(title);
    }
}
