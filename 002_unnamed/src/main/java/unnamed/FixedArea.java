package unnamed;

import java.awt.Rectangle;

/**
 * Area with a fixed rectangle; size never depends on the viewport.
 */
public class FixedArea extends Area {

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
	public int getPreferredWidth() {
		return bounds.width;
	}

	@Override
	public Rectangle getSelectionBounds(int start, int end, Viewport view) {

		// Ignores the range and viewport; always returns the fixed size at the negated origin.
		return new Rectangle(-bounds.x, -bounds.y, bounds.width, bounds.height);
	}

	@Override
	public Rectangle getTextBounds(int offset, int len, Viewport view) {

		return new Rectangle(-bounds.x, -bounds.y, bounds.width, bounds.height);
	}

	@Override
	protected int computeWidth(Viewport host) {

		return bounds.width;
	}

	@Override
	public Area copy() {

		// Always throws; callers should check isCopyable, which returns false.
		throw new IllegalArgumentException("cannot be copied");
	}

	@Override
	public boolean isCopyable() {

		return false;
	}

	@Override
	protected int computeHeight(Viewport host) {

		return bounds.height;
	}

	@Override
	protected boolean hasFixedSize() {

		return true;
	}

}
