package unnamed;

/** Builder that collects elements in an array which grows as elements are added. */
abstract class ArrayBuilder<E> extends CollectionBase<E> {
	/**
	 * Creates a builder whose backing array has the given capacity, which must
	 * not be negative.
	 *
	 * @param initialCapacity the size of the backing array
	 */
	ArrayBuilder(int initialCapacity) {
		if (initialCapacity < 0) throw new IllegalArgumentException("initialCapacity cannot be negative but was: " + initialCapacity);
		elements = new Object[initialCapacity];
		count = 0;
	}

	/**
	 * Adds a non-null element, growing the backing array when needed.
	 *
	 * @return this builder
	 */
	public ArrayBuilder<E> add(E element) {
		Preconditions.checkNotNull(element);
		{
			int newCount = count + 1;
			if (elements.length < newCount) {
				int oldCapacity = elements.length;
				if (newCount < 0) {
					throw new AssertionError("cannot store more than MAX_VALUE elements");
				}
				// grow by about half, or to the next power of two if that is not enough
				int newCapacity = oldCapacity + (oldCapacity >> 1) + 1;
				if (newCapacity < newCount) {
					newCapacity = Integer.highestOneBit(newCount - 1) << 1;
				}
				if (newCapacity < 0) {
					newCapacity = Integer.MAX_VALUE;
				}
				elements = ArrayUtils.copyOf(elements, newCapacity);
			}
		}
		elements[count++] = element;
		return this;
	}

	Object[] elements;
	int count;
}
