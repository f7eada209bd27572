/*
 * Forwards each log line to every wrapped printer in array order. An exception thrown by one
 * printer stops the remaining printers from receiving that line.
 */
package unnamed;

import com.elvishew.xlog.printer.Printer;

public class FanoutLogger implements Printer {

    public Printer[] loggers;

    public FanoutLogger(Printer... loggers) {
        this.loggers = loggers;
    }

    @Override
    public void println(int priority, String tag, String body) {
        for (Printer logger : loggers) {
            logger.println(priority, tag, body);
        }
    }
}
