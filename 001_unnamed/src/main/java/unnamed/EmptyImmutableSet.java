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

  public final boolean contains(Object paramObject)
  {
    return false;
  }

  public final boolean containsAll(Collection<?> paramCollection)
  {
    return paramCollection.isEmpty();
  }

  public final AbstractIterator<Object> elementIterator()
  {
    return Iterators.getEmptyIterator();
  }

  final int copyInto(Object[] paramArrayOfObject, int paramInt)
  {
    return paramInt;
  }

  public final boolean equals(Object paramObject)
  {
    if ((paramObject instanceof Set))
    {
      Set localSet = (Set)paramObject;
      return localSet.isEmpty();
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
