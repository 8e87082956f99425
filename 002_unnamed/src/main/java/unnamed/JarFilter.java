package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files whose names end with the extension (".jar" for the downloaded updates).
 */
public class JarFilter implements FilenameFilter {

    private String extension = ".jar";

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(extension);
    }
}
