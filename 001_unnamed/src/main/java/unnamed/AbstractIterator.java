package unnamed;

import java.util.Iterator;

/** An iterator that does not support {@link #remove}. */
public abstract class AbstractIterator<E> implements Iterator<E> {
	protected AbstractIterator() {
	}

	@Deprecated
	@Override
	public final void remove() {
		throw new UnsupportedOperationException();
	}
}
