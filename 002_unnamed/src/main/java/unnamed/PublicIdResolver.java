/*
 * SAX handler that collects publicId-to-uri pairs from each element named public. The name is
 * matched case-insensitively on the local name, or on the qualified name when the local name is
 * empty.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class PublicIdResolver extends DefaultHandler {

	private Map publicIds = new HashMap();

	public PublicIdResolver() {
	}

	public Map getPublicIds() {
		return publicIds;
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
		if (localName.equalsIgnoreCase("public") || localName.equals("")
				&& qName.equalsIgnoreCase("public")) {

			// A repeated publicId keeps the last uri seen.
			publicIds.put(atts.getValue("publicId"), atts.getValue("uri"));
		}
	}

}
