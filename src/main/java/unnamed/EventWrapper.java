package unnamed;

/**
 * The event row handed to script callbacks as a value; callbacks edit the row itself.
 */
public final class EventWrapper implements ScriptValue
{
    public final com.google.android.gms.internal.measurement.u5d1 row;

    public EventWrapper(com.google.android.gms.internal.measurement.u5d1 row)
    {
        this.row = row;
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
