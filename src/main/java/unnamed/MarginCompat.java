/*
 * Reads and writes the start and end margins of MarginLayoutParams. On API 17 (JELLY_BEAN_MR1) and
 * above it uses the relative-margin methods. Below that it falls back to leftMargin and
 * rightMargin, so start is treated as left and end as right.
 */
package unnamed;

import android.os.Build;
import android.view.ViewGroup;

public final class MarginCompat {

    public static int getMarginStart(final ViewGroup.MarginLayoutParams margin) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return margin.getMarginStart();
        }
        // On this pre-17 path layout direction is ignored: start maps to left even for
        // right-to-left text.
        return margin.leftMargin;
    }

    public static void setMarginStart(final ViewGroup.MarginLayoutParams margin, final int marginStart) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            margin.setMarginStart(marginStart);
        } else {
            margin.leftMargin = marginStart;
        }
    }

    public static int getMarginEnd(final ViewGroup.MarginLayoutParams margin) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return margin.getMarginEnd();
        }
        return margin.rightMargin;
    }

    public static void setMarginEnd(final ViewGroup.MarginLayoutParams margin, final int marginEnd) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            margin.setMarginEnd(marginEnd);
        } else {
            margin.rightMargin = marginEnd;
        }
    }
}
