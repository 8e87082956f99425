/*
 * A block box whose geometry comes from one fixed Rectangle rather than from layout. Width,
 * content width, padding width and CSS height all read that rectangle, and both edge rectangles
 * are it shifted by minus its own origin. It reports itself as the initial containing block, is
 * never auto height, and refuses to be copied.
 */
package unnamed;

import java.awt.Rectangle;

import org.xhtmlrenderer.css.style.CssContext;
import org.xhtmlrenderer.render.BlockBox;

public class FixedArea extends BlockBox {

	private final Rectangle bounds;

	public FixedArea(Rectangle style) {
		super();

		this.bounds = style;
	}

	@Override
	public int getWidth() {

		return bounds.width;
	}

	@Override
	public int getHeight() {
		return bounds.height;
	}

	@Override
	public int getContentWidth() {
		return bounds.width;
	}

	@Override
	public Rectangle getContentAreaEdge(int start, int end, CssContext view) {

		// The arguments are ignored; bounds at (20, 30) give a rectangle starting at (-20, -30)
		// with the same size.
		return new Rectangle(-bounds.x, -bounds.y, bounds.width, bounds.height);
	}

	@Override
	public Rectangle getPaddingEdge(int offset, int len, CssContext view) {

		return new Rectangle(-bounds.x, -bounds.y, bounds.width, bounds.height);
	}

	@Override
	protected int getPaddingWidth(CssContext host) {

		return bounds.width;
	}

	@Override
	public BlockBox copyOf() {

		// Always throws; callers should check isAutoHeight, which returns false.
		throw new IllegalArgumentException("cannot be copied");
	}

	@Override
	public boolean isAutoHeight() {

		return false;
	}

	@Override
	protected int getCSSHeight(CssContext host) {

		return bounds.height;
	}

	@Override
	protected boolean isInitialContainingBlock() {

		return true;
	}

}
