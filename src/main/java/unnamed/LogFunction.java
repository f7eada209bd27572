/*
 * Script function "log" that evaluates its arguments and sends a log event to the runtime's
 * logger. With one argument, it logs that argument's string at level 3. With more, the first
 * argument is a numeric script level mapped to a logger level, the second is the message, and up
 * to three more become string parameters. The caller and thread flags given at construction go
 * with every event.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LogFunction extends ScriptFunction
{
    public final ScriptRuntime owner;
    public final boolean includeCaller;
    public final boolean includeThread;

    public LogFunction(ScriptRuntime owner, boolean includeCaller, boolean includeThread)
    {
        super("log");

        this.owner = owner;
        this.includeCaller = includeCaller;
        this.includeThread = includeThread;
    }

    @Override
    public final ScriptValue execute(ScriptContext evaluator, List args)
    {
        // A call with no arguments fails this minimum-argument check.
        ScriptArgs.checkMinArgs("log", 1, args);
        if (args.size() == 1)
        {
            ScriptRuntime.getLogger(owner).onEvent(3, evaluator.evaluate((ScriptValue) args.get(0)).stringValue(), Collections.emptyList(), includeCaller, includeThread);
            return ScriptValue.UNDEFINED;
        }

        final int level;
        // Script levels 2, 3, 5 and 6 map to logger levels 4, 1, 5 and 2. Every other value, such
        // as 4, maps to 3.
        int scriptLevel = ScriptArgs.toInt(evaluator.evaluate((ScriptValue) args.get(0)).numberValue());
        if (scriptLevel == 2)
        {
            level = 4;
        }
        else if (scriptLevel == 3)
        {
            level = 1;
        }
        else if (scriptLevel == 5)
        {
            level = 5;
        }
        else if (scriptLevel != 6)
        {
            level = 3;
        }
        else
        {
            level = 2;
        }

        String name = evaluator.evaluate((ScriptValue) args.get(1)).stringValue();
        if (args.size() == 2)
        {
            ScriptRuntime.getLogger(owner).onEvent(level, name, Collections.emptyList(), includeCaller, includeThread);
            return ScriptValue.UNDEFINED;
        }
        else
        {
            ArrayList<String> params = new ArrayList<>();

            // Arguments after the fifth are never evaluated; with seven arguments, only indices 2,
            // 3 and 4 become parameters.
            for (int j = 2; j < Math.min(args.size(), 5); j++)
            {
                params.add(evaluator.evaluate((ScriptValue) args.get(j)).stringValue());
            }

            ScriptRuntime.getLogger(owner).onEvent(level, name, params, includeCaller, includeThread);
            return ScriptValue.UNDEFINED;
        }
    }
}
