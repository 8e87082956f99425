/*
 * Base for parser inputs. It wraps an InputSource, wrapping a raw stream in a buffered one first,
 * and records its creation time plus a duration that only package code can set.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.InputStream;

import org.xml.sax.InputSource;

public abstract class ParsedSource {

	private InputSource source;
	private long startTime = System.currentTimeMillis();
	private long duration;

	private ParsedSource() {
	}

	public ParsedSource(InputSource source) {
		this();
		this.source = source;
	}

	public ParsedSource(InputStream source) {
		this(new InputSource(new BufferedInputStream(source)));
	}

	public InputSource getSource() {
		return source;
	}

	public long getDuration() {
		return duration;
	}

	void setDuration(long span) {
		this.duration = span;
	}

}
