package unnamed;

/** An immutable set of several elements: the elements in order, and a hash table of them for lookups. */
final class RegularImmutableSet<E> extends ImmutableSet<E> {
	private final Object[] elements;
	private final int hashCode;
	private final Object[] table;
	private final int mask;

	RegularImmutableSet(Object[] elements, int hashCode, Object[] table, int mask) {
		this.elements = elements;
		this.hashCode = hashCode;
		this.table = table;
		this.mask = mask;
	}

	@Override
	public int size() {
		return elements.length;
	}

	@Override
	public boolean contains(Object target) {
		if (target == null) return false;
		for (int i = Hashing.smear(target.hashCode());; i++) {
			Object candidate = table[i & mask];
			if (candidate == null) return false;
			if (candidate.equals(target)) return true;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public AbstractIterator<E> elementIterator() {
		return (AbstractIterator<E>) Iterators.iteratorOf(elements);
	}

	@Override
	public int hashCode() {
		return hashCode;
	}
}
