package unnamed;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * An immutable collection. All mutating operations throw
 * {@link UnsupportedOperationException}, and {@code contains(null)} is always false.
 *
 * <p>{@link #toArray()} and {@link #toArray(Object[])} return a mutable copy of
 * the collection as an array.
 */
public abstract class ImmutableCollection<E> extends AbstractCollection<E>
	implements Serializable {

  ImmutableCollection() {}

  /**
   * Returns an iterator across the elements in this collection.
   */
  public abstract AbstractIterator<E> elementIterator();

  @Override public final Object[] toArray() {
    int size = size();
    if(size == 0) {
      return ArrayUtils.EMPTY_ARRAY;
    }
    Object result[] = new Object[size];
    copyInto(result, 0);
    return result;
  }

  @Override public final <T> T[] toArray(T[] other) {
    Preconditions.checkNotNull(other);
    int size = size();

    if(other.length < size) {
      other = ArrayUtils.newArray(other, size);
    } else if(other.length > size) {
    	other[size]=null;
    }

    copyInto(other, 0);
    return other;
  }

  @Override public boolean contains(Object object) {
    return (object != null) && super.contains(object);
  }

  /**
   * Guaranteed to throw an exception and leave the collection unmodified.
   *
   * @throws UnsupportedOperationException always
   * @deprecated Unsupported operation.
   */
  @Override @Deprecated public final boolean add(E e) {
    throw new UnsupportedOperationException();
  }

  /**
   * Guaranteed to throw an exception and leave the collection unmodified.
   *
   * @throws UnsupportedOperationException always
   * @deprecated Unsupported operation.
   */
  @Override @Deprecated public final boolean remove(Object object) {
    throw new UnsupportedOperationException();
  }

  /**
   * Guaranteed to throw an exception and leave the collection unmodified.
   *
   * @throws UnsupportedOperationException always
   * @deprecated Unsupported operation.
   */
  @Override @Deprecated public final boolean addAll(Collection<? extends E> newElements) {
    throw new UnsupportedOperationException();
  }

  /**
   * Guaranteed to throw an exception and leave the collection unmodified.
   *
   * @throws UnsupportedOperationException always
   * @deprecated Unsupported operation.
   */
  @Override @Deprecated public final boolean removeAll(Collection<?> oldElements) {
    throw new UnsupportedOperationException();
  }

  /**
   * Guaranteed to throw an exception and leave the collection unmodified.
   *
   * @throws UnsupportedOperationException always
   * @deprecated Unsupported operation.
   */
  @Override @Deprecated public final boolean retainAll(Collection<?> elementsToKeep) {
    throw new UnsupportedOperationException();
  }

  /**
   * Guaranteed to throw an exception and leave the collection unmodified.
   *
   * @throws UnsupportedOperationException always
   * @deprecated unsupported operation
   */
  @Override @Deprecated public final void clear() {
    throw new UnsupportedOperationException();
  }

  /**
   * Copies the contents of this immutable collection into the specified array
   * starting at {@code offset}. It is the caller's responsibility to ensure that
   * the target array is large enough.
   *
   * @return the new offset after writing this collection's elements
   */
  int copyInto(Object[] target, int offset) {
    for(E element : this) {
      target[offset++] = element;
    }
    return offset;
  }

  Object writeReplace() {
    return new SerializedForm(toArray());
  }

  /**
   * Returns the iterator given by {@link #elementIterator()}.
   */
  @Override public Iterator iterator(){
	  return elementIterator();
  }

}
