package unnamed;

/**
 * Finds the name of a downloaded file: the filename of the Content-Disposition header, or else the
 * last part of the URL's path.
 */
public class FileNameResolver {

	/**
	 * Reads filename="a b.pdf" or filename=a.pdf (quotes optional). Without a header or a filename in
	 * it, the name is the URL's last path segment, query left out.
	 */
	public static String fromContentDisposition(String header, String url) {
		if (header != null) {
			for (String part : header.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("filename=")) {
					String name = part.substring("filename=".length()).trim();
					if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
						name = name.substring(1, name.length() - 1);
					}
					if (!name.isEmpty()) {
						return name;
					}
				}
			}
		}
		String path = url;
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
