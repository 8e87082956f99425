package unnamed;

import java.util.Set;

/** Set equality as {@link Set#equals} defines it. */
final class Sets {
	private Sets() {
	}

	static boolean equalsImpl(Set<?> s, Object object) {
		if (s == object) return true;
		if (!(object instanceof Set)) return false;
		Set<?> o = (Set<?>) object;
		return s.size() == o.size() && s.containsAll(o);
	}
}
