/*
 * Consumer that removes each accepted item, cast to Tab, from the ObservableList it was built
 * with; an item not in the list leaves the list unchanged.
 */
package client;

import java.util.function.Consumer;

import javafx.collections.ObservableList;
import javafx.scene.control.Tab;

class TabRemover implements Consumer
{
    final ObservableList tabs;
    final BrowserWindow mainController;

    TabRemover(BrowserWindow mainController,ObservableList tabs)
    {
        this.mainController=mainController;
        this.tabs=tabs;
    }
    
    @Override
    public void accept(Object item)
    {
           Tab tab=(Tab)item;
                
           tabs.remove(tab);      
    }
    
}
