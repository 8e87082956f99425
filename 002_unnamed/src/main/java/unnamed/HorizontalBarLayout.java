package unnamed;

import java.awt.Dimension;
import java.awt.Point;

/**
 * Anchored at the top-left corner; no margins are applied to the position.
 */
class HorizontalBarLayout extends LayoutStrategy {

	public HorizontalBarLayout() {

		super(LayoutAnchor.TOP_LEFT_CORNER);
	}

	public java.awt.Dimension getSize(Viewport view, PageLayout pl, ElementSize size) {

		return new Dimension((int) size.getLeft(), (int) size.getTop());
	}

	public java.awt.Point getPosition(PageContext pctx, PageLayout pl, int cursor_x, short type) {

		int x = cursor_x;
		int y;

		if (type == 1) {

			y = pl.getPageTop();

		} else if (type == 2) {

			// Mode 2 places the element at zero; mode 1 uses the page top.
			y = 0;

		} else {

			throw new IllegalArgumentException("Illegal mode");
		}

		return new Point(x, y);
	}

}
