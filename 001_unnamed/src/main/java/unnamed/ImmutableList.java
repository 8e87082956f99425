/*
 * Read-only List whose instances here are the shared empty list, SingletonImmutableList,
 * RegularImmutableList and SubList views. Search, equality, hashing and copying are built on
 * size() and get(int), and iteration goes through a SubListView started at a given index. Each
 * index-based mutator declared here throws UnsupportedOperationException. Serialization replaces
 * the list with a SerializedForm of its element array, and direct deserialization is refused.
 */
package unnamed;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

@SuppressWarnings("serial")
public abstract class ImmutableList<E> extends ImmutableCollection<E> implements List<E>, RandomAccess {
	/**
	 * Returns the empty immutable list.
	 */
	@SuppressWarnings("unchecked")
	public static <E> ImmutableList<E> of() {
		return (ImmutableList<E>) EMPTY;
	}

	/**
	 * Returns an immutable list holding the given elements.
	 */
	@SuppressWarnings("unchecked")
	public static <E> ImmutableList<E> copyOf(E[] elements) {
		// The size picks the form. Length 0 returns the shared EMPTY, length 1 returns a
		// singleton, and longer arrays become array-backed lists.
		switch (elements.length) {
			case 0:
				return (ImmutableList<E>) EMPTY;
			case 1:
				return new SingletonImmutableList<E>(elements[0]);
			default:
				// The array is cloned, so later writes to the caller's array do not change the
				// list.
				return new RegularImmutableList<E>(ArrayUtils.requireNonNulls(elements.clone()));
		}
	}

	ImmutableList() {
	}

	@Override
	public AbstractIterator<E> elementIterator() {
		return listIteratorAt(0);
	}

	public ReadOnlyListIterator<E> listIteratorAt(int index) {
		// The view is given this list, its current size and the starting position.
		return new SubListView(this, size(), index);
	}

	@Override
	public int indexOf(Object object) {
		// A null argument returns -1 without scanning.
		if (object != null) {
			ListIterator<E> listIterator = listIterator();
			while (listIterator.hasNext()) {
				// After next(), previousIndex() is the position of the element just returned. For
				// [a, b, c], searching for b returns 1.
				if (Preconditions.equal(object, listIterator.next())) return listIterator.previousIndex();
			}
		}
		return -1;
	}

	@Override
	public int lastIndexOf(Object object) {
		if (object != null) {
			ListIterator<E> listIterator = listIterator(size());
			while (listIterator.hasPrevious()) {
				// The scan runs backwards from the end, and after previous(), nextIndex() is the
				// position just returned, so the last match wins. For [a, b, a], searching for a
				// returns 2.
				if (Preconditions.equal(object, listIterator.previous())) return listIterator.nextIndex();
			}
		}
		return -1;
	}

	@Override
	public boolean contains(Object object) {
		return indexOf(object) >= 0;
	}

	public ImmutableList<E> subListRange(int fromIndex, int toIndex) {
		Preconditions.checkPositionIndexes(fromIndex, toIndex, size());
		// An empty range gives the shared empty list and a one-element range gives a singleton.
		// For example, (2, 3) yields a singleton of get(2).
		switch (toIndex - fromIndex) {
			case 0:
				return of();
			case 1:
				return new SingletonImmutableList<E>(get(fromIndex));
			default:
				return createSubList(fromIndex, toIndex);
		}
	}

	ImmutableList<E> createSubList(int fromIndex, int toIndex) {
		// SubList takes a start and a length, so the range (2, 5) becomes offset 2 with length 3.
		return new SubList(this, fromIndex, toIndex - fromIndex);
	}

	/**
	 * Guaranteed to throw an exception and leave the list unmodified.
	 */
	@Override
	@Deprecated
	public final boolean addAll(int index, Collection<? extends E> newElements) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Guaranteed to throw an exception and leave the list unmodified.
	 */
	@Override
	@Deprecated
	public final E set(int index, E element) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Guaranteed to throw an exception and leave the list unmodified.
	 */
	@Override
	@Deprecated
	public final void add(int index, E element) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Guaranteed to throw an exception and leave the list unmodified.
	 */
	@Override
	@Deprecated
	public final E remove(int index) {
		throw new UnsupportedOperationException();
	}

	/**
	 * A single instance holding no elements is shared by of() and copyOf, and that is why it can
	 * be cast to any element type.
	 */
	private static final ImmutableList<Object> EMPTY = new RegularImmutableList<Object>(ArrayUtils.EMPTY_ARRAY);

	// copies to the start of dst; the offset is not applied
	@Override
	int copyInto(Object[] dst, int offset) {
		int size = size();
		for (int i = 0; i < size; i++) {
			dst[i] = get(i);
		}
		return size;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == Preconditions.checkNotNull(this)) {
			return true;
		} else if (!(obj instanceof List)) {
			return false;
		}
		List<?> that = (List<?>) obj;
		// Equal to any List of the same size with equal elements in the same order, an ArrayList
		// included.
		return this.size() == that.size() && Iterators.elementsEqual(this.iterator(), that.iterator());
	}

	@Override
	public int hashCode() {
		int hashCode = 1;
		int size = size();
		for (int i = 0; i < size; i++) {
			// This is the polynomial from the List contract, so for [a, b] the result is
			// 31*(31*1+a.hashCode())+b.hashCode().
			hashCode = 31 * hashCode + get(i).hashCode();

			hashCode = ~~hashCode;
		}
		return hashCode;
	}

	private void readObject(ObjectInputStream o) throws InvalidObjectException {
		// Instances can only be rebuilt through the SerializedForm that writeReplace produces.
		throw new InvalidObjectException("Use SerializedForm");
	}

	@Override
	Object writeReplace() {
		// The SerializedForm is built from a toArray copy of the elements.
		return new SerializedForm(toArray());
	}
	
	@Override
	public Iterator iterator() { return elementIterator(); }
	@Override
	public List subList(int fromIndex, int toIndex) {
		// The List view methods delegate to the typed range and iterator methods above.
		return subListRange(fromIndex, toIndex);
	}

	@Override
	public ListIterator listIterator(int index) {
		return listIteratorAt(index);
	}
	@Override
	public ListIterator listIterator() { return listIteratorAt(0); }
}
