package client;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Reports a new engine exception in a dialog. The stack trace is printed only in debug mode.
 */
class ErrorListener implements ChangeListener<Throwable> 
{
   final Browser browser;
    ErrorListener(Browser browser)
    {
      this.browser=browser;
    }
      
    @Override
    public void changed(ObservableValue<? extends Throwable> ov,Throwable o, Throwable n) 
    {
        if(n==null) return;
        if(browser.host.debugMode) n.printStackTrace(System.out);
                
        browser.host.showTitledMessage("Opps",n.toString());
    }
 
 }
