package unnamed;

import com.elvishew.xlog.printer.file.backup.BackupStrategy;

import java.io.File;

/**
 * A predicate over files.
 */
public interface FileAcceptor extends BackupStrategy {
    /**
     * Returns true for files that should be backed up (rolled over) now.
     */
    boolean accept(File file);

    @Override
    default boolean shouldBackup(File file) {
        return accept(file);
    }
}
