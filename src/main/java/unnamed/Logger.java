package unnamed;

import android.util.Log;

/**
 * The engine's static error log, writing to Android's log.
 */
public interface Logger {
    /**
     * A static interface method, called as Logger.e with no instance.
     */
    static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
