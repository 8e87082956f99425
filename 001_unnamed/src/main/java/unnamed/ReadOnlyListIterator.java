/*
 * Base for list iterators that reject changes: add and set are final and always throw
 * UnsupportedOperationException, and traversal is left to subclasses.
 */
package unnamed;

import java.util.ListIterator;

public abstract class ReadOnlyListIterator<E> extends AbstractIterator<E> implements ListIterator<E> {

    protected ReadOnlyListIterator() {
        super();
    }

    @Deprecated
    @Override
    public final void add(final E e) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public final void set(final E e) {
        throw new UnsupportedOperationException();
    }
}
