package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the .sql files whose names start with the prefix, e.g. the update scripts
 * "3.0_5TO3.0_6.sql" for the prefix "3.0_5TO".
 */
public class SqlFileFilter implements FilenameFilter {

    private String prefix = "";

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith(prefix) && name.endsWith(".sql");
    }
}
