package unnamed;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import lombok.SneakyThrows;

/**
 * The XML a printed document hands to its custom print template (xmldata + an XSL from PrintTemplates/):
 * a root with one element per section (transactioninfo, customerinfo, staffinfo, transactionitems).
 */
public class XmlTemplate {

	private final Document doc;
	private final Element root;

	@SneakyThrows
	public XmlTemplate() {
		doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		root = doc.createElement("data");
		doc.appendChild(root);
	}

	/** The section element of that name, created on first use. */
	public Element getSection(String name) {
		for (org.w3c.dom.Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name)) {
				return (Element) n;
			}
		}
		return (Element) root.appendChild(doc.createElement(name));
	}

	public Element getElement(String name) { return getSection(name); }
	public Element getNode(String name) { return getSection(name); }
	public Element getOrCreateElement(String name) { return getSection(name); }

	public Element createElement(String name) {
		return doc.createElement(name);
	}

	public Element createElement(String name, String value) {
		Element e = doc.createElement(name);
		e.setTextContent(value == null ? "" : value);
		return e;
	}

	public Element createField(String name, String value) { return createElement(name, value); }

	public void appendChild(Element parent, Element child) {
		parent.appendChild(child);
	}

	public void append(Element parent, Element child) { appendChild(parent, child); }

	/** Adds a child element name with the text value. */
	public void addField(Element parent, String name, String value) {
		parent.appendChild(createElement(name, value));
	}

	public void setValue(Element parent, String name, String value) { addField(parent, name, value); }

	public Attr createAttribute(String name, String value) {
		Attr a = doc.createAttribute(name);
		a.setValue(value == null ? "" : value);
		return a;
	}

	public void addAttribute(Element e, Attr a) {
		e.setAttributeNode(a);
	}

	/** The document on one line, as the pages put it into a quoted script string (var xmldata='...'). */
	@SneakyThrows
	public String toXmlString() {
		javax.xml.transform.Transformer tf = TransformerFactory.newInstance().newTransformer();
		tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter w = new StringWriter();
		tf.transform(new DOMSource(doc), new StreamResult(w));
		return w.toString().replace("\\", "&#92;").replace("'", "&#39;").replace("\r", "&#13;").replace("\n", "&#10;");
	}
}
