/*
 * A parsed source read from an input stream, which the base class buffers.
 */
package unnamed;

import java.io.InputStream;

public class StreamSource extends ParsedSource {

	public StreamSource(InputStream in) {
		super(in);
	}

}
