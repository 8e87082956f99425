package unnamed;

/** Argument and index checks of the collection classes. */
final class Preconditions {
	private Preconditions() {
	}

	static <T> T checkNotNull(T reference) {
		if (reference == null) throw new NullPointerException();
		return reference;
	}

	static void checkArgument(boolean expression, Object errorMessage) {
		if (!expression) throw new IllegalArgumentException(String.valueOf(errorMessage));
	}

	static int checkElementIndex(int index, int size) {
		if (index < 0 || index >= size) throw new IndexOutOfBoundsException("index " + index + ", size " + size);
		return index;
	}

	static int checkPositionIndex(int index, int size) {
		if (index < 0 || index > size) throw new IndexOutOfBoundsException("index " + index + ", size " + size);
		return index;
	}

	static void checkPositionIndexes(int start, int end, int size) {
		if (start < 0 || end < start || end > size) throw new IndexOutOfBoundsException("start " + start + ", end " + end + ", size " + size);
	}

	static boolean equal(Object a, Object b) {
		return a == b || (a != null && a.equals(b));
	}
}
