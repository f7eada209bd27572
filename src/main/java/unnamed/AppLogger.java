/*
 * Static logging entry points that forward each info, debug, warning or error call to one sink, so
 * every caller writes through whichever sink is installed.
 */
package unnamed;

public class AppLogger
{
    /**
     * This field is public and mutable, so assigning another LogSink redirects all later calls
     * from every method here.
     */
    public static LogSink delegate = new DefaultLogSink();

    public static void logInfo(String info)
    {
        delegate.info(info);
    }

    public static void logWarning(String logMessage, Throwable throwable)
    {
        delegate.warn(logMessage, throwable);
    }

    public static void logDebug(String logMessage)
    {
        delegate.debug(logMessage);
    }

    public static void logError(String logMessage, Throwable throwable)
    {
        delegate.error(logMessage, throwable);
    }
}
