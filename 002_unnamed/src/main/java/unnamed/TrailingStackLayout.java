package unnamed;

import java.awt.Dimension;
import java.awt.Point;

/**
 * Like the vertical stack but on the right side, with three right-hand anchors.
 */
class TrailingStackLayout extends LayoutStrategy {

	public TrailingStackLayout() {

		super(new LayoutAnchor[] { LayoutAnchor.RIGHT_TOP, LayoutAnchor.RIGHT_MIDDLE, LayoutAnchor.RIGHT_BOTTOM });
	}

	@Override
	public Dimension getSize(Viewport view, PageLayout pl, ElementSize size) {

		return new Dimension((int) size.getLeft(), pl.getContentHeight(view));
	}

	@Override
	public java.awt.Point getPosition(PageContext pctx, PageLayout pl, int cursor_x, short type) {

		int y;
		// Example: cursor 5, page width 600, right margin 30 gives x 575.
		int x = cursor_x + pl.getPageWidth(pctx) - (int) pl.getMargins(pctx).getRight();

		if (type == 1) {

			y = pl.getPageTop() + (int) pl.getMargins(pctx).getTop();

		} else if (type == 2) {

			// In mode 2 only the top margin is added; in mode 1 the page top is added too.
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
