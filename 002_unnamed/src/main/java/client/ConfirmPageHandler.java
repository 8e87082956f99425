/*
 * Answers a page's confirm request by passing the message to the host's confirm dialog and
 * returning its result.
 */
package client;

import javafx.util.Callback;

class ConfirmPageHandler implements Callback<String,Boolean>
{
   final Browser browser;
    ConfirmPageHandler(Browser browser)
    {
      this.browser=browser;
    }
    
    @Override
   public Boolean call(String message)
   {
       return browser.host.confirm(message);
   }
}
