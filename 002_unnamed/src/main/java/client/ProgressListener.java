/*
 * Turns each progress change into a status line chosen by the load state last stored on the
 * browser, and passes it as both arguments of updateTabTitle.
 */
package client;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;

class ProgressListener implements ChangeListener<Number>
{
   final Browser browser;
    
    ProgressListener(Browser browser)
    {
        this.browser=browser;
    }
    
    @Override
    public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
    {
          // The value is truncated to an int; states matched by none of the checks below keep the
          // plain N%... text.
          int progress=newValue.intValue();
           
        String msg=""+progress+"%...";
        
        if(browser.loadState==Worker.State.CANCELLED)
        {
            msg="Canceled: "+progress+"%";
        }
        
        if(browser.loadState==Worker.State.RUNNING)
        {
            msg=""+progress+"% Loading...";
            
             // Inside RUNNING, a progress of exactly 100 replaces the percentage: 40 gives 40%
             // Loading..., while 100 gives Done or Canceled.
             if(progress==100)
             {
                 msg="Done or Canceled";
             }
        }
        
        if(browser.loadState==Worker.State.READY || browser.loadState==Worker.State.SCHEDULED)
        {
            msg=""+progress+"% Connecting...";
        }
        
        if(browser.loadState==Worker.State.FAILED)
        msg= "Failed: "+progress+"%";
        
        if(browser.loadState==Worker.State.SUCCEEDED)
        {
            msg= "Done: "+progress+"%";
        }
        
        browser.updateTabTitle(msg,msg);
        
    }
    
}
