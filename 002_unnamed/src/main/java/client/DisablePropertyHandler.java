/*
 * Action handler that sets the given BooleanProperty to false whenever it fires;
 * EnablePropertyHandler is its counterpart that sets true. Repeated firings leave the property
 * false.
 */
package client;

import javafx.beans.property.BooleanProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

class DisablePropertyHandler implements EventHandler<ActionEvent>
{
   final BooleanProperty property;
   final BrowserWindow mainController;
    
    DisablePropertyHandler(BrowserWindow mainController, BooleanProperty property)
    {
        this.mainController=mainController;
        this.property=property;
    }
    
    @Override
    public void handle(ActionEvent e)
    {
        
         property.set(false);
        
    }
}
