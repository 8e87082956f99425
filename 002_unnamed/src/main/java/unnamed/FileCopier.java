package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies a file, or a folder with everything in it, creating the missing parent folders and
 * replacing files that exist.
 */
public class FileCopier {

    public static void copy(File source, File target) throws IOException {
        if (source.isDirectory()) {
            target.mkdirs();
            for (String name : source.list()) {
                copy(new File(source, name), new File(target, name));
            }
        } else {
            target.getAbsoluteFile().getParentFile().mkdirs();
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        }
    }
}
