/*
 * Exposes a window of a backing object array as an indexed view, mapping each index i to
 * items[offset + i].
 */
package unnamed;

final class ArraySlice extends AbstractIndexedView {
	private Object[] items;
	private int offset;

	ArraySlice(int start, int length, Object[] items, int offset) {
		super(start, length);
		this.items = items;
		this.offset = offset;
	}

	@Override
	protected final Object get(int index) {
		return items[offset + index];
	}
}
