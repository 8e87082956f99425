package unnamed;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.HashMap;
import java.util.Map;

import org.xhtmlrenderer.util.DownscaleQuality;

/**
 * <b>RenderSettings</b>
 * <p/>
 * Holds the interpolation, the interpolation hint value and the size used by the renderer.<br/>
 *
 */
public class RenderSettings {

    private DownscaleQuality interpolation;
    private Object hintValue;
    private int width;
    private int height;


    /**
     * The RenderSettings(...). Creates a new instance of RenderSettings
     *
     * @param interpolation The interpolation
     * @param hint          The hint
     */

    public RenderSettings(DownscaleQuality interpolation,
                          Object hint) {
        this.interpolation = interpolation;
        hintValue = hint;
    }

    /**
     * The RenderSettings(...). Creates a new instance of RenderSettings
     *Default implementation for render interpolation
     */

    public RenderSettings() {
        // Defaults to nearest-neighbour interpolation. Width and height stay 0 until set.
        this(DownscaleQuality.FAST, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    }

    /**
     * Creates settings with the given size, each dimension at least 1.
     *
     * @param width         The width
     * @param height        The height
     * @param ignored       Not used
     * @param interpolation The interpolation
     * @param hint          The hint value
     */
    public RenderSettings(final int width, final int height, int ignored, DownscaleQuality interpolation,
                          Object hint) {

        // Both sizes are clamped to at least 1, so zero or negative input still gives a usable
        // size. The third argument is never read.
        this(interpolation, hint);
        setHeight(Math.max(1, height));
        setWidth(Math.max(1, width));

    }

    public DownscaleQuality getInterpolation() {
        return interpolation;
    }


    public Object getHintValue() {
        return hintValue;
    }


    /**
     * setRenderingHints discards every hint already on the context, so afterwards only the
     * interpolation hint from buildHints is set.
     */
    public void applyHints(Graphics2D g2d) {
        g2d.setRenderingHints(buildHints());
    }


    @SuppressWarnings("unchecked")
    protected Map buildHints() {
        Map hints = new HashMap();
        hints.put(RenderingHints.KEY_INTERPOLATION, getHintValue());
        return hints;
    }


    /**
     * True only when both dimensions match exactly.
     */
    public boolean matchesSize(final int width2, final int height2) {
        return width2 == getWidth() && height2 == getHeight();
    }


    public int getWidth() {


        return width;
    }


    public int getHeight() {


        return height;
    }


    /**
     * The setters do not clamp, unlike the sized constructor.
     */
    public void setWidth(int width) {
        this.width = width;
    }


    public void setHeight(int height) {
        this.height = height;
    }


}
