package unnamed;

/** Created once when {@link Iterators} is loaded; it holds no state. */
final class Bootstrap {
}
