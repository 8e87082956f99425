/*
 * Directory-stream filter accepting entries that Files.isDirectory does not report as directories;
 * each entry is cast to Path.
 */
package unnamed;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

class FileOnlyFilter implements DirectoryStream.Filter {
    public boolean acceptFile(Path path) {
        return !Files.isDirectory(path);
    }

    @Override
    public boolean accept(Object entry) {
        return acceptFile((Path) entry);
    }
}
