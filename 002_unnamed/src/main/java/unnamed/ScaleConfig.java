/*
 * Holds an identifier value together with a rotation and a scale; both numbers start at zero.
 */
package unnamed;

import org.xhtmlrenderer.css.constants.IdentValue;

public class ScaleConfig {

	private IdentValue source;
	private int rotation, scale;

	public ScaleConfig(IdentValue source) {

		this.source = source;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {

		// Zero is stored as 1, so a scale set here is never zero; any other value, negative
		// included, passes through unchanged.
		if (scale == 0) {

			this.scale = 1;

		} else {

			this.scale = scale;
		}
	}

	public IdentValue getSource() {
		return source;
	}

}
