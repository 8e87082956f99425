/*
 * Accepts file names that start with the given prefix; an empty prefix accepts every name.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public class PrefixFilter implements FilenameFilter {

    private String prefix;

    public PrefixFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File dir, String name) {
        if (name.startsWith(prefix)) {
            return true;
        }
        
        return false;
    }
}
