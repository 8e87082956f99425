/*
 * Fixed pairing of a layout strategy with a table box; both are set once at construction, and
 * neither is checked for null.
 */
package unnamed;

import org.xhtmlrenderer.newtable.TableBox;

class LayoutBinding {

	private final LayoutStrategy strategy;
	private final TableBox target;

	public LayoutBinding(LayoutStrategy strategy, TableBox target) {

		this.strategy = strategy;
		this.target = target;
	}

	public LayoutStrategy getStrategy() {
		return strategy;
	}

	public TableBox getTarget() {
		return target;
	}

}
