package unnamed;

/**
 * Pairs a strategy with its render target; both references are fixed at construction.
 */
class LayoutBinding {

	private final LayoutStrategy strategy;
	private final RenderTarget target;

	public LayoutBinding(LayoutStrategy strategy, RenderTarget target) {

		this.strategy = strategy;
		this.target = target;
	}

	public LayoutStrategy getStrategy() {
		return strategy;
	}

	public RenderTarget getTarget() {
		return target;
	}

}
