package unnamed;

/** The iterator over no elements. */
final class EmptyIterator extends AbstractIndexedView<Object> {
	EmptyIterator() {
		super(0, 0);
	}

	@Override
	protected final Object get(int index) {
		throw new IndexOutOfBoundsException();
	}
}
