package unnamed;

import android.util.Log;

/**
 * A log printer (level, tag, message), and the engine's static error log writing to Android's log.
 */
public interface Logger {
    void println(int level, String tag, String message);

    static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
