package unnamed;

/**
 * The event row handed to script callbacks as a value: an object with no string or number form.
 */
public final class EventWrapper implements ScriptValue
{
    /**
     * The row is not kept, so every wrapper reads the same whatever event it came from.
     */
    public EventWrapper(com.google.android.gms.internal.measurement.u5d1 row)
    {
    }

    @Override
    public String stringValue()
    {
        return "[object Object]";
    }

    @Override
    public Double numberValue()
    {
        return Double.NaN;
    }
}
