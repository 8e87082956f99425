package unnamed;

/** An immutable set of one element. */
final class SingletonImmutableSet<E> extends ImmutableSet<E> {
	private final E element;
	private final int hashCode;

	SingletonImmutableSet(E element) {
		this(element, element.hashCode());
	}

	SingletonImmutableSet(E element, int hashCode) {
		this.element = Preconditions.checkNotNull(element);
		this.hashCode = hashCode;
	}

	@Override
	public int size() {
		return 1;
	}

	@Override
	public boolean contains(Object object) {
		return element.equals(object);
	}

	@Override
	public AbstractIterator<E> elementIterator() {
		return Iterators.singletonIterator(element);
	}

	@Override
	public int hashCode() {
		return hashCode;
	}
}
