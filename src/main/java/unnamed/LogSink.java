package unnamed;

/**
 * Where {@link AppLogger} writes.
 */
public interface LogSink
{
    void info(String message);

    void debug(String message);

    /**
     * Only warn and error take a throwable.
     */
    void warn(String message, Throwable throwable);

    void error(String message, Throwable throwable);
}
