/*
 * Base for placing margin boxes. Each subclass names the margin boxes it covers, computes their
 * size from the page margins, and computes their position from the page and an x cursor.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Point;

import org.xhtmlrenderer.css.constants.MarginBoxName;
import org.xhtmlrenderer.css.style.CssContext;
import org.xhtmlrenderer.css.style.derived.RectPropertySet;
import org.xhtmlrenderer.render.PageBox;

abstract class LayoutStrategy {

	public abstract Dimension getSize(CssContext view, PageBox pl, RectPropertySet style);

	public abstract Point getPosition(PageContext pctx, PageBox pl, int p, short type);

	private final MarginBoxName[] anchors;

	public LayoutStrategy(MarginBoxName anchor) {

		anchors = new MarginBoxName[] { anchor };
	}

	public LayoutStrategy(MarginBoxName[] anchors) {

		this.anchors = anchors;
	}

	public MarginBoxName[] getModes() {
		return anchors;
	}

	public int getModeCount() {

		// The stacked side layouts override this to return 1.
		return 2;
	}

}
