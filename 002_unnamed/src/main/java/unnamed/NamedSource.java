package unnamed;

import org.xml.sax.InputSource;

public class NamedSource extends ParsedSource {

	private final String name;
	private SchemaKind kind;

	public NamedSource(String name, SchemaKind type) {

		// The cast picks the InputSource constructor, since a bare null matches both; getSource
		// returns null.
		super((InputSource) null);

		this.name = name;
		this.kind = type;
	}

	public SchemaKind getKind() {
		return kind;
	}

	public String getName() {
		return name;
	}

}
