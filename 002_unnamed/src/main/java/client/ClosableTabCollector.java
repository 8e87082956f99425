/*
 * Consumer that picks out closable tabs: each accepted item is cast to Tab and, when the tab is
 * closable, appended to the list given at construction.
 */
package client;

import java.util.ArrayList;
import java.util.function.Consumer;

import javafx.scene.control.Tab;

class ClosableTabCollector implements Consumer
{
    final ArrayList tabs;
    final BrowserWindow mainController;

    ClosableTabCollector(BrowserWindow mainController,ArrayList tabs)
    {
        this.mainController=mainController;
        this.tabs=tabs;
    }
    
    @Override
    public void accept(Object item)
    {
           Tab tab=(Tab) item;
                
           if(tab.isClosable())
           {
              tabs.add(tab);
           }
    }
    
}
