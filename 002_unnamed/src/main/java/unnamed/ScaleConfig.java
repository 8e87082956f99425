package unnamed;

public class ScaleConfig {

	private ContentSource source;
	private int rotation, scale;

	public ScaleConfig(ContentSource source) {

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

		// Zero is stored as 1, so a set scale is never 0; before any set call it is still 0, and
		// negative values are kept.
		if (scale == 0) {

			this.scale = 1;

		} else {

			this.scale = scale;
		}
	}

	public ContentSource getSource() {
		return source;
	}

}
