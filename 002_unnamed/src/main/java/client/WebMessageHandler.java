/*
 * Shows the text carried by a web event through the browser's host, in a message titled Message.
 */
package client;

import javafx.event.EventHandler;
import javafx.scene.web.WebEvent;

class WebMessageHandler implements EventHandler<WebEvent<String>>
{
   final Browser browser;
   
    WebMessageHandler(Browser browser)
    {
      this.browser=browser;
    }
    
  @Override
    public void handle(WebEvent<String> event)
    {
        
        browser.host.showTitledMessage("Message",event.getData());
    }
}
