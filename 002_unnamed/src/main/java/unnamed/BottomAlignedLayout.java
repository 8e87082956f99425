/*
 * Places the top-right corner margin box: it is as wide as the right margin and as tall as the top
 * margin. Its x is the right margin edge shifted by the caller's x cursor, and its y depends on
 * the mode.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Point;

import org.xhtmlrenderer.css.constants.MarginBoxName;
import org.xhtmlrenderer.css.style.CssContext;
import org.xhtmlrenderer.css.style.derived.RectPropertySet;
import org.xhtmlrenderer.render.PageBox;

class BottomAlignedLayout extends LayoutStrategy {

	public BottomAlignedLayout() {

		super(MarginBoxName.TOP_RIGHT_CORNER);
	}

	public java.awt.Dimension getSize(CssContext view, PageBox pl, RectPropertySet size) {

		return new Dimension((int) size.right(), (int) size.top());
	}

	public java.awt.Point getPosition(PageContext pctx, PageBox pl, int cursor_x, short wrapMode) {

		// Example: cursor 10, page width 600 and right margin 50 give x = 560.
		int x = cursor_x + pl.getWidth(pctx) - (int) pl.getMargin(pctx).right();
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
