package unnamed;

import android.util.Log;

/**
 * Writes to logcat under one tag.
 */
public class DefaultLogSink implements LogSink
{
    /**
     * One logcat tag shared by every message this sink writes.
     */
    public static final String TAG = "AppLogger";

    @Override
    public void info(String message)
    {
        Log.i(TAG, message);
    }

    @Override
    public void debug(String message)
    {
        Log.d(TAG, message);
    }

    @Override
    public void warn(String message, Throwable throwable)
    {
        // A null throwable logs the message alone.
        Log.w(TAG, message, throwable);
    }

    @Override
    public void error(String message, Throwable throwable)
    {
        Log.e(TAG, message, throwable);
    }
}
