/*
 * A parsed source with no InputSource, only a name and an image, so getSource returns null; timing
 * still starts at construction.
 */
package unnamed;

import org.xhtmlrenderer.extend.FSImage;
import org.xml.sax.InputSource;

public class NamedSource extends ParsedSource {

	private final String name;
	private FSImage kind;

	public NamedSource(String name, FSImage type) {

		super((InputSource) null);

		this.name = name;
		this.kind = type;
	}

	public FSImage getKind() {
		return kind;
	}

	public String getName() {
		return name;
	}

}
