/*
 * Tracks the page load state for one Browser: every change is stored in loadState, which
 * ProgressListener reads, and cancellations, failures and successes update the tab title. A
 * tabSlot of -1 suppresses the cancel and fail titles.
 */
package client;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;

import netscape.javascript.JSObject;

class WorkerStateListener implements ChangeListener<Worker.State>
{
   final Browser browser;
      
    WorkerStateListener(Browser browser)
    {
      this.browser=browser;
    }
    
    @Override 
    public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue, Worker.State newValue)
    {
            browser.loadState=newValue;
            
          if(newValue== Worker.State.CANCELLED && browser.tabSlot!=-1)
          {
                browser.updateTabTitle("Pending...","Content is downloading or its canceled");  
          }
                    
          if(newValue== Worker.State.RUNNING)
          {
              
          }
                    
          if(newValue== Worker.State.FAILED && browser.tabSlot!=-1)
          {
                    browser.updateTabTitle("Failed","Failed"); 
          }
                    
          if(newValue== Worker.State.SUCCEEDED)
          {
               // navigated turns true on the first successful load and is never cleared here.
               browser.navigated=true;                          
               JSObject win = (JSObject)  browser.engine.executeScript("window");
               // Also storing the JavaApp in browser.app keeps a Java reference to it, so it stays
               // reachable while the page holds it only weakly.
               win.setMember("app", browser.app = browser.new JavaApp());  //inject dependency; the page holds it only weakly
                    
               // Without a tab slot, the title falls back to Browser.
               if(browser.tabSlot!=-1)
               {
                        browser.refreshTabTitle();
               }
               else
               {
                   browser.updateTabTitle("Browser","Browser");  
               }
                
           }
            
         
    } 
  
}
