/*
 * Holds shared constants used as defaults: type codes 1 to 5, float sizes and alpha values,
 * reusable PointF scratch objects, a default typeface, a 1x1 placeholder bitmap and a fixed text.
 * As interface fields they are implicitly public static final and are created once, when the
 * interface is initialized.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PointF;
import android.graphics.Typeface;

/**
 * Shared default values.
 */
public interface Defaults {
  Integer TYPE_ONE = 0x01;
  Integer TYPE_TWO = 0x02;
  Integer TYPE_THREE = 0x03;
  Integer TYPE_FOUR = 0x04;
  Integer TYPE_FIVE = 0x05;

  /**
   * These PointF objects are mutable and shared, so a caller that writes one must finish using it
   * before any other caller uses it.
   */
  PointF TMP_POINT_A = new PointF();

  PointF TMP_POINT_B = new PointF();

  Float TEXT_SIZE_SMALL = 15.0F;

  Float TEXT_SIZE_MEDIUM = 16.0F;

  Float TEXT_SIZE_LARGE = 17.0F;

  PointF TMP_POINT_C = new PointF();

  PointF TMP_POINT_D = new PointF();

  Float ALPHA_ZERO = 0.0F;

  PointF TMP_POINT_E = new PointF();

  DefaultHelper DEFAULT_HELPER = new DefaultHelper();

  Float ALPHA_FULL = 1.0F;

  /**
   * Alias chain: ALPHA_ZERO_ALIAS_TWO equals ALPHA_ZERO_ALIAS, which equals ALPHA_ZERO, 0.0.
   */
  Float ALPHA_ZERO_ALIAS = Defaults.ALPHA_ZERO;

  Float ALPHA_ZERO_ALIAS_TWO = Defaults.ALPHA_ZERO_ALIAS;

  Float FLOAT_TWO = 2.0F;

  Float FLOAT_THREE = 3.0F;

  Float FLOAT_FOUR = 4.0F;

  Float FLOAT_FIVE = 5.0F;

  Float FLOAT_SIX = 6.0F;

  Float FLOAT_SEVEN = 7.0F;

  Float FLOAT_EIGHT = 8.0F;

  Float FLOAT_NINE = 9.0F;

  Float FLOAT_TEN = 10.0F;

  Float FLOAT_ELEVEN = 11.0F;

  Float FLOAT_TWELVE = 12.0F;

  Float FLOAT_TWELVE_POINT_ONE = 12.1F;

  Float FLOAT_THIRTEEN = 13.0F;

  Float FLOAT_FOURTEEN = 14.0F;

  Float TEXT_SIZE_SMALL_ALIAS = Defaults.TEXT_SIZE_SMALL;

  Float TEXT_SIZE_MEDIUM_ALIAS = Defaults.TEXT_SIZE_MEDIUM;

  Float TEXT_SIZE_LARGE_ALIAS = Defaults.TEXT_SIZE_LARGE;

  Float FLOAT_EIGHTEEN = 18.0F;

  ColorFilter COLOR_FILTER = new ColorFilter();

  Integer[] INTEGER_ARRAY = new Integer[0];

  Typeface DEFAULT_TYPEFACE = Typeface.DEFAULT;

  /**
   * Allocated once at initialization; ALPHA_8 stores only one alpha byte per pixel.
   */
  Bitmap PLACEHOLDER_BITMAP = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);

  /**
   * Evaluated once at initialization, and getDynamicText always returns the same literal.
   */
  CharSequence DYNAMIC_TEXT = getDynamicText();

  static CharSequence getDynamicText() {
    return "dynamic_text";
  }
}
