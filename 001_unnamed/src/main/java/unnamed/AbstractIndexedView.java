package unnamed;

import java.util.NoSuchElementException;

/** A read-only list iterator over the indexes 0..size-1, reading each element with {@link #get}. */
abstract class AbstractIndexedView<E> extends ReadOnlyListIterator<E> {
	private final int size;
	private int position;

	protected abstract E get(int index);

	protected AbstractIndexedView(int size, int position) {
		Preconditions.checkPositionIndex(position, size);
		this.size = size;
		this.position = position;
	}

	@Override
	public final boolean hasNext() {
		return position < size;
	}

	@Override
	public final E next() {
		if (!hasNext()) throw new NoSuchElementException();
		return get(position++);
	}

	@Override
	public final int nextIndex() {
		return position;
	}

	@Override
	public final boolean hasPrevious() {
		return position > 0;
	}

	@Override
	public final E previous() {
		if (!hasPrevious()) throw new NoSuchElementException();
		return get(--position);
	}

	@Override
	public final int previousIndex() {
		return position - 1;
	}
}
