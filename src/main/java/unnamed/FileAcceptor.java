package unnamed;

import java.io.File;

/**
 * A predicate over files.
 */
public interface FileAcceptor {
    /**
     * Returns true for files that should be kept.
     */
    boolean accept(File file);
}
