package unnamed;

import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

final class FileCollector extends SimpleFileVisitor<Path>{
        final List files;
        FileCollector(List files) {this.files = files;}
        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
            files.add(file.toFile());
            return FileVisitResult.CONTINUE;
        }
    }
