/*
 * Adapts a SharedContext to CssContext for rendering one page or frame. Font, style, debug and
 * mode queries go straight to the shared context. The output device, font context, cursor layer,
 * margin offset, page index and current frame are held here and set by the caller. getVisibleArea
 * and getScreenArea take the visible region from the shared context on screen, or from the current
 * PageBox when printing, so in print mode setFrame must be called before either.
 */
package unnamed;

import java.awt.Rectangle;

import org.xhtmlrenderer.context.StyleReference;
import org.xhtmlrenderer.css.style.CssContext;
import org.xhtmlrenderer.css.value.FontSpecification;
import org.xhtmlrenderer.extend.FontContext;
import org.xhtmlrenderer.extend.OutputDevice;
import org.xhtmlrenderer.extend.TextRenderer;
import org.xhtmlrenderer.extend.UserAgentCallback;
import org.xhtmlrenderer.layout.Layer;
import org.xhtmlrenderer.layout.SharedContext;
import org.xhtmlrenderer.render.Box;
import org.xhtmlrenderer.render.FSFont;
import org.xhtmlrenderer.render.FSFontMetrics;
import org.xhtmlrenderer.render.PageBox;

/**
 * CssContext over one document view; most getters pass through to the view.
 */
public class PageContext implements CssContext {

	private OutputDevice outputDevice;
	private Layer cursor;

	private FontContext fontContext;

	/**
	 * Set once in the constructor and read by every delegating getter.
	 */
	protected SharedContext page;

	private int marginOffset;

	private int pageIndex;
	private PageBox layout;
	private int frameIndex;

	public PageContext(SharedContext page) {
		super();
		this.page = page;
	}

	public UserAgentCallback getUac() {

		return page.getUac();
	}

	public float getMmPerDot() {
		return page.getMmPerPx();
	}

	public int getDotsPerPixel() {
		return page.getDotsPerPixel();
	}

	public float getFontSize2D(FontSpecification spec) {

		return this.page.getFont(spec).getSize2D();
	}

	public float getXHeight(FontSpecification spec) {

		// Passes along whatever font context setFontContext stored, so that must be set first.
		return this.page.getXHeight(getFontContext(), spec);
	}

	public TextRenderer getRenderer() {
		return page.getTextRenderer();
	}

	public FSFont getFont(FontSpecification ref) {
		return page.getFont(ref);
	}

	public Rectangle getVisibleArea() {

		Rectangle area;

		if (!isPrint()) {

			area = page.getFixedRectangle();

		} else {

			// In print mode the area is x 0, y minus the page top, the content width, and the
			// content height less one. Example: top 500 and content of 600 by 800 give (0, -500,
			// 600, 799), which becomes (-1, -501, 600, 799) after the shift below.
			area = new Rectangle(0, -layout.getTop(), layout.getContentWidth(this),
					layout.getContentHeight(this) - 1);
		}

		// Both branches are moved up and left by one pixel.
		area.translate(-1, -1);

		return area;
	}

	public Rectangle getScreenArea() {

		// Copies the area so the visible area is left unchanged, then flips the sign of y; the
		// print example above yields y 501.
		Rectangle target = new Rectangle(getVisibleArea());
		target.y *= -1;

		return target;
	}

	public boolean debugDrawBoxes() {
		return page.debugDrawBoxes();
	}

	public boolean debugDrawLineBoxes() {
		return page.debugDrawLineBoxes();
	}

	public boolean debugDrawInlineBoxes() {
		return page.debugDrawInlineBoxes();
	}

	public boolean debugDrawFontMetrics() {
		return page.debugDrawFontMetrics();
	}

	public boolean isInteractive() {
		return page.isInteractive();
	}

	public boolean isPrint() {
		return page.isPrint();
	}

	public OutputDevice getOutputDevice() {
		return outputDevice;
	}

	public void setOutputDevice(OutputDevice outputDevice) {
		this.outputDevice = outputDevice;
	}

	public FontContext getFontContext() {
		return fontContext;
	}

	public void setFontContext(FontContext fontContext) {
		this.fontContext = fontContext;
	}

	/**
	 * Frame index and layout are set together; getVisibleArea reads this layout once the view
	 * reports isPrint.
	 */
	public void setFrame(int index, PageBox layout) {
		this.frameIndex = index;
		this.layout = layout;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public PageBox getLayout() {
		return layout;
	}

	public int getFrameIndex() {
		return frameIndex;
	}

	public StyleReference getCss() {

		return page.getCss();
	}

	public FSFontMetrics getFSFontMetrics(FSFont info) {

		// Resolves with an empty name and the current font context, which is null until setFontContext
		// is called.
		return getRenderer().getFSFontMetrics(getFontContext(), info, "");
	}

	public Layer getCursor() {
		return cursor;
	}

	public void setCursor(Layer cursor) {
		this.cursor = cursor;
	}

	public int getMarginOffset() {
		return marginOffset;
	}

	public void setMarginOffset(int marginOffset) {
		this.marginOffset = marginOffset;
	}

	/**
	 * Returns the box the shared context holds under this id.
	 */
	public Box findStyle(String name) {
		return page.getBoxById(name);
	}

}
