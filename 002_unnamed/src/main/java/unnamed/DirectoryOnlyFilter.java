/*
 * Directory-stream filter accepting only entries that Files.isDirectory reports as directories;
 * each entry is cast to Path.
 */
package unnamed;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

class DirectoryOnlyFilter implements DirectoryStream.Filter {
    public boolean acceptDirectory(Path path) {
        return Files.isDirectory(path);
    }

    @Override
    public boolean accept(Object entry) {
        return acceptDirectory((Path) entry);
    }
}
