/*
 * Shows a web engine error as an Oops message; in debug mode the attached exception's stack trace
 * is printed first, but only when the event carries one.
 */
package client;

import javafx.event.EventHandler;
import javafx.scene.web.WebErrorEvent;

class WebErrorHandler implements EventHandler<WebErrorEvent>
{
   final Browser browser;
    WebErrorHandler(Browser browser)
    {
      this.browser=browser;
    }
    
    @Override
    public void handle(WebErrorEvent event)
    {
         if(browser.host.debugMode && event.getException()!=null) event.getException().printStackTrace(System.out);
          
                browser.host.showTitledMessage("Oops",event.getMessage());
    }
}
