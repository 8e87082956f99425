/*
 * Covers the three right-side margin boxes, top, middle and bottom, as one column that is as wide
 * as the right margin and as tall as the page content area. Its mode count is one, though
 * getPosition still accepts both modes.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Point;

import org.xhtmlrenderer.css.constants.MarginBoxName;
import org.xhtmlrenderer.css.style.CssContext;
import org.xhtmlrenderer.css.style.derived.RectPropertySet;
import org.xhtmlrenderer.render.PageBox;

class TrailingStackLayout extends LayoutStrategy {

	public TrailingStackLayout() {

		super(new MarginBoxName[] { MarginBoxName.RIGHT_TOP, MarginBoxName.RIGHT_MIDDLE, MarginBoxName.RIGHT_BOTTOM });
	}

	@Override
	public Dimension getSize(CssContext view, PageBox pl, RectPropertySet size) {

		return new Dimension((int) size.right(), pl.getContentHeight(view));
	}

	@Override
	public java.awt.Point getPosition(PageContext pctx, PageBox pl, int cursor_x, short type) {

		int y;
		int x = cursor_x + pl.getWidth(pctx) - (int) pl.getMargin(pctx).right();

		if (type == 1) {

			// y starts below the top margin and is shifted by the page top in mode 1, so top 500
			// and margin 40 give 540.
			y = pl.getTop() + (int) pl.getMargin(pctx).top();

		} else if (type == 2) {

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
