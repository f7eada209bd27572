package unnamed;

/**
 * Evaluates an argument value in the current script scope.
 */
public interface ScriptContext
{
    ScriptValue evaluate(ScriptValue value);
}
