/*
 * Reports each new Throwable on the observed value as an Opps message, printing its stack trace
 * first in debug mode. A change to null shows nothing.
 */
package client;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class ErrorListener implements ChangeListener<Throwable> 
{
   final Browser browser;
    ErrorListener(Browser browser)
    {
      this.browser=browser;
    }
      
    @Override
    public void changed(ObservableValue<? extends Throwable> observable,Throwable oldValue, Throwable newValue) 
    {
        if(newValue==null) return;
        if(browser.host.debugMode) newValue.printStackTrace(System.out);
                
        browser.host.showTitledMessage("Opps",newValue.toString());
    }
 
 }
