/*
 * Accepts files whose last-modified time is at or after the given date. A missing file reports
 * time zero and is rejected for any later date.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

public class NewerThanFilter implements FileFilter {

    private Date since;

    public NewerThanFilter(Date since) {
        this.since = since;
    }

    @Override
    public boolean accept(File file) {
        if (file.lastModified() >= since.getTime()) {
            return true;
        }

        return false;
    }
}
