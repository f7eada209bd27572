/*
 * Maps each WhichButton ordinal to a switch case number: positive is 1, negative is 2 and neutral
 * is 3, and any other constant stays 0.
 */
package unnamed;

import com.afollestad.materialdialogs.WhichButton;

public final class WhichButtonOrdinals
{
    public static final int[] CASE_BY_ORDINAL = new int[WhichButton.values().length];

    static
    {
        CASE_BY_ORDINAL[WhichButton.POSITIVE.ordinal()] = 1;
        CASE_BY_ORDINAL[WhichButton.NEGATIVE.ordinal()] = 2;
        CASE_BY_ORDINAL[WhichButton.NEUTRAL.ordinal()] = 3;
    }
}
