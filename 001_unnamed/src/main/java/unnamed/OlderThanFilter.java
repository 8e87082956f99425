/*
 * Accepts files modified strictly before the cutoff. setCutoff must be called first, and a missing
 * file, which reports time zero, passes any later cutoff.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

public class OlderThanFilter implements FileFilter {

    private Date cutoff;

    public void setCutoff(Date cutoff) {
        this.cutoff = cutoff;
    }

    @Override
    public boolean accept(File file) {
        if (file.lastModified() < cutoff.getTime()) {
            return true;
        }
        
        return false;
    }    
}
