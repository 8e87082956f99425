package unnamed;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.List;
import java.util.Map;

import client.BrowserWindow;

/**
 * Serves the web application's files from the local install folder (Server/t/webapps/ROOT) instead of
 * over HTTP, when the requested path names a file there. Every other http request goes to the
 * default handler; when the browser's page loader gets an attachment reply there, the reply goes to
 * the browser's downloads and the page gets an empty one (204).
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
					return new LocalConnection(u, local.toURI().toURL().openConnection());
				}
				// the context URL lends its (default) handler to a URL of the same protocol
				HttpURLConnection c = (HttpURLConnection) new URL(defaultHttp, u.toExternalForm()).openConnection();
				// WebView's loads run on its URL-Loader threads; the manager's own downloads keep the reply
				return Thread.currentThread().getName().startsWith("URL-Loader-") ? new PageConnection(c) : c;
			}
		};
	}

	/**
	 * A local file as the http reply it stands for: status 200 and the page's own URL (WebKit refuses a
	 * stylesheet or script whose reply comes from a file: URL to an http page).
	 */
	static class LocalConnection extends HttpURLConnection {
		final URLConnection file;

		LocalConnection(URL u, URLConnection file) {
			super(u);
			this.file = file;
		}

		public int getResponseCode() { return HTTP_OK; }
		public InputStream getInputStream() throws IOException { return file.getInputStream(); }
		public String getHeaderField(String name) { return file.getHeaderField(name); }
		public String getHeaderField(int n) { return file.getHeaderField(n); }
		public String getHeaderFieldKey(int n) { return file.getHeaderFieldKey(n); }
		public Map<String, List<String>> getHeaderFields() { return file.getHeaderFields(); }
		public void connect() throws IOException { file.connect(); }
		public void disconnect() { }
		public boolean usingProxy() { return false; }
	}

	/** The page loader's connection: the request goes through as is, an attachment reply is handed to the browser. */
	class PageConnection extends HttpURLConnection {
		final HttpURLConnection c;
		Boolean attachment;

		PageConnection(HttpURLConnection c) {
			super(c.getURL());
			this.c = c;
		}

		/** Decided once the reply is in; the download then reads the reply from the same connection. */
		boolean attachment() {
			if (attachment == null) {
				String disposition = c.getHeaderField("Content-Disposition");
				attachment = disposition != null && disposition.trim().toLowerCase().startsWith("attachment");
				if (attachment) {
					String httpUrl = url.toExternalForm();
					DownloadRequest request = new DownloadRequest(url);
					request.connection = c;
					String name = FileNameResolver.fromContentDisposition(disposition, httpUrl);
					new Thread(() -> browser.startDownload(request, httpUrl, name)).start();
				}
			}
			return attachment;
		}

		public int getResponseCode() throws IOException { return attachment() ? HTTP_NO_CONTENT : c.getResponseCode(); }
		public String getResponseMessage() throws IOException { return attachment() ? "No Content" : c.getResponseMessage(); }
		public InputStream getInputStream() throws IOException { return attachment() ? new ByteArrayInputStream(new byte[0]) : c.getInputStream(); }
		public InputStream getErrorStream() { return attachment() ? null : c.getErrorStream(); }
		public String getHeaderField(String name) { return attachment() ? null : c.getHeaderField(name); }
		public String getHeaderField(int n) { return attachment() ? null : c.getHeaderField(n); }
		public String getHeaderFieldKey(int n) { return attachment() ? null : c.getHeaderFieldKey(n); }
		public Map<String, List<String>> getHeaderFields() { return attachment() ? Map.of() : c.getHeaderFields(); }
		public void setRequestMethod(String method) throws java.net.ProtocolException { c.setRequestMethod(method); }
		public void setInstanceFollowRedirects(boolean follow) { c.setInstanceFollowRedirects(follow); }
		public void setFixedLengthStreamingMode(int length) { c.setFixedLengthStreamingMode(length); }
		public void setChunkedStreamingMode(int length) { c.setChunkedStreamingMode(length); }
		public void setRequestProperty(String key, String value) { c.setRequestProperty(key, value); }
		// WebKit gives a frame's page an empty User-Agent; the app's session is bound to the browser's
		public void addRequestProperty(String key, String value) { c.addRequestProperty(key, "User-Agent".equalsIgnoreCase(key) && value.isEmpty() ? browser.userAgent : value); }
		public void setConnectTimeout(int timeout) { c.setConnectTimeout(timeout); }
		public int getConnectTimeout() { return c.getConnectTimeout(); }
		public void setReadTimeout(int timeout) { c.setReadTimeout(timeout); }
		public void setUseCaches(boolean useCaches) { c.setUseCaches(useCaches); }
		public void setDoOutput(boolean doOutput) { c.setDoOutput(doOutput); }
		public OutputStream getOutputStream() throws IOException { return c.getOutputStream(); }
		public void connect() throws IOException { c.connect(); }
		public void disconnect() { if (attachment == null || !attachment) c.disconnect(); }
		public boolean usingProxy() { return c.usingProxy(); }
	}
}
