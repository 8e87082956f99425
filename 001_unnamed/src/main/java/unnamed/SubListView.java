/*
 * Indexed view over an ImmutableList: offset and length go to AbstractIndexedView, and get reads
 * list.get(index).
 */
package unnamed;

final class SubListView extends AbstractIndexedView {
	private ImmutableList list;

	SubListView(ImmutableList list, int offset, int length) {
		super(offset, length);
		this.list = list;
	}

	@Override
	protected final Object get(int index) {
		return this.list.get(index);
	}
}
