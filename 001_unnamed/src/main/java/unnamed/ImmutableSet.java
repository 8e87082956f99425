/*
 * Immutable hash set whose construct step drops duplicates through an open-addressed table. It
 * then returns the empty instance, a singleton, or a RegularImmutableSet that holds the unique
 * elements, the table, its mask and the summed hash. of clones the caller's array first, because
 * construct rewrites the array it is given. hashCode sums the element hashes, as the Set contract
 * requires.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public abstract class ImmutableSet<E> extends ImmutableCollection<E> implements
		Set<E> {
	private static <E> ImmutableSet<E> singleton(E element) {
		return new SingletonImmutableSet<E>(element);
	}

	/**
	 * Requires the first size entries to be non-null, which is checked per index. Unique elements
	 * move to the front in first-seen order, and the rest of the array up to size is nulled.
	 */
	static <E> ImmutableSet<E> construct(int size, Object... elements) {
		while (true) {
			switch (size) {
			case 0:
				return (ImmutableSet) EmptyImmutableSet.INSTANCE;
			case 1: {
				return singleton((E) elements[0]);
			}
			}
			int tableSize = chooseTableSize(size);
			Object[] table = new Object[tableSize];
			int mask = tableSize - 1;
			int uniques = 0;
			int hashCodeSum = 0;
			int index = 0;
			// open addressing with linear probing; duplicates are dropped and
			// the unique elements are compacted to the front of the array
			while (index < size) {
				Object element = ArrayUtils.requireNonNullAt(elements[index], index);
				int hash = element.hashCode();
				int probe = Hashing.smear(hash);
				while (true) {
					// tableSize is a power of two, so masking keeps every probe inside the table
					// and wraps past the end.
					int slot = probe & mask;
					Object existing = table[slot];
					if (existing == null) {
						elements[uniques++] = element;
						table[slot] = element;
						hashCodeSum += hash;
					} else if (!existing.equals(element)) {
						probe++;
						continue;
					}
					index++;
					break;
				}
			}
			Arrays.fill(elements, uniques, size, null);
			if (uniques == 1) {
				return new SingletonImmutableSet(elements[0], hashCodeSum);
			}
			// Example: {a, b, a} starts with size 3 and an 8-slot table. Only 2 elements survive,
			// and chooseTableSize(2) is 4, so the loop rebuilds the table with size 2.
			if (tableSize != chooseTableSize(uniques)) {
				// the table was sized for more elements than survived; rebuild it
				size = uniques;
				continue;
			}
			// The builder's array can be longer than uniques, so it is trimmed to a copy unless it
			// already fits exactly.
			Object[] uniqueElements = uniques < elements.length ? ArrayUtils
					.copyOf(elements, uniques) : elements;
			return new RegularImmutableSet(uniqueElements, hashCodeSum,
					table, mask);
		}
	}
	

	// smallest power of two that keeps the load factor below 0.7
	private static int chooseTableSize(int size) {
		// Example: size 3 starts at 4, and because 4 × 0.7 = 2.8 < 3 the loop doubles to 8. From
		// 751619276 on, the 2^30-slot table is returned, and sizes of 2^30 or more are rejected.
		if (size < 751619276) {
			int i;
			for (i = Integer.highestOneBit(size - 1) << 1; i * 0.7D < size; i <<= 1)
				;
			return i;
		}
		Preconditions.checkArgument(size < 1073741824, "collection too large");
		return 1073741824;
	}

	public static <E> ImmutableSet<E> of(final E[] elements) {
		switch (elements.length) {
		case 0:
			return (ImmutableSet) EmptyImmutableSet.INSTANCE;
		case 1:
			return singleton(elements[0]);
		}
		Object[] copy = elements.clone();
		return construct(copy.length, copy);
	}

	ImmutableSet() {
	}

	boolean isPartial() {
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		// The hash shortcut needs both sets to report isPartial, which returns false here; in
		// every other case Sets.equalsImpl decides.
		if ((o instanceof ImmutableSet)
				&& (isPartial())
				&& ((ImmutableSet) o).isPartial()
				&& (hashCode() != o.hashCode())) {
			return false;
		}
		return Sets.equalsImpl(this, o);
	}

	@Override
	public int hashCode() {
		// Null elements add 0, ~~i leaves i unchanged, and the int sum wraps on overflow.
		int i = 0;
		Iterator iterator = iterator();
		while (true) {
			if (iterator.hasNext())
;
			else
				return i;
			Object element = iterator.next();
			i=~~i;
			if (element != null)
				i += element.hashCode();
			else
				i += 0;
		}
	}

	@Override
	public abstract AbstractIterator<E> elementIterator();

	@Override
	Object writeReplace() {
		return new SetSerializedForm(toArray());
	}

	public static <E> ImmutableSetBuilder<E> builder() {
		return new ImmutableSetBuilder();
	}

	@Override
	public Iterator iterator() {
		return elementIterator();
	}
}
