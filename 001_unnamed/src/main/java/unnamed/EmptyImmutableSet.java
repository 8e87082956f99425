/*
 * A single shared empty set. Every query answers as empty, iteration yields nothing, and
 * serialization resolves back to the one INSTANCE created in the static block.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

final class EmptyImmutableSet extends ImmutableSet<Object>
{
  static final EmptyImmutableSet INSTANCE;
  private static final long serialVersionUID = 0L;

  private EmptyImmutableSet()
  {
  }

  public final int size()
  {
    return 0;
  }

  public final boolean isEmpty()
  {
    return true;
  }

  public final boolean contains(Object object)
  {
    return false;
  }

  public final boolean containsAll(Collection<?> targets)
  {
    // True only when targets is empty, since an empty set contains no element that could match.
    return targets.isEmpty();
  }

  public final AbstractIterator<Object> elementIterator()
  {
    return Iterators.getEmptyIterator();
  }

  /**
   * Copies nothing and returns offset unchanged, so the caller's next write position stays where
   * it was.
   */
  final int copyInto(Object[] target, int offset)
  {
    return offset;
  }

  /**
   * Equal to any empty Set, which matches the hash code of 0 required for an empty set.
   */
  public final boolean equals(Object object)
  {
    if ((object instanceof Set))
    {
      return ((Set)object).isEmpty();
    }
    return false;
  }

  public final int hashCode()
  {
    return 0;
  }

  final boolean isPartial()
  {
    return true;
  }

  public final String toString()
  {
    return "[]";
  }

  /**
   * Deserialization returns the shared INSTANCE, so a second copy is never kept after reading.
   */
  final Object readResolve()
  {
    return INSTANCE;
  }

  public final Iterator iterator()
  {
    return Iterators.getEmptyIterator();
  }

  static
  {
    INSTANCE = new EmptyImmutableSet();
  }
}
