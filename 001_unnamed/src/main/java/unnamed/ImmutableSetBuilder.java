/*
 * Collects elements in the inherited array and passes that array to ImmutableSet.construct, which
 * compacts it in place; count is then reset to the built set's size.
 */
package unnamed;

public final class ImmutableSetBuilder<E> extends ArrayBuilder<E> {
	public ImmutableSetBuilder() {
		this(4);
	}

	private ImmutableSetBuilder(int capacity) {
		super(4);
	}

	public final ImmutableSetBuilder<E> addOne(E object) {
		super.add(object);
		return this;
	}

	public final ImmutableSet<E> build() {
		ImmutableSet<E> result = ImmutableSet.construct(count, elements);
		count = result.size();
		return result;
	}

	@Override
	public final ArrayBuilder add(Object object) {
		super.add((E) object);
		return this;
	}
}
