/*
 * View of a contiguous range of a parent ImmutableList. Indexes are shifted by offset into the
 * parent, and a range of this view is requested from the parent directly instead of wrapping this
 * view. Example: with offset 2 and size 3, get(1) reads parent index 3, and subList(1, 3) asks the
 * parent for 3 to 5.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

final class SubList extends ImmutableList {
	private transient int offset;
	private transient int size;

	private ImmutableList list;

  SubList(ImmutableList parent, int offset, int size)
	{
		this.list = parent;
		this.offset = offset;
		this.size = size;
	}

	@Override
	public final int size() {
		return this.size;
	}

	@Override
	public final Object get(int index) {
		Preconditions.checkElementIndex(index, this.size);
		return this.list.get(index + this.offset);
	}

	@Override
	public final ImmutableList subListRange(int fromIndex, int toIndex) {
		Preconditions.checkPositionIndexes(fromIndex, toIndex, this.size);
		return this.list.subListRange(fromIndex + this.offset, toIndex
				+ this.offset);
	}

	@Override
	public final List subList(int fromIndex, int toIndex) {
		return subListRange(fromIndex, toIndex);
	}

	@Override
	public final ListIterator listIterator(int index) {
		return super.listIteratorAt(index);
	}

	@Override
	public final ListIterator listIterator() {
		return super.listIteratorAt(0);
	}

	@Override
	public final Iterator iterator() {
		return super.elementIterator();
	}
}
