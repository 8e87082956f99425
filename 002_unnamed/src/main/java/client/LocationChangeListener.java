/*
 * Keeps browser.currentUrl equal to the latest observed location by copying in every new value,
 * including null if the value becomes null.
 */
package client;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class LocationChangeListener implements ChangeListener<String>
{
   final Browser browser;
    LocationChangeListener(Browser browser)
    {
      this.browser=browser;
    }
    
    @Override
    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
    {
        browser.currentUrl=newValue;
    }
}
