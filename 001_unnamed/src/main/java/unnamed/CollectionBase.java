package unnamed;

/**
 * Base class of the collection builders.
 */
public abstract class CollectionBase<E> {
	CollectionBase() {
	}

}
