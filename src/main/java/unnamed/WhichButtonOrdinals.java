package unnamed;

import com.afollestad.materialdialogs.WhichButton;

/**
 * Maps each button to a switch case number: positive 1, negative 2, neutral 3; other buttons stay
 * 0.
 */
public final class WhichButtonOrdinals
{
    public static final int[] $SwitchMap$com$afollestad$materialdialogs$WhichButton = new int[WhichButton.values().length];

    static
    {
        $SwitchMap$com$afollestad$materialdialogs$WhichButton[WhichButton.POSITIVE.ordinal()] = 1;
        $SwitchMap$com$afollestad$materialdialogs$WhichButton[WhichButton.NEGATIVE.ordinal()] = 2;
        $SwitchMap$com$afollestad$materialdialogs$WhichButton[WhichButton.NEUTRAL.ordinal()] = 3;
    }
}
