package unnamed;

/**
 * A value of the script runtime, seen as a string or as a number.
 */
public interface ScriptValue
{
    /** The script's undefined value: "undefined", NaN as a number. */
    ScriptValue UNDEFINED = new ScriptValue()
    {
        @Override
        public String stringValue()
        {
            return "undefined";
        }

        @Override
        public Double numberValue()
        {
            return Double.NaN;
        }
    };

    String stringValue();

    /**
     * Boxed. The values shown here give NaN, never null, when there is no number.
     */
    Double numberValue();
}
