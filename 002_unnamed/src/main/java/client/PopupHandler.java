/*
 * Popup callback for a web engine: each popup request gets the engine returned by
 * host.openEngineTab for this browser's tab index, and that engine loads the popup.
 */
package client;

import javafx.scene.web.PopupFeatures;
import javafx.scene.web.WebEngine;
import javafx.util.Callback;

class PopupHandler implements  Callback<PopupFeatures, WebEngine>
{
   final Browser browser;
    PopupHandler(Browser browser)
    {
      this.browser=browser;
    }
    @Override
    public WebEngine call(PopupFeatures param)
    {
            return browser.host.openEngineTab(browser.tabIndex);
    } 
}
