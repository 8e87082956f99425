package unnamed;

import java.awt.Dimension;
import java.awt.Point;

/**
 * Anchored only at the bottom-right corner; width and height come from the right and bottom size
 * values.
 */
class SingleAnchorLayout extends LayoutStrategy {

	public SingleAnchorLayout() {

		super(LayoutAnchor.BOTTOM_RIGHT_CORNER);
	}

	public java.awt.Dimension getSize(Viewport view, PageLayout pl, ElementSize size) {

		return new Dimension((int) size.getRight(), (int) size.getBottom());
	}

	public Point getPosition(PageContext pctx, PageLayout pl, int cursor_x, short wrapMode) {

		int y;
		// The right margin is cast to int, so fractions are dropped: cursor 10, page width 600,
		// right margin 40.7 gives x 570.
		int x = cursor_x + pl.getPageWidth(pctx) - (int) pl.getMargins(pctx).getRight();

		if (wrapMode == 1) {

			y = pl.getPageBottom() - (int) pl.getMargins(pctx).getBottom();

		} else if (wrapMode == 2) {

			y = pl.getPageHeight(pctx) - (int) pl.getMargins(pctx).getBottom();

		} else {

			throw new IllegalArgumentException("Illegal mode");
		}

		return new Point(x, y);
	}

}
