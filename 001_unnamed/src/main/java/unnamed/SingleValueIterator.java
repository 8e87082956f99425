/*
 * Iterator over exactly one value: hasNext is true until next has returned that value once, after
 * which next throws NoSuchElementException.
 */
package unnamed;

import java.util.NoSuchElementException;

final class SingleValueIterator extends AbstractIterator {

	SingleValueIterator(Object value) {

		this.value = value;

	}

	@Override
	public final boolean hasNext() {

		return (!consumed);

	}

	@Override
	public final Object next() {

		if (consumed) {

			throw new NoSuchElementException();

		}
		consumed = true;
		return value;

	}

	private boolean consumed;
	private Object value;

}
