package unnamed;

/**
 * A number value of the script runtime.
 */
public final class ScriptNumber implements ScriptValue
{
    public final Double value;

    public ScriptNumber(Double value)
    {
        // A null number becomes NaN, so numberValue never returns null.
        this.value = value == null ? Double.NaN : value;
    }

    @Override
    public String stringValue()
    {
        double d = value;
        // Whole numbers print without a fraction, as scripts print them: 3, not 3.0.
        if (!Double.isInfinite(d) && d == Math.rint(d) && Math.abs(d) < 1e21)
        {
            // For example, 3.0 prints as 3 and -0.0 prints as 0. NaN fails d == rint(d) and is
            // printed below.
            return Long.toString((long) d);
        }
        // Fractions, NaN and the infinities use Double.toString: 0.5, NaN, Infinity.
        return value.toString();
    }

    @Override
    public Double numberValue()
    {
        return value;
    }
}
