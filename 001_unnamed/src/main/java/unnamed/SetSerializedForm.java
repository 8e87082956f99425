package unnamed;

import java.io.Serializable;

/** The serialized form of an {@link ImmutableSet}: its elements. */
final class SetSerializedForm implements Serializable {
	private static final long serialVersionUID = 0L;
	private final Object[] elements;

	SetSerializedForm(Object[] elements) {
		this.elements = elements;
	}

	Object readResolve() {
		return ImmutableSet.of(elements);
	}
}
