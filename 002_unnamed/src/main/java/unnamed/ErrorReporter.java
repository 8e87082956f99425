/*
 * SAX error handler that sends the message of each warning, error and fatal error alike to
 * Logger.logError and rethrows none of them.
 */
package unnamed;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

class ErrorReporter implements ErrorHandler {

	final XmlReader owner;

	ErrorReporter(XmlReader owner) {
		this.owner = owner;
	}

	public void error(SAXParseException exception) {
		Logger.logError(exception.getMessage());
	}

	public void fatalError(SAXParseException exception) {
		Logger.logError(exception.getMessage());
	}

	public void warning(SAXParseException exception) {
		Logger.logError(exception.getMessage());
	}

}
