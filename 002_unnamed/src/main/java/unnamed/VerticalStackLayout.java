package unnamed;

import java.awt.Dimension;
import java.awt.Point;

/**
 * Stacks along the left edge, with three anchors from top to bottom.
 */
class VerticalStackLayout extends LayoutStrategy {

	public VerticalStackLayout() {

		super(new LayoutAnchor[] { LayoutAnchor.LEFT_TOP, LayoutAnchor.LEFT_MIDDLE, LayoutAnchor.LEFT_BOTTOM });
	}

	@Override
	public Dimension getSize(Viewport view, PageLayout pl, ElementSize size) {

		// Height is the full content height of the view, not a value from the element size.
		return new Dimension((int) size.getLeft(), pl.getContentHeight(view));
	}

	@Override
	public java.awt.Point getPosition(PageContext pctx, PageLayout pl, int cursor_x, short wrapMode) {

		int x;
		int y;

		x = cursor_x;

		if (wrapMode == 1) {

			y = pl.getPageTop() + (int) pl.getMargins(pctx).getTop();

		} else if (wrapMode == 2) {

			// Mode 2 counts from zero, so only the top margin is added; mode 1 also adds the page
			// top.
			y = (int) pl.getMargins(pctx).getTop();

		} else {

			throw new IllegalArgumentException("Illegal mode");
		}

		return new Point(x, y);
	}

	@Override
	public int getModeCount() {
		return 1;
	}

}
