package unnamed;

import java.util.List;

/**
 * Something the script runtime can call with a list of argument values.
 */
public interface ScriptCallable
{
    /**
     * evaluator is the scope in which the argument values are evaluated.
     */
    ScriptValue execute(ScriptContext evaluator, List args);
}
