package unnamed;

/**
 * A string value of the script runtime; as a number it is parsed, an empty string being 0 and
 * anything unparsable NaN.
 */
public final class WrappedString implements ScriptValue
{
    public final String value;

    public WrappedString(String value)
    {
        this.value = value;
    }

    @Override
    public String stringValue()
    {
        return value;
    }

    @Override
    public Double numberValue()
    {
        // Surrounding whitespace is ignored: " 12 " gives 12.0, "  " gives 0.0, "1e3" gives 1000.0
        // and "12px" gives NaN.
        String s = value.trim();
        if (s.isEmpty())
        {
            return 0.0;
        }
        try
        {
            return Double.valueOf(s);
        }
        catch (NumberFormatException e)
        {
            return Double.NaN;
        }
    }
}
