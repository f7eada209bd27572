/*
 * Static helpers that read colors, drawables, dimensions and text appearances from styled
 * attribute arrays, and that classify the user's font scale. The color and drawable readers try
 * three sources in turn: the attribute's resource id loaded through AppCompatResources, then a
 * plain color on API 15 and below, then the array's own getter. The dimension readers follow theme
 * attribute references and convert sp text sizes to pixels.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;

import com.google.android.material.R;
import com.google.android.material.resources.TextAppearance;

public class AttributeUtils {
    /**
     * Same lookup as getColorStateList but reads a TintTypedArray. A resource id of 0, or a null
     * result from AppCompat, falls through to the later steps.
     */
    public static ColorStateList resolveColorStateList(Context context, TintTypedArray themedTypedArray, int attr) {
        if (themedTypedArray.hasValue(attr)) {
            int resourceId = themedTypedArray.getResourceId(attr, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = AppCompatResources.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        // On API 15 and below a raw color is wrapped directly. The value -1 marks "no color", so
        // an opaque white value (0xFFFFFFFF, which equals -1 as an int) also falls through to
        // getColorStateList.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            int color = themedTypedArray.getColor(attr, -1);
            if (color != -1) {
                return ColorStateList.valueOf(color);
            }
        }
        return themedTypedArray.getColorStateList(attr);
    }

    public static ColorStateList getColorStateList(Context context, TypedArray typedArray, int attr) {
        if (typedArray.hasValue(attr)) {
            int resourceId = typedArray.getResourceId(attr, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = AppCompatResources.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            int color = typedArray.getColor(attr, -1);
            if (color != -1) {
                return ColorStateList.valueOf(color);
            }
        }
        return typedArray.getColorStateList(attr);
    }

    /**
     * Before API 22 the unit is taken by hand: data is shifted right by COMPLEX_UNIT_SHIFT and
     * masked with COMPLEX_UNIT_MASK, which gives the same unit code the framework method returns.
     */
    public static int getComplexUnit(TypedValue typedValue) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return typedValue.getComplexUnit();
        }
        return (typedValue.data >> TypedValue.COMPLEX_UNIT_SHIFT) & TypedValue.COMPLEX_UNIT_MASK;
    }

    public static int getDimensionPixelSize(Context context, TypedArray typedArray, int index, int defValue) {
        int dimensionPixelSize;
        TypedValue typedValue = new TypedValue();
        // TYPE_ATTRIBUTE means the value refers to a theme attribute, and its data holds that
        // attribute id, which is resolved against the theme below. A missing value or any other
        // type is read directly, with defValue as the fallback.
        if (!typedArray.getValue(index, typedValue) || typedValue.type != TypedValue.TYPE_ATTRIBUTE) {
            return typedArray.getDimensionPixelSize(index, defValue);
        }
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{typedValue.data});
        dimensionPixelSize = styledAttributes.getDimensionPixelSize(0, defValue);
        // Arrays from obtainStyledAttributes are pooled, so this one is recycled once the size has
        // been read.
        styledAttributes.recycle();
        return dimensionPixelSize;
    }

    public static Drawable getDrawable(Context context, TypedArray typedArray, int attr) {
        if (typedArray.hasValue(attr)) {
            int resourceId = typedArray.getResourceId(attr, 0);
            if (resourceId != 0) {
                Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return typedArray.getDrawable(attr);
    }

    public static int getIndexIfPresent(TypedArray typedArray, int attr, int index) {
        // Returns attr when the array has a value there; otherwise returns the given index.
        return typedArray.hasValue(attr) ? attr : index;
    }

    /**
     * Returns null when the attribute is missing or has no resource id.
     */
    public static TextAppearance getTextAppearance(Context context, TypedArray typedArray, int attr) {
        if (typedArray.hasValue(attr)) {
            int resourceId = typedArray.getResourceId(attr, 0);
            if (resourceId != 0) {
                return new TextAppearance(context, resourceId);
            }
        }
        return null;
    }

    /**
     * attr is a text appearance style. A value of 0, or a style without a textSize, returns size
     * unchanged.
     */
    public static int getThemeDimensionPixelSize(Context context, int attr, int size) {
        if (attr == 0) {
            return size;
        }
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attr, R.styleable.TextAppearance);
        TypedValue typedValue = new TypedValue();
        boolean value = obtainStyledAttributes.getValue(R.styleable.TextAppearance_android_textSize, typedValue);
        obtainStyledAttributes.recycle();
        if (!value) {
            return size;
        }
        // sp sizes are scaled by density and not by scaledDensity, so the user's font scale has no
        // effect: 14sp at density 2.0 gives 28 px. Other units go through the framework
        // conversion.
        if (getComplexUnit(typedValue) == TypedValue.COMPLEX_UNIT_SP) {
            return Math.round(TypedValue.complexToFloat(typedValue.data) * context.getResources().getDisplayMetrics().density);
        }
        return TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
    }

    public static boolean isLargeText(Context context) {
        // A font scale of 1.3 or more counts as large text, and 2.0 or more counts as extra large.
        return context.getResources().getConfiguration().fontScale >= 1.3F;
    }

    public static boolean isExtraLargeText(Context context) {
        return context.getResources().getConfiguration().fontScale >= 2.0d;
    }
}
