/*
 * Places the top-left corner margin box, sized by the left margin width and the top margin height.
 * Its x is the caller's cursor unchanged, and its y is the page top in mode 1 and 0 in mode 2. Any
 * other mode throws.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Point;

import org.xhtmlrenderer.css.constants.MarginBoxName;
import org.xhtmlrenderer.css.style.CssContext;
import org.xhtmlrenderer.css.style.derived.RectPropertySet;
import org.xhtmlrenderer.render.PageBox;

class HorizontalBarLayout extends LayoutStrategy {

	public HorizontalBarLayout() {

		super(MarginBoxName.TOP_LEFT_CORNER);
	}

	public java.awt.Dimension getSize(CssContext view, PageBox pl, RectPropertySet size) {

		return new Dimension((int) size.left(), (int) size.top());
	}

	public java.awt.Point getPosition(PageContext pctx, PageBox pl, int cursor_x, short type) {

		int x = cursor_x;
		int y;

		if (type == 1) {

			y = pl.getTop();

		} else if (type == 2) {

			y = 0;

		} else {

			throw new IllegalArgumentException("Illegal mode");
		}

		return new Point(x, y);
	}

}
