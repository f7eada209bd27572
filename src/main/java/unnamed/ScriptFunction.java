package unnamed;

/**
 * A named native function of the script runtime; it is itself a value.
 */
public abstract class ScriptFunction implements ScriptValue, ScriptCallable
{
    public final String name;

    public ScriptFunction(String name)
    {
        this.name = name;
    }

    @Override
    public String stringValue()
    {
        return "function " + name + "() { [native code] }";
    }

    @Override
    public Double numberValue()
    {
        // A function is not a number, so in arithmetic it reads as NaN.
        return Double.NaN;
    }
}
