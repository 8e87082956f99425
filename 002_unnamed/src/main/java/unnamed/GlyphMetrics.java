/*
 * Holds a width and a height fixed at construction, plus a count that can be changed later; the
 * no-argument constructor leaves all three at zero.
 */
package unnamed;

public class GlyphMetrics {

	private float width, height;
	private int count;

	public GlyphMetrics(float width, int count, float height) {
		super();
		this.width = width;
		this.count = count;
		this.height = height;
	}

	public GlyphMetrics() {
		super();
	}

	public float getWidth() {
		return width;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public float getHeight() {
		return height;
	}

}
