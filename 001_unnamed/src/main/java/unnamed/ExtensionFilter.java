/*
 * Accepts file names that end with the configured suffix. setSuffix must be called first, because
 * endsWith throws on a null suffix.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public class ExtensionFilter implements FilenameFilter {

    private String suffix;

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public boolean accept(File dir, String name) {
        if (name.endsWith(suffix)) {
            return true;
        }

        return false;
    }
}
