package unnamed;

import java.util.ArrayList;

      public class AddItemList<E> extends ArrayList<E> {
	public AddItemList() {
	    super();
	}

	/** Adds the first item; the second one is ignored. */
	public boolean addItem(E item, E item2) {
	    return add(item);
	}

      }
