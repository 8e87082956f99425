/*
 * Covers the three top margin boxes, left, center and right, as one strip that is as wide as the
 * page's content area and as tall as the top margin.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Point;

import org.xhtmlrenderer.css.constants.MarginBoxName;
import org.xhtmlrenderer.css.style.CssContext;
import org.xhtmlrenderer.css.style.derived.RectPropertySet;
import org.xhtmlrenderer.render.PageBox;

class InlineLayout extends LayoutStrategy {

	public InlineLayout() {
		super(new MarginBoxName[] { MarginBoxName.TOP_LEFT, MarginBoxName.TOP_CENTER, MarginBoxName.TOP_RIGHT });
	}

	public java.awt.Dimension getSize(CssContext view, PageBox pl, RectPropertySet style) {

		return new Dimension(pl.getContentWidth(view), (int) style.top());
	}

	public java.awt.Point getPosition(PageContext pctx, PageBox pl, int cursor_x, short wrapMode) {

		// x starts after the left margin, so cursor 0 and left margin 40 give 40; y follows the
		// same two modes as the corner layouts.
		int x = cursor_x + (int) pl.getMargin(pctx).left();
		int y;

		if (wrapMode == 1) {

			y = pl.getTop();

		} else if (wrapMode == 2) {

			y = 0;

		} else {

			throw new IllegalArgumentException("Illegal mode");
		}

		return new Point(x, y);
	}

}
