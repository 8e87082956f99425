package unnamed;

import java.awt.Dimension;
import java.awt.Point;

/**
 * Subclasses map an element size to a dimension and a cursor to a position.
 */
abstract class LayoutStrategy {

	public abstract Dimension getSize(Viewport view, PageLayout pl, ElementSize style);

	public abstract Point getPosition(PageContext pctx, PageLayout pl, int p, short type);

	private final LayoutAnchor[] anchors;

	public LayoutStrategy(LayoutAnchor anchor) {

		// A single anchor is wrapped in a one-element array.
		anchors = new LayoutAnchor[] { anchor };
	}

	public LayoutStrategy(LayoutAnchor[] anchors) {

		this.anchors = anchors;
	}

	public LayoutAnchor[] getModes() {
		// Returns the stored array itself, so changes to it are seen here.
		return anchors;
	}

	public int getModeCount() {

		return 2;
	}

}
