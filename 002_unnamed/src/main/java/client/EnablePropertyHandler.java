/*
 * Action handler that sets the given BooleanProperty to true each time it fires, the counterpart
 * of DisablePropertyHandler; once the property is true, further firings change nothing.
 */
package client;

import javafx.beans.property.BooleanProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

class EnablePropertyHandler implements EventHandler<ActionEvent>
{
   final BooleanProperty property;
   final BrowserWindow mainController;
    
    EnablePropertyHandler(BrowserWindow mainController, BooleanProperty property)
    {
        this.mainController=mainController;
        this.property=property;
    }
    
    @Override
    public void handle(ActionEvent e)
    {
        
         property.set(true);
        
    }
}
