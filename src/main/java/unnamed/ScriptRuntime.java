package unnamed;

/**
 * Owner of a script run; its logger takes what the script's "log" function writes.
 */
public class ScriptRuntime
{
    public final EventListener logger;

    public ScriptRuntime(EventListener logger)
    {
        this.logger = logger;
    }

    public static EventListener getLogger(ScriptRuntime runtime)
    {
        // A null runtime throws NullPointerException.
        return runtime.logger;
    }
}
