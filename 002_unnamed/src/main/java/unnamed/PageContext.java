package unnamed;

import java.awt.Rectangle;

/**
 * Viewport over one document view; most getters pass through to the view.
 */
public class PageContext implements Viewport {

	private Selection selection;
	private Cursor cursor;

	private ViewState viewState;

	protected DocumentView page;

	private int marginOffset;

	private int pageIndex;
	private PageLayout layout;
	private int frameIndex;

	public PageContext(DocumentView page) {
		super();
		this.page = page;
	}

	public Document getDocument() {

		return page.getDocument();
	}

	public float getZoom() {
		return page.getZoom();
	}

	public int getPageCount() {
		return page.getPageCount();
	}

	public float getScaleFor(PageRef page) {

		return this.page.getPageInfo(page).getScale();
	}

	public float getOffsetFor(PageRef page) {

		return this.page.getOffset(getViewState(), page);
	}

	public Renderer getRenderer() {
		return page.getRenderer();
	}

	public PageInfo getPageInfo(PageRef ref) {
		return page.getPageInfo(ref);
	}

	public Rectangle getVisibleArea() {

		Rectangle area;

		if (!hasLayout()) {

			area = page.getBounds();

		} else {

			// Example: content 800 by 600 with vertical offset 100 gives (0, -100, 800, 599)
			// before the shift below.
			area = new Rectangle(0, -layout.getVerticalOffset(), layout.getContentWidth(this),
					layout.getContentHeight(this) - 1);
		}

		// Both branches are shifted up and left by one pixel, giving (-1, -101, 800, 599) in the
		// example.
		area.translate(-1, -1);

		return area;
	}

	public Rectangle getScreenArea() {

		// Copies the area before flipping y, so the visible area is left as it was.
		Rectangle target = new Rectangle(getVisibleArea());
		// Flips the sign of y: a visible y of -101 becomes 101.
		target.y *= -1;

		return target;
	}

	public boolean isFlipped() {
		return page.isFlipped();
	}

	public boolean isMirrored() {
		return page.isMirrored();
	}

	public boolean isInverted() {
		return page.isInverted();
	}

	public boolean isPrinting() {
		return page.isPrinting();
	}

	public boolean isLocked() {
		return page.isLocked();
	}

	public boolean hasLayout() {
		return page.hasLayout();
	}

	public Selection getSelection() {
		return selection;
	}

	public void setSelection(Selection selection) {
		this.selection = selection;
	}

	public ViewState getViewState() {
		return viewState;
	}

	public void setViewState(ViewState viewState) {
		this.viewState = viewState;
	}

	/**
	 * Frame index and layout are set together; getVisibleArea reads this layout once the view
	 * reports hasLayout.
	 */
	public void setFrame(int index, PageLayout layout) {
		this.frameIndex = index;
		this.layout = layout;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public PageLayout getLayout() {
		return layout;
	}

	public int getFrameIndex() {
		return frameIndex;
	}

	public TextStyle getTextStyle() {

		return page.getTextStyle();
	}

	public ResolvedElement resolveElement(PageInfo info) {

		// Resolves with an empty name and the current view state, which is null until setViewState
		// is called.
		return getRenderer().resolve(getViewState(), info, "");
	}

	public Cursor getCursor() {
		return cursor;
	}

	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}

	public int getMarginOffset() {
		return marginOffset;
	}

	public void setMarginOffset(int marginOffset) {
		this.marginOffset = marginOffset;
	}

	public StyleEntry findStyle(String name) {
		return page.findStyle(name);
	}

}
