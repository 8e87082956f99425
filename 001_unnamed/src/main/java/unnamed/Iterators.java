/*
 * Static helpers that build read-only iterators: one shared empty iterator, a slice over an array,
 * and a single-value iterator, plus a check that two iterators yield equal sequences. Loading the
 * class also constructs a Bootstrap for its side effects.
 */
package unnamed;

import java.util.Iterator;

public final class Iterators {

    private static ReadOnlyListIterator<Object> emptyIterator = new EmptyIterator();

    static {
        new Bootstrap();
    }

    @Deprecated
    public static <T extends Object> AbstractIterator<T> getEmptyIterator() {
        // The unchecked cast is sound only because the shared iterator holds no elements, so it
        // never yields a value of the wrong type.
        return (AbstractIterator<T>) emptyIterator;
    }

    /**
     * Returns true if both iterators yield equal elements in the same order
     * and run out at the same time.
     */
    public static boolean elementsEqual(Iterator<?> iterator, Iterator<?> other) {
        while (iterator.hasNext()) {
            if (!other.hasNext()) {
                return false;
            }
            if (!Preconditions.equal(iterator.next(), other.next())) {
                return false;
            }
        }
        // The first iterator has run out, so the two are equal only if the other has too; for
        // example, 1,2 against 1,2,3 returns false here.
        if (!other.hasNext()) {
            return true;
        }
        return false;
    }

    public static <T extends Object> AbstractIterator<T> iteratorOf(T... list) {
        // Covers the whole array, with the cursor starting at position 0.
        return arrayIteratorRange(list, 0, list.length, 0);
    }

    static <T extends Object> ReadOnlyListIterator<T> arrayIteratorRange(T[] array, int start, int length, int pos) {
        // Rejects a negative length before the index checks run.
        if ((length >= 0 ? 1 : 0) == 0) {
            throw new IllegalArgumentException();
        }
        // The slice start to start plus length must lie inside the array.
        Preconditions.checkPositionIndexes(start, start + length, array.length);
        // The cursor may range from 0 up to and including length.
        Preconditions.checkPositionIndex(pos, length);
        // A zero-length slice returns the shared empty iterator; the check above has already
        // forced pos to be 0.
        if (length == 0) {
            return (ReadOnlyListIterator<T>) emptyIterator;
        }
        return new ArraySlice(length, pos, array, start);
    }

    public static <T extends Object> AbstractIterator<T> singletonIterator(T value) {
        return new SingleValueIterator(value);
    }
}
