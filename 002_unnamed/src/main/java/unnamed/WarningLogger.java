package unnamed;

import java.util.logging.Level;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Logs every SAX problem as a warning without rethrowing, and drops it when logging is disabled.
 */
class WarningLogger implements ErrorHandler {

	final XmlLoader owner;

	WarningLogger(XmlLoader owner) {
		this.owner = owner;
	}

	public void error(SAXParseException exception) {
		if (Logger.isEnabled()) {
			Logger.log(Level.WARNING, exception.getMessage());
		}
	}

	public void fatalError(SAXParseException exception) {
		if (Logger.isEnabled()) {
			Logger.log(Level.WARNING, exception.getMessage());
		}
	}

	public void warning(SAXParseException exception) {
		if (Logger.isEnabled()) {
			Logger.log(Level.WARNING, exception.getMessage());
		}
	}

}
