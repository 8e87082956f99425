package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import client.BrowserWindow;

/**
 * Serves the web application's files from the local install folder (Server/t/webapps/ROOT) instead of
 * over HTTP, when the requested path names a file there. Every other http request goes to the
 * default handler.
 */
public class ResourceStreamHandlerFactory implements URLStreamHandlerFactory {

	final BrowserWindow browser;
	final String webRoot;
	// Made before this factory is installed, so it carries the JDK's own http handler.
	final URL defaultHttp;

	public ResourceStreamHandlerFactory(BrowserWindow browser, String webRoot) {
		this.browser = browser;
		this.webRoot = webRoot;
		try {
			defaultHttp = new URL("http://127.0.0.1/");
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public URLStreamHandler createURLStreamHandler(String protocol) {
		if (!"http".equalsIgnoreCase(protocol)) {
			return null;
		}
		return new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) throws IOException {
				File local = new File(webRoot + u.getPath());
				if (("127.0.0.1".equals(u.getHost()) || "localhost".equalsIgnoreCase(u.getHost())) && local.isFile()) {
					browser.logIfDebug("Local resource: " + local);
					return local.toURI().toURL().openConnection();
				}
				// the context URL lends its (default) handler to a URL of the same protocol
				return new URL(defaultHttp, u.toExternalForm()).openConnection();
			}
		};
	}
}
