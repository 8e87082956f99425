/*
 * Places the bottom-right corner margin box, sized by the right and bottom margins, with x at the
 * right margin edge computed as in the other right-side layouts.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Point;

import org.xhtmlrenderer.css.constants.MarginBoxName;
import org.xhtmlrenderer.css.style.CssContext;
import org.xhtmlrenderer.css.style.derived.RectPropertySet;
import org.xhtmlrenderer.render.PageBox;

class SingleAnchorLayout extends LayoutStrategy {

	public SingleAnchorLayout() {

		super(MarginBoxName.BOTTOM_RIGHT_CORNER);
	}

	public java.awt.Dimension getSize(CssContext view, PageBox pl, RectPropertySet size) {

		return new Dimension((int) size.right(), (int) size.bottom());
	}

	public Point getPosition(PageContext pctx, PageBox pl, int cursor_x, short wrapMode) {

		int y;
		int x = cursor_x + pl.getWidth(pctx) - (int) pl.getMargin(pctx).right();

		if (wrapMode == 1) {

			// Mode 1 measures up from the page bottom and mode 2 from the page height; height 800
			// and bottom margin 60 give y 740 in mode 2.
			y = pl.getBottom() - (int) pl.getMargin(pctx).bottom();

		} else if (wrapMode == 2) {

			y = pl.getHeight(pctx) - (int) pl.getMargin(pctx).bottom();

		} else {

			throw new IllegalArgumentException("Illegal mode");
		}

		return new Point(x, y);
	}

}
