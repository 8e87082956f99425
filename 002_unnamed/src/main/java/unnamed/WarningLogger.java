/*
 * SAX error handler that logs each warning, error and fatal error at WARNING level through XRLog's
 * XML entity logger, but only while XRLog logging is enabled. It throws none of them, and the
 * stored catalog is never read.
 */
package unnamed;

import java.util.logging.Level;

import org.xhtmlrenderer.resource.FSCatalog;
import org.xhtmlrenderer.util.XRLog;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

class WarningLogger implements ErrorHandler {

	final FSCatalog owner;

	WarningLogger(FSCatalog owner) {
		this.owner = owner;
	}

	public void error(SAXParseException exception) {
		if (XRLog.isLoggingEnabled()) {
			XRLog.xmlEntities(Level.WARNING, exception.getMessage());
		}
	}

	public void fatalError(SAXParseException exception) {
		if (XRLog.isLoggingEnabled()) {
			XRLog.xmlEntities(Level.WARNING, exception.getMessage());
		}
	}

	public void warning(SAXParseException exception) {
		if (XRLog.isLoggingEnabled()) {
			XRLog.xmlEntities(Level.WARNING, exception.getMessage());
		}
	}

}
