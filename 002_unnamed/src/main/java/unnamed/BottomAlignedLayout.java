package unnamed;

import java.awt.Dimension;
import java.awt.Point;

/**
 * Uses the top-right corner anchor, so its size takes the right and top values.
 */
class BottomAlignedLayout extends LayoutStrategy {

	public BottomAlignedLayout() {

		super(LayoutAnchor.TOP_RIGHT_CORNER);
	}

	public java.awt.Dimension getSize(Viewport view, PageLayout pl, ElementSize size) {

		return new Dimension((int) size.getRight(), (int) size.getTop());
	}

	public java.awt.Point getPosition(PageContext pctx, PageLayout pl, int cursor_x, short wrapMode) {

		// Example: cursor 0, page width 500, right margin 20 gives x 480.
		int x = cursor_x + pl.getPageWidth(pctx) - (int) pl.getMargins(pctx).getRight();
		int y;

		if (wrapMode == 1) {

			y = pl.getPageTop();

		} else if (wrapMode == 2) {

			y = 0;

		} else {

			throw new IllegalArgumentException("Illegal mode");
		}

		return new Point(x, y);
	}

}
