package unnamed;

import java.util.List;

/**
 * Argument checks and conversions of the script runtime.
 */
public final class ScriptArgs
{
    public static void checkMinArgs(String name, int min, List args)
    {
        if (args.size() < min)
        {
            // For example, name "max" with min 2 gives "max requires at least 2 parameters".
            throw new IllegalArgumentException(String.format("%s requires at least %s parameters", name, min));
        }
    }

    /**
     * Truncates toward zero; NaN and the infinities give 0.
     */
    public static int toInt(double d)
    {
        if (Double.isNaN(d) || Double.isInfinite(d))
        {
            return 0;
        }
        // The cast truncates and clamps to the int range: 3.9 gives 3, -3.9 gives -3, 1e10 gives
        // Integer.MAX_VALUE. Without the check, infinities would clamp instead of giving 0.
        return (int) d;
    }
}
