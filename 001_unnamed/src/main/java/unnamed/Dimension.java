/*
 * Holds an integer width and height, with equality on both fields, a hash built from them and a
 * text form such as 3x4.
 */
package unnamed;

public final class Dimension
{
  private int width;
  private int height;

  public final int getWidth()
  {
    return width;
  }

  public final int getHeight()
  {
    return height;
  }

  @Override
  public final boolean equals(Object o)
  {
    if (o instanceof Dimension)
    {
      Dimension d = (Dimension) o;
      return width == d.width && height == d.height;
    }

    return false;
  }

  @Override
  public final int hashCode()
  {
    // Example: width 2 and height 5 hash to 2 * 32713 + 5 = 65431.
    return width * 32713 + height;
  }

  @Override
  public final String toString()
  {
    return width + "x" + height;
  }
}
