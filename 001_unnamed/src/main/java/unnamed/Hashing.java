package unnamed;

/** Hash spreading for the open-addressing tables of {@link ImmutableSet}. */
final class Hashing {
	private Hashing() {
	}

	/** Spreads the higher bits of a hash code into the lower bits that pick the table slot. */
	static int smear(int hashCode) {
		hashCode ^= (hashCode >>> 20) ^ (hashCode >>> 12);
		return hashCode ^ (hashCode >>> 7) ^ (hashCode >>> 4);
	}
}
