package unnamed;

/** An immutable list backed by an array that nobody else changes. */
final class RegularImmutableList<E> extends ImmutableList<E> {
	private final Object[] array;

	RegularImmutableList(Object[] array) {
		this.array = array;
	}

	@Override
	public int size() {
		return array.length;
	}

	@SuppressWarnings("unchecked")
	@Override
	public E get(int index) {
		Preconditions.checkElementIndex(index, array.length);
		return (E) array[index];
	}
}
