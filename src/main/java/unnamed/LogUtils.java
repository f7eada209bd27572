/*
 * Sets up the file-based logging library and hands out one logger per tag. init must run before
 * getLogger, which otherwise throws. init builds a file printer that writes lines formatted by
 * formatLine under the app's external Log/XLog directory, and it registers that directory with
 * IoRedirector. getLogger caches loggers in static tables, uses the default tag for a null or
 * empty tag, and returns a logger with a no-op printer while logging is disabled. initLogcat
 * separately empties a SystemLogcat directory and starts a thread that streams the system log into
 * it.
 */
package unnamed;

import android.content.Context;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.DefaultFlattener;
import com.elvishew.xlog.flattener.Flattener2;
import com.elvishew.xlog.internal.printer.file.backup.BackupStrategyWrapper;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.BackupStrategy2;
import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy;
import com.elvishew.xlog.printer.file.clean.CleanStrategy;
import com.elvishew.xlog.printer.file.clean.NeverCleanStrategy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

public class LogUtils
{
    /**
     * Set by init and used when getLogger receives a null or empty tag.
     */
    public static String defaultTag;

    /**
     * 缓存所有Logger对象
     */
    public static final Hashtable<String, Logger> loggers = new Hashtable<String, Logger>();
    /**
     * getLogger adds a false entry for each new tag, and a true entry makes it build that tag's
     * logger with thread info and a stack trace.
     */
    public static final Hashtable<String, Boolean> loggerCreated = new Hashtable<String, Boolean>();
    public static boolean initialized = false;
    /**
     * When false, getLogger returns the shared no-op logger instead of a tagged one.
     */
    public static boolean enabled = true;
    /**
     * The timestamp argument is ignored; the line is stamped with the current time in the pattern
     * yyyy-MM-dd-HH:mm:ss:SSS and laid out as time|level|tag|message.
     */
    public static CharSequence formatLine(long timestamp, int level, String tag, String message)
    {
        final StringBuilder line = new StringBuilder();

        String time;
        // Each call creates its own SimpleDateFormat, and the class lock serializes the
        // formatting.
        synchronized (LogUtils.class)
        {
            time = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss:SSS", Locale.US).format(new Date());
        }

        line.append(time);
        line.append('|');
        line.append(EngineUtils.levelName(level));
        line.append('|');
        line.append(tag);
        line.append('|');
        line.append(message);

        return line.toString();
    }

    public static Logger defaultLogger;
    public static Logger getDefaultLogger()
    {
        if (defaultLogger == null)
        {
            // This printer discards every message, so the default logger emits nothing.
            Printer emptyLogger = (level, tag, message) -> {
            };
            Logger.Builder builder = new Logger.Builder();

            builder.printers(emptyLogger);

            defaultLogger = builder.build();
        }

        return defaultLogger;
    }

    public static Logger getLogger(String tag)
    {
        // This check comes before the enabled check, so init is required even while logging is
        // disabled.
        if (LogUtils.initialized == false)
        {
            throw new IllegalStateException(
                    "Do you forget to initialize LoggerFactory?");
        }

        if (enabled == false)
        {
            return getDefaultLogger();
        }

        if (tag == null || tag.length() == 0)
        {
            tag = LogUtils.defaultTag;
        }


        // Hashtable lookups throw NullPointerException for a null key, so the tag must be non-null
        // by this point.
        if (loggers.containsKey(tag))
        {
            return loggers.get(tag);
        }

        boolean created = false;
        if (LogUtils.loggerCreated.containsKey(tag) == false)
        {
            LogUtils.loggerCreated.put(tag, false);
        }
        else
        {
            Boolean tmpCreated = LogUtils.loggerCreated.get(tag);
            if (tmpCreated != null)
            {
                created = tmpCreated.booleanValue();
            }
        }

        final Logger logger;
        // A true entry builds a logger with thread info and a stack trace of depth 0; otherwise
        // only the tag is set.
        if (created)
        {
            Logger.Builder builder = new Logger.Builder();
            builder.tag(tag);
            builder.enableThreadInfo();
            builder.enableStackTrace(0);

            logger = builder.build();
        }
        else
        {
            Logger.Builder builder = new Logger.Builder();
            builder.tag(tag);

            logger = builder.build();
        }

        // The logger is cached, so later calls with the same tag return this instance until the
        // table is cleared.
        LogUtils.loggers.put(tag, logger);

        return logger;
    }

    public static void initLogcat(Context context)
    {
        final String logcatPath = context.getExternalFilesDir("Log").getAbsolutePath() + File.separator + "SystemLogcat";
        // The path is whitelisted with IoRedirector before the directory is created or emptied.
        IoRedirector.instance.addWhiteList(logcatPath);
        final File logcatDir = new File(logcatPath);

        // A missing directory is created. An existing one has its files deleted, so each run
        // starts with an empty log directory.
        if (!logcatDir.exists() && !logcatDir.isDirectory())
        {
            logcatDir.mkdirs();
        }
        else
        {
            File[] files = logcatDir.listFiles();
            if (files != null && files.length > 0)
            {
                for (File file : files)
                {
                    file.delete();
                }
            }
        }

        final File logcatFile = new File(logcatPath, "android.log");
        // Runs on its own thread so the caller is not held up by the logcat commands. "logcat -c"
        // clears the buffer first, so the file gets only entries written after the clear.
        new Thread(() -> {
            EngineUtils.execCommand("logcat -c", false);
            EngineUtils.execCommand("logcat -f " + logcatFile.getAbsolutePath(), false);
        }).start();
    }

    public static void init(Context context, String namePrefix, String tag, boolean enabled)
    {
        // Repeated calls return early, so the first call's prefix, tag and enabled flag stay in
        // effect.
        if (initialized)
        {
            return;
        }

        // The acceptor rejects every file. It is wrapped in BackupStrategyWrapper, and the
        // wrapper's max backup index is then range-checked.
        FileAcceptor acceptor = file -> false;
        String logcatPath = context.getExternalFilesDir("Log").getAbsolutePath() + File.separator + "XLog";
        Flattener2 formatter = LogUtils::formatLine;

        FilePrinter.Builder builder = new FilePrinter.Builder(logcatPath);
        BackupStrategy2 backupStrategy;
        CleanStrategy cleanStrategy = null;
        // A max backup index below 0 or equal to Integer.MAX_VALUE is rejected before anything is
        // built.
        int maxBackupIndex = (backupStrategy = (BackupStrategy2) (!(acceptor instanceof BackupStrategy2) ? new BackupStrategyWrapper(acceptor) : acceptor)).getMaxBackupIndex();

        if (maxBackupIndex < 0)
        {
            throw new IllegalArgumentException("Max backup index should not be less than 0");
        }

        if (maxBackupIndex == Integer.MAX_VALUE)
        {
            throw new IllegalArgumentException("Max backup index too big: " + maxBackupIndex);
        }

        builder.flattener(formatter);
        // File names come from PrefixFileNameGenerator with namePrefix.
        builder.fileNameGenerator(new PrefixFileNameGenerator(namePrefix));

        if (backupStrategy == null)
        {
            backupStrategy = new BackupStrategyWrapper(new FileSizeBackupStrategy(
                    1048576L));
        }
        if (cleanStrategy == null)
        {
            // Log files are kept and are never cleaned up.
            cleanStrategy = new NeverCleanStrategy();
        }
        if (formatter == null)
        {
            builder.flattener(new DefaultFlattener());
        }

        builder.backupStrategy(backupStrategy);
        builder.cleanStrategy(cleanStrategy);
        FilePrinter filePrinter = builder.build();

        LogConfiguration.Builder configBuilder = new LogConfiguration.Builder();
        // Every level reaches the printers.
        configBuilder.logLevel(LogLevel.ALL);

        LogConfiguration logConfig = configBuilder.build();

        // When enabled, output also goes to logcat through AndroidPrinter, split into chunks of
        // 4000 characters; the file printer is installed either way.
        if (enabled)
        {
            XLog.init(logConfig, filePrinter, new AndroidPrinter(true, 4000));
        }
        else
        {
            XLog.init(logConfig, filePrinter);
        }

        LogUtils.defaultTag = tag;
        // initialized is set only after XLog.init, so getLogger keeps throwing if an earlier step
        // of setup throws.
        LogUtils.initialized = true;

        IoRedirector.instance.addWhiteList(logcatPath);
    }
}
