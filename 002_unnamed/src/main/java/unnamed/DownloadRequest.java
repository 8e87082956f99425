package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * One file to download: its URL, its size and its content stream, read from a single connection
 * opened on first use.
 */
public class DownloadRequest {

	protected URL url;
	protected URLConnection connection;
	protected boolean completed = false;

	public DownloadRequest(URL url) {
		this.url = url;
	}

	public URL getURL() {
		return url;
	}

	/**
	 * The Content-Length of the reply, or -1 when the server sends none.
	 */
	public long getSize() throws IOException {
		return open().getContentLengthLong();
	}

	public InputStream getStream() throws IOException {
		return open().getInputStream();
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	protected URLConnection open() throws IOException {
		if (connection == null) {
			connection = url.openConnection();
		}
		return connection;
	}
}
