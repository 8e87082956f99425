package unnamed;

import java.awt.Dimension;
import java.awt.Point;

/**
 * Spans the full content width, with three top anchors from left to right.
 */
class InlineLayout extends LayoutStrategy {

	public InlineLayout() {
		super(new LayoutAnchor[] { LayoutAnchor.TOP_LEFT, LayoutAnchor.TOP_CENTER, LayoutAnchor.TOP_RIGHT });
	}

	public java.awt.Dimension getSize(Viewport view, PageLayout pl, ElementSize style) {

		return new Dimension(pl.getContentWidth(view), (int) style.getTop());
	}

	public java.awt.Point getPosition(PageContext pctx, PageLayout pl, int cursor_x, short wrapMode) {

		// Only the left margin shifts x; the page width is not added.
		int x = cursor_x + (int) pl.getMargins(pctx).getLeft();
		int y;

		if (wrapMode == 1) {

			y = pl.getPageTop();

		} else if (wrapMode == 2) {

			// Mode 2 puts the element at zero; mode 1 uses the page top.
			y = 0;

		} else {

			throw new IllegalArgumentException("Illegal mode");
		}

		return new Point(x, y);
	}

}
