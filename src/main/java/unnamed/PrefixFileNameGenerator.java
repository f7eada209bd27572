package unnamed;

import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;
import com.elvishew.xlog.printer.file.naming.FileNameGenerator;

/**
 * Names log files by the prefix followed by the day (yyyy-MM-dd), so a new file starts each day.
 */
public class PrefixFileNameGenerator implements FileNameGenerator
{
    public final String prefix;
    public final DateFileNameGenerator dateGenerator = new DateFileNameGenerator();

    public PrefixFileNameGenerator(String prefix)
    {
        this.prefix = prefix;
    }

    @Override
    public boolean isFileNameChangeable()
    {
        // True makes the logger ask for the name again as it writes, which is how a new file
        // starts when the day changes.
        return true;
    }

    @Override
    public String generateFileName(int logLevel, long timestamp)
    {
        // The day part comes from DateFileNameGenerator. logLevel is passed on to it as given.
        return prefix + dateGenerator.generateFileName(logLevel, timestamp);
    }
}
