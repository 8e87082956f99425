/*
 * The left-side counterpart of the right-side stack: the three left margin boxes share one column
 * sized by the left margin and the page content height, placed at the caller's x cursor.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Point;

import org.xhtmlrenderer.css.constants.MarginBoxName;
import org.xhtmlrenderer.css.style.CssContext;
import org.xhtmlrenderer.css.style.derived.RectPropertySet;
import org.xhtmlrenderer.render.PageBox;

class VerticalStackLayout extends LayoutStrategy {

	public VerticalStackLayout() {

		super(new MarginBoxName[] { MarginBoxName.LEFT_TOP, MarginBoxName.LEFT_MIDDLE, MarginBoxName.LEFT_BOTTOM });
	}

	@Override
	public Dimension getSize(CssContext view, PageBox pl, RectPropertySet size) {

		return new Dimension((int) size.left(), pl.getContentHeight(view));
	}

	@Override
	public java.awt.Point getPosition(PageContext pctx, PageBox pl, int cursor_x, short wrapMode) {

		int x;
		int y;

		x = cursor_x;

		if (wrapMode == 1) {

			// Mode 1 adds the page top to the top margin; mode 2 uses the top margin alone, so
			// margin 40 gives y 40.
			y = pl.getTop() + (int) pl.getMargin(pctx).top();

		} else if (wrapMode == 2) {

			y = (int) pl.getMargin(pctx).top();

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
