package client;

/**
 * polls the server expecting messages to be sent to it
 */
class NotificationTask implements Runnable
{
    final RunLaterActionListener notifier;
    NotificationTask(RunLaterActionListener notifier)
    {
        this.notifier=notifier;
    }
    @Override
    public void run()
    {
         try  
         {
            // Polls NotificationDaemon under the host's current URL. Only a non-null, non-empty
            // reply is passed to addNotification.
            String txt=notifier.host.fetchText(notifier.host.currentUrl+"/"+"NotificationDaemon");

            if(txt!=null && !txt.isEmpty())
            {

                notifier.host.addNotification(txt);

            }
           
         }
         catch(Exception ex)
         {
              // Errors are printed and swallowed, so run never throws.
              ex.printStackTrace(System.out);
         }
    }
}
