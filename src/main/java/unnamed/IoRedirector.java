package unnamed;

import java.io.File;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The engine's IO-redirect registry: paths on its white list (and everything under them) are
 * left as they are when a clone's file paths are redirected, e.g. the host's own log folders.
 */
public final class IoRedirector
{
    public static final IoRedirector instance = new IoRedirector();

    /**
     * Callers can read it without locking while others add; a duplicate path is kept once.
     */
    public final Set<String> whiteList = new CopyOnWriteArraySet<>();

    public void addWhiteList(String path)
    {
        if (path == null) return;
        // Kept without a trailing separator.
        while (path.length() > 1 && path.endsWith(File.separator))
        {
            path = path.substring(0, path.length() - 1);
        }
        // Example: "/sdcard/log//" is stored as "/sdcard/log"; "/" alone stays "/".
        whiteList.add(path);
    }
}
