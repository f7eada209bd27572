package unnamed;

/**
 * Sends each log call to every wrapped logger, in array order.
 */
public class FanoutLogger implements Logger {

    public Logger[] loggers;

    public FanoutLogger(Logger... loggers) {
        this.loggers = loggers;
    }

    @Override
    public void log(int priority, String tag, String body) {
        // Loggers run one after another. If one throws, the ones after it are not called for that
        // message.
        for (Logger logger : loggers) {
            logger.log(priority, tag, body);
        }
    }
}
