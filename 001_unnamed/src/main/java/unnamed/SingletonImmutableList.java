package unnamed;

/** An immutable list of one element. */
final class SingletonImmutableList<E> extends ImmutableList<E> {
	private final E element;

	SingletonImmutableList(E element) {
		this.element = Preconditions.checkNotNull(element);
	}

	@Override
	public int size() {
		return 1;
	}

	@Override
	public E get(int index) {
		Preconditions.checkElementIndex(index, 1);
		return element;
	}
}
