/*
 * Keeps the server session alive: verifies the server at the current URL and, in debug mode, logs
 * a timestamped note. Any exception is printed and swallowed, so a failed ping never escapes run.
 */
package client;

import java.util.Date;

class PingTask implements Runnable
{
    final PingTimer parent;

    PingTask(PingTimer parent)
    {
        this.parent = parent;
    }

    @Override
    public void run()
    {
          try
          {
              parent.mainController.verifyServer(parent.mainController.currentUrl);

              if(parent.mainController.debugMode)
              parent.mainController.logIfDebug("Pinged server to maintain session"+(new Date()));
               
          }
          catch(Exception ex)
          {
               ex.printStackTrace(System.out);
          }
    }
}
