/*
 * Serialization proxy for an element array; on deserialization, readResolve rebuilds it as an
 * ImmutableList through copyOf.
 */
package unnamed;

import java.io.Serializable;

final class SerializedForm implements Serializable {
	private Object[] elements;
	private static final long serialVersionUID = 0L;

	SerializedForm(Object[] elements) {
		super();
		this.elements = elements;
	}

	final Object readResolve() {
		return ImmutableList.copyOf(this.elements);
	}
}
